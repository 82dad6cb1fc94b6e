/*
 * A ViewGroup whose two children, a handle and a content panel, are found by id after inflation.
 * onMeasure sizes the content to the space the handle leaves. layoutChildren places both children
 * from mDirection and mExpanded. open and close flip mExpanded, toggle the content's visibility,
 * lay the children out again at once and tell the listeners. Movement is immediate, with no
 * animation or drag.
 */
package com.vallezo.cityscape.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.vallezo.cityscape.R;

/**
 * Sliding drawer that opens from any edge: app:direction names the way the content slides out,
 * app:handle and app:content name its two children. Closed, only the handle shows, at the edge
 * the drawer opens from; a tap on the handle opens or closes it.
 */
public class MultiDirectionSlidingDrawer extends ViewGroup {

	/**
	 * Values of the app:direction attribute.
	 */
	private static final int DIRECTION_TOP_TO_BOTTOM = 0;
	private static final int DIRECTION_BOTTOM_TO_TOP = 1;
	private static final int DIRECTION_LEFT_TO_RIGHT = 2;
	private static final int DIRECTION_RIGHT_TO_LEFT = 3;

	/**
	 * One of the DIRECTION_ values; the switch default lays out any other value like
	 * bottom-to-top.
	 */
	private int mDirection;
	/**
	 * Resource ids from app:handle and app:content, 0 when the attribute is absent;
	 * onFinishInflate resolves them into mHandle and mContent.
	 */
	private int mHandleId;
	private int mContentId;

	private View mHandle;
	private View mContent;

	/**
	 * Read by layoutChildren to choose the open or closed position; only open and close change it.
	 */
	private boolean mExpanded = false;

	private OnDrawerOpenListener mOnDrawerOpenListener;
	private OnDrawerCloseListener mOnDrawerCloseListener;

	/**
	 * Told once the drawer is open.
	 */
	public interface OnDrawerOpenListener {
		void onDrawerOpened();
	}

	/**
	 * Told once the drawer is closed.
	 */
	public interface OnDrawerCloseListener {
		void onDrawerClosed();
	}

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiDirectionSlidingDrawer,
				defStyle, 0);
		// Without app:direction the drawer opens from the bottom upward.
		mDirection = a.getInt(R.styleable.MultiDirectionSlidingDrawer_direction,
				DIRECTION_BOTTOM_TO_TOP);
		mHandleId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_handle, 0);
		mContentId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_content, 0);
		a.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mHandle = findViewById(mHandleId);
		mContent = findViewById(mContentId);

		// The click handler is the only built-in way to toggle; open and close can also be called
		// directly.
		mHandle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mExpanded) {
					close();
				} else {
					open();
				}
			}
		});

		// The drawer starts closed.
		mContent.setVisibility(View.INVISIBLE);
	}

	private boolean isVertical() {
		return mDirection == DIRECTION_TOP_TO_BOTTOM || mDirection == DIRECTION_BOTTOM_TO_TOP;
	}

	/**
	 * The drawer takes the whole size it is given. The handle keeps its own size; the content
	 * gets what the handle leaves along the sliding axis, and the whole size across it.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// The handle is measured against the drawer's own specs, so its layout params decide its
		// size.
		measureChild(mHandle, widthMeasureSpec, heightMeasureSpec);

		int contentWidth = widthSize;
		int contentHeight = heightSize;
		if (isVertical()) {
			// Example: a vertical drawer 800 px tall with a 50 px handle leaves the content 750
			// px. max keeps the result at 0 when the handle is taller than the drawer.
			contentHeight = Math.max(0, heightSize - mHandle.getMeasuredHeight());
		} else {
			contentWidth = Math.max(0, widthSize - mHandle.getMeasuredWidth());
		}
		LayoutParams lp = mContent.getLayoutParams();
		// getChildMeasureSpec applies the content's layout params: MATCH_PARENT gets exactly the
		// computed size, WRAP_CONTENT at most that size, and a fixed size its own value.
		mContent.measure(
				getChildMeasureSpec(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
						0, lp.width),
				getChildMeasureSpec(MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY),
						0, lp.height));

		setMeasuredDimension(widthSize, heightSize);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Only the bounds come from this call; the children keep the measured sizes from
		// onMeasure.
		layoutChildren(r - l, b - t);
	}

	/**
	 * Places the content against the edge it opens from (open) or just past that edge, outside
	 * the drawer (closed), and the handle against the content's inner side. Both are centred
	 * across the sliding axis.
	 */
	private void layoutChildren(int width, int height) {
		int handleWidth = mHandle.getMeasuredWidth();
		int handleHeight = mHandle.getMeasuredHeight();
		int contentWidth = mContent.getMeasuredWidth();
		int contentHeight = mContent.getMeasuredHeight();

		int handleLeft;
		int handleTop;
		int contentLeft;
		int contentTop;

		switch (mDirection) {
		case DIRECTION_TOP_TO_BOTTOM:
			contentLeft = (width - contentWidth) / 2;
			// Closed, the content sits fully above the top edge and the handle at the top; open,
			// the handle hangs just below the content.
			contentTop = mExpanded ? 0 : -contentHeight;
			handleLeft = (width - handleWidth) / 2;
			handleTop = contentTop + contentHeight;
			break;
		case DIRECTION_LEFT_TO_RIGHT:
			contentLeft = mExpanded ? 0 : -contentWidth;
			contentTop = (height - contentHeight) / 2;
			handleLeft = contentLeft + contentWidth;
			handleTop = (height - handleHeight) / 2;
			break;
		case DIRECTION_RIGHT_TO_LEFT:
			// Closed, the content starts at the right edge and the handle sits just inside it.
			contentLeft = mExpanded ? width - contentWidth : width;
			contentTop = (height - contentHeight) / 2;
			handleLeft = contentLeft - handleWidth;
			handleTop = (height - handleHeight) / 2;
			break;
		case DIRECTION_BOTTOM_TO_TOP:
		default:
			contentLeft = (width - contentWidth) / 2;
			// Example: with height 800, content 600 and handle 50, closed puts the content top at
			// 800 and the handle top at 750; open puts them at 200 and 150.
			contentTop = mExpanded ? height - contentHeight : height;
			handleLeft = (width - handleWidth) / 2;
			handleTop = contentTop - handleHeight;
			break;
		}

		mContent.layout(contentLeft, contentTop, contentLeft + contentWidth,
				contentTop + contentHeight);
		mHandle.layout(handleLeft, handleTop, handleLeft + handleWidth, handleTop + handleHeight);
	}

	/**
	 * Opens the drawer at once, then tells the open listener if it was closed.
	 */
	public void open() {
		mContent.setVisibility(View.VISIBLE);
		boolean wasExpanded = mExpanded;
		mExpanded = true;
		// The children move now, without waiting for the next layout pass.
		layoutChildren(getWidth(), getHeight());
		invalidate();

		// Calling open when already open repeats the layout but sends no second notice.
		if (!wasExpanded && mOnDrawerOpenListener != null) {
			mOnDrawerOpenListener.onDrawerOpened();
		}
	}

	/**
	 * Closes the drawer at once, then tells the close listener if it was open.
	 */
	public void close() {
		// The content is made invisible as well as moved out, so it is not drawn while closed.
		mContent.setVisibility(View.INVISIBLE);
		boolean wasExpanded = mExpanded;
		mExpanded = false;
		layoutChildren(getWidth(), getHeight());
		invalidate();

		if (wasExpanded && mOnDrawerCloseListener != null) {
			mOnDrawerCloseListener.onDrawerClosed();
		}
	}

	public boolean isOpened() {
		return mExpanded;
	}

	public void setOnDrawerOpenListener(OnDrawerOpenListener onDrawerOpenListener) {
		mOnDrawerOpenListener = onDrawerOpenListener;
	}

	public void setOnDrawerCloseListener(OnDrawerCloseListener onDrawerCloseListener) {
		mOnDrawerCloseListener = onDrawerCloseListener;
	}
}
