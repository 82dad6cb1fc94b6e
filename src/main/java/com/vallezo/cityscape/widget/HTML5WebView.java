/*
 * The constructor builds a FrameLayout that stacks the WebView and a hidden container of the same
 * size, then installs a WebChromeClient that swaps the two. When the page asks for a custom view,
 * that view goes into the container, the container is shown and the WebView hidden. Hiding
 * reverses this and notifies the page's callback. inCustomView and hideCustomView let the host
 * check for full screen and leave it.
 */
package com.vallezo.cityscape.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * WebView that can play HTML5 video full screen. getLayout() is the view to show: it holds the
 * WebView and a full-screen container that takes the page's custom view in its place.
 */
public class HTML5WebView extends WebView {

	private FrameLayout mLayout;
	private FrameLayout mCustomViewContainer;
	private View mCustomView;
	private WebChromeClient.CustomViewCallback mCustomViewCallback;
	private MyWebChromeClient mWebChromeClient;

	public HTML5WebView(Context context) {
		super(context);

		mLayout = new FrameLayout(context);
		// The WebView becomes the layout's first child and so already has a parent. The caller
		// must add getLayout() to the screen, not the WebView itself.
		mLayout.addView(this, coverScreenParams());

		mCustomViewContainer = new FrameLayout(context);
		mCustomViewContainer.setVisibility(View.GONE);
		mLayout.addView(mCustomViewContainer, coverScreenParams());

		mWebChromeClient = new MyWebChromeClient();
		// The client is kept in a field so that hideCustomView can call its onHideCustomView
		// directly.
		setWebChromeClient(mWebChromeClient);
		// With a client set, links open inside this view instead of in the browser.
		setWebViewClient(new WebViewClient());

		getSettings().setJavaScriptEnabled(true);
	}

	public FrameLayout getLayout() {
		return mLayout;
	}

	/**
	 * True while the page shows a custom (full-screen) view.
	 */
	public boolean inCustomView() {
		return mCustomView != null;
	}

	public void hideCustomView() {
		// Does nothing when no custom view is showing.
		mWebChromeClient.onHideCustomView();
	}

	private static FrameLayout.LayoutParams coverScreenParams() {
		return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	private class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// Only one custom view at a time: a second one is refused at once.
			if (mCustomView != null) {
				callback.onCustomViewHidden();
				return;
			}

			mCustomViewContainer.addView(view, coverScreenParams());
			mCustomView = view;
			mCustomViewCallback = callback;
			HTML5WebView.this.setVisibility(View.GONE);
			mCustomViewContainer.setVisibility(View.VISIBLE);
		}

		@Override
		public void onHideCustomView() {
			if (mCustomView == null)
				return;

			mCustomViewContainer.removeView(mCustomView);
			mCustomViewContainer.setVisibility(View.GONE);
			// mCustomView is cleared before the callback runs, so by the time the page hears it
			// has left full screen, inCustomView() already returns false.
			mCustomView = null;
			mCustomViewCallback.onCustomViewHidden();
			HTML5WebView.this.setVisibility(View.VISIBLE);
		}
	}
}
