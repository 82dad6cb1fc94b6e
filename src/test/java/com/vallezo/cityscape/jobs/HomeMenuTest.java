/*
 * Clicks through the home screen's menu, share and info controls on both layouts and checks the
 * intent each one starts, plus the list type DataManager holds for list screens. ENTRIES and
 * LIST_TYPES are parallel arrays with the same index, and each menu test pairs them with its own
 * screens array in the same order. The tablet menu is a DrawerLayout whose slide moves only when
 * frames and computeScroll run, so settle() drives it after each open and close.
 */
package com.vallezo.cityscape.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.vallezo.cityscape.R;
import com.vallezo.cityscape.TestHelper;
import com.vallezo.cityscape.activities.Accueil;
import com.vallezo.cityscape.activities.ActivityFavorisSmartPhone;
import com.vallezo.cityscape.activities.ActivityFavorisTablet;
import com.vallezo.cityscape.activities.ActivityInfosSmartphone;
import com.vallezo.cityscape.activities.ActivityInfosTablet;
import com.vallezo.cityscape.activities.ActivityListAllSmartphone;
import com.vallezo.cityscape.activities.ActivityListAllTablet;
import com.vallezo.cityscape.activities.ActivityPartenairesSmartPhone;
import com.vallezo.cityscape.activities.ActivityPartenairesTablet;
import com.vallezo.cityscape.activities.ActivityRechercheSmartphone;
import com.vallezo.cityscape.activities.ActivityRechercheTablet;
import com.vallezo.cityscape.data.DataManager;
import com.vallezo.cityscape.utils.MultiDirectionSlidingDrawer;

import java.time.Duration;

/**
 * Jobs 6 to 8, from the home screen: the menu (tablet drawer, phone sliding drawer), sharing the
 * app and the help page.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {

	private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=com.vallezo.cityscape";
	private static final String HELP_PAGE = "https://docs.google.com/gview?embedded=true&url=http://www.appstudio.example/docs/help.pdf";

	/** Menu entries in tag order 1 to 6, and the list type the list screen is asked for (-1: none). */
	private static final int[] ENTRIES = { R.id.linearLayoutMenuFavoris, R.id.linearLayoutMenuBalade,
			R.id.linearLayoutMenuBatiment, R.id.linearLayoutMenuRecherche, R.id.linearLayoutMenuNews,
			R.id.linearLayoutMenuPartenaires };
	/**
	 * Parallel to ENTRIES: the walks, buildings and news entries expect types 1, 0 and 2; for the
	 * others, assertOpened skips the check.
	 */
	private static final int[] LIST_TYPES = { -1, 1, 0, -1, 2, -1 };

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletDrawerMenuOpensEachScreen() throws Exception {
		Accueil accueil = TestHelper.launch();
		DrawerLayout drawer = (DrawerLayout) accueil.findViewById(R.id.drawer_layout);
		View menu = accueil.findViewById(R.id.layoutMenuAcceuil);
		Class<?>[] screens = { ActivityFavorisTablet.class, ActivityListAllTablet.class, ActivityListAllTablet.class,
				ActivityRechercheTablet.class, ActivityListAllTablet.class, ActivityPartenairesTablet.class };

		// The drawer is reopened on each round because picking an entry must close it, as the last
		// check of the round asserts.
		for (int i = 0; i < ENTRIES.length; i++) {
			accueil.findViewById(R.id.imageViewTabMenu).performClick();
			settle(drawer);
			assertTrue("menu not open", drawer.isDrawerOpen(menu));

			accueil.findViewById(ENTRIES[i]).performClick();
			assertOpened(accueil, screens[i], LIST_TYPES[i]);
			settle(drawer);
			assertFalse("menu left open", drawer.isDrawerOpen(menu));
		}
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-port")
	public void phoneSlidingMenuOpensEachScreen() throws Exception {
		Accueil accueil = TestHelper.launch();
		MultiDirectionSlidingDrawer drawer = (MultiDirectionSlidingDrawer) accueil.findViewById(R.id.multiDirectionDrawer);
		Class<?>[] screens = { ActivityFavorisSmartPhone.class, ActivityListAllSmartphone.class,
				ActivityListAllSmartphone.class, ActivityRechercheSmartphone.class, ActivityListAllSmartphone.class,
				ActivityPartenairesSmartPhone.class };

		// The phone drawer is opened once; the loop then taps all six entries without reopening
		// it.
		accueil.findViewById(R.id.drawerHandle).performClick();
		// A condition that is at once true still lets waitFor run the looper, so the opening
		// finishes.
		TestHelper.waitFor(() -> true);
		assertTrue(drawer.isOpened());
		assertEquals(View.VISIBLE, accueil.findViewById(R.id.drawerContent).getVisibility());
		// Opening swaps the tongue icon to icon_right; Robolectric records the resource the
		// drawable was created from.
		assertEquals(R.drawable.icon_right, shadowOf(((android.widget.ImageView) accueil.findViewById(R.id.imageViewTongue))
				.getDrawable()).getCreatedFromResId());

		for (int i = 0; i < ENTRIES.length; i++) {
			accueil.findViewById(ENTRIES[i]).performClick();
			assertOpened(accueil, screens[i], LIST_TYPES[i]);
		}
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-port")
	public void phoneShareButtonSendsTheStoreLink() throws Exception {
		Accueil accueil = TestHelper.launch();
		accueil.findViewById(R.id.imageViewAccueilShare).performClick();
		assertSharesStoreLink();
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletShareButtonSendsTheStoreLink() throws Exception {
		Accueil accueil = TestHelper.launch();
		// On the tablet, the share control lives in the action bar's custom view under the
		// home-button id.
		accueil.getSupportActionBar().getCustomView().findViewById(R.id.imageViewButtonHome).performClick();
		assertSharesStoreLink();
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-port")
	public void phoneInfoButtonShowsTheHelpPage() throws Exception {
		Accueil accueil = TestHelper.launch();
		accueil.findViewById(R.id.imageViewAccueilInfos).performClick();
		assertHelpPage(ActivityInfosSmartphone.class);
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletInfoButtonShowsTheHelpPage() throws Exception {
		Accueil accueil = TestHelper.launch();
		accueil.getSupportActionBar().getCustomView().findViewById(R.id.imageViewButtonInfos).performClick();
		assertHelpPage(ActivityInfosTablet.class);
	}

	private static void assertOpened(Accueil accueil, Class<?> screen, int listType) {
		Intent next = TestHelper.nextStarted();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		if (listType >= 0) {
			assertEquals(listType, DataManager.getInstance(accueil).getCurrentListType());
		}
	}

	private static void assertSharesStoreLink() {
		// Sharing goes through a chooser that wraps an ACTION_SEND plain-text intent whose text
		// must equal STORE_LINK exactly.
		Intent chooser = TestHelper.nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(STORE_LINK, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	private static <T extends Activity> void assertHelpPage(Class<T> screen) {
		Intent next = TestHelper.nextStarted();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		// TestHelper.start launches the info screen with the recorded intent so that its WebView
		// can be inspected.
		T infos = TestHelper.start(screen, next);
		// The WebView must be the first child of the content view.
		WebView page = (WebView) ((ViewGroup) infos.findViewById(android.R.id.content)).getChildAt(0);
		// getLastLoadedUrl gives the last URL passed to loadUrl, which must equal HELP_PAGE
		// exactly.
		assertEquals(HELP_PAGE, shadowOf(page).getLastLoadedUrl());
	}

	/** Lets the drawer's slide run to its end: it moves only with frames and computeScroll. */
	private static void settle(DrawerLayout drawer) {
		// 60 steps of 16 ms give about a second of frames (60 × 16 = 960 ms), enough for the slide
		// to finish in either direction.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			drawer.computeScroll();
		}
	}
}
