/*
 * Shows the last detail page of a walk on tablets: title, description and partner HTML, distance
 * and duration, a favourite toggle, a 1-to-4 rating and one row per step with its number and
 * image. All of its data comes from the DataManager singleton's current walk, read once in
 * onCreateView, which also wires every click handler. Starting a walk, a virtual walk or a single
 * step writes the current position, building and id list into DataManager before launching the
 * next activity. The position is not passed in the intent. Favourite changes go to the host
 * activity through setFavorisToAll, and setFavoris lets the icon be set from outside.
 */
package com.vallezo.cityscape.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.vallezo.cityscape.R;
import com.vallezo.cityscape.activities.ActivityDetailBaladeTablet;
import com.vallezo.cityscape.activities.ActivityDetailBatimentTablet;
import com.vallezo.cityscape.activities.ActivityEtapeBaladeTablet;
import com.vallezo.cityscape.adapter.ListFilterAdapter;
import com.vallezo.cityscape.data.Consts;
import com.vallezo.cityscape.data.DataManager;
import com.vallezo.cityscape.model.Balade;
import com.vallezo.cityscape.model.Batiment;
import com.vallezo.cityscape.widget.FontTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elletor.utils.FormUtils;

import java.util.ArrayList;

public class FragmentDetailBaladeTabletPage3 extends Fragment {

	private Context mContext;
	private RelativeLayout mRelativeLayoutPrevious;
	private LinearLayout mLinearLayoutSteps;
	private FontTextView mTextViewTitle;
	private RelativeLayout mRelativeLayoutDemarrerBalade;
	private RelativeLayout mRelativeLayoutFavoris;
	private ImageView mImageViewFavoris;
	private WebView mWebViewPartenaires;
	private WebView mWebViewDescriptif;
	private FontTextView mTextViewDistanceDuree;
	private RelativeLayout mRelativeLayoutNote;
	private ImageView mImageViewNoteDot1;
	private ImageView mImageViewNoteDot2;
	private ImageView mImageViewNoteDot3;
	private ImageView mImageViewNoteDot4;
	private RelativeLayout mRelativeLayoutDemarrerBaladeVirtuelle;
	private RelativeLayout mRelativeLayoutItineraire;
	private RelativeLayout mRelativeLayoutShare;
	private ListView mListViewNote;
	private RelativeLayout mRelativeLayoutNotePopup;
	private FontTextView mTextViewNotePopupTitle;
	private ListFilterAdapter mNoteAdapter;
	/**
	 * Mirrors whether the walk is a favourite; the favourite click handler flips it, and
	 * setFavoris overwrites it.
	 */
	private boolean isFavoris;
	private Balade mBalade;
	/**
	 * -1 means no rating is stored for this walk; otherwise it holds 1 to 4, matching the cases in
	 * setNote.
	 */
	private int mNote = -1;
	/**
	 * The image view of the first step row that addStepMenu creates; the share button turns its
	 * bitmap into a Uri, so with no steps it stays null.
	 */
	private ImageView mFirstImageBatiment;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View mainView = inflater.inflate(R.layout.fragment_balade_page_3, null);

		mContext = getActivity();

		// The walk must already be selected in DataManager, because it is dereferenced right away
		// with no null check.
		mBalade = DataManager.getInstance(mContext).getCurrentBalade();

		isFavoris = DataManager.getInstance(mContext).checkIfBaladeFavoris(mBalade.getNid());
		// The stored rating is read only when DataManager reports one for this nid; otherwise
		// mNote keeps -1 and the dots keep their layout images.
		if (DataManager.getInstance(mContext).checkIfBaladeNotes(mBalade.getNid())) {
			mNote = DataManager.getInstance(mContext).getNotesBalades().get(mBalade.getNid());
		}

		mRelativeLayoutPrevious = (RelativeLayout) mainView.findViewById(R.id.relativeLayoutBalade3Previous);
		mLinearLayoutSteps = (LinearLayout) mainView.findViewById(R.id.linearLayoutBalade3Steps);
		mTextViewTitle = (FontTextView) mainView.findViewById(R.id.textViewBalade3Title);
		mRelativeLayoutDemarrerBalade = (RelativeLayout) mainView.findViewById(R.id.relativeLayoutBalade3Demarrer);
		mRelativeLayoutFavoris = (RelativeLayout) mainView.findViewById(R.id.relativeLayoutBalade3Favoris);
		mImageViewFavoris = (ImageView) mainView.findViewById(R.id.imageViewBalade3Favoris);
		mWebViewPartenaires = (WebView) mainView.findViewById(R.id.webViewBalade3Partenaires);
		mWebViewDescriptif = (WebView) mainView.findViewById(R.id.webViewBalade3Desrcriptif);
		mTextViewDistanceDuree = (FontTextView) mainView.findViewById(R.id.textViewBalade3DistanceDuree);
		mRelativeLayoutNote = (RelativeLayout) mainView.findViewById(R.id.relativeLayoutBalade3Note);
		mImageViewNoteDot1 = (ImageView) mainView.findViewById(R.id.imageViewBalade3NoteDot1);
		mImageViewNoteDot2 = (ImageView) mainView.findViewById(R.id.imageViewBalade3NoteDot2);
		mImageViewNoteDot3 = (ImageView) mainView.findViewById(R.id.imageViewBalade3NoteDot3);
		mImageViewNoteDot4 = (ImageView) mainView.findViewById(R.id.imageViewBalade3NoteDot4);
		mRelativeLayoutDemarrerBaladeVirtuelle = (RelativeLayout) mainView.findViewById(R.id.relativeLayoutBalade3DemmarrerVirtuelle);
		mRelativeLayoutItineraire = (RelativeLayout) mainView.findViewById(R.id.relativeLayoutBalade3Itineraire);
		mRelativeLayoutShare = (RelativeLayout) mainView.findViewById(R.id.relativeLayoutBalade3Share);

		mListViewNote = (ListView) mainView.findViewById(R.id.listViewListPopup);
		mRelativeLayoutNotePopup = (RelativeLayout) mainView.findViewById(R.id.relativeLayoutMainListPopup);
		// The rating popup starts hidden; showNotePicker shows it, and a tap anywhere on its root
		// hides it again.
		mRelativeLayoutNotePopup.setVisibility(View.GONE);
		mTextViewNotePopupTitle = (FontTextView) mainView.findViewById(R.id.textViewListPopupTitle);
		mRelativeLayoutNotePopup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mRelativeLayoutNotePopup.setVisibility(View.GONE);
			}
		});
		mTextViewNotePopupTitle.setText("Note");

		// The popup rows are the labels 1 to 4; a tap on the row at position p is stored as rating
		// p + 1, so row 0 gives 1.
		ArrayList<String> noteArray = new ArrayList<String>();
		noteArray.add("1");
		noteArray.add("2");
		noteArray.add("3");
		noteArray.add("4");
		mNoteAdapter = new ListFilterAdapter(mContext, noteArray);
		mListViewNote.setAdapter(mNoteAdapter);

		if (isFavoris) {
			mImageViewFavoris.setImageResource(R.drawable.icon_favoris_full);
		} else {
			mImageViewFavoris.setImageResource(R.drawable.icon_favoris);
		}

		if (mNote != -1) {
			setNote(mNote);
		}

		// Transparent, so the HTML shows over the layout background instead of the WebView's
		// default white.
		mWebViewPartenaires.setBackgroundColor(Color.TRANSPARENT);
		mWebViewDescriptif.setBackgroundColor(Color.TRANSPARENT);

		if (!FormUtils.isNullOrEmpty(mBalade.getTitle())) {
			mTextViewTitle.setText(mBalade.getTitle());
		}

		if (!FormUtils.isNullOrEmpty(mBalade.getPartenaires())) {
			Log.d("URL PARTENAIRES", "========>" + mBalade.getPartenaires());
			// The charset is given in the MIME type, so the encoding argument is null; links
			// clicked inside this HTML go through the client set below.
			mWebViewPartenaires.loadData(mBalade.getPartenaires(), "text/html; charset=UTF-8", null);
			mWebViewPartenaires.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					openBrowser(url);
					return true;
				}
			});
		}
		if (!FormUtils.isNullOrEmpty(mBalade.getFieldDescriptif())) {
			mWebViewDescriptif.loadData(mBalade.getFieldDescriptif(), "text/html; charset=UTF-8", null);
		}
		// Shown only when both values exist, e.g. distance "1200" and duration "45" give "1200 m"
		// on one line and "45 min" on the next.
		if (!FormUtils.isNullOrEmpty(mBalade.getFieldDistance()) && !FormUtils.isNullOrEmpty(mBalade.getFieldDuree())) {
			mTextViewDistanceDuree.setText(mBalade.getFieldDistance() + " m\n" + mBalade.getFieldDuree() + " min");
		}

		mRelativeLayoutShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shares only when a Uri comes back for the first step's image; otherwise the tap
				// does nothing. The text is the walk title followed by a store link.
				Uri bmpUri = Consts.getLocalBitmapUri(mContext, mFirstImageBatiment);
				if (bmpUri != null) {
					// Construct a ShareIntent with link to image
					Intent shareIntent = new Intent();
					shareIntent.setAction(Intent.ACTION_SEND);
					shareIntent.setType("image/*");
					// text
					shareIntent.putExtra(Intent.EXTRA_TEXT, mBalade.getTitle() + "\n\n" + "https://play.google.com/store/apps/details?id=com.vallezo.cityscape");
					// image
					shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
					// Launch sharing dialog for image
					startActivity(Intent.createChooser(shareIntent, null));
				}
			}
		});

		mRelativeLayoutItineraire.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the first building is used as the destination; a walk without building ids
				// has none.
				if (mBalade.getBatimentsId().isEmpty()) {
					return;
				}
				// Buildings are looked up by id, so a missing building gives null and the tap is
				// ignored, as it is when the building has no location; otherwise its latitude and
				// longitude go in the daddr parameter of a maps URL opened with ACTION_VIEW.
				Batiment firstBatiment = DataManager.getInstance(mContext).getBatiments().get(mBalade.getBatimentsId().get(0));
				if (firstBatiment != null && firstBatiment.getLocalisation() != null) {
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
							Uri.parse("http://maps.google.com/maps?daddr=" + firstBatiment.getLocalisation().getLatitude() + "," + firstBatiment.getLocalisation().getLongitude()));
					startActivity(intent);
				}
			}
		});

		// Clic sur previous
		mRelativeLayoutPrevious.setOnClickListener(new View.OnClickListener() {
			// Casts the host to ActivityDetailBaladeTablet, so this page works only inside that
			// activity; it moves the host's pager to index 1.
			@Override
			public void onClick(View v) {
				((ActivityDetailBaladeTablet) getActivity()).setViewPagerCurrentPage(1);
			}
		});

		// Clic sur Demarrer balade
		mRelativeLayoutDemarrerBalade.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets to step 0 before opening the step activity; the position lives in
				// DataManager, not in the intent.
				DataManager.getInstance(mContext).setCurrentBatimentPositionInBalade(0);
				Intent i = new Intent(mContext, ActivityEtapeBaladeTablet.class);
				startActivity(i);
			}
		});

		// Clic sur Demarrer balade virtuelle
		mRelativeLayoutDemarrerBaladeVirtuelle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A walk without steps has none to start at.
				if (mBalade.getBatimentsId().isEmpty()) {
					return;
				}
				DataManager.getInstance(mContext).setCurrentBatimentPositionInBalade(0);
				// Reads back the position just written, so this is always the first step's
				// building.
				Batiment batiment = DataManager.getInstance(mContext).getBatiments().get(mBalade.getBatimentsId().get(DataManager.getInstance(mContext).getCurrentBatimentPositionInBalade()));
				DataManager.getInstance(mContext).setCurrentBatiment(batiment);
				// Replaces the current id list with the result of getAllBatimentsId before the
				// building screen opens.
				DataManager.getInstance(mContext).setCurrentBatimentsId(DataManager.getInstance(mContext).getAllBatimentsId());
				Intent i = new Intent(mContext, ActivityDetailBatimentTablet.class);
				// The extra marks the building screen as part of a running virtual walk; request
				// code 42 is the same one used for a tapped step image.
				i.putExtra("argument_virtual_balade_running", true);
				startActivityForResult(i, 42);
			}
		});

		mRelativeLayoutFavoris.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Persists the change through DataManager first, then updates the icon and the
				// flag, then passes the new state to the host's setFavorisToAll.
				if (!isFavoris) {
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

		mRelativeLayoutNote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNotePicker();
			}
		});

		// Fewer than 7 steps still use a weight sum of 7, so each row keeps a seventh of the
		// height: 3 steps fill 3/7 and leave the rest empty, while 10 steps get a sum of 10 and a
		// tenth each.
		if (mBalade.getBatimentsId().size() < 7) {
			mLinearLayoutSteps.setWeightSum(7);
		} else {
			mLinearLayoutSteps.setWeightSum(mBalade.getBatimentsId().size());
		}
		for (int i = 0; i < mBalade.getBatimentsId().size(); i++) {
			// Steps are numbered from 1; a building id absent from getBatiments passes a null
			// building, which addStepMenu handles.
			addStepMenu(i + 1, DataManager.getInstance(mContext).getBatiments().get(mBalade.getBatimentsId().get(i)));
		}

		mListViewNote.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if (mBalade != null) {
					// The row position is 0-based, so the stored rating is position + 1; then the
					// dots update and the popup closes.
					DataManager.getInstance(mContext).addBaladeToNotes(mBalade.getNid(), position + 1, mContext);
				}
				setNote(position + 1);
				mRelativeLayoutNotePopup.setVisibility(View.GONE);
			}
		});
		return mainView;
	}

	/**
	 * Hands any URL to whichever app handles ACTION_VIEW; with no such app, startActivity throws
	 * ActivityNotFoundException.
	 */
	private void openBrowser(String url) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri uri = Uri.parse(url);
		intent.setData(uri);
		startActivity(intent);
	}

	/**
	 * Appends one row to mLinearLayoutSteps, with the 1-based step number on the left and the
	 * step's image on the right. Each row has height 0 and weight 1, so rows share the list's
	 * height according to the weight sum set in onCreateView.
	 */
	private void addStepMenu(int position, final Batiment batiment) {
		LinearLayout linearLayout = new LinearLayout(mContext);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Inside the row, weights of 30 and 70 out of 100 give the number 30% of the width and the
		// image 70%.
		linearLayout.setWeightSum(100);
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				0);
		linearParams.weight = 1;
		linearLayout.setLayoutParams(linearParams);

		FontTextView textView = new FontTextView(mContext);
		textView.setTextColor(Color.WHITE);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		textView.setText(String.valueOf(position));
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				0,
				ViewGroup.LayoutParams.MATCH_PARENT);
		textParams.weight = 30;
		textView.setLayoutParams(textParams);
		// The font is loaded from assets again for every row.
		textView.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/din_medium.ttf"));
		linearLayout.addView(textView);

		ImageView imageView = new ImageView(mContext);
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
				0,
				ViewGroup.LayoutParams.MATCH_PARENT);
		imageParams.weight = 70;
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setLayoutParams(imageParams);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Looks up the step index by nid. If no id matches, position stays 0 and the first
				// step opens. A step missing from the building data has nothing to open.
				if (batiment == null) {
					return;
				}
				int i = 0;
				int position = 0;
				for (i = 0; i < mBalade.getBatimentsId().size(); i++) {
					if (mBalade.getBatimentsId().get(i) == batiment.getNid()) {
						position = i;
						break;
					}
				}
				// The chosen index is written to DataManager and then read back to fetch the
				// building, so the screen opens the building at that index, as the virtual walk
				// button does.
				DataManager.getInstance(mContext).setCurrentBatimentPositionInBalade(position);
				Batiment batiment = DataManager.getInstance(mContext).getBatiments().get(mBalade.getBatimentsId().get(DataManager.getInstance(mContext).getCurrentBatimentPositionInBalade()));
				DataManager.getInstance(mContext).setCurrentBatiment(batiment);
				DataManager.getInstance(mContext).setCurrentBatimentsId(DataManager.getInstance(mContext).getAllBatimentsId());
				Intent i2 = new Intent(mContext, ActivityDetailBatimentTablet.class);
				i2.putExtra("argument_virtual_balade_running", true);
				startActivityForResult(i2, 42);
			}
		});
		// Only the first image view created is kept, which is step 1's, since onCreateView adds
		// the rows in order.
		if (mFirstImageBatiment == null) {
			mFirstImageBatiment = imageView;
		}
		linearLayout.addView(imageView);

		mLinearLayoutSteps.addView(linearLayout);

		// The image loads through ImageLoader only when the building exists and has a default
		// visual URL; otherwise the view stays blank.
		if (batiment != null && !FormUtils.isNullOrEmpty(batiment.getUrlVisualDefaut())) {
			ImageLoader.getInstance().displayImage(batiment.getUrlVisualDefaut(), imageView);
		}
	}

	/**
	 * Takes no arguments; the page reads everything from DataManager when its view is created.
	 */
	public static FragmentDetailBaladeTabletPage3 newInstance() {
		FragmentDetailBaladeTabletPage3 fragment = new FragmentDetailBaladeTabletPage3();
		return fragment;
	}

	/**
	 * Uses mImageViewFavoris, which exists only after onCreateView; a call before that throws
	 * NullPointerException.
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
	 * Only shows the popup; the list's item click listener saves the rating and hides the popup
	 * again.
	 */
	private void showNotePicker() {
		mRelativeLayoutNotePopup.setVisibility(RelativeLayout.VISIBLE);
	}

	/**
	 * Fills the first note dots and empties the rest, e.g. 3 gives three full and one empty; any
	 * value outside 1 to 4, such as -1, changes nothing.
	 */
	private void setNote(int note) {
		switch (note) {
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
			default:
				break;
		}
	}
}
