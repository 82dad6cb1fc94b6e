/*
 * Shows the detail screen for the building that DataManager currently marks as current. onCreate
 * reads that building, its favourite state, its stored note and, during a walk, the audio
 * commentary for its position, then fills and colours the views and chooses what the play button
 * opens: 3D model, full-image video, normal video or nothing. Previous and next, by button or
 * horizontal fling, move DataManager's current position and building, start a fresh instance of
 * this activity and finish this one; during a walk, next returns RESULT_OK instead. The flags
 * is3D, isVideoTouteImage and isVideoNormale are set while onCreate runs and read later by the
 * play button handler. The audio MediaPlayer is created on tap and released in onDestroy.
 */
package com.vallezo.cityscape.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.actionbarsherlock.app.SherlockActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.vallezo.cityscape.R;
import com.vallezo.cityscape.adapter.ListFilterAdapter;
import com.vallezo.cityscape.data.Consts;
import com.vallezo.cityscape.data.DataManager;
import com.vallezo.cityscape.model.Balade;
import com.vallezo.cityscape.model.Batiment;
import com.vallezo.cityscape.model.Visuel;
import com.vallezo.cityscape.utils.DownloadManager;
import com.vallezo.cityscape.widget.FontTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.elletor.utils.FormUtils;
import com.elletor.utils.StorageUtils;
import com.elletor.utils.Utils;

import java.io.File;
import java.util.ArrayList;

public class ActivityDetailBatimentSmartphone extends SherlockActivity {

	/*
	 ***************************************************************************************************************
	 * 													CONST 
	 ***************************************************************************************************************
	 */
	
	public static final String ARGUMENT_IS_BALADE_RUNNING = "argument_balde_running";
	
	/*
	 ***************************************************************************************************************
	 * 													MEMBERS
	 ***************************************************************************************************************
	 */
	
	private Batiment mBatiment;	
	
	/**
	 * Mirrors whether the building is in DataManager's favourites. It is read once in onCreate and
	 * flipped by the star handler after each DataManager call, so the icon always follows it.
	 */
	private boolean isFavoris;
	
	/**
	 * Set by setVideoNormal when the building has a normal video URL; the play button uses it only
	 * when neither is3D nor isVideoTouteImage is set.
	 */
	private boolean isVideoNormale;
	
	private ImageView mImageViewPrevious;
	
	private ImageView mImageViewNext;
	
	private WebView mWebViewInfos;
	
	private WebView mWebViewDescription;
	
	/**
	 * Stored note from 1 to 4, or -1 when DataManager holds none for this building; with -1
	 * setNote is skipped and the dots keep their layout images.
	 */
	private int mNote = -1;
	
	private ImageView mImageViewFavoris;
	
	private RelativeLayout mRelativeLayoutType;
	
	private ImageView mImageViewType;
	
	private FontTextView mTextViewSubTitle;
	
	private FontTextView mTextViewTitle;
	
	private FontTextView mTextViewDescriptifTitle;
	
	/**
	 * Set by set3D when a 3D model URL exists; in the play handler it is checked before both video
	 * flags, so a model wins over any video.
	 */
	private boolean is3D;
	
	private LinearLayout mLinearLayoutVisuelsLeft;
	
	private LinearLayout mLinearLayoutVisuelsRight;
	
	private WebView mWebViewPartenaires;
	
	Context mContext;
	
	/**
	 * Set just before finish by goToNext or goToPrevious, so a second tap or swipe arriving before
	 * this instance closes cannot move the DataManager position again or start another screen. It
	 * is never cleared, since this instance is finishing.
	 */
	private boolean isPreviousNextClicking;
	
	private ScrollView mScrollViewMain;
	
	private ImageView mImageViewVideo;
	
	/**
	 * Set only outside a walk, when there is no 3D model and the full-image video has a URL; the
	 * play button then opens that video with ActivityVideo.
	 */
	private boolean isVideoTouteImage;
	
	/**
	 * Comes from the ARGUMENT_IS_BALADE_RUNNING extra and stays false without it. While true, next
	 * ends this screen with RESULT_OK, previous is hidden and ignored, the first analytics call is
	 * skipped and the audio panel replaces the interview panel.
	 */
	private boolean isBaladeRunning;
	
	private RelativeLayout mRelativeLayoutVideo;
	
	private RelativeLayout mRelativeLayoutVideoQuartier;
	
	private LinearLayout mLinearLayoutNote;
	
	private ImageView mImageViewNoteDot1;
	
	private ImageView mImageViewNoteDot2;
	
	private ImageView mImageViewNoteDot3;
	
	private ImageView mImageViewNoteDot4;
	
	private FontTextView mTextViewQuartierTitle;
	
	private FontTextView mTextViewChapo1;
	
	private ImageView mImageViewVideoQuartier;
	
	private FontTextView mtextViewPartenairesTitle;
	
	private ImageView mImageViewShare;
	
	private RelativeLayout mRelativeLayoutAudioArchi;
	
	private ImageView mImageViewBack;
	
	private RelativeLayout mRelativeLayoutVideoInterview;
	
	private ImageView mImageViewVideoPlay;
	
	/**
	 * Backs the fixed rows "1" to "4"; a tapped row's position plus one is the note stored.
	 */
	private ListFilterAdapter mNoteAdapter;
	
	private ListView mListViewNote;

	private RelativeLayout mRelativeLayoutNotePopup;
	
	private FontTextView mTextViewNotePopupTitle;
	
	/**
	 * Null until the first tap on the audio panel; each new player releases the one before it, and
	 * onDestroy releases the last.
	 */
	private MediaPlayer mMediaPlayer;
	
	/**
	 * Audio commentary for this building's place in the current walk. It stays empty when there is
	 * no walk, no audio list or the position is out of range, and the audio tap then does nothing.
	 */
	private String mAudioUrl = "";
	
	private ImageView mImageViewAudio;
	
	private LinearLayout mLinearLayoutQuartierAudio;
	
	private ImageView mimageViewVideoInterview;
	
	private FontTextView mtextViewInterview;

	/*
	 ***************************************************************************************************************
	 * 													GESTURE
	 ***************************************************************************************************************
	 */
	
	private GestureDetector mGesture;
	
	/**
	 * Horizontal swipe navigates to the previous / next batiment
	 */
	private GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {
		// Distances come from MotionEvent coordinates in pixels and velocityX in pixels per
		// second; a fling must exceed both thresholds horizontally to navigate.
		private final int SWIPE_THRESHOLD = 100;
		private final int SWIPE_VELOCITY_THRESHOLD = 100;

		// Its result is what dispatchTouchEvent returns for a down event, so each down is reported
		// as handled.
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			boolean result = false;
			// Any exception here, including one from goToNext or goToPrevious, is printed and the
			// fling is reported as not handled when it came before result was set.
			try {
				float diffY = e2.getY() - e1.getY();
				float diffX = e2.getX() - e1.getX();
				// A fling counts only when mostly horizontal. Example: start (300,200), end
				// (120,230) gives diffX -180 and diffY 30; 180 beats 30 and 100, and with
				// velocityX -800 the negative diffX calls goToNext, so a leftward swipe goes
				// forward.
				if (Math.abs(diffX) > Math.abs(diffY)) {
					if (Math.abs(diffX) > SWIPE_THRESHOLD
							&& Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
						if (diffX > 0) {
							goToPrevious();
						} else {
							goToNext();
						}
					}
					// True for any mostly horizontal fling, even one too short or slow to
					// navigate; mostly vertical flings return false.
					result = true;
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			return result;
		}
	};
	
	/*
	 ***************************************************************************************************************
	 * 													CYCLE
	 ***************************************************************************************************************
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The activity itself serves as the context for DataManager, intents, views and the image
		// loader below.
		mContext = ActivityDetailBatimentSmartphone.this;
		
		/*****************************************************************************************************
		 * get data
		 ******************************************************************************************************/

		// argument
		Bundle extras = getIntent().getExtras();
		// Without the extra, isBaladeRunning keeps its default of false and the screen acts as
		// plain browsing.
		if (extras != null && extras.containsKey(ARGUMENT_IS_BALADE_RUNNING))
			isBaladeRunning = extras.getBoolean(ARGUMENT_IS_BALADE_RUNNING);

		// datas
		mBatiment = DataManager.getInstance(mContext).getCurrentBatiment();
		// With no current building, views are still found and most listeners set, but no content
		// is filled and the play button gets no listener; the other handlers that use mBatiment
		// check it first.
		if (mBatiment != null) {
			
			if (!isBaladeRunning) {
				EasyTracker.getInstance().setContext(mContext);
				EasyTracker.getTracker().sendView(mBatiment.getTitle());
			}
			
			isFavoris = DataManager.getInstance(mContext).checkIfBatimentFavoris(mBatiment.getNid());
			// The notes lookup by node id is done only after checkIfBatimentNote confirms an
			// entry, so mNote keeps -1 otherwise.
			if (DataManager.getInstance(mContext).checkIfBatimentNote(mBatiment.getNid()))
				mNote = DataManager.getInstance(mContext).getNotesBatiments().get(mBatiment.getNid());
		}

		Balade balade = DataManager.getInstance(mContext).getCurrentBalade();
		// The audio index is the building's position in the walk and must lie in 0 to size-1.
		// Example: 3 comments and position 2 picks index 2; position 3 or -1 leaves mAudioUrl
		// empty.
		if (balade != null
				&& balade.getCommentairesAudios() != null
				&& balade.getCommentairesAudios().size()-1 >= DataManager.getInstance(mContext).getCurrentBatimentPositionInBalade()
				&& DataManager.getInstance(mContext).getCurrentBatimentPositionInBalade() >= 0)
			mAudioUrl = balade.getCommentairesAudios().get(DataManager.getInstance(mContext).getCurrentBatimentPositionInBalade());
		
		// The layout must be set before any findViewById call below, or every lookup would return
		// null.
		setContentView(R.layout.fragment_batiment);
		
		/*****************************************************************************************************
		 * gesture
		 ******************************************************************************************************/
		mGesture = new GestureDetector(this, mOnGesture);

		/*****************************************************************************************************
		 * analytics
		 ******************************************************************************************************/
		if (mBatiment != null) {
			// This view is sent whenever a building exists, walk or not.
			EasyTracker.getInstance().setContext(mContext);
			EasyTracker.getTracker().sendView(mBatiment.getTitle());
		}
		/*****************************************************************************************************
		 * Init layout items
		 ******************************************************************************************************/
		mRelativeLayoutType = (RelativeLayout) findViewById(R.id.relativeLayoutBatimentType);
		mImageViewType = (ImageView) findViewById(R.id.imageViewBatimentType);
		mTextViewTitle = (FontTextView) findViewById(R.id.textviewBatimentTitle);
		mTextViewSubTitle = (FontTextView) findViewById(R.id.textviewBatimentSubTitle);
		mTextViewDescriptifTitle = (FontTextView) findViewById(R.id.textViewBatimentDescriptifTitle);
		mImageViewNext = (ImageView) findViewById(R.id.imageViewBatimentNext);
		mImageViewPrevious = (ImageView) findViewById(R.id.imageViewBatimentPrevious);
		mImageViewFavoris = (ImageView) findViewById(R.id.imageViewBatimentFavoris);
		mLinearLayoutVisuelsLeft = (LinearLayout) findViewById(R.id.linearLayoutBatimentVisuelsLeft);
		mLinearLayoutVisuelsRight = (LinearLayout) findViewById(R.id.linearLayoutBatimentVisuelsRight);
		mWebViewPartenaires = (WebView) findViewById(R.id.webViewBatimentPartenaires);
		// The partners page is laid out with a wide viewport and zoomed out to fit the view's
		// width.
		mWebViewPartenaires.getSettings().setUseWideViewPort(true);
		mWebViewPartenaires.getSettings().setLoadWithOverviewMode(true);
		
		mWebViewInfos = (WebView) findViewById(R.id.webViewBatimentinfos);
		mWebViewDescription = (WebView) findViewById(R.id.webViewBatimentDescription);
		mScrollViewMain = (ScrollView) findViewById(R.id.scrollViewMainDetailBatiment);
		mImageViewVideo = (ImageView) findViewById(R.id.imageViewBatimentVideo);
		mRelativeLayoutVideo = (RelativeLayout) findViewById(R.id.relativeLayoutBatimentVideo);
		mLinearLayoutNote = (LinearLayout) findViewById(R.id.linearLayoutBatimentNote);
		mImageViewNoteDot1 = (ImageView) findViewById(R.id.imageViewBatimentNoteDot1);
		mImageViewNoteDot2 = (ImageView) findViewById(R.id.imageViewBatimentNoteDot2);
		mImageViewNoteDot3 = (ImageView) findViewById(R.id.imageViewBatimentNoteDot3);
		mImageViewNoteDot4 = (ImageView) findViewById(R.id.imageViewBatimentNoteDot4);
		mTextViewQuartierTitle = (FontTextView) findViewById(R.id.textViewBatimentQuartierTitle);
		mTextViewChapo1 = (FontTextView) findViewById(R.id.textViewScrollChapoBatiment1);
		// ScrollingMovementMethod lets the chapo scroll inside its own bounds; its touch listener
		// below keeps the outer ScrollView from taking those drags.
		mTextViewChapo1.setMovementMethod(new ScrollingMovementMethod());
		mImageViewVideoQuartier = (ImageView) findViewById(R.id.imageViewBatimentVideoQuartier);
		mRelativeLayoutVideoQuartier = (RelativeLayout) findViewById(R.id.relativeLayoutBatimentVideoQuartier);
		mtextViewPartenairesTitle = (FontTextView) findViewById(R.id.textViewBatimentPartenairesTitle);
		mImageViewShare = (ImageView) findViewById(R.id.imageViewBatimentShare);
		
		mRelativeLayoutAudioArchi = (RelativeLayout) findViewById(R.id.relativeLayoutBatimentAudioArchi);
		// Hidden at start; only setSoundArchi shows it, and that runs only during a walk.
		mRelativeLayoutAudioArchi.setVisibility(View.GONE);
		mImageViewBack = (ImageView) findViewById(R.id.imageViewBatimentBack);
		mImageViewVideoPlay = (ImageView) findViewById(R.id.imageViewBatimentVideoPlay);
		mLinearLayoutQuartierAudio = (LinearLayout) findViewById(R.id.linearLayoutBatimentQuartierAudio);
		
		mTextViewQuartierTitle = (FontTextView) findViewById(R.id.textViewBatimentQuartierTitle);
		
		mImageViewAudio = (ImageView) findViewById(R.id.imageViewBatimentAudio);
		
		mListViewNote = (ListView) findViewById(R.id.listViewListPopup);
		mRelativeLayoutNotePopup = (RelativeLayout) findViewById(R.id.relativeLayoutMainListPopup);
		// The note picker starts hidden; showNotePicker shows it, and a row tap or a tap on the
		// overlay hides it.
		mRelativeLayoutNotePopup.setVisibility(View.GONE);
		mTextViewNotePopupTitle = (FontTextView) findViewById(R.id.textViewListPopupTitle);
		
		mRelativeLayoutVideoInterview = (RelativeLayout) findViewById(R.id.relativeLayoutBatimentVideoInterview);
		mimageViewVideoInterview = (ImageView) findViewById(R.id.imageViewBatimentVideoInterview);
		mtextViewInterview = (FontTextView) findViewById(R.id.textViewBatimentInterviewTitle);
		
		/*****************************************************************************************************
		 * listeners
		 ******************************************************************************************************/
		
		// popup list note
		mRelativeLayoutNotePopup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap on the overlay closes the picker without changing the note.
				mRelativeLayoutNotePopup.setVisibility(View.GONE);
			}
		});
		
		mTextViewNotePopupTitle.setText("Note");
		
		ArrayList<String> noteArray = new ArrayList<String>();
		noteArray.add("1");
		noteArray.add("2");
		noteArray.add("3");
		noteArray.add("4");
		
		mNoteAdapter = new ListFilterAdapter(mContext, noteArray);
		mListViewNote.setAdapter(mNoteAdapter);
		
		mImageViewBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mScrollViewMain.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// A touch on the main scroll view gives it back the right to intercept, undoing a
				// block set by the chapo or partners view; returning false keeps its normal
				// scrolling.
				mScrollViewMain.requestDisallowInterceptTouchEvent(false);
				return false;
			}
		});
		
		
		mTextViewChapo1.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// While a finger is on the chapo, the outer ScrollView is told not to intercept,
				// so vertical drags scroll the text rather than the page.
				mScrollViewMain.requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		
		mWebViewPartenaires.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Same block for the partners web view, so it can scroll or zoom its page inside
				// the scrolling screen.
				mScrollViewMain.requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		// goToPrevious also does nothing during a walk, so hiding the arrow matches a right swipe
		// having no effect.
		if (isBaladeRunning)
			mImageViewPrevious.setVisibility(View.INVISIBLE);

		if (isFavoris)
			mImageViewFavoris.setImageResource(R.drawable.icon_favoris_full);
		else
			mImageViewFavoris.setImageResource(R.drawable.icon_favoris);

		// The dots show the stored note; without one they keep the layout's images.
		if (mNote != -1)
			setNote(mNote);
		/*****************************************************************************************************
		 * Init main datas
		 ******************************************************************************************************/
		if (mBatiment != null) {

			// color by type
			if (mBatiment.getTypeTid() == Consts.TYPE_BUREAUX) {
				// Each type sets the same seven views: solid colour on type bar, title text,
				// section titles and audio panel, transparent variant on the quartier and
				// interview titles, plus a white pictogram. Any type id not matched above falls
				// into the parc branch.
				mRelativeLayoutType.setBackgroundColor(getResources().getColor(R.color.bureau));
				mTextViewTitle.setTextColor(getResources().getColor(R.color.bureau));
				mTextViewDescriptifTitle.setBackgroundColor(getResources().getColor(R.color.bureau));
				mtextViewPartenairesTitle.setBackgroundColor(getResources().getColor(R.color.bureau));
				mRelativeLayoutAudioArchi.setBackgroundColor(getResources().getColor(R.color.bureau));
				mTextViewQuartierTitle.setBackgroundColor(getResources().getColor(R.color.bureau_transparent));
				mtextViewInterview.setBackgroundColor(getResources().getColor(R.color.bureau_transparent));
				
				mImageViewType.setImageResource(R.drawable.picto_bureaux_white);
			} else if (mBatiment.getTypeTid() == Consts.TYPE_LIEU_CULTUREL) {
				mRelativeLayoutType.setBackgroundColor(getResources().getColor(R.color.culturel));
				mTextViewTitle.setTextColor(getResources().getColor(R.color.culturel));
				mTextViewDescriptifTitle.setBackgroundColor(getResources().getColor(R.color.culturel));
				mtextViewPartenairesTitle.setBackgroundColor(getResources().getColor(R.color.culturel));
				mRelativeLayoutAudioArchi.setBackgroundColor(getResources().getColor(R.color.culturel));
				mTextViewQuartierTitle.setBackgroundColor(getResources().getColor(R.color.culturel_transparent));
				mtextViewInterview.setBackgroundColor(getResources().getColor(R.color.culturel_transparent));
				
				mImageViewType.setImageResource(R.drawable.picto_lieu_culturel_white);
			} else if (mBatiment.getTypeTid() == Consts.TYPE_HABITATION) {
				mRelativeLayoutType.setBackgroundColor(getResources().getColor(R.color.habitation));
				mTextViewTitle.setTextColor(getResources().getColor(R.color.habitation));
				mTextViewDescriptifTitle.setBackgroundColor(getResources().getColor(R.color.habitation));
				mtextViewPartenairesTitle.setBackgroundColor(getResources().getColor(R.color.habitation));
				mRelativeLayoutAudioArchi.setBackgroundColor(getResources().getColor(R.color.habitation));
				mTextViewQuartierTitle.setBackgroundColor(getResources().getColor(R.color.habitation_transparent));
				mtextViewInterview.setBackgroundColor(getResources().getColor(R.color.habitation_transparent));
				
				mImageViewType.setImageResource(R.drawable.picto_habitation_white);
			} else if (mBatiment.getTypeTid() == Consts.TYPE_EQUIPEMENT_PUBLIQUE) {
				mRelativeLayoutType.setBackgroundColor(getResources().getColor(R.color.publique));
				mTextViewTitle.setTextColor(getResources().getColor(R.color.publique));
				mTextViewDescriptifTitle.setBackgroundColor(getResources().getColor(R.color.publique));
				mtextViewPartenairesTitle.setBackgroundColor(getResources().getColor(R.color.publique));
				mRelativeLayoutAudioArchi.setBackgroundColor(getResources().getColor(R.color.publique));
				mTextViewQuartierTitle.setBackgroundColor(getResources().getColor(R.color.publique_transparent));
				mtextViewInterview.setBackgroundColor(getResources().getColor(R.color.publique_transparent));
				
				mImageViewType.setImageResource(R.drawable.picto_publique_white);
			} else if (mBatiment.getTypeTid() == Consts.TYPE_ESPACE_PUBLIQUE) {
				mRelativeLayoutType.setBackgroundColor(getResources().getColor(R.color.espace_publique));
				mTextViewTitle.setTextColor(getResources().getColor(R.color.espace_publique));
				mTextViewDescriptifTitle.setBackgroundColor(getResources().getColor(R.color.espace_publique));
				mtextViewPartenairesTitle.setBackgroundColor(getResources().getColor(R.color.espace_publique));
				mRelativeLayoutAudioArchi.setBackgroundColor(getResources().getColor(R.color.espace_publique));
				mTextViewQuartierTitle.setBackgroundColor(getResources().getColor(R.color.espace_publique_transparent));
				mtextViewInterview.setBackgroundColor(getResources().getColor(R.color.espace_publique_transparent));
				
				mImageViewType.setImageResource(R.drawable.picto_espace_publique_white);
			} else {
				mRelativeLayoutType.setBackgroundColor(getResources().getColor(R.color.parc));
				mTextViewTitle.setTextColor(getResources().getColor(R.color.parc));
				mTextViewDescriptifTitle.setBackgroundColor(getResources().getColor(R.color.parc));
				mtextViewPartenairesTitle.setBackgroundColor(getResources().getColor(R.color.parc));
				mRelativeLayoutAudioArchi.setBackgroundColor(getResources().getColor(R.color.parc));
				mTextViewQuartierTitle.setBackgroundColor(getResources().getColor(R.color.parc_transparent));
				mtextViewInterview.setBackgroundColor(getResources().getColor(R.color.parc_transparent));
				
				mImageViewType.setImageResource(R.drawable.picto_parc_white);
			}
			
			// Transparent backgrounds let the screen's own background show behind the three HTML
			// blocks.
			mWebViewInfos.setBackgroundColor(Color.TRANSPARENT);
			mWebViewDescription.setBackgroundColor(Color.TRANSPARENT);
			mWebViewPartenaires.setBackgroundColor(Color.TRANSPARENT);

			// title......................................................................................
			if (!FormUtils.isNullOrEmpty(mBatiment.getTitle()))
				mTextViewTitle.setText(mBatiment.getTitle());

			// subtitle......................................................................................
			if (!FormUtils.isNullOrEmpty(mBatiment.getArchitecteValue())) {
				mTextViewSubTitle.setText(mBatiment.getArchitecteValue());
			}

			// Partenaires
			if (!FormUtils.isNullOrEmpty(mBatiment.getPartenaires()))
				mWebViewPartenaires.loadData(mBatiment.getPartenaires(), "text/html; charset=UTF-8", null);

			// Infos......................................................................................
			if (!FormUtils.isNullOrEmpty(mBatiment.getInfosGenerales()))
				mWebViewInfos.loadData(mBatiment.getInfosGenerales(), "text/html; charset=UTF-8", null);

			// Description.................................................................................
			if (!FormUtils.isNullOrEmpty(mBatiment.getFieldDescriptif()))
				mWebViewDescription.loadData(mBatiment.getFieldDescriptif(), "text/html; charset=UTF-8", null);

			// Chapo
			if (!FormUtils.isNullOrEmpty(mBatiment.getFieldChapo())) {
				String chapo = mBatiment.getFieldChapo();
				// Html.fromHtml turns the chapo's HTML into styled text for the TextView.
				mTextViewChapo1.setText(Html.fromHtml(chapo));
			}

			// Visuels
			populateVisuels();

			// video.......................................................................................
			ImageLoader.getInstance().displayImage(mBatiment.getUrlVisualGauche(), mImageViewVideo, new SimpleImageLoadingListener() {

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
				}
			});
			
			// During a walk: 3D if a model URL exists, else normal video if its URL exists, else
			// none, then the audio panel. Outside: 3D plus interview, else full-image video alone,
			// else normal video plus interview, else none plus interview. Example: no model but a
			// full-image video URL sets only isVideoTouteImage and skips setVideoArchi, so the
			// interview panel keeps its layout visibility.
			if(isBaladeRunning) {
				
				if(!FormUtils.isNullOrEmpty(mBatiment.getObj3DUrl()))
					set3D();
				else
					if(mBatiment.getVideo() != null && !FormUtils.isNullOrEmpty(mBatiment.getVideo().getUrl()))
						setVideoNormal();
					else
						setNoVideo();
			
				setSoundArchi();
			
			} else {
				if(!FormUtils.isNullOrEmpty(mBatiment.getObj3DUrl())) {
					set3D();
					setVideoArchi();
				}
				else
					if(mBatiment.getVideoToutImage() != null && !FormUtils.isNullOrEmpty(mBatiment.getVideoToutImage().getUrl())) {
						setVideoTouteImage();
					}
					else
						if(mBatiment.getVideo() != null && !FormUtils.isNullOrEmpty(mBatiment.getVideo().getUrl())) {
							setVideoNormal();
							setVideoArchi();
						}
					else {
						setNoVideo();
						setVideoArchi();
					}
				
			}
			
			
			
			
			// Issued after the media choice, so the default visual is the last image requested for
			// the play view.
			ImageLoader.getInstance().displayImage(mBatiment.getUrlVisualDefaut(), mImageViewVideo);

			// video quartier
			if (mBatiment != null && mBatiment.getVideoQuartier() != null && !FormUtils.isNullOrEmpty(mBatiment.getVideoQuartier().getThumb())) {
				
				Log.d("Batiment", "onCreate: quartier ok "+mBatiment.getVideoQuartier().getThumb());
				ImageLoader.getInstance().displayImage(mBatiment.getVideoQuartier().getThumb(), mImageViewVideoQuartier);
			}
			else {
				Log.d("Batiment", "onCreate: quartier ko");
				mRelativeLayoutVideoQuartier.setVisibility(View.INVISIBLE);
			}
			
			// The quartier/audio row collapses only when all three panels are off. Example:
			// outside a walk, no quartier thumbnail and no interview URL make the quartier and
			// interview panels INVISIBLE while the audio panel stays GONE, so the row goes.
			if (mRelativeLayoutVideoQuartier.getVisibility() != View.VISIBLE && mRelativeLayoutAudioArchi.getVisibility() == View.GONE && mRelativeLayoutVideoInterview.getVisibility() != View.VISIBLE)
				mLinearLayoutQuartierAudio.setVisibility(View.GONE);

			// Flags are checked in the order is3D, isVideoTouteImage, isVideoNormale; when none is
			// set, setNoVideo has already hidden and disabled the button.
			mImageViewVideoPlay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (is3D) {
						// The model is looked for at the cache directory plus /Models/ plus the
						// node id. When present the viewer opens with no extras; otherwise the
						// model is downloaded under that id and this tap opens nothing.
						if (new File(StorageUtils.getCacheDirectory(mContext) + "/Models/"
										+ ActivityDetailBatimentSmartphone.this.mBatiment.getNid()).exists()) {
							Intent i = new Intent(mContext, ActivityObj3DView.class);
							startActivity(i);
						} else {
							Log.d("3D URL", "=========>" + mBatiment.getObj3DUrl());
							DownloadManager.getInstance().downloadObj(
									ActivityDetailBatimentSmartphone.this.mBatiment.getObj3DUrl(),
									String.valueOf(ActivityDetailBatimentSmartphone.this.mBatiment.getNid()), mContext);
						}
					}
					else {
						
						// Both video cases open ActivityVideo with the URL in "argument_url"; the
						// full-image video is checked first.
						if(isVideoTouteImage) {

							Intent i = new Intent(mContext, ActivityVideo.class);
							i.putExtra("argument_url", mBatiment.getVideoToutImage().getUrl());
							startActivity(i);			
						}
						else
							if(isVideoNormale) {
								
								Intent i = new Intent(mContext, ActivityVideo.class);
								i.putExtra("argument_url", mBatiment.getVideo().getUrl());
								startActivity(i);	
							}
					}
				}
			});
		}

		/*****************************************************************************************************
		 * on click listener
		 ******************************************************************************************************/
		mImageViewShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Sharing happens only for a building and when a local URI can be made from the
				// image currently shown. Otherwise the tap does nothing. The text is the title, the
				// architect and the store link.
				Uri bmpUri = Consts.getLocalBitmapUri(mContext, mImageViewVideo);
				if (bmpUri != null && mBatiment != null) {
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("image/*");
					shareIntent.putExtra(Intent.EXTRA_TEXT, mBatiment.getTitle() + "\n" + mBatiment.getArchitecteValue()+"\n\nhttps://play.google.com/store/apps/details?id=com.vallezo.cityscape");
					shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
					startActivity(Intent.createChooser(shareIntent, null));
				}
			}
		});

		mImageViewNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shares goToNext with the left swipe, including the walk case that ends the
				// screen.
				goToNext();
			}
		});

		mImageViewPrevious.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goToPrevious();
			}
		});

		mImageViewFavoris.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// isFavoris mirrors the stored state and is flipped only after the DataManager
				// call. With no building there is nothing to keep.
				if (mBatiment == null)
					return;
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

		mRelativeLayoutVideo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// This panel opens the normal video in ActivityVideoSmartphone whenever a video
				// object exists, independent of the play button flags.
				if (mBatiment != null && mBatiment.getVideo() != null) {
					Intent i = new Intent(mContext, ActivityVideoSmartphone.class);
					i.putExtra("argument_url", mBatiment.getVideo().getUrl());
					startActivity(i);
				}
			}
		});

		mRelativeLayoutVideoQuartier.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Opens the quartier video URL whenever a quartier video object exists, even if
				// its panel was made invisible.
				if (mBatiment != null && mBatiment.getVideoQuartier() != null) {
					Intent i = new Intent(mContext, ActivityVideoSmartphone.class);
					i.putExtra("argument_url", mBatiment.getVideoQuartier().getUrl());
					startActivity(i);
				}
			}
		});
		
		mLinearLayoutNote.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showNotePicker();
			}
		});
		
		mListViewNote.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Row position 0 to 3 becomes note 1 to 4. It is stored only with a building, but
				// the dots update and the picker closes either way.
				if (mBatiment != null)
					DataManager.getInstance(mContext).addBatimentToNote(mBatiment.getNid(), position + 1, mContext);

				setNote(position + 1);
				mRelativeLayoutNotePopup.setVisibility(View.GONE);
			}
		});
		
		mimageViewVideoInterview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The interview thumbnail opens the architect video in ActivityVideo whenever that
				// video object exists.
				if(mBatiment != null && mBatiment.getVideoArchi() != null) {
					
					Intent i = new Intent(mContext, ActivityVideo.class);
					i.putExtra("argument_url", mBatiment.getVideoArchi().getUrl());
					startActivity(i);
				}
			}
		});

	}
	
	/**
	 * Each event first reaches the views as usual, then the gesture detector; the detector's
	 * result is returned, so swipes are seen over any child, web views and scroll views included.
	 */
	@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			super.dispatchTouchEvent(ev);
			return mGesture.onTouchEvent(ev);
		}
	
	/**
	 * Besides the flag, the play icon becomes the 3D icon so the button shows what it will open.
	 */
	private void set3D() {
		is3D = true;
		mImageViewVideoPlay.setImageResource(R.drawable.icon_3d);
	}
	
	/**
	 * Only sets the flag; the play handler reads it.
	 */
	private void setVideoTouteImage() {
		isVideoTouteImage = true;
	}
	
	/**
	 * Only sets the flag; the play handler reads it after is3D and isVideoTouteImage.
	 */
	private void setVideoNormal() {
		isVideoNormale = true;
	}
	
	/**
	 * Reloads the left visual and hides the play button; INVISIBLE keeps its space and
	 * setClickable(false) stops taps. Needs a non-null mBatiment, which holds since it is called
	 * only inside the building block.
	 */
	private void setNoVideo() {
		ImageLoader.getInstance().displayImage(mBatiment.getUrlVisualGauche(), mImageViewVideo, new SimpleImageLoadingListener() {

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
			}
		});
		mImageViewVideoPlay.setVisibility(View.INVISIBLE);
		mImageViewVideoPlay.setClickable(false);
	}
	
	/**
	 * Used outside a walk: the audio panel goes GONE and the interview panel is shown with its
	 * thumbnail only when the architect video URL exists, otherwise it goes INVISIBLE.
	 */
	private void setVideoArchi() {
		
		Log.d("Batiment", "setVideoArchi: ");
		mRelativeLayoutAudioArchi.setVisibility(View.GONE);
		if(mBatiment.getVideoArchi() != null && !FormUtils.isNullOrEmpty(mBatiment.getVideoArchi().getUrl())) {
			Log.d("Batiment", "setVideoArchi: url found");
			mRelativeLayoutVideoInterview.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(mBatiment.getVideoArchi().getThumb(), mimageViewVideoInterview);
		}
		else {
			Log.d("Batiment", "setVideoArchi: url not found");
			mRelativeLayoutVideoInterview.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Used during a walk: the interview panel goes GONE so the audio panel takes its place in the
	 * row.
	 */
	private void setSoundArchi() {
		
		mRelativeLayoutVideoInterview.setVisibility(View.GONE);
		mRelativeLayoutAudioArchi.setVisibility(View.VISIBLE);
		
		mRelativeLayoutAudioArchi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With an empty audio URL the tap does nothing, so no player is ever created.
				if (!FormUtils.isNullOrEmpty(mAudioUrl)) {

					// A tap while playing stops playback. Otherwise each tap builds a new player
					// for mAudioUrl, once the previous one is released.
					if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
						// The stopped player is kept and released by the next tap before a new one
						// is built.
						mMediaPlayer.stop();
						mImageViewAudio.setImageResource(R.drawable.icon_sound);
					} else {
						if (mMediaPlayer != null)
							mMediaPlayer.release();
						mMediaPlayer = new MediaPlayer();
						mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								// When the audio ends, the icon returns to play, matching the
								// isPlaying check on the next tap.
								mImageViewAudio.setImageResource(R.drawable.icon_sound);
							}
						});
						// STREAM_MUSIC puts the commentary on the media volume.
						mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						try {
							mMediaPlayer.setDataSource(mAudioUrl);
						} catch (Exception e) {
							mImageViewAudio.setImageResource(R.drawable.icon_sound);
							e.printStackTrace();
							return;
						}
						// The stream is prepared off the UI thread and starts once it is ready. If
						// setDataSource or prepareAsync fails, the play icon is restored and this
						// attempt is dropped; a failure while preparing ends as a completion.
						mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

							@Override
							public void onPrepared(MediaPlayer mp) {
								// Playback and the stop icon wait until the stream is ready, so
								// the icon shows stop only while it can play.
								mp.start();
								mImageViewAudio.setImageResource(R.drawable.icon_sound_stop);
							}
						});
						try {
							mMediaPlayer.prepareAsync();
						} catch (Exception e) {
							mImageViewAudio.setImageResource(R.drawable.icon_sound);
							e.printStackTrace();
							return;
						}
					}
				}
			}
		});
	}

	/**
	 * During a walk it returns RESULT_OK and finishes whatever the list. Otherwise, with 5 ids and
	 * position 3, 3 < 4 so the position becomes 4 and the current building is the one found in
	 * getBatiments by the id at index 4; at position 4 nothing happens.
	 */
	private void goToNext() {
		
		if(isBaladeRunning){
			setResult(RESULT_OK);
			finish();
		}
		else {
			if (!isPreviousNextClicking) {

				int currentBatimentPosition = DataManager.getInstance(mContext).getCurrentBatimentPosition();
				if (currentBatimentPosition < DataManager.getInstance(mContext).getCurrentBatimentsId().size() - 1)// yet have a next to go
				{
	
					currentBatimentPosition++;
	
					DataManager.getInstance(mContext).setCurrentBatimentPosition(currentBatimentPosition);
					// DataManager must hold the new building before startActivity, because the new
					// instance reads it in onCreate.
					DataManager.getInstance(mContext).setCurrentBatiment(
							DataManager.getInstance(mContext).getBatiments()
									.get(DataManager.getInstance(mContext).getCurrentBatimentsId().get(currentBatimentPosition)));
	
					Intent i = new Intent(mContext, ActivityDetailBatimentSmartphone.class);
					startActivity(i);
					// Called right after startActivity so the slide animation applies to this
					// transition.
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					isPreviousNextClicking = true;
					finish();
				}
			}
		}
	}

	/**
	 * Mirrors goToNext backwards and does nothing during a walk; at position 0 there is no
	 * previous and nothing happens.
	 */
	private void goToPrevious() {
		
		if(!isBaladeRunning) {
			if (!isPreviousNextClicking) {
	
				int currentBatimentPosition = DataManager.getInstance(mContext).getCurrentBatimentPosition();
				if (currentBatimentPosition > 0)// yet have a previous to go
				{
	
					currentBatimentPosition--;
	
					DataManager.getInstance(mContext).setCurrentBatimentPosition(currentBatimentPosition);
					DataManager.getInstance(mContext).setCurrentBatiment(
							DataManager.getInstance(mContext).getBatiments()
									.get(DataManager.getInstance(mContext).getCurrentBatimentsId().get(currentBatimentPosition)));
	
					Intent i = new Intent(mContext, ActivityDetailBatimentSmartphone.class);
					startActivity(i);
					
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
					isPreviousNextClicking = true;
					
					finish();
				}
			}
		}

	}

	/*
	 * -------------------------------------------------------------------------------------------------------------------------------------
	 * Visuels
	 * -------------------------------------------------------------------------------------------------------------------------------------
	 */

	private void populateVisuels() {

		// Thumbnails appear only with at least two visuels, at most four, even indexes left and
		// odd right. Example: 3 visuels place index 0 left, 1 right, 2 left, and index 3 is
		// skipped; with one visuel none is shown.
		if (mBatiment.getVisuels().size() >= 2) {

			for (int i = 0; i < 4; i++) {
				// Guards the index for lists shorter than four.
				if ((mBatiment.getVisuels().size() - 1) >= i) {
					ImageView imageView = new ImageView(mContext);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							Utils.dpToPx(getResources(), 100));
					imageView.setLayoutParams(imageParams);
					imageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Each thumbnail opens the gallery screen without extras.
							Intent i = new Intent(mContext, ActivtiyGallerySmartphone.class);
							startActivity(i);
						}
					});

					if (i % 2 == 0)
						mLinearLayoutVisuelsLeft.addView(imageView);
					else
						mLinearLayoutVisuelsRight.addView(imageView);

					ImageLoader.getInstance().displayImage(mBatiment.getVisuels().get(i).getUrlList(), imageView);
				}
			}
		}
	}

	private void showNotePicker() {
		// Only shows the overlay; the list's item listener stores the choice and hides it again.
		mRelativeLayoutNotePopup.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Fills the first note dots and empties the rest; example: 3 gives three full dots and one
	 * empty. Values outside 1 to 4, such as -1, change nothing.
	 */
	private void setNote(int note) {

		switch (note) {
		case 1:
			mImageViewNoteDot1.setImageResource(R.drawable.like_full);
			mImageViewNoteDot2.setImageResource(R.drawable.like_smartphone_empty);
			mImageViewNoteDot3.setImageResource(R.drawable.like_smartphone_empty);
			mImageViewNoteDot4.setImageResource(R.drawable.like_smartphone_empty);
			break;
		case 2:
			mImageViewNoteDot1.setImageResource(R.drawable.like_full);
			mImageViewNoteDot2.setImageResource(R.drawable.like_full);
			mImageViewNoteDot3.setImageResource(R.drawable.like_smartphone_empty);
			mImageViewNoteDot4.setImageResource(R.drawable.like_smartphone_empty);
			break;
		case 3:
			mImageViewNoteDot1.setImageResource(R.drawable.like_full);
			mImageViewNoteDot2.setImageResource(R.drawable.like_full);
			mImageViewNoteDot3.setImageResource(R.drawable.like_full);
			mImageViewNoteDot4.setImageResource(R.drawable.like_smartphone_empty);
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
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(mMediaPlayer != null) {
			// Releasing here stops the audio and frees the player when the screen closes,
			// including when next or previous finishes it.
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

}
