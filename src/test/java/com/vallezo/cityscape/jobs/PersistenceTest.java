/*
 * Runs the favourite-and-rating flow twice around a simulated restart: once for a walk on a phone
 * and once for a building on a tablet. Each run opens a home menu entry, then the second row of
 * the list it starts, then that row's detail screen. It taps the favourite control and picks a
 * note from the popup list. restart() then drops the application's DataManager, and a new launch
 * rebuilds the app state before the same path is followed and the icons are read back by resource
 * id.
 */
package com.vallezo.cityscape.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.vallezo.cityscape.CityScapeApplication;
import com.vallezo.cityscape.R;
import com.vallezo.cityscape.TestHelper;
import com.vallezo.cityscape.activities.Accueil;
import com.vallezo.cityscape.activities.ActivityDetailBaladeSmarphone;
import com.vallezo.cityscape.activities.ActivityDetailBatimentTablet;
import com.vallezo.cityscape.activities.ActivityListAllSmartphone;
import com.vallezo.cityscape.activities.ActivityListAllTablet;

/**
 * Job 22: a favourite and a rating given in a detail screen are still shown there after the app
 * starts again (a new DataManager, loaded by Splashscreen from what Utils.save wrote).
 */
@RunWith(RobolectricTestRunner.class)
public class PersistenceTest {

	@Test
	@Config(qualifiers = "w360dp-h640dp-port")
	public void phoneWalkFavouriteAndRatingSurviveARestart() throws Exception {
		Activity detail = openSecondRow(TestHelper.launch(), R.id.linearLayoutMenuBalade,
				ActivityListAllSmartphone.class, ActivityDetailBaladeSmarphone.class);
		detail.findViewById(R.id.imageViewBaladeFavoris).performClick();
		// A note of 3 must fill dots 1 to 3 and leave dot 4 empty, as read back below.
		rate(detail, R.id.linearLayoutBaladeNote, 3);

		restart();
		detail = openSecondRow(TestHelper.launch(), R.id.linearLayoutMenuBalade,
				ActivityListAllSmartphone.class, ActivityDetailBaladeSmarphone.class);
		assertEquals(R.drawable.icon_favoris_full, res(detail, R.id.imageViewBaladeFavoris));
		assertEquals(R.drawable.like_full, res(detail, R.id.imageViewBaladeNoteDot3));
		assertEquals(R.drawable.like_smartphone_empty, res(detail, R.id.imageViewBaladeNoteDot4));
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletBuildingFavouriteAndRatingSurviveARestart() throws Exception {
		Activity detail = openSecondRow(TestHelper.launch(), R.id.linearLayoutMenuBatiment,
				ActivityListAllTablet.class, ActivityDetailBatimentTablet.class);
		detail.findViewById(R.id.relativeLayoutBatiment1Favoris).performClick();
		// A note of 2 fills dots 1 and 2 on the tablet page; dot 3 must show the building's own
		// empty drawable.
		rate(detail, R.id.linearLayoutBatiment1Note, 2);

		restart();
		detail = openSecondRow(TestHelper.launch(), R.id.linearLayoutMenuBatiment,
				ActivityListAllTablet.class, ActivityDetailBatimentTablet.class);
		assertEquals(R.drawable.icon_favoris_full, res(detail, R.id.imageViewBatiment1Favoris));
		assertEquals(R.drawable.like_full, res(detail, R.id.imageViewBatiment1NoteDot2));
		assertEquals(R.drawable.like_batiment_empty, res(detail, R.id.imageViewBatiment1NoteDot3));
	}

	/** The app's process ends: its DataManager goes, the files the app wrote stay. */
	private static void restart() {
		((CityScapeApplication) RuntimeEnvironment.getApplication()).setDataManager(null);
	}

	/** Menu entry, then the second row of the list it opens: the detail screen of that row. */
	private static Activity openSecondRow(Accueil accueil, int menuEntry, Class<? extends Activity> listClass,
			Class<? extends Activity> detailClass) {
		accueil.findViewById(menuEntry).performClick();
		// The list screen is started from the Intent that the menu tap queued.
		Activity list = TestHelper.start(listClass, TestHelper.nextStarted());
		ListView listView = (ListView) list.findViewById(R.id.listViewListAll);
		// The row view comes from the adapter itself, so the click carries position 1 and that
		// row's id, as a real tap would.
		listView.performItemClick(listView.getAdapter().getView(1, null, listView), 1, listView.getItemIdAtPosition(1));
		return TestHelper.start(detailClass, TestHelper.nextStarted());
	}

	/** Opens the note picker and taps the given note. */
	private static void rate(Activity detail, int noteButton, int note) {
		detail.findViewById(noteButton).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.relativeLayoutMainListPopup).getVisibility());
		ListView notes = (ListView) detail.findViewById(R.id.listViewListPopup);
		// Notes count from 1 and rows from 0, so note 3 is row 2, and the row index also serves as
		// the id.
		notes.performItemClick(notes.getAdapter().getView(note - 1, null, notes), note - 1, note - 1);
	}

	private static int res(Activity activity, int imageViewId) {
		// Compared by the resource id the drawable was created from, as recorded by Robolectric's
		// shadow.
		return shadowOf(((ImageView) activity.findViewById(imageViewId)).getDrawable()).getCreatedFromResId();
	}
}
