/*
 * Shows the help document in a WebView on a tablet, under the same custom action bar as the other
 * tablet screens but with only the back controls left. The action bar is set up first. Then a
 * WebView is built in code and becomes the whole content view.
 */
package com.vallezo.cityscape.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.vallezo.cityscape.R;
import com.vallezo.cityscape.data.DataManager;
import com.vallezo.cityscape.widget.FontTextView;

public class ActivityInfosTablet extends SherlockActivity {
	
	private Context mContext;
	
	/**
	 * The lint warning about enabling JavaScript is suppressed because the WebView below turns it
	 * on.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this;
		
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		RelativeLayout customView = (RelativeLayout) inflater.inflate(R.layout.custom_action_bar, null);
		ImageView buttonMenu = (ImageView) customView.findViewById(R.id.imageViewButtonMenu);
		buttonMenu.setImageResource(R.drawable.icon_back);
		FontTextView backText = (FontTextView) customView.findViewById(R.id.textViewBack);
		FontTextView cityText = (FontTextView) customView.findViewById(R.id.textViewCity);
		// Leaves the layout's default city text when no city has been detected.
		if(DataManager.getInstance(mContext).getVilleDetect() != null) {
			 cityText.setText(DataManager.getInstance(mContext).getVilleDetect().getTitle());
		}
		View.OnClickListener backOnclickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		buttonMenu.setOnClickListener(backOnclickListener);
		backText.setOnClickListener(backOnclickListener);
		ImageView buttonInfos = (ImageView) customView.findViewById(R.id.imageViewButtonInfos);
		// Info and home are hidden, so this screen can only be left by the back icon, the back
		// text or the system back key.
		buttonInfos.setVisibility(View.GONE);
		ImageView buttonHome = (ImageView) customView.findViewById(R.id.imageViewButtonHome);
		buttonHome.setVisibility(View.GONE);
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.FILL_PARENT);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(customView, params);
		
		final WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// Zoom controls are turned off, and the single-column layout algorithm fits the content
		// into the view's width.
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		
		// The help PDF is shown through the Google Docs viewer
		webView.loadUrl("https://docs.google.com/gview?embedded=true&url=http://www.appstudio.example/docs/help.pdf");
		
		// The WebView itself becomes the content view, so this screen uses no layout resource and
		// shows nothing else below the action bar.
		setContentView(webView);
	}
}
