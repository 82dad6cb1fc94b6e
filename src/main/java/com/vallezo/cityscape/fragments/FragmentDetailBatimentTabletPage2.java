/*
 * Shows the second page of a building's tablet detail screen: a header with title, architect,
 * summary, type colour and icon, favourite and share buttons and a neighbourhood video, plus three
 * containers filled at run time from a JSON layout template. onCreateView reads the current
 * building from the DataManager singleton, binds and colours the header, wires navigation to the
 * hosting ActivityDetailBatimentTablet, then resets the photo counters and calls
 * populateViewFromJson. That method hands each of up to three top-level template entries to
 * fillInContainer, which walks nested entries depth-first and builds weighted image, text and
 * spacer cells. Image cells take the building's visuels in visit order through getImageUrl,
 * sharing mCurrentPhotoPosition and mCurrentImageTag, and the first image cell becomes the picture
 * the share button sends.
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
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.vallezo.cityscape.R;
import com.vallezo.cityscape.activities.ActivityDetailBatimentTablet;
import com.vallezo.cityscape.activities.ActivityVideo;
import com.vallezo.cityscape.activities.ActivtiyGalleryTablet;
import com.vallezo.cityscape.data.Consts;
import com.vallezo.cityscape.data.DataManager;
import com.vallezo.cityscape.model.Batiment;
import com.vallezo.cityscape.widget.FontTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elletor.utils.FormUtils;
import com.elletor.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by ActivityDetailBatimentTablet, since the walk check and every navigation
 * handler cast getActivity() to it; it takes no arguments and reads its building from DataManager
 * when its view is made.
 */
public class FragmentDetailBatimentTabletPage2 extends Fragment {
	/* Context */
	private Context mContext;
	/* Object */
	private boolean isNextPreviousClicking;
	/**
	 * Building shown, read from DataManager in onCreateView; when null the header text keeps the
	 * layout's defaults and the template containers stay empty.
	 */
	private Batiment mBatiment;
	/**
	 * Index into the building's visuels of the next photo to load; it advances only when an image
	 * cell actually gets a photo, so it never passes the list size.
	 */
	private int mCurrentPhotoPosition;
	/**
	 * Mirrors the stored favourite state; the favourite toggle and setFavoris keep it and the
	 * heart icon in step.
	 */
	private boolean isFavoris;
	/* View */
	private LinearLayout mLinearLayoutContainer1;
	private LinearLayout mLinearLayoutContainer2;
	private LinearLayout mLinearLayoutContainer3;
	private ImageView mImageViewPreviousPage;
	private ImageView mImageViewNextPage;
	private FontTextView mTextViewTitle;
	private FontTextView mTextViewArchi;
	private FontTextView mTextViewDescription;
	private ImageView mImageViewType;
	private RelativeLayout mRelativeLayoutFavoris;
	private ImageView mImageViewFavoris;
	private ImageView mImageViewPrevious;
	private FontTextView mTextViewNextPrevious;
	private RelativeLayout mRelativeLayoutVideoQuartier;
	private RelativeLayout mRelativeLayoutPrevious;
	private RelativeLayout mRelativeLayoutNext;
	/**
	 * First image cell created by fillInContainer, whose current bitmap the share button sends;
	 * stays null when the template has no image cell.
	 */
	private ImageView mFirstImageView;
	/**
	 * Tag for the next gallery button; it counts every image cell in visit order, including those
	 * left on the placeholder.
	 */
	private int mCurrentImageTag = 0;

	private ImageView mImageViewVideoQuartier;
	private ImageView mImageViewVideoQuartierPlay;
	private FontTextView mTextViewQuartier;
	private RelativeLayout mRelativeLayoutShare;

	/**
	 * Public no-argument constructor, which the fragment framework needs to recreate the fragment;
	 * callers use newInstance.
	 */
	public FragmentDetailBatimentTabletPage2() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.fragment_batiment_page_2_template, null);
		/* Context */
		mContext = getActivity();
		/* Object */
		mBatiment = DataManager.getInstance(mContext).getCurrentBatiment();
		// With no current building the favourite flag stays false and the heart shows empty.
		if (mBatiment != null) {
			isFavoris = DataManager.getInstance(mContext).checkIfBatimentFavoris(mBatiment.getNid());
		}
		Log.d("BATIMENT 2 IS FAVORIS", "===========>" + isFavoris);

		/* View */
		mRelativeLayoutNext = (RelativeLayout) mainView.findViewById(R.id.relativeLayoutDetailBatiment2Next);
		mRelativeLayoutPrevious = (RelativeLayout) mainView.findViewById(R.id.relativeLayoutDetailBatiment2Previous);
		mImageViewPreviousPage = (ImageView) mainView.findViewById(R.id.imageViewBatiment2PreviousPage);
		mImageViewNextPage = (ImageView) mainView.findViewById(R.id.imageViewBatiment2NextPage);
		mTextViewTitle = (FontTextView) mainView.findViewById(R.id.textViewBatiment2Title);
		mTextViewArchi = (FontTextView) mainView.findViewById(R.id.textViewBatiment2Archi);
		mTextViewDescription = (FontTextView) mainView.findViewById(R.id.textViewBatiment2Description);
		mTextViewQuartier = (FontTextView) mainView.findViewById(R.id.textViewBatiment2Quartier);
		mImageViewType = (ImageView) mainView.findViewById(R.id.imageViewBatiment2Type);
		mRelativeLayoutFavoris = (RelativeLayout) mainView.findViewById(R.id.relativeLayoutBatiment2Favoris);
		mImageViewFavoris = (ImageView) mainView.findViewById(R.id.imageViewBatiment2Favoris);
		mImageViewPrevious = (ImageView) mainView.findViewById(R.id.imageViewBatiment2Previous);
		mTextViewNextPrevious = (FontTextView) mainView.findViewById(R.id.textViewBatiment2NextPrevious);
		mRelativeLayoutVideoQuartier = (RelativeLayout) mainView.findViewById(R.id.relativeLayoutBatiment2VideoQuartier);
		mImageViewVideoQuartier = (ImageView) mainView.findViewById(R.id.imageViewBatiment2VideoQuartier);
		mImageViewVideoQuartierPlay = (ImageView) mainView.findViewById(R.id.imageViewBatiment2VideoQuartierPlay);
		mRelativeLayoutShare = (RelativeLayout) mainView.findViewById(R.id.relativeLayoutBatiment2Share);

		// The whole video block is hidden when there is no thumbnail URL, even if a video object
		// exists; with a thumbnail the image loader fills the preview.
		if (mBatiment == null || mBatiment.getVideoQuartier() == null
				|| FormUtils.isNullOrEmpty(mBatiment.getVideoQuartier().getThumb())) {
			mRelativeLayoutVideoQuartier.setVisibility(RelativeLayout.INVISIBLE);
			mImageViewVideoQuartierPlay.setClickable(false);
		} else {
			ImageLoader.getInstance().displayImage(mBatiment.getVideoQuartier().getThumb(), mImageViewVideoQuartier);
		}
		// During a guided or virtual walk the back arrow is hidden and the label becomes a
		// continue button that advances to the next building; the darker green marks a guided walk
		// and the lighter one a virtual walk, the guided check winning when both report true.
		if (((ActivityDetailBatimentTablet) getActivity()).isBaladeRunning()
				|| ((ActivityDetailBatimentTablet) getActivity()).isVirtualBaladeRunning()) {
			mImageViewPrevious.setVisibility(View.GONE);
			mTextViewNextPrevious.setText(getResources().getString(R.string.batiment_continuer_balade));
			mTextViewNextPrevious.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					((ActivityDetailBatimentTablet) getActivity()).goNextBatiment();

				}
			});
			if (((ActivityDetailBatimentTablet) getActivity()).isBaladeRunning()) {
				mRelativeLayoutPrevious.setBackgroundColor(getResources().getColor(R.color.green_balade_alternative));
				mRelativeLayoutNext.setBackgroundColor(getResources().getColor(R.color.green_balade_alternative));
				mTextViewNextPrevious.setBackgroundColor(getResources().getColor(R.color.green_balade_alternative));
			} else {
				mRelativeLayoutPrevious.setBackgroundColor(getResources().getColor(
						R.color.light_green_balade_alternative));
				mRelativeLayoutNext.setBackgroundColor(getResources().getColor(R.color.light_green_balade_alternative));
				mTextViewNextPrevious.setBackgroundColor(getResources().getColor(
						R.color.light_green_balade_alternative));
			}
		}
		if (isFavoris) {
			mImageViewFavoris.setImageResource(R.drawable.icon_favoris_full);
		} else {
			mImageViewFavoris.setImageResource(R.drawable.icon_favoris);
		}
		mLinearLayoutContainer1 = (LinearLayout) mainView.findViewById(R.id.linearLayoutContainer1);
		mLinearLayoutContainer2 = (LinearLayout) mainView.findViewById(R.id.linearLayoutContainer2);
		mLinearLayoutContainer3 = (LinearLayout) mainView.findViewById(R.id.linearLayoutContainer3);

		if (mBatiment != null) {
			// The type id picks the title colour, neighbourhood label background and pictogram;
			// any id not listed falls into the last branch. The same mapping colours text cells in
			// fillInContainer, so change both together.
			if (mBatiment.getTypeTid() == Consts.TYPE_BUREAUX) {
				mTextViewTitle.setTextColor(getResources().getColor(R.color.bureau));
				mTextViewQuartier.setBackgroundColor(getResources().getColor(R.color.bureau));
				mImageViewType.setImageResource(R.drawable.picto_bureaux);
			} else if (mBatiment.getTypeTid() == Consts.TYPE_LIEU_CULTUREL) {
				mTextViewTitle.setTextColor(getResources().getColor(R.color.culturel));
				mTextViewQuartier.setBackgroundColor(getResources().getColor(R.color.culturel));
				mImageViewType.setImageResource(R.drawable.picto_lieu_culturel);
			} else if (mBatiment.getTypeTid() == Consts.TYPE_HABITATION) {
				mTextViewTitle.setTextColor(getResources().getColor(R.color.habitation));
				mTextViewQuartier.setBackgroundColor(getResources().getColor(R.color.habitation));
				mImageViewType.setImageResource(R.drawable.picto_habitation);
			} else if (mBatiment.getTypeTid() == Consts.TYPE_EQUIPEMENT_PUBLIQUE) {
				mTextViewTitle.setTextColor(getResources().getColor(R.color.publique));
				mTextViewQuartier.setBackgroundColor(getResources().getColor(R.color.publique));
				mImageViewType.setImageResource(R.drawable.picto_publique);
			} else if (mBatiment.getTypeTid() == Consts.TYPE_ESPACE_PUBLIQUE) {
				mTextViewTitle.setTextColor(getResources().getColor(R.color.espace_publique));
				mTextViewQuartier.setBackgroundColor(getResources().getColor(R.color.espace_publique));
				mImageViewType.setImageResource(R.drawable.picto_espace_publique);
			} else {
				mTextViewTitle.setTextColor(getResources().getColor(R.color.parc));
				mTextViewQuartier.setBackgroundColor(getResources().getColor(R.color.parc));
				mImageViewType.setImageResource(R.drawable.picto_parc);
			}

			// Title
			if (!FormUtils.isNullOrEmpty(mBatiment.getTitle())) {
				mTextViewTitle.setText(mBatiment.getTitle());
			}

			// Archi
			if (!FormUtils.isNullOrEmpty(mBatiment.getArchitecteValue())) {
				mTextViewArchi.setText(mBatiment.getArchitecteValue());

			}

			// Description
			if (!FormUtils.isNullOrEmpty(mBatiment.getFieldChapo())) {
				// The summary holds HTML markup, rendered here into styled text.
				mTextViewDescription.setText(Html.fromHtml(mBatiment.getFieldChapo()));
			}
		}

		mRelativeLayoutShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shares the bitmap of the first image cell, so if that cell still shows the
				// placeholder, the placeholder is what gets shared. When no URI comes back the tap
				// does nothing. Title and architect are joined by line breaks ahead of the store
				// link, and a null field appears as the text null.
				Uri bmpUri = Consts.getLocalBitmapUri(mContext, mFirstImageView);
				if (bmpUri != null) {
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("image/*");
					shareIntent.putExtra(Intent.EXTRA_TEXT, mBatiment.getTitle() + "\n"
							+ mBatiment.getArchitecteValue() + "\n\n"
							+ "https://play.google.com/store/apps/details?id=com.vallezo.cityscape");
					shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
					startActivity(Intent.createChooser(shareIntent, null));
				}
			}
		});
		mImageViewVideoQuartierPlay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the video player with the video URL under the argument_url key; a building
				// without a video object does nothing.
				if (mBatiment.getVideoQuartier() != null) {
					Intent i = new Intent(mContext, ActivityVideo.class);
					i.putExtra("argument_url", mBatiment.getVideoQuartier().getUrl());
					startActivity(i);

				}

			}
		});
		mRelativeLayoutNext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((ActivityDetailBatimentTablet) getActivity()).goNextBatiment();

			}
		});
		mRelativeLayoutPrevious.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((ActivityDetailBatimentTablet) getActivity()).goPreviousbatiment();

			}
		});
		// The page arrows move the activity's pager to page 0 or page 2.
		mImageViewPreviousPage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((ActivityDetailBatimentTablet) getActivity()).setViewPagerCurrentPage(0);

			}
		});

		mImageViewNextPage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((ActivityDetailBatimentTablet) getActivity()).setViewPagerCurrentPage(2);

			}
		});
		mRelativeLayoutFavoris.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a building there is nothing to save.
				if (mBatiment == null) {
					return;
				}
				// The store is updated first, then the icon and the flag, so the next tap goes the
				// other way.
				if (!isFavoris) {
					DataManager.getInstance(mContext).addBatimentToFavoris(mBatiment.getNid(), mContext);
					mImageViewFavoris.setImageResource(R.drawable.icon_favoris_full);
					isFavoris = true;
				} else {
					DataManager.getInstance(mContext).removeBatimentToFavoris(mBatiment.getNid(), mContext);
					mImageViewFavoris.setImageResource(R.drawable.icon_favoris);
					isFavoris = false;

				}

			}
		});

		// The template needs a building, since its template id and visuels drive the layout. A view
		// made again on this instance starts again from the first photo, tag and image cell.
		mCurrentPhotoPosition = 0;
		mCurrentImageTag = 0;
		mFirstImageView = null;
		if (mBatiment != null) {
			populateViewFromJson();
		}
		return mainView;
	}

	/**
	 * Lets the activity push a favourite change made elsewhere; the icon view must exist, so call
	 * it only after onCreateView.
	 */
	public void setFavoris(boolean favoris) {
		if (!favoris) {
			mImageViewFavoris.setImageResource(R.drawable.icon_favoris);
			isFavoris = false;
		} else {
			mImageViewFavoris.setImageResource(R.drawable.icon_favoris_full);
			isFavoris = true;
		}

	}

	/**
	 * Creates the fragment without arguments; the building comes from DataManager's current
	 * building when the view is created.
	 */
	public static FragmentDetailBatimentTabletPage2 newInstance() {
		FragmentDetailBatimentTabletPage2 fragment = new FragmentDetailBatimentTabletPage2();
		return fragment;
	}

	/**
	 * Looks up the JSON template stored under the building's template id and lays its layout array
	 * onto the three fixed containers, one entry each; entries past the third are ignored and a
	 * missing entry leaves its container empty. A vertical container takes its height as weight
	 * sum, any other its width, so children weighted 4 and 2 in a container of width 6 get two
	 * thirds and one third. A missing or empty template leaves all three containers empty, and
	 * JSON that fails to parse is printed and fills nothing.
	 */
	private void populateViewFromJson() {
		try {
			String jsonString = DataManager.getInstance(mContext).getBatimentTemplates().get(mBatiment.getTemplateId());
			if (!FormUtils.isNullOrEmpty(jsonString)) {
				JSONArray layoutArray = new JSONObject(jsonString).optJSONArray("layout");
				JSONObject containerObject1 = layoutArray.optJSONObject(0);
				if (containerObject1 != null) {
					if (containerObject1.optString("orientation").equals("vertical")) {
						mLinearLayoutContainer1.setOrientation(LinearLayout.VERTICAL);
						mLinearLayoutContainer1.setWeightSum(containerObject1.optInt("height"));
					} else {
						mLinearLayoutContainer1.setOrientation(LinearLayout.HORIZONTAL);
						mLinearLayoutContainer1.setWeightSum(containerObject1.optInt("width"));
					}
					fillInContainer(mLinearLayoutContainer1, containerObject1);
				}

				JSONObject containerObject2 = layoutArray.optJSONObject(1);
				if (containerObject2 != null) {
					if (containerObject2.optString("orientation").equals("vertical")) {
						mLinearLayoutContainer2.setOrientation(LinearLayout.VERTICAL);
						mLinearLayoutContainer2.setWeightSum(containerObject2.optInt("height"));
					} else {
						mLinearLayoutContainer2.setOrientation(LinearLayout.HORIZONTAL);
						mLinearLayoutContainer2.setWeightSum(containerObject2.optInt("width"));
					}
					fillInContainer(mLinearLayoutContainer2, containerObject2);
				}

				JSONObject containerObject3 = layoutArray.optJSONObject(2);
				if (containerObject3 != null) {
					if (containerObject3.optString("orientation").equals("vertical")) {
						mLinearLayoutContainer3.setOrientation(LinearLayout.VERTICAL);
						mLinearLayoutContainer3.setWeightSum(containerObject3.optInt("height"));
					} else {
						mLinearLayoutContainer3.setOrientation(LinearLayout.HORIZONTAL);
						mLinearLayoutContainer3.setWeightSum(containerObject3.optInt("width"));
					}
					fillInContainer(mLinearLayoutContainer3, containerObject3);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds one template entry inside a parent and recurses depth-first into nested entries, so
	 * cells are visited, and photos and gallery tags handed out, in document order. Each cell is
	 * sized 0 along the parent's axis with weight equal to its own width in a horizontal parent or
	 * its height in a vertical one, and fills the other axis. The content field picks the cell: an
	 * array a nested row or column, the string image a photo cell, the string empty a transparent
	 * spacer, anything else a coloured text label showing that value.
	 */
	private void fillInContainer(LinearLayout linearLayoutParent, JSONObject container) {
		Object content = container.opt("content");
		if (content instanceof JSONArray) {
			// No weight sum is set on the nested layout, so its children share the space in
			// proportion to their own weights.
			LinearLayout linearLayoutContainer = new LinearLayout(mContext);
			LinearLayout.LayoutParams linearParams;
			if (linearLayoutParent.getOrientation() == LinearLayout.HORIZONTAL) {
				linearParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
				linearParams.weight = container.optInt("width");
			} else {
				linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
				linearParams.weight = container.optInt("height");
			}
			linearLayoutContainer.setLayoutParams(linearParams);
			if (container.optString("orientation").equals("vertical")) {
				linearLayoutContainer.setOrientation(LinearLayout.VERTICAL);
			} else {
				linearLayoutContainer.setOrientation(LinearLayout.HORIZONTAL);
			}
			linearLayoutParent.addView(linearLayoutContainer);
			for (int i = 0; i < ((JSONArray) content).length(); i++) {
				fillInContainer(linearLayoutContainer, ((JSONArray) content).optJSONObject(i));
			}
		} else if (content.equals("image")) {
			RelativeLayout relativeLatyoutPicture = new RelativeLayout(mContext);
			LinearLayout.LayoutParams relativeParams;
			if (linearLayoutParent.getOrientation() == LinearLayout.HORIZONTAL) {
				relativeParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
				relativeParams.weight = container.optInt("width");
			} else {
				relativeParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
				relativeParams.weight = container.optInt("height");
			}
			relativeLatyoutPicture.setLayoutParams(relativeParams);

			ImageView imageView = new ImageView(mContext);
			imageView.setScaleType(ScaleType.CENTER_CROP);
			RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			imageView.setLayoutParams(imageParams);
			// Only the first image cell visited is kept for sharing; the reset in onCreateView
			// makes this hold for each new view.
			if (mFirstImageView == null) {
				mFirstImageView = imageView;
			}
			imageView.setImageResource(R.drawable.placeholder);
			relativeLatyoutPicture.addView(imageView);

			// Gallery button in the top-right corner, 30 dp high with 5 dp margins; its tag is the
			// cell's visit index, read back on click to open the gallery at that position.
			ImageView galleryImageView = new ImageView(mContext);
			RelativeLayout.LayoutParams galleryImageParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, Utils.dpToPx(getResources(), 30));
			galleryImageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			galleryImageParams.setMargins(Utils.dpToPx(getResources(), 5), Utils.dpToPx(getResources(), 5),
					Utils.dpToPx(getResources(), 5), Utils.dpToPx(getResources(), 5));

			galleryImageView.setLayoutParams(galleryImageParams);
			galleryImageView.setImageResource(R.drawable.icon_recherche);
			galleryImageView.setTag(mCurrentImageTag);
			mCurrentImageTag++;
			relativeLatyoutPicture.addView(galleryImageView);
			galleryImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int tag = (Integer) v.getTag();
					Intent i = new Intent(mContext, ActivtiyGalleryTablet.class);
					i.putExtra("position_gallery", tag);
					startActivity(i);

				}
			});
			linearLayoutParent.addView(relativeLatyoutPicture);

			// Loads a photo only while visuels remain: with two visuels and three image cells, the
			// third keeps the placeholder but its button still opens the gallery at position 2.
			// The URL is chosen before the position advances, because getImageUrl reads the
			// current position.
			if (mCurrentPhotoPosition <= mBatiment.getVisuels().size() - 1) {
				String photoUrl = getImageUrl(container.optInt("width"), container.optInt("height"));
				mCurrentPhotoPosition++;
				ImageLoader.getInstance().displayImage(photoUrl, imageView);
			}
		} else if (content.toString().equals("empty")) {
			FrameLayout emptyFrame = new FrameLayout(mContext);
			LinearLayout.LayoutParams frameparams;
			if (linearLayoutParent.getOrientation() == LinearLayout.HORIZONTAL) {
				frameparams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
				frameparams.weight = container.optInt("width");
			} else {
				frameparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
				frameparams.weight = container.optInt("height");
			}
			emptyFrame.setLayoutParams(frameparams);
			emptyFrame.setBackgroundColor(Color.TRANSPARENT);
			linearLayoutParent.addView(emptyFrame);

		} else {
			// The label's background follows the same type-to-colour mapping as the header title;
			// tapping it opens the gallery at position 0 whatever photos surround it.
			FontTextView textView = new FontTextView(mContext);
			LinearLayout.LayoutParams textParams;
			if (linearLayoutParent.getOrientation() == LinearLayout.HORIZONTAL) {
				textParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
				textParams.weight = container.optInt("width");
			} else {
				textParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
				textParams.weight = container.optInt("height");
			}
			textView.setTextColor(Color.WHITE);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			textView.setGravity(Gravity.CENTER);
			textView.setLayoutParams(textParams);
			if (mBatiment.getTypeTid() == Consts.TYPE_BUREAUX) {
				textView.setBackgroundColor(getResources().getColor(R.color.bureau));
			} else if (mBatiment.getTypeTid() == Consts.TYPE_LIEU_CULTUREL) {
				textView.setBackgroundColor(getResources().getColor(R.color.culturel));
			} else if (mBatiment.getTypeTid() == Consts.TYPE_HABITATION) {
				textView.setBackgroundColor(getResources().getColor(R.color.habitation));
			} else if (mBatiment.getTypeTid() == Consts.TYPE_EQUIPEMENT_PUBLIQUE) {
				textView.setBackgroundColor(getResources().getColor(R.color.publique));
			} else if (mBatiment.getTypeTid() == Consts.TYPE_ESPACE_PUBLIQUE) {
				textView.setBackgroundColor(getResources().getColor(R.color.espace_publique));
			} else {
				textView.setBackgroundColor(getResources().getColor(R.color.parc));
			}
			textView.setText(content.toString());
			// The font is loaded from assets anew for every text cell.
			textView.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/din_medium.ttf"));
			textView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(mContext, ActivtiyGalleryTablet.class);
					i.putExtra("position_gallery", 0);
					startActivity(i);

				}
			});
			linearLayoutParent.addView(textView);
		}
	}

	/**
	 * Picks a size variant of the current visual from the cell's template width and height. Ratios
	 * above 1 up to 2 take 510x300 when width exceeds 4, 340x200 when it exceeds 2, else 170x100;
	 * ratios from 0.6 to 1 take 170x200, and all others 170x300. So 6 by 3 gives 510x300, 4 by 3
	 * gives 340x200, 2 by 1 gives 170x100, 1 by 1 gives 170x200 and 1 by 2 gives 170x300. A height
	 * of 0 makes the ratio infinite or NaN, which lands on 170x300. Callers must first check the
	 * position is within the visuels list.
	 */
	private String getImageUrl(int width, int height) {
		float ratio = (float) width / height;

		if (ratio > 1 && ratio <= 2 && width > 4) {
			return mBatiment.getVisuels().get(mCurrentPhotoPosition).getUrl510x300();
		} else if (ratio > 1 && ratio <= 2 && width > 2) {
			return mBatiment.getVisuels().get(mCurrentPhotoPosition).getUrl340x200();
		} else if (ratio > 1 && ratio <= 2) {
			return mBatiment.getVisuels().get(mCurrentPhotoPosition).getUrl170x100();
		} else if (ratio >= 0.6f && ratio <= 1) {
			return mBatiment.getVisuels().get(mCurrentPhotoPosition).getUrl170x200();
		} else {
			return mBatiment.getVisuels().get(mCurrentPhotoPosition).getUrl170x300();
		}
	}

}
