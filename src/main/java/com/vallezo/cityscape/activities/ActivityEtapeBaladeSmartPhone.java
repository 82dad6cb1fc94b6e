/*
 * Shows one stage of the current walk: the building's photo and name, a map with numbered markers
 * and the route, and an audio commentary toggle. onCreate reads the walk from DataManager, builds
 * the building list and wires three click handlers. If the walk has a KML URL, it fetches and
 * parses the route before drawing markers. mCurrentBatimentIndex is shared by the info panel, the
 * camera zoom and the continue handler. The index advances only when the detail screen, started
 * with request code 42, returns RESULT_OK; after the last stage the finish screen opens instead.
 */
package com.vallezo.cityscape.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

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

public class ActivityEtapeBaladeSmartPhone extends SherlockFragmentActivity {


	private Context mContext;
	private RelativeLayout mRelativeLayoutNavigation, mRelativeLayoutSound;
	private ImageView mImageViewSound;
	private ImageView mImageViewBatiment;
	private FontTextView mTextViewNomBatiment;
	private GoogleMap mMap;
	/**
	 * isFollowing switches follow mode on and off; isCenterToUser asks the next location fix to
	 * recenter the camera once and is then cleared.
	 */
	private boolean isFollowing, isCenterToUser;
	/**
	 * Buildings in walk order, so position i gets marker number i + 1; entries are null-checked
	 * before initMarkers uses them.
	 */
	private ArrayList<Batiment> mBatiments;
	/**
	 * Route points parsed from the KML by getParcoursCoordinates, in file order.
	 */
	private ArrayList<Localisation> mParcoursLocs;
	private LinearLayout mLinearLayoutContinuer;
	private LinearLayout mLinearLayoutBatiment;
	private Balade mBalade;
	/**
	 * Index into both getBatimentsId() and getCommentairesAudios(); stage i plays commentary i.
	 */
	private int mCurrentBatimentIndex = 0;
	private MediaPlayer mMediaPlayer;
	/**
	 * Stays empty when the walk has no commentary.
	 */
	private String mAudioUrl = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		mBatiments = new ArrayList<Batiment>();
		mParcoursLocs = new ArrayList<Localisation>();

		mBalade = DataManager.getInstance(mContext).getCurrentBalade();

		if(mBalade!=null){
			EasyTracker.getInstance().setContext(mContext);
			EasyTracker.getTracker().sendView(mBalade.getTitle());

			// Buildings are looked up id by id so the list keeps the walk's order.
			for (int i = 0; i < mBalade.getBatimentsId().size(); i++) {
				mBatiments.add(DataManager.getInstance(mContext).getBatiments().get(mBalade.getBatimentsId().get(i)));
			}
		} else {
			// Without a current walk there is no step to show.
			finish();
			return;
		}
		
		// Only the first stage's commentary is chosen here; onActivityResult swaps it for later
		// stages.
		if(mBalade.getCommentairesAudios().size()>0){
			mAudioUrl = mBalade.getCommentairesAudios().get(0);
		}

		setContentView(R.layout.activity_etape_balade);

		mRelativeLayoutNavigation = (RelativeLayout) findViewById(R.id.relativeLayoutEtapeBaladeNavigation);
		mLinearLayoutBatiment = (LinearLayout)findViewById(R.id.linearLayoutEtapeBaladeBatiment);
		mTextViewNomBatiment = (FontTextView) findViewById(R.id.textViewEtapeBaladeNomBatiment);
		mImageViewBatiment = (ImageView) findViewById(R.id.imageViewEtapeBaladePhotoBatiment);
		mRelativeLayoutSound =(RelativeLayout)findViewById(R.id.relativeLayoutEtapeBaladeSound);
		mLinearLayoutContinuer =(LinearLayout)findViewById(R.id.linearLayoutEtapeBatimentContinuer);
		mImageViewSound = (ImageView)findViewById(R.id.iconSound);

		// The map setup and the KML callback below test mMap for null before using it.
		mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();


		mRelativeLayoutNavigation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaving follow mode brings the camera back to the current stop; entering it only
				// arms a single recenter on the next location fix.
				if (isFollowing) {
					isFollowing = false;
					zoomToCurrentBatiment();
				} else {
					isFollowing = true;
					isCenterToUser = true;
				}
			}
		});

		mLinearLayoutContinuer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if(mMediaPlayer!=null && mMediaPlayer.isPlaying()){
					mMediaPlayer.stop();
				}
				
				// Saves the current stage before opening the detail screen. Request code 42 is
				// matched in onActivityResult. A walk with no stop has no detail to open.
				if(mBalade.getBatimentsId().isEmpty()){
					return;
				}
				DataManager.getInstance(mContext).setCurrentBatimentPositionInBalade(mCurrentBatimentIndex);
				Batiment batiment = DataManager.getInstance(mContext).getBatiments().get(mBalade.getBatimentsId().get(mCurrentBatimentIndex));
				DataManager.getInstance(mContext).setCurrentBatiment(batiment);
				DataManager.getInstance(mContext).setCurrentBatimentsId(DataManager.getInstance(mContext).getAllBatimentsId());
				
				Intent i = new Intent(mContext, ActivityDetailBatimentSmartphone.class);
				i.putExtra("argument_balde_running", true);
				startActivityForResult(i, 42);
				

			}
		});
		
		mRelativeLayoutSound.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Acts as a toggle: a playing commentary is stopped and its icon restored,
				// otherwise a new player is built.
				if(mMediaPlayer!=null && mMediaPlayer.isPlaying()){
					
					mMediaPlayer.stop();
					mImageViewSound.setImageResource(R.drawable.icon_sound);
				}else{
					
					// The player of an earlier play is released before a new one is made.
					if(mMediaPlayer!=null){
						mMediaPlayer.release();
					}
					// A stopped MediaPlayer cannot start again without another prepare, so each
					// play gets a fresh instance.
					mMediaPlayer = new MediaPlayer();
					mMediaPlayer.setOnCompletionListener( new OnCompletionListener() {
						
						@Override
						public void onCompletion(MediaPlayer mp) {
							mImageViewSound.setImageResource(R.drawable.icon_sound);							
						}
					});
				
					mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					try {
						// If setting the source throws, the click ends with the icon unchanged and
						// nothing plays.
						mMediaPlayer.setDataSource(mAudioUrl);
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
					// The commentary is prepared off the UI thread and plays once it is ready.
					mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {
						
						@Override
						public void onPrepared(MediaPlayer mp) {
							mp.start();
							mImageViewSound.setImageResource(R.drawable.icon_sound_stop);
						}
					});
					try {
						mMediaPlayer.prepareAsync(); 
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
				}
				
			}
		}); 

		// Fills the panel for stage 0, since the index starts at 0.
		setBatimentInfos();

		if (mMap != null) {
			mMap.getUiSettings().setZoomControlsEnabled(false);
			mMap.getUiSettings().setMyLocationButtonEnabled(false);
			mMap.setMyLocationEnabled(true);
			mMap.setOnMyLocationChangeListener(new OnMyLocationChangeListener() {

				@Override
				public void onMyLocationChange(Location myLocation) {
					// Both flags must be set, so the camera jumps to the user once per toggle and
					// then the user may pan freely.
					if (isFollowing && isCenterToUser) {

						// Zoom 18 matches zoomToCurrentBatiment, so switching modes keeps the same
						// scale.
						CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(myLocation.getLatitude(), myLocation.getLongitude())).zoom(18).build();
						mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

						isCenterToUser = false;
					}
				}
			});
		}

		// The route arrives asynchronously, and markers are drawn in the callback after parsing so
		// that drawParcours sees the points. Without KML, markers are drawn only when the walk has
		// stops, and the polyline then has no points.
		if (!FormUtils.isNullOrEmpty(mBalade.getKmlUrl())) {
			CityScapeClient.getInstance().getKMLString(mBalade.getKmlUrl(), new OnFinishClientListener() {

				@Override
				public void onFinishClient() {

				}

				@Override
				public void onFinishClient(String kml) {
					if (null != mMap) {
						getParcoursCoordinates(kml);
						// With KML, route points alone are enough to draw, even for a walk with no
						// stops.
						if (mBalade.getBatimentsId().size() > 0 || mParcoursLocs.size() > 0) {
							initMarkers();
						}
					}
				}
			});
		} else if (mMap != null && mBalade.getBatimentsId().size() > 0) {
			initMarkers();
		}
	}


	/**
	 * Shows the name and photo of the stage at mCurrentBatimentIndex. The placeholder is set first
	 * so the previous stage's photo does not stay visible while the new image loads.
	 */
	private void setBatimentInfos() {
		mImageViewBatiment.setImageResource(R.drawable.placeholder);
		// A walk with no stop, or a stop whose building is not loaded, shows only the placeholder.
		Batiment batiment = mBalade.getBatimentsId().isEmpty() ? null : DataManager.getInstance(mContext).getBatiments().get(mBalade.getBatimentsId().get(mCurrentBatimentIndex));
		if (batiment == null) {
			return;
		}
		mTextViewNomBatiment.setText(batiment.getTitle());
		if (!FormUtils.isNullOrEmpty(batiment.getUrlVisualDefaut())) {
			ImageLoader.getInstance().displayImage(batiment.getUrlVisualDefaut(), mImageViewBatiment);
		} else {
			mImageViewBatiment.setImageResource(R.drawable.placeholder);
		}
	}

	private void initMarkers() {

		// The marker image is decoded once for its size; a blank ARGB_8888 bitmap of the same size
		// serves as the canvas for every marker.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.marker_bureau);

		Bitmap.Config conf = Bitmap.Config.ARGB_8888; // see other conf types

		Bitmap bmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), conf); // this
		// creates
		// a
		// MUTABLE
		// bitmap

		Canvas canvas1 = new Canvas(bmp);

		Paint color = new Paint();

		color.setTextSize(20);
		color.setColor(Color.WHITE);
		color.setTextAlign(Align.CENTER);

		// One bitmap is shared by all markers: each pass draws the base image onto it again before
		// writing that marker's number.
		for (int i = 0; i < mBatiments.size(); i++) {

			Batiment batiment = mBatiments.get(i);

			// A building without a location gets no marker but still uses its number, so the
			// numbers keep matching the stop order.
			if (batiment != null && batiment.getLocalisation() != null) {

				LatLng latLng = new LatLng(batiment.getLocalisation().getLatitude(), batiment.getLocalisation().getLongitude());

				canvas1.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.marker_bureau), 0, 0, color);

				if (i < 10) {
					// The number is centred horizontally with its baseline at height / 2.7; for a
					// 54-pixel-tall marker the baseline falls at y = 20.
					canvas1.drawText("" + (i + 1), bitmap.getWidth() / 2, bitmap.getHeight() / 2.7f, color);
				} else {
					canvas1.drawText("" + (i + 1), bitmap.getWidth() / 2, bitmap.getHeight() / 2.7f, color);
				}

				MarkerOptions marker = new MarkerOptions();
				marker.position(latLng);
				marker.icon(BitmapDescriptorFactory.fromBitmap(bmp));
				marker.title(batiment.getTitle());

				mMap.addMarker(marker);
			}
		}

		drawParcours();

	}

	/**
	 * Joins the route points in list order with a green line, then moves the camera to the current
	 * stop.
	 */
	private void drawParcours() {

		PolylineOptions polyOptions = new PolylineOptions();

		for (int i = 0; i < mParcoursLocs.size(); i++) {
			polyOptions.add(new LatLng(mParcoursLocs.get(i).getLatitude(), mParcoursLocs.get(i).getLongitude()));
		}

		polyOptions.color(getResources().getColor(R.color.green_balade));

		mMap.addPolyline(polyOptions);

		zoomToCurrentBatiment();

	}

	/**
	 * Centres the camera at zoom 18 on the current stage's building; it does nothing when the walk
	 * has no stops or the building has no location.
	 */
	private void zoomToCurrentBatiment() {

		Batiment batiment = mBalade.getBatimentsId().isEmpty() ? null : DataManager.getInstance(mContext).getBatiments().get(mBalade.getBatimentsId().get(mCurrentBatimentIndex));

		if (batiment != null && batiment.getLocalisation() != null) {

			CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(batiment.getLocalisation().getLatitude(), batiment.getLocalisation().getLongitude())).zoom(18).build();
			mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Other request codes and cancelled results leave the stage unchanged. For example, with 3
		// stops the index goes 0 → 1 → 2, and an OK at index 2 (size − 1) opens the finish screen.
		if (requestCode == 42 && resultCode == Activity.RESULT_OK) {
			if (mCurrentBatimentIndex < mBalade.getBatimentsId().size() - 1) {
				mCurrentBatimentIndex++;
				// If no commentary exists for the new stage, the previous URL is kept.
				if(mBalade.getCommentairesAudios().size()>mCurrentBatimentIndex){
					mAudioUrl = mBalade.getCommentairesAudios().get(mCurrentBatimentIndex);
				}
				setBatimentInfos();
				zoomToCurrentBatiment();
			} else {
				Intent i = new Intent(mContext, ActivityBaladeFinishSmartphone.class);
				startActivity(i);
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releasing the player here stops any commentary that is still playing.
		if(mMediaPlayer!=null){
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	private void getParcoursCoordinates(String kml) {

		if (kml.contains("<LineString>") && kml.contains("</LineString>")) {

			// Only the first LineString is read, from its opening tag up to the first closing tag.
			String lineString = kml.substring(kml.indexOf("<LineString>"), kml.indexOf("</LineString>"));
			// Skips the 13 characters of "<coordinates>". KML lists points as
			// "longitude,latitude[,altitude]" tuples, split here on any run of spaces, tabs or
			// line breaks.
			String[] coordinatesArray = lineString.substring(lineString.indexOf("<coordinates>") + 13, lineString.indexOf("</coordinates>")).trim().split("\\s+");

			for (int i = 0; i < coordinatesArray.length; i++) {
				// For example, "2.35,48.85,0" gives longitude 2.35 and latitude 48.85.
				String[] coordinates = coordinatesArray[i].split(",");

				// Skips fragments with fewer than two parts, such as the empty string of an empty
				// list. Any altitude value is ignored.
				if (coordinates != null && coordinates.length >= 2) {
					Localisation loc = new Localisation();
					// A non-numeric part makes Double.valueOf throw NumberFormatException, and
					// this method does not catch it.
					loc.setLongitude(Double.valueOf(coordinates[0]));
					loc.setLatitude(Double.valueOf(coordinates[1]));
					mParcoursLocs.add(loc);
				}
			}
		}
	}

}
