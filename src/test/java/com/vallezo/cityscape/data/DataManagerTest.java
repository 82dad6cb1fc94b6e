/*
 * Each test gets a fresh Robolectric activity and the DataManager that getInstance returns for it.
 * Requests go through the real CityScapeClient to the local content server. load and the listener
 * helpers turn the asynchronous callbacks into flags that TestHelper.waitFor polls while idling
 * the main looper. Assertions then read DataManager's lists and maps directly, with blocs,
 * baladeNids and names flattening them into strings and ids that are easy to compare.
 */
package com.vallezo.cityscape.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.vallezo.cityscape.CityScapeApplication;
import com.vallezo.cityscape.TestHelper;
import com.vallezo.cityscape.model.Balade;
import com.vallezo.cityscape.model.Batiment;
import com.vallezo.cityscape.model.BlocActu;
import com.vallezo.cityscape.model.Filter;
import com.vallezo.cityscape.model.Visuel;
import com.vallezo.cityscape.webservices.CityScapeClient;
import com.vallezo.cityscape.webservices.CityScapeClient.OnFinishClientListener;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/**
 * DataManager's rules: what the parse methods keep, replace and leave alone (fed by the content
 * stand-in through CityScapeClient, or by hand-made JSON for what the stand-in never sends), and
 * favourites and notes switched on and off.
 */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

	private Activity mActivity;
	/**
	 * Taken from getInstance after the activity starts. The favourites test swaps it for a newly
	 * built instance.
	 */
	private DataManager mDm;

	@Before
	public void setUp() throws Exception {
		// Every test in the JVM shares one server, so only the first setUp actually starts it.
		TestHelper.startServer();
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		mDm = DataManager.getInstance(mActivity);
	}

	@Test
	public void initLoadsTheNearestCityAndReplacesTheOneBefore() {
		// The position decides which city the server treats as detected: 44.84, -0.58 here, and
		// 50.63, 3.06 further down.
		load(44.84, -0.58);
		assertEquals(2, mDm.getVilleDetect().getNid());
		assertEquals("Bordeaux", mDm.getVilleDetect().getTitle());
		assertTrue(mDm.getHtmlPartenaires().contains("Partenaires Bordeaux"));
		assertEquals(3, mDm.getVilles().size());
		// Blocs come from the detected city only, in field order 1 to 4.
		assertEquals(Arrays.asList("batiment 111", "balade 311", "batiment 112", "balade 312"), blocs());
		assertTrue(mDm.getBlocsActu().get(0).getImageUrl().endsWith("/cs_home_right_ipad.png"));
		// The id list and the map keys are compared as sets, which checks membership only, not
		// order.
		assertEquals(new HashSet<>(Arrays.asList(111, 112, 113, 114, 115)), new HashSet<>(mDm.getAllBatimentsId()));
		assertEquals(new HashSet<>(mDm.getAllBatimentsId()), mDm.getBatiments().keySet());
		assertEquals(Arrays.asList(311, 312), baladeNids());
		Balade quais = mDm.getBalades().get(0);
		// Compared as a list, so the order of the buildings within the walk matters here, unlike
		// in the set checks above.
		assertEquals(Arrays.asList(114, 112, 111), quais.getBatimentsId());
		assertEquals(3, quais.getCommentairesAudios().size());
		assertEquals(2, quais.getVideosTransition().size());
		assertEquals(Arrays.asList(312), quais.getBaladesSimilaires());

		// A second load for another city must replace the data, not merge it: Bordeaux's buildings
		// 111 to 115 and walks 311 and 312 must be gone afterwards.
		load(50.63, 3.06);
		assertEquals("Lille", mDm.getVilleDetect().getTitle());
		assertEquals(3, mDm.getVilles().size());
		assertEquals(Arrays.asList("batiment 121", "balade 321", "batiment 122", "balade 322"), blocs());
		assertEquals(new HashSet<>(Arrays.asList(121, 122, 123, 124)), mDm.getBatiments().keySet());
		// The size check catches duplicate ids that the set comparison above would hide.
		assertEquals(4, mDm.getAllBatimentsId().size());
		assertEquals(Arrays.asList(321, 322), baladeNids());
	}

	@Test
	public void imageRenditionsFollowTheDeviceClass() {
		// The first load runs with the default non-tablet setting, so phone renditions are chosen.
		load(45.76, 4.83);
		Batiment phone = mDm.getBatiments().get(101);
		assertTrue(phone.getUrlVisualDefaut().endsWith("/batiment-101/cs_list_iphone_sd.png"));
		// A phone parse leaves the tablet-only fields null rather than filling them with some
		// other rendition.
		assertNull(phone.getUrlVisualGauche());
		assertNull(phone.getUrlVisualDroite());
		assertEquals(4, phone.getVisuels().size());
		Visuel first = phone.getVisuels().get(0);
		assertTrue(first.getUrlFullScreen().endsWith("/batiment-101-v1/cs_fullscreen_iphone_sd.png"));
		assertNull(first.getUrl170x100());

		// The data is loaded again after the switch so that the next parse can pick the tablet
		// renditions.
		mDm.setTablet(true);
		load(45.76, 4.83);
		Batiment tablet = mDm.getBatiments().get(101);
		assertTrue(tablet.getUrlVisualDefaut().endsWith("/batiment-101/cs_list_ipad.png"));
		assertTrue(tablet.getUrlVisualGauche().endsWith("/batiment-101/cs_fullscreen_16_9_ipad.png"));
		assertTrue(tablet.getUrlVisualDroite().endsWith("/batiment-101-p3/cs_batiment_page_3_ipad.png"));
		assertEquals(4, tablet.getVisuels().size());
		first = tablet.getVisuels().get(0);
		assertTrue(first.getUrlFullScreen().endsWith("/batiment-101-v1/cs_fullscreen_ipad.png"));
		assertTrue(first.getUrl510x300().endsWith("/batiment-101-v1/cs_batiment_page_2_tpl_510x300.png"));
	}

	@Test
	public void responsesTheStandInNeverSends() throws Exception {
		// Before any city is detected, a response without ville_detect still gives its cities,
		// and no blocs.
		mDm.populateData(new JSONObject("{'villes': [{'nid': 2, 'title': 'Bordeaux',"
				+ " 'field_bloc_1': {'type': 'batiment', 'id': 111}}]}"), mActivity);
		assertEquals(1, mDm.getVilles().size());
		assertTrue(mDm.getBlocsActu().isEmpty());

		// A real load sets a detected city, which the hand-made response below does not contain.
		load(44.84, -0.58);
		String partenaires = mDm.getHtmlPartenaires();

		// No ville_detect: the city found before stays, and so do its partners; the blocs are
		// read for that city only, and a missing bloc leaves no gap. A missing section empties
		// its list.
		mDm.populateData(new JSONObject("{'villes': ["
				+ "{'nid': 3, 'title': 'Lille', 'field_bloc_1': {'type': 'batiment', 'id': 121, 'titre': 'Tour Lumière'}},"
				+ "{'nid': 2, 'title': 'Bordeaux', 'field_bloc_3': {'type': 'balade', 'id': 311, 'titre': 'Le long des quais'}}],"
				+ "'batiments': {'k': {'nid': 111, 'title': 'Cité du Fleuve'}}}"), mActivity);
		assertEquals("Bordeaux", mDm.getVilleDetect().getTitle());
		assertEquals(partenaires, mDm.getHtmlPartenaires());
		assertEquals(2, mDm.getVilles().size());
		assertEquals(Arrays.asList("balade 311"), blocs());
		// The hand-made bloc carries no image, and the parsed BlocActu gets no image URL either.
		assertNull(mDm.getBlocsActu().get(0).getImageUrl());
		// The batiments section is an object keyed by arbitrary names such as 'k'; the id is the
		// nid inside each entry.
		assertEquals(Arrays.asList(111), mDm.getAllBatimentsId());
		assertTrue(mDm.getBalades().isEmpty());
		assertTrue(mDm.getActualites().isEmpty());

		// A request that fails (nothing listens there any more) still calls the listener, and
		// changes nothing.
		String url = Consts.GET_DATA_FROM_LOCATION;
		// Binding to port 0 and then closing at once gives a loopback port that nothing listens
		// on, so the request is refused.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		// GET_DATA_FROM_LOCATION is a static that can be changed. The finally block restores it,
		// so later tests reach the real server even if load throws.
		Consts.GET_DATA_FROM_LOCATION = "http://127.0.0.1:" + closed.getLocalPort() + "/ws/init/retrieve";
		try {
			load(45.76, 4.83);
		} finally {
			Consts.GET_DATA_FROM_LOCATION = url;
		}
		// These are the counts from before the failed load: two cities and the one building from
		// the hand-made response.
		assertEquals(2, mDm.getVilles().size());
		assertEquals(1, mDm.getBatiments().size());
		assertEquals("Bordeaux", mDm.getVilleDetect().getTitle());
	}

	@Test
	public void searchResultsAreReplacedAndKeptApartFromTheCatalogue() {
		load(45.76, 4.83);
		// An array so the anonymous listener can set the flag.
		final boolean[] done = new boolean[1];

		// Keyword across every city; the catalogue of the detected city is left alone.
		CityScapeClient.getInstance().getSearchBatiment(mActivity, "", "", "", "", "tour", listener(done));
		TestHelper.waitFor(() -> done[0]);
		// The keyword hits, 102 and 121, come from two different cities, while the catalogue keeps
		// only the six buildings of the detected city.
		assertEquals(new HashSet<>(Arrays.asList(102, 121)), mDm.getBatimentsSearchResult().keySet());
		assertEquals(new HashSet<>(mDm.getAllBatimentsIdSearch()), mDm.getBatimentsSearchResult().keySet());
		assertEquals("Tour Lumière", mDm.getBatimentsSearchResult().get(121).getTitle());
		assertEquals(3, mDm.getBatimentsSearchResult().get(121).getVilleId());
		assertTrue(mDm.getBatimentsSearchResult().get(121).getUrlVisualDefaut().endsWith("/cs_list_iphone_sd.png"));
		assertEquals(6, mDm.getBatiments().size());
		assertFalse(mDm.getBatiments().containsKey(121));

		// The next search replaces the results.
		done[0] = false;
		// City criterion "2" is Bordeaux's nid, and its five buildings replace the two keyword
		// hits.
		CityScapeClient.getInstance().getSearchBatiment(mActivity, "2", "", "", "", "", listener(done));
		TestHelper.waitFor(() -> done[0]);
		assertEquals(new HashSet<>(Arrays.asList(111, 112, 113, 114, 115)), mDm.getBatimentsSearchResult().keySet());
		assertEquals(5, mDm.getAllBatimentsIdSearch().size());

		// Walk searches have their own results; less than an hour: 40 and 55 min.
		done[0] = false;
		// Duration "61" is the filter id for less than an hour; the other criteria are empty and
		// are not sent.
		CityScapeClient.getInstance().getSearchBalade(mActivity, "", "", "", "61", "", listener(done));
		TestHelper.waitFor(() -> done[0]);
		ArrayList<Integer> nids = new ArrayList<>();
		for (Balade b : mDm.getBaladesSearchResult()) {
			nids.add(b.getNid());
		}
		assertEquals(new HashSet<>(Arrays.asList(302, 321)), new HashSet<>(nids));
		// The walk search touches neither the building results of the previous search nor the
		// catalogue's walks.
		assertEquals(5, mDm.getBatimentsSearchResult().size());
		assertEquals(2, mDm.getBalades().size());
	}

	@Test
	public void eachFilterCallReplacesOnlyItsOwnLists() throws Exception {
		// One flag per request, since both requests run at once and either may finish first.
		final boolean[] done = new boolean[2];
		for (int i = 0; i < 2; i++) {
			// Twice: a second load replaces the lists rather than adding to them.
			done[0] = done[1] = false;
			CityScapeClient.getInstance().getBatimentFilters(mActivity, listener(done, 0));
			CityScapeClient.getInstance().getBaladeFilters(mActivity, listener(done, 1));
			TestHelper.waitFor(() -> done[0] && done[1]);
		}
		assertEquals(3, mDm.getVillesBatimentFilter().size());
		assertEquals(7, mDm.getArchitectsFilter().size());
		assertEquals(6, mDm.getTypeBatimentFilter().size());
		assertEquals(5, mDm.getAnneeConstructionFilter().size());
		assertEquals(Arrays.asList("61 Moins d'une heure", "62 De 1 h à 2 h", "63 Plus de 2 h"), names(mDm.getDureesFilter()));
		assertEquals(3, mDm.getDistanceFilter().size());

		// A hand-made building-filter response with only type_batiments. The building lists it
		// lacks are emptied, and the walk filters stay as they were loaded.
		mDm.populateBatimentsFilters(new JSONObject("{'type_batiments': {'9': {'tid': '9', 'name': 'Autre'}}}"));
		assertTrue(mDm.getVillesBatimentFilter().isEmpty());
		assertTrue(mDm.getArchitectsFilter().isEmpty());
		assertTrue(mDm.getAnneeConstructionFilter().isEmpty());
		assertEquals(Arrays.asList("9 Autre"), names(mDm.getTypeBatimentFilter()));
		assertEquals(3, mDm.getDureesFilter().size());
		assertEquals(3, mDm.getDistanceFilter().size());

		// The mirror case for walk filters. Duree is absent and so emptied, and the building
		// filters set just above are left alone.
		mDm.populateBaladesFilters(new JSONObject("{'distance': {'1': {'tid': '1', 'name': 'Court'}}}"));
		assertTrue(mDm.getDureesFilter().isEmpty());
		assertEquals(Arrays.asList("1 Court"), names(mDm.getDistanceFilter()));
		assertEquals(1, mDm.getTypeBatimentFilter().size());
	}

	@Test
	public void favouritesAndNotesGoOnAndOffAndAreSaved() {
		// At the end of this sequence, 103 is the only favourite building and building 102 has
		// note 4, because the later note replaces the 2. Walk 301 is the only favourite walk and
		// has note 1.
		mDm.addBatimentToFavoris(101, mActivity);
		mDm.addBatimentToFavoris(103, mActivity);
		mDm.removeBatimentToFavoris(101, mActivity);
		mDm.addBatimentToNote(102, 2, mActivity);
		mDm.addBatimentToNote(102, 4, mActivity);
		mDm.addBaladeToFavoris(301, mActivity);
		mDm.addBaladeToFavoris(302, mActivity);
		mDm.removeBaladeToFavoris(302, mActivity);
		mDm.addBaladeToNotes(301, 1, mActivity);
		checkFavouritesAndNotes();

		// The next start: a new DataManager reads back what was saved.
		((CityScapeApplication) mActivity.getApplication()).setDataManager(null);
		mDm = DataManager.getInstance(mActivity);
		assertFalse(mDm.checkIfBatimentFavoris(103));
		mDm.populateBatimentsFavoris(mActivity);
		mDm.populateBatimentsNotes(mActivity);
		mDm.populateBaladesFavoris(mActivity);
		mDm.populateBaladesNotes(mActivity);
		checkFavouritesAndNotes();
	}

	private void checkFavouritesAndNotes() {
		assertFalse(mDm.checkIfBatimentFavoris(101));
		assertTrue(mDm.checkIfBatimentFavoris(103));
		assertEquals(Arrays.asList(103), mDm.getFavorisBatiments());
		assertTrue(mDm.checkIfBatimentNote(102));
		assertFalse(mDm.checkIfBatimentNote(103));
		// The notes map is keyed by building id; the note is compared as a boxed Integer.
		assertEquals(Integer.valueOf(4), mDm.getNotesBatiments().get(102));
		// Buildings and walks are kept apart.
		assertFalse(mDm.checkIfBaladeFavoris(103));
		assertTrue(mDm.checkIfBaladeFavoris(301));
		assertFalse(mDm.checkIfBaladeFavoris(302));
		assertTrue(mDm.checkIfBaladeNotes(301));
		assertFalse(mDm.checkIfBaladeNotes(102));
		assertEquals(Integer.valueOf(1), mDm.getNotesBalades().get(301));
	}

	/** init/retrieve from the stand-in for the position, through the real client. */
	private void load(double lat, double lon) {
		// Blocks until the listener fires. A request that never calls back makes waitFor fail
		// after 15 s.
		final boolean[] done = new boolean[1];
		CityScapeClient.getInstance().getDataFromLocation(mActivity, lat, lon, listener(done));
		TestHelper.waitFor(() -> done[0]);
	}

	/**
	 * Single-request form; it sets done[0].
	 */
	private static OnFinishClientListener listener(final boolean[] done) {
		return listener(done, 0);
	}

	/**
	 * Only the no-argument callback sets the flag. The String form, used by getKMLString, is never
	 * awaited by these tests.
	 */
	private static OnFinishClientListener listener(final boolean[] done, final int index) {
		return new OnFinishClientListener() {
			@Override
			public void onFinishClient() {
				done[index] = true;
			}

			@Override
			public void onFinishClient(String reponse) {
			}
		};
	}

	private ArrayList<String> blocs() {
		ArrayList<String> out = new ArrayList<>();
		for (BlocActu b : mDm.getBlocsActu()) {
			// Entries read like "batiment 111": the content type followed by its linked id.
			out.add(b.getContenuType() + " " + b.getLink());
		}
		return out;
	}

	private ArrayList<Integer> baladeNids() {
		ArrayList<Integer> out = new ArrayList<>();
		for (Balade b : mDm.getBalades()) {
			out.add(b.getNid());
		}
		return out;
	}

	private static ArrayList<String> names(ArrayList<Filter> filters) {
		ArrayList<String> out = new ArrayList<>();
		for (Filter f : filters) {
			// Entries read like "61 Moins d'une heure": the tid followed by the name.
			out.add(f.getTId() + " " + f.getName());
		}
		return out;
	}
}
