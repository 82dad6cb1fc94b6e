/*
 * Opens each list screen from the home menu after a full launch and starts it with the recorded
 * intent. The tests then read the rows that the ListView has laid out. row() maps a position to a
 * child view through the first visible position, and title() picks whichever title TextView the
 * row shows. click() taps a row the way the list's listener expects, so the screen writes the
 * selection into DataManager before it starts the detail. Phone and tablet share one test body,
 * which takes the screen classes of each layout as parameters.
 */
package com.vallezo.cityscape.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.vallezo.cityscape.R;
import com.vallezo.cityscape.TestHelper;
import com.vallezo.cityscape.activities.Accueil;
import com.vallezo.cityscape.activities.ActivityDetailBaladeSmarphone;
import com.vallezo.cityscape.activities.ActivityDetailBaladeTablet;
import com.vallezo.cityscape.activities.ActivityDetailBatimentSmartphone;
import com.vallezo.cityscape.activities.ActivityDetailBatimentTablet;
import com.vallezo.cityscape.activities.ActivityFavorisSmartPhone;
import com.vallezo.cityscape.activities.ActivityFavorisTablet;
import com.vallezo.cityscape.activities.ActivityListAllSmartphone;
import com.vallezo.cityscape.activities.ActivityListAllTablet;
import com.vallezo.cityscape.activities.ActivityPartenairesSmartPhone;
import com.vallezo.cityscape.activities.ActivityPartenairesTablet;
import com.vallezo.cityscape.data.DataManager;

import java.util.Arrays;

/**
 * Jobs 9 (lists of buildings and walks), 10 (news), 11 (favourites) and 13 (partners), each
 * reached from the home menu after a real launch against the content stand-in (Lyon detected).
 */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

	/**
	 * Qualifier strings are used alone or after a locale prefix, e.g. "fr-rFR-" + PHONE.
	 */
	private static final String PHONE = "w360dp-h640dp-port";
	private static final String TABLET = "xlarge-land";

	// Job 9

	@Test
	@Config(qualifiers = PHONE)
	public void phoneListsShowTheCityContentAndOpenTheTappedDetail() throws Exception {
		listsShowTheCityContentAndOpenTheTappedDetail(ActivityListAllSmartphone.class,
				ActivityDetailBatimentSmartphone.class, ActivityDetailBaladeSmarphone.class);
	}

	@Test
	@Config(qualifiers = TABLET)
	public void tabletListsShowTheCityContentAndOpenTheTappedDetail() throws Exception {
		listsShowTheCityContentAndOpenTheTappedDetail(ActivityListAllTablet.class,
				ActivityDetailBatimentTablet.class, ActivityDetailBaladeTablet.class);
	}

	private void listsShowTheCityContentAndOpenTheTappedDetail(Class<? extends Activity> listClass,
			Class<?> batimentDetail, Class<?> baladeDetail) throws Exception {
		Accueil accueil = TestHelper.launch();
		DataManager dm = DataManager.getInstance(accueil);

		Activity batiments = openFromMenu(accueil, R.id.linearLayoutMenuBatiment, listClass);
		assertEquals("Tous les bâtiments", text(batiments, R.id.textViewListAllTitle));
		ListView list = (ListView) batiments.findViewById(R.id.listViewListAll);
		// Six Lyon buildings in list order; the third one is tapped.
		assertEquals(6, list.getCount());
		assertEquals("Halle Confluence", title(row(list, 0)));
		assertEquals("Tour Part-Dieu Sud", title(row(list, 1)));
		String tapped = title(row(list, 2));
		assertEquals("Résidence des Pentes", tapped);
		click(list, 2);
		assertEquals(batimentDetail.getName(), TestHelper.nextStarted().getComponent().getClassName());
		assertEquals(tapped, dm.getCurrentBatiment().getTitle());
		// The stored position is the tapped row's index, 2.
		assertEquals(2, dm.getCurrentBatimentPosition());
		// The buildings list is finished before the walks list is opened, so only one list screen
		// stays alive.
		batiments.finish();

		Activity balades = openFromMenu(accueil, R.id.linearLayoutMenuBalade, listClass);
		assertEquals("Toutes les balades", text(balades, R.id.textViewListAllTitle));
		list = (ListView) balades.findViewById(R.id.listViewListAll);
		assertEquals(2, list.getCount());
		assertEquals("De Confluence à la Part-Dieu", title(row(list, 0)));
		assertEquals("Des Terreaux à Vaise", title(row(list, 1)));
		click(list, 1);
		assertEquals(baladeDetail.getName(), TestHelper.nextStarted().getComponent().getClassName());
		// The second row is walk 302, so the selection follows the tapped row, not the first walk.
		assertEquals(302, dm.getCurrentBalade().getNid());
	}

	// Job 10: a French phone asks for the French article, an English tablet for the English one.

	@Test
	@Config(qualifiers = "fr-rFR-" + PHONE)
	public void phoneNewsRowOpensTheArticleInFrench() throws Exception {
		Accueil accueil = TestHelper.launch();
		ListView list = newsList(accueil, ActivityListAllSmartphone.class);
		click(list, 1);
		Intent view = TestHelper.nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The article link carries the device language as its lang parameter; row 1 is article
		// 402.
		assertEquals("http://www.cityguide.example/node/402?lang=fr", view.getDataString());
	}

	@Test
	@Config(qualifiers = "en-rUS-" + TABLET)
	public void tabletNewsRowOpensTheArticleInEnglish() throws Exception {
		Accueil accueil = TestHelper.launch();
		ListView list = newsList(accueil, ActivityListAllTablet.class);
		click(list, 0);
		Intent view = TestHelper.nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// Article 401 has a different host from 402, so each article keeps its own base address.
		assertEquals("http://news-portal.example/node/401?lang=en", view.getDataString());
	}

	private ListView newsList(Accueil accueil, Class<? extends Activity> listClass) {
		Activity news = openFromMenu(accueil, R.id.linearLayoutMenuNews, listClass);
		assertEquals("Actualités", text(news, R.id.textViewListAllTitle));
		ListView list = (ListView) news.findViewById(R.id.listViewListAll);
		assertEquals(2, list.getCount());
		assertEquals("Journées du patrimoine à la Halle Confluence", title(row(list, 0)));
		assertEquals("Nouvelle balade audio sur les Pentes", title(row(list, 1)));
		return list;
	}

	// Job 11: favourites made as the detail screens make them, before the screen opens. Walk 302
	// is Lyon's second walk, so a list drawn from the city's walks instead would show 301. The
	// Bordeaux building 112 is not loaded: it is left out of the list and of the detail's sequence,
	// and stays stored.

	@Test
	@Config(qualifiers = PHONE)
	public void phoneFavouritesShowBuildingsThenWalksAndOpenTheTappedDetail() throws Exception {
		favouritesShowBuildingsThenWalksAndOpenTheTappedDetail(ActivityFavorisSmartPhone.class,
				ActivityDetailBatimentSmartphone.class, ActivityDetailBaladeSmarphone.class);
	}

	@Test
	@Config(qualifiers = TABLET)
	public void tabletFavouritesShowBuildingsThenWalksAndOpenTheTappedDetail() throws Exception {
		favouritesShowBuildingsThenWalksAndOpenTheTappedDetail(ActivityFavorisTablet.class,
				ActivityDetailBatimentTablet.class, ActivityDetailBaladeTablet.class);
	}

	private void favouritesShowBuildingsThenWalksAndOpenTheTappedDetail(Class<? extends Activity> favorisClass,
			Class<?> batimentDetail, Class<?> baladeDetail) throws Exception {
		Accueil accueil = TestHelper.launch();
		DataManager dm = DataManager.getInstance(accueil);
		// Favourites are added through DataManager directly, in the order 105, 112, 103.
		dm.addBatimentToFavoris(105, accueil);
		dm.addBatimentToFavoris(112, accueil);
		dm.addBatimentToFavoris(103, accueil);
		dm.addBaladeToFavoris(302, accueil);

		Activity favoris = openFromMenu(accueil, R.id.linearLayoutMenuFavoris, favorisClass);
		assertEquals("Mes bâtiments favoris", text(favoris, R.id.textViewFavorisTitle));
		ListView list = (ListView) favoris.findViewById(R.id.listViewFavoris);
		assertEquals(2, list.getCount());
		// Loaded buildings keep the order in which they were added: 105, then 103.
		assertEquals("Place des Terreaux", title(row(list, 0)));
		assertEquals("Résidence des Pentes", title(row(list, 1)));
		click(list, 1);
		assertEquals(batimentDetail.getName(), TestHelper.nextStarted().getComponent().getClassName());
		assertEquals(103, dm.getCurrentBatiment().getNid());
		// The detail sequence holds only the shown rows, so position 1 points at 103 in [105,
		// 103].
		assertEquals(Arrays.asList(105, 103), dm.getCurrentBatimentsId());
		assertEquals(1, dm.getCurrentBatimentPosition());
		// The stored list is not filtered: 112 stays between the others.
		assertEquals(Arrays.asList(105, 112, 103), dm.getFavorisBatiments());

		// Switches the same screen and ListView to walks.
		favoris.findViewById(R.id.relativeLayoutFavorisChangeType).performClick();
		assertEquals("Mes balades favorites", text(favoris, R.id.textViewFavorisTitle));
		// Waits for both the adapter count and the laid-out children, since row() reads children,
		// not the adapter.
		TestHelper.waitFor(() -> list.getCount() == 1 && list.getChildCount() == 1);
		assertEquals("Des Terreaux à Vaise", title(row(list, 0)));
		click(list, 0);
		assertEquals(baladeDetail.getName(), TestHelper.nextStarted().getComponent().getClassName());
		assertEquals(302, dm.getCurrentBalade().getNid());
	}

	// Job 13

	@Test
	@Config(qualifiers = PHONE)
	public void phonePartnersShowTheDetectedCityPartners() throws Exception {
		partnersShowTheDetectedCityPartners(ActivityPartenairesSmartPhone.class);
	}

	@Test
	@Config(qualifiers = TABLET)
	public void tabletPartnersShowTheDetectedCityPartners() throws Exception {
		partnersShowTheDetectedCityPartners(ActivityPartenairesTablet.class);
	}

	private void partnersShowTheDetectedCityPartners(Class<? extends Activity> partenairesClass) throws Exception {
		Accueil accueil = TestHelper.launch();
		Activity partenaires = openFromMenu(accueil, R.id.linearLayoutMenuPartenaires, partenairesClass);
		WebView web = (WebView) partenaires.findViewById(R.id.webViewPartenaires);
		// getLastLoadData gives the HTML passed to loadData; the apostrophe arrives escaped as an
		// HTML entity.
		String html = shadowOf(web).getLastLoadData().data;
		assertEquals("<html><body><h3>Partenaires Lyon</h3><ul><li>Maison de l&#x27;architecture du Rhône</li>"
				+ "<li>Office du tourisme de Lyon</li></ul></body></html>", html);
	}

	// Helpers

	/** Taps a home menu entry and starts the screen it opens, which must be the expected one. */
	private static <T extends Activity> T openFromMenu(Accueil accueil, int entryId, Class<T> expected) {
		accueil.findViewById(entryId).performClick();
		Intent intent = TestHelper.nextStarted();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// Returns the started screen so its views can be read; the intent check above makes a
		// wrong menu target fail first.
		return TestHelper.start(expected, intent);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The row the list shows at a position. */
	private static View row(ListView list, int position) {
		// Only rows on screen have child views, indexed from the first visible one; e.g. with
		// first visible 3, position 5 is child 2.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		assertNotNull("no row shown at " + position, row);
		return row;
	}

	/** The title a row shows (phone row, or the tablet's normal or mirrored block); null if none. */
	private static String title(View row) {
		// Tries the three title ids in order and returns the first shown; isShown skips a title
		// that is present but hidden, as a row may hold more than one.
		for (int id : new int[] { R.id.textViewItemSearchTitle, R.id.textViewItemAllTitle, R.id.textViewItemAllTitleRevert }) {
			TextView title = (TextView) row.findViewById(id);
			if (title != null && title.isShown()) {
				return title.getText().toString();
			}
		}
		return null;
	}

	private static void click(ListView list, int position) {
		// performItemClick passes the row view, its position and its adapter id to the list's item
		// listener, as a real tap does.
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
	}
}
