/*
 * Shows one walk, the one DataManager holds as current, as a single scrolling page: title, intro
 * text, HTML description and partners in WebViews, an optional district video, a two-column grid
 * of numbered stop tiles, a rating popup, a favourite toggle and a map. onCreateView builds and
 * wires everything in one pass, reading and writing walk state through the DataManager singleton.
 * The map is filled later: when the walk has a KML URL, the route is fetched asynchronously,
 * getParcoursCoordinates fills mParcoursLocs, then initParcoursMarkers, drawParcours and
 * centerMarker run in that order. Opening a stop, from a tile or a marker's info window, first
 * stores the stop, its index and the walk's id list in DataManager, then starts the building
 * detail activity.
 */
package com.vallezo.cityscape.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.vallezo.cityscape.R;
import com.vallezo.cityscape.activities.ActivityDetailBatimentSmartphone;
import com.vallezo.cityscape.activities.ActivityEtapeBaladeSmartPhone;
import com.vallezo.cityscape.activities.ActivityVideoSmartphone;
import com.vallezo.cityscape.adapter.ListFilterAdapter;
import com.vallezo.cityscape.data.Consts;
import com.vallezo.cityscape.data.DataManager;
import com.vallezo.cityscape.model.Balade;
import com.vallezo.cityscape.model.Batiment;
import com.vallezo.cityscape.model.Localisation;
import com.vallezo.cityscape.model.Video;
import com.vallezo.cityscape.utils.WorkaroundMapFragment;
import com.vallezo.cityscape.webservices.CityScapeClient;
import com.vallezo.cityscape.webservices.CityScapeClient.OnFinishClientListener;
import com.vallezo.cityscape.widget.FontTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elletor.utils.FormUtils;
import com.elletor.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentDetailBaladeSmartphone extends Fragment
{
	private static final String TAG = "FragmentDetailBaladeSma";

	private 			Context					mContext;
	
	private				Balade					mBalade;
	/**
	 * Stops of the walk, at the same index as the walk's building id list, so index i is step
	 * number i+1; the loops that read it skip null entries.
	 */
	private				ArrayList<Batiment>		mBatiments;
	private				ImageView				mImageViewBack, mImageViewShare, mImageViewFavoris;
	private				WebView					mWebViewDescription, mWebViewPartenaires;
	private				ScrollView				mScrollViewMain;
	private				RelativeLayout			mRelativeLayoutVideoQuartier, mRelativeLayoutItineraire, mRelativeLayoutNotePopup;
	private				ImageView				mImageViewVideoQuartier, mImageViewNoteDot1, mImageViewNoteDot2, mImageViewNoteDot3, mImageViewNoteDot4, mFirstImageBatiment;
	private				FontTextView			mTextViewTitle, mTextViewDistanceDuree, mTextViewNotePopupTitle;
	private				FontTextView			mTextViewChapo;
	/**
	 * Route points parsed from the KML, in file order; drawParcours joins them into one polyline.
	 */
	private				ArrayList<Localisation>	mParcoursLocs;
	private 			LinearLayout			mLinearLayoutDemarrer, mLinearLayoutNote;
	private				LinearLayout			mLinearLayoutStepsRight, mLinearLayoutStepsLeft;
	private				GoogleMap				mMap;
	private				ListView				mListViewNote;
	private				ListFilterAdapter		mNoteAdapter;
	/**
	 * Filled by initParcoursMarkers and read by the info window listener to find which stop a
	 * tapped marker belongs to.
	 */
	private				HashMap<Marker, Batiment>	mMarkerMap;

	/**
	 * Rating from 1 to 4 once known; -1 means no stored rating, and setNote is then not called on
	 * start.
	 */
	private				int						mNote = -1;
	private boolean isFavoris;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View mainView = inflater.inflate(R.layout.fragment_balade, null);
		mContext = getActivity();
		mParcoursLocs = new ArrayList<Localisation>();
		mMarkerMap = new HashMap<Marker, Batiment>();
		
		mBalade = DataManager.getInstance(mContext).getCurrentBalade();

		// A stored rating is read only when DataManager reports one for this walk's id; otherwise
		// mNote keeps -1.
		if(DataManager.getInstance(mContext).checkIfBaladeNotes(mBalade.getNid()))
			mNote = DataManager.getInstance(mContext).getNotesBalades().get(mBalade.getNid());
		isFavoris = DataManager.getInstance(mContext).checkIfBaladeFavoris(mBalade.getNid());
		
		
		mBatiments = new ArrayList<Batiment>();
		if(mBalade != null)
		{
			// Appends one entry per id, in walk order, so positions here line up with the step
			// numbers shown in the grid and on the markers.
			for (int i = 0; i < mBalade.getBatimentsId().size(); i++) 
				mBatiments.add(DataManager.getInstance(mContext).getBatiments().get(mBalade.getBatimentsId().get(i)));
		}
		
		// The map fragment is looked up in the child fragment manager, not in mainView. mMap can be
		// null, and every map use below checks for that.
		mMap = ((WorkaroundMapFragment) getChildFragmentManager()
				.findFragmentById(R.id.map)).getMap();
		
		mLinearLayoutStepsLeft = (LinearLayout) mainView.findViewById(R.id.linearLayoutBaladeStepsLeft);
		mLinearLayoutStepsRight = (LinearLayout) mainView.findViewById(R.id.linearLayoutBaladeStepsRight);
		mScrollViewMain = (ScrollView) mainView.findViewById(R.id.scrollViewMainDetailBalade);
		mTextViewChapo = (FontTextView) mainView.findViewById(R.id.textViewBaladeChapo);
		// Lets the intro text scroll inside its own bounds; the touch listener set further down
		// keeps the outer ScrollView from taking those gestures.
		mTextViewChapo.setMovementMethod(new ScrollingMovementMethod());
		mTextViewTitle = (FontTextView) mainView.findViewById(R.id.textViewBaladeTitle);
		mLinearLayoutDemarrer = (LinearLayout) mainView.findViewById(R.id.linearLayoutBaladeDemarrer);
		mImageViewFavoris = (ImageView) mainView.findViewById(R.id.imageViewBaladeFavoris);
		mWebViewDescription = (WebView) mainView.findViewById(R.id.webViewBaladeDescription);	 
		mWebViewPartenaires = (WebView) mainView.findViewById(R.id.webViewbaladePartenaires);
		// Wide viewport plus overview mode make the partners HTML load zoomed out to fit the
		// WebView width.
		mWebViewPartenaires.getSettings().setUseWideViewPort(true);
		mWebViewPartenaires.getSettings().setLoadWithOverviewMode(true);
		mRelativeLayoutVideoQuartier = (RelativeLayout) mainView.findViewById(R.id.relativeLayoutBaladeVideoQuartier);
		mImageViewVideoQuartier = (ImageView) mainView.findViewById(R.id.imageViewBaladeVideoQuartier);
		mLinearLayoutNote = (LinearLayout) mainView.findViewById(R.id.linearLayoutBaladeNote);
		mImageViewNoteDot1 = (ImageView) mainView.findViewById(R.id.imageViewBaladeNoteDot1);
		mImageViewNoteDot2 = (ImageView) mainView.findViewById(R.id.imageViewBaladeNoteDot2);
		mImageViewNoteDot3 = (ImageView) mainView.findViewById(R.id.imageViewBaladeNoteDot3);
		mImageViewNoteDot4 = (ImageView) mainView.findViewById(R.id.imageViewBaladeNoteDot4);
		mTextViewDistanceDuree = (FontTextView) mainView.findViewById(R.id.textViewBaladeDistanceDuree);
		mRelativeLayoutItineraire = (RelativeLayout) mainView.findViewById(R.id.relativeLayoutBaladeItineraire);
		mImageViewShare = (ImageView) mainView.findViewById(R.id.imageViewBaladeShare);
		mImageViewBack = (ImageView) mainView.findViewById(R.id.imageViewBaladeBack);
		mListViewNote = (ListView) mainView.findViewById(R.id.listViewListPopup);
		mRelativeLayoutNotePopup = (RelativeLayout) mainView.findViewById(R.id.relativeLayoutMainListPopup);
		// The rating popup starts hidden; showNotePicker makes it visible and both a tap on its
		// background and a choice in its list hide it again.
		mRelativeLayoutNotePopup.setVisibility(View.GONE);
		mTextViewNotePopupTitle = (FontTextView) mainView.findViewById(R.id.textViewListPopupTitle);
		
		mRelativeLayoutNotePopup.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mRelativeLayoutNotePopup.setVisibility(View.GONE);
			}
		});
		
		mTextViewNotePopupTitle.setText("Note");
		
		// The four entries are the ratings themselves, so list position p stands for rating p+1,
		// which the item click listener relies on.
		ArrayList<String>	noteArray = new ArrayList<String>();
		noteArray.add("1");
		noteArray.add("2");
		noteArray.add("3");
		noteArray.add("4");
		
		mNoteAdapter = new ListFilterAdapter(mContext, noteArray);
		
		mListViewNote.setAdapter(mNoteAdapter);
		
		mImageViewBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((Activity) mContext).finish();
			}
		});

		// The icon is set from isFavoris here and then kept in step with it by the click listener.
		if (isFavoris) {
			mImageViewFavoris.setImageResource(R.drawable.icon_favoris_full);
		}
		else
		{
			mImageViewFavoris.setImageResource(R.drawable.icon_favoris);
		}

		if(mNote != -1)
		{
			setNote(mNote);
		}
		
		mRelativeLayoutItineraire.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A walk without stops has no place to go to.
				if(mBalade.getBatimentsId().isEmpty())
					return;
				// On va chercher le premier bâtiment de la balade
				Batiment bat = DataManager.getInstance(mContext).getBatiments().get(mBalade.getBatimentsId().get(0));	
				
				// Without a known location for the first stop the tap does nothing; otherwise the
				// maps app is asked for directions to its latitude and longitude.
				if(bat != null && bat.getLocalisation() != null)
				{
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
							Uri.parse("http://maps.google.com/maps?daddr="+bat.getLocalisation().getLatitude()+","+bat.getLocalisation().getLongitude()));
					startActivity(intent);
				}
			}
		});
		
		mImageViewShare.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// mFirstImageBatiment is the tile image of step 1, set in addStepsToGrid; sharing
				// goes ahead only when a URI comes back for it.
				Uri bmpUri = Consts.getLocalBitmapUri(mContext, mFirstImageBatiment);
			    if (bmpUri != null) {
			        // Construct a ShareIntent with link to image
			        Intent shareIntent = new Intent();
			        shareIntent.setAction(Intent.ACTION_SEND);
			        shareIntent.setType("image/*");
			        shareIntent.putExtra(Intent.EXTRA_TEXT, mBalade.getTitle()+"\n\nhttps://play.google.com/store/apps/details?id=com.vallezo.cityscape");
			        shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
			        // Launch sharing dialog for image
			        startActivity(Intent.createChooser(shareIntent, null));
			    }
			}
		});
		
		// Click on Fav icon
		mImageViewFavoris.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap flips the state in three places together: the DataManager favourites,
				// the icon and isFavoris, which decides the direction of the next tap.
				if(!isFavoris)
				{
					DataManager.getInstance(mContext).addBaladeToFavoris(mBalade.getNid(), mContext);
					mImageViewFavoris.setImageResource(R.drawable.icon_favoris_full);
					isFavoris = true;
				}
				else
				{
					DataManager.getInstance(mContext).removeBaladeToFavoris(mBalade.getNid(), mContext);
					mImageViewFavoris.setImageResource(R.drawable.icon_favoris);
					isFavoris = false;
				}
			}
		});
		
		mLinearLayoutDemarrer.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, ActivityEtapeBaladeSmartPhone.class);
				startActivity(i);
			}
		});
		
		// Transparent backgrounds let the page background show through both WebViews.
		mWebViewDescription.setBackgroundColor(Color.TRANSPARENT);
		mWebViewPartenaires.setBackgroundColor(Color.TRANSPARENT);
		if(!FormUtils.isNullOrEmpty(mBalade.getTitle()))
			mTextViewTitle.setText(mBalade.getTitle());
		if(!FormUtils.isNullOrEmpty(mBalade.getFieldChapo()))
			mTextViewChapo.setText(Html.fromHtml(mBalade.getFieldChapo()));
		if(!FormUtils.isNullOrEmpty(mBalade.getFieldDescriptif()))
			mWebViewDescription.loadData(mBalade.getFieldDescriptif(), "text/html; charset=UTF-8", null);
		Log.d(TAG, "onCreateView: "+mBalade.getPartenaires());
		if(!FormUtils.isNullOrEmpty(mBalade.getPartenaires()))
			mWebViewPartenaires.loadData(mBalade.getPartenaires(), "text/html; charset=UTF-8", null);
		// Distance and duration are shown on two lines, and only when both are non-empty.
		if(!FormUtils.isNullOrEmpty(mBalade.getFieldDistance()) && !FormUtils.isNullOrEmpty(mBalade.getFieldDuree()))
			mTextViewDistanceDuree.setText(mBalade.getFieldDistance()+"\n"+mBalade.getFieldDuree());
		
		// Video
		if(mBalade.getVideoQuartier() != null && !FormUtils.isNullOrEmpty(mBalade.getVideoQuartier().getUrl()))
		{
			// Final so the click listener below can read the URL later.
			final Video video = mBalade.getVideoQuartier();
			
			ImageLoader.getInstance().displayImage(video.getThumb(), mImageViewVideoQuartier);

			// Click on Play button
			mRelativeLayoutVideoQuartier.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(mContext, ActivityVideoSmartphone.class);
					i.putExtra("argument_url", video.getUrl());
					startActivity(i);
				}
			});
			
		}
		else
		{
			// INVISIBLE, unlike GONE, keeps the space of the video block in the layout while it
			// shows nothing and takes no clicks.
			mRelativeLayoutVideoQuartier.setVisibility(View.INVISIBLE);
			mRelativeLayoutVideoQuartier.setClickable(false);
		}

		((WorkaroundMapFragment) getChildFragmentManager()
		        .findFragmentById(R.id.map)).setListener(new WorkaroundMapFragment.OnTouchListener() {
		    @Override
		    public void onTouch() {
		        // A touch on the map stops the outer ScrollView from intercepting the gesture, so
		        // a drag pans the map instead of scrolling the page.
		        mScrollViewMain.requestDisallowInterceptTouchEvent(true);
		    }
		});
		
		if (mMap != null)
		{
			mMap.getUiSettings().setZoomControlsEnabled(false);
			mMap.getUiSettings().setMyLocationButtonEnabled(false);
			// Shows the user's position while hiding the zoom and my-location buttons.
			mMap.setMyLocationEnabled(true);
			mMap.setOnInfoWindowClickListener(new OnInfoWindowClickListener() {

				@Override
				public void onInfoWindowClick(Marker marker) {
					// Finds the stop behind the tapped marker; the loop below has no break, so if
					// the same id appears twice the last matching index becomes the current
					// position.
					Batiment batiment = mMarkerMap.get(marker);
					DataManager.getInstance(mContext).setCurrentBatiment(batiment);
					for (int i = 0; i < mBalade.getBatimentsId().size(); i++)
					{
						if(mBalade.getBatimentsId().get(i) == batiment.getNid())
							DataManager.getInstance(mContext).setCurrentBatimentPosition(i);
					}
					DataManager.getInstance(mContext).setCurrentBatimentsId(mBalade.getBatimentsId());
					
					Intent i = new Intent(mContext, ActivityDetailBatimentSmartphone.class);
					startActivity(i);
				}
			});
		}

		mScrollViewMain.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch that reaches the ScrollView gives it back the right to intercept,
				// undoing what the map and intro text listeners set; returning false leaves normal
				// scrolling in place.
				mScrollViewMain.requestDisallowInterceptTouchEvent(false);
				return false;
			}
		});

		mTextViewChapo.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Same idea as the map listener: the intro text keeps its own vertical drags so it
				// can scroll its content.
				mScrollViewMain.requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		
		mLinearLayoutNote.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showNotePicker();
			}
		});
		
		// The index i is passed even when a stop is skipped, so tile numbers stay equal to
		// positions in the walk; with stops [A, null, C] the tiles read 1 and 3.
		for(int i = 0; i < mBalade.getBatimentsId().size(); i++)
		{
			Batiment batiment = DataManager.getInstance(mContext).getBatiments().get(mBalade.getBatimentsId().get(i));
			if(batiment != null)
			{
				addStepsToGrid(i, batiment);
			}
			
		}
		
		if(!FormUtils.isNullOrEmpty(mBalade.getKmlUrl()))
		{
			// The result arrives later, after onCreateView has returned; the no-argument callback
			// below does nothing, so in that case the map gets neither markers nor route.
			CityScapeClient.getInstance().getKMLString(mBalade.getKmlUrl(), new OnFinishClientListener() {
				
				@Override
				public void onFinishClient(String kml) {
					// Nothing is drawn either once the user has left the screen.
					if(mMap != null && isAdded())
					{
						getParcoursCoordinates(kml);
						
						
						// Markers are drawn when there are stops or route points;
						// initParcoursMarkers then draws the route too.
						if(mBalade.getBatimentsId().size() > 0 || mParcoursLocs.size() > 0)
						{
							initParcoursMarkers();
						}
					}
				}

				@Override
				public void onFinishClient() {
				}
			});
		}
		else
		{
			// Without a KML file mParcoursLocs stays empty, so drawParcours adds a polyline with
			// no points and only the markers and centring show.
			if(mMap != null && mBalade.getBatimentsId().size() > 0)
				initParcoursMarkers();
		}
		
		mListViewNote.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mBalade != null)
				{
					// The chosen rating is saved first, then shown with setNote and the popup
					// closed; position 0 becomes rating 1.
					DataManager.getInstance(mContext).addBaladeToNotes(mBalade.getNid(), position+1, mContext);
				}
				
				setNote(position+1);
				mRelativeLayoutNotePopup.setVisibility(View.GONE);
			}
		});
		
		return mainView;
	}
	
	/**
	 * Builds one 100 dp tall tile for a stop: the image fills it and a single-line caption sits on
	 * its bottom edge; even positions go to the left column and odd ones to the right, so 0, 2, 4
	 * are left and 1, 3, 5 right.
	 */
	private void addStepsToGrid(final int position, final Batiment batiment)
	{
		RelativeLayout rl = new RelativeLayout(mContext);
		LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dpToPx(getResources(), 100));
		rl.setLayoutParams(relativeParams);
		// Same steps as the marker info window: store the stop, its index in the walk and the
		// walk's id list, then open the detail activity.
		rl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DataManager.getInstance(mContext).setCurrentBatiment(batiment);
				for (int i = 0; i < mBalade.getBatimentsId().size(); i++)
				{
					if(mBalade.getBatimentsId().get(i) == batiment.getNid())
						DataManager.getInstance(mContext).setCurrentBatimentPosition(i);
				}
				DataManager.getInstance(mContext).setCurrentBatimentsId(mBalade.getBatimentsId());
				
				Intent i = new Intent(mContext, ActivityDetailBatimentSmartphone.class);
				startActivity(i);
			}
		});
		
		ImageView iv = new ImageView(mContext);
		iv.setScaleType(ScaleType.CENTER_CROP);
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		iv.setLayoutParams(imageParams);
		rl.addView(iv);
		// Kept for the share button, which sends this image; if stop 1 is missing no tile has
		// position 0 and the field is not set.
		if(position == 0)
			mFirstImageBatiment = iv;
		
		FontTextView tv = new FontTextView(mContext);
		tv.setBackgroundColor(getResources().getColor(R.color.light_green_balade_transparent));
		tv.setSingleLine();
		tv.setPadding(Utils.dpToPx(getResources(), 10), Utils.dpToPx(getResources(), 2), Utils.dpToPx(getResources(), 2), Utils.dpToPx(getResources(), 2));
		if(!FormUtils.isNullOrEmpty(batiment.getTitle()))
		{
			// The caption is the step number, three spaces and the title, e.g. "3   Museum" for
			// position 2; without a title only the number shows.
			tv.setText(String.valueOf(position+1)+"   "+batiment.getTitle());
		}
		else
		{
			tv.setText(String.valueOf(position+1));
		}
		
		tv.setTextColor(Color.WHITE);
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		tv.setLayoutParams(textParams);
		rl.addView(tv);

		if(position % 2 == 0)
			mLinearLayoutStepsLeft.addView(rl);
		else
			mLinearLayoutStepsRight.addView(rl);
		// The image is requested after the tile is in its column, so the tile shows at full size
		// while the image loads.
		ImageLoader.getInstance().displayImage(batiment.getUrlVisualDefaut(), iv);
	}
	
	/**********************************************************/
	/**************** Initialisation de la carte **************/
	/**********************************************************/
	
	private void initParcoursMarkers()
	{
		// Définir l'image qu'on utilisera comme marker
		Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.marker_bureau);
		// création d'un bitmap vierge aux dimensions du marker
		Bitmap.Config conf = Bitmap.Config.ARGB_8888;
		// One blank bitmap the size of the marker drawable is reused for every marker, redrawn on
		// each pass of the loop below.
		Bitmap bmp = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), conf);

		// canvass
		Canvas canvas = new Canvas(bmp);

		// paint 
		Paint color = new Paint();
		// White text, size 20, centred horizontally on the x coordinate passed to drawText.
		color.setTextSize(20);
		color.setColor(Color.WHITE);
		color.setTextAlign(Align.CENTER);

		// i+1 is the step number, matching the grid captions; stops that are null or have no
		// location get no marker but still use up their number.
		for (int i = 0; i < mBatiments.size(); i++) {
			Batiment stat = mBatiments.get(i);

			if(stat != null)
			{
				if(stat.getLocalisation() != null)
				{
					LatLng position = new LatLng(stat.getLocalisation().getLatitude(), stat.getLocalisation().getLongitude());


					// The base marker image is painted first, over the previous pass's number,
					// before the new number is drawn.
					canvas.drawBitmap(BitmapFactory.decodeResource(
							this.getResources(), R.drawable.marker_bureau),0,0,color);
					if(i < 10)
					{
						// The number is centred horizontally at 40 percent of the height: a 60 by
						// 90 pixel marker puts the text at x 30 and baseline y 33.3.
						canvas.drawText((i +1)+"", originalBitmap.getWidth()/2, originalBitmap.getHeight()/2.7f, color);
					}
					else
					{
						canvas.drawText((i +1)+"", originalBitmap.getWidth()/2, originalBitmap.getHeight()/2.7f, color);
					}

					MarkerOptions marker = new MarkerOptions();
					marker.position(position);
					marker.icon(BitmapDescriptorFactory.fromBitmap(bmp));
					marker.title(stat.getTitle());

					// The returned Marker is the key later handed to the info window listener, so
					// it is what gets stored, not the options.
					Marker marker2 = mMap.addMarker(marker);
					mMarkerMap.put(marker2, stat);
				}
			}
		}
		drawParcours();
	}

	private void drawParcours()
	{
		// Points are added in KML order, so the line follows the route as written in the file.
		PolylineOptions polyOptions = new PolylineOptions();
		for(int i = 0; i < mParcoursLocs.size(); i++)
		{
			polyOptions.add(new LatLng(mParcoursLocs.get(i).getLatitude(), mParcoursLocs.get(i).getLongitude()));
		}
		polyOptions.color(getResources().getColor(R.color.green_balade));
		// Centring runs last, after markers and route are on the map.
		mMap.addPolyline(polyOptions);
		centerMarker();
	}
	
	private void centerMarker()
	{
		// Centre de la carte avec le 2e batiment
		Localisation loc = null;
	
		// Starts at index 1, so the camera centres on the first located stop after stop 1: with
		// stops [A, B without location, C] it targets C, and a single-stop walk leaves the camera
		// where it is.
		for(int i = 1; i < mBatiments.size(); i++)
		{
			if(mBatiments.get(i) != null)
			{
				if(mBatiments.get(i).getLocalisation() != null)
				{
					loc = mBatiments.get(i).getLocalisation();
					break;
				}
			}
		}
		
		// Aucun bâtiment localisé après le premier : on ne centre pas
		if(loc == null)
			return;
		
		// Zoom 14 with the default tilt and bearing; animateCamera moves there smoothly rather
		// than jumping.
		CameraPosition cameraPosition = new CameraPosition.Builder()
		.target(new LatLng(loc.getLatitude(), loc.getLongitude())).zoom(14).build();

		mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
	}

	// parses the coordinates from file read from KML tag in the XML file
	private void getParcoursCoordinates(String xmlFile)
	{
		String lineString = "";

		// Both tags are required, otherwise nothing is parsed and mParcoursLocs keeps its current
		// content.
		if ( xmlFile.contains("<LineString>") && xmlFile.contains("</LineString>"))
		{
			// The slice runs from the opening tag up to, not including, the closing tag, and both
			// searches find their first occurrence.
			lineString = xmlFile.substring(xmlFile.indexOf("<LineString>"), xmlFile.indexOf("</LineString>"));

		} else {
			return;
		}

		// KML coordinates are "longitude,latitude[,altitude]" tuples separated by any whitespace
		// (spaces, tabs or new lines). The 13 skips the length of "<coordinates>". Only the first
		// LineString in the file is read.
		String[] coordinatesArray = lineString.substring(lineString.indexOf("<coordinates>") + 13, 
				lineString.indexOf("</coordinates>")).trim().split("\\s+");

		Log.d("COORDINATES LENGHT ROUTE", "===========>"+coordinatesArray.length);

		for (int i = 0; i < coordinatesArray.length; i++)
		{
			// Tuples with fewer than two parts, such as the empty token of empty coordinates, are
			// skipped. "2.35,48.85,0" gives longitude 2.35 and latitude 48.85, and any altitude is
			// ignored.
			String[] pointCoordinates = coordinatesArray[i].split(",");
			if (pointCoordinates != null && pointCoordinates.length >= 2)
			{
				Localisation loc = new Localisation();
				// KML puts longitude first, so index 0 goes to longitude and index 1 to latitude;
				// a part that is not a number makes Double.valueOf throw NumberFormatException,
				// which is not caught here.
				loc.setLongitude(Double.valueOf(pointCoordinates[0]));
				loc.setLatitude(Double.valueOf(pointCoordinates[1]));
				
				Log.d("NEW COORDINATES ROUTE", "===========>"+Double.valueOf(pointCoordinates[0])+" / "+Double.valueOf(pointCoordinates[1]));
				
				// Points are appended, never cleared, so every call adds to the points already
				// parsed.
				mParcoursLocs.add(loc);
			}
		}
	}

	/**
	 * The popup covers the page; it is hidden again by its own click listeners.
	 */
	private void showNotePicker()
	{
		mRelativeLayoutNotePopup.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Fills the first n rating icons for n from 1 to 4 and empties the rest; for 3, icons 1 to 3
	 * are full and icon 4 is empty.
	 */
	private void setNote(int position)
	{
		switch (position) {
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
			
		// Any other value, including -1, leaves all four icons as they are.
		default:
			break;
		}
	}
}
