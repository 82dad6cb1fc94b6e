/*
 * Drives the building detail screens through their media actions on a phone and a tablet
 * configuration, then checks the screens those actions open. Each test launches the home screen,
 * taps a building's info window on the map and follows the started Intents to the video player,
 * the image gallery or the 3D viewer. The model tests share the cache folder Models plus the
 * building number: downloadAndOpenModel requires it to be absent, and later taps or viewers read
 * what was unzipped there. The helpers read the viewer's renderer and world by reflection and poll
 * ImageLoader's memory cache, so the checks cover what was actually loaded and not only the
 * Intents.
 */
package com.vallezo.cityscape.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.elletor.utils.StorageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.threed.jpct.Object3D;
import com.threed.jpct.World;
import com.vallezo.cityscape.R;
import com.vallezo.cityscape.TestHelper;
import com.vallezo.cityscape.activities.Accueil;
import com.vallezo.cityscape.activities.ActivityDetailBatimentSmartphone;
import com.vallezo.cityscape.activities.ActivityDetailBatimentTablet;
import com.vallezo.cityscape.activities.ActivityObj3DView;
import com.vallezo.cityscape.activities.ActivityVideo;
import com.vallezo.cityscape.activities.ActivityVideoSmartphone;
import com.vallezo.cityscape.activities.ActivtiyGallerySmartphone;
import com.vallezo.cityscape.activities.ActivtiyGalleryTablet;
import com.vallezo.cityscape.data.DataManager;
import com.vallezo.cityscape.model.Batiment;
import com.vallezo.cityscape.widget.HTML5WebView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Jobs 15 to 17 from the building detail, reached from the home map's info window: videos, the
 * photo gallery and the 3D model. In the stand-in's data, 101 (Halle Confluence, 4 visuals) has
 * the 3D model; 102 (Tour Part-Dieu Sud) has a video and a different all-images video.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

	/**
	 * Latitude and longitude of each building's map marker; openFromMap passes index 0 and index 1
	 * to the info-window tap.
	 */
	private static final double[] HALLE = { 45.7326, 4.8182 }, PART_DIEU = { 45.7605, 4.859 };

	@Test
	@Config(qualifiers = "w360dp-h640dp-port")
	public void phonePlayButtonAndVideoBlockPlayTheirOwnVideos() throws Exception {
		ActivityDetailBatimentSmartphone detail = openFromMap(TestHelper.launch(), PART_DIEU, ActivityDetailBatimentSmartphone.class);

		// The play button over the picture leads to the shared ActivityVideo screen, not to the
		// phone subclass.
		detail.findViewById(R.id.imageViewBatimentVideoPlay).performClick();
		assertVideo(ActivityVideo.class, "/files/video/batiment-102-tout-images.html");

		// The video block plays field_video, not the all-images video.
		detail.findViewById(R.id.relativeLayoutBatimentVideo).performClick();
		assertVideo(ActivityVideoSmartphone.class, "/files/video/batiment-102-video.html");
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletPlayButtonPlaysTheVideo() throws Exception {
		ActivityDetailBatimentTablet page1 = openFromMap(TestHelper.launch(), PART_DIEU, ActivityDetailBatimentTablet.class);

		// Page one of the tablet detail has its own play button id, and it leads to the same
		// all-images video as the phone.
		page1.findViewById(R.id.imageViewBatiment1VideoPlay).performClick();
		assertVideo(ActivityVideo.class, "/files/video/batiment-102-tout-images.html");
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-port")
	public void phoneVisualTileOpensTheGallery() throws Exception {
		ActivityDetailBatimentSmartphone detail = openFromMap(TestHelper.launch(), HALLE, ActivityDetailBatimentSmartphone.class);

		((ViewGroup) detail.findViewById(R.id.linearLayoutBatimentVisuelsRight)).getChildAt(1).performClick();
		// The second child of the right-hand visuals column is the tile tapped, but the phone
		// gallery must still open on the first of the four images, at position 0.
		ActivtiyGallerySmartphone gallery = TestHelper.next(ActivtiyGallerySmartphone.class);
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.viewpagerGallery);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		// The phone gallery shows the iphone_sd full-screen variant of visual v1.
		assertShows(pager, "/files/img/batiment-101-v1/cs_fullscreen_iphone_sd.png");
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletMosaicMagnifierOpensTheGalleryAtItsPhoto() throws Exception {
		ActivityDetailBatimentTablet page1 = openFromMap(TestHelper.launch(), HALLE, ActivityDetailBatimentTablet.class);
		// The magnifiers live on the second tablet page, which opens from the next-page block.
		page1.findViewById(R.id.relativeLayoutBatiment1NextPage).performClick();
		ActivityDetailBatimentTablet page2 = TestHelper.next(ActivityDetailBatimentTablet.class);

		// The magnifier of the third image cell.
		page2.findViewById(R.id.container).findViewWithTag(2).performClick();
		Intent intent = TestHelper.nextStarted();
		// Position 2 matches the third cell, and the -1 default makes a missing extra fail.
		assertEquals(2, intent.getIntExtra(ActivtiyGalleryTablet.ARGUMENT_POSITION, -1));
		// The gallery starts from that same Intent, so a pager opening on item 2 shows that the
		// extra is read.
		ActivtiyGalleryTablet gallery = TestHelper.start(ActivtiyGalleryTablet.class, intent);
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.viewpagerGallery);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(2, pager.getCurrentItem());
		// Position 2 is visual v3, in its ipad variant.
		assertShows(pager, "/files/img/batiment-101-v3/cs_fullscreen_ipad.png");
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-port")
	public void phonePlayButtonDownloadsTheModelAndShowsIt() throws Exception {
		ActivityDetailBatimentSmartphone detail = openFromMap(TestHelper.launch(), HALLE, ActivityDetailBatimentSmartphone.class);
		ActivityObj3DView viewer = downloadAndOpenModel(detail, R.id.imageViewBatimentVideoPlay);
		// The downloaded cube: 8 vertices and 12 triangular faces.
		assertModel(viewer, 8, 12);
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletPlayButtonDownloadsTheModelThenOpensItFromTheCache() throws Exception {
		ActivityDetailBatimentTablet page1 = openFromMap(TestHelper.launch(), HALLE, ActivityDetailBatimentTablet.class);
		// This first tap downloads and unzips into Models/101, and those files stay in place for
		// the second tap below.
		assertModel(downloadAndOpenModel(page1, R.id.imageViewBatiment1VideoPlay), 8, 12);

		// Once unzipped, a tap opens the viewer without downloading again.
		page1.findViewById(R.id.imageViewBatiment1VideoPlay).performClick();
		// The Intent is read straight from the application's started-activity queue, and no dialog
		// is checked this time.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ActivityObj3DView.class.getName(), intent.getComponent().getClassName());
		assertModel(TestHelper.start(ActivityObj3DView.class, intent), 8, 12);
	}

	/**
	 * A failed download closes its dialog and leaves no Models/101 folder behind, so the next tap
	 * downloads again; a viewer opened for another building shows that building's model, not the
	 * model an earlier viewer loaded.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-port")
	public void failedDownloadIsRetriedAndEachBuildingShowsItsOwnModel() throws Exception {
		Accueil accueil = TestHelper.launch();
		Batiment halle = DataManager.getInstance(accueil).getBatiments().get(101);
		// Kept so the working address can be restored before the second download, which succeeds.
		String url = halle.getObj3DUrl();
		// The content service no longer has the zip: it answers 404.
		halle.setObj3DUrl(url.replace(".zip", "-absent.zip"));
		ActivityDetailBatimentSmartphone detail = openFromMap(accueil, HALLE, ActivityDetailBatimentSmartphone.class);
		detail.findViewById(R.id.imageViewBatimentVideoPlay).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The error toast is waited for before the dialog is checked, so the dialog only has to be
		// closed by the time the message appears.
		TestHelper.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Une erreur réseau s'est produite. Veuillez réessayer ultérieurement.", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
		assertFalse(models(detail, 101).exists());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// Restoring the URL makes the same tap succeed; downloadAndOpenModel also requires
		// Models/101 to be absent again at this point.
		halle.setObj3DUrl(url);
		assertModel(downloadAndOpenModel(detail, R.id.imageViewBatimentVideoPlay), 8, 12);

		// Building 102, with a model of its own in the cache: one triangle.
		detail.findViewById(R.id.imageViewBatimentNext).performClick();
		// The next button moves the detail to building 102, and the model files are then written
		// through the first screen's context.
		TestHelper.next(ActivityDetailBatimentSmartphone.class);
		File models102 = models(detail, 102);
		// assertTrue fails if Models/102 already exists, because mkdirs returns false for an
		// existing folder.
		assertTrue(models102.mkdirs());
		try (FileWriter obj = new FileWriter(new File(models102, "tour.obj"))) {
			// Three vertices and one face joining them, which give the 3 and 1 checked below.
			obj.write("v 0 0 0\nv 1 0 0\nv 0 1 0\nf 1 2 3\n");
		}
		try (FileWriter mtl = new FileWriter(new File(models102, "tour.mtl"))) {
			mtl.write("newmtl facade\n");
		}
		// The Intent carries no extras, so the model comes from the app's state after the move,
		// and the world must hold the triangle, not the cube.
		assertModel(TestHelper.start(ActivityObj3DView.class, new Intent(detail, ActivityObj3DView.class)), 3, 1);
	}

	/**
	 * A viewer recreated from saved state reuses the loaded model, closes its own dialog, and
	 * zooms on a pinch without turning the model.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-port")
	public void recreatedViewerClosesItsDialogAndPinchDoesNotTurn() throws Exception {
		DataManager dm = DataManager.getInstance(TestHelper.launch());
		// Set before the viewer is built with no Intent extras, so building 102's cached triangle
		// is the model expected.
		dm.setCurrentBatiment(dm.getBatiments().get(102));
		File models102 = models(RuntimeEnvironment.getApplication(), 102);
		assertTrue(models102.mkdirs());
		try (FileWriter obj = new FileWriter(new File(models102, "tour.obj"))) {
			obj.write("v 0 0 0\nv 1 0 0\nv 0 1 0\nf 1 2 3\n");
		}
		// setup() runs the activity up to resumed, and the first assertModel checks the freshly
		// loaded triangle.
		ActivityController<ActivityObj3DView> controller = Robolectric.buildActivity(ActivityObj3DView.class).setup();
		assertModel(controller.get(), 3, 1);
		// recreate() destroys the activity and builds a new one from its saved instance state.
		ActivityObj3DView viewer = controller.recreate().get();
		assertModel(viewer, 3, 1);

		viewer.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 300));
		// ACTION_POINTER_DOWN combined with index 1 in the pointer-index bits: the second finger
		// lands at x 400, 100 pixels from the first.
		viewer.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 400));
		// The fingers move to 100 and 600, so the gap grows from 100 to 500 while the midpoint
		// stays at 350: a pure spread.
		viewer.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 600));
		// Read by reflection, and it must be exactly zero, with a tolerance of 0.
		assertEquals(0f, (float) ReflectionHelpers.getField(viewer, "mTouchTurn"), 0f);
	}

	/** The unzip guard: an entry naming a path outside Models/101 is not written. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-port")
	public void unzipKeepsEntriesInsideTheModelFolder() throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			// The first entry climbs out of the target folder with ../, and both entries hold the
			// same one-vertex line.
			for (String name : new String[] { "../outside.obj", "cube.obj" }) {
				out.putNextEntry(new ZipEntry(name));
				out.write("v 0 0 0\n".getBytes("UTF-8"));
				out.closeEntry();
			}
		}
		// A model host of the test's own, since the content stand-in serves only good zips.
		HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Port 0 lets the system choose a free port, which is read back from getAddress when the
		// URL is built; every path answers with the zip.
		host.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, zip.size());
			exchange.getResponseBody().write(zip.toByteArray());
			exchange.close();
		});
		host.start();
		try {
			Accueil accueil = TestHelper.launch();
			// Pointing building 101 at this local host makes the next play tap download the zip.
			DataManager.getInstance(accueil).getBatiments().get(101)
					.setObj3DUrl("http://127.0.0.1:" + host.getAddress().getPort() + "/model.zip");
			ActivityDetailBatimentSmartphone detail = openFromMap(accueil, HALLE, ActivityDetailBatimentSmartphone.class);
			detail.findViewById(R.id.imageViewBatimentVideoPlay).performClick();
			TestHelper.next(ActivityObj3DView.class);
			// cube.obj must be the folder's only file.
			assertEquals(Arrays.asList("cube.obj"), Arrays.asList(models(detail, 101).list()));
			// ../outside.obj would have landed in Models itself, the parent of Models/101.
			assertFalse(new File(models(detail, 101).getParentFile(), "outside.obj").exists());
		} finally {
			// Stopped in finally so the port is released even when an assertion fails.
			host.stop(0);
		}
	}

	/**
	 * Opens the buildings layer from the home popup, taps the info window at the given coordinates
	 * and returns the detail screen this starts, typed as the given class.
	 */
	private static <T extends Activity> T openFromMap(Accueil accueil, double[] position, Class<T> detail) {
		accueil.findViewById(R.id.relativeLayoutPopupStartBatiments).performClick();
		TestHelper.tapInfoWindow(accueil.getWindow().getDecorView(), position[0], position[1]);
		return TestHelper.next(detail);
	}

	/** The video screen started plays the URL in its HTML5WebView. */
	private static void assertVideo(Class<? extends ActivityVideo> screen, String urlEnd) {
		Intent intent = TestHelper.nextStarted();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		String url = intent.getStringExtra(ActivityVideo.ARGUMENT_URL);
		// The URL is the failure message, so a mismatch shows the full address.
		assertTrue(url, url.endsWith(urlEnd));
		ActivityController<? extends ActivityVideo> video = Robolectric.buildActivity(screen, intent).setup();
		// The web view is found by walking the decor view tree rather than by id.
		HTML5WebView webView = find(video.get().getWindow().getDecorView(), HTML5WebView.class);
		assertEquals(url, shadowOf(webView).getLastLoadedUrl());
		// Leaving the screen blanks the player; coming back to it loads the video again.
		video.pause().stop();
		assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
		video.restart().resume();
		assertEquals(url, shadowOf(webView).getLastLoadedUrl());
	}

	/** Waits until the pager's shown page holds the bitmap loaded from this URL. */
	private static void assertShows(ViewPager pager, String urlEnd) {
		TestHelper.waitFor(() -> {
			Bitmap loaded = null;
			for (String key : ImageLoader.getInstance().getMemoryCache().keys()) {
				// The image's URL followed by an underscore matches its memory cache keys, and the
				// last match found is kept.
				if (key.contains(urlEnd + "_")) {
					loaded = ImageLoader.getInstance().getMemoryCache().get(key);
				}
			}
			for (int i = 0; i < pager.getChildCount(); i++) {
				View page = pager.getChildAt(i);
				// The shown page is the child whose left edge equals the pager's scroll offset; a
				// zero width means layout has not run yet, when every left edge and the offset
				// would all be 0. The bitmap is compared by identity with the cached one.
				if (loaded != null && page.getLeft() == pager.getScrollX() && pager.getWidth() > 0
						&& ((ImageView) page).getDrawable() instanceof BitmapDrawable
						&& ((BitmapDrawable) ((ImageView) page).getDrawable()).getBitmap() == loaded) {
					return true;
				}
			}
			return false;
		});
	}

	/**
	 * Taps the play button: the download dialog shows, the zip is unzipped under
	 * Models/101 and the viewer opens.
	 */
	private static ActivityObj3DView downloadAndOpenModel(Activity detail, int playButton) {
		// A folder left by an earlier download would skip the download, so its absence is a
		// precondition.
		File models = models(detail, 101);
		assertFalse(models.exists());
		detail.findViewById(playButton).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Téléchargement de l'objet 3D en cours...",
				((ShadowProgressDialog) Shadow.extract(dialog)).getMessage().toString());
		// By the time the viewer Intent has been started, the unzip must be complete and the
		// dialog closed.
		Intent intent = TestHelper.nextStarted();
		assertEquals(ActivityObj3DView.class.getName(), intent.getComponent().getClassName());
		assertFalse(dialog.isShowing());
		// Compared as sets because File.list returns names in no set order.
		assertEquals(new HashSet<String>(Arrays.asList("batiment-101.obj", "batiment-101.mtl")),
				new HashSet<String>(Arrays.asList(models.list())));
		return TestHelper.start(ActivityObj3DView.class, intent);
	}

	/** Once the GL surface has its size, the viewer's world holds the model, and its dialog closes. */
	private static void assertModel(ActivityObj3DView viewer, int vertices, int faces) {
		// No GL surface exists here, so the renderer is taken by reflection and given an 800 by
		// 600 surface by hand; the checks below depend on that call.
		GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(viewer, "mRenderer");
		renderer.onSurfaceChanged(null, 800, 600);
		World world = ReflectionHelpers.getField(viewer, "mWorld");
		List<Object3D> objects = world.getObjects();
		// Exactly one object, so a model loaded earlier must not stay in the world.
		assertEquals(1, objects.size());
		assertEquals(vertices, objects.get(0).getVertexCount());
		assertEquals(faces, objects.get(0).getFaceCount());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private static File models(Context context, int nid) {
		// Downloads are unzipped here, and the tests also write models here by hand.
		return new File(StorageUtils.getCacheDirectory(context), "Models/" + nid);
	}

	/** A touch event with one pointer at each x, all at y 300. */
	private static MotionEvent touch(int action, float... xs) {
		// Pointer ids follow array order, so pointer index 1 in an action code is the second x.
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = 300;
		}
		// Down time 0, no meta or button state, precision 1, device 0, no edge flags, a
		// touchscreen source and no flags.
		return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	/**
	 * Depth-first search that includes the root and returns the first view of the type, or null
	 * when there is none.
	 */
	private static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
