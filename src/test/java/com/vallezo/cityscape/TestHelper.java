/*
 * Test setup in three layers. startServer spawns the Python content server at most once per JVM
 * and waits until its port accepts connections. waitFor drives Robolectric's paused main looper
 * while HTTP callbacks arrive from other threads. launch, next and start build activities from the
 * Intents the app itself fired, checking the target class each time. tapInfoWindow walks a view
 * tree to click a map marker and then its info window.
 */
package com.vallezo.cityscape;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.vallezo.cityscape.activities.Accueil;
import com.vallezo.cityscape.activities.Splashscreen;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Shared by the tests: starts the content-service stand-in (stubs/server) once for the JVM on the
 * port the build names, runs the main looper until a condition holds, and starts the app from its
 * launcher.
 */
public final class TestHelper {

	/**
	 * Null until startServer spawns the process; a shutdown hook destroys it when the JVM exits.
	 */
	private static Process sServer;

	private TestHelper() {
	}

	/** Starts the stand-in unless it already listens on the port. */
	public static synchronized void startServer() throws Exception {
		// The stub.port system property gives the port, 8765 when unset. A server already
		// answering there, from an earlier run or another JVM, is reused and not started again.
		int port = Integer.parseInt(System.getProperty("stub.port", "8765"));
		if (sServer != null || listening(port)) {
			return;
		}
		// The script path is resolved against user.dir. Its stdout and stderr are merged into
		// target/content-server.log, so the target directory has to exist.
		sServer = new ProcessBuilder("python3", "stubs/server/content_server.py", "--port", String.valueOf(port))
				.directory(new File(System.getProperty("user.dir"))).redirectErrorStream(true)
				.redirectOutput(new File("target", "content-server.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(() -> sServer.destroy()));
		// Polls every 50 ms for up to 10 s. If the port never opens, startServer throws, and the
		// process keeps running until the shutdown hook destroys it.
		long end = System.currentTimeMillis() + 10000;
		while (!listening(port)) {
			if (System.currentTimeMillis() > end) {
				throw new IllegalStateException("content stand-in did not start on port " + port);
			}
			Thread.sleep(50);
		}
	}

	private static boolean listening(int port) {
		try (Socket s = new Socket()) {
			// A 200 ms connect to the loopback address. Any failure, refused or timed out, counts
			// as not listening.
			s.connect(new InetSocketAddress("127.0.0.1", port), 200);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Runs the main looper until the condition holds; fails after 15 s. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in time");
			}
			// Idling runs the main-looper tasks already posted, such as response callbacks. The
			// short sleep gives the HTTP threads time to post more before the next check.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// One last idle runs whatever was posted alongside the callback that made the condition
		// true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next activity that the app started, once it starts one. */
	public static Intent nextStarted() {
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda keep the Intent it polled, because a local
		// variable captured by a lambda cannot be reassigned.
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Starts the next activity the app started, which must be of this class. */
	public static <T extends Activity> T next(Class<T> activityClass) {
		return start(activityClass, nextStarted());
	}

	/** Starts the activity of an Intent the app sent, which must name this class. */
	public static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
		// Only class names are compared, so an Intent with a null component fails here with a
		// NullPointerException rather than this assertion.
		if (!activityClass.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + activityClass.getName() + " but the app started " + intent.getComponent());
		}
		// setup() takes the activity through create, start and resume and makes it visible. The
		// idle afterwards lets work posted during those steps finish.
		ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	/** Launches the app from Splashscreen, as the launcher does, up to the home screen. */
	public static Accueil launch() throws Exception {
		startServer();
		// The app targets API 22: a device grants the manifest's permissions at install.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// Intents that an earlier test left unread are dropped; the splash's own is the last one
		// it starts before it finishes.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		Splashscreen splash = Robolectric.buildActivity(Splashscreen.class).setup().get();
		// Advances the paused clock by 2 s so that tasks the splash posted with a delay can run.
		// waitFor then keeps idling until the splash is finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> splash.isFinishing());
		Intent intent = nextStarted();
		// Drains the queue so that intent ends up as the last Intent started, which is the one
		// that must open Accueil.
		for (Intent later; (later = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			intent = later;
		}
		if (!Accueil.class.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("splash opened " + intent.getComponent());
		}
		return start(Accueil.class, intent);
	}

	/**
	 * Taps the map marker at a position among the map stand-in's views under root, then the info
	 * window it shows.
	 */
	public static void tapInfoWindow(View root, double lat, double lng) {
		View marker = findMarker(root, lat, lng);
		if (marker == null) {
			throw new AssertionError("no marker at " + lat + "," + lng);
		}
		marker.performClick();
		// An always-true condition makes waitFor idle the main looper once, which lets the click's
		// posted work show the info window.
		waitFor(() -> true);
		View window = root.findViewWithTag(GoogleMap.INFO_WINDOW_TAG);
		if (window == null) {
			throw new AssertionError("no info window at " + lat + "," + lng);
		}
		window.performClick();
	}

	private static View findMarker(View view, double lat, double lng) {
		if (view.getTag() instanceof Marker) {
			Marker m = (Marker) view.getTag();
			// Positions match within 1e-6 degrees on each axis, so small floating-point
			// differences in the stored position still count as the same place.
			if (Math.abs(m.getPosition().latitude - lat) < 1e-6 && Math.abs(m.getPosition().longitude - lng) < 1e-6) {
				return view;
			}
		}
		// Searches depth-first, children in order; the first matching view is returned.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findMarker(((ViewGroup) view).getChildAt(i), lat, lng);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
