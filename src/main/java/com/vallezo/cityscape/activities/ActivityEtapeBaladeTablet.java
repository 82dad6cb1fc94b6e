/*
 * Shows one stop of the walk currently held by DataManager: the stop's name and photo, an optional
 * audio comment, and a map with numbered markers for every stop plus the walk's path. onCreate
 * reads the walk and the current stop position from DataManager, builds the action bar and views,
 * then draws the map, either at once or after the walk's KML has been downloaded. The current
 * position in DataManager is shared state: setBatimentInfos, zoomToCurrentBatiment and
 * goToNextbatiment all index the walk's building ids with it, and the back button changes it.
 * Opening the stop detail or going home finishes this screen.
 */
package com.vallezo.cityscape.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.LayoutParams;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMyLocationChangeListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.vallezo.cityscape.R;
import com.vallezo.cityscape.data.Consts;
import com.vallezo.cityscape.data.DataManager;
import com.vallezo.cityscape.model.Balade;
import com.vallezo.cityscape.model.Batiment;
import com.vallezo.cityscape.model.Localisation;
import com.vallezo.cityscape.webservices.CityScapeClient;
import com.vallezo.cityscape.webservices.CityScapeClient.OnFinishClientListener;
import com.vallezo.cityscape.widget.FontTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elletor.utils.FormUtils;

import java.util.ArrayList;

public class ActivityEtapeBaladeTablet extends SherlockFragmentActivity {
	public static final String ARGUMENT_CURRENT_POSITION = "current_position";

	private RelativeLayout mRelativeLayoutNavigation;
	private LinearLayout mLinearLayoutBatiment;
	private FontTextView mTextViewNomBatiment;
	private ImageView mImageViewBatiment;
	private RelativeLayout mRelativeLayoutSound;
	private LinearLayout mLinearLayoutContinuer;
	private RelativeLayout mRelativeLayoutVideo;
	private ImageView mimageViewVideo;
	private ImageView mImageViewIconSound;

	private MediaPlayer mMediaPlayer;
	private GoogleMap mMap;
	private SupportMapFragment mFragment;
	/**
	 * isFollowing marks follow-the-user mode. isCenterToUser asks the next location fix to
	 * recenter the camera once.
	 */
	private boolean isFollowing;
	private boolean isCenterToUser;

	private Balade mBalade;
	private ArrayList<Batiment> mBatiments;
	private Context mContext;
	/**
	 * Points of the walk's path, filled only by getParcoursCoordinates from the KML, and drawn by
	 * drawParcours.
	 */
	private ArrayList<Localisation> mParcoursLocs;

	/**
	 * Stays empty when the walk has no audio comment for this stop; the sound button then does
	 * nothing.
	 */
	private String mAudioUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;

		mParcoursLocs = new ArrayList<Localisation>();
		mBatiments = new ArrayList<Batiment>();
		// Every later step reads mBalade, so onCreate stops at the else branch below when there is
		// no current walk.
		mBalade = DataManager.getInstance(mContext).getCurrentBalade();
		if (mBalade != null) {
			EasyTracker.getInstance().setContext(mContext);
			EasyTracker.getTracker().sendView(mBalade.getTitle());
			// mBatiments follows the order of the walk's building ids, and that index later
			// becomes the marker number. A lookup that returns null is still added, so the
			// numbering keeps its place.
			for (int i = 0; i < mBalade.getBatimentsId().size(); i++) {
				mBatiments.add(DataManager.getInstance(mContext)
						.getBatiments().get(mBalade.getBatimentsId().get(i)));
			}
		} else {
			// Without a current walk there is no step to show.
			finish();
			return;
		}

		// An audio comment is picked only if its list reaches the current position. With three
		// comments, position 2 passes (2 >= 2) and takes the third; position 3 fails and leaves
		// mAudioUrl empty.
		if (mBalade.getCommentairesAudios() != null
				&& mBalade.getCommentairesAudios().size() - 1 >= DataManager
						.getInstance(mContext)
						.getCurrentBatimentPositionInBalade()) {
			mAudioUrl = mBalade.getCommentairesAudios().get(
					DataManager.getInstance(mContext)
							.getCurrentBatimentPositionInBalade());
		}

		// The view is inflated with no parent. The ActionBar.LayoutParams built below make it fill
		// the whole bar.
		RelativeLayout customView = (RelativeLayout) ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.custom_action_bar, null);

		final ImageView buttonMenu = (ImageView) customView
				.findViewById(R.id.imageViewButtonMenu);
		buttonMenu.setImageResource(R.drawable.icon_back);

		final FontTextView backText = (FontTextView) customView
				.findViewById(R.id.textViewBack);
		final FontTextView cityText = (FontTextView) customView
				.findViewById(R.id.textViewCity);

		if (DataManager.getInstance(mContext).getVilleDetect() != null) {
			cityText.setText(DataManager.getInstance(mContext).getVilleDetect()
					.getTitle());
		}

		final ImageView buttonInfos = (ImageView) customView
				.findViewById(R.id.imageViewButtonInfos);
		buttonInfos.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(mContext, ActivityInfosTablet.class);
				startActivity(i);
			}
		});
		// Back moves the shared position one stop earlier. From position 2 it becomes 1 and the
		// detail of the second stop opens. From position 0 it becomes -1, and the screen only
		// finishes.
		OnClickListener backOnclickListener = new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DataManager.getInstance(mContext)
						.setCurrentBatimentPositionInBalade(
								DataManager.getInstance(mContext)
										.getCurrentBatimentPositionInBalade() - 1);
				if (DataManager.getInstance(mContext)
						.getCurrentBatimentPositionInBalade() >= 0) {
					goToNextbatiment();
				}
				finish();
			}
		};
		buttonMenu.setOnClickListener(backOnclickListener);
		backText.setOnClickListener(backOnclickListener);

		final ImageView buttonHome = (ImageView) customView
				.findViewById(R.id.imageViewButtonHome);
		buttonHome.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The calling screen receives Consts.RESULT_CLOSE rather than a plain return.
				setResult(Consts.RESULT_CLOSE);
				finish();
			}
		});

		LayoutParams params = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(customView, params);

		setContentView(R.layout.activity_etape_balade);

		mRelativeLayoutNavigation = (RelativeLayout) findViewById(R.id.relativeLayoutEtapeBaladeNavigation);
		mLinearLayoutBatiment = (LinearLayout) findViewById(R.id.linearLayoutEtapeBaladeBatiment);
		mTextViewNomBatiment = (FontTextView) findViewById(R.id.textViewEtapeBaladeNomBatiment);
		mImageViewBatiment = (ImageView) findViewById(R.id.imageViewEtapeBaladePhotoBatiment);
		mRelativeLayoutSound = (RelativeLayout) findViewById(R.id.relativeLayoutEtapeBaladeSound);
		mLinearLayoutContinuer = (LinearLayout) findViewById(R.id.linearLayoutEtapeBatimentContinuer);
		mImageViewIconSound = (ImageView) findViewById(R.id.iconSound);

		// Tapping while following stops it and snaps back to the current stop. Tapping otherwise
		// turns following on and asks for one recenter on the user at the next location fix.
		mRelativeLayoutNavigation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (isFollowing) {
					isFollowing = false;
					zoomToCurrentBatiment();
				} else {
					isFollowing = true;
					isCenterToUser = true;
				}
			}
		});

		FragmentManager fm = getSupportFragmentManager();
		// Map setup and marker drawing below run only when mMap is not null.
		mMap = ((SupportMapFragment) fm.findFragmentById(R.id.map)).getMap();

		mLinearLayoutContinuer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				goToNextbatiment();
			}
		});

		mRelativeLayoutSound.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// With a playing player, a tap stops it. Otherwise any old player is released and
				// a new one is built, so each replay prepares the stream again.
				if (!FormUtils.isNullOrEmpty(mAudioUrl)) {
					if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
						mMediaPlayer.stop();
						mImageViewIconSound.setImageResource(R.drawable.icon_sound);
					} else {
						// A stopped or finished player is released before the next one is made.
						if (mMediaPlayer != null) {
							mMediaPlayer.release();
						}
						// The completion listener puts the play icon back when the audio ends by
						// itself, so the icon matches the state.
						mMediaPlayer = new MediaPlayer();
						mMediaPlayer
								.setOnCompletionListener(new OnCompletionListener() {

									@Override
									public void onCompletion(MediaPlayer arg0) {
										mImageViewIconSound.setImageResource(R.drawable.icon_sound);
									}
								});
						mMediaPlayer
								.setAudioStreamType(AudioManager.STREAM_MUSIC);
						// If setting the data source fails, execution continues. prepareAsync() on
						// the unset player then fails and returns below.
						try {
							mMediaPlayer.setDataSource(mAudioUrl);
						} catch (Exception e) {
							mImageViewIconSound.setImageResource(R.drawable.icon_sound);
							e.printStackTrace();
						}
						// The source loads off the UI thread; the player starts once it is ready.
						mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {

							@Override
							public void onPrepared(MediaPlayer player) {
								player.start();
								mImageViewIconSound.setImageResource(R.drawable.icon_sound_stop);
							}
						});
						try {
							mMediaPlayer.prepareAsync();
						} catch (Exception e) {
							mImageViewIconSound.setImageResource(R.drawable.icon_sound);
							e.printStackTrace();
							// the player is not prepared, starting it would throw
							return;
						}
					}
				}
			}
		});

		// Name and photo are set before the map work, so they show even when the map is not
		// available.
		setBatimentInfos();

		if (mMap != null) {
			mMap.getUiSettings().setZoomControlsEnabled(false);
			mMap.getUiSettings().setMyLocationButtonEnabled(false);
			// My-location must be enabled for the location change listener below to receive fixes.
			mMap.setMyLocationEnabled(true);
			mMap.setOnMyLocationChangeListener(new OnMyLocationChangeListener() {

				@Override
				public void onMyLocationChange(Location myLocation) {
					// isCenterToUser is cleared after one animation. Later fixes then leave the
					// camera alone until the navigation button is tapped again.
					if (isFollowing && isCenterToUser) {
						CameraPosition cameraPosition = new CameraPosition.Builder()
								.target(new LatLng(myLocation.getLatitude(),
										myLocation.getLongitude())).zoom(18)
								.build();
						mMap.animateCamera(CameraUpdateFactory
								.newCameraPosition(cameraPosition));
						isCenterToUser = false;
					}
				}
			});
		}

		// With a KML URL, markers and path wait for the download callback. Without one, markers
		// are drawn at once, with an empty path.
		if (!FormUtils.isNullOrEmpty(mBalade.getKmlUrl())) {
			CityScapeClient.getInstance().getKMLString(mBalade.getKmlUrl(),
					new OnFinishClientListener() {

						@Override
						public void onFinishClient() {

						}

						@Override
						public void onFinishClient(String kml) {
							if (mMap != null) {
								getParcoursCoordinates(kml);
								// In the callback, either stops or path points are enough to draw.
								// The no-KML branch below needs stops.
								if (mBalade.getBatimentsId().size() > 0
										|| mParcoursLocs.size() > 0) {
									initMarkers();
								}
							}
						}
					});
		} else {
			if (mMap != null && mBalade.getBatimentsId().size() > 0) {
				initMarkers();
			}
		}
	}

	/**
	 * Opens the detail of the stop at the current position. It does not change the position; the
	 * back button and other screens do.
	 */
	private void goToNextbatiment() {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}
		// A walk with no stop has no detail to open.
		if (mBalade.getBatimentsId().isEmpty()) {
			return;
		}
		// The current position must be a valid index into the walk's building ids. The same lookup
		// is repeated in setBatimentInfos and zoomToCurrentBatiment, and may yield null, as it
		// does there for a walk with no stop.
		Batiment batiment = DataManager
				.getInstance(mContext)
				.getBatiments()
				.get(mBalade.getBatimentsId().get(
						DataManager.getInstance(mContext)
								.getCurrentBatimentPositionInBalade()));
		// The detail screen reads the chosen stop and the id list from DataManager, not from the
		// intent.
		DataManager.getInstance(mContext).setCurrentBatiment(
				batiment);
		DataManager
				.getInstance(mContext)
				.setCurrentBatimentsId(
						DataManager.getInstance(mContext)
								.getAllBatimentsId());
		Intent i = new Intent(mContext,
				ActivityDetailBatimentTablet.class);
		i.putExtra(
				"argument_balade_running",
				true);
		// Finishing right away keeps this step screen off the back stack behind the detail.
		startActivityForResult(i, 42);
		finish();
	}

	/**
	 * The placeholder is set first, so a photo still loading or missing leaves no image from an
	 * earlier stop.
	 */
	private void setBatimentInfos() {
		mImageViewBatiment.setImageResource(R.drawable.placeholder);
		// An empty walk yields null here instead of an index error, and the photo stays the
		// placeholder.
		Batiment batiment = mBalade.getBatimentsId().isEmpty() ? null : DataManager
				.getInstance(mContext)
				.getBatiments()
				.get(mBalade.getBatimentsId().get(
						DataManager.getInstance(mContext)
								.getCurrentBatimentPositionInBalade()));
		if (batiment != null) {
			mTextViewNomBatiment.setText(batiment.getTitle());

			if (!FormUtils.isNullOrEmpty(batiment.getUrlVisualDefaut())) {
				ImageLoader.getInstance().displayImage(
						batiment.getUrlVisualDefaut(), mImageViewBatiment);
			} else {
				mImageViewBatiment.setImageResource(R.drawable.placeholder);
			}
		} else {
			mImageViewBatiment.setImageResource(R.drawable.placeholder);
		}
	}

	/**
	 * Builds one numbered pin per located stop on a single shared bitmap, then draws the path and
	 * centers on the current stop.
	 */
	private void initMarkers() {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.marker_bureau);
		Config conf = Config.ARGB_8888;
		Bitmap bmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				conf);
		Canvas canvas = new Canvas(bmp);
		Paint paint = new Paint();
		// Tablets get the smaller text size, 14 against 20.
		if (DataManager.getInstance(mContext).isTablet()) {
			paint.setTextSize(14); // Text Size
		} else {
			paint.setTextSize(20); // Text Size
		}
		paint.setColor(Color.WHITE); // Text Color
		paint.setTextAlign(Align.CENTER);
		// Numbers are 1-based positions in mBatiments. A stop without location gets no marker, but
		// its number is still used, so markers can read 1, 3, 4.
		for (int i = 0; i < mBatiments.size(); i++) {
			Batiment batiment = mBatiments.get(i);
			if (batiment != null && batiment.getLocalisation() != null) {
				LatLng latLng = new LatLng(batiment.getLocalisation()
						.getLatitude(), batiment.getLocalisation()
						.getLongitude());
				// Each stop redraws the base marker image onto the shared bitmap before writing
				// its own number.
				canvas.drawBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.marker_bureau), 0, 0, paint);
				if (i < 10) {
					// The number is centered horizontally and its baseline sits at height / 2.7.
					// For a 60 by 81 pixel marker it is drawn at x 30, y 30.
					canvas.drawText((i + 1) + "", bitmap.getWidth() / 2, bitmap.getHeight() / 2.7F, paint);
				} else {
					canvas.drawText((i + 1) + "", bitmap.getWidth() / 2, bitmap.getHeight() / 2.7F, paint);
				}
				MarkerOptions marker = new MarkerOptions();
				marker.position(latLng);
				marker.icon(BitmapDescriptorFactory.fromBitmap(bmp));
				marker.title(batiment.getTitle());
				mMap.addMarker(marker);
			}
		}
		// The path and the camera move come after the markers, so they also run when the walk has
		// no located stop.
		drawParcours();
	}

	/**
	 * With no path points, the polyline has no vertex and nothing shows, but the camera still
	 * moves to the current stop.
	 */
	private void drawParcours() {
		PolylineOptions polyOptions = new PolylineOptions();
		for (int i = 0; i < mParcoursLocs.size(); i++) {
			polyOptions.add(new LatLng(mParcoursLocs.get(i).getLatitude(),
					mParcoursLocs.get(i).getLongitude()));
		}
		polyOptions.color(getResources().getColor(R.color.green_balade));
		mMap.addPolyline(polyOptions);
		zoomToCurrentBatiment();
	}

	/**
	 * Uses the same position lookup and empty-walk guard as setBatimentInfos. A stop without
	 * location leaves the camera where it is.
	 */
	private void zoomToCurrentBatiment() {
		Batiment batiment = mBalade.getBatimentsId().isEmpty() ? null : DataManager
				.getInstance(mContext)
				.getBatiments()
				.get(mBalade.getBatimentsId().get(
						DataManager.getInstance(mContext)
								.getCurrentBatimentPositionInBalade()));
		if (batiment != null && batiment.getLocalisation() != null) {
			CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(new LatLng(batiment.getLocalisation()
							.getLatitude(), batiment.getLocalisation()
							.getLongitude())).zoom(18).build();
			// The jump is instant. Only the user recenter in onCreate is animated.
			mMap.moveCamera(CameraUpdateFactory
					.newCameraPosition(cameraPosition));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Releasing here frees the player when the screen closes, whether it is playing, stopped
		// or finished.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	/**
	 * Reads only the first LineString in the KML and adds its points to mParcoursLocs, in file
	 * order.
	 */
	private void getParcoursCoordinates(String kml) {
		// Both tags must be present. The substring runs from the opening tag up to just before the
		// closing one.
		if (kml.contains("<LineString>") && kml.contains("</LineString>")) {
			String lineString = kml.substring(kml.indexOf("<LineString>"),
					kml.indexOf("</LineString>"));
			// Trimming before the split keeps a leading newline from producing an empty first
			// token.
			String[] coordinatesArray = lineString
					.substring(
							lineString.indexOf("<coordinates>")
									+ "<coordinates>".length(),
							lineString.indexOf("</coordinates>")).trim().split("\\s+");

			// KML coordinates come as longitude,latitude[,altitude] tuples, so "2.35,48.85,0"
			// gives longitude 2.35 and latitude 48.85. Tuples are separated by any whitespace,
			// spaces or newlines. Tokens with fewer than two comma parts are skipped.
			for (int i = 0; i < coordinatesArray.length; i++) {
				String[] coordinates = coordinatesArray[i].split(",");
				if (coordinates != null && coordinates.length >= 2) {
					Localisation loc = new Localisation();
					loc.setLongitude(Double.valueOf(coordinates[0]));
					loc.setLatitude(Double.valueOf(coordinates[1]));
					mParcoursLocs.add(loc);
				}
			}
		}
	}
}
