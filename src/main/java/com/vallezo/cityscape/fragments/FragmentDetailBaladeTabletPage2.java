/*
 * Shows the second page of a walk's detail screen on a tablet: the walk's title, distance and
 * duration, a numbered column of building steps, and a map with numbered markers, the walk's path
 * and action buttons. onCreateView reads the current walk from the DataManager singleton and
 * resolves its building ids into mBatiments. It wires the buttons and step rows to DataManager
 * state changes and activity launches. It then draws the markers, either at once or after the
 * walk's KML has been downloaded and its LineString parsed into mParcoursLocs. Markers, path and
 * camera are always drawn in that order: initParcoursMarkers, then drawParcours, then
 * centerMarker.
 */
package com.vallezo.cityscape.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.vallezo.cityscape.R;
import com.vallezo.cityscape.activities.ActivityDetailBaladeTablet;
import com.vallezo.cityscape.activities.ActivityDetailBatimentTablet;
import com.vallezo.cityscape.activities.ActivityEtapeBaladeTablet;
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
import java.util.HashMap;

public class FragmentDetailBaladeTabletPage2 extends Fragment {
	
	private ImageView mImageViewPrevious;
	private ImageView mImageViewNext;
	private FontTextView mTextViewTitle;
	private LinearLayout mLinearLayoutSteps;
	private GoogleMap mMap;
	/**
	 * Buildings in the walk's id order; entries may be null, and every loop over them checks for
	 * that.
	 */
	private ArrayList<Batiment> mBatiments;
	/**
	 * Path points parsed from the KML; stays empty when the walk has no KML URL, giving an empty
	 * polyline.
	 */
	private ArrayList<Localisation> mParcoursLocs;
	/**
	 * Lets an info-window click find the building behind the marker that was tapped.
	 */
	private HashMap<Marker, Batiment> mMarkerMap;
	private ImageView mImageViewFavoris;
	/**
	 * Local copy of the favourite state; it is toggled by the favourite button and overwritten by
	 * setFavoris.
	 */
	private boolean isFavoris;
	private Context mContext;
	private Balade mBalade;
	private RelativeLayout mRelativeLayoutDemarrerBalade;
	private RelativeLayout mRelativeLayoutDemarrerBaladeVirtuelle;
	private RelativeLayout mRelativeLayoutFavoris;
	private RelativeLayout mRelativeLayoutItineraire;
	private RelativeLayout mRelativeLayoutShare;
	private FontTextView mTextViewDistanceDuree;
	/**
	 * Image view of the first step row, used by the share button as the picture to send; null
	 * until addStepMenu has run once.
	 */
	private ImageView mFirstImageBatiment;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.fragment_balade_page_2, null);
		
		mContext = getActivity();
		mParcoursLocs = new ArrayList<Localisation>();
		mMarkerMap = new HashMap<Marker, Batiment>();
		
		mBalade = DataManager.getInstance(mContext).getCurrentBalade();
		isFavoris = DataManager.getInstance(mContext).checkIfBaladeFavoris(mBalade.getNid());
		
		mBatiments = new ArrayList<Batiment>();
		if(mBalade != null) {
			for(int i = 0;i < mBalade.getBatimentsId().size();i++) {
				mBatiments.add(DataManager.getInstance(mContext).getBatiments().get(mBalade.getBatimentsId().get(i)));
			}
		}
		
		mImageViewPrevious = (ImageView) mainView.findViewById(R.id.imageViewBalade2Previous);
		mImageViewNext = (ImageView) mainView.findViewById(R.id.imageViewBalade2Next);
		mTextViewTitle = (FontTextView) mainView.findViewById(R.id.textViewBalade2Title);
		mLinearLayoutSteps = (LinearLayout) mainView.findViewById(R.id.linearLayoutBalade2Steps);
		// The map lives in a child fragment of this layout; getMap can return null, so every map
		// use below is guarded.
		mMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map))
				.getMap();
		mRelativeLayoutDemarrerBalade = (RelativeLayout) mainView.findViewById(R.id.relativeLayoutBalade2Demarrer);
		mRelativeLayoutFavoris = (RelativeLayout) mainView.findViewById(R.id.relativeLayoutBalade2Favoris);
		mImageViewFavoris = (ImageView) mainView.findViewById(R.id.imageViewBalade2Favoris);
		mTextViewDistanceDuree = (FontTextView) mainView.findViewById(R.id.textViewBalade2DistanceDuree);
		mRelativeLayoutDemarrerBaladeVirtuelle = (RelativeLayout) mainView.findViewById(R.id.relativeLayoutBalade2DemmarrerVirtuelle);
		mRelativeLayoutItineraire = (RelativeLayout) mainView.findViewById(R.id.relativeLayoutBalade2Itineraire);
		mRelativeLayoutShare = (RelativeLayout) mainView.findViewById(R.id.relativeLayoutBalade2Share);
		
		if(isFavoris)
			mImageViewFavoris.setImageResource(R.drawable.icon_favoris_full);
		else
			mImageViewFavoris.setImageResource(R.drawable.icon_favoris);
		
		if(!FormUtils.isNullOrEmpty(mBalade.getTitle()))
			mTextViewTitle.setText(mBalade.getTitle());
		if(!FormUtils.isNullOrEmpty(mBalade.getFieldDistance()) && !FormUtils.isNullOrEmpty(mBalade.getFieldDuree()))
			mTextViewDistanceDuree.setText(mBalade.getFieldDistance() + " m\n" + mBalade.getFieldDuree() + " min");
		
		mRelativeLayoutShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is shared when no URI comes back, for example when no step row was
				// built.
				Uri bmpUri = Consts.getLocalBitmapUri(mContext, mFirstImageBatiment);
				if(bmpUri != null) {
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("image/*");
					shareIntent.putExtra(Intent.EXTRA_TEXT, mBalade.getTitle() + "\n\n" + "https://play.google.com/store/apps/details?id=com.vallezo.cityscape");
					shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
					startActivity(Intent.createChooser(shareIntent, null));
				}
			}
		});
		
		mRelativeLayoutItineraire.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Directions always lead to the first building of the walk, and only if it has a
				// location. A walk without buildings has none.
				if(mBalade.getBatimentsId().isEmpty())
					return;
				Batiment firstBatiment = DataManager.getInstance(mContext).getBatiments().get(mBalade.getBatimentsId().get(0));
				if(firstBatiment != null && firstBatiment.getLocalisation() != null) {
					Intent intent = new Intent(Intent.ACTION_VIEW, 
						    Uri.parse("http://maps.google.com/maps?daddr="+
						    		firstBatiment.getLocalisation().getLatitude()+","+
						    		firstBatiment.getLocalisation().getLongitude()));
					startActivity(intent);
				}
			}
		});
		
		mImageViewPrevious.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((ActivityDetailBaladeTablet) getActivity()).setViewPagerCurrentPage(0);
			}
		});
		
		mImageViewNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((ActivityDetailBaladeTablet) getActivity()).setViewPagerCurrentPage(2);
			}
		});
		
		mRelativeLayoutDemarrerBalade.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the virtual walk, no building is resolved here; only the position is
				// reset to the first step before the step activity opens.
				DataManager.getInstance(mContext).setCurrentBatimentPositionInBalade(0);
				
				Intent i = new Intent(mContext, ActivityEtapeBaladeTablet.class);
				startActivity(i);
			}
		});
		
		mRelativeLayoutDemarrerBaladeVirtuelle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is reset to 0 before being read back, so the virtual walk always
				// starts at the first building. A walk without buildings has none to start at.
				if(mBalade.getBatimentsId().isEmpty())
					return;
				DataManager.getInstance(mContext).setCurrentBatimentPositionInBalade(0);
				
				Batiment batiment = DataManager.getInstance(mContext).getBatiments().get(
						mBalade.getBatimentsId().get(DataManager.getInstance(mContext).getCurrentBatimentPositionInBalade()));
				DataManager.getInstance(mContext).setCurrentBatiment(batiment);
				
				// The virtual walk browses every known building id, not just this walk's ids.
				DataManager.getInstance(mContext).setCurrentBatimentsId(DataManager.getInstance(mContext).getAllBatimentsId());
				
				Intent i = new Intent(mContext, ActivityDetailBatimentTablet.class);
				i.putExtra("argument_virtual_balade_running", true);
				// Opened for a result with request code 42; the same launch is used by the step
				// rows.
				startActivityForResult(i, 42);
			}
		});
		
		mRelativeLayoutFavoris.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Persists the new state through DataManager first, then updates the icon and flag
				// so they match it.
				if(!isFavoris) {
					DataManager.getInstance(mContext).addBaladeToFavoris(mBalade.getNid(), 
							mContext);
					mImageViewFavoris.setImageResource(R.drawable.icon_favoris_full);
					isFavoris = true;
				} else {
					DataManager.getInstance(mContext).removeBaladeToFavoris(mBalade.getNid(),
							mContext);
					mImageViewFavoris.setImageResource(R.drawable.icon_favoris);
					isFavoris = false;
				}
					
				((ActivityDetailBaladeTablet) getActivity()).setFavorisToAll(isFavoris);
			}
		});
		
		// The weight sum never drops below 7, so each row of weight 1 keeps at most a seventh of
		// the column: 3 steps fill 3/7 of it, while 10 steps get a weight sum of 10 and share it
		// equally.
		if(mBalade.getBatimentsId().size() < 7)
			mLinearLayoutSteps.setWeightSum(7.0f);
		else
			mLinearLayoutSteps.setWeightSum(mBalade.getBatimentsId().size());
		for(int i = 0;i < mBalade.getBatimentsId().size();i++)
			addStepMenu(i+1, DataManager.getInstance(mContext).getBatiments().get(mBalade.getBatimentsId().get(i)));
		
		if (mMap != null) {
			mMap.getUiSettings().setZoomControlsEnabled(false);
			mMap.getUiSettings().setMyLocationButtonEnabled(false);
			// Shows the user's position on the map while hiding the zoom and my-location buttons.
			mMap.setMyLocationEnabled(true);
			mMap.setOnInfoWindowClickListener(new OnInfoWindowClickListener() {

				@Override
				public void onInfoWindowClick(Marker marker) {
					Batiment batiment = mMarkerMap.get(marker);
					
					DataManager.getInstance(mContext).setCurrentBatiment(batiment);
					// The loop has no break, so if an id appears twice the last matching index is
					// kept.
					for(int i = 0;i < mBalade.getBatimentsId().size();i++) {
						if(mBalade.getBatimentsId().get(i) == batiment.getNid())
							DataManager.getInstance(mContext).setCurrentBatimentPosition(i);
					}
					// Here the walk's own ids become the current list, unlike the virtual walk,
					// which uses all ids.
					DataManager.getInstance(mContext).setCurrentBatimentsId(mBalade.getBatimentsId());
					
					Intent i = new Intent(mContext, ActivityDetailBatimentTablet.class);
					startActivity(i);
				}
			});
		}
		
		// With a KML URL, markers wait for the download so the path is drawn with them; the
		// markers are still drawn if the KML holds no path but the walk has buildings.
		if(!FormUtils.isNullOrEmpty(mBalade.getKmlUrl())) {
			CityScapeClient.getInstance().getKMLString(mBalade.getKmlUrl(), 
					new OnFinishClientListener() {
				@Override
				public void onFinishClient() {
				}
				
				@Override
				public void onFinishClient(String resultString) {
					// The map and the fragment are checked again because this runs asynchronously
					// after the KML download, maybe once the user has left the page.
					if(mMap != null && isAdded()) {
						getParcoursCoordinates(resultString);
						if(mBalade.getBatimentsId().size() > 0 || mParcoursLocs.size() > 0)
							initParcoursMarkers();
					}
				}
			});
		} else {
			// Without KML the path is empty, and markers are only drawn when the walk has
			// buildings.
			if(mMap != null && mBalade.getBatimentsId().size() > 0)
				initParcoursMarkers();
		}
		
		return mainView;
	}
	
	/**
	 * Builds one step row: a weight-30 number and a weight-70 thumbnail out of a weight sum of
	 * 100, so the number takes 30% of the row's width.
	 */
	private void addStepMenu(int stepNumber, final Batiment batiment) {
		LinearLayout linearLayout = new LinearLayout(mContext);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setWeightSum(100);
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				0);
		linearParams.weight = 1;
		linearLayout.setLayoutParams(linearParams);
		
		FontTextView textView = new FontTextView(mContext);
		textView.setTextColor(Color.WHITE);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		textView.setText(String.valueOf(stepNumber));
		LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.MATCH_PARENT);
		textViewParams.weight = 30;
		textView.setLayoutParams(textViewParams);
		Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/din_medium.ttf");
		textView.setTypeface(tf);
		linearLayout.addView(textView);
		
		ImageView imageView = new ImageView(mContext);
		LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.MATCH_PARENT);
		imageViewParams.weight = 70;
		imageView.setScaleType(ScaleType.FIT_CENTER);
		imageView.setLayoutParams(imageViewParams);
		
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A step missing from the building data has nothing to open.
				if(batiment == null)
					return;
				// Falls back to position 0 when the building's id is not found; the break keeps
				// the first match.
				int currentPosition = 0;
				for(int i = 0;i < mBalade.getBatimentsId().size();i++) {
					if(mBalade.getBatimentsId().get(i) == batiment.getNid()) {
						currentPosition = i;
						break;
					}
				}
				
				DataManager.getInstance(mContext).setCurrentBatimentPositionInBalade(currentPosition);
				
				// The position is written and then read back, so the resolved building is the one
				// at currentPosition.
				Batiment currentBatiment = DataManager.getInstance(mContext).getBatiments().get(
						mBalade.getBatimentsId().get(DataManager.getInstance(mContext).getCurrentBatimentPositionInBalade()));
				DataManager.getInstance(mContext).setCurrentBatiment(currentBatiment);
				
				DataManager.getInstance(mContext).setCurrentBatimentsId(DataManager.getInstance(mContext).getAllBatimentsId());
				
				Intent i = new Intent(mContext, ActivityDetailBatimentTablet.class);
				i.putExtra("argument_virtual_balade_running", true);
				startActivityForResult(i, 42);
			}
		});
		
		// Only the first row built sets this, so sharing always uses the first step's thumbnail.
		if(mFirstImageBatiment == null)
			mFirstImageBatiment = imageView;
		
		linearLayout.addView(imageView);
		
		mLinearLayoutSteps.addView(linearLayout);
		
		// The image loads asynchronously; a row whose building is missing or has no default visual
		// keeps an empty thumbnail.
		if(batiment != null && !FormUtils.isNullOrEmpty(batiment.getUrlVisualDefaut()))
			ImageLoader.getInstance().displayImage(batiment.getUrlVisualDefaut(), 
					imageView);
	}
	
	private void initParcoursMarkers() {
		// Decoded once to size the canvas; each marker icon is the same size as this drawable.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.marker_bureau);
		Config conf = Bitmap.Config.ARGB_8888;

		Bitmap bmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight()
				, conf);
		Canvas canvas1 = new Canvas(bmp);

		Paint color = new Paint();
		// Tablets use a text size of 14 and other devices 20, in pixels, since Paint sizes are not
		// scaled.
		if(DataManager.getInstance(mContext).isTablet())
			color.setTextSize(14);
		else
			color.setTextSize(20);
		color.setColor(Color.WHITE);
		color.setTextAlign(Align.CENTER);
		
		// Buildings without a location get no marker, but i still counts them, so marker numbers
		// match the step numbers.
		for (int i = 0; i < mBatiments.size(); i++) {
			Batiment batiment = mBatiments.get(i);
			if(batiment != null && batiment.getLocalisation() != null) {
				final LatLng latLng = new LatLng(batiment
						.getLocalisation().getLatitude(),
						batiment.getLocalisation().getLongitude());
				
				// The base drawable is drawn again over the shared bitmap before each number,
				// covering the previous number; fromBitmap takes the bitmap's current content for
				// each marker.
				canvas1.drawBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.marker_bureau), 0, 0, color);
				if(i < 10)
					canvas1.drawText(""+(i+1), bitmap.getWidth() / 2,
							bitmap.getHeight() / 2.7f, color);
				else
					canvas1.drawText(""+(i+1), bitmap.getWidth() / 2,
							bitmap.getHeight() / 2.7f, color);
				
				MarkerOptions markerOptions = new MarkerOptions();
				markerOptions.position(latLng);
				markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bmp));
				markerOptions.title(batiment.getTitle());
				Marker marker = mMap.addMarker(markerOptions);
				// Each marker is remembered so an info-window click can open its building.
				mMarkerMap.put(marker, batiment);
			}
		}
		
		drawParcours();
	}
	
	private void drawParcours() {
		PolylineOptions polyOptions = new PolylineOptions();
		// Points are joined in the order they were parsed from the KML.
		for(int i = 0;i < mParcoursLocs.size();i++)
			polyOptions.add(new LatLng(mParcoursLocs.get(i).getLatitude(), mParcoursLocs.get(i).getLongitude()));
		polyOptions.color(getResources().getColor(R.color.green_balade));
		mMap.addPolyline(polyOptions);
		
		// Centring comes last, once markers and path are on the map.
		centerMarker();
	}
	
	private void centerMarker() {
		// Zooms to level 15 on the first building only; if it is missing or has no location the
		// camera is left unchanged.
		if(mBatiments != null && mBatiments.size() > 0) {
			if(mBatiments.get(0) != null && mBatiments.get(0).getLocalisation() != null) {
				CameraPosition cameraPosition = new CameraPosition.Builder()
				.target(new LatLng(mBatiments.get(0).getLocalisation().getLatitude(),
								mBatiments.get(0).getLocalisation().getLongitude())).zoom(15).build();
				
				mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
			}
		}
	}
	
	/**
	 * Takes no arguments; the page reads its walk from DataManager when its view is created.
	 */
	public static FragmentDetailBaladeTabletPage2 newInstance() {
		FragmentDetailBaladeTabletPage2 fragment = new FragmentDetailBaladeTabletPage2();
		return fragment;
	}
	
	/**
	 * Updates only the icon and the local flag; nothing is written to DataManager here.
	 */
	public void setFavoris(boolean isFavoris) {
		if(!isFavoris) {
			mImageViewFavoris.setImageResource(R.drawable.icon_favoris);
			this.isFavoris = false;
		} else {
			mImageViewFavoris.setImageResource(R.drawable.icon_favoris_full);
			this.isFavoris = true;
		}
	}
	
	// Reads the "longitude,latitude" pairs of the first KML LineString into mParcoursLocs
	private void getParcoursCoordinates(String data) {
		// Only the text from the first "<LineString>" up to the first "</LineString>" is read.
		if(data.contains("<LineString>") && data.contains("</LineString>")) {
			String lineString = data.substring(data.indexOf("<LineString>"), 
					data.indexOf("</LineString>"));
			// Adding 13, the length of "<coordinates>", skips the opening tag itself;
			// "<coordinates>4.8,45.7 4.9,45.8</coordinates>" yields "4.8,45.7 4.9,45.8".
			String coordinates = lineString.substring(lineString.indexOf("<coordinates>") + 13, 
					lineString.indexOf("</coordinates>"));
			// Any whitespace (spaces, tabs, new lines) separates points. Tokens with fewer than
			// two comma parts are skipped, but a non-numeric part makes Double.valueOf throw
			// NumberFormatException.
			String[] coordinatesArray = coordinates.trim().split("\\s+");
			for(int i = 0;i < coordinatesArray.length;i++) {
				String[] coordinatesDetails = coordinatesArray[i].split(",");
				if(coordinatesDetails != null && coordinatesDetails.length >= 2) {
					Localisation loc = new Localisation();
					// KML lists longitude before latitude, so in "4.8,45.7" part 0 is the
					// longitude 4.8 and part 1 is the latitude 45.7; a third altitude part is
					// ignored.
					loc.setLongitude(Double.valueOf(coordinatesDetails[0]));
					loc.setLatitude(Double.valueOf(coordinatesDetails[1]));
					mParcoursLocs.add(loc);
				}
			}
		}
	}
}
