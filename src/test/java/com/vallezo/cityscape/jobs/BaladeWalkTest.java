/*
 * Drives the guided and virtual walk flows screen by screen under Robolectric, using the helpers
 * of BaladeTest and TestHelper. Each test launches Accueil, takes the first walk from DataManager,
 * opens its detail screen, then starts every following screen from the intent the previous one
 * sent, checking titles, icons, extras and the finish screen reached at the end. Audio is observed
 * through a ShadowMediaPlayer create listener that records each player in mPlayers, so lastPlayer
 * is always the newest one. A source must be registered with addMediaInfo, through playable or
 * directly, before a tap, and preparation delays only elapse when the main looper is idled.
 */
package com.vallezo.cityscape.jobs;

import static com.vallezo.cityscape.jobs.BaladeTest.PHONE;
import static com.vallezo.cityscape.jobs.BaladeTest.TABLET;
import static com.vallezo.cityscape.jobs.BaladeTest.icon;
import static com.vallezo.cityscape.jobs.BaladeTest.openWalk;
import static com.vallezo.cityscape.jobs.BaladeTest.stops;
import static com.vallezo.cityscape.jobs.BaladeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.google.android.gms.maps.GoogleMap;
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
		// Set before each test so that every MediaPlayer the screens create lands in mPlayers,
		// oldest first.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(player));
	}

	@Test
	@Config(qualifiers = TABLET)
	public void tabletGuidedWalkGoesThroughEachStopToTheFinish() throws Exception {
		Accueil accueil = TestHelper.launch();
		DataManager dm = DataManager.getInstance(accueil);
		Balade walk = dm.getBalades().get(0);
		List<Batiment> stops = stops(dm, walk);
		// Registered before any tap, since the shadow player only plays sources it has been told
		// of.
		playable(walk);
		ActivityDetailBaladeTablet detail = openWalk(accueil, walk, ActivityDetailBaladeTablet.class);

		detail.findViewById(R.id.relativeLayoutBalade1Demarrer).performClick();
		// The walk's first step screen; each loop pass consumes one intent and leaves in next
		// either the following stop's step screen or, after the last stop, the finish screen.
		Intent next = TestHelper.nextStarted();
		for (int i = 0; i < stops.size(); i++) {
			Activity etape = TestHelper.start(ActivityEtapeBaladeTablet.class, next);
			assertEquals(stops.get(i).getTitle(), text(etape, R.id.textViewEtapeBaladeNomBatiment));
			etape.findViewById(R.id.relativeLayoutEtapeBaladeSound).performClick();
			// Commentary i belongs to stop i, so the list of commentaries and the list of stops
			// are walked with the same index.
			assertPlaying(walk.getCommentairesAudios().get(i));
			assertEquals(R.drawable.icon_sound_stop, icon(etape, R.id.iconSound));

			etape.findViewById(R.id.linearLayoutEtapeBatimentContinuer).performClick();
			// Leaving the step screen must stop the commentary before the stop's detail opens.
			assertFalse("the commentary stops", lastPlayer().isPlaying());
			Intent stopIntent = TestHelper.nextStarted();
			// This flag puts the detail in walk mode, which is why its next/previous label reads
			// as "continue the walk" a few lines on.
			assertTrue(stopIntent.getBooleanExtra(ActivityDetailBatimentTablet.ARGUMENT_IS_BALADE_RUNNING, false));
			Activity stop = TestHelper.start(ActivityDetailBatimentTablet.class, stopIntent);
			assertEquals(stops.get(i).getTitle(), text(stop, R.id.textViewBatiment1Title));
			assertEquals(stop.getString(R.string.batiment_continuer_balade), text(stop, R.id.textViewBatiment1NextPrevious));
			stop.findViewById(R.id.textViewBatiment1NextPrevious).performClick();
			next = TestHelper.nextStarted();
		}
		// After the last stop the detail's continue leads to the finish screen rather than another
		// step screen.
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
		// On the phone one step screen serves the whole walk; it moves to the next stop when the
		// stop's detail returns a result.
		ActivityEtapeBaladeSmartPhone etape = TestHelper.start(ActivityEtapeBaladeSmartPhone.class, TestHelper.nextStarted());
		GoogleMap map = BaladeTest.map(etape.getSupportFragmentManager());
		// The route is drawn asynchronously, so the test polls until the map has a polyline before
		// checking markers and route.
		TestHelper.waitFor(() -> !map.getPolylines().isEmpty());
		BaladeTest.assertStopsAndRoute(map, stops);
		for (int i = 0; i < stops.size(); i++) {
			assertEquals(stops.get(i).getTitle(), text(etape, R.id.textViewEtapeBaladeNomBatiment));
			tapAndPlay(etape, R.id.relativeLayoutEtapeBaladeSound, walk.getCommentairesAudios().get(i));

			etape.findViewById(R.id.linearLayoutEtapeBatimentContinuer).performClick();
			assertFalse("the commentary stops", lastPlayer().isPlaying());
			Intent stopIntent = TestHelper.nextStarted();
			assertTrue(stopIntent.getBooleanExtra(ActivityDetailBatimentSmartphone.ARGUMENT_IS_BALADE_RUNNING, false));
			Activity stop = TestHelper.start(ActivityDetailBatimentSmartphone.class, stopIntent);
			assertEquals(stops.get(i).getTitle(), text(stop, R.id.textviewBatimentTitle));
			// The stop's detail plays the same commentary.
			tapAndPlay(stop, R.id.relativeLayoutBatimentAudioArchi, walk.getCommentairesAudios().get(i));
			// The stop's next button closes the detail with RESULT_OK instead of starting a new
			// screen.
			stop.findViewById(R.id.imageViewBatimentNext).performClick();
			assertTrue(stop.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(stop).getResultCode());
			// The result is handed to the step screen by hand; that is what moves it to the next
			// stop, so the next pass reads the next title.
			shadowOf(etape).receiveResult(stopIntent, Activity.RESULT_OK, null);
		}
		// Once the last stop's result arrives, the step screen starts the finish screen and closes
		// itself.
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

		// The virtual start, not the guided one; its first intent opens the first stop's detail
		// directly.
		detail.findViewById(R.id.relativeLayoutBalade1DemmarrerVirtuelle).performClick();
		Intent next = TestHelper.nextStarted();
		for (int i = 0; i < stops.size(); i++) {
			// The virtual flag, not the guided one, is expected on every detail of this walk.
			assertTrue(next.getBooleanExtra(ActivityDetailBatimentTablet.ARGUMENT_IS_VIRTUAL_BALADE_RUNNING, false));
			Activity stop = TestHelper.start(ActivityDetailBatimentTablet.class, next);
			assertEquals(stops.get(i).getTitle(), text(stop, R.id.textViewBatiment1Title));
			stop.findViewById(R.id.textViewBatiment1NextPrevious).performClick();
			// A transition screen sits between one stop's detail and the next; after the last
			// stop's transition comes the finish screen.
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
		// Preparing the first commentary's source now throws this IOException, so the player is
		// created but never starts.
		ShadowMediaPlayer.addException(DataSource.toDataSource(walk.getCommentairesAudios().get(0)),
				new IOException("unreachable"));
		ActivityDetailBaladeTablet detail = openWalk(accueil, walk, ActivityDetailBaladeTablet.class);

		detail.findViewById(R.id.relativeLayoutBalade1Demarrer).performClick();
		Activity etape = TestHelper.start(ActivityEtapeBaladeTablet.class, TestHelper.nextStarted());
		etape.findViewById(R.id.relativeLayoutEtapeBaladeSound).performClick();
		assertFalse(lastPlayer().isPlaying());
		// The icon only switches to the stop icon once playback starts, so a failed load leaves
		// the play icon.
		assertEquals(R.drawable.icon_sound, icon(etape, R.id.iconSound));
		etape.findViewById(R.id.linearLayoutEtapeBatimentContinuer).performClick();
		// Continue still opens the stop's detail, showing the failed commentary does not block the
		// walk.
		TestHelper.start(ActivityDetailBatimentTablet.class, TestHelper.nextStarted());
	}

	/**
	 * The step screen reads the stand-in's KML route, a tuple a line, and its commentary
	 * loads without holding the screen; the virtual step screen plays nothing for a walk without
	 * commentary; a walk with no stop shows its route and continues nowhere; neither screen
	 * opens without a current walk.
	 */
	@Test
	@Config(qualifiers = TABLET)
	public void tabletStepScreensRouteOnLinesCommentaryLoadingAndNoWalk() throws Exception {
		Accueil accueil = TestHelper.launch();
		DataManager dm = DataManager.getInstance(accueil);
		Balade walk = dm.getBalades().get(0);
		List<Batiment> stops = stops(dm, walk);
		// A 60000 ms source whose preparation takes 3000 ms, so playback can only begin after the
		// looper has advanced 3 s.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(walk.getCommentairesAudios().get(0)),
				new ShadowMediaPlayer.MediaInfo(60000, 3000));
		// The walk and its first stop are set directly instead of going through the walk detail
		// screen.
		dm.setCurrentBalade(walk);
		dm.setCurrentBatimentPositionInBalade(0);
		ActivityEtapeBaladeTablet etape = TestHelper.start(ActivityEtapeBaladeTablet.class,
				new Intent(accueil, ActivityEtapeBaladeTablet.class));
		GoogleMap map = BaladeTest.map(etape.getSupportFragmentManager());
		TestHelper.waitFor(() -> !map.getPolylines().isEmpty());
		BaladeTest.assertStopsAndRoute(map, stops);

		long before = SystemClock.uptimeMillis();
		etape.findViewById(R.id.relativeLayoutEtapeBaladeSound).performClick();
		// The looper's clock only moves when idled, so an unchanged uptime shows the click did not
		// wait for preparation.
		assertEquals("the tap returns at once", before, SystemClock.uptimeMillis());
		assertFalse(lastPlayer().isPlaying());
		// Advancing exactly the preparation delay lets the prepared callback run and playback
		// start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertPlaying(walk.getCommentairesAudios().get(0));
		assertEquals(R.drawable.icon_sound_stop, icon(etape, R.id.iconSound));

		// With the walk's commentary list emptied, the virtual step screen has nothing to play.
		walk.getCommentairesAudios().clear();
		Activity virtuelle = TestHelper.start(ActivityEtapeBaladeVirtuelleTablet.class,
				new Intent(accueil, ActivityEtapeBaladeVirtuelleTablet.class));
		virtuelle.findViewById(R.id.relativeLayoutEtapeBaladeSound).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Whichever player is newest, nothing is playing after the tap and a full idle.
		assertFalse(lastPlayer().isPlaying());

		// No stops at all: the route is still drawn, but continue starts no screen.
		walk.getBatimentsId().clear();
		ActivityEtapeBaladeTablet empty = TestHelper.start(ActivityEtapeBaladeTablet.class,
				new Intent(accueil, ActivityEtapeBaladeTablet.class));
		GoogleMap emptyMap = BaladeTest.map(empty.getSupportFragmentManager());
		TestHelper.waitFor(() -> !emptyMap.getPolylines().isEmpty());
		empty.findViewById(R.id.linearLayoutEtapeBatimentContinuer).performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// Without a current walk, both step screens close as soon as they start.
		dm.setCurrentBalade(null);
		assertTrue(TestHelper.start(ActivityEtapeBaladeTablet.class,
				new Intent(accueil, ActivityEtapeBaladeTablet.class)).isFinishing());
		assertTrue(TestHelper.start(ActivityEtapeBaladeVirtuelleTablet.class,
				new Intent(accueil, ActivityEtapeBaladeVirtuelleTablet.class)).isFinishing());
	}

	/**
	 * Phone: a stop whose building is not loaded opens nothing from the stops drawer and has no
	 * name on its step screen; a walk with no stop still shows its step screen and route; without
	 * a current walk the step screen closes; without a current building the detail's favourite
	 * and share do nothing.
	 */
	@Test
	@Config(qualifiers = PHONE)
	public void phoneWalkScreensWithAMissingStopNoStopOrNoWalk() throws Exception {
		Accueil accueil = TestHelper.launch();
		DataManager dm = DataManager.getInstance(accueil);
		Balade walk = dm.getBalades().get(0);
		// Id 999 is put first in the walk's stops; it is the stop whose building is not loaded.
		walk.getBatimentsId().add(0, 999);
		ActivityDetailBaladeSmarphone detail = openWalk(accueil, walk, ActivityDetailBaladeSmarphone.class);
		((ViewGroup) detail.findViewById(R.id.linearLayoutStepsBaladeMenu)).getChildAt(0).performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		Intent start = new Intent(accueil, ActivityEtapeBaladeSmartPhone.class);
		// The first pass keeps four stops, 999 and three loaded ones; the second keeps none, and
		// subList().clear() truncates the walk's own list in place.
		for (int stopCount : new int[] { 4, 0 }) {
			walk.getBatimentsId().subList(stopCount, walk.getBatimentsId().size()).clear();
			ActivityEtapeBaladeSmartPhone etape = TestHelper.start(ActivityEtapeBaladeSmartPhone.class, start);
			GoogleMap map = BaladeTest.map(etape.getSupportFragmentManager());
			TestHelper.waitFor(() -> !map.getPolylines().isEmpty());
			// The name is empty in both passes: first the unloaded stop, then no stop at all.
			assertEquals("", text(etape, R.id.textViewEtapeBaladeNomBatiment));
			etape.findViewById(R.id.linearLayoutEtapeBatimentContinuer).performClick();
			// Continue starts a screen only when the walk has stops: true for 4, false for 0.
			assertEquals(stopCount > 0, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
		}

		dm.setCurrentBalade(null);
		// The same start intent is reused; only the missing current walk makes the screen close.
		assertTrue(TestHelper.start(ActivityEtapeBaladeSmartPhone.class, start).isFinishing());

		dm.setCurrentBatiment(null);
		Activity empty = TestHelper.start(ActivityDetailBatimentSmartphone.class, new Intent(accueil, ActivityDetailBatimentSmartphone.class));
		empty.findViewById(R.id.imageViewBatimentFavoris).performClick();
		empty.findViewById(R.id.imageViewBatimentShare).performClick();
		// Neither tap reaches DataManager or starts a share chooser when there is no current
		// building.
		assertTrue(dm.getFavorisBatiments().isEmpty());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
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
		// A 5000 ms preparation delay on the first commentary, the one the first stop's detail
		// plays.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(walk.getCommentairesAudios().get(0)),
				new ShadowMediaPlayer.MediaInfo(60000, 5000));
		ActivityDetailBaladeTablet detail = openWalk(accueil, walk, ActivityDetailBaladeTablet.class);
		detail.findViewById(R.id.relativeLayoutBalade1Demarrer).performClick();
		Activity etape = TestHelper.start(ActivityEtapeBaladeTablet.class, TestHelper.nextStarted());
		// Continue without playing on the step screen, so the detail's sound button creates the
		// first player tested here.
		etape.findViewById(R.id.linearLayoutEtapeBatimentContinuer).performClick();
		Activity stop = TestHelper.start(ActivityDetailBatimentTablet.class, TestHelper.nextStarted());

		long before = SystemClock.uptimeMillis();
		stop.findViewById(R.id.relativeLayoutBatiment1SonArchi).performClick();
		assertEquals("the tap returns at once", before, SystemClock.uptimeMillis());
		// Taken right after the tap: the new player exists but is still preparing.
		MediaPlayer first = lastPlayer();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(first.isPlaying());
		assertEquals(R.drawable.icon_sound_stop, icon(stop, R.id.imageViewBatiment1SonArchiIcon));
		// A second tap on a playing commentary stops it and puts back the play icon.
		stop.findViewById(R.id.relativeLayoutBatiment1SonArchi).performClick();
		assertEquals(R.drawable.icon_sound, icon(stop, R.id.imageViewBatiment1SonArchiIcon));
		stop.findViewById(R.id.relativeLayoutBatiment1SonArchi).performClick();
		// The third tap plays on a new player; the first has been released, which the shadow
		// reports as END.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
	}

	// ------------------------------------------------------------------------------------------


	/** Lets MediaPlayer play the walk's commentaries (the shadow plays only what it is told of). */
	private static void playable(Balade walk) {
		for (String url : walk.getCommentairesAudios()) {
			// 60000 ms long with no preparation delay, so a single looper idle is enough for
			// playback to start.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
	}

	private MediaPlayer lastPlayer() {
		// Throws IndexOutOfBoundsException if no player has been created yet in this test.
		return mPlayers.get(mPlayers.size() - 1);
	}

	/** Taps a sound button: the tap returns before the commentary is loaded, and it then plays. */
	private void tapAndPlay(Activity screen, int button, String url) {
		screen.findViewById(button).performClick();
		// Straight after the click the preparation has not run, so the new player cannot be
		// playing yet.
		assertFalse("loads off the UI thread", lastPlayer().isPlaying());
		assertPlaying(url);
	}

	private void assertPlaying(String url) {
		// The player starts once its source is prepared.
		shadowOf(Looper.getMainLooper()).idle();
		// Checks the newest player was given this commentary's URL, not just that some audio
		// plays.
		assertTrue("plays " + url, DataSource.toDataSource(url).equals(shadowOf(lastPlayer()).getDataSource()));
		assertTrue(lastPlayer().isPlaying());
	}
}
