/*
 * Tests the building detail on phone and tablet under Robolectric, always opening it through
 * openFromMap, which shows the buildings on the home map and taps the info window at HALLE_LAT and
 * HALLE_LNG. The tests check texts, the favourite and note stored in DataManager, the image shared
 * through the chooser, and moving to the next or previous building. On the tablet, paging is
 * driven by swipes made up of touch events fed straight to the detail's touch listener, and every
 * page is a new activity reached through TestHelper.next. Small helpers read state back from
 * shadows (drawable resource ids, WebView data, bitmap sizes) and poll with TestHelper.waitFor
 * until images loaded asynchronously are shown.
 */
package com.vallezo.cityscape.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.vallezo.cityscape.R;
import com.vallezo.cityscape.TestHelper;
import com.vallezo.cityscape.activities.Accueil;
import com.vallezo.cityscape.activities.ActivityDetailBatimentSmartphone;
import com.vallezo.cityscape.activities.ActivityDetailBatimentTablet;
import com.vallezo.cityscape.data.DataManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Job 14: the building detail, reached from the home map's info window. Building 101 (Halle
 * Confluence, template 1, 4 visuals) is followed in the list by 102 (Tour Part-Dieu Sud).
 */
@RunWith(RobolectricTestRunner.class)
public class BatimentTest {

	/**
	 * The coordinates of building 101, used both to tap its info window and to check the tablet
	 * map marker to within 1e-9.
	 */
	private static final double HALLE_LAT = 45.7326, HALLE_LNG = 4.8182;

	@Test
	@Config(qualifiers = "w360dp-h640dp-port")
	public void phoneDetailShowsTheBuildingRatesSharesAndMovesOn() throws Exception {
		Accueil accueil = TestHelper.launch();
		DataManager dm = DataManager.getInstance(accueil);
		ActivityDetailBatimentSmartphone detail = openFromMap(accueil, ActivityDetailBatimentSmartphone.class);

		assertEquals("Halle Confluence", text(detail, R.id.textviewBatimentTitle));
		assertEquals("Atelier Morel & Associés", text(detail, R.id.textviewBatimentSubTitle));
		assertEquals("Halle Confluence, Atelier Morel & Associés (2014).", text(detail, R.id.textViewScrollChapoBatiment1));
		// The description is HTML loaded into a WebView, so it is read back from the shadow's last
		// loaded data.
		assertTrue(html(detail, R.id.webViewBatimentDescription).contains("12 quai Perrache, Lyon"));
		// 4 visual tiles, two per column.
		assertEquals(2, ((ViewGroup) detail.findViewById(R.id.linearLayoutBatimentVisuelsLeft)).getChildCount());
		assertEquals(2, ((ViewGroup) detail.findViewById(R.id.linearLayoutBatimentVisuelsRight)).getChildCount());

		ImageView favoris = (ImageView) detail.findViewById(R.id.imageViewBatimentFavoris);
		favoris.performClick();
		assertTrue(dm.checkIfBatimentFavoris(101));
		// Once building 101 is a favourite, the icon is rebuilt from the full favourite drawable.
		assertEquals(R.drawable.icon_favoris_full, shadowOf(favoris.getDrawable()).getCreatedFromResId());

		detail.findViewById(R.id.linearLayoutBatimentNote).performClick();
		pickNote(detail, 3);
		// The note is stored per building id, here 101 maps to 3.
		assertEquals(3, (int) dm.getNotesBatiments().get(101));
		assertEquals(R.drawable.like_full, resId(detail, R.id.imageViewBatimentNoteDot3));
		// Dots up to the chosen note are full and those above it stay empty: note 3 fills dot 3
		// and leaves dot 4 empty.
		assertEquals(R.drawable.like_smartphone_empty, resId(detail, R.id.imageViewBatimentNoteDot4));

		// The default visual (cs_list_iphone_sd, 160x120) once loaded is the image shared.
		waitForBitmap(detail, R.id.imageViewBatimentVideo, 160, 120);
		detail.findViewById(R.id.imageViewBatimentShare).performClick();
		assertSharesImage("Halle Confluence\nAtelier Morel & Associés\n", 160, 120);

		detail.findViewById(R.id.imageViewBatimentNext).performClick();
		assertTrue(detail.isFinishing());
		// Next finishes this detail and starts one for the following building, 102.
		detail = TestHelper.next(ActivityDetailBatimentSmartphone.class);
		assertEquals("Tour Part-Dieu Sud", text(detail, R.id.textviewBatimentTitle));
		detail.findViewById(R.id.imageViewBatimentPrevious).performClick();
		detail = TestHelper.next(ActivityDetailBatimentSmartphone.class);
		assertEquals("Halle Confluence", text(detail, R.id.textviewBatimentTitle));
		// The favourite and the note survive the round trip because they are held by DataManager,
		// not by the activity.
		assertEquals(R.drawable.icon_favoris_full, resId(detail, R.id.imageViewBatimentFavoris));
		assertEquals(R.drawable.like_full, resId(detail, R.id.imageViewBatimentNoteDot3));
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletDetailPagesBySwipesWithMosaicMapAndNextBuilding() throws Exception {
		Accueil accueil = TestHelper.launch();
		DataManager dm = DataManager.getInstance(accueil);
		ActivityDetailBatimentTablet page1 = openFromMap(accueil, ActivityDetailBatimentTablet.class);

		assertEquals("Halle Confluence", text(page1, R.id.textViewBatiment1Title));
		assertEquals("Atelier Morel & Associés", text(page1, R.id.textViewBatiment1Archi));
		assertEquals("Halle Confluence, Atelier Morel & Associés (2014).", text(page1, R.id.textViewBatiment1Description));
		page1.findViewById(R.id.relativeLayoutBatiment1Favoris).performClick();
		assertTrue(dm.checkIfBatimentFavoris(101));
		assertEquals(R.drawable.icon_favoris_full, resId(page1, R.id.imageViewBatiment1Favoris));
		page1.findViewById(R.id.linearLayoutBatiment1Note).performClick();
		pickNote(page1, 2);
		assertEquals(2, (int) dm.getNotesBatiments().get(101));
		assertEquals(R.drawable.like_full, resId(page1, R.id.imageViewBatiment1NoteDot2));
		// The left visual (cs_fullscreen_16_9_ipad, 1024x576) is the image shared.
		waitForBitmap(page1, R.id.imageViewBatiment1Video, 1024, 576);
		page1.findViewById(R.id.relativeLayoutBatiment1Share).performClick();
		assertSharesImage("Halle Confluence\nAtelier Morel & Associés\n", 1024, 576);

		// Swipe up: page 2, the mosaic of template 1 (6 image cells, a "Vues" text cell).
		swipe(page1, 0, -400);
		ActivityDetailBatimentTablet page2 = TestHelper.next(ActivityDetailBatimentTablet.class);
		assertTrue(page1.isFinishing());
		List<View> cells = new ArrayList<View>();
		collectMagnifiers(page2.findViewById(R.id.container), cells);
		// Magnifiers are counted by their Integer tag, one per image cell of the mosaic.
		assertEquals(6, cells.size());
		LinearLayout column1 = (LinearLayout) ((ViewGroup) page2.findViewById(R.id.linearLayoutContainer1)).getChildAt(0);
		assertEquals(LinearLayout.VERTICAL, column1.getOrientation());
		assertEquals(3, column1.getChildCount());
		// The text cell sits in the middle of the first column's three children.
		assertEquals("Vues", ((TextView) column1.getChildAt(1)).getText().toString());
		// The first cell (2x2) gets the first visual in its 170x200 size.
		ImageView firstCell = (ImageView) ((ViewGroup) column1.getChildAt(0)).getChildAt(0);
		TestHelper.waitFor(() -> bitmapIs(firstCell.getDrawable(), 170, 200));

		// Swipe up: page 3, the fixed map on the building, the infos.
		swipe(page2, 0, -400);
		ActivityDetailBatimentTablet page3 = TestHelper.next(ActivityDetailBatimentTablet.class);
		assertEquals("Halle Confluence", text(page3, R.id.textViewBatiment3Title));
		assertTrue(html(page3, R.id.webViewBatiment3InfosGenerales).contains("Adresse : 12 quai Perrache, Lyon"));
		SupportMapFragment map = (SupportMapFragment) page3.getSupportFragmentManager()
				.findFragmentById(R.id.container).getChildFragmentManager().findFragmentById(R.id.map);
		List<Marker> markers = map.getMap().getMarkers();
		assertEquals(1, markers.size());
		assertEquals(HALLE_LAT, markers.get(0).getPosition().latitude, 1e-9);
		assertEquals(HALLE_LNG, markers.get(0).getPosition().longitude, 1e-9);
		// The fixed map is centred with zoom 12, compared exactly.
		assertEquals(12, map.getMap().getCameraPosition().zoom, 0);

		// Swipe left: the next building, on the same page; swipe right: back; swipe down: page 2.
		swipe(page3, -400, 0);
		ActivityDetailBatimentTablet other = TestHelper.next(ActivityDetailBatimentTablet.class);
		assertEquals("Tour Part-Dieu Sud", text(other, R.id.textViewBatiment3Title));
		swipe(other, 400, 0);
		other = TestHelper.next(ActivityDetailBatimentTablet.class);
		assertEquals("Halle Confluence", text(other, R.id.textViewBatiment3Title));
		swipe(other, 0, 400);
		// Swiping down from page 3 asks for page index 1, page 2 counting from zero.
		assertEquals(1, TestHelper.nextStarted().getIntExtra(ActivityDetailBatimentTablet.ARGUMENT_SWIPE_POSITION, -1));
	}

	/**
	 * Tablet: a page-2 view made again on the same page fills its cells from the first photo and
	 * magnifier again; without a current building the favourite buttons of pages 1 and 2 do
	 * nothing.
	 */
	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletPage2ViewMadeAgainAndPagesWithoutABuilding() throws Exception {
		Accueil accueil = TestHelper.launch();
		// The next-page button reaches page 2 without a swipe.
		openFromMap(accueil, ActivityDetailBatimentTablet.class).findViewById(R.id.relativeLayoutBatiment1NextPage).performClick();
		ActivityDetailBatimentTablet page2 = TestHelper.next(ActivityDetailBatimentTablet.class);
		FragmentManager fm = page2.getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(R.id.container);
		// Detaching and reattaching makes the page-2 fragment build its view again;
		// executePendingTransactions runs each step at once.
		fm.beginTransaction().detach(fragment).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(fragment).commit();
		fm.executePendingTransactions();
		// The magnifier tagged 0 belongs to the first cell; its parent's first child is that
		// cell's image.
		View magnifier = page2.findViewById(R.id.container).findViewWithTag(0);
		ImageView firstCell = (ImageView) ((ViewGroup) magnifier.getParent()).getChildAt(0);
		TestHelper.waitFor(() -> bitmapIs(firstCell.getDrawable(), 170, 200));

		DataManager.getInstance(accueil).setCurrentBatiment(null);
		// Each row pairs a page's favourite button with its icon, for page 1 and page 2.
		int[][] favoris = { { R.id.relativeLayoutBatiment1Favoris, R.id.imageViewBatiment1Favoris },
				{ R.id.relativeLayoutBatiment2Favoris, R.id.imageViewBatiment2Favoris } };
		for (int page = 0; page < 2; page++) {
			Activity screen = TestHelper.start(ActivityDetailBatimentTablet.class, new Intent(accueil,
					ActivityDetailBatimentTablet.class).putExtra(ActivityDetailBatimentTablet.ARGUMENT_SWIPE_POSITION, page));
			screen.findViewById(favoris[page][0]).performClick();
			// The icon stays empty, showing the tap changed nothing.
			assertEquals(R.drawable.icon_favoris, resId(screen, favoris[page][1]));
		}
	}

	/** Shows the buildings, then opens Halle Confluence from its marker's info window. */
	private static <T extends Activity> T openFromMap(Accueil accueil, Class<T> detail) {
		accueil.findViewById(R.id.relativeLayoutPopupStartBatiments).performClick();
		// The info window is found by the marker's position, so these coordinates must match
		// building 101's.
		TestHelper.tapInfoWindow(accueil.getWindow().getDecorView(), HALLE_LAT, HALLE_LNG);
		return TestHelper.next(detail);
	}

	/** In the open note popup, taps the row of this note; the popup closes. */
	private static void pickNote(Activity activity, int note) {
		View popup = activity.findViewById(R.id.relativeLayoutMainListPopup);
		assertEquals(View.VISIBLE, popup.getVisibility());
		ListView list = (ListView) activity.findViewById(R.id.listViewListPopup);
		// Four rows, one per note, so a note runs from 1 to 4.
		assertEquals(4, list.getAdapter().getCount());
		// Rows count from zero: note 3 is row 2.
		list.performItemClick(list.getAdapter().getView(note - 1, null, list), note - 1, note - 1);
		assertEquals(View.GONE, popup.getVisibility());
	}

	/** The share chooser holds an image/* ACTION_SEND of a saved copy of the image shown. */
	private static void assertSharesImage(String textStart, int width, int height) {
		Intent chooser = TestHelper.nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/*", share.getType());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(textStart));
		Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertNotNull(stream);
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// Only the image's size is read, without decoding the pixels.
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(new File(stream.getPath()).getPath(), bounds);
		// The saved file must have the size of the visual shown, proving the displayed image was
		// shared.
		assertEquals(width, bounds.outWidth);
		assertEquals(height, bounds.outHeight);
	}

	/** A fling on the detail's swipe area, dx and dy in pixels, over 100 ms. */
	private static void swipe(ActivityDetailBatimentTablet activity, float dx, float dy) {
		View main = activity.findViewById(R.id.linearLayoutDetailBatimentMain);
		// The touch listener is called directly, so no real touch dispatch is involved.
		View.OnTouchListener listener = shadowOf(main).getOnTouchListener();
		long t = SystemClock.uptimeMillis();
		// Each fling starts at (600, 500); with dy -400 it moves to y 300 at 50 ms and ends at y
		// 100 at 100 ms.
		float x = 600, y = 500;
		listener.onTouch(main, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		listener.onTouch(main, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
		listener.onTouch(main, MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	/** The mosaic's magnifiers: image views tagged with their cell's index. */
	private static void collectMagnifiers(View view, List<View> out) {
		// Checks every view, then walks its children depth first, so nested cells are found at any
		// depth.
		if (view instanceof ImageView && view.getTag() instanceof Integer) {
			out.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectMagnifiers(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	private static void waitForBitmap(Activity activity, int id, int width, int height) {
		ImageView view = (ImageView) activity.findViewById(id);
		// Polls until the view holds a bitmap of exactly this size, which rules out a placeholder
		// drawable.
		TestHelper.waitFor(() -> bitmapIs(view.getDrawable(), width, height));
	}

	private static boolean bitmapIs(Drawable drawable, int width, int height) {
		// False for a null drawable or one that is not a bitmap, since instanceof fails for both.
		return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getWidth() == width
				&& ((BitmapDrawable) drawable).getBitmap().getHeight() == height;
	}

	private static int resId(Activity activity, int id) {
		// The resource id the shadow records for the drawable the view currently holds.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String html(Activity activity, int id) {
		return shadowOf((WebView) activity.findViewById(id)).getLastLoadData().data;
	}

	private static String text(Activity activity, int id) {
		// Trimmed, so leading or trailing whitespace in the layout does not affect comparisons.
		return ((TextView) activity.findViewById(id)).getText().toString().trim();
	}
}
