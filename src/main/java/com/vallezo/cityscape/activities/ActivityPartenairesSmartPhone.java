/*
 * A partners screen records an analytics page view, closes when the back image is tapped, and
 * shows partner HTML supplied by DataManager in a WebView.
 */
package com.vallezo.cityscape.activities;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.vallezo.cityscape.R;
import com.vallezo.cityscape.data.DataManager;

public class ActivityPartenairesSmartPhone extends SherlockActivity {

	//UI
	private Context			mContext;
	private ImageView		mImageViewBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this;
		
		EasyTracker.getInstance().setContext(mContext);
		EasyTracker.getTracker().sendView("Page Partenaires");
		
		setContentView(R.layout.activity_partenaires);
		
		mImageViewBack = (ImageView)findViewById(R.id.imageViewListAllBack);
		mImageViewBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		WebView webView = (WebView)findViewById(R.id.webViewPartenaires);
		// A transparent background lets the layout behind show through the HTML.
		webView.setBackgroundColor(Color.TRANSPARENT);
		// The charset is given in the MIME type, and the encoding argument is null, so the string
		// is loaded as plain HTML text.
		webView.loadData(DataManager.getInstance(mContext).getHtmlPartenaires(), "text/html; charset=UTF-8", null);
	}
}
