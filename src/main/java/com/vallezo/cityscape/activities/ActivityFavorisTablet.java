/*
 * Shows the user's favourite batiments and balades on a tablet in one list, with a header button
 * that swaps which of the two the list holds. onCreate first builds both favourite lists from
 * DataManager, then a custom action bar, then the layout, and the list starts on batiments. The
 * isBatiments flag is shared by the toggle and the item-click handler. It decides both which
 * adapter is shown and which favourites list a tapped position indexes, so the two must change
 * together. A tap stores the chosen item in DataManager before the detail activity starts.
 */
package com.vallezo.cityscape.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.vallezo.cityscape.R;
import com.vallezo.cityscape.adapter.ListAllBaladesAdapter;
import com.vallezo.cityscape.adapter.ListAllBatimentsAdapter;
import com.vallezo.cityscape.data.Consts;
import com.vallezo.cityscape.data.DataManager;
import com.vallezo.cityscape.model.Balade;
import com.vallezo.cityscape.model.Batiment;
import com.vallezo.cityscape.widget.FontTextView;

import java.util.ArrayList;

public class ActivityFavorisTablet extends SherlockActivity{
	
	private Context mContext;
	
	private RelativeLayout mRelativeLayoutChangeType;
	private ListView mListView;
	private ImageView mImageViewType, mImageViewChangeType;
	private LinearLayout mLinearLayoutTop;
	private FontTextView mTextViewTop;
	
	private ListAllBaladesAdapter mBaladesAdapter;
	private ListAllBatimentsAdapter mBatimentsAdapter;
	
	/**
	 * True while the batiments adapter is on screen. It starts true because onCreate attaches the
	 * batiments adapter first, and only the toggle listener flips it.
	 */
	private boolean isBatiments = true;
	
	/**
	 * Holds Balade objects rather than ids, so a tap can pass the object straight to
	 * setCurrentBalade.
	 */
	private ArrayList<Balade> mBaladesFavoris;
	/**
	 * Ids of favourite batiments. Its positions match the rows of mBatimentsAdapter, which is
	 * built from this same list.
	 */
	private ArrayList<Integer> mBatimentsFavoris;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this;
		
		// Collect the balades whose id is in the favourites list
		mBaladesFavoris = new ArrayList<Balade>();
		// The outer loop walks the favourite ids and the inner loop scans every balade, so the
		// result follows the favourites' order. For example, favourites [7, 3] and balades with
		// nids 3, 5 and 7 give [balade 7, balade 3]. An id with no matching balade adds nothing,
		// and an id listed twice adds its balade twice.
		for (int i = 0; i < DataManager.getInstance(mContext).getFavorisBalades().size(); i++) {
			for (int j = 0; j < DataManager.getInstance(mContext).getBalades().size(); j++) {
				if (DataManager.getInstance(mContext).getFavorisBalades().get(i) == DataManager.getInstance(mContext).getBalades().get(j).getNid()) {
					mBaladesFavoris.add(DataManager.getInstance(mContext).getBalades().get(j));
				}
			}
		}
		// Only the favourite batiments of the loaded city, in the favourites' order
		mBatimentsFavoris = DataManager.getInstance(mContext).getBatimentsIdLoaded(DataManager.getInstance(mContext).getFavorisBatiments());
		
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		// Inflated with no parent; it gets fill-parent layout params when it is set on the action
		// bar below.
		RelativeLayout customView = (RelativeLayout) inflater.inflate(R.layout.custom_action_bar, null);
		ImageView buttonMenu = (ImageView) customView.findViewById(R.id.imageViewButtonMenu);
		buttonMenu.setImageResource(R.drawable.icon_back);
		FontTextView backText = (FontTextView) customView.findViewById(R.id.textViewBack);
		FontTextView cityText = (FontTextView) customView.findViewById(R.id.textViewCity);
		// With no detected city, the city text keeps whatever the layout gives it.
		if(DataManager.getInstance(mContext).getVilleDetect() != null) {
			 cityText.setText(DataManager.getInstance(mContext).getVilleDetect().getTitle());
		}
		ImageView buttonInfos = (ImageView) customView.findViewById(R.id.imageViewButtonInfos);
		buttonInfos.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, ActivityInfosTablet.class);
				startActivity(i);
			}
		});
		// One listener is shared by the back icon and the back text, so both just close this
		// screen.
		View.OnClickListener backOnclickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		buttonMenu.setOnClickListener(backOnclickListener);
		backText.setOnClickListener(backOnclickListener);
		ImageView buttonHome = (ImageView) customView.findViewById(R.id.imageViewButtonHome);
		buttonHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Home differs from back only in setting Consts.RESULT_CLOSE as the result before
				// finishing, which a caller that started this screen for a result can read.
				setResult(Consts.RESULT_CLOSE);
				finish();
			}
		});
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.FILL_PARENT);
		// Hiding the home icon, the up arrow and the title, and enabling the custom view, leaves
		// the inflated layout as the only content of the action bar.
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(customView, params);
		
		// The content view must be set before the findViewById calls below, which would otherwise
		// return null.
		setContentView(R.layout.activity_favoris);
		mLinearLayoutTop = (LinearLayout) findViewById(R.id.linearLayoutFavorisTop);
		mImageViewType = (ImageView) findViewById(R.id.imageViewFavorisType);
		mTextViewTop = (FontTextView) findViewById(R.id.textViewFavorisTitle);
		mRelativeLayoutChangeType = (RelativeLayout) findViewById(R.id.relativeLayoutFavorisChangeType);
		mImageViewChangeType = (ImageView) findViewById(R.id.imageViewFavorisChangeType);
		mListView = (ListView) findViewById(R.id.listViewFavoris);
		
		mRelativeLayoutChangeType.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The balades adapter is created on the first switch only and reused after that,
				// while the batiments adapter exists from onCreate on. Each branch also swaps the
				// header icon, colours and title, and flips isBatiments.
				if (isBatiments) {
					if (mBaladesAdapter == null) {
						mBaladesAdapter = new ListAllBaladesAdapter(mContext , mBaladesFavoris);
					}
					mListView.setAdapter(mBaladesAdapter);
					mImageViewType.setImageResource(R.drawable.icon_balades);
					mImageViewChangeType.setImageResource(R.drawable.icon_batiments);
					mLinearLayoutTop.setBackgroundColor(getResources().getColor(R.color.green_balade));
					mRelativeLayoutChangeType.setBackgroundColor(getResources().getColor(R.color.blue_batiment));
					mTextViewTop.setText(getResources().getString(R.string.favoris_balades));
					isBatiments = false;
				}
				else {
					mListView.setAdapter(mBatimentsAdapter);
					mImageViewType.setImageResource(R.drawable.icon_batiments);
					mImageViewChangeType.setImageResource(R.drawable.icon_balades);
					mLinearLayoutTop.setBackgroundColor(getResources().getColor(R.color.blue_batiment));
					mRelativeLayoutChangeType.setBackgroundColor(getResources().getColor(R.color.green_balade));
					mTextViewTop.setText(getResources().getString(R.string.favoris_batiments));
					isBatiments = true;
				}
			}
		});
		
		// The list opens on batiments, matching the initial value of isBatiments.
		mBatimentsAdapter = new ListAllBatimentsAdapter(mContext, mBatimentsFavoris);
		mListView.setAdapter(mBatimentsAdapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (isBatiments) {
					// The tapped position indexes mBatimentsFavoris, the same source the
					// adapter was built from. The entry found there is then used to look up the
					// batiment in getBatiments().
					Batiment batiment = DataManager.getInstance(mContext).getBatiments().get(mBatimentsFavoris.get(position));
					DataManager.getInstance(mContext).setCurrentBatiment(batiment);
					// The loaded favourites and the tapped position are handed to DataManager
					// along with the batiment, for the detail screen to use.
					DataManager.getInstance(mContext).setCurrentBatimentsId(mBatimentsFavoris);
					DataManager.getInstance(mContext).setCurrentBatimentPosition(position);
					Intent intent = new Intent(mContext, ActivityDetailBatimentTablet.class);
					startActivity(intent);
				}
				else {
					// In balades mode the position indexes mBaladesFavoris, the list the balades
					// adapter was built from.
					DataManager.getInstance(mContext).setCurrentBalade(mBaladesFavoris.get(position));
					Intent intent = new Intent(mContext, ActivityDetailBaladeTablet.class);
					startActivity(intent);
				}
			}
		});
	}
}
