/*
 * Shows the current Batiment's visuals full-screen in a swipeable pager with a dot indicator, one
 * page per visual, in the order the Batiment returns them.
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

public class ActivtiyGallerySmartphone extends SherlockActivity {
	
	private Context mContext;
	private ArrayList<String> mPhotosUrl;
	private ViewPager mViewPager;
	private CirclePageIndicator mIndicator;
	private ViewPagerGalleryAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
        mContext = this;
        mPhotosUrl = new ArrayList<String>();
        Batiment batiment = DataManager.getInstance(mContext).getCurrentBatiment();
        
        // With no current Batiment the URL list stays empty and the pager has no pages.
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
        // The indicator is attached only after the adapter is set, because ViewPagerIndicator's
        // setViewPager rejects a pager that has no adapter yet.
        mIndicator.setViewPager(mViewPager);
	}

}
