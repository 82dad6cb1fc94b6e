/*
 * Feeds every touch on the view to one GestureDetector. Its inner listener claims each down and,
 * on a fling, compares the first and last events of the gesture by distance and speed. The
 * dominant axis and the sign of the move pick one of the four onSwipe hooks. onTouch returns
 * whatever the detector reports, which is true for the claimed down and for a fling that became a
 * swipe.
 */
package com.vallezo.cityscape.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

/**
 * Touch listener that turns flings into swipes left, right, up or down. Subclasses override the
 * onSwipe methods they need; the others do nothing.
 */
public class OnSwipeTouchListener implements OnTouchListener {

	/**
	 * Minimum distance in pixels along the winning axis; the test is strict, so a move of exactly
	 * 100 px is not a swipe.
	 */
	private static final int SWIPE_THRESHOLD = 100;
	/**
	 * Minimum fling speed in pixels per second on the winning axis, also compared strictly.
	 */
	private static final int SWIPE_VELOCITY_THRESHOLD = 100;

	private final GestureDetector mGestureDetector;

	public OnSwipeTouchListener(Context ctx) {
		mGestureDetector = new GestureDetector(ctx, new GestureListener());
	}

	public GestureDetector getGestureDetector() {
		return mGestureDetector;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	public void onSwipeLeft() {
	}

	public void onSwipeRight() {
	}

	public void onSwipeTop() {
	}

	public void onSwipeBottom() {
	}

	private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			// Claiming the down event lets the detector see the rest of the gesture, and so the
			// fling.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean result = false;
			try {
				// y grows downward, so a positive diffY is a move down and a positive diffX a move
				// right. Example: from (50, 400) to (300, 420) gives diffX 250 and diffY 20, so
				// the x axis wins and, if fast enough, onSwipeRight runs. A tie between the axes
				// goes to the vertical branch.
				float diffY = e2.getY() - e1.getY();
				float diffX = e2.getX() - e1.getX();
				// The larger of the two moves decides the axis; a move under SWIPE_THRESHOLD or
				// slower than SWIPE_VELOCITY_THRESHOLD on that axis is no swipe.
				if (Math.abs(diffX) > Math.abs(diffY)) {
					if (Math.abs(diffX) > SWIPE_THRESHOLD
							&& Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
						if (diffX > 0) {
							onSwipeRight();
						} else {
							onSwipeLeft();
						}
						result = true;
					}
				} else if (Math.abs(diffY) > SWIPE_THRESHOLD
						&& Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
					if (diffY > 0) {
						onSwipeBottom();
					} else {
						onSwipeTop();
					}
					result = true;
				}
			} catch (Exception exception) {
				// Any exception while reading the events is printed, and the fling is reported as
				// not handled.
				exception.printStackTrace();
			}
			return result;
		}
	}
}
