/*
 * Tablet full-screen gallery for the current Batiment. It builds the same list of full-screen
 * visual URLs, shows them in a pager with a dot indicator, and can open on a page the caller
 * passes under ARGUMENT_POSITION.
 */
package com.vallezo.cityscape.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.SherlockActivity;
import com.vallezo.cityscape.R;
import com.vallezo.cityscape.adapter.ViewPagerGalleryAdapter;
import com.vallezo.cityscape.data.DataManager;
import com.vallezo.cityscape.model.Batiment;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class ActivtiyGalleryTablet extends SherlockActivity {
	
	private Context mContext;
	private ArrayList<String> mPhotosUrl;
	private ViewPager mViewPager;
	private CirclePageIndicator mIndicator;
	private ViewPagerGalleryAdapter mAdapter;
	/**
	 * -1 means no start page was passed, so the pager stays on its first page.
	 */
	private int mSelectedPosition = -1;
	
	public static final String ARGUMENT_POSITION = "position_gallery";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
        mContext = this;
        // The extras bundle may be absent, so both the bundle and the key are checked before the
        // position is read.
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
        	if(extras.containsKey(ARGUMENT_POSITION)) {
        		mSelectedPosition = extras.getInt(ARGUMENT_POSITION);
        	}
        }
        
        mPhotosUrl = new ArrayList<String>();
        Batiment batiment = DataManager.getInstance(mContext).getCurrentBatiment();
        
        if(batiment != null) {
        	for (int i = 0; i < batiment.getVisuels().size(); i++) {
        		mPhotosUrl.add(batiment.getVisuels().get(i).getUrlFullScreen());
        	}
        }
        
        setContentView(R.layout.activity_gallery);

        mViewPager = (ViewPager) findViewById(R.id.viewpagerGallery);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicatorGallery);
		mAdapter = new ViewPagerGalleryAdapter(mContext, mPhotosUrl);
		mViewPager.setAdapter(mAdapter);
        mIndicator.setViewPager(mViewPager);
        // The start page is applied only when one was passed and it is not above the page count.
        // For example, with five visuals a position of 2 opens the third one.
        if(mSelectedPosition != -1 && mSelectedPosition <= mAdapter.getCount()) {
        	mViewPager.setCurrentItem(mSelectedPosition);
        }
        
	}

}
