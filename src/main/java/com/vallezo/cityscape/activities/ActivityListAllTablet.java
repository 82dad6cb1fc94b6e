/*
 * A tablet screen lists buildings (batiments), balades or news, whichever list type the
 * DataManager singleton currently holds. A custom action bar view replaces the default bar and
 * offers back, home and info buttons. initListView reads the list type once to set the header
 * colour, icon, title and adapter. The item click listener reads the same list type again and
 * looks up the clicked entry in the same DataManager list the adapter was given, so the order
 * shown and the order used on click must stay the same.
 */
package com.vallezo.cityscape.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.vallezo.cityscape.R;
import com.vallezo.cityscape.adapter.ListActualitesAdapter;
import com.vallezo.cityscape.adapter.ListAllBaladesAdapter;
import com.vallezo.cityscape.adapter.ListAllBatimentsAdapter;
import com.vallezo.cityscape.data.Consts;
import com.vallezo.cityscape.data.DataManager;
import com.vallezo.cityscape.model.Actualite;
import com.vallezo.cityscape.model.Batiment;
import com.vallezo.cityscape.widget.FontTextView;

public class ActivityListAllTablet extends SherlockActivity {
	
	//UI
	private ListView 					mListView;
	private LinearLayout 				mLinearLayoutTop;
	private ImageView					mImageViewType;
	private ImageView					mImageViewLogo;
	private FontTextView				mTextViewTitle;
	
	/**
	 * mContext is the activity itself; the anonymous listeners below use it wherever a Context is
	 * needed. Only the adapter matching the current list type is ever created.
	 */
	private Context						mContext;
	private ListAllBaladesAdapter		mBaladesAdapter;
	private ListAllBatimentsAdapter		mBatimentsAdapter;
	private ListActualitesAdapter		mActualitesAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this;
		
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);			
		// Inflated with no parent, so the view's size comes from the LayoutParams later passed to
		// setCustomView.
		RelativeLayout customView = (RelativeLayout)inflater.inflate(R.layout.custom_action_bar, null);
		
    	ImageView buttonMenu = (ImageView)customView.findViewById(R.id.imageViewButtonMenu);
    	// The menu button is reused as a back arrow by swapping its image.
    	buttonMenu.setImageResource(R.drawable.icon_back);
    	
    	FontTextView backText = (FontTextView)customView.findViewById(R.id.textViewBack);
    	
    	FontTextView cityText = (FontTextView)customView.findViewById(R.id.textViewCity);
    	// When no city is detected, the city label keeps its layout text.
    	if(DataManager.getInstance(mContext).getVilleDetect()!=null)
    		cityText.setText(DataManager.getInstance(mContext).getVilleDetect().getTitle());
    	
    	ImageView buttonInfos = (ImageView)customView.findViewById(R.id.imageViewButtonInfos);
    	buttonInfos.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ActivityInfosTablet.class);
				startActivity(intent);
			}
		});
    	
    	// One listener serves both the arrow and the back text, so either one closes only this
    	// screen.
    	View.OnClickListener backOnclickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		};
    	
    	buttonMenu.setOnClickListener(backOnclickListener);
    	backText.setOnClickListener(backOnclickListener);
    	
    	ImageView buttonHome = (ImageView)customView.findViewById(R.id.imageViewButtonHome);
    	buttonHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The result is set before finish so the activity that started this one receives
				// Consts.RESULT_CLOSE rather than the default result.
				setResult(Consts.RESULT_CLOSE);
				finish();
			}
		});
		
		// FILL_PARENT in both directions lets the custom view take the whole bar.
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.FILL_PARENT); 
		
		// The built-in home icon, up arrow and title are hidden so only the custom view shows.
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(customView, params);
				
		// The content view must be set before the findViewById calls below, or they return null.
		setContentView(R.layout.activity_list_all);
		
		mListView 			= (ListView)		findViewById(R.id.listViewListAll);
		mImageViewType 		= (ImageView)		findViewById(R.id.imageViewListAllType);
		mTextViewTitle 		= (FontTextView)	findViewById(R.id.textViewListAllTitle);
		mLinearLayoutTop	= (LinearLayout)	findViewById(R.id.linearLayoutListAllTop);
		mImageViewLogo		= (ImageView)		findViewById(R.id.imageViewListAllLogo);
		
		// 2: news list
		if(DataManager.getInstance(mContext).getCurrentListType()==Consts.LIST_TYPE_NEWS)
			mImageViewLogo.setVisibility(View.VISIBLE);
		
		// The list type is read at click time, not captured, so it always matches the type
		// initListView used, as long as nothing changes it in between.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				switch (DataManager.getInstance(mContext).getCurrentListType()) {
				
				case Consts.LIST_TYPE_BATIMENTS:
					
					// The position indexes the id list from getAllBatimentsId, the same list given
					// to ListAllBatimentsAdapter; the id found there is the key passed to
					// getBatiments().get.
					Batiment batiment = DataManager.getInstance(mContext).getBatiments().get(DataManager.getInstance(mContext).getAllBatimentsId().get(position));
					DataManager.getInstance(mContext).setCurrentBatiment(batiment);
					
					// The full id list and the clicked position are stored so the detail screen
					// knows which list it was opened from and where.
					DataManager.getInstance(mContext).setCurrentBatimentsId(DataManager.getInstance(mContext).getAllBatimentsId());
					DataManager.getInstance(mContext).setCurrentBatimentPosition(position);
					
					Intent intent = new Intent(mContext, ActivityDetailBatimentTablet.class);
					startActivity(intent);
					
					break;

				case Consts.LIST_TYPE_BALADES:
					
					// For balades the position indexes getBalades directly, the same list the
					// adapter shows.
					DataManager.getInstance(mContext).setCurrentBalade(DataManager.getInstance(mContext).getBalades().get(position));
					
					Intent intentBalade = new Intent(mContext, ActivityDetailBaladeTablet.class);
					startActivity(intentBalade);
					
					break;
					
				case Consts.LIST_TYPE_NEWS:
					
					Actualite actu = DataManager.getInstance(mContext).getActualites().get(position);
					
					// The link is built from the item's node id plus a language parameter; node id
					// 42 on a French device ends in node/42?lang=fr.
					String actuUrl = "http://news-portal.example/node/"+actu.getNId()+"?lang=";
					
					if(DataManager.getInstance(mContext).isFrench())
						actuUrl+= "fr";
					else
						actuUrl+= "en";
					
					Log.d("NEWS URL", "=========>"+actuUrl);
					
					// ACTION_VIEW with an http URI hands the page to whichever installed app
					// handles web links.
					Intent intentUrl = new Intent(Intent.ACTION_VIEW);
					intentUrl.setData(Uri.parse(actuUrl));
					startActivity(intentUrl);
					
					break;

				// Clicks are ignored for any other list type.
				default:
					break;
				}
			}
		});
		
		initListView();
	}
	
	/**
	 * Fills the header and list for the current list type. Each case uses its own colour, icon,
	 * title string and adapter.
	 */
	private void initListView() {
		
		//Init list
		switch (DataManager.getInstance(mContext).getCurrentListType()) {
		
		case Consts.LIST_TYPE_BATIMENTS:
			
			mLinearLayoutTop.setBackgroundColor(getResources().getColor(R.color.blue_batiment));
			mImageViewType.setImageResource(R.drawable.icon_batiments);
			
			mTextViewTitle.setText(getResources().getString(R.string.list_batiments));
			
			// This adapter gets building ids rather than Batiment objects; the click handler
			// resolves ids to buildings the same way.
			mBatimentsAdapter = new ListAllBatimentsAdapter(mContext, DataManager.getInstance(mContext).getAllBatimentsId());
			mListView.setAdapter(mBatimentsAdapter);
			
			break;

		case Consts.LIST_TYPE_BALADES:

			mLinearLayoutTop.setBackgroundColor(getResources().getColor(R.color.green_balade));
			mImageViewType.setImageResource(R.drawable.icon_balades);
			
			mTextViewTitle.setText(getResources().getString(R.string.list_balades));
			
			mBaladesAdapter = new ListAllBaladesAdapter(mContext, DataManager.getInstance(mContext).getBalades()); 
			mListView.setAdapter(mBaladesAdapter);
			
			break;
			
		case Consts.LIST_TYPE_NEWS:
			
			// The analytics page view is sent only for the news list. The tracker's context is set
			// before getTracker is used.
			EasyTracker.getInstance().setContext(mContext);
			EasyTracker.getTracker().sendView("Page News");
			
			mLinearLayoutTop.setBackgroundColor(getResources().getColor(R.color.purple_news));
			mImageViewType.setImageResource(R.drawable.icon_news);
			
			mTextViewTitle.setText(getResources().getString(R.string.list_actualites));
			
			mActualitesAdapter = new ListActualitesAdapter(mContext, DataManager.getInstance(mContext).getActualites());
			mListView.setAdapter(mActualitesAdapter);
			
			break;

		// For an unknown list type the list stays empty and the header keeps its layout defaults.
		default:
			break;
		}
	}
}
