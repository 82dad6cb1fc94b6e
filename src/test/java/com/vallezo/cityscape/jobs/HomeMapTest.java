/*
 * Launches the real home screen, Accueil, and checks the map content by walking the view tree for
 * views tagged with a Marker; this is how markers are found, counted and clicked. Helpers locate a
 * marker by position, tap it and return the info window tagged with GoogleMap.INFO_WINDOW_TAG,
 * compare icon resource names, and read the camera from the nested SupportMapFragment. Each step
 * that posts work to the main looper is followed by idle() or TestHelper.waitFor. Detail-screen
 * checks read the selection that DataManager holds once the detail screen has been requested.
 */
package com.vallezo.cityscape.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.vallezo.cityscape.R;
import com.vallezo.cityscape.TestHelper;
import com.vallezo.cityscape.activities.Accueil;
import com.vallezo.cityscape.activities.ActivityDetailBaladeSmarphone;
import com.vallezo.cityscape.activities.ActivityDetailBaladeTablet;
import com.vallezo.cityscape.activities.ActivityDetailBatimentSmartphone;
import com.vallezo.cityscape.activities.ActivityDetailBatimentTablet;
import com.vallezo.cityscape.data.DataManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Jobs 2 to 5, on the home map: building and walk markers with their info windows, following the
 * user's position, changing city, and (tablet) the featured blocks. Markers and info windows are
 * the views the map stand-in puts in the map view.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeMapTest {

	// Lyon's buildings in the stand-in's data: 101 Halle Confluence (lieu culturel), 102 Tour
	// Part-Dieu Sud (bureaux), 103 habitation, 104 équipement public, 105 espace public, 106 parc.
	// Its walks start at 101 (walk 301) and 105 (walk 302).

	@Test
	@Config(qualifiers = "w360dp-h640dp-port")
	public void phoneMapShowsBuildingsByTypeAndWalksAndOpensThem() throws Exception {
		Accueil accueil = TestHelper.launch();
		// Picks buildings in the start popup; idle() then runs the posted map work so the markers
		// exist before they are counted.
		accueil.findViewById(R.id.relativeLayoutPopupStartBatiments).performClick();
		idle();

		// One marker per Lyon building. Each type has its own icon, checked by position because
		// the order of the views is not relied on.
		assertEquals(6, markers(accueil).size());
		assertIcon(accueil, 45.7326, 4.8182, R.drawable.marker_culturel);
		assertIcon(accueil, 45.7605, 4.859, R.drawable.marker_bureau);
		assertIcon(accueil, 45.771, 4.83, R.drawable.marker_habitation);
		assertIcon(accueil, 45.775, 4.805, R.drawable.marker_publique);
		assertIcon(accueil, 45.7675, 4.8336, R.drawable.marker_equipement_publique);
		assertIcon(accueil, 45.757, 4.842, R.drawable.marker_parc);

		// The info window shows building 102's title, type and subtitle.
		View window = tapMarker(accueil, 45.7605, 4.859);
		assertEquals("Tour Part-Dieu Sud", text(window, R.id.textViewCustomInfoViewTitle));
		assertEquals("Bureaux", text(window, R.id.textViewCustomInfoViewType));
		assertEquals("Bernard Lacoste Architectes", text(window, R.id.textViewCustomInfoViewSubTitle));
		window.performClick();
		assertOpens(ActivityDetailBatimentSmartphone.class);
		// DataManager is the shared singleton that holds the selection the detail screen will
		// show.
		DataManager dm = DataManager.getInstance(accueil);
		assertEquals(102, dm.getCurrentBatiment().getNid());
		// The current id list and position must point at the same building as getCurrentBatiment,
		// here 102.
		assertEquals(102, (int) dm.getCurrentBatimentsId().get(dm.getCurrentBatimentPosition()));

		// The walks tab replaces the six building markers with one per walk; walk 302's marker
		// sits on building 105's spot and is found there.
		accueil.findViewById(R.id.imageViewTabBalades).performClick();
		assertEquals(2, markers(accueil).size());
		assertIcon(accueil, 45.7675, 4.8336, R.drawable.marker_balade);
		window = tapMarker(accueil, 45.7675, 4.8336);
		assertEquals("Des Terreaux à Vaise", text(window, R.id.textViewCustomInfoViewTitle));
		// Duration and distance are shown as bare numbers, without units.
		assertEquals("55", text(window, R.id.textViewCustomInfoViewDuree));
		assertEquals("2800", text(window, R.id.textViewCustomInfoViewDistance));
		window.performClick();
		assertOpens(ActivityDetailBaladeSmarphone.class);
		assertEquals(302, dm.getCurrentBalade().getNid());
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletMapOpensBuildingAndWalkFromTheirInfoWindows() throws Exception {
		Accueil accueil = TestHelper.launch();
		accueil.findViewById(R.id.relativeLayoutPopupStartBatiments).performClick();
		idle();

		// On the tablet, building 101 and walk 301 share a spot; only the selected tab decides
		// which of them the tap opens.
		View window = tapMarker(accueil, 45.7326, 4.8182);
		assertEquals("Halle Confluence", text(window, R.id.textViewCustomInfoViewTitle));
		window.performClick();
		assertOpens(ActivityDetailBatimentTablet.class);
		assertEquals(101, DataManager.getInstance(accueil).getCurrentBatiment().getNid());

		accueil.findViewById(R.id.imageViewTabBalades).performClick();
		window = tapMarker(accueil, 45.7326, 4.8182);
		assertEquals("De Confluence à la Part-Dieu", text(window, R.id.textViewCustomInfoViewTitle));
		window.performClick();
		assertOpens(ActivityDetailBaladeTablet.class);
		assertEquals(301, DataManager.getInstance(accueil).getCurrentBalade().getNid());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-port")
	public void phoneFollowMeCentresOnTheNextFix() throws Exception {
		followMeCentresOnTheNextFix();
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletFollowMeCentresOnTheNextFix() throws Exception {
		followMeCentresOnTheNextFix();
	}

	/**
	 * Shared by both layouts: a fix moves the camera only after the navigation tab is tapped, and
	 * it then centres the camera on that fix at zoom 18.
	 */
	private void followMeCentresOnTheNextFix() throws Exception {
		Accueil accueil = TestHelper.launch();
		accueil.findViewById(R.id.relativeLayoutPopupStartBatiments).performClick();
		LocationManager lm = (LocationManager) accueil.getSystemService(Context.LOCATION_SERVICE);

		// Not following: a fix leaves the map where it is.
		CameraPosition before = camera(accueil);
		shadowOf(lm).simulateLocation(fix(45.75, 4.85));
		idle();
		// The 1e-9 tolerance only absorbs double rounding, so any movement fails.
		assertEquals(before.target.latitude, camera(accueil).target.latitude, 1e-9);

		accueil.findViewById(R.id.imageViewTabNavigation).performClick();
		shadowOf(lm).simulateLocation(fix(45.7601, 4.8402));
		// waitFor keeps running the main looper until the camera reaches zoom 18; the position is
		// checked only after that.
		TestHelper.waitFor(() -> camera(accueil).zoom == 18);
		assertEquals(45.7601, camera(accueil).target.latitude, 1e-9);
		assertEquals(4.8402, camera(accueil).target.longitude, 1e-9);
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-port")
	public void phoneChangeCityRedrawsTheMarkers() throws Exception {
		Accueil accueil = TestHelper.launch();
		pickCity(accueil, "Bordeaux");

		DataManager dm = DataManager.getInstance(accueil);
		assertEquals("Bordeaux", dm.getVilleDetect().getTitle());
		assertEquals(View.GONE, accueil.findViewById(R.id.relativeLayoutSelectVilles).getVisibility());
		// The latest dialog is the progress dialog shown while the city loads; it must be gone
		// once the city is on the map.
		assertFalse("progress dialog still up", ShadowDialog.getLatestDialog().isShowing());
		// Five Bordeaux buildings: the count shows that the Lyon markers were cleared, not added
		// to.
		assertEquals(5, markers(accueil).size());
		assertIcon(accueil, 44.8625, -0.551, R.drawable.marker_culturel);
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletChangeCityRedrawsMarkersTitleAndBlocks() throws Exception {
		Accueil accueil = TestHelper.launch();
		pickCity(accueil, "Lille");

		// The tablet shows the city name in a custom action-bar view, which must follow the
		// change.
		TextView city = (TextView) accueil.getSupportActionBar().getCustomView().findViewById(R.id.textViewCity);
		assertEquals("Lille", city.getText().toString());
		assertEquals(4, markers(accueil).size());
		// The camera is refitted so that all four Lille markers lie inside the map view.
		assertMarkersInView(accueil);
		// The first featured block follows the new city too.
		assertEquals("Tour Lumière", text(accueil.getWindow().getDecorView(), R.id.textViewAccueilBloc1));
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletFeaturedBlocksOpenTheirWalkOrBuilding() throws Exception {
		Accueil accueil = TestHelper.launch();
		View root = accueil.getWindow().getDecorView();
		// Before any tap, the blocks show Lyon's first building and first walk.
		assertEquals("Halle Confluence", text(root, R.id.textViewAccueilBloc1));
		assertEquals("De Confluence à la Part-Dieu", text(root, R.id.textViewAccueilBloc2));

		accueil.findViewById(R.id.imageViewAccueilBloc1).performClick();
		assertOpens(ActivityDetailBatimentTablet.class);
		DataManager dm = DataManager.getInstance(accueil);
		assertEquals(101, dm.getCurrentBatiment().getNid());
		assertEquals(101, (int) dm.getCurrentBatimentsId().get(dm.getCurrentBatimentPosition()));

		accueil.findViewById(R.id.imageViewAccueilBloc2).performClick();
		assertOpens(ActivityDetailBaladeTablet.class);
		assertEquals(301, dm.getCurrentBalade().getNid());
	}

	/** Without a map (getMap() gives none when the maps service is missing), the tabs and the city picker still work. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-port")
	public void phoneTabsAndCityPickerWorkWithoutAMap() throws Exception {
		Accueil accueil = TestHelper.launch();
		// Clears the home fragment's mMap field, the state the screen is in when no map was
		// obtained; every tab and the city picker must then run without it.
		ReflectionHelpers.setField(accueil.getSupportFragmentManager().findFragmentById(R.id.container), "mMap", null);
		accueil.findViewById(R.id.relativeLayoutPopupStartBatiments).performClick();
		accueil.findViewById(R.id.imageViewTabBalades).performClick();
		accueil.findViewById(R.id.imageViewTabBatiments).performClick();
		accueil.findViewById(R.id.imageViewTabNavigation).performClick();
		// Navigation is tapped a second time so that a repeat tap also runs without a map.
		accueil.findViewById(R.id.imageViewTabNavigation).performClick();
		pickCity(accueil, "Bordeaux");
		assertEquals("Bordeaux", DataManager.getInstance(accueil).getVilleDetect().getTitle());
	}

	/** Tab 2, then a tap on the city's row; waits until its content is on the map. */
	private static void pickCity(Accueil accueil, String title) {
		// Opens the city panel, finds the row whose text equals title, clicks it, and blocks until
		// DataManager reports that city and the panel is hidden.
		accueil.findViewById(R.id.imageViewTabVilles).performClick();
		idle();
		assertEquals(View.VISIBLE, accueil.findViewById(R.id.linearLayoutSelectVilles).getVisibility());
		ListView list = (ListView) accueil.findViewById(R.id.listViewVilles);
		int row = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows come from the adapter's getView with no recycled view, so the search does not
			// depend on which rows are laid out; each row must be a TextView.
			View v = list.getAdapter().getView(i, null, list);
			if (title.equals(((TextView) v).getText().toString())) {
				row = i;
				list.performItemClick(v, i, list.getAdapter().getItemId(i));
			}
		}
		// row stays -1 when no row matched, which turns a missing city into a clear failure
		// message.
		assertTrue(title + " is not in the city list", row >= 0);
		DataManager dm = DataManager.getInstance(accueil);
		// Waiting for both the new city and the hidden panel means callers see the fully reloaded
		// state.
		TestHelper.waitFor(() -> title.equals(dm.getVilleDetect().getTitle())
				&& accueil.findViewById(R.id.relativeLayoutSelectVilles).getVisibility() == View.GONE);
	}

	private static void assertOpens(Class<?> activity) {
		// Only the class of the next started intent is compared, not its extras.
		Intent next = TestHelper.nextStarted();
		assertEquals(activity.getName(), next.getComponent().getClassName());
	}

	/** Taps the marker at this position and returns the info window it shows. */
	private static View tapMarker(Accueil accueil, double lat, double lng) {
		marker(accueil, lat, lng).performClick();
		idle();
		// findViewWithTag returns the first view under the decor view that carries the info-window
		// tag.
		View window = accueil.getWindow().getDecorView().findViewWithTag(GoogleMap.INFO_WINDOW_TAG);
		assertNotNull("no info window", window);
		return window;
	}

	private static void assertIcon(Accueil accueil, double lat, double lng, int drawable) {
		ImageView view = (ImageView) marker(accueil, lat, lng);
		// Robolectric records the resource a bitmap was decoded from; resource entry names are
		// compared so that a failure reads as icon names, not ids.
		int icon = shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromResId();
		assertEquals("icon of the marker at " + lat + "," + lng,
				accueil.getResources().getResourceEntryName(drawable), accueil.getResources().getResourceEntryName(icon));
	}

	/**
	 * Every marker's point lies inside the map view, as the camera shows it. Asked on the tablet
	 * only: on a 360 px phone the 250 px padding of the fit leaves no room and zoom 0 shows all.
	 */
	private static void assertMarkersInView(Accueil accueil) {
		idle();
		for (View v : markers(accueil)) {
			View map = (View) v.getParent();
			// The point tested is the bottom centre of the marker view, where it meets its
			// coordinate; e.g. a 40x60 view at (100, 200) is tested at (120, 260).
			float x = v.getX() + v.getWidth() / 2f;
			float y = v.getY() + v.getHeight();
			// The bounds are inclusive, so a point exactly on the map's edge still counts as
			// inside.
			assertTrue("marker off the map at " + x + "," + y + " in " + map.getWidth() + "x" + map.getHeight(),
					x >= 0 && x <= map.getWidth() && y >= 0 && y <= map.getHeight());
		}
	}

	private static View marker(Accueil accueil, double lat, double lng) {
		View found = null;
		for (View v : markers(accueil)) {
			Marker m = (Marker) v.getTag();
			// Positions match within 1e-6 degrees, far below the spacing between markers; a second
			// match fails the assertion.
			if (Math.abs(m.getPosition().latitude - lat) < 1e-6 && Math.abs(m.getPosition().longitude - lng) < 1e-6) {
				assertNull("two markers at " + lat + "," + lng, found);
				found = v;
			}
		}
		assertNotNull("no marker at " + lat + "," + lng, found);
		return found;
	}

	/** The marker views in the map view (each tagged with its Marker by the map stand-in). */
	private static List<View> markers(Accueil accueil) {
		List<View> out = new ArrayList<View>();
		collect(accueil.getWindow().getDecorView(), out);
		return out;
	}

	/**
	 * Depth-first walk of the whole tree; a view tagged with a Marker is collected and its
	 * children are still searched.
	 */
	private static void collect(View view, List<View> out) {
		if (view.getTag() instanceof Marker) {
			out.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	private static CameraPosition camera(Accueil accueil) {
		// The map's camera, which places the marker views.
		return mapFragment(accueil).getMap().getCameraPosition();
	}

	/**
	 * The map fragment is a child of the fragment in R.id.container, so it is looked up through
	 * that fragment's child manager.
	 */
	private static SupportMapFragment mapFragment(Accueil accueil) {
		return (SupportMapFragment) accueil.getSupportFragmentManager()
				.findFragmentById(R.id.container).getChildFragmentManager().findFragmentById(R.id.map);
	}

	private static void idle() {
		// Runs every task already due on the main looper, without advancing the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Location fix(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		// Accuracy (in metres) and a current timestamp make the fix a complete, recent location.
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
