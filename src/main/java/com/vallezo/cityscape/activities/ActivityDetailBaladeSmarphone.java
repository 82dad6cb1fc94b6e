/*
 * Shows the detail of the current balade, placing FragmentDetailBaladeSmartphone in the container,
 * next to a sliding drawer that lists its steps. The drawer's open and close listeners swap the
 * tongue arrow icon. onCreate adds one equal-height row per building id of the balade, each with a
 * step number and the building image. Tapping a row stores the building, its index and the
 * balade's id list in DataManager, then opens ActivityDetailBatimentSmartphone, which reads them
 * from there.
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
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.vallezo.cityscape.R;
import com.vallezo.cityscape.data.DataManager;
import com.vallezo.cityscape.fragments.FragmentDetailBaladeSmartphone;
import com.vallezo.cityscape.model.Balade;
import com.vallezo.cityscape.model.Batiment;
import com.vallezo.cityscape.utils.MultiDirectionSlidingDrawer;
import com.vallezo.cityscape.utils.MultiDirectionSlidingDrawer.OnDrawerCloseListener;
import com.vallezo.cityscape.utils.MultiDirectionSlidingDrawer.OnDrawerOpenListener;
import com.vallezo.cityscape.widget.FontTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elletor.utils.FormUtils;

public class ActivityDetailBaladeSmarphone extends SherlockFragmentActivity
{
	private Context mContext;
	private MultiDirectionSlidingDrawer mMultiDirectionSlidingDrawer;
	private ImageView mImageViewTongue;
	private LinearLayout mLinearLayoutSteps;
	private Balade mBalade;
	private int mNumberOfSteps;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		mContext = this;
		mBalade = DataManager.getInstance(mContext).getCurrentBalade();
		
		//set the xml to the view
		setContentView(R.layout.activity_detail_balade);
		
		mMultiDirectionSlidingDrawer = (MultiDirectionSlidingDrawer)findViewById(R.id.multiDirectionDrawer);
		mImageViewTongue = (ImageView)findViewById(R.id.imageViewTongue);
		mLinearLayoutSteps = (LinearLayout)findViewById(R.id.linearLayoutStepsBaladeMenu);
		
		mMultiDirectionSlidingDrawer.setOnDrawerOpenListener(new OnDrawerOpenListener()
		{
			@Override
			public void onDrawerOpened() 
			{
				mImageViewTongue.setImageResource(R.drawable.icon_left);
			}
		});
		
		mMultiDirectionSlidingDrawer.setOnDrawerCloseListener(new OnDrawerCloseListener()
		{		
			@Override
			public void onDrawerClosed()
			{
				mImageViewTongue.setImageResource(R.drawable.icon_right);
			}
		});
		
		//replace fragment detail balade
		getSupportFragmentManager().beginTransaction().replace(R.id.container, new FragmentDetailBaladeSmartphone()).commitAllowingStateLoss();
		
		//set the number of steps
		mNumberOfSteps = mBalade.getBatimentsId().size();
		
		//set the weight sum of the linear layout steps
		mLinearLayoutSteps.setWeightSum(mNumberOfSteps);
				
		//add the steps views
		for(int i=0 ; i<mNumberOfSteps ; i++)
		{
			//call the method add step menu with the step number and its building
			addStepMenu(i+1, DataManager.getInstance(mContext).getBatiments().get(mBalade.getBatimentsId().get(i)));
		}
	}
	
	/**
	 * Builds one step row, adds it to mLinearLayoutSteps and loads the building image when there
	 * is a URL. The row's click handler hands the building over to the building activity.
	 */
	private void addStepMenu(int position, final Batiment batiment)
	{
		//main linear layout
		LinearLayout linearLayout = new LinearLayout(mContext);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setWeightSum(100f);
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		linearLayoutParams.weight = 1;
		linearLayout.setLayoutParams(linearLayoutParams);
		linearLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// A step whose building is not loaded has no detail to open.
				if(batiment == null)
				{
					return;
				}
				//save in the data manager the building to show
				DataManager.getInstance(mContext).setCurrentBatiment(batiment);
				// Finds the building's index in the balade's id list. If the id appears more than
				// once, the index of the last occurrence is stored, whichever row was tapped.
				for(int i=0 ; i<mBalade.getBatimentsId().size() ; i++)
				{
					if(mBalade.getBatimentsId().get(i) == batiment.getNid())
					{
						DataManager.getInstance(mContext).setCurrentBatimentPosition(i);
					}
				}
				// The full id list is stored together with the position, so the building activity
				// can work out the neighbouring steps.
				DataManager.getInstance(mContext).setCurrentBatimentsId(mBalade.getBatimentsId());
				
				//start the batiment activity
				Intent i = new Intent(mContext, ActivityDetailBatimentSmartphone.class);
				startActivity(i);
			}
		});
		
		//step number indication
		FontTextView textView = new FontTextView(mContext);
		textView.setTextColor(Color.WHITE);
		textView.setGravity(Gravity.CENTER);
		textView.setText(String.valueOf(position));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		// Within the weight sum of 100, the number takes 20 parts and the image takes 80.
		textViewLayoutParams.weight = 20;
		textView.setLayoutParams(textViewLayoutParams);
		textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/din_medium.ttf"));
		linearLayout.addView(textView);
		
		//step image
		ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ScaleType.FIT_CENTER);
		LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		imageViewParams.weight = 80;
		imageView.setLayoutParams(imageViewParams);
		linearLayout.addView(imageView);
		
		mLinearLayoutSteps.addView(linearLayout);
		
		if(batiment != null)
		{
			// When the URL is empty, the ImageView stays blank and nothing is requested from
			// ImageLoader.
			if(!FormUtils.isNullOrEmpty(batiment.getUrlVisualDefaut()))
			{
				ImageLoader.getInstance().displayImage(batiment.getUrlVisualDefaut(), imageView);
			}
		}
	}
	
}
