/*
 * End-of-walk screen for phones. It reads the current Balade from the DataManager singleton, asks
 * whether the user liked it, and offers share, info and back-to-home buttons. It then fills a row
 * of cards for the walk's similar walks. Each card shows a walk's image under a title banner and,
 * when tapped, makes that walk current and opens its detail screen.
 */
package com.vallezo.cityscape.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockActivity;
import com.vallezo.cityscape.R;
import com.vallezo.cityscape.data.DataManager;
import com.vallezo.cityscape.model.Balade;
import com.vallezo.cityscape.widget.FontTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elletor.utils.Utils;

public class ActivityBaladeFinishSmartphone extends SherlockActivity {

	private LinearLayout mLinearLayoutGoMap;
	private FontTextView mTextViewNomBalade;
	private Balade mBalade;
	private LinearLayout mLinearLayoutSimilaires;
	private Context mContext;
	
	/**
	 * Stays -1 unless a rating for this walk's nid is stored.
	 */
	private int mNote = -1;
	private ImageView mImageViewShare;
	private ImageView mImageViewinfos;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this ;
		// The current walk must be set before this screen starts, because the rest of onCreate
		// dereferences it.
		mBalade = DataManager.getInstance(mContext).getCurrentBalade();
		// The stored rating is read only after the check confirms that one exists for this nid.
		if(DataManager.getInstance(mContext).checkIfBaladeNotes(mBalade.getNid())) {
			mNote  = DataManager.getInstance(mContext).getNotesBalades().get(mBalade.getNid());
		}
		
		setContentView(R.layout.activity_balade_finish);
		
		mLinearLayoutGoMap = (LinearLayout) findViewById(R.id.linearLayoutFinishBaladeGoMap);
		mTextViewNomBalade = (FontTextView) findViewById(R.id.textViewBaladeFinishName);
		mLinearLayoutSimilaires = (LinearLayout) findViewById(R.id.linearLayoutSimilaires);
		mImageViewShare = (ImageView) findViewById(R.id.imageViewShareFinish);
		
		mImageViewinfos = (ImageView) findViewById(R.id.imageViewFinishInfos);
		mImageViewinfos.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext , ActivityInfosSmartphone.class);
				startActivity(i);
			}
		});
		
		mImageViewShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, mBalade.getTitle() + "\n\nhttps://play.google.com/store/apps/details?id=com.vallezo.cityscape");
				startActivity(Intent.createChooser(shareIntent, null));
			}
		});
		
		// The walk title is upper-cased and framed by the question text; e.g. a walk titled "Old
		// town" shows the question followed by OLD TOWN ?.
		mTextViewNomBalade.setText(getResources().getString(R.string.balade_finie_apprecie) + " " + mBalade.getTitle().toUpperCase() +" ?");
	
		mLinearLayoutGoMap.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ActivityBaladeFinishSmartphone.this, Accueil.class);
				// CLEAR_TOP brings back an Accueil already in the task and closes the screens
				// above it, instead of stacking a new home screen on top.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		
		initBaladesSimilaires();
	}
	
	private void initBaladesSimilaires() {
		// For each similar-walk id, every loaded walk is scanned; the last walk whose nid matches
		// wins, and ids with no match add no card. Example: ids [4, 9] with only walk 9 loaded
		// yield one card.
		for (int i = 0; i < mBalade.getBaladesSimilaires().size(); i++) {
			Balade b = null;
			for (int j = 0; j < DataManager.getInstance(mContext).getBalades().size(); j++) {
				if(mBalade.getBaladesSimilaires().get(i) == DataManager.getInstance(mContext).getBalades().get(j).getNid()) {
					b = DataManager.getInstance(mContext).getBalades().get(j);
				}				
			}
			
			if(b != null) {
				addTopSimilaire(b);
			}
		}
	}

	/**
	 * Builds one card and appends it to the similar-walks row in call order.
	 */
	private void addTopSimilaire(final Balade balade) {
		LinearLayout ll = new LinearLayout(mContext);
		ll.setOrientation(LinearLayout.VERTICAL);
		// With a weight sum of 3 and the child weighted 3 at height 0, the image area takes the
		// card's full height.
		ll.setWeightSum(3);
		LayoutParams paramsLL = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		ll.setLayoutParams(paramsLL);
			
			RelativeLayout rl = new RelativeLayout(mContext);
			LinearLayout.LayoutParams paramRl = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0);
			paramRl.weight = 3;
			rl.setLayoutParams(paramRl);
			
			ImageView ib = new ImageView(mContext);
			// The image and the banner share a fixed width of 320 dp, so the banner spans the
			// image exactly.
			RelativeLayout.LayoutParams paramsIb = new RelativeLayout.LayoutParams(Utils.dpToPx(getResources(), 320), LayoutParams.MATCH_PARENT);
			ib.setLayoutParams(paramsIb);
			ib.setScaleType(ScaleType.CENTER_CROP);
			// The placeholder shows until ImageLoader finishes loading the walk's default visual
			// asynchronously.
			ib.setImageResource(R.drawable.placeholder);
			
			ImageLoader.getInstance().displayImage(balade.getUrlVisuelDefaut(), ib);
			
			rl.addView(ib);
			
			LinearLayout ibTop = new LinearLayout(mContext);
			ibTop.setBackgroundColor(getResources().getColor(R.color.green_balade_transparent));
			ibTop.setOrientation(LinearLayout.HORIZONTAL);
			// With no position rules, the banner sits at the top-left of the RelativeLayout, over
			// the top edge of the image.
			RelativeLayout.LayoutParams paramsIbTop = new RelativeLayout.LayoutParams(Utils.dpToPx(getResources(), 320), LayoutParams.WRAP_CONTENT);
			ibTop.setLayoutParams(paramsIbTop);
			
				ImageView ivTriangle = new ImageView(mContext);
				LinearLayout.LayoutParams paramsIvTriangle = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.dpToPx(getResources(), 50));
				ivTriangle.setLayoutParams(paramsIvTriangle);
				ivTriangle.setScaleType(ScaleType.FIT_START);
				ivTriangle.setImageResource(R.drawable.icon_triangle_white);
				
				ibTop.addView(ivTriangle);
				
				FontTextView fontTextView = new FontTextView(mContext);
		        // The font is loaded from assets again for each card.
		        fontTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/din_medium.ttf"));
		        fontTextView.setGravity(Gravity.CENTER_VERTICAL);
		        fontTextView.setTextColor(Color.WHITE);
		        fontTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
		        LinearLayout.LayoutParams paramsFontTextView = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		        paramsFontTextView.setMargins(Utils.dpToPx(getResources(), 10), 0, 0, 0);
		        fontTextView.setLayoutParams(paramsFontTextView);
		        fontTextView.setText(balade.getTitle());
				
				ibTop.addView(fontTextView);
				
			rl.addView(ibTop);
		
		ll.addView(rl);
		
		ll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// The tapped walk becomes current before the detail screen starts, so that screen
				// opens with it as the current walk.
				DataManager.getInstance(mContext).setCurrentBalade(balade);
				
				Intent i ;
				// The device check is repeated here, so the tablet detail screen opens if this
				// screen runs on a tablet.
				if(DataManager.getInstance(mContext).isTablet()) {
					i = new Intent(mContext , ActivityDetailBaladeTablet.class);
				} else {
					i = new Intent(mContext , ActivityDetailBaladeSmarphone.class);
				}
				startActivity(i);
			}
		});
		
		mLinearLayoutSimilaires.addView(ll);
	}
}
