/*
 * Shows a video page in an HTML5WebView below a custom action bar with back, home and help
 * buttons. The URL comes from the ARGUMENT_URL extra: onCreate loads it or restores the saved
 * WebView state, onStop blanks the page and onRestart loads the URL again. The video therefore
 * plays only while the screen is visible. The back key first leaves a full-screen video before it
 * closes the screen.
 */
package com.vallezo.cityscape.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.vallezo.cityscape.R;
import com.vallezo.cityscape.data.DataManager;
import com.vallezo.cityscape.widget.FontTextView;
import com.vallezo.cityscape.widget.HTML5WebView;

/**
 * Plays the video page at the given URL in an HTML5WebView under the app's custom action bar.
 */
public class ActivityVideo extends SherlockActivity {

	private HTML5WebView mWebView;
	private Context mContext;
	/**
	 * Stays null when the intent carries no ARGUMENT_URL extra; both onCreate and onRestart load
	 * it.
	 */
	private String mVideoUrl;
	
	/**
	 * Intent extra key under which callers pass the URL to play.
	 */
	public static final String ARGUMENT_URL = "argument_url";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this;
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			if(extras.containsKey(ARGUMENT_URL)) {
				mVideoUrl = extras.getString(ARGUMENT_URL);
			}
		}

		LayoutInflater inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the layout's own root size is dropped; setCustomView below
		// gives it MATCH_PARENT in both directions instead.
		RelativeLayout customView = (RelativeLayout) inflator.inflate(R.layout.custom_action_bar, null);
		ImageView buttonMenu = (ImageView) customView.findViewById(R.id.imageViewButtonMenu);
		// The layout's menu button is shown as a back arrow here and, like the back text, finishes
		// the screen.
		buttonMenu.setImageResource(R.drawable.icon_back);
		FontTextView backText = (FontTextView) customView.findViewById(R.id.textViewBack);
		FontTextView cityText = (FontTextView) customView.findViewById(R.id.textViewCity);
		// The title shows the city that DataManager holds as the detected one.
		cityText.setText(DataManager.getInstance(mContext).getVilleDetect().getTitle());
		
		ImageView buttonInfos = (ImageView) customView.findViewById(R.id.imageViewButtonInfos);
		buttonInfos.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the tablet help screen from both the tablet and the phone versions of this
				// screen.
				Intent i = new Intent(mContext, ActivityInfosTablet.class);
				ActivityVideo.this.startActivity(i);
			}
		});
		
		// One listener serves both the arrow and the back text.
		OnClickListener backOnclickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
            	ActivityVideo.this.finish();
            }
        };
		
        buttonMenu.setOnClickListener(backOnclickListener);
        backText.setOnClickListener(backOnclickListener);
        
        ImageView buttonHome = (ImageView) customView.findViewById(R.id.imageViewButtonHome);
		buttonHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before finish so the caller receives RESULT_OK instead of the default
				// cancelled result.
				setResult(Activity.RESULT_OK);
				ActivityVideo.this.finish();
			}
		});
		
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
	            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The home icon, up arrow and title are turned off so the custom view alone fills the bar.
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(customView, params);

		mWebView = new HTML5WebView(this);

		// On recreation the saved WebView state is restored instead of loading the player page
		// again.
		if(savedInstanceState != null) {
			mWebView.restoreState(savedInstanceState);
		} else {
			mWebView.loadUrl(mVideoUrl);
		}

		setContentView(mWebView.getLayout());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with restoreState in onCreate.
		mWebView.saveState(outState);
	}

	@Override
	public void onStop() {
		super.onStop();
		
		// Cancels any load still in progress before the blank page replaces it.
		mWebView.stopLoading();
		// Loading a blank page once the screen is no longer visible stops the video and its sound
		// from playing on in the background.
		mWebView.loadUrl("about:blank");
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// The screen is visible again: the player page blanked in onStop is loaded again.
		mWebView.loadUrl(mVideoUrl);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While a video is full screen, back first leaves full screen instead of closing the
		// activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.inCustomView()) {
			// Returning true consumes the event, so the activity's default back handling never
			// runs for this press.
			mWebView.hideCustomView();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
