/*
 * Checks the walk detail screens on phone and tablet, and holds the helpers the walk-finished
 * tests reuse. Each test launches the home screen, takes the first walk from DataManager and opens
 * its detail through the map's info window. It then asserts map markers and route, favourite,
 * rating, directions and share intents against the walk's stop data. Two tests replace the
 * CityScapeClient singleton through its static mInstance field so that KML answers can be
 * delivered by hand, even after the screen that asked is destroyed. Tests that edit a walk's stop
 * ids or KML URL change the walk object held by DataManager.
 */
package com.vallezo.cityscape.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.vallezo.cityscape.R;
import com.vallezo.cityscape.TestHelper;
import com.vallezo.cityscape.activities.Accueil;
import com.vallezo.cityscape.activities.ActivityDetailBaladeSmarphone;
import com.vallezo.cityscape.activities.ActivityDetailBaladeTablet;
import com.vallezo.cityscape.activities.ActivityDetailBatimentSmartphone;
import com.vallezo.cityscape.adapter.ViewPagerBaladeAdapter;
import com.vallezo.cityscape.data.DataManager;
import com.vallezo.cityscape.model.Balade;
import com.vallezo.cityscape.model.Batiment;
import com.vallezo.cityscape.webservices.CityScapeClient;
import com.vallezo.cityscape.webservices.CityScapeClient.OnFinishClientListener;
import com.vallezo.cityscape.widget.VerticalViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Job 18, walk detail: reached from the home map's walks tab, it shows the walk, its numbered stops
 * and KML route on a map, and offers directions, favourite, rating and share.
 */
@RunWith(RobolectricTestRunner.class)
public class BaladeTest {

	/**
	 * Robolectric resource qualifiers: a 360 by 640 dp portrait screen and an extra-large
	 * landscape screen. openWalk asserts which detail class the home map opens for each.
	 */
	static final String PHONE = "w360dp-h640dp-port";
	static final String TABLET = "xlarge-land";
	/**
	 * The expected end of every share text, after the walk title and a blank line.
	 */
	static final String STORE = "https://play.google.com/store/apps/details?id=com.vallezo.cityscape";

	/**
	 * Tablet: moves through the vertical pager's pages, checking the map on page 2, the favourite
	 * on both pages, directions, the rating on page 3, and share with an image.
	 */
	@Test
	@Config(qualifiers = TABLET)
	public void tabletWalkDetailPagesMapAndActions() throws Exception {
		Accueil accueil = TestHelper.launch();
		DataManager dm = DataManager.getInstance(accueil);
		Balade walk = dm.getBalades().get(0);
		ActivityDetailBaladeTablet detail = openWalk(accueil, walk, ActivityDetailBaladeTablet.class);
		assertEquals(walk.getTitle(), text(detail, R.id.textViewBaladeTitle));

		// Page 2: the stops as markers in walk order and the route through them.
		detail.findViewById(R.id.relativeLayoutBalade1Next).performClick();
		VerticalViewPager pager = (VerticalViewPager) detail.findViewById(R.id.viewpagerDetailBalade);
		assertEquals(1, pager.getCurrentItem());
		// The map lives in a child fragment of the adapter's second page, so its manager is the
		// page's child manager, not the activity's.
		Fragment page2 = ((ViewPagerBaladeAdapter) pager.getAdapter()).getFragments()[1];
		GoogleMap map = map(page2.getChildFragmentManager());
		// The route appears only once the KML answer arrives, so the test waits for a polyline
		// before checking markers and points.
		TestHelper.waitFor(() -> !map.getPolylines().isEmpty());
		assertStopsAndRoute(map, stops(dm, walk));

		// The favourite set on page 2 shows on page 1 too.
		detail.findViewById(R.id.relativeLayoutBalade2Favoris).performClick();
		assertTrue(dm.checkIfBaladeFavoris(walk.getNid()));
		// The favourite is set from page 2 but read from page 1's icon, so one click must update
		// both pages.
		assertEquals(R.drawable.icon_favoris_full, icon(detail, R.id.imageViewBalade1Favoris));

		assertDirectionsToFirstStop(detail, R.id.relativeLayoutBalade2Itineraire, stops(dm, walk).get(0));

		// Page 3: rating.
		detail.findViewById(R.id.imageViewBalade2Next).performClick();
		assertEquals(2, pager.getCurrentItem());
		detail.findViewById(R.id.relativeLayoutBalade3Note).performClick();
		rate(detail, 3);
		assertEquals(Integer.valueOf(3), dm.getNotesBalades().get(walk.getNid()));
		assertEquals(R.drawable.like_full, icon(detail, R.id.imageViewBalade3NoteDot3));
		// Note 3 fills dots 1 to 3. Dot 4 keeps the tablet's empty icon, which is a different
		// drawable from the phone's.
		assertEquals(R.drawable.like_balade_empty, icon(detail, R.id.imageViewBalade3NoteDot4));

		// Share: the first stop's picture with the title and the store link.
		ViewGroup steps = (ViewGroup) detail.findViewById(R.id.linearLayoutBalade3Steps);
		// The second child of the first step row is its picture. Share is clicked only once that
		// picture holds a bitmap, because the check below requires an image stream.
		ImageView firstStep = (ImageView) ((ViewGroup) steps.getChildAt(0)).getChildAt(1);
		TestHelper.waitFor(() -> firstStep.getDrawable() instanceof BitmapDrawable);
		detail.findViewById(R.id.relativeLayoutBalade3Share).performClick();
		assertShared(walk, true);
	}

	/**
	 * Phone: the map sits in the container fragment, the actions sit on the detail itself, and a
	 * drawer lists the stops.
	 */
	@Test
	@Config(qualifiers = PHONE)
	public void phoneWalkDetailDrawerMapAndActions() throws Exception {
		Accueil accueil = TestHelper.launch();
		DataManager dm = DataManager.getInstance(accueil);
		Balade walk = dm.getBalades().get(0);
		List<Batiment> stops = stops(dm, walk);
		ActivityDetailBaladeSmarphone detail = openWalk(accueil, walk, ActivityDetailBaladeSmarphone.class);
		assertEquals(walk.getTitle(), text(detail, R.id.textViewBaladeTitle));

		Fragment fragment = detail.getSupportFragmentManager().findFragmentById(R.id.container);
		GoogleMap map = map(fragment.getChildFragmentManager());
		TestHelper.waitFor(() -> !map.getPolylines().isEmpty());
		assertStopsAndRoute(map, stops);

		detail.findViewById(R.id.imageViewBaladeFavoris).performClick();
		assertTrue(dm.checkIfBaladeFavoris(walk.getNid()));
		assertEquals(R.drawable.icon_favoris_full, icon(detail, R.id.imageViewBaladeFavoris));

		detail.findViewById(R.id.linearLayoutBaladeNote).performClick();
		rate(detail, 2);
		assertEquals(Integer.valueOf(2), dm.getNotesBalades().get(walk.getNid()));
		assertEquals(R.drawable.like_full, icon(detail, R.id.imageViewBaladeNoteDot2));
		// Note 2 fills dots 1 and 2, so dot 3 must show the phone's empty icon.
		assertEquals(R.drawable.like_smartphone_empty, icon(detail, R.id.imageViewBaladeNoteDot3));

		assertDirectionsToFirstStop(detail, R.id.relativeLayoutBaladeItineraire, stops.get(0));

		ViewGroup leftColumn = (ViewGroup) detail.findViewById(R.id.linearLayoutBaladeStepsLeft);
		ImageView firstStep = (ImageView) ((ViewGroup) leftColumn.getChildAt(0)).getChildAt(0);
		TestHelper.waitFor(() -> firstStep.getDrawable() instanceof BitmapDrawable);
		detail.findViewById(R.id.imageViewBaladeShare).performClick();
		assertShared(walk, true);

		// The stops drawer: one row per stop; a row opens that stop's detail.
		detail.findViewById(R.id.drawerHandle).performClick();
		// After the handle is clicked, the tongue icon is expected to switch to the left-pointing
		// drawable.
		assertEquals(R.drawable.icon_left, icon(detail, R.id.imageViewTongue));
		ViewGroup rows = (ViewGroup) detail.findViewById(R.id.linearLayoutStepsBaladeMenu);
		assertEquals(stops.size(), rows.getChildCount());
		// Rows are numbered from 1, so the second row's first child reads "2". Clicking that row
		// must open the second stop in walk order.
		assertEquals("2", ((TextView) ((ViewGroup) rows.getChildAt(1)).getChildAt(0)).getText().toString());
		rows.getChildAt(1).performClick();
		Intent intent = TestHelper.nextStarted();
		assertEquals(ActivityDetailBatimentSmartphone.class.getName(), intent.getComponent().getClassName());
		Activity stop = TestHelper.start(ActivityDetailBatimentSmartphone.class, intent);
		assertEquals(stops.get(1).getTitle(), text(stop, R.id.textviewBatimentTitle));
	}

	/**
	 * The route comes from the KML's first LineString; a KML that cannot be had, or that has no
	 * LineString, still gives the numbered stops, with no route.
	 */
	@Test
	@Config(qualifiers = TABLET)
	public void kmlWithoutRouteDrawsStopsOnly() throws Exception {
		Accueil accueil = TestHelper.launch();
		DataManager dm = DataManager.getInstance(accueil);
		Balade walk = dm.getBalades().get(0);
		// Two URLs that yield no route: the walk's KML address with its name altered, and the
		// address of the walk's neighbourhood video.
		String[] kmlUrls = { walk.getKmlUrl().replace(".kml", "-absent.kml"), walk.getVideoQuartier().getUrl() };
		for (String kmlUrl : kmlUrls) {
			// setKmlUrl changes the shared walk object the detail reads, so each round opens a
			// fresh detail that uses the next URL.
			walk.setKmlUrl(kmlUrl);
			ActivityDetailBaladeTablet detail = openWalk(accueil, walk, ActivityDetailBaladeTablet.class);
			Fragment page2 = ((ViewPagerBaladeAdapter) ((VerticalViewPager) detail.findViewById(R.id.viewpagerDetailBalade))
					.getAdapter()).getFragments()[1];
			GoogleMap map = map(page2.getChildFragmentManager());
			// The wait can only end if a polyline is added even without a route. The loop below
			// then requires every polyline to have no points.
			TestHelper.waitFor(() -> !map.getPolylines().isEmpty());
			// The URL serves as the failure message, so a failure names the source that broke.
			assertEquals(kmlUrl, titles(stops(dm, walk)), markerTitles(map));
			for (Polyline polyline : map.getPolylines()) {
				assertTrue(kmlUrl, polyline.getPoints().isEmpty());
			}
		}
	}

	/**
	 * Phone: a KML with a tuple a line and no altitude gives the whole route; a KML that comes
	 * once the user has left draws nothing; directions and share on a walk without stops open
	 * nothing.
	 */
	@Test
	@Config(qualifiers = PHONE)
	public void phoneKmlOnLinesLateKmlAndWalkWithoutStops() throws Exception {
		Accueil accueil = TestHelper.launch();
		DataManager dm = DataManager.getInstance(accueil);
		Balade walk = dm.getBalades().get(0);
		List<Batiment> stops = stops(dm, walk);
		// holdKml runs before openWalk so that the detail's download reaches the replaced client,
		// and its listener is held at index 0.
		List<OnFinishClientListener> kml = holdKml();
		ActivityDetailBaladeSmarphone detail = openWalk(accueil, walk, ActivityDetailBaladeSmarphone.class);
		// The listener is called directly here, so the map is checked straight after, with no
		// wait.
		kml.get(0).onFinishClient(kmlOnLines(stops));
		assertStopsAndRoute(map(detail.getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager()), stops);

		// A second detail is built and destroyed only after its download request is held at index
		// 1. Answering it afterwards must not throw on the destroyed screen.
		ActivityController<ActivityDetailBaladeSmarphone> left = Robolectric.buildActivity(ActivityDetailBaladeSmarphone.class).setup();
		TestHelper.waitFor(() -> kml.size() == 2);
		left.pause().stop().destroy();
		kml.get(1).onFinishClient(kmlOnLines(stops));

		// With no stops, neither directions nor share may start an activity, which the final
		// assertNull checks.
		walk.setBatimentsId(new ArrayList<Integer>());
		Activity empty = Robolectric.buildActivity(ActivityDetailBaladeSmarphone.class).setup().get();
		empty.findViewById(R.id.relativeLayoutBaladeItineraire).performClick();
		empty.findViewById(R.id.imageViewBaladeShare).performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/**
	 * Tablet: page 2 reads a KML with a tuple a line; a KML that comes once the user has left
	 * draws nothing; the tiles and thumbnails of stops missing from the building data open
	 * nothing, nor do directions, the route, the virtual walk or share of a walk without stops.
	 */
	@Test
	@Config(qualifiers = TABLET)
	public void tabletKmlOnLinesLateKmlMissingStopsAndWalkWithoutStops() throws Exception {
		Accueil accueil = TestHelper.launch();
		DataManager dm = DataManager.getInstance(accueil);
		Balade walk = dm.getBalades().get(0);
		List<Batiment> stops = stops(dm, walk);
		List<OnFinishClientListener> kml = holdKml();
		ActivityDetailBaladeTablet detail = openWalk(accueil, walk, ActivityDetailBaladeTablet.class);
		kml.get(0).onFinishClient(kmlOnLines(stops));
		Fragment page2 = ((ViewPagerBaladeAdapter) ((VerticalViewPager) detail.findViewById(R.id.viewpagerDetailBalade))
				.getAdapter()).getFragments()[1];
		assertStopsAndRoute(map(page2.getChildFragmentManager()), stops);

		ActivityController<ActivityDetailBaladeTablet> left = Robolectric.buildActivity(ActivityDetailBaladeTablet.class).setup();
		TestHelper.waitFor(() -> kml.size() == 2);
		left.pause().stop().destroy();
		kml.get(1).onFinishClient(kmlOnLines(stops));

		// Ids 998 and 999 are expected to have no building, so every picture and step thumbnail
		// below is clicked with a missing building behind it.
		walk.setBatimentsId(new ArrayList<Integer>(Arrays.asList(998, 999)));
		Activity missing = newTabletDetail();
		((ViewGroup) missing.findViewById(R.id.linearLayoutBalade1PicturesLeft)).getChildAt(0).performClick();
		((ViewGroup) missing.findViewById(R.id.linearLayoutBalade1PicturesRight)).getChildAt(0).performClick();
		((ViewGroup) ((ViewGroup) missing.findViewById(R.id.linearLayoutBaladeSteps)).getChildAt(0)).getChildAt(1).performClick();
		((ViewGroup) ((ViewGroup) missing.findViewById(R.id.linearLayoutBalade2Steps)).getChildAt(0)).getChildAt(1).performClick();
		missing.findViewById(R.id.imageViewBalade2Next).performClick();
		// The condition is always true. The call sits after the page change, so page 3's step row
		// is looked up only once waitFor has returned.
		TestHelper.waitFor(() -> true);
		((ViewGroup) ((ViewGroup) missing.findViewById(R.id.linearLayoutBalade3Steps)).getChildAt(0)).getChildAt(1).performClick();

		walk.setBatimentsId(new ArrayList<Integer>());
		Activity empty = newTabletDetail();
		empty.findViewById(R.id.relativeLayoutBalade2Itineraire).performClick();
		empty.findViewById(R.id.relativeLayoutBalade2DemmarrerVirtuelle).performClick();
		empty.findViewById(R.id.imageViewBalade2Next).performClick();
		TestHelper.waitFor(() -> true);
		empty.findViewById(R.id.relativeLayoutBalade3Itineraire).performClick();
		empty.findViewById(R.id.relativeLayoutBalade3DemmarrerVirtuelle).performClick();
		empty.findViewById(R.id.relativeLayoutBalade3Share).performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@After
	public void realClient() {
		// Runs after every test, so a client replaced by holdKml is cleared before the next test
		// begins.
		ReflectionHelpers.setStaticField(CityScapeClient.class, "mInstance", null);
	}

	// ------------------------------------------------------------------------------------------
	// Shared by the walk tests.

	/** The walk screens' KML downloads, held for the test to answer in place of the stand-in. */
	static List<OnFinishClientListener> holdKml() {
		// The anonymous subclass overrides only getKMLString. It stores each listener in call
		// order instead of downloading, so index 0 is the first screen's request.
		List<OnFinishClientListener> held = new ArrayList<OnFinishClientListener>();
		ReflectionHelpers.setStaticField(CityScapeClient.class, "mInstance", new CityScapeClient() {
			@Override
			public void getKMLString(String url, OnFinishClientListener listener) {
				held.add(listener);
			}
		});
		return held;
	}

	/** A KML route with one "longitude,latitude" tuple a line, indented with tabs. */
	static String kmlOnLines(List<Batiment> stops) {
		// Each tuple is longitude then latitude, as KML orders them, with no altitude. Lines start
		// with two tabs and end with a newline, so the parser must trim the whitespace around each
		// tuple.
		StringBuilder kml = new StringBuilder("<kml><Document><Placemark><LineString><coordinates>\n");
		for (Batiment stop : stops) {
			kml.append("\t\t").append(stop.getLocalisation().getLongitude()).append(',')
					.append(stop.getLocalisation().getLatitude()).append('\n');
		}
		return kml.append("\t</coordinates></LineString></Placemark></Document></kml>").toString();
	}

	/** The tablet walk detail of the current walk, as the home map opens it. */
	static ActivityDetailBaladeTablet newTabletDetail() {
		// Built with no intent, so it shows whatever walk the app holds as current. waitFor runs
		// before the views are used.
		ActivityDetailBaladeTablet detail = Robolectric.buildActivity(ActivityDetailBaladeTablet.class).setup().get();
		TestHelper.waitFor(() -> true);
		return detail;
	}

	/** The home map's walks tab, the walk's marker, then its info window: the detail it opens. */
	static <T extends Activity> T openWalk(Accueil accueil, Balade walk, Class<T> detailClass) {
		// The walks tab is selected first, so the info window tapped at the walk's position
		// belongs to that walk's marker.
		accueil.findViewById(R.id.imageViewTabBalades).performClick();
		TestHelper.tapInfoWindow(accueil.findViewById(R.id.container), walk.getLocalisation().getLatitude(),
				walk.getLocalisation().getLongitude());
		Intent intent = TestHelper.nextStarted();
		assertEquals(detailClass.getName(), intent.getComponent().getClassName());
		return TestHelper.start(detailClass, intent);
	}

	/**
	 * Looks each stop id up in DataManager's buildings, keeping the walk's order. All the marker
	 * and route checks compare against this order.
	 */
	static List<Batiment> stops(DataManager dm, Balade walk) {
		List<Batiment> stops = new ArrayList<Batiment>();
		for (Integer nid : walk.getBatimentsId()) {
			stops.add(dm.getBatiments().get(nid));
		}
		return stops;
	}

	static GoogleMap map(FragmentManager fm) {
		// Finds the map fragment by R.id.map inside the given manager, so callers must pass the
		// child manager of the fragment that hosts it.
		return ((SupportMapFragment) fm.findFragmentById(R.id.map)).getMap();
	}

	/** One marker per stop, titled, in walk order; one polyline through the stops in that order. */
	static void assertStopsAndRoute(GoogleMap map, List<Batiment> stops) {
		// Markers are compared by title list first, then position by position, so both the order
		// and the coordinates must match the stops.
		assertEquals(titles(stops), markerTitles(map));
		List<LatLng> points = new ArrayList<LatLng>();
		for (Batiment stop : stops) {
			points.add(new LatLng(stop.getLocalisation().getLatitude(), stop.getLocalisation().getLongitude()));
		}
		for (int i = 0; i < stops.size(); i++) {
			assertEquals(points.get(i), map.getMarkers().get(i).getPosition());
		}
		// Exactly one polyline is allowed, and its points must equal the stop positions in order.
		// For example, three stops give one line of three points.
		assertEquals(1, map.getPolylines().size());
		assertEquals(points, map.getPolylines().get(0).getPoints());
	}

	static List<String> titles(List<Batiment> stops) {
		List<String> titles = new ArrayList<String>();
		for (Batiment stop : stops) {
			titles.add(stop.getTitle());
		}
		return titles;
	}

	static List<String> markerTitles(GoogleMap map) {
		List<String> titles = new ArrayList<String>();
		for (Marker marker : map.getMarkers()) {
			titles.add(marker.getTitle());
		}
		return titles;
	}

	static void assertDirectionsToFirstStop(Activity screen, int buttonId, Batiment first) {
		screen.findViewById(buttonId).performClick();
		Intent intent = TestHelper.nextStarted();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The destination is the first stop's latitude, a comma, then its longitude, passed as
		// daddr in a Google Maps URL opened with ACTION_VIEW.
		assertEquals("http://maps.google.com/maps?daddr=" + first.getLocalisation().getLatitude() + ","
				+ first.getLocalisation().getLongitude(), intent.getDataString());
	}

	/** The share chooser the app started: the walk title, then the store link (and an image). */
	static void assertShared(Balade walk, boolean withImage) {
		// The send intent is expected to be wrapped in a chooser, and it is read back from the
		// chooser's EXTRA_INTENT.
		Intent chooser = TestHelper.nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The text is the title, two newlines, then STORE. For example, a title "X" gives "X", a
		// blank line, then the store address.
		assertEquals(walk.getTitle() + "\n\n" + STORE, share.getStringExtra(Intent.EXTRA_TEXT));
		if (withImage) {
			assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
		}
	}

	/** Picks a note in the shown note popup (1 to 4). */
	static void rate(Activity screen, int note) {
		View popup = screen.findViewById(R.id.relativeLayoutMainListPopup);
		assertEquals(View.VISIBLE, popup.getVisibility());
		ListView list = (ListView) screen.findViewById(R.id.listViewListPopup);
		// Position and id are both note - 1, so note 1 picks the first row. The popup must be
		// hidden after the pick.
		list.performItemClick(null, note - 1, note - 1);
		assertEquals(View.GONE, popup.getVisibility());
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The drawable resource an ImageView shows. */
	static int icon(Activity screen, int id) {
		// Robolectric's drawable shadow records the resource id the drawable was created from, and
		// the tests compare it with R.drawable constants.
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
