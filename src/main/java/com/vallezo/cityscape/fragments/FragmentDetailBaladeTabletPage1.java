/*
 * Builds the first page of a walk's tablet detail screen. It shows the title, intro text, distance
 * and duration, an optional neighbourhood video, and favourite, share and directions buttons.
 * Below them, built in code with one entry per stop, are two staggered picture columns and a
 * numbered step menu. All data comes from the DataManager singleton: onCreateView reads the
 * current walk, and each stop's building is found by id in getBatiments(). Opening a stop or
 * starting the virtual walk first writes the chosen position and building back into DataManager,
 * then starts the building screen.
 */
package com.vallezo.cityscape.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallezo.cityscape.R;
import com.vallezo.cityscape.activities.ActivityDetailBaladeTablet;
import com.vallezo.cityscape.activities.ActivityDetailBatimentTablet;
import com.vallezo.cityscape.activities.ActivityEtapeBaladeTablet;
import com.vallezo.cityscape.activities.ActivityVideo;
import com.vallezo.cityscape.data.Consts;
import com.vallezo.cityscape.data.DataManager;
import com.vallezo.cityscape.model.Balade;
import com.vallezo.cityscape.model.Batiment;
import com.vallezo.cityscape.model.Video;
import com.vallezo.cityscape.widget.FontTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elletor.utils.FormUtils;
import com.elletor.utils.Utils;

public class FragmentDetailBaladeTabletPage1 extends Fragment {

	private TextView mTextViewTitle, mTextViewShortText;
	private LinearLayout mLinearLayoutSteps, mLinearLayoutPicturesRight, mLinearLayoutPicturesLeft;
	private RelativeLayout mRelativeLayoutNext, mRelativeLayoutDemarrerBalade, mRelativeLayoutFavoris, mRelativeLayoutItineraire;
	private ImageView mImageViewFavoris, mImageViewVideoQuartier, mImageViewVideoQuartierPlay;
	private FontTextView mTextViewDistanceDuree;
	/**
	 * The walk read from DataManager in onCreateView. Every handler reads its stop id list, and
	 * that list's order is the stop order shown on the page.
	 */
	private Balade mBalade;
	private RelativeLayout mRelativeLayoutDemarrerBaladeVirtuelle;
	private RelativeLayout mRelativeLayoutVideoQuartier;
	/**
	 * Image of the first step-menu row, set once by addStepMenu and turned into a shareable bitmap
	 * Uri by the share button. It stays null when the walk has no stops.
	 */
	private ImageView mFirstImageBatiment;
	private RelativeLayout mRelativeLayoutShare;
	private Context mContext;
	/**
	 * Page-local favourite state. It is read from DataManager at creation and afterwards changed
	 * only by the favourites button and setFavoris, so it decides whether the next tap adds or
	 * removes.
	 */
	private boolean isFavoris;

	/**
	 * Fragments are re-created by the framework through this no-argument constructor, so no state
	 * is passed in here; everything is read from DataManager.
	 */
	public FragmentDetailBaladeTabletPage1() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View mainView = inflater.inflate(R.layout.fragment_balade_page_1, null);
		mContext = getActivity();
		// No null check follows, so a current walk must already be set in DataManager before this
		// page is created.
		mBalade = DataManager.getInstance(mContext).getCurrentBalade();
		isFavoris = DataManager.getInstance(mContext).checkIfBaladeFavoris(mBalade.getNid());
		mRelativeLayoutNext = (RelativeLayout) mainView.findViewById(R.id.relativeLayoutBalade1Next);
		mLinearLayoutPicturesRight = (LinearLayout) mainView.findViewById(R.id.linearLayoutBalade1PicturesRight);
		mLinearLayoutPicturesLeft = (LinearLayout) mainView.findViewById(R.id.linearLayoutBalade1PicturesLeft);
		mTextViewTitle = (TextView) mainView.findViewById(R.id.textViewBaladeTitle);
		mTextViewShortText = (TextView) mainView.findViewById(R.id.textViewBaladeShortText);
		mLinearLayoutSteps = (LinearLayout) mainView.findViewById(R.id.linearLayoutBaladeSteps);
		mRelativeLayoutDemarrerBalade = (RelativeLayout) mainView.findViewById(R.id.relativeLayoutBalade1Demarrer);
		mRelativeLayoutFavoris = (RelativeLayout) mainView.findViewById(R.id.relativeLayoutBalade1Favoris);
		mImageViewFavoris = (ImageView) mainView.findViewById(R.id.imageViewBalade1Favoris);
		mTextViewDistanceDuree = (FontTextView) mainView.findViewById(R.id.textViewBalade1DistanceDuree);
		mRelativeLayoutDemarrerBaladeVirtuelle = (RelativeLayout) mainView.findViewById(R.id.relativeLayoutBalade1DemmarrerVirtuelle);
		mRelativeLayoutItineraire = (RelativeLayout) mainView.findViewById(R.id.relativeLayoutBalade1Itineraire);
		mRelativeLayoutVideoQuartier = (RelativeLayout) mainView.findViewById(R.id.relativeLayoutBalade1VideoQuartier);
		mImageViewVideoQuartier = (ImageView) mainView.findViewById(R.id.imageViewBalade1VideoQuartier);
		mImageViewVideoQuartierPlay = (ImageView) mainView.findViewById(R.id.imageViewBalade1VideoQuartierPlay);
		mRelativeLayoutShare = (RelativeLayout) mainView.findViewById(R.id.relativeLayoutBalade1Share);
		

		// The icon shows the favourite state as it was at creation; later changes go through the
		// favourites button or setFavoris.
		if(isFavoris) {
			mImageViewFavoris.setImageResource(R.drawable.icon_favoris_full);
		} else {
			mImageViewFavoris.setImageResource(R.drawable.icon_favoris);
		}

		if(!FormUtils.isNullOrEmpty(mBalade.getTitle())) {
			mTextViewTitle.setText(mBalade.getTitle());
		}

		if(!FormUtils.isNullOrEmpty(mBalade.getFieldChapo())) {
			mTextViewShortText.setText(Html.fromHtml(mBalade.getFieldChapo()));
		}

		// Both values are needed; with either one missing the text view keeps its layout default,
		// otherwise it shows two lines such as "3 km" over "2 h".
		if(!FormUtils.isNullOrEmpty(mBalade.getFieldDistance()) && !FormUtils.isNullOrEmpty(mBalade.getFieldDuree())) {
			mTextViewDistanceDuree.setText(mBalade.getFieldDistance()+"\n"+mBalade.getFieldDuree());
		}

		// The video block is only wired up when the walk has a video with a non-empty url.
		if(mBalade.getVideoQuartier() != null && !FormUtils.isNullOrEmpty(mBalade.getVideoQuartier().getUrl())) {
			final Video video = mBalade.getVideoQuartier();

			ImageLoader.getInstance().displayImage(video.getThumb(), mImageViewVideoQuartier);

			mRelativeLayoutVideoQuartier.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent i = new Intent(mContext, ActivityVideo.class);
					// The player gets only the url, under the "argument_url" key.
					i.putExtra("argument_url", video.getUrl());
					startActivity(i);

				}
			});

		} else {
			// INVISIBLE rather than GONE keeps the block's space, so the surrounding layout does
			// not shift for walks without a video.
			mRelativeLayoutVideoQuartier.setVisibility(View.INVISIBLE);
			mRelativeLayoutVideoQuartier.setClickable(false);
		}

		mRelativeLayoutShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Shares the bitmap of the first step-menu image; when no Uri comes back, the tap
				// does nothing.
				Uri bmpUri = Consts.getLocalBitmapUri(mContext, mFirstImageBatiment);
				if(bmpUri != null) {
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("image/*");
					// The text is the walk title, a blank line, then the app's store page address.
					shareIntent.putExtra(Intent.EXTRA_TEXT, mBalade.getTitle()+"\n\nhttps://play.google.com/store/apps/details?id=com.vallezo.cityscape");
					shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
					startActivity(Intent.createChooser(shareIntent, null));
				}
			}			
		});		

		mRelativeLayoutItineraire.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Directions always go to the walk's first stop. Nothing opens when the walk has no
				// stop, or that stop is not found or has no location.
				if(mBalade.getBatimentsId().isEmpty()) {
					return;
				}
				// Only the first id in the walk's list is used, so directions lead to where the
				// walk begins.
				Batiment b = DataManager.getInstance(mContext).getBatiments().get(mBalade.getBatimentsId().get(0));
				if(b != null && b.getLocalisation() != null) {
					// The destination is "latitude,longitude", e.g. a stop at 48.85, 2.35 gives
					// daddr=48.85,2.35; whichever app handles ACTION_VIEW for that address opens
					// it.
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
							Uri.parse("http://maps.google.com/maps?daddr=" + b.getLocalisation().getLatitude()+
									","+b.getLocalisation().getLongitude()));
					startActivity(intent);	
				}
			}
		});

		mRelativeLayoutNext.setOnClickListener(new OnClickListener() {

			// Moves the host's pager to page index 1; the cast requires the host activity to be
			// ActivityDetailBaladeTablet.
			@Override
			public void onClick(View v) {

				((ActivityDetailBaladeTablet) getActivity()).setViewPagerCurrentPage(1);
			}
		});

		mRelativeLayoutDemarrerBalade.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The real walk always starts at position 0. The step screen gets no extras, so
				// DataManager is the only way this position reaches it.
				DataManager.getInstance(mContext).setCurrentBatimentPositionInBalade(0);
				Intent i = new Intent(mContext, ActivityEtapeBaladeTablet.class);
				startActivity(i);
			}
		});

		mRelativeLayoutDemarrerBaladeVirtuelle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The virtual walk also starts at the first stop. The next line reads that index
				// straight back. A walk without stops has none to start at.
				if(mBalade.getBatimentsId().isEmpty()) {
					return;
				}
				DataManager.getInstance(mContext).setCurrentBatimentPositionInBalade(0);

				Batiment batiment = DataManager.getInstance(mContext).getBatiments().get(mBalade.getBatimentsId().get(DataManager.getInstance(mContext).getCurrentBatimentPositionInBalade()));
				DataManager.getInstance(mContext).setCurrentBatiment(batiment);
				// The current id list is set to every building's id, not just this walk's ids.
				DataManager.getInstance(mContext).setCurrentBatimentsId(DataManager.getInstance(mContext).getAllBatimentsId());
				Intent i = new Intent(mContext, ActivityDetailBatimentTablet.class);
				// The true flag marks that a virtual walk is running; request code 42 is the same
				// for every path that opens the building screen from this page.
				i.putExtra("argument_virtual_balade_running", true); 
				startActivityForResult(i, 42);
			}
		});


		mRelativeLayoutFavoris.setOnClickListener(new OnClickListener() {

			// Toggles in DataManager first, then updates the icon and the local flag, so the next
			// tap takes the other branch. setFavorisToAll then hands the new state to the host
			// activity.
			@Override
			public void onClick(View v) {

				if(!isFavoris) {
					DataManager.getInstance(mContext).addBaladeToFavoris(mBalade.getNid(), mContext);
					mImageViewFavoris.setImageResource(R.drawable.icon_favoris_full);
					isFavoris = true;
				} else { 
					DataManager.getInstance(mContext).removeBaladeToFavoris(mBalade.getNid(), mContext);
					mImageViewFavoris.setImageResource(R.drawable.icon_favoris);
					isFavoris = false;
				}
				
				((ActivityDetailBaladeTablet) getActivity()).setFavorisToAll(isFavoris);
			}
		});


		initPictures();

		// The step menu's rows each weigh 1, so the sum sets their height share: 3 stops with sum
		// 7 fill 3/7 of the height, leaving the rest empty, while 10 stops with sum 10 fill it
		// all.
		if(mBalade.getBatimentsId().size()<7) {
			mLinearLayoutSteps.setWeightSum(7);
		} else {
			mLinearLayoutSteps.setWeightSum(mBalade.getBatimentsId().size());
		}
		
		// The menu number is 1-based: the stop at index 0 is shown as 1.
		for (int i = 0; i < mBalade.getBatimentsId().size(); i++) {

			// The building may be null when its id is missing from the building data; addStepMenu
			// then shows a number with no image and a tap does nothing.
			addStepMenu(i+1, DataManager.getInstance(mContext).getBatiments().get(mBalade.getBatimentsId().get(i)));

		}
		return mainView;
	}

	/**
	 * Alternates stops between columns by index: with 5 stops, indexes 0, 2 and 4 go left and 1
	 * and 3 go right, so reading across the two columns follows the walk order.
	 */
	private void initPictures() {

		for (int i = 0; i < mBalade.getBatimentsId().size(); i++) {

			Batiment batiment = DataManager.getInstance(mContext).getBatiments().get(mBalade.getBatimentsId().get(i));

			if(i % 2 == 0) {
				addLeftPicture(i, batiment);
			} else {
				addRightPicture(i, batiment);
			}

		}

	}

	/**
	 * Adds one 270dp tile to the left column: a centre-cropped photo, a 50dp bar at the bottom
	 * with title and number, and, except for the first tile, a triangle at its right edge.
	 */
	private void addLeftPicture(int position, final Batiment batiment) {

		RelativeLayout relativeLayout = new RelativeLayout(mContext);

		LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dpToPx(getResources(), 270));
		// The first left tile sits flush at the top; the others leave 60dp above them.
		if(position > 0) {
			relativeParams.setMargins(0, Utils.dpToPx(getResources(), 60), 0, 0);
		}
		relativeLayout.setLayoutParams(relativeParams);

		relativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A stop missing from the building data has nothing to open.
				if(batiment == null) {
					return;
				}
				// Finds the first index whose id equals the building's nid, or 0 if none matches.
				// If a building appears twice in the walk, tapping either tile opens the earlier
				// index.
				int position=0;
				for (int i = 0; i < mBalade.getBatimentsId().size(); i++) {

					if(mBalade.getBatimentsId().get(i) == batiment.getNid()) {
						position = i;
						break;
					}
				}
				DataManager.getInstance(mContext).setCurrentBatimentPositionInBalade(position);

				// This local shadows the captured building: it is re-read through the position
				// just stored, so DataManager's current building and position always agree.
				Batiment batiment = DataManager.getInstance(mContext).getBatiments().get(mBalade.getBatimentsId().get(DataManager.getInstance(mContext).getCurrentBatimentPositionInBalade()));
				DataManager.getInstance(mContext).setCurrentBatiment(batiment);
				DataManager.getInstance(mContext).setCurrentBatimentsId(DataManager.getInstance(mContext).getAllBatimentsId());
				Intent i = new Intent(mContext, ActivityDetailBatimentTablet.class);
				i.putExtra("argument_virtual_balade_running", true); 
				startActivityForResult(i, 42);
			}
		});

		ImageView imageView = new ImageView(mContext);

		imageView.setScaleType(ScaleType.CENTER_CROP);
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		imageView.setLayoutParams(imageParams);
		relativeLayout.addView(imageView);

		LinearLayout linearLayoutBottom = new LinearLayout(mContext);
		linearLayoutBottom.setWeightSum(100);
		linearLayoutBottom.setOrientation(LinearLayout.HORIZONTAL);

		// The bar is pinned to the tile's bottom edge over the photo, split by weight out of 100.
		RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.dpToPx(getResources(), 50));
		linearParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		linearLayoutBottom.setLayoutParams(linearParams);

		FontTextView fontTextViewTitle = new FontTextView(mContext);
		fontTextViewTitle.setSingleLine(true);
		fontTextViewTitle.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/din_medium.ttf"));
		fontTextViewTitle.setBackgroundColor(getResources().getColor(R.color.light_green_balade_transparent));
		// On left tiles the title is right-aligned so it ends next to the number block on the
		// right.
		fontTextViewTitle.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		fontTextViewTitle.setPadding(Utils.dpToPx(getResources(), 10), Utils.dpToPx(getResources(), 10), Utils.dpToPx(getResources(), 10), Utils.dpToPx(getResources(), 10));

		if(batiment != null && !FormUtils.isNullOrEmpty(batiment.getTitle())) {
			fontTextViewTitle.setText(batiment.getTitle());
		}

		fontTextViewTitle.setTextColor(Color.WHITE);
		fontTextViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

		// Width 0 lets the weights decide: 85 of 100 parts for the title, 15 for the number.
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, Utils.dpToPx(getResources(), 50));
		textParams.weight = 85;

		fontTextViewTitle.setLayoutParams(textParams);

		linearLayoutBottom.addView(fontTextViewTitle);

		FontTextView fontTextViewPosition = new FontTextView(mContext);		
		fontTextViewPosition.setBackgroundColor(getResources().getColor(R.color.light_green_balade));
		fontTextViewPosition.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/din_medium.ttf"));
		fontTextViewPosition.setSingleLine(true);
		fontTextViewPosition.setGravity(Gravity.CENTER);
		fontTextViewPosition.setPadding(Utils.dpToPx(getResources(), 10), Utils.dpToPx(getResources(), 10), Utils.dpToPx(getResources(), 10), Utils.dpToPx(getResources(), 10));

		// The label is 1-based: index 2 shows "3".
		fontTextViewPosition.setText(String.valueOf(position+1));

		fontTextViewPosition.setTextColor(Color.WHITE);
		fontTextViewPosition.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

		LinearLayout.LayoutParams textParamsPosition = new LinearLayout.LayoutParams(0, Utils.dpToPx(getResources(), 50));
		textParamsPosition.weight = 15;

		fontTextViewPosition.setLayoutParams(textParamsPosition);

		linearLayoutBottom.addView(fontTextViewPosition);


		relativeLayout.addView(linearLayoutBottom);

		// Only left tiles after the first get a triangle, pinned to the tile's right edge at the
		// bar's height.
		if(position > 0) {
			ImageView imageViewTriangle = new ImageView(mContext);

			imageViewTriangle.setScaleType(ScaleType.FIT_END);
			imageViewTriangle.setImageResource(R.drawable.icon_triangle_white_left);

			RelativeLayout.LayoutParams triangleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, Utils.dpToPx(getResources(), 50));
			triangleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			
			imageViewTriangle.setLayoutParams(triangleParams);

			relativeLayout.addView(imageViewTriangle);
		}

		// The tile is added before its photo is requested, so it takes its place in the column
		// even if the image never arrives.
		mLinearLayoutPicturesLeft.addView(relativeLayout);

		// With no building or an empty visual url, the photo stays blank but the tile still shows
		// its number.
		if(batiment != null && !FormUtils.isNullOrEmpty(batiment.getUrlVisualDefaut())) {
			ImageLoader.getInstance().displayImage(batiment.getUrlVisualDefaut(), imageView);
		}  
	}

	/**
	 * Same tile as the left column, but mirrored: the number sits before the title, the triangle
	 * is always added, and margins differ.
	 */
	private void addRightPicture(int position, final Batiment batiment) {

		RelativeLayout relativeLayout = new RelativeLayout(mContext);

		LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dpToPx(getResources(), 270));
		// The right column's first tile (index 1) drops 110dp and the rest 60dp, so right tiles
		// sit lower than their left neighbours and the columns look staggered.
		if(position > 1) {
			relativeParams.setMargins(0, Utils.dpToPx(getResources(), 60), 0, 0);
		} else {
			relativeParams.setMargins(0, Utils.dpToPx(getResources(), 110), 0, 0);
		}
		relativeLayout.setLayoutParams(relativeParams);

		relativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if(batiment == null) {
					return;
				}
				int position=0;
				for (int i = 0; i < mBalade.getBatimentsId().size(); i++) {

					if(mBalade.getBatimentsId().get(i) == batiment.getNid()) {
						position = i;
						break;
					}
				}
				DataManager.getInstance(mContext).setCurrentBatimentPositionInBalade(position);

				Batiment batiment = DataManager.getInstance(mContext).getBatiments().get(mBalade.getBatimentsId().get(DataManager.getInstance(mContext).getCurrentBatimentPositionInBalade()));
				DataManager.getInstance(mContext).setCurrentBatiment(batiment);
				DataManager.getInstance(mContext).setCurrentBatimentsId(DataManager.getInstance(mContext).getAllBatimentsId());
				Intent i = new Intent(mContext, ActivityDetailBatimentTablet.class);
				i.putExtra("argument_virtual_balade_running", true); 
				startActivityForResult(i, 42);
			}
		});

		ImageView imageView = new ImageView(mContext);

		imageView.setScaleType(ScaleType.CENTER_CROP);
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		imageView.setLayoutParams(imageParams);
		relativeLayout.addView(imageView);

		LinearLayout linearLayoutBottom = new LinearLayout(mContext);
		linearLayoutBottom.setWeightSum(100);
		linearLayoutBottom.setOrientation(LinearLayout.HORIZONTAL);

		RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.dpToPx(getResources(), 50));
		linearParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		linearLayoutBottom.setLayoutParams(linearParams);

		// Added first, so on right tiles the number block sits at the left end of the bar.
		FontTextView fontTextViewPosition = new FontTextView(mContext);		
		fontTextViewPosition.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/din_medium.ttf"));
		fontTextViewPosition.setBackgroundColor(getResources().getColor(R.color.light_green_balade));
		fontTextViewPosition.setSingleLine(true);
		fontTextViewPosition.setGravity(Gravity.CENTER);
		fontTextViewPosition.setPadding(Utils.dpToPx(getResources(), 10), Utils.dpToPx(getResources(), 10), Utils.dpToPx(getResources(), 10), Utils.dpToPx(getResources(), 10));

		fontTextViewPosition.setText(String.valueOf(position+1));

		fontTextViewPosition.setTextColor(Color.WHITE);
		fontTextViewPosition.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

		LinearLayout.LayoutParams textParamsPosition = new LinearLayout.LayoutParams(0, Utils.dpToPx(getResources(), 50));
		textParamsPosition.weight = 15;

		fontTextViewPosition.setLayoutParams(textParamsPosition);

		linearLayoutBottom.addView(fontTextViewPosition);

		FontTextView fontTextViewTitle = new FontTextView(mContext);
		fontTextViewTitle.setSingleLine(true);
		fontTextViewTitle.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/din_medium.ttf"));
		fontTextViewTitle.setBackgroundColor(getResources().getColor(R.color.light_green_balade_transparent));
		// Left-aligned here, so the title starts next to the number block.
		fontTextViewTitle.setGravity(Gravity.CENTER_VERTICAL);
		fontTextViewTitle.setPadding(Utils.dpToPx(getResources(), 10), Utils.dpToPx(getResources(), 10), Utils.dpToPx(getResources(), 10), Utils.dpToPx(getResources(), 10));

		if(batiment != null && !FormUtils.isNullOrEmpty(batiment.getTitle())) {
			fontTextViewTitle.setText(batiment.getTitle());
		}

		fontTextViewTitle.setTextColor(Color.WHITE);
		fontTextViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, Utils.dpToPx(getResources(), 50));
		textParams.weight = 85;

		fontTextViewTitle.setLayoutParams(textParams);

		linearLayoutBottom.addView(fontTextViewTitle);

		relativeLayout.addView(linearLayoutBottom);

		ImageView imageViewTriangle = new ImageView(mContext);

		// With CENTER_VERTICAL and no horizontal rule, the triangle sits at the tile's left edge,
		// at mid-height, drawn from its start.
		imageViewTriangle.setScaleType(ScaleType.FIT_START);
		imageViewTriangle.setImageResource(R.drawable.icon_triangle_white);

		RelativeLayout.LayoutParams triangleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, Utils.dpToPx(getResources(), 50));
		triangleParams.addRule(RelativeLayout.CENTER_VERTICAL);
		imageViewTriangle.setLayoutParams(triangleParams);

		relativeLayout.addView(imageViewTriangle);


		mLinearLayoutPicturesRight.addView(relativeLayout);

		if(batiment != null && !FormUtils.isNullOrEmpty(batiment.getUrlVisualDefaut())) {
			ImageLoader.getInstance().displayImage(batiment.getUrlVisualDefaut(), imageView);
		}  

	}

	/**
	 * Adds one row to the step menu: the 1-based number on the left and a tappable building image
	 * on the right. The first call's image becomes the one the share button uses.
	 */
	private void addStepMenu(int position, final Batiment batiment) {
		
		LinearLayout linearLayout = new LinearLayout(mContext);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setWeightSum(100);

		// Height 0 with weight 1 makes each row's height a share of the weight sum set in
		// onCreateView.
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);

		linearParams.weight = 1;

		linearLayout.setLayoutParams(linearParams);

		FontTextView textView = new FontTextView(mContext);
		textView.setTextColor(Color.WHITE);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		textView.setText(String.valueOf(position));

		// Number and image split the row 30 to 70, and the image keeps a 20dp gap on its right.
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
		textParams.weight = 30;

		textView.setLayoutParams(textParams);
		textView.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/din_medium.ttf"));
		linearLayout.addView(textView);

		ImageView imageView = new ImageView(mContext);		

		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
		imageParams.weight = 70;
		imageParams.setMargins(0, 0, Utils.dpToPx(getResources(), 20), 0);
		imageView.setScaleType(ScaleType.FIT_CENTER);
		imageView.setLayoutParams(imageParams);

		imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(batiment == null) {
					return;
				}
				// Same lookup as the picture tiles: first matching index, or 0, then the building
				// is re-read through the stored position.
				int position=0;
				for (int i = 0; i < mBalade.getBatimentsId().size(); i++) {

					if(mBalade.getBatimentsId().get(i) == batiment.getNid()) {
						position = i;
						break;
					}
				}
				DataManager.getInstance(mContext).setCurrentBatimentPositionInBalade(position);

				Batiment batiment = DataManager.getInstance(mContext).getBatiments().get(mBalade.getBatimentsId().get(DataManager.getInstance(mContext).getCurrentBatimentPositionInBalade()));
				DataManager.getInstance(mContext).setCurrentBatiment(batiment);
				DataManager.getInstance(mContext).setCurrentBatimentsId(DataManager.getInstance(mContext).getAllBatimentsId());
				Intent i = new Intent(mContext, ActivityDetailBatimentTablet.class);
				i.putExtra("argument_virtual_balade_running", true); 
				startActivityForResult(i, 42);
			}
		});
		// Only the first row's image is kept, so sharing always uses stop 1's image, even if it
		// has no picture loaded.
		if(mFirstImageBatiment == null) {
			mFirstImageBatiment = imageView;
		}

		linearLayout.addView(imageView);
		mLinearLayoutSteps.addView(linearLayout);

		// The image is requested only after the row is in the layout; a missing building or empty
		// url leaves it blank.
		if(batiment != null && !FormUtils.isNullOrEmpty(batiment.getUrlVisualDefaut())) {
			ImageLoader.getInstance().displayImage(batiment.getUrlVisualDefaut(), imageView);
		}

	}

	/**
	 * Takes no arguments; the page reads everything from DataManager when its view is created.
	 */
	public static FragmentDetailBaladeTabletPage1 newInstance() {
		FragmentDetailBaladeTabletPage1 fragment = new FragmentDetailBaladeTabletPage1();

		return fragment;
	}

	/**
	 * Updates the icon and the local flag without writing to DataManager. The icon view is
	 * assigned only in onCreateView, so this needs the view to have been created.
	 */
	public void setFavoris(boolean favoris) {

		if(!favoris) {
			mImageViewFavoris.setImageResource(R.drawable.icon_favoris);
			isFavoris = false;
		} else {
			mImageViewFavoris.setImageResource(R.drawable.icon_favoris_full);
			isFavoris = true;
		}
	}

}
