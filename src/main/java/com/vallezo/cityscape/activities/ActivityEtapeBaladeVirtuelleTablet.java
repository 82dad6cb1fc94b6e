/*
 * Shows one step of a virtual walk on a tablet: the current building's name and picture, a
 * thumbnail of a transition video, and a button that plays the walk's audio comment. The current
 * walk and the current building position live in the DataManager singleton and are read again each
 * time they are needed. Continue advances that position and then opens either the building detail
 * or the end-of-walk screen. The header back controls reopen the building detail at the current
 * position, and home closes with Consts.RESULT_CLOSE. The activity owns one MediaPlayer, which is
 * stopped before leaving and released in onDestroy.
 */
package com.vallezo.cityscape.activities;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.vallezo.cityscape.R;
import com.vallezo.cityscape.data.Consts;
import com.vallezo.cityscape.data.DataManager;
import com.vallezo.cityscape.model.Balade;
import com.vallezo.cityscape.model.Batiment;
import com.vallezo.cityscape.model.Localisation;
import com.vallezo.cityscape.model.Video;
import com.vallezo.cityscape.widget.FontTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elletor.utils.FormUtils;

import java.util.ArrayList;

/**
 * Activite de la balade virtuelle en cours sur la tablet. Elle permet de regarder les videos entre chaque organismes.
 *
 */
public class ActivityEtapeBaladeVirtuelleTablet extends SherlockActivity {

	private Context mContext;

	private LinearLayout mLinearLayoutBatiment;
	private FontTextView mTextViewNomBatiment;
	private ImageView mImageViewBatiment;
	private LinearLayout mLinearLayoutContinuer;
	private RelativeLayout mRelativeLayoutSound;
	private RelativeLayout mRelativeLayoutVideo;
	private ImageView mimageViewVideo;

	private ArrayList<Localisation> mParcoursLocs;
	private ArrayList<Batiment> mBatiments;

	private Balade mBalade;

	/**
	 * URL of the walk's first audio comment, set in onCreate only when the walk has any; the sound
	 * button plays it.
	 */
	private String mAudioUrl = "";

	/**
	 * Created on a sound tap that finds nothing playing; the previous instance is released before
	 * it is replaced, and again in onDestroy.
	 */
	private MediaPlayer mMediaPlayer;

	/**
	 * 
	 * Cette methode est appele automatiquement lors de la creation de l'activity.
	 * 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		
		mParcoursLocs = new ArrayList<Localisation>();
		mBatiments = new ArrayList<Batiment>();
		
		
		// The walk comes from the DataManager singleton, and each of its building ids is looked up
		// in getBatiments() to fill mBatiments in walk order.
		mBalade = DataManager.getInstance(mContext).getCurrentBalade();
		if (mBalade != null) {
			for (int i = 0; i < mBalade.getBatimentsId().size(); i++) {
				mBatiments.add(DataManager.getInstance(mContext).getBatiments().get(mBalade.getBatimentsId().get(i)));
			}
		} else {
			// Without a current walk there is no step to show.
			finish();
			// Returning here skips all of the layout setup, since every later step reads mBalade.
			return;
		}
		if (mBalade.getCommentairesAudios() != null && mBalade.getCommentairesAudios().size() > 0) {
			// Only the first audio comment is played, whichever building the step is on.
			mAudioUrl = mBalade.getCommentairesAudios().get(0);
		}

		/**
		 * 
		 * Construction de l'actionbar
		 */

		// Inflate your custom layout
		final RelativeLayout customView = (RelativeLayout) ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.custom_action_bar, null);

		// Set up your ActionBar
		final ImageView buttonMenu = (ImageView) customView.findViewById(R.id.imageViewButtonMenu);

		// The menu icon becomes a back arrow; together with the back text it runs
		// goToNextBatiment, which reopens the detail of the building at the unchanged current
		// position.
		buttonMenu.setImageResource(R.drawable.icon_back);

		final FontTextView backText = (FontTextView) customView.findViewById(R.id.textViewBack);

		final FontTextView cityText = (FontTextView) customView.findViewById(R.id.textViewCity);
		if (DataManager.getInstance(mContext).getVilleDetect() != null) {
			cityText.setText(DataManager.getInstance(mContext).getVilleDetect().getTitle());
		}

		final ImageView buttonInfos = (ImageView) customView.findViewById(R.id.imageViewButtonInfos);

		buttonInfos.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, ActivityInfosTablet.class);
				startActivity(i);
			}
		});
		OnClickListener backOnclickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				goToNextBatiment();
			}
		};
		buttonMenu.setOnClickListener(backOnclickListener);
		backText.setOnClickListener(backOnclickListener);

		ImageView buttonHome = (ImageView) customView.findViewById(R.id.imageViewButtonHome);

		buttonHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The caller receives Consts.RESULT_CLOSE when this screen is closed from the home
				// button.
				setResult(Consts.RESULT_CLOSE);
				finish();
			}
		});

		ActionBar.LayoutParams params = new ActionBar.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		SherlockActivity activity = this;

		// The stock home, up and title items are hidden so that only the custom view fills the
		// action bar.
		activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
		activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
		activity.getSupportActionBar().setDisplayShowCustomEnabled(true);

		activity.getSupportActionBar().setCustomView(customView, params);

		
		// The content layout is set after the action bar is configured and before the findViewById
		// calls below, which look up views in this layout.
		setContentView(R.layout.activity_etape_balade_virtuelle);
		

		/**
		 * 
		 * Recupere tous les elements du layout.
		 */
		mLinearLayoutBatiment = (LinearLayout) findViewById(R.id.linearLayoutEtapeBaladeBatiment);
		mTextViewNomBatiment = (FontTextView) findViewById(R.id.textViewEtapeBaladeNomBatiment);
		mImageViewBatiment = (ImageView) findViewById(R.id.imageViewEtapeBaladePhotoBatiment);
		mRelativeLayoutSound = (RelativeLayout) findViewById(R.id.relativeLayoutEtapeBaladeSound);
		mLinearLayoutContinuer = (LinearLayout) findViewById(R.id.linearLayoutEtapeBatimentContinuer);
		mRelativeLayoutVideo = (RelativeLayout) findViewById(R.id.relativeLayoutEtapeBaladeVideo);
		mimageViewVideo = (ImageView) findViewById(R.id.imageViewEtapeBaladeVideo);


		mLinearLayoutContinuer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The stored position is advanced first, so the check below and goToNextBatiment
				// both see the next step; with three buildings, position 2 becomes 3, the test 3
				// <= 2 fails and the end screen opens.
				DataManager.getInstance(mContext).setCurrentBatimentPositionInBalade(
						DataManager.getInstance(mContext).getCurrentBatimentPositionInBalade() + 1);

				if (DataManager.getInstance(mContext).getCurrentBatimentPositionInBalade() <= DataManager.getInstance(
						mContext).getCurrentBalade().getBatimentsId().size() - 1) {
					goToNextBatiment();
				} else {
					Intent i = new Intent(mContext, ActivityBaladeFinishTablet.class);
					startActivity(i);
					finish();
				}
			}
		});

		mRelativeLayoutSound.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap stops playback if it is running. Otherwise it releases the previous player
				// and builds a new one for the walk's audio URL.
				if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
				} else {
					if (mMediaPlayer != null) {
						mMediaPlayer.release();
					}
					mMediaPlayer = new MediaPlayer();
					mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					try {
						mMediaPlayer.setDataSource(mAudioUrl);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The source loads off the UI thread, and the player starts only once it is
					// prepared; a source that fails to load never starts.
					mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer player) {
							player.start();
						}
					});
					try {
						mMediaPlayer.prepareAsync();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		// Called last because it fills the views found above and reads the position from
		// DataManager.
		setBatimentInfos();
	}

	/**
	 * 
	 * Cette methode permet d'arreter le son, et d'ouvrir le detail du batiment courant de la balade
	 */
	private void goToNextBatiment() {
		// Playback is stopped before leaving, because the player belongs to this activity, which
		// finishes below.
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}

		// The building is found from the walk's id at the current position, so that position must
		// be a valid index into the walk's id list.
		Batiment batiment = DataManager.getInstance(mContext).getBatiments()
				.get(mBalade.getBatimentsId().get(DataManager.getInstance(mContext).getCurrentBatimentPositionInBalade()));

		DataManager.getInstance(mContext).setCurrentBatiment(batiment);
		// The current id list is reset to every building, replacing any narrower list, such as the
		// favourites list set by the favourites screen.
		DataManager.getInstance(mContext).setCurrentBatimentsId(DataManager.getInstance(mContext).getAllBatimentsId());

		Intent i = new Intent(mContext, ActivityDetailBatimentTablet.class);
		// The flag tells the detail screen that a virtual walk is running, and request code 42
		// identifies this launch; finish() then removes this step screen from the back stack.
		i.putExtra("argument_virtual_balade_running", true);
		startActivityForResult(i, 42);
		finish();
	}

	/**
	 * 
	 * Cette methode permet de mettre toutes les informations du batiment a disposition
	 */
	private void setBatimentInfos() {
		// image par defaut
		mImageViewBatiment.setImageResource(R.drawable.placeholder);

		// On recupere l'adresse de l'image grace a l'ID du batiment
		Batiment batiment = DataManager.getInstance(mContext).getBatiments()
				.get(mBalade.getBatimentsId().get(DataManager.getInstance(mContext).getCurrentBatimentPositionInBalade()));

		// A missing building or an empty visual URL keeps the placeholder; otherwise ImageLoader
		// replaces the placeholder once the image loads.
		if (batiment != null) {
			mTextViewNomBatiment.setText(batiment.getTitle());
			if (!FormUtils.isNullOrEmpty(batiment.getUrlVisualDefaut())) {
				ImageLoader.getInstance().displayImage(batiment.getUrlVisualDefaut(), mImageViewBatiment);
			} else {
				mImageViewBatiment.setImageResource(R.drawable.placeholder);
			}
		} else {
			mImageViewBatiment.setImageResource(R.drawable.placeholder);
		}

		mRelativeLayoutVideo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mBalade.getVideosTransition() != null && mBalade.getVideosTransition().size() > 0) {
					// A la premiere etape, on joue la premiere video, comme pour la miniature
					int videoPosition = DataManager.getInstance(mContext).getCurrentBatimentPositionInBalade() - 1;
					// Transition video n-1 leads into building n: at position 2 the video at index
					// 1 plays, and position 0 is clamped to index 0.
					if (videoPosition < 0) {
						videoPosition = 0;
					}
					Intent i = new Intent(mContext, ActivityVideo.class);
					i.putExtra("argument_url",
							mBalade.getVideosTransition().get(videoPosition).getUrl());
					startActivity(i);
				}
			}
		});

		// The thumbnail uses the same index rule as the click handler, so the image matches the
		// video that plays.
		if (mBalade.getVideosTransition() != null && mBalade.getVideosTransition().size() > 0) {
			if (DataManager.getInstance(mContext).getCurrentBatimentPositionInBalade()-1 >= 0){
				ImageLoader.getInstance().displayImage(
						mBalade.getVideosTransition().get(DataManager.getInstance(mContext).getCurrentBatimentPositionInBalade()-1).getThumb(),
						mimageViewVideo);				
			} else {
				ImageLoader.getInstance().displayImage(mBalade.getVideosTransition().get(0).getThumb(), mimageViewVideo);
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releasing frees the player, and setting the field to null keeps later checks from using
		// the released object.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

}
