package com.vallezo.cityscape.jobs;

import static com.vallezo.cityscape.jobs.BaladeTest.PHONE;
import static com.vallezo.cityscape.jobs.BaladeTest.TABLET;
import static com.vallezo.cityscape.jobs.BaladeTest.icon;
import static com.vallezo.cityscape.jobs.BaladeTest.openWalk;
import static com.vallezo.cityscape.jobs.BaladeTest.stops;
import static com.vallezo.cityscape.jobs.BaladeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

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
import com.vallezo.cityscape.activities.ActivityEtapeBaladeTablet;
import com.vallezo.cityscape.activities.ActivityEtapeBaladeVirtuelleTablet;
import com.vallezo.cityscape.data.DataManager;
import com.vallezo.cityscape.model.Balade;
import com.vallezo.cityscape.model.Batiment;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Jobs 19 and 20: the guided walk (a step screen per stop with its audio commentary, then the
 * stop's detail, up to the finish screen) and the virtual walk (details and transition screens
 * alternating up to the finish screen).
 */
@RunWith(RobolectricTestRunner.class)
public class BaladeWalkTest {

	/** Every MediaPlayer the app makes, in order. */
	private final List<MediaPlayer> mPlayers = new ArrayList<MediaPlayer>();

	@Before
	public void recordPlayers() {
		ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(player));
	}

	@Test
	@Config(qualifiers = TABLET)
	public void tabletGuidedWalkGoesThroughEachStopToTheFinish() throws Exception {
		Accueil accueil = TestHelper.launch();
		DataManager dm = DataManager.getInstance(accueil);
		Balade walk = dm.getBalades().get(0);
		List<Batiment> stops = stops(dm, walk);
		playable(walk);
		ActivityDetailBaladeTablet detail = openWalk(accueil, walk, ActivityDetailBaladeTablet.class);

		detail.findViewById(R.id.relativeLayoutBalade1Demarrer).performClick();
		Intent next = TestHelper.nextStarted();
		for (int i = 0; i < stops.size(); i++) {
			Activity etape = TestHelper.start(ActivityEtapeBaladeTablet.class, next);
			assertEquals(stops.get(i).getTitle(), text(etape, R.id.textViewEtapeBaladeNomBatiment));
			etape.findViewById(R.id.relativeLayoutEtapeBaladeSound).performClick();
			assertPlaying(walk.getCommentairesAudios().get(i));
			assertEquals(R.drawable.icon_sound_stop, icon(etape, R.id.iconSound));

			etape.findViewById(R.id.linearLayoutEtapeBatimentContinuer).performClick();
			assertFalse("the commentary stops", lastPlayer().isPlaying());
			Intent stopIntent = TestHelper.nextStarted();
			assertTrue(stopIntent.getBooleanExtra(ActivityDetailBatimentTablet.ARGUMENT_IS_BALADE_RUNNING, false));
			Activity stop = TestHelper.start(ActivityDetailBatimentTablet.class, stopIntent);
			assertEquals(stops.get(i).getTitle(), text(stop, R.id.textViewBatiment1Title));
			assertEquals(stop.getString(R.string.batiment_continuer_balade), text(stop, R.id.textViewBatiment1NextPrevious));
			stop.findViewById(R.id.textViewBatiment1NextPrevious).performClick();
			next = TestHelper.nextStarted();
		}
		assertEquals(ActivityBaladeFinishTablet.class.getName(), next.getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = PHONE)
	public void phoneGuidedWalkGoesThroughEachStopToTheFinish() throws Exception {
		Accueil accueil = TestHelper.launch();
		DataManager dm = DataManager.getInstance(accueil);
		Balade walk = dm.getBalades().get(0);
		List<Batiment> stops = stops(dm, walk);
		playable(walk);
		ActivityDetailBaladeSmarphone detail = openWalk(accueil, walk, ActivityDetailBaladeSmarphone.class);

		detail.findViewById(R.id.linearLayoutBaladeDemarrer).performClick();
		Activity etape = TestHelper.start(ActivityEtapeBaladeSmartPhone.class, TestHelper.nextStarted());
		for (int i = 0; i < stops.size(); i++) {
			assertEquals(stops.get(i).getTitle(), text(etape, R.id.textViewEtapeBaladeNomBatiment));
			etape.findViewById(R.id.relativeLayoutEtapeBaladeSound).performClick();
			assertPlaying(walk.getCommentairesAudios().get(i));

			etape.findViewById(R.id.linearLayoutEtapeBatimentContinuer).performClick();
			assertFalse("the commentary stops", lastPlayer().isPlaying());
			Intent stopIntent = TestHelper.nextStarted();
			assertTrue(stopIntent.getBooleanExtra(ActivityDetailBatimentSmartphone.ARGUMENT_IS_BALADE_RUNNING, false));
			Activity stop = TestHelper.start(ActivityDetailBatimentSmartphone.class, stopIntent);
			assertEquals(stops.get(i).getTitle(), text(stop, R.id.textviewBatimentTitle));
			stop.findViewById(R.id.imageViewBatimentNext).performClick();
			assertTrue(stop.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(stop).getResultCode());
			shadowOf(etape).receiveResult(stopIntent, Activity.RESULT_OK, null);
		}
		assertEquals(ActivityBaladeFinishSmartphone.class.getName(), TestHelper.nextStarted().getComponent().getClassName());
		assertTrue(etape.isFinishing());
	}

	@Test
	@Config(qualifiers = TABLET)
	public void tabletVirtualWalkAlternatesDetailsAndTransitionsToTheFinish() throws Exception {
		Accueil accueil = TestHelper.launch();
		DataManager dm = DataManager.getInstance(accueil);
		Balade walk = dm.getBalades().get(0);
		List<Batiment> stops = stops(dm, walk);
		ActivityDetailBaladeTablet detail = openWalk(accueil, walk, ActivityDetailBaladeTablet.class);

		detail.findViewById(R.id.relativeLayoutBalade1DemmarrerVirtuelle).performClick();
		Intent next = TestHelper.nextStarted();
		for (int i = 0; i < stops.size(); i++) {
			assertTrue(next.getBooleanExtra(ActivityDetailBatimentTablet.ARGUMENT_IS_VIRTUAL_BALADE_RUNNING, false));
			Activity stop = TestHelper.start(ActivityDetailBatimentTablet.class, next);
			assertEquals(stops.get(i).getTitle(), text(stop, R.id.textViewBatiment1Title));
			stop.findViewById(R.id.textViewBatiment1NextPrevious).performClick();
			Activity transition = TestHelper.start(ActivityEtapeBaladeVirtuelleTablet.class, TestHelper.nextStarted());
			transition.findViewById(R.id.linearLayoutEtapeBatimentContinuer).performClick();
			next = TestHelper.nextStarted();
		}
		assertEquals(ActivityBaladeFinishTablet.class.getName(), next.getComponent().getClassName());
	}

	/** A commentary that cannot be loaded plays nothing and keeps the play icon; the walk goes on. */
	@Test
	@Config(qualifiers = TABLET)
	public void tabletCommentaryThatCannotLoadKeepsThePlayIcon() throws Exception {
		Accueil accueil = TestHelper.launch();
		DataManager dm = DataManager.getInstance(accueil);
		Balade walk = dm.getBalades().get(0);
		ShadowMediaPlayer.addException(DataSource.toDataSource(walk.getCommentairesAudios().get(0)),
				new IOException("unreachable"));
		ActivityDetailBaladeTablet detail = openWalk(accueil, walk, ActivityDetailBaladeTablet.class);

		detail.findViewById(R.id.relativeLayoutBalade1Demarrer).performClick();
		Activity etape = TestHelper.start(ActivityEtapeBaladeTablet.class, TestHelper.nextStarted());
		etape.findViewById(R.id.relativeLayoutEtapeBaladeSound).performClick();
		assertFalse(lastPlayer().isPlaying());
		assertEquals(R.drawable.icon_sound, icon(etape, R.id.iconSound));
		etape.findViewById(R.id.linearLayoutEtapeBatimentContinuer).performClick();
		TestHelper.start(ActivityDetailBatimentTablet.class, TestHelper.nextStarted());
	}

	/**
	 * Tablet, a stop's detail during the walk: its sound button does not hold the screen while a
	 * slow commentary prepares, plays it once prepared, stops it, and plays it again on a new
	 * player, the previous one released.
	 */
	@Test
	@Config(qualifiers = TABLET)
	public void tabletStopSoundPreparesWithoutHoldingTheScreenAndReleasesThePreviousPlayer() throws Exception {
		Accueil accueil = TestHelper.launch();
		Balade walk = DataManager.getInstance(accueil).getBalades().get(0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(walk.getCommentairesAudios().get(0)),
				new ShadowMediaPlayer.MediaInfo(60000, 5000));
		ActivityDetailBaladeTablet detail = openWalk(accueil, walk, ActivityDetailBaladeTablet.class);
		detail.findViewById(R.id.relativeLayoutBalade1Demarrer).performClick();
		Activity etape = TestHelper.start(ActivityEtapeBaladeTablet.class, TestHelper.nextStarted());
		etape.findViewById(R.id.linearLayoutEtapeBatimentContinuer).performClick();
		Activity stop = TestHelper.start(ActivityDetailBatimentTablet.class, TestHelper.nextStarted());

		long before = SystemClock.uptimeMillis();
		stop.findViewById(R.id.relativeLayoutBatiment1SonArchi).performClick();
		assertEquals("the tap waits for the preparation", before, SystemClock.uptimeMillis());
		MediaPlayer first = lastPlayer();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(first.isPlaying());
		assertEquals(R.drawable.icon_sound_stop, icon(stop, R.id.imageViewBatiment1SonArchiIcon));
		stop.findViewById(R.id.relativeLayoutBatiment1SonArchi).performClick();
		assertEquals(R.drawable.icon_sound, icon(stop, R.id.imageViewBatiment1SonArchiIcon));
		stop.findViewById(R.id.relativeLayoutBatiment1SonArchi).performClick();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
	}

	// ------------------------------------------------------------------------------------------


	/** Lets MediaPlayer play the walk's commentaries (the shadow plays only what it is told of). */
	private static void playable(Balade walk) {
		for (String url : walk.getCommentairesAudios()) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
	}

	private MediaPlayer lastPlayer() {
		return mPlayers.get(mPlayers.size() - 1);
	}

	private void assertPlaying(String url) {
		assertTrue("plays " + url, DataSource.toDataSource(url).equals(shadowOf(lastPlayer()).getDataSource()));
		assertTrue(lastPlayer().isPlaying());
	}
}
