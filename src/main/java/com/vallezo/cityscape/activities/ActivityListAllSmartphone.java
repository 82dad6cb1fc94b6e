/*
 * Shows one full list on a smartphone: batiments, balades or news, chosen by the list type read
 * from DataManager. initListView reads that type once to style the header and attach the matching
 * adapter. The item-click handler reads it again on each tap to decide what the tapped position
 * indexes. Batiments and balades open a detail screen after their item is stored in DataManager,
 * while news opens its web page through an ACTION_VIEW intent.
 */
package com.vallezo.cityscape.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.vallezo.cityscape.R;
import com.vallezo.cityscape.adapter.ListActualitesAdapterSmartphone;
import com.vallezo.cityscape.adapter.ListAllBaladesAdapterSmartphone;
import com.vallezo.cityscape.adapter.ListAllBatimentsAdapterSmartphone;
import com.vallezo.cityscape.data.Consts;
import com.vallezo.cityscape.data.DataManager;
import com.vallezo.cityscape.model.Actualite;
import com.vallezo.cityscape.model.Balade;
import com.vallezo.cityscape.model.Batiment;
import com.vallezo.cityscape.widget.FontTextView;

public class ActivityListAllSmartphone extends SherlockActivity {
	
	private Context mContext;
	
	private ListView mListView;
	
	private ImageView mImageViewType, mImageViewBack;
	private LinearLayout mLinearLayoutTop;
	private FontTextView mTextViewTitle;
	
	private ListAllBatimentsAdapterSmartphone mBatimentsAdapter;
	private ListAllBaladesAdapterSmartphone mBaladesAdapter;
	private ListActualitesAdapterSmartphone mActualitesAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this;
		
		// Set before the views are looked up and before initListView, which uses them.
		setContentView(R.layout.activity_list_all);
		
		mListView = (ListView) findViewById(R.id.listViewListAll);
		mImageViewType = (ImageView) findViewById(R.id.imageViewListAllType);
		mTextViewTitle = (FontTextView) findViewById(R.id.textViewListAllTitle);
		mLinearLayoutTop = (LinearLayout) findViewById(R.id.linearLayoutListAllTop);
		mImageViewBack = (ImageView) findViewById(R.id.imageViewListAllBack);
		
		// Must run after the view lookups above, because it styles mLinearLayoutTop,
		// mImageViewType and mTextViewTitle and sets the list's adapter.
		initListView();
		
		mImageViewBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// 0: batiments, 1: balades, 2: actualites
				switch (DataManager.getInstance(mContext).getCurrentListType()) {
				case Consts.LIST_TYPE_BATIMENTS:
					// Rows follow getAllBatimentsId(), the same list the batiments adapter was
					// given, so the position picks an id and that id fetches the batiment. The
					// whole id list and the position are stored too, for the detail screen.
					Batiment batiment = DataManager.getInstance(mContext).getBatiments().get(DataManager.getInstance(mContext).getAllBatimentsId().get(position));
					DataManager.getInstance(mContext).setCurrentBatiment(batiment);
					DataManager.getInstance(mContext).setCurrentBatimentsId(DataManager.getInstance(mContext).getAllBatimentsId());
					DataManager.getInstance(mContext).setCurrentBatimentPosition(position);
					
					Intent intent = new Intent(mContext, ActivityDetailBatimentSmartphone.class);
					startActivity(intent);
					break;
				case Consts.LIST_TYPE_BALADES:
					// Balade rows follow getBalades() directly, so the position indexes it with no
					// id step.
					DataManager.getInstance(mContext).setCurrentBalade(DataManager.getInstance(mContext).getBalades().get(position));
					Intent j = new Intent(mContext, ActivityDetailBaladeSmarphone.class);
					startActivity(j);
					break;
				case Consts.LIST_TYPE_NEWS:
					Actualite actu = DataManager.getInstance(mContext).getActualites().get(position);
					// The address is the node id followed by a language parameter chosen by
					// isFrench. For example, an item with id 42 ends in 42?lang=fr in French and
					// 42?lang=en otherwise.
					String actuUrl = "http://www.cityguide.example/node/" + actu.getNId() + "?lang=";
					if(DataManager.getInstance(mContext).isFrench()) {
						actuUrl = actuUrl + "fr";
					} else {
						actuUrl = actuUrl + "en";
					}
					Log.d("NEWS URL", "=========>" + actuUrl);
					// ACTION_VIEW with the parsed URL lets the system pick an app that can open
					// the page.
					Intent k = new Intent(Intent.ACTION_VIEW);
					k.setData(Uri.parse(actuUrl));
					startActivity(k);
					break;
				// An unknown type does nothing on a tap, matching initListView, which leaves the
				// list without an adapter in that case.
				default:
					break;
				}
			}
		});
	}
	
	private void initListView() {
		switch (DataManager.getInstance(mContext).getCurrentListType()) {
		case Consts.LIST_TYPE_BATIMENTS:
			mLinearLayoutTop.setBackgroundColor(getResources().getColor(R.color.blue_batiment));
			mImageViewType.setImageResource(R.drawable.icon_batiments);
			mTextViewTitle.setText(getResources().getString(R.string.list_batiments));
			// Both this adapter and the click handler use getAllBatimentsId(), which keeps rows
			// and positions aligned.
			mBatimentsAdapter = new ListAllBatimentsAdapterSmartphone(mContext, DataManager.getInstance(mContext).getAllBatimentsId());
			mListView.setAdapter(mBatimentsAdapter);
			break;
		case Consts.LIST_TYPE_BALADES:
			mLinearLayoutTop.setBackgroundColor(getResources().getColor(R.color.green_balade));
			mImageViewType.setImageResource(R.drawable.icon_balades);
			mTextViewTitle.setText(getResources().getString(R.string.list_balades));
			mBaladesAdapter = new ListAllBaladesAdapterSmartphone(mContext, DataManager.getInstance(mContext).getBalades());
			mListView.setAdapter(mBaladesAdapter);
			break;
		case Consts.LIST_TYPE_NEWS:
			// The tracker is given a context before getTracker is called, and a screen view is
			// sent only when the news list is shown.
			EasyTracker.getInstance().setContext(mContext);
			EasyTracker.getTracker().sendView("Page News");
			mLinearLayoutTop.setBackgroundColor(getResources().getColor(R.color.purple_news));
			mImageViewType.setImageResource(R.drawable.icon_news);
			mTextViewTitle.setText(getResources().getString(R.string.list_actualites));
			mActualitesAdapter = new ListActualitesAdapterSmartphone(mContext, DataManager.getInstance(mContext).getActualites());
			mListView.setAdapter(mActualitesAdapter);
			break;
		default:
			break;
		}
	}
}
