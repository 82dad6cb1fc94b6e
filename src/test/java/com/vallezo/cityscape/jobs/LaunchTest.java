/*
 * Runs the launch from the splash screen through TestHelper and checks what DataManager holds
 * afterwards: the detected city, its buildings and walks, and both filter lists. The city follows
 * the location fix known when the splash runs, so a fix must be simulated before the launch; with
 * none, the result is Lyon. One case pauses and resumes the splash mid-load and checks that it
 * still hands over to Accueil. On a tablet, the action bar shows the detected city.
 */
package com.vallezo.cityscape.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import org.acra.ErrorReporter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import com.vallezo.cityscape.R;
import com.vallezo.cityscape.TestHelper;
import com.vallezo.cityscape.activities.Accueil;
import com.vallezo.cityscape.activities.Splashscreen;
import com.vallezo.cityscape.data.DataManager;

import java.time.Duration;

/** Job 1: the splash finds the position, loads the content and both filter lists, and opens the home screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	@Config(qualifiers = "w360dp-h640dp-port")
	public void phoneLaunchLoadsTheFallbackCity() throws Exception {
		Accueil accueil = TestHelper.launch();
		DataManager dm = DataManager.getInstance(accueil);
		assertFalse(dm.isTablet());
		// No fix was simulated, so the launch falls back to Lyon.
		assertEquals("Lyon", dm.getVilleDetect().getTitle());
		assertFalse(dm.getBatiments().isEmpty());
		assertFalse(dm.getBalades().isEmpty());
		assertFalse(dm.getTypeBatimentFilter().isEmpty());
		assertFalse(dm.getDureesFilter().isEmpty());
		// A crash goes to the crash reporter that the application's @ReportsCrashes sets up.
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ErrorReporter);
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-port")
	public void phoneLaunchLoadsTheCityOfTheLocationFix() throws Exception {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(44.84);
		fix.setLongitude(-0.58);
		fix.setTime(System.currentTimeMillis());
		// Simulated before the launch so the splash finds it; a fix at 44.84, -0.58 must select
		// Bordeaux.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		Accueil accueil = TestHelper.launch();
		assertEquals("Bordeaux", DataManager.getInstance(accueil).getVilleDetect().getTitle());
	}

	/** Leaving the splash and coming back before the content is loaded still opens the home screen. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-port")
	public void phoneSplashLeftAndResumedStillOpensTheHome() throws Exception {
		// This test builds the splash itself instead of calling launch, so the content server is
		// started here first.
		TestHelper.startServer();
		ActivityController<Splashscreen> splash = Robolectric.buildActivity(Splashscreen.class).setup();
		// Runs the full leave-and-return cycle while loading is still under way.
		splash.pause().stop().restart().resume();
		// Advances the clock two seconds so that delayed splash work becomes due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The splash finishing is the sign that it has started the next screen.
		TestHelper.waitFor(() -> splash.get().isFinishing());
		assertEquals(Accueil.class.getName(), TestHelper.nextStarted().getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletLaunchShowsTheDetectedCityInTheActionBar() throws Exception {
		Accueil accueil = TestHelper.launch();
		// The xlarge qualifiers make DataManager report a tablet.
		assertTrue(DataManager.getInstance(accueil).isTablet());
		TextView city = (TextView) accueil.getSupportActionBar().getCustomView().findViewById(R.id.textViewCity);
		assertEquals("Lyon", city.getText().toString());
	}
}
