/*
 * Shows the partners page on tablets. It inflates and wires a custom action bar, then renders the
 * partners HTML held by DataManager in a WebView below it. The bar's back icon and back text both
 * close the screen, the home icon closes it with a result code, and the info icon opens the tablet
 * info screen. A page view is sent to analytics each time the activity is created.
 */
package com.vallezo.cityscape.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.vallezo.cityscape.R;
import com.vallezo.cityscape.data.Consts;
import com.vallezo.cityscape.data.DataManager;
import com.vallezo.cityscape.widget.FontTextView;

public class ActivityPartenairesTablet extends SherlockActivity {

	Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        mContext = this;
        
        // The tracker is given this activity as its context before the page view is sent through
        // it.
        EasyTracker.getInstance().setContext(mContext);
        EasyTracker.getTracker().sendView("Page Partenaires");
        
        LayoutInflater inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout customView = (RelativeLayout) inflator.inflate(R.layout.custom_action_bar, null);
		ImageView buttonMenu = (ImageView) customView.findViewById(R.id.imageViewButtonMenu);
		buttonMenu.setImageResource(R.drawable.icon_back);
		FontTextView backText = (FontTextView) customView.findViewById(R.id.textViewBack);
		FontTextView cityText = (FontTextView) customView.findViewById(R.id.textViewCity);
		
		// When no city has been detected, the city label keeps whatever text the layout gives it.
		if(DataManager.getInstance(mContext).getVilleDetect() != null) {
			cityText.setText(DataManager.getInstance(mContext).getVilleDetect().getTitle());
		}
		
		ImageView buttonInfos = (ImageView) customView.findViewById(R.id.imageViewButtonInfos);
		buttonInfos.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, ActivityInfosTablet.class);
				ActivityPartenairesTablet.this.startActivity(i);
			}
		});
		
		// One listener is shared so the back icon and the back text behave the same way: both just
		// finish, and neither sets a result.
		OnClickListener backOnclickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
            	ActivityPartenairesTablet.this.finish();
            }
        };
		
        buttonMenu.setOnClickListener(backOnclickListener);
        backText.setOnClickListener(backOnclickListener);
        
        ImageView buttonHome = (ImageView) customView.findViewById(R.id.imageViewButtonHome);
		buttonHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A caller that started this screen for a result gets RESULT_CLOSE here and no
				// result from the back path, so it can tell a home tap apart from a back tap.
				setResult(Consts.RESULT_CLOSE);
				ActivityPartenairesTablet.this.finish();
			}
		});
		
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
	            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The home icon, up arrow and title are all hidden so only the custom view shows, and the
		// MATCH_PARENT params make it span the whole bar.
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(customView, params);
        
        setContentView(R.layout.activity_partenaires);

        WebView webView = (WebView) findViewById(R.id.webViewPartenaires);
        // A transparent background lets the layout's own background show behind the HTML.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.loadData(DataManager.getInstance(mContext).getHtmlPartenaires(), "text/html; charset=UTF-8", null);
	}
	
}
