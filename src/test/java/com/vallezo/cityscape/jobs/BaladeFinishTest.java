/*
 * Drives both screen sizes from the home map to the walk-finished screen, then checks what that
 * screen shows and does. Each test opens the first walk through openWalk and steps through the
 * walk screens. Every click starts the next activity from the intent the previous click produced,
 * so the order of clicks and starts must follow the app's navigation exactly. The finish screen is
 * then checked against DataManager: the question line, the stored note, the share chooser through
 * assertShared, and the similar-walk tiles against similarTitles.
 */
package com.vallezo.cityscape.jobs;

import static com.vallezo.cityscape.jobs.BaladeTest.PHONE;
import static com.vallezo.cityscape.jobs.BaladeTest.TABLET;
import static com.vallezo.cityscape.jobs.BaladeTest.assertShared;
import static com.vallezo.cityscape.jobs.BaladeTest.icon;
import static com.vallezo.cityscape.jobs.BaladeTest.openWalk;
import static com.vallezo.cityscape.jobs.BaladeTest.rate;
import static com.vallezo.cityscape.jobs.BaladeTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.vallezo.cityscape.R;
import com.vallezo.cityscape.TestHelper;
import com.vallezo.cityscape.activities.Accueil;
import com.vallezo.cityscape.activities.ActivityBaladeFinishSmartphone;
import com.vallezo.cityscape.activities.ActivityBaladeFinishTablet;
import com.vallezo.cityscape.activities.ActivityDetailBaladeSmarphone;
import com.vallezo.cityscape.activities.ActivityDetailBaladeTablet;
import com.vallezo.cityscape.activities.ActivityDetailBatimentSmartphone;
import com.vallezo.cityscape.activities.ActivityDetailBatimentTablet;
import com.vallezo.cityscape.activities.ActivityEtapeBaladeSmartPhone;
import com.vallezo.cityscape.activities.ActivityEtapeBaladeVirtuelleTablet;
import com.vallezo.cityscape.data.DataManager;
import com.vallezo.cityscape.model.Balade;

import java.util.ArrayList;
import java.util.List;

/** Job 21, walk finished: the question with the walk's name, rating (tablet), share text, similar walks. */
@RunWith(RobolectricTestRunner.class)
public class BaladeFinishTest {

	/**
	 * Tablet: clicking the last stop's picture gives a short path, so one next click and one
	 * continue reach the finish screen without visiting every stop.
	 */
	@Test
	@Config(qualifiers = TABLET)
	public void tabletFinishRatesSharesAndShowsSimilarWalks() throws Exception {
		Accueil accueil = TestHelper.launch();
		DataManager dm = DataManager.getInstance(accueil);
		Balade walk = dm.getBalades().get(0);
		ActivityDetailBaladeTablet detail = openWalk(accueil, walk, ActivityDetailBaladeTablet.class);

		// The shortest way to the end: the last stop's picture (virtual walk), then on.
		ViewGroup leftPictures = (ViewGroup) detail.findViewById(R.id.linearLayoutBalade1PicturesLeft);
		// The last child of the left picture column is treated as the last stop, and clicking it
		// starts the tablet building detail.
		leftPictures.getChildAt(leftPictures.getChildCount() - 1).performClick();
		Activity stop = TestHelper.start(ActivityDetailBatimentTablet.class, TestHelper.nextStarted());
		stop.findViewById(R.id.textViewBatiment1NextPrevious).performClick();
		Activity transition = TestHelper.start(ActivityEtapeBaladeVirtuelleTablet.class, TestHelper.nextStarted());
		transition.findViewById(R.id.linearLayoutEtapeBatimentContinuer).performClick();
		Intent intent = TestHelper.nextStarted();
		// Asserting the class before starting means a transition to some other screen fails here,
		// not later at a view lookup that returns null.
		assertEquals(ActivityBaladeFinishTablet.class.getName(), intent.getComponent().getClassName());
		Activity finish = TestHelper.start(ActivityBaladeFinishTablet.class, intent);

		// The expected line is the localized question, a space, the title upper-cased in the
		// default locale, then " ?". For example, a title "Old Port" ends the line with "OLD PORT
		// ?".
		assertEquals(finish.getString(R.string.balade_finie_apprecie) + " " + walk.getTitle().toUpperCase() + " ?",
				text(finish, R.id.textViewBaladeFinishName));

		// The note area must be clicked first, because rate asserts that the popup is already
		// visible.
		finish.findViewById(R.id.relativeLayoutBaladeFinishNote).performClick();
		// rate clicks list position note - 1, so 4 picks the fourth row. DataManager must then
		// hold 4 for this walk's nid, and the fourth dot must show the full icon.
		rate(finish, 4);
		assertEquals(Integer.valueOf(4), dm.getNotesBalades().get(walk.getNid()));
		assertEquals(R.drawable.like_full, icon(finish, R.id.imageViewBaladeFinishNoteDot4));

		finish.findViewById(R.id.imageViewShareFinish).performClick();
		// false means only the text is checked, with no image stream required on this screen.
		assertShared(walk, false);

		// texts flattens every TextView under the similar-walks layout in order. The layout must
		// therefore contain exactly the similar titles as text, in the walk's order, and nothing
		// else.
		assertEquals(similarTitles(dm, walk), texts(finish.findViewById(R.id.linearLayoutSimilaires)));
	}

	/**
	 * Phone: the test visits every stop in turn, because this flow is driven stop by stop.
	 */
	@Test
	@Config(qualifiers = PHONE)
	public void phoneFinishSharesAndOpensASimilarWalk() throws Exception {
		Accueil accueil = TestHelper.launch();
		DataManager dm = DataManager.getInstance(accueil);
		Balade walk = dm.getBalades().get(0);
		ActivityDetailBaladeSmarphone detail = openWalk(accueil, walk, ActivityDetailBaladeSmarphone.class);

		detail.findViewById(R.id.linearLayoutBaladeDemarrer).performClick();
		Activity etape = TestHelper.start(ActivityEtapeBaladeSmartPhone.class, TestHelper.nextStarted());
		// Each round handles one stop id. It presses continue on the step screen, opens the
		// building detail, presses next, then hands the stop's result code back to the step
		// screen. After the last round, the step screen is expected to start the finish screen.
		for (int i = 0; i < walk.getBatimentsId().size(); i++) {
			etape.findViewById(R.id.linearLayoutEtapeBatimentContinuer).performClick();
			Intent stopIntent = TestHelper.nextStarted();
			Activity stop = TestHelper.start(ActivityDetailBatimentSmartphone.class, stopIntent);
			stop.findViewById(R.id.imageViewBatimentNext).performClick();
			// The stop activity is not really returned from under Robolectric, so its result is
			// delivered by hand. Without this, the step screen would never see that the stop was
			// left.
			shadowOf(etape).receiveResult(stopIntent, shadowOf(stop).getResultCode(), null);
		}
		Intent intent = TestHelper.nextStarted();
		assertEquals(ActivityBaladeFinishSmartphone.class.getName(), intent.getComponent().getClassName());
		Activity finish = TestHelper.start(ActivityBaladeFinishSmartphone.class, intent);

		assertEquals(finish.getString(R.string.balade_finie_apprecie) + " " + walk.getTitle().toUpperCase() + " ?",
				text(finish, R.id.textViewBaladeFinishName));

		finish.findViewById(R.id.imageViewShareFinish).performClick();
		assertShared(walk, false);

		List<String> similar = similarTitles(dm, walk);
		ViewGroup tiles = (ViewGroup) finish.findViewById(R.id.linearLayoutSimilaires);
		assertEquals(similar, texts(tiles));
		// The first tile must open the phone walk detail of the first similar walk, and that
		// detail's title is compared with similarTitles' first entry.
		tiles.getChildAt(0).performClick();
		Activity other = TestHelper.start(ActivityDetailBaladeSmarphone.class, TestHelper.nextStarted());
		assertEquals(similar.get(0), text(other, R.id.textViewBaladeTitle));
	}

	/** The titles of the walk's similar walks that the city has, in the walk's order. */
	private static List<String> similarTitles(DataManager dm, Balade walk) {
		// Goes through the similar ids in the walk's order, scanning all walks for each one. An id
		// that matches no walk adds nothing, so the result can be shorter than the id list.
		List<String> titles = new ArrayList<String>();
		for (Integer nid : walk.getBaladesSimilaires()) {
			for (Balade other : dm.getBalades()) {
				if (other.getNid() == nid) {
					titles.add(other.getTitle());
				}
			}
		}
		// An empty list would let the tile comparisons pass with no tiles at all, so the test
		// fails here instead.
		assertEquals("the stand-in's data gives the walk a similar walk in its city", false, titles.isEmpty());
		return titles;
	}

	/** The texts of the TextViews under a view, in layout order. */
	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// Works depth-first. A TextView adds its own text and is not descended into, a ViewGroup
		// adds its children's texts in child order, and any other view adds nothing.
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
