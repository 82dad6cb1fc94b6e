/*
 * Drives the search screen end to end under Robolectric, on the phone layout (results in a list
 * inside a sliding drawer) and on the tablet layout (results in a grid), checking filters,
 * launches, results, the change-city question and Back. Every test enters through openSearch from
 * the home menu. It sets criteria with pickFilter, then runs launchSearch, which waits for the
 * progress dialog to close. It then clicks a result and answers yes where the result lies outside
 * the loaded city. What a click opened is read from the next started intent and from the
 * DataManager instance the screen also uses: the current building or walk, and the ids the detail
 * can step through. The helpers read Robolectric's latest dialog, alert and toast, so each assumes
 * the one it checks is the most recent.
 */
package com.vallezo.cityscape.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.vallezo.cityscape.R;
import com.vallezo.cityscape.TestHelper;
import com.vallezo.cityscape.activities.ActivityDetailBaladeTablet;
import com.vallezo.cityscape.activities.ActivityDetailBatimentSmartphone;
import com.vallezo.cityscape.activities.ActivityDetailBatimentTablet;
import com.vallezo.cityscape.activities.ActivityRechercheSmartphone;
import com.vallezo.cityscape.activities.ActivityRechercheTablet;
import com.vallezo.cityscape.data.DataManager;
import com.vallezo.cityscape.utils.MultiDirectionSlidingDrawer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Job 12: search buildings or walks with the filters, open a result of the detected city, or
 * change city first for a result of another one.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * Robolectric resource qualifiers: PHONE is a 360 x 640 dp portrait screen, on which the home
	 * menu starts ActivityRechercheSmartphone, and TABLET is an extra-large landscape one, on
	 * which it starts ActivityRechercheTablet; openSearch asserts which one came.
	 */
	private static final String PHONE = "w360dp-h640dp-port";
	private static final String TABLET = "xlarge-land";

	@Test
	@Config(qualifiers = PHONE)
	public void phoneBuildingsOfATypeOpenHereOrAfterChangingCity() throws Exception {
		ActivityRechercheSmartphone search = openSearch(ActivityRechercheSmartphone.class);
		// In building mode the phone's second filter holds the building type, and picking writes
		// the label into that same TextView, which the next line reads back.
		pickFilter(search, R.id.textViewRechercheDureeType, "Lieu culturel");
		assertEquals("Lieu culturel", text(search, R.id.textViewRechercheDureeType));

		launchSearch(search, R.id.linearLayoutRecherchelaunch);
		ListView list = (ListView) search.findViewById(R.id.listViewRecherche);
		assertTrue(((MultiDirectionSlidingDrawer) search.findViewById(R.id.multiDirectionDrawer)).isOpened());
		// The result order matters below: position 0 is a building of the detected city and
		// position 2 one in Lille.
		assertEquals(Arrays.asList("Halle Confluence", "Cité du Fleuve", "Halles du Vieux-Lille"),
				rowTitles(list, R.id.textViewItemSearchTitle));

		// Lyon is the detected city: its building opens at once.
		list.performItemClick(null, 0, 0);
		// A click on a result of the loaded city starts the detail directly, with no change-city
		// alert in between.
		Intent detail = TestHelper.nextStarted();
		assertEquals(ActivityDetailBatimentSmartphone.class.getName(), detail.getComponent().getClassName());
		DataManager dm = DataManager.getInstance(search);
		// 101 is the nid of Halle Confluence, the clicked row.
		assertEquals(101, dm.getCurrentBatiment().getNid());
		// The detail steps only through the results of the loaded city.
		assertEquals(Arrays.asList(101), dm.getCurrentBatimentsId());

		// A Lille building asks first, then Lille is loaded and the building opens.
		list.performItemClick(null, 2, 2);
		yes(search);
		detail = TestHelper.nextStarted();
		assertEquals(ActivityDetailBatimentSmartphone.class.getName(), detail.getComponent().getClassName());
		// Accepting loaded Lille as the detected city. The detail now steps through Lille's
		// results, of which this building is the only one, so its position is 0.
		assertEquals("Lille", dm.getVilleDetect().getTitle());
		assertEquals(122, dm.getCurrentBatiment().getNid());
		assertEquals(Arrays.asList(122), dm.getCurrentBatimentsId());
		assertEquals(0, dm.getCurrentBatimentPosition());

		// With no detected city yet, a result asks first too, then its city is loaded and it opens.
		dm.setVilleDetect(null);
		list.performItemClick(null, 0, 0);
		yes(search);
		assertEquals(ActivityDetailBatimentSmartphone.class.getName(), TestHelper.nextStarted().getComponent().getClassName());
		assertEquals(101, dm.getCurrentBatiment().getNid());
	}

	/** The tablet's building results: the detail steps only through those of the loaded city. */
	@Test
	@Config(qualifiers = TABLET)
	public void tabletBuildingResultsStepThroughTheLoadedCityOnly() throws Exception {
		ActivityRechercheTablet search = openSearch(ActivityRechercheTablet.class);
		pickFilter(search, R.id.textViewRechercheTypeDuree, "Lieu culturel");
		launchSearch(search, R.id.linearLAyoutrechercheLaunch);
		AdapterView<?> grid = (AdapterView<?>) search.findViewById(R.id.gridViewRecherche);
		// The tablet finds the same three results as the phone, in the same order, shown in a grid
		// whose titles gridTitles reads.
		assertEquals(Arrays.asList("Halle Confluence", "Cité du Fleuve", "Halles du Vieux-Lille"), gridTitles(grid));

		grid.performItemClick(null, 0, 0);
		assertEquals(ActivityDetailBatimentTablet.class.getName(), TestHelper.nextStarted().getComponent().getClassName());
		DataManager dm = DataManager.getInstance(search);
		assertEquals(Arrays.asList(101), dm.getCurrentBatimentsId());

		// Position 2 is the Lille building, so its alert must be answered before the detail
		// starts.
		grid.performItemClick(null, 2, 2);
		yes(search);
		assertEquals(ActivityDetailBatimentTablet.class.getName(), TestHelper.nextStarted().getComponent().getClassName());
		assertEquals(122, dm.getCurrentBatiment().getNid());
		assertEquals(Arrays.asList(122), dm.getCurrentBatimentsId());
		assertEquals(0, dm.getCurrentBatimentPosition());
	}

	@Test
	@Config(qualifiers = TABLET)
	public void tabletWalksOfADurationOpenHereOrAfterChangingCity() throws Exception {
		ActivityRechercheTablet search = openSearch(ActivityRechercheTablet.class);
		// Switches the tablet from buildings to walks: the second filter's title becomes the
		// duration label, and its popup then offers durations.
		search.findViewById(R.id.relativeLayoutRechercheChangeType).performClick();
		assertEquals(search.getString(R.string.recherche_duree), text(search, R.id.textViewRechercheTypeDureeTitle));
		pickFilter(search, R.id.textViewRechercheTypeDuree, "De 1 h à 2 h");

		launchSearch(search, R.id.linearLAyoutrechercheLaunch);
		AdapterView<?> grid = (AdapterView<?>) search.findViewById(R.id.gridViewRecherche);
		// Two walks match: position 0 lies in the detected city (nid 301) and position 1 in
		// Bordeaux (nid 311).
		assertEquals(Arrays.asList("De Confluence à la Part-Dieu", "Le long des quais"), gridTitles(grid));

		grid.performItemClick(null, 0, 0);
		Intent detail = TestHelper.nextStarted();
		assertEquals(ActivityDetailBaladeTablet.class.getName(), detail.getComponent().getClassName());
		DataManager dm = DataManager.getInstance(search);
		assertEquals(301, dm.getCurrentBalade().getNid());

		// The Bordeaux walk: "oui" reloads Bordeaux, shows it in the action bar and opens the walk.
		grid.performItemClick(null, 1, 1);
		yes(search);
		detail = TestHelper.nextStarted();
		assertEquals(ActivityDetailBaladeTablet.class.getName(), detail.getComponent().getClassName());
		assertEquals(311, dm.getCurrentBalade().getNid());
		// The action bar's custom view shows the loaded city's name, which proves the reload also
		// reached the search screen.
		TextView city = (TextView) search.getSupportActionBar().getCustomView().findViewById(R.id.textViewCity);
		assertEquals("Bordeaux", city.getText().toString());
	}

	/** With no detected city yet, a building or walk result asks to change city, then opens. */
	@Test
	@Config(qualifiers = TABLET)
	public void tabletResultsWithoutDetectedCityAskToChangeCity() throws Exception {
		ActivityRechercheTablet search = openSearch(ActivityRechercheTablet.class);
		DataManager dm = DataManager.getInstance(search);
		AdapterView<?> grid = (AdapterView<?>) search.findViewById(R.id.gridViewRecherche);
		pickFilter(search, R.id.textViewRechercheTypeDuree, "Lieu culturel");
		launchSearch(search, R.id.linearLAyoutrechercheLaunch);
		// Cleared only after launchSearch, so the search runs while a city is set and only the
		// click meets the missing city.
		dm.setVilleDetect(null);
		grid.performItemClick(null, 0, 0);
		yes(search);
		assertEquals(ActivityDetailBatimentTablet.class.getName(), TestHelper.nextStarted().getComponent().getClassName());
		assertEquals(101, dm.getCurrentBatiment().getNid());

		// Walk mode and a new search; the city is cleared again because the yes above loaded one.
		search.findViewById(R.id.relativeLayoutRechercheChangeType).performClick();
		pickFilter(search, R.id.textViewRechercheTypeDuree, "De 1 h à 2 h");
		launchSearch(search, R.id.linearLAyoutrechercheLaunch);
		dm.setVilleDetect(null);
		grid.performItemClick(null, 0, 0);
		yes(search);
		assertEquals(ActivityDetailBaladeTablet.class.getName(), TestHelper.nextStarted().getComponent().getClassName());
		assertEquals(301, dm.getCurrentBalade().getNid());
	}

	/** The keyword matches one building; "--" and a mode switch clear criteria, and with none nothing is sent. */
	@Test
	@Config(qualifiers = PHONE)
	public void phoneCriteriaRules() throws Exception {
		ActivityRechercheSmartphone search = openSearch(ActivityRechercheSmartphone.class);
		ListView list = (ListView) search.findViewById(R.id.listViewRecherche);
		EditText keyword = (EditText) search.findViewById(R.id.editTextRechercheTop);

		// A keyword alone is enough to send a request, and it matches a single building.
		keyword.setText("terreaux");
		launchSearch(search, R.id.linearLayoutRecherchelaunch);
		assertEquals(Arrays.asList("Place des Terreaux"), rowTitles(list, R.id.textViewItemSearchTitle));
		// Emptied so that the later launches carry no keyword and count as having no criterion.
		keyword.setText("");

		// Row 0 "--" takes a chosen year back out.
		pickFilter(search, R.id.textViewRechercheDistanceAnnee, "Depuis 2010");
		pickFilter(search, R.id.textViewRechercheDistanceAnnee, "--");
		// The count is 1 because the Terreaux result stays shown: with no criterion, the launch
		// must neither send a request nor clear the list.
		assertNothingSent(search, list, 1);

		// A type chosen for buildings does not survive a switch to walks and back.
		pickFilter(search, R.id.textViewRechercheDureeType, "Lieu culturel");
		search.findViewById(R.id.relativeLayoutRechercheType).performClick();
		assertEquals(search.getString(R.string.recherche_duree), text(search, R.id.textViewRechercheField2));
		// The phone leaves the type filter blank after a mode switch, both on the way to walks and
		// on the way back.
		assertEquals("", text(search, R.id.textViewRechercheDureeType));
		search.findViewById(R.id.relativeLayoutRechercheType).performClick();
		assertEquals("", text(search, R.id.textViewRechercheDureeType));
		// The count is 0 although Terreaux was shown at the last check: the mode switches emptied
		// the results, and the launch must not refill them.
		assertNothingSent(search, list, 0);
	}

	@Test
	@Config(qualifiers = PHONE)
	public void phoneBackClosesPopupThenDrawerThenScreen() throws Exception {
		ActivityRechercheSmartphone search = openSearch(ActivityRechercheSmartphone.class);
		MultiDirectionSlidingDrawer drawer = (MultiDirectionSlidingDrawer) search.findViewById(R.id.multiDirectionDrawer);
		View popup = search.findViewById(R.id.relativeLayoutMainListPopup);
		// The tongue opens the drawer and the city label opens the list popup, so Back has two
		// layers to close before the screen.
		search.findViewById(R.id.tongue).performClick();
		search.findViewById(R.id.textViewRechercheVille).performClick();
		assertTrue(drawer.isOpened());
		assertEquals(View.VISIBLE, popup.getVisibility());

		search.onBackPressed();
		assertEquals(View.GONE, popup.getVisibility());
		assertTrue(drawer.isOpened());
		search.onBackPressed();
		assertFalse(drawer.isOpened());
		// The second Back only closed the drawer; the screen finishes on the third.
		assertFalse(search.isFinishing());
		search.onBackPressed();
		assertTrue(search.isFinishing());
	}

	/** The mode switch resets the mode's filters to "--"; Back closes the popup before the screen. */
	@Test
	@Config(qualifiers = TABLET)
	public void tabletModeSwitchClearsFiltersAndBackClosesPopupFirst() throws Exception {
		ActivityRechercheTablet search = openSearch(ActivityRechercheTablet.class);
		AdapterView<?> grid = (AdapterView<?>) search.findViewById(R.id.gridViewRecherche);
		pickFilter(search, R.id.textViewRechercheAnneeDistance, "Depuis 2010");
		search.findViewById(R.id.relativeLayoutRechercheChangeType).performClick();
		// The year shows "--" after the switch and still after switching back, so the choice is
		// dropped rather than kept per mode.
		assertEquals("--", text(search, R.id.textViewRechercheAnneeDistance));
		search.findViewById(R.id.relativeLayoutRechercheChangeType).performClick();
		assertEquals("--", text(search, R.id.textViewRechercheAnneeDistance));
		// The count is 0 because no search ran in this test, so the grid is still empty.
		assertNothingSent(search, grid, 0);

		// The city title opens the same list popup that the filters use.
		search.findViewById(R.id.textViewRechercheVilleTitle).performClick();
		View popup = search.findViewById(R.id.relativeLayoutMainListPopup);
		assertEquals(View.VISIBLE, popup.getVisibility());
		search.onBackPressed();
		assertEquals(View.GONE, popup.getVisibility());
		assertFalse(search.isFinishing());
		search.onBackPressed();
		assertTrue(search.isFinishing());
	}

	/** Launches the app and opens the search from the home menu (tag 4). */
	private static <T extends Activity> T openSearch(Class<T> cls) throws Exception {
		// TestHelper.launch gives the home screen. Its menu click is checked only through the next
		// started intent, which must name the expected search activity before TestHelper.start
		// runs it.
		TestHelper.launch().findViewById(R.id.linearLayoutMenuRecherche).performClick();
		Intent intent = TestHelper.nextStarted();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return TestHelper.start(cls, intent);
	}

	/** Taps a filter, checks the popup starts with "--", and taps the row with the label. */
	private static void pickFilter(Activity a, int filterId, String label) {
		a.findViewById(filterId).performClick();
		View popup = a.findViewById(R.id.relativeLayoutMainListPopup);
		assertEquals(View.VISIBLE, popup.getVisibility());
		ListView rows = (ListView) a.findViewById(R.id.listViewListPopup);
		ListAdapter adapter = rows.getAdapter();
		// Row 0 is "--", the row that takes a criterion back out, as phoneCriteriaRules relies on.
		assertEquals("--", adapter.getItem(0));
		// The loop keeps the last row equal to the label. Position stays -1 when none matches, and
		// the assertion then fails naming the label.
		int position = -1;
		for (int i = 0; i < adapter.getCount(); i++) {
			if (label.equals(adapter.getItem(i))) {
				position = i;
			}
		}
		assertTrue(label + " not offered", position >= 0);
		// getChildAt takes a child index, which equals the position only while the list shows its
		// first row. A null view still reaches the item-click listener with the position.
		rows.performItemClick(rows.getChildAt(position), position, position);
		// A pick hides the popup, so the next pickFilter's VISIBLE check proves that its own tap
		// opened it.
		assertEquals(View.GONE, popup.getVisibility());
	}

	/** Taps the launch button: the progress dialog shows until the results arrive. */
	private static void launchSearch(Activity a, int launchId) {
		a.findViewById(launchId).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress != null && progress.isShowing());
		// Polls until the progress dialog is no longer showing, so callers read the results only
		// after that.
		TestHelper.waitFor(() -> !progress.isShowing());
	}

	/** Taps the launch button with no criterion: no dialog, no answer, the results stay. */
	private static void assertNothingSent(Activity a, AdapterView<?> results, int shownBefore) {
		// Compared by identity: a sent request would show a new progress dialog, which would
		// either become the latest one or be showing.
		Dialog before = ShadowDialog.getLatestDialog();
		a.findViewById(a instanceof ActivityRechercheTablet ? R.id.linearLAyoutrechercheLaunch
				: R.id.linearLayoutRecherchelaunch).performClick();
		Dialog after = ShadowDialog.getLatestDialog();
		assertTrue("a request was sent", after == before && (after == null || !after.isShowing()));
		// The 50 rounds give 1 s of main-looper time (50 x 20 ms) and about 0.5 s of real time (50
		// x 10 ms). That leaves room for an answer from another thread to be posted and shown.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertEquals(shownBefore, results.getAdapter().getCount());
		// Robolectric keeps toasts per test, so null means no toast at all was shown during this
		// test.
		assertNull(ShadowToast.getLatestToast());
	}

	/** Answers "oui" to the change-city question. */
	private static void yes(Activity a) {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		// Both the message and the positive label are checked, so that only the change-city alert
		// gets its button pressed, not some other latest alert.
		assertEquals(a.getString(R.string.recherche_change_city), shadowOf(alert).getMessage().toString());
		assertEquals(a.getString(R.string.oui), alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The titles of the rows the list shows. */
	private static List<String> rowTitles(AdapterView<?> list, int titleId) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.add(((TextView) row(list, i).findViewById(titleId)).getText().toString());
		}
		return titles;
	}

	/** The grid cells show their title on the left (even) or right (odd) side. */
	private static List<String> gridTitles(AdapterView<?> grid) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = row(grid, i);
			TextView left = (TextView) cell.findViewById(R.id.textViewItemSearchTitleLeft);
			TextView right = (TextView) cell.findViewById(R.id.textViewItemSearchTitleRight);
			// The visible side wins; when the left one is hidden, the right one is read.
			titles.add((left.getVisibility() == View.VISIBLE ? left : right).getText().toString());
		}
		return titles;
	}

	private static View row(AdapterView<?> list, int position) {
		// getChildAt counts only laid-out children, so the position is offset by the first visible
		// one: position 5, with row 3 first visible, is child 2. A row that is not laid out is
		// built by the adapter, with no view to recycle.
		View child = list.getChildAt(position - list.getFirstVisiblePosition());
		return child != null ? child : list.getAdapter().getView(position, null, (ViewGroup) list);
	}
}
