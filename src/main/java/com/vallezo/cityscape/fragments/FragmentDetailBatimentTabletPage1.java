/*
 * Builds the first detail page for a building on the tablet screen. onCreateView reads the current
 * building, its favourite flag, its stored rating and, during a walk, the audio comment for the
 * building's position, all from the DataManager singleton, then fills the inflated layout from
 * them. The media mode (3D model, full-image video, normal video or none) is chosen once by small
 * setters that raise flags, and the play button's listener reads those flags on each tap.
 * Navigation, page switching and walk state come from the hosting activity, which must be an
 * ActivityDetailBatimentTablet because every such call casts getActivity() to it. A MediaPlayer is
 * built on each play tap of the audio button and released in onDetach.
 */
package com.vallezo.cityscape.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.vallezo.cityscape.R;
import com.vallezo.cityscape.activities.ActivityDetailBatimentTablet;
import com.vallezo.cityscape.activities.ActivityObj3DView;
import com.vallezo.cityscape.activities.ActivityVideo;
import com.vallezo.cityscape.adapter.ListFilterAdapter;
import com.vallezo.cityscape.data.Consts;
import com.vallezo.cityscape.data.DataManager;
import com.vallezo.cityscape.model.Balade;
import com.vallezo.cityscape.model.Batiment;
import com.vallezo.cityscape.utils.DownloadManager;
import com.vallezo.cityscape.widget.FontTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.elletor.utils.FormUtils;
import com.elletor.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;

public class FragmentDetailBatimentTabletPage1 extends Fragment{

	/**
	 * Set to the hosting activity in onCreateView and used by every listener for DataManager,
	 * intents and image loading.
	 */
	private Context mContext;
	/**
	 * Stays null when DataManager has no current building; the page then keeps the layout's
	 * default texts and icons, and the share, favourite and rating taps skip saving.
	 */
	private Batiment mBatiment;
	private RelativeLayout mRelativeLayoutNext, mRelativeLayoutPrevious, mRelativeLayoutFavoris, mRelativeLayoutNextPage, mRelativeLayoutShare, mLinearLayoutNote, mRelativeLayoutVideo, mRelativeLayoutVideoArchi, mRelativeLayoutBalade, mRelativeLayoutNotePopup, mRelativeLayoutSoundArchi;
	private ImageView mImageViewPrevious, mImageViewFavoris, mImageViewNoteDot1, mImageViewNoteDot2, mImageViewNoteDot3, mImageViewNoteDot4, mImageViewVideo, mImageViewVideoPlay, mImageViewType;
	private ImageView mImageViewVideoArchi, mImageViewVideoArchiPlay, mImageViewBalade, mImageViewSoundArchi;
	private FontTextView mTextViewTitle, mTextViewArchi, mTextViewDescription, mTextViewNextPrevious, mTextViewNotePopupTitle, mTextViewBalade;
	private ProgressBar mProgressBar;
	/**
	 * Mirrors DataManager's favourite state for this building; both the favourite tap and
	 * setFavoris keep it in step with the icon.
	 */
	private boolean isFavoris;
	private ListView mListViewNote;
	private ListFilterAdapter mNoteAdapter;
	/**
	 * -1 means no stored rating. Ratings picked from the popup are 1 to 4, and setNote ignores any
	 * other value.
	 */
	private int mNote = -1;
	/**
	 * Null until the first tap on the audio button. It is replaced on each new play and released
	 * in onDetach.
	 */
	private MediaPlayer mMediaPlayer;
	/**
	 * Stays empty unless a walk is current and has an audio comment at this building's position;
	 * while empty, the audio button does nothing.
	 */
	private String mAudioUrl = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View mainView = null;
		// A null root means the fragment's container does not supply layout parameters to the
		// inflated view.
		mainView = inflater.inflate(R.layout.fragment_batiment_page_1, null);
		mContext = getActivity();
		
		mBatiment = DataManager.getInstance(mContext).getCurrentBatiment();
		if(mBatiment != null) {
			isFavoris = DataManager.getInstance(mContext).checkIfBatimentFavoris(mBatiment.getNid());
			// The rating map is read only when checkIfBatimentNote confirms an entry, so mNote
			// stays -1 otherwise and the lookup has a value to unbox.
			if(DataManager.getInstance(mContext).checkIfBatimentNote(mBatiment.getNid()))
				mNote = DataManager.getInstance(mContext).getNotesBatiments().get(mBatiment.getNid());
		}
		
		Balade balade = DataManager.getInstance(mContext).getCurrentBalade();
		// The building's position must fall in 0..size-1 of the audio list. With 3 entries and
		// position 2, 3-1 >= 2 holds and entry 2 is used; position 3 or -1 leaves mAudioUrl empty.
		if(balade != null && balade.getCommentairesAudios() != null && balade.getCommentairesAudios().size() - 1 >= DataManager.getInstance(mContext).getCurrentBatimentPositionInBalade() && DataManager.getInstance(mContext).getCurrentBatimentPositionInBalade() >= 0){
			mAudioUrl = balade.getCommentairesAudios().get(DataManager.getInstance(mContext).getCurrentBatimentPositionInBalade());
		}
		
		mRelativeLayoutNext = (RelativeLayout) mainView.findViewById(R.id.relativeLayoutDetailBatiment1Next);
		mRelativeLayoutPrevious = (RelativeLayout) mainView.findViewById(R.id.relativeLayoutDetailBatiment1Previous);
		mTextViewTitle = (FontTextView) mainView.findViewById(R.id.textViewBatiment1Title);
		mTextViewArchi = (FontTextView) mainView.findViewById(R.id.textViewBatiment1Archi);
		mTextViewDescription = (FontTextView) mainView.findViewById(R.id.textViewBatiment1Description);
		mImageViewType = (ImageView) mainView.findViewById(R.id.imageViewBatiment1Type);
		mRelativeLayoutNextPage = (RelativeLayout) mainView.findViewById(R.id.relativeLayoutBatiment1NextPage);
		mRelativeLayoutFavoris = (RelativeLayout) mainView.findViewById(R.id.relativeLayoutBatiment1Favoris);
		mImageViewFavoris = (ImageView) mainView.findViewById(R.id.imageViewBatiment1Favoris);
		mImageViewPrevious = (ImageView) mainView.findViewById(R.id.imageViewBatiment1Previous);
		mTextViewNextPrevious = (FontTextView) mainView.findViewById(R.id.textViewBatiment1NextPrevious);
		mRelativeLayoutVideo = (RelativeLayout) mainView.findViewById(R.id.relativeLayoutBatiment1Video);
		mImageViewVideo = (ImageView) mainView.findViewById(R.id.imageViewBatiment1Video);
		mImageViewVideoPlay = (ImageView) mainView.findViewById(R.id.imageViewBatiment1VideoPlay);
		mRelativeLayoutVideoArchi = (RelativeLayout) mainView.findViewById(R.id.relativeLayoutBatiment1VideoArchi);
		mImageViewVideoArchi = (ImageView) mainView.findViewById(R.id.imageViewBatiment1VideoArchi);
		mImageViewVideoArchiPlay = (ImageView) mainView.findViewById(R.id.imageViewBatiment1VideoArchiPlay);
		mLinearLayoutNote = (RelativeLayout) mainView.findViewById(R.id.linearLayoutBatiment1Note);
		mImageViewNoteDot1 = (ImageView) mainView.findViewById(R.id.imageViewBatiment1NoteDot1);
		mImageViewNoteDot2 = (ImageView) mainView.findViewById(R.id.imageViewBatiment1NoteDot2);
		mImageViewNoteDot3 = (ImageView) mainView.findViewById(R.id.imageViewBatiment1NoteDot3);
		mImageViewNoteDot4 = (ImageView) mainView.findViewById(R.id.imageViewBatiment1NoteDot4);
		mRelativeLayoutShare = (RelativeLayout) mainView.findViewById(R.id.relativeLayoutBatiment1Share);
		mRelativeLayoutBalade = (RelativeLayout) mainView.findViewById(R.id.relativeLayoutBatiment1Balade);
		mImageViewBalade = (ImageView) mainView.findViewById(R.id.imageViewBatiment1Balade);
		mTextViewBalade = (FontTextView) mainView.findViewById(R.id.textViewBatiment1Balade);
		mProgressBar = (ProgressBar) mainView.findViewById(R.id.progressBarBatiment1);
		mListViewNote = (ListView) mainView.findViewById(R.id.listViewListPopup);
		mRelativeLayoutNotePopup = (RelativeLayout) mainView.findViewById(R.id.relativeLayoutMainListPopup);
		// The rating popup starts hidden; only showNotePicker makes it visible.
		mRelativeLayoutNotePopup.setVisibility(View.GONE);
		mTextViewNotePopupTitle = (FontTextView) mainView.findViewById(R.id.textViewListPopupTitle);
		mRelativeLayoutSoundArchi = (RelativeLayout) mainView.findViewById(R.id.relativeLayoutBatiment1SonArchi);
		mImageViewSoundArchi = (ImageView) mainView.findViewById(R.id.imageViewBatiment1SonArchiIcon);
		
		// A tap on the popup's background closes it without changing the rating.
		mRelativeLayoutNotePopup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mRelativeLayoutNotePopup.setVisibility(View.GONE);
			}
		});
		
		mTextViewNotePopupTitle.setText("Note");
		
		// The list offers "1" to "4"; the item click listener maps list position p to rating p+1.
		ArrayList<String> noteArray = new ArrayList<String>();
		noteArray.add("1");
		noteArray.add("2");
		noteArray.add("3");
		noteArray.add("4");
		
		mNoteAdapter = new ListFilterAdapter(mContext, noteArray);
		mListViewNote.setAdapter(mNoteAdapter);
		
		// In either walk mode the previous arrow is hidden and the label becomes a button that
		// moves to the next building. A real walk uses the green colours; a virtual walk swaps the
		// banner's icon and text and uses the lighter greens.
		if(((ActivityDetailBatimentTablet)getActivity()).isBaladeRunning() || ((ActivityDetailBatimentTablet)getActivity()).isVirtualBaladeRunning()) {
			
			mImageViewPrevious.setVisibility(View.GONE);
			mTextViewNextPrevious.setText(getResources().getString(R.string.batiment_continuer_balade));
			mTextViewNextPrevious.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					((ActivityDetailBatimentTablet)getActivity()).goNextBatiment();
				}
			});
			
			// The walk banner is shown only in walk modes; otherwise it keeps its layout
			// visibility.
			mRelativeLayoutBalade.setVisibility(View.VISIBLE);
			
			if(((ActivityDetailBatimentTablet)getActivity()).isBaladeRunning()) {
				
				mRelativeLayoutPrevious.setBackgroundColor(getResources().getColor(R.color.green_balade_alternative));
				mRelativeLayoutNext.setBackgroundColor(getResources().getColor(R.color.green_balade_alternative));
				mTextViewNextPrevious.setBackgroundColor(getResources().getColor(R.color.green_balade_alternative));
				mLinearLayoutNote.setBackgroundColor(getResources().getColor(R.color.green_balade_alternative));
			
			} else {
				
				mImageViewBalade.setImageResource(R.drawable.icon_balade_virtuelle);
				mTextViewBalade.setText(getResources().getString(R.string.balade_virtuelle));
				mRelativeLayoutBalade.setBackgroundColor(getResources().getColor(R.color.light_green_balade));
				mRelativeLayoutPrevious.setBackgroundColor(getResources().getColor(R.color.light_green_balade_alternative));
				mRelativeLayoutNext.setBackgroundColor(getResources().getColor(R.color.light_green_balade_alternative));
				mTextViewNextPrevious.setBackgroundColor(getResources().getColor(R.color.light_green_balade_alternative));
				mLinearLayoutNote.setBackgroundColor(getResources().getColor(R.color.light_green_balade_alternative));
			}
		}

		if(mBatiment != null) {
			
			// The left visual goes into mImageViewVideo, and the spinner is hidden from
			// onLoadingComplete.
			ImageLoader.getInstance().displayImage(mBatiment.getUrlVisualGauche(), mImageViewVideo, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					mProgressBar.setVisibility(View.GONE);
				}
			});
			
			// In a real walk the media order is 3D, then normal video, then none, and the audio
			// button takes the architect video's place. Otherwise, including a virtual walk,
			// full-image video sits between 3D and normal video, and every branch except
			// full-image video also sets up the architect video.
			if(((ActivityDetailBatimentTablet)getActivity()).isBaladeRunning()) {
				
				if(!FormUtils.isNullOrEmpty(mBatiment.getObj3DUrl())){
					set3D();
				} else if(mBatiment.getVideo() != null && !FormUtils.isNullOrEmpty(mBatiment.getVideo().getUrl())){
					setVideoNormal();
				} else {
					setNoVideo();
				}
				
				setSoundArchi();
				
			} else {
				
				if(!FormUtils.isNullOrEmpty(mBatiment.getObj3DUrl())){
					set3D();
					setVideoArchi();
				} else if(mBatiment.getVideoToutImage() != null && !FormUtils.isNullOrEmpty(mBatiment.getVideoToutImage().getUrl())){
					setVideoTouteImage();
				} else if(mBatiment.getVideo() != null && !FormUtils.isNullOrEmpty(mBatiment.getVideo().getUrl())){
					setVideoNormal();
					setVideoArchi();
				} else {
					setNoVideo();
					setVideoArchi();
				}
			}
		} 
		
		// The icon is set from the flag read at creation, so it matches DataManager when the page
		// opens.
		if(isFavoris)
			mImageViewFavoris.setImageResource(R.drawable.icon_favoris_full);
		else
			mImageViewFavoris.setImageResource(R.drawable.icon_favoris);
		
		// Dots are filled only for a stored rating; with -1 they keep the layout's images.
		if(mNote != -1)
			setNote(mNote);
		
		if(mBatiment != null) {
			// Each of the five known type ids gets its own title colour and pictogram. Any other
			// id, including an unknown one, falls through to the park look.
			if(mBatiment.getTypeTid() == Consts.TYPE_BUREAUX) {
				mTextViewTitle.setTextColor(getResources().getColor(R.color.bureau));
				mImageViewType.setImageResource(R.drawable.picto_bureaux);
			} else if(mBatiment.getTypeTid() == Consts.TYPE_LIEU_CULTUREL) {
				mTextViewTitle.setTextColor(getResources().getColor(R.color.culturel));
				mImageViewType.setImageResource(R.drawable.picto_lieu_culturel);
			} else if(mBatiment.getTypeTid() == Consts.TYPE_HABITATION) {
				mTextViewTitle.setTextColor(getResources().getColor(R.color.habitation));
				mImageViewType.setImageResource(R.drawable.picto_habitation);
			} else if(mBatiment.getTypeTid() == Consts.TYPE_EQUIPEMENT_PUBLIQUE) {
				mTextViewTitle.setTextColor(getResources().getColor(R.color.publique));
				mImageViewType.setImageResource(R.drawable.picto_publique);
			} else if(mBatiment.getTypeTid() == Consts.TYPE_ESPACE_PUBLIQUE) {
				mTextViewTitle.setTextColor(getResources().getColor(R.color.espace_publique));
				mImageViewType.setImageResource(R.drawable.picto_espace_publique);
			} else {
				mTextViewTitle.setTextColor(getResources().getColor(R.color.parc));
				mImageViewType.setImageResource(R.drawable.picto_parc);
			}
			
			// Each field is set only when non-empty, so a missing value leaves the layout's text
			// in place.
			if(!FormUtils.isNullOrEmpty(mBatiment.getTitle())) 
				mTextViewTitle.setText(mBatiment.getTitle());
			
			if(!FormUtils.isNullOrEmpty(mBatiment.getArchitecteValue())) 
				mTextViewArchi.setText(mBatiment.getArchitecteValue());
			
			if(!FormUtils.isNullOrEmpty(mBatiment.getFieldChapo())) 
				mTextViewDescription.setText(Html.fromHtml(mBatiment.getFieldChapo()));
		}
		
		mRelativeLayoutShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sharing needs a building and a local URI for the image shown in mImageViewVideo.
				// Without either, the tap does nothing.
				if(mBatiment == null)
					return;
				// The URI is taken from whatever bitmap the image view currently shows; a null URI
				// makes the tap do nothing.
				Uri bmpUri = Consts.getLocalBitmapUri(mContext, mImageViewVideo);
				if (bmpUri != null) {
					// Construct a ShareIntent with link to image
					Intent shareIntent = new Intent();
					shareIntent.setAction(Intent.ACTION_SEND);
					shareIntent.setType("image/*");
					// The text holds the title, the architect and the store link, separated by
					// newlines, and goes along with the image.
					shareIntent.putExtra(Intent.EXTRA_TEXT, mBatiment.getTitle() + "\n" + mBatiment.getArchitecteValue() + "\n\nhttps://play.google.com/store/apps/details?id=com.vallezo.cityscape");
					shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
					// Launch sharing dialog for image
					startActivity(Intent.createChooser(shareIntent, null));
				}
			}
		});
		
		// Only one media flag is ever set, because the setters run in exclusive branches. The
		// listener checks them in the order 3D, full-image, normal.
		mImageViewVideoPlay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(is3D) {
					// The model file is looked up at <cache dir>/Models/<nid>. If it exists, the
					// viewer opens with no extras. Otherwise a download is started, and a later
					// tap opens the viewer once the file is there.
					File file = new File(StorageUtils.getCacheDirectory(mContext)+"/Models/"+mBatiment.getNid());
					if(file.exists()) {
						Intent i = new Intent(mContext, ActivityObj3DView.class);
						startActivity(i);
					}
					else {
						Log.d("3D URL", "=========>" + ""+mBatiment.getObj3DUrl());
						DownloadManager.getInstance().downloadObj(mBatiment.getObj3DUrl(), String.valueOf(mBatiment.getNid()), mContext);
					}
				} else if(isVideoTouteImage) {
					Intent i = new Intent(mContext, ActivityVideo.class);
					// ActivityVideo receives the URL under the "argument_url" key.
					i.putExtra("argument_url", mBatiment.getVideoToutImage().getUrl());
					startActivity(i);
				} else if(isVideoNormale) {
					Intent i = new Intent(mContext, ActivityVideo.class);
					i.putExtra("argument_url", mBatiment.getVideo().getUrl());
					startActivity(i);
				}
			}
		});
		
		mImageViewVideoArchiPlay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the video object is checked here; this button is shown only when
				// setVideoArchi found a non-empty URL.
				if(mBatiment.getVideoArchi() != null){
					Intent i = new Intent(mContext, ActivityVideo.class);
					i.putExtra("argument_url", mBatiment.getVideoArchi().getUrl());
					startActivity(i);
				}
			}
		});
		
		// Next and previous both delegate to the activity, which decides which building comes
		// next.
		mRelativeLayoutNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				((ActivityDetailBatimentTablet)getActivity()).goNextBatiment();
			}
		});
		
		mRelativeLayoutPrevious.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				((ActivityDetailBatimentTablet)getActivity()).goPreviousbatiment();
			}
		});
		
		mRelativeLayoutNextPage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				((ActivityDetailBatimentTablet)getActivity()).setViewPagerCurrentPage(1);
			}
		});

		mRelativeLayoutFavoris.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The choice is saved through DataManager first, then the icon and flag are
				// updated to match. Without a building there is nothing to save.
				if(mBatiment == null)
					return;
				if(!isFavoris) {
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
		
		mLinearLayoutNote.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Shows the popup; the choice is handled by the list's item click listener.
				showNotePicker();
			}
		});
		
		mListViewNote.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				
				// Position 0..3 becomes rating 1..4. The rating is saved only when a building
				// exists, but the dots are updated and the popup is closed either way.
				if(mBatiment != null)
					DataManager.getInstance(mContext).addBatimentToNote(mBatiment.getNid(), position+1, mContext);
				setNote(position+1);
				mRelativeLayoutNotePopup.setVisibility(View.GONE);
			}
		});
		
		return mainView;
	}
	
	/**
	 * Hides the audio button and shows the architect video block with its thumbnail when the URL
	 * is non-empty. INVISIBLE rather than GONE keeps the block's space in the layout.
	 */
	private void setVideoArchi() {
		mRelativeLayoutSoundArchi.setVisibility(View.GONE);
		if(mBatiment.getVideoArchi() != null && !FormUtils.isNullOrEmpty(mBatiment.getVideoArchi().getUrl())) {
			mRelativeLayoutVideoArchi.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(mBatiment.getVideoArchi().getThumb(), mImageViewVideoArchi);
		} else {
			mRelativeLayoutVideoArchi.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Used only in a real walk. It removes the architect video block with GONE, shows the audio
	 * button and installs its play/stop toggle.
	 */
	private void setSoundArchi() {
		mRelativeLayoutVideoArchi.setVisibility(View.GONE);
		mRelativeLayoutSoundArchi.setVisibility(View.VISIBLE);
		mRelativeLayoutSoundArchi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!FormUtils.isNullOrEmpty(mAudioUrl)) {
					// The button toggles. While playing, a tap stops playback and restores the
					// icon. Otherwise a new player is built for this tap, the previous one
					// released first.
					if(mMediaPlayer != null && mMediaPlayer.isPlaying()) {
						// A stopped player reports not playing, so the next tap takes the other
						// branch, releases it and builds a fresh one.
						mMediaPlayer.stop();
						mImageViewSoundArchi.setImageResource(R.drawable.icon_sound);
					} else {
						if(mMediaPlayer != null)
							mMediaPlayer.release();
						mMediaPlayer = new MediaPlayer();
						// On completion the icon goes back to play, and the player is kept until
						// the next tap or onDetach.
						mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								mImageViewSoundArchi.setImageResource(R.drawable.icon_sound);
							}
						});
						mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

							@Override
							public void onPrepared(MediaPlayer mp) {
								// Playback starts only here, after asynchronous preparation, and
								// the stop icon appears at the same moment.
								mp.start();
								mImageViewSoundArchi.setImageResource(R.drawable.icon_sound_stop);
							}
						});
						// The audio plays on the music stream, so the media volume controls it.
						mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						// If setDataSource or prepareAsync fails, the icon is reset and the method
						// returns, so the stop icon is shown only for a started player.
						try {
							mMediaPlayer.setDataSource(mAudioUrl);
						} catch (Exception e) {
							mImageViewSoundArchi.setImageResource(R.drawable.icon_sound);
							e.printStackTrace();
							return;
						}
						try {
							// prepareAsync() returns at once, so a slow source does not hold the
							// screen; the player starts when it is prepared.
							mMediaPlayer.prepareAsync();
						} catch (Exception e) {
							mImageViewSoundArchi.setImageResource(R.drawable.icon_sound);
							e.printStackTrace();
							return;
						}
					}
				}
			}
		});
	}
	
	/**
	 * Each flag is set at most once during onCreateView and never cleared; the play listener reads
	 * them.
	 */
	private boolean is3D, isVideoNormale, isVideoTouteImage;
	
	private void setVideoTouteImage() {
		isVideoTouteImage = true;
	}
	
	private void setVideoNormal() {
		isVideoNormale = true;
	}
	
	private void setNoVideo() {
		// Loads the same left visual again and hides the play button, also making it unclickable
		// so the hidden view ignores taps.
		ImageLoader.getInstance().displayImage(mBatiment.getUrlVisualGauche(), mImageViewVideo, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				mProgressBar.setVisibility(View.GONE);
			}
		});
		// INVISIBLE keeps the button's space, so the layout does not shift when there is no media.
		mImageViewVideoPlay.setVisibility(View.INVISIBLE);
		mImageViewVideoPlay.setClickable(false);
	}
	
	private void set3D() {
		// The flag sends play taps to the model viewer or downloader, and the button gets the 3D
		// icon.
		is3D = true;
		mImageViewVideoPlay.setImageResource(R.drawable.icon_3d);
	}
	
	/**
	 * Takes no arguments; the page reads everything from DataManager and the hosting activity in
	 * onCreateView.
	 */
	public static FragmentDetailBatimentTabletPage1 newInstance() {

        FragmentDetailBatimentTabletPage1 fragment = new FragmentDetailBatimentTabletPage1();

        return fragment;
    }
	
	/**
	 * Lets the activity bring the icon and flag in line with a change made elsewhere, without
	 * saving anything. It must run after onCreateView has assigned mImageViewFavoris.
	 */
	public void setFavoris(boolean favoris) {
		if(!favoris) {
			mImageViewFavoris.setImageResource(R.drawable.icon_favoris);
			isFavoris = false;
		}
		else {
			mImageViewFavoris.setImageResource(R.drawable.icon_favoris_full);
			isFavoris = true;
		}
	}
	
	private void showNotePicker() {
		
		mRelativeLayoutNotePopup.setVisibility(View.VISIBLE);
	}

	/**
	 * Fills the first `note` dots and empties the rest; for example, note 3 gives three full dots
	 * and one empty. Values outside 1..4 leave the dots unchanged.
	 */
	private void setNote(int note) {
		
		switch(note) {
		case 1:
			mImageViewNoteDot1.setImageResource(R.drawable.like_full);
			mImageViewNoteDot2.setImageResource(R.drawable.like_batiment_empty);
			mImageViewNoteDot3.setImageResource(R.drawable.like_batiment_empty);
			mImageViewNoteDot4.setImageResource(R.drawable.like_batiment_empty);
			break;
		case 2:
			mImageViewNoteDot1.setImageResource(R.drawable.like_full);
			mImageViewNoteDot2.setImageResource(R.drawable.like_full);
			mImageViewNoteDot3.setImageResource(R.drawable.like_batiment_empty);
			mImageViewNoteDot4.setImageResource(R.drawable.like_batiment_empty);
			break;
		case 3:
			mImageViewNoteDot1.setImageResource(R.drawable.like_full);
			mImageViewNoteDot2.setImageResource(R.drawable.like_full);
			mImageViewNoteDot3.setImageResource(R.drawable.like_full);
			mImageViewNoteDot4.setImageResource(R.drawable.like_batiment_empty);
			break;
		case 4:
			mImageViewNoteDot1.setImageResource(R.drawable.like_full);
			mImageViewNoteDot2.setImageResource(R.drawable.like_full);
			mImageViewNoteDot3.setImageResource(R.drawable.like_full);
			mImageViewNoteDot4.setImageResource(R.drawable.like_full);
			break;
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Releasing here stops any playback when the fragment leaves its activity. Clearing the
		// field means a later tap builds a new player instead of using the released one.
		if(mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
}
