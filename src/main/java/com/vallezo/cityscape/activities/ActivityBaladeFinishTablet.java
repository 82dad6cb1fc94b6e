/*
 * Shows the end screen of the current balade: it reads the balade and any stored rating from
 * DataManager, then builds a custom action bar and inflates the layout. It then wires a rating
 * popup, a share button and a strip of similar balades built in code. The stored rating is read
 * before the layout exists but drawn only after the four dot views are found. Choosing a row in
 * the popup saves the rating with addBaladeToNotes and redraws the dots through setNote. The home
 * button and the go-map area both finish with RESULT_OK, while the back controls finish without
 * setting a result.
 */
package com.vallezo.cityscape.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.vallezo.cityscape.R;
import com.vallezo.cityscape.adapter.ListFilterAdapter;
import com.vallezo.cityscape.data.DataManager;
import com.vallezo.cityscape.model.Balade;
import com.vallezo.cityscape.widget.FontTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elletor.utils.Utils;

import java.util.ArrayList;

/**
 * Activity class shown when the balade is finished, give an average rating and give the user ideas about similar balades
 */
public class ActivityBaladeFinishTablet extends SherlockActivity
{
	private Context mContext;
	private Balade mBalade;
	/**
	 * Rating shown by the dots; -1 means no stored rating, and only values 1 to 4 change the dots.
	 */
	private int mNote = -1;
	
	private LinearLayout mLinearLayoutGoMap;
	private FontTextView mTextViewNomBalade;
	private RelativeLayout mRelativeLayoutNote;
	private ImageView mImageViewNoteDot1, mImageViewNoteDot2, mImageViewNoteDot3, mImageViewNoteDot4;
	private LinearLayout mLinearLayoutSimilaires;
	private RelativeLayout mRelativeLayoutNotePopup;
	private ListView mListViewNote;
	private ListFilterAdapter mNoteAdapter;
	private FontTextView mTextViewNotePopupTitle;
	private ImageView mImageViewShare;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		mContext = this;
		// The rest of onCreate dereferences mBalade (getNid, getTitle, getBaladesSimilaires), so a
		// current balade must be set in DataManager before this activity starts.
		mBalade = DataManager.getInstance(mContext).getCurrentBalade();
		
		//check if the balade exist in the notes and if so set the note (else get -1)
		if(DataManager.getInstance(mContext).checkIfBaladeNotes(mBalade.getNid()))
		{
			// The notes map is keyed by balade id and only read after checkIfBaladeNotes returns
			// true for that id, so the lookup is expected to hit and the rating is unboxed into
			// mNote.
			mNote = DataManager.getInstance(mContext).getNotesBalades().get(mBalade.getNid());
		}
		
		/***** Management of Action Bar ******/
		//set the custom menu & back buttons
		RelativeLayout customView = (RelativeLayout) ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_action_bar,null);
		ImageView buttonMenu = (ImageView)customView.findViewById(R.id.imageViewButtonMenu);
		buttonMenu.setImageResource(R.drawable.icon_back);
		FontTextView backText = (FontTextView)customView.findViewById(R.id.textViewBack);
		FontTextView cityText = (FontTextView)customView.findViewById(R.id.textViewCity);
		// The city label is only overwritten when a detected city exists; otherwise the text from
		// the layout stays.
		if(DataManager.getInstance(mContext).getVilleDetect() != null)
		{
			cityText.setText(DataManager.getInstance(mContext).getVilleDetect().getTitle());
		}
		
		ImageView buttonInfos = (ImageView)customView.findViewById(R.id.imageViewButtonInfos);
		buttonInfos.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//start the infos activity
				Intent i = new Intent(mContext, ActivityInfosTablet.class);
				startActivity(i);
			}
		});
		
		// One listener serves both the back icon and the back text; it finishes without setResult,
		// so the caller receives Android's default RESULT_CANCELED.
		OnClickListener backOnclickListener = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//go back to the previous activity
				finish();
			}
		};
		buttonMenu.setOnClickListener(backOnclickListener);
		backText.setOnClickListener(backOnclickListener);
		
		ImageView buttonHome = (ImageView)customView.findViewById(R.id.imageViewButtonHome);
		buttonHome.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//return with RESULT_OK and close
				setResult(RESULT_OK);
				finish();
			}
		});
				
		// The custom bar fills the whole action bar, and the standard home, up and title parts are
		// switched off so only the custom view shows.
		ActionBar.LayoutParams params= new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(customView, params);
		
		//set the xml to the view
		setContentView(R.layout.activity_balade_finish);
		
		/***** Init all Views ******/
		//main
		mLinearLayoutGoMap = (LinearLayout)findViewById(R.id.linearLayoutFinishBaladeGoMap);
		mTextViewNomBalade = (FontTextView)findViewById(R.id.textViewBaladeFinishName);
		mRelativeLayoutNote = (RelativeLayout)findViewById(R.id.relativeLayoutBaladeFinishNote);
		mImageViewNoteDot1 = (ImageView)findViewById(R.id.imageViewBaladeFinishNoteDot1);
		mImageViewNoteDot2 = (ImageView)findViewById(R.id.imageViewBaladeFinishNoteDot2);
		mImageViewNoteDot3 = (ImageView)findViewById(R.id.imageViewBaladeFinishNoteDot3);
		mImageViewNoteDot4 = (ImageView)findViewById(R.id.imageViewBaladeFinishNoteDot4);
		mLinearLayoutSimilaires = (LinearLayout)findViewById(R.id.linearLayoutSimilaires);
		
		//popup for note picker
		mListViewNote = (ListView)findViewById(R.id.listViewListPopup);
		mRelativeLayoutNotePopup = (RelativeLayout)findViewById(R.id.relativeLayoutMainListPopup);
		// The rating popup starts hidden and only appears through showNotePicker.
		mRelativeLayoutNotePopup.setVisibility(View.GONE);
		mTextViewNotePopupTitle = (FontTextView)findViewById(R.id.textViewListPopupTitle);
		
		//share button
		mImageViewShare = (ImageView)findViewById(R.id.imageViewShareFinish);
		mImageViewShare.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				// The shared text is the balade title, a blank line, then the store link of the
				// app.
				sharingIntent.putExtra(Intent.EXTRA_TEXT, mBalade.getTitle() + "\n\n" + "https://play.google.com/store/apps/details?id=com.vallezo.cityscape");
				// A null chooser title leaves the system to show its default chooser heading.
				startActivity(Intent.createChooser(sharingIntent, null));
			}
		});
		
		//close popop on tap
		mRelativeLayoutNotePopup.setOnClickListener(new OnClickListener() 
		{	
			//closes the note list if tap is outside of it
			@Override
			public void onClick(View v) 
			{	
				// The overlay covers the screen behind the list, so a tap that lands on the
				// overlay and not on a list row closes the popup without changing the rating.
				mRelativeLayoutNotePopup.setVisibility(View.GONE);
			}
		});
		
		mTextViewNotePopupTitle.setText("Note");
		
		// List positions 0 to 3 stand for ratings 1 to 4; onItemClick adds 1 to the position to
		// get the rating.
		ArrayList<String> noteArray = new ArrayList<String>();
		noteArray.add("1");
		noteArray.add("2");
		noteArray.add("3");
		noteArray.add("4");
		
		//Instanciate the adapter and set the adapter to the list view
		mNoteAdapter = new ListFilterAdapter(mContext, noteArray);
		mListViewNote.setAdapter(mNoteAdapter);
		
		//set the current note of the balade if it exist in the data manager
		if(mNote != -1)
		{
			setNote(mNote);
		}
		
		//show the note popup when the relative note is tapped
		mRelativeLayoutNote.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//let the user choose a note
				showNotePicker();
			}
		});
		
		//set balade name
		mTextViewNomBalade.setText(getResources().getString(R.string.balade_finie_apprecie) + " " + mBalade.getTitle().toUpperCase() + " ?");
		
		
		//set go map listener (return with RESULT_OK and close)
		mLinearLayoutGoMap.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//return with RESULT_OK and close
				setResult(RESULT_OK);
				finish();
			}
		});
		
		mListViewNote.setOnItemClickListener(new OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				if(mBalade != null)
				{
					// The rating is saved before the dots are redrawn; for example, tapping the
					// third row (position 2) saves 3 and fills three dots. mNote itself is not
					// updated here.
					DataManager.getInstance(mContext).addBaladeToNotes(mBalade.getNid(), position + 1, mContext);
				}
				setNote(position + 1);
				mRelativeLayoutNotePopup.setVisibility(View.GONE);
			}
		});
		
		// Similar balades are added last, once mLinearLayoutSimilaires has been found.
		initBaladesSimilaires();
	}
		
	
	/**
	 * Method that show the note ListPopup
	 */
	private void showNotePicker()
	{
		mRelativeLayoutNotePopup.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Set the value of the note ImageViews
	 * @param note - the note set
	 */
	private void setNote(int note)
	{
		// Each case fills the first n dots and empties the rest; for example, 3 fills dots 1 to 3
		// and empties dot 4. Any value outside 1 to 4 leaves the dots as they are.
		switch (note) 
		{
			case 1:
				mImageViewNoteDot1.setImageResource(R.drawable.like_full);
				mImageViewNoteDot2.setImageResource(R.drawable.like_balade_empty);
				mImageViewNoteDot3.setImageResource(R.drawable.like_balade_empty);
				mImageViewNoteDot4.setImageResource(R.drawable.like_balade_empty);
				break;

			case 2:
				mImageViewNoteDot1.setImageResource(R.drawable.like_full);
				mImageViewNoteDot2.setImageResource(R.drawable.like_full);
				mImageViewNoteDot3.setImageResource(R.drawable.like_balade_empty);
				mImageViewNoteDot4.setImageResource(R.drawable.like_balade_empty);
				break;
				
			case 3:
				mImageViewNoteDot1.setImageResource(R.drawable.like_full);
				mImageViewNoteDot2.setImageResource(R.drawable.like_full);
				mImageViewNoteDot3.setImageResource(R.drawable.like_full);
				mImageViewNoteDot4.setImageResource(R.drawable.like_balade_empty);
				break;
				
			case 4:
				mImageViewNoteDot1.setImageResource(R.drawable.like_full);
				mImageViewNoteDot2.setImageResource(R.drawable.like_full);
				mImageViewNoteDot3.setImageResource(R.drawable.like_full);
				mImageViewNoteDot4.setImageResource(R.drawable.like_full);
				break;
		}

	}
	
	/**
	 * Method that fills the similar balades linear layout
	 */
	private void initBaladesSimilaires()
	{
		//add each similar balade of the current balade, alternating top and bottom
		for(int i=0 ; i< (mBalade.getBaladesSimilaires().size()) ; i++)
		{
			// get the balade for the similar balade id
			Balade balade = null;
			// Linear search of all loaded balades for the similar id; if several balades match,
			// the last one found is kept.
			for(int j=0; j<DataManager.getInstance(mContext).getBalades().size() ; j++)
			{
				if(mBalade.getBaladesSimilaires().get(i) == DataManager.getInstance(mContext).getBalades().get(j).getNid())
				{
					balade = DataManager.getInstance(mContext).getBalades().get(j);
				}
			}
			
			// A similar id with no loaded balade is skipped but still uses up its index i. So with
			// a missing id at index 1, both index 0 and index 2 go to the top row.
			if(balade != null)
			{
				// Even positions in the similar list get a top card and odd positions a bottom
				// card, which staggers the strip up and down.
				if(i % 2 == 0)
				{
					addTopSimilaire(balade);
				}
				else
				{
					addBottomSimilaire(balade);
				}
			}
		}
	}
	
	/**
	 * Method that add an item balade similar on the top similar balades area
	 * @param balade - the similar balade to show
	 */
	private void addTopSimilaire(Balade balade)
	{
		// The column has a weight sum of 3, and the only child is the card with weight 2, so the
		// card fills the upper two thirds and the lower third stays empty.
		LinearLayout mainLinearLayout = new LinearLayout(mContext);
		mainLinearLayout.setOrientation(LinearLayout.VERTICAL);
		mainLinearLayout.setWeightSum(3f);
		LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		mainLinearLayout.setLayoutParams(mainParams);
		
		RelativeLayout relativeLayout = new RelativeLayout(mContext);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0);
		layoutParams.weight = 2;
		relativeLayout.setLayoutParams(layoutParams);

		ImageView imageView = new ImageView(mContext);
		// Each card image is 320 x 180 dp and cropped to fill. The placeholder shows until
		// ImageLoader replaces it with the balade's default visual.
		RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(Utils.dpToPx(getResources(), 320), Utils.dpToPx(getResources(), 180));
		imageView.setLayoutParams(imageViewParams);
		imageView.setScaleType(ScaleType.CENTER_CROP);
		imageView.setImageResource(R.drawable.placeholder);
		ImageLoader.getInstance().displayImage(balade.getUrlVisuelDefaut(), imageView);
		relativeLayout.addView(imageView);

		LinearLayout topLinearLayout = new LinearLayout(mContext);
		// The translucent title bar is a RelativeLayout child with no position rules, so it sits
		// at the top left over the image. It is added after the image, so it draws on top.
		topLinearLayout.setBackgroundColor(getResources().getColor(R.color.green_balade_transparent));
		topLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams topLinearParams = new RelativeLayout.LayoutParams(Utils.dpToPx(getResources(), 320), LayoutParams.WRAP_CONTENT);
		topLinearLayout.setLayoutParams(topLinearParams);

		//image triangle
		ImageView imageTriangle = new ImageView(mContext);
		// The 50 dp triangle height fixes the height of the title bar, and the title uses
		// MATCH_PARENT height to centre itself against it.
		LinearLayout.LayoutParams imageTriangleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.dpToPx(getResources(), 50));
		imageTriangle.setLayoutParams(imageTriangleParams);
		imageTriangle.setScaleType(ScaleType.FIT_START);
		imageTriangle.setImageResource(R.drawable.icon_triangle_white);
		topLinearLayout.addView(imageTriangle);

		FontTextView textViewTitle = new FontTextView(mContext);
		// The font is loaded from the assets each time a card is built.
		textViewTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/din_medium.ttf"));
		textViewTitle.setGravity(Gravity.CENTER_VERTICAL);
		textViewTitle.setTextColor(Color.WHITE);
		textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
		LinearLayout.LayoutParams textViewTitleparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		textViewTitleparams.setMargins(Utils.dpToPx(getResources(), 10), 0, 0, 0);
		textViewTitle.setLayoutParams(textViewTitleparams);
		textViewTitle.setText(balade.getTitle());
		topLinearLayout.addView(textViewTitle);
		
		relativeLayout.addView(topLinearLayout);

		mainLinearLayout.addView(relativeLayout);
		
		mLinearLayoutSimilaires.addView(mainLinearLayout);
	}
	
	/**
	 * Method that add an item balade similar on the bottom similar balades area
	 * @param balade - the similar balade to show
	 */
	private void addBottomSimilaire(Balade balade)
	{
		// Same card as addTopSimilaire, but an empty weight-1 spacer goes above the weight-2 card,
		// so the card fills the lower two thirds of the column.
		LinearLayout mainLinearLayout = new LinearLayout(mContext);
		mainLinearLayout.setOrientation(LinearLayout.VERTICAL);
		mainLinearLayout.setWeightSum(3f);
		LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		mainLinearLayout.setLayoutParams(mainParams);
		
		RelativeLayout relativeLayout = new RelativeLayout(mContext);
		// Unlike the top card, this card's container uses MATCH_PARENT width inside its column.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		layoutParams.weight = 2;
		relativeLayout.setLayoutParams(layoutParams);

		ImageView imageView = new ImageView(mContext);
		RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(Utils.dpToPx(getResources(), 320), Utils.dpToPx(getResources(), 180));
		imageView.setLayoutParams(imageViewParams);
		imageView.setScaleType(ScaleType.CENTER_CROP);
		imageView.setImageResource(R.drawable.placeholder);
		ImageLoader.getInstance().displayImage(balade.getUrlVisuelDefaut(), imageView);
		relativeLayout.addView(imageView);

		LinearLayout topLinearLayout = new LinearLayout(mContext);
		topLinearLayout.setBackgroundColor(getResources().getColor(R.color.green_balade_transparent));
		topLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams topLinearParams = new RelativeLayout.LayoutParams(Utils.dpToPx(getResources(), 320), LayoutParams.WRAP_CONTENT);
		topLinearLayout.setLayoutParams(topLinearParams);
		
		//image triangle
		ImageView imageTriangle = new ImageView(mContext);
		LinearLayout.LayoutParams imageTriangleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.dpToPx(getResources(), 50));
		imageTriangle.setLayoutParams(imageTriangleParams);
		imageTriangle.setScaleType(ScaleType.FIT_START);
		imageTriangle.setImageResource(R.drawable.icon_triangle_white);
		topLinearLayout.addView(imageTriangle);
		
		FontTextView textViewTitle = new FontTextView(mContext);
		textViewTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/din_medium.ttf"));
		textViewTitle.setGravity(Gravity.CENTER_VERTICAL);
		textViewTitle.setTextColor(Color.WHITE);
		textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
		LinearLayout.LayoutParams textViewTitleparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		textViewTitleparams.setMargins(Utils.dpToPx(getResources(), 10), 0, 0, 0);
		textViewTitle.setLayoutParams(textViewTitleparams);
		textViewTitle.setText(balade.getTitle());
		topLinearLayout.addView(textViewTitle);
		
		relativeLayout.addView(topLinearLayout);

		FrameLayout frameLayout = new FrameLayout(mContext);
		LinearLayout.LayoutParams frameLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		frameLayoutParams.weight = 1;
		frameLayout.setLayoutParams(frameLayoutParams);
		
		// The spacer must be added before the card; with the order swapped, the card would sit at
		// the top like a top card.
		mainLinearLayout.addView(frameLayout);
		mainLinearLayout.addView(relativeLayout);
		
		mLinearLayoutSimilaires.addView(mainLinearLayout);
	}

}
