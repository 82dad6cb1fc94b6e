/*
 * The pager keeps its horizontal paging logic. swapXY feeds it every touch with the axes
 * exchanged, so a drag down the screen is read as a drag across it. VerticalPageTransformer then
 * redraws the result, turning each page's horizontal offset into a vertical one.
 */
package com.vallezo.cityscape.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * ViewPager whose pages are stacked and swiped vertically: touches are handed to the pager with
 * x and y swapped, and each page is moved from its horizontal slot to the matching vertical one.
 */
public class VerticalViewPager extends ViewPager {

	public VerticalViewPager(Context context) {
		super(context);
		init();
	}

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setPageTransformer(true, new VerticalPageTransformer());
		// The horizontal edge glow would show on the wrong sides.
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	/**
	 * Cancels the horizontal offset of each page and shifts it vertically by the same fraction
	 * of the height instead.
	 */
	private static class VerticalPageTransformer implements ViewPager.PageTransformer {

		@Override
		public void transformPage(View page, float position) {
			// At position 1, a page the pager placed one width to the right is moved back by one
			// width and down by one height. At 0 it stays put; at -0.5 it sits half a page up.
			page.setTranslationX(page.getWidth() * -position);
			page.setTranslationY(page.getHeight() * position);
		}
	}

	/**
	 * Swaps the event's x and y, scaled to the other axis, so a vertical drag reads as a
	 * horizontal one. Calling it twice gives back the original event.
	 */
	private MotionEvent swapXY(MotionEvent ev) {
		float width = getWidth();
		float height = getHeight();

		// Example on a 400 x 800 view: a touch at (100, 400) becomes (200, 200), and swapping
		// again gives back (100, 400).
		float newX = (ev.getY() / height) * width;
		float newY = (ev.getX() / width) * height;

		ev.setLocation(newX, newY);

		return ev;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
		// The event goes on to the children when not intercepted, so it gets its own axes back.
		swapXY(ev);
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(swapXY(ev));
	}
}
