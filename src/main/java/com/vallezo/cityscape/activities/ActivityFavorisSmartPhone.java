/*
 * Lists the user's favourite buildings or favourite walks in one ListView, with a header button
 * that toggles between the two lists. onCreate builds both lists from DataManager and starts on
 * buildings. The toggle swaps the adapter, colours, icon and title, and flips isBatiments. The
 * item click handler reads that same flag to decide which list the tapped position indexes. Before
 * opening a detail screen, the click handler stores the selection in DataManager.
 */
package com.vallezo.cityscape.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockActivity;
import com.vallezo.cityscape.R;
import com.vallezo.cityscape.adapter.ListAllBaladesAdapterSmartphone;
import com.vallezo.cityscape.adapter.ListAllBatimentsAdapterSmartphone;
import com.vallezo.cityscape.data.DataManager;
import com.vallezo.cityscape.model.Balade;
import com.vallezo.cityscape.model.Batiment;
import com.vallezo.cityscape.widget.FontTextView;

import java.util.ArrayList;

/**
 * Cette activite permet d'afficher la liste des batiments et des balades enregistres dans les favoris de l'utilisateur.
 * 
 *
 */
public class ActivityFavorisSmartPhone extends SherlockActivity {

	private Context mContext;

	private LinearLayout mLinearLayoutTop;
	private ImageView mImageViewBack;
	private FontTextView mTextViewTop;
	private RelativeLayout mRelativeLayoutChangeType;
	private ImageView mImageViewChangeType;

	private ListView mListView;

	private ListAllBatimentsAdapterSmartphone mBatimentsAdapter;
	private ListAllBaladesAdapterSmartphone mBaladesAdapter;

	/**
	 * The walk list holds the walk objects themselves, while the building list holds ids that are
	 * looked up in getBatiments() on click.
	 */
	private ArrayList<Balade> mBaladesFavoris;
	private ArrayList<Integer> mBatimentsFavoris;

	/**
	 * Shared by the toggle and the item click handler: it tells which list is shown, and so which
	 * list a tapped position refers to.
	 */
	private boolean isBatiments = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mBaladesFavoris = new ArrayList<Balade>();
		// Each favourite walk id is compared with the nid of every loaded walk, so the result
		// follows the favourites' order and drops ids that match no loaded walk.
		for (int i = 0; i < DataManager.getInstance(mContext).getFavorisBalades().size(); i++) {
			for (int j = 0; j < DataManager.getInstance(mContext).getBalades().size(); j++) {
				if (DataManager.getInstance(mContext).getFavorisBalades().get(i) == DataManager.getInstance(mContext)
						.getBalades().get(j).getNid()) {
					mBaladesFavoris.add(DataManager.getInstance(mContext).getBalades().get(j));
				}
			}
		}
		// Only the favourite buildings of the loaded city, in the favourites' order.
		mBatimentsFavoris = DataManager.getInstance(mContext).getBatimentsIdLoaded(
				DataManager.getInstance(mContext).getFavorisBatiments());

		setContentView(R.layout.activity_favoris);
		mLinearLayoutTop = (LinearLayout) findViewById(R.id.linearLayoutFavorisTop);
		mImageViewBack = (ImageView) findViewById(R.id.imageViewFavorisBack);
		mTextViewTop = (FontTextView) findViewById(R.id.textViewFavorisTitle);
		mRelativeLayoutChangeType = (RelativeLayout) findViewById(R.id.relativeLayoutFavorisChangeType);
		mImageViewChangeType = (ImageView) findViewById(R.id.imageViewFavorisChangeType);
		mListView = (ListView) findViewById(R.id.listViewFavoris);

		mImageViewBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mRelativeLayoutChangeType.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isBatiments) {
					// The walks adapter is built on the first switch only and reused after that;
					// the buildings adapter is built once in onCreate.
					if (mBaladesAdapter == null) {
						mBaladesAdapter = new ListAllBaladesAdapterSmartphone(mContext, mBaladesFavoris);
					}
					mListView.setAdapter(mBaladesAdapter);
					mImageViewChangeType.setImageResource(R.drawable.icon_batiments);
					mLinearLayoutTop.setBackgroundColor(getResources().getColor(R.color.green_balade));
					mRelativeLayoutChangeType.setBackgroundColor(getResources().getColor(R.color.blue_batiment));
					mTextViewTop.setText(getResources().getString(R.string.favoris_balades));
					isBatiments = false;
				} else {
					// Switching back reuses mBatimentsAdapter, which is already set before any
					// click can reach this branch.
					mListView.setAdapter(mBatimentsAdapter);
					mImageViewChangeType.setImageResource(R.drawable.icon_balades);
					mLinearLayoutTop.setBackgroundColor(getResources().getColor(R.color.blue_batiment));
					mRelativeLayoutChangeType.setBackgroundColor(getResources().getColor(R.color.green_balade));
					mTextViewTop.setText(getResources().getString(R.string.favoris_batiments));
					isBatiments = true;
				}
			}
		});

		// The screen opens on the buildings list, matching the initial true value of isBatiments.
		mBatimentsAdapter = new ListAllBatimentsAdapterSmartphone(mContext, mBatimentsFavoris);
		mListView.setAdapter(mBatimentsAdapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (isBatiments) {
					
					// Here position indexes mBatimentsFavoris, whose values are keys into
					// getBatiments().
					Batiment batiment = DataManager.getInstance(mContext).getBatiments()
							.get(mBatimentsFavoris.get(position));

					// The favourite ids and the tapped position are stored along with the
					// building, so the detail screen works within the favourites list rather than
					// within every building.
					DataManager.getInstance(mContext).setCurrentBatiment(batiment);
					DataManager.getInstance(mContext).setCurrentBatimentsId(mBatimentsFavoris);
					DataManager.getInstance(mContext).setCurrentBatimentPosition(position);

					Intent i = new Intent(mContext, ActivityDetailBatimentSmartphone.class);
					startActivity(i);
				} else {
					// The tapped walk becomes the current walk in DataManager before the walk
					// detail screen opens.
					DataManager.getInstance(mContext).setCurrentBalade(mBaladesFavoris.get(position));
					Intent i = new Intent(mContext, ActivityDetailBaladeSmarphone.class);
					startActivity(i);
				}
			}
		});
	}

}
