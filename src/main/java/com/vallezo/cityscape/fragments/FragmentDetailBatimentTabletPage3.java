/*
 * Shows a detail page for the current building, taken from the DataManager singleton along with
 * its favourite flag and any stored note. The page fills the title, architect, three HTML sections
 * and a right-hand visual, and tints them by building type. Next, previous and back taps are
 * handed to the hosting ActivityDetailBatimentTablet, while favourite and note taps write straight
 * to the DataManager. An embedded map shows a fixed, non-interactive marker at the building's
 * location. The note picker is an in-layout popup list, and the chosen note is saved and drawn as
 * up to four filled dots.
 */
package com.vallezo.cityscape.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.vallezo.cityscape.R;
import com.vallezo.cityscape.activities.ActivityDetailBatimentTablet;
import com.vallezo.cityscape.adapter.ListFilterAdapter;
import com.vallezo.cityscape.data.Consts;
import com.vallezo.cityscape.data.DataManager;
import com.vallezo.cityscape.model.Batiment;
import com.vallezo.cityscape.widget.FontTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elletor.utils.FormUtils;

import java.util.ArrayList;

public class FragmentDetailBatimentTabletPage3 extends Fragment{

	/**
	 * Held statically, so one inflated hierarchy can outlive a single fragment instance;
	 * onCreateView detaches it from any earlier parent before replacing it.
	 */
	private static View view;
	private GoogleMap mMap;
	private WebView mWebViewInfosGenerales,mWebViewPartenaires,mWebViewDescription;
	private RelativeLayout mRelativeLayoutNext,mRelativeLayoutPrevious,mRelativeLayoutShare,mRelativeLayoutPreviousPage,mRelativeLayoutFavoris,mRelativeLayoutNotePopup,mRelativeLayoutNote;
	private ImageView mImageViewType,mImageViewFavoris,mImageViewPrevious,mImageViewVisuelDroite,mImageViewNoteDot1,mImageViewNoteDot2,mImageViewNoteDot3,mImageViewNoteDot4;
	private FontTextView mTextViewTitle,mTextViewArchi,mTextViewDescriptifTitle,mTextViewPartenairesTitle,mTextViewNextPrevious,mTextViewNotePopupTitle;
	private Context mContext;
	private Batiment mBatiment;
	/**
	 * Drawable for the map marker, picked in the type branch of onCreateView; it must be set
	 * before initMarker runs.
	 */
	private int mMarkerResource;
	/**
	 * isFavoris mirrors the DataManager favourite entry for the current building and decides which
	 * way the next favourite tap goes.
	 */
	private boolean isFavoris,isNextPreviousClicking;
	private ListView mListViewNote;
	private ListFilterAdapter mNoteAdapter;
	/**
	 * -1 means no note is stored; otherwise it holds 1 to 4, matching the four picker rows.
	 */
	private int mNote = -1;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mContext = getActivity();
		mBatiment = DataManager.getInstance(mContext).getCurrentBatiment();
		// With no current building, every content step below is skipped and the page shows only
		// the layout defaults.
		if(mBatiment != null){
			isFavoris = DataManager.getInstance(mContext).checkIfBatimentFavoris(mBatiment.getNid());
			// The note is read only after checkIfBatimentNote reports an entry; otherwise mNote
			// keeps -1 and no dots are drawn.
			if(DataManager.getInstance(mContext).checkIfBatimentNote(mBatiment.getNid())){
				mNote = DataManager.getInstance(mContext).getNotesBatiments().get(mBatiment.getNid());
			}
		}
		Log.d("BATIMENT 3 IS FAVORIS", "===========>"+isFavoris);
		// The static view from an earlier call may still sit in a parent, so it is detached before
		// a new layout replaces it.
		if(view != null){
			ViewGroup parent = (ViewGroup)view.getParent();
			if(parent != null){
				parent.removeView(view);
			}
		}
		// An InflateException is only printed, so the method then goes on with the fields as they
		// stand.
		try {
			view = inflater.inflate(R.layout.fragment_batiment_page_3, container, false);
			// Looked up through the child manager, which holds the fragments of this layout.
			// getMap() can return null, which is why the map setup below is guarded.
			mMap = ((SupportMapFragment) getChildFragmentManager()
					.findFragmentById(R.id.map)).getMap();

			mRelativeLayoutNext = (RelativeLayout)view.findViewById(R.id.relativeLayoutDetailBatiment3Next);
			mRelativeLayoutPrevious = (RelativeLayout)view.findViewById(R.id.relativeLayoutDetailBatiment3Previous);
			mRelativeLayoutPreviousPage = (RelativeLayout)view.findViewById(R.id.relativeLayoutBatiment3PreviousPage);
			mImageViewType = (ImageView)view.findViewById(R.id.imageViewBatiment3Type);
			mTextViewTitle = (FontTextView)view.findViewById(R.id.textViewBatiment3Title);
			mTextViewArchi = (FontTextView)view.findViewById(R.id.textViewBatiment3Archi);
			mTextViewDescriptifTitle = (FontTextView)view.findViewById(R.id.textViewBatiment3DescriptifTitle);
			mTextViewPartenairesTitle = (FontTextView)view.findViewById(R.id.textViewBatiment3PartenairesTitle);
			mRelativeLayoutFavoris = (RelativeLayout)view.findViewById(R.id.relativeLayoutBatiment3Favoris);
			mImageViewFavoris = (ImageView)view.findViewById(R.id.imageViewBatiment3Favoris);
			mImageViewPrevious = (ImageView)view.findViewById(R.id.imageViewBatiment3Previous);
			mTextViewNextPrevious = (FontTextView)view.findViewById(R.id.textViewBatiment3NextPrevious);
			mImageViewVisuelDroite = (ImageView)view.findViewById(R.id.imageViewBatiment3VisuelDroite);
			mWebViewPartenaires = (WebView)view.findViewById(R.id.webViewBatiment3Partenaires);
			// A wide viewport with overview mode lays the partner HTML out at its own width and
			// then scales it down to fit the WebView.
			mWebViewPartenaires.getSettings().setUseWideViewPort(true);
			mWebViewPartenaires.getSettings().setLoadWithOverviewMode(true);
			mWebViewDescription = (WebView)view.findViewById(R.id.webViewBatiment3Description);
			mWebViewInfosGenerales = (WebView)view.findViewById(R.id.webViewBatiment3InfosGenerales);
			mRelativeLayoutNote = (RelativeLayout)view.findViewById(R.id.relativeLayoutBatiment3Note);
			mImageViewNoteDot1 = (ImageView)view.findViewById(R.id.imageViewBatiment3NoteDot1);
			mImageViewNoteDot2 = (ImageView)view.findViewById(R.id.imageViewBatiment3NoteDot2);
			mImageViewNoteDot3 = (ImageView)view.findViewById(R.id.imageViewBatiment3NoteDot3);
			mImageViewNoteDot4 = (ImageView)view.findViewById(R.id.imageViewBatiment3NoteDot4);
			mRelativeLayoutShare = (RelativeLayout)view.findViewById(R.id.relativeLayoutBatiment3Share);

			mListViewNote = (ListView)view.findViewById(R.id.listViewListPopup);
			mRelativeLayoutNotePopup = (RelativeLayout)view.findViewById(R.id.relativeLayoutMainListPopup);
			// The note popup starts hidden; tapping its background closes it again without saving
			// anything.
			mRelativeLayoutNotePopup.setVisibility(View.GONE);
			mTextViewNotePopupTitle = (FontTextView)view.findViewById(R.id.textViewListPopupTitle);
			mRelativeLayoutNotePopup.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mRelativeLayoutNotePopup.setVisibility(View.GONE);
				}
			});
			mTextViewNotePopupTitle.setText("Note");
			// The rows are the labels 1 to 4; the item listener turns row position p into note
			// p+1, so position 2 gives note 3.
			ArrayList<String> noteArray = new ArrayList<String>();
			noteArray.add("1");
			noteArray.add("2");
			noteArray.add("3");
			noteArray.add("4");
			mNoteAdapter = new ListFilterAdapter(mContext, noteArray);
			mListViewNote.setAdapter(mNoteAdapter);	

			// The right-hand visual falls back to the default visual when there is no right URL;
			// with neither URL, the ImageView keeps its layout image.
			if(mBatiment != null && mBatiment.getUrlVisualDroite() != null){
				ImageLoader.getInstance().displayImage(mBatiment.getUrlVisualDroite(), mImageViewVisuelDroite);
			} else if(mBatiment != null && mBatiment.getUrlVisualDefaut() != null){
				ImageLoader.getInstance().displayImage(mBatiment.getUrlVisualDefaut(), mImageViewVisuelDroite);
			}

			// While either balade mode is on, the previous arrow is hidden and the label becomes a
			// batiment_continuer_balade button that moves to the next building; the two modes
			// differ only in bar colour.
			if(((ActivityDetailBatimentTablet)getActivity()).isBaladeRunning() || ((ActivityDetailBatimentTablet)getActivity()).isVirtualBaladeRunning()){
				mImageViewPrevious.setVisibility(View.GONE);
				mTextViewNextPrevious.setText(getResources().getString(R.string.batiment_continuer_balade));
				mTextViewNextPrevious.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						((ActivityDetailBatimentTablet)getActivity()).goNextBatiment();

					}
				});

				if(((ActivityDetailBatimentTablet)getActivity()).isBaladeRunning()){
					mRelativeLayoutPrevious.setBackgroundColor(getResources().getColor(R.color.green_balade_alternative));
					mRelativeLayoutNext.setBackgroundColor(getResources().getColor(R.color.green_balade_alternative));
					mTextViewNextPrevious.setBackgroundColor(getResources().getColor(R.color.green_balade_alternative));
					mRelativeLayoutNote.setBackgroundColor(getResources().getColor(R.color.green_balade_alternative));
				}else{
					mRelativeLayoutPrevious.setBackgroundColor(getResources().getColor(R.color.light_green_balade_alternative));
					mRelativeLayoutNext.setBackgroundColor(getResources().getColor(R.color.light_green_balade_alternative));
					mTextViewNextPrevious.setBackgroundColor(getResources().getColor(R.color.light_green_balade_alternative));
					mRelativeLayoutNote.setBackgroundColor(getResources().getColor(R.color.light_green_balade_alternative));
				}
			}

			if(isFavoris){
				mImageViewFavoris.setImageResource(R.drawable.icon_favoris_full);
			} else {
				mImageViewFavoris.setImageResource(R.drawable.icon_favoris);
			}

			// A stored note is drawn now; with -1 the dots keep their layout images.
			if(mNote != -1){
				setNote(mNote);
			}

			if(mBatiment != null){
				// Each type id picks one colour for the title and both section headers, plus a
				// pictogram and a marker drawable; any id not listed falls into the parc branch.
				if(mBatiment.getTypeTid() == Consts.TYPE_BUREAUX){
					mTextViewTitle.setTextColor(getResources().getColor(R.color.bureau));
					mTextViewDescriptifTitle.setBackgroundColor(getResources().getColor(R.color.bureau));
					mTextViewPartenairesTitle.setBackgroundColor(getResources().getColor(R.color.bureau));
					mImageViewType.setImageResource(R.drawable.picto_bureaux);
					mMarkerResource = R.drawable.marker_bureau;
				}else if(mBatiment.getTypeTid() == Consts.TYPE_LIEU_CULTUREL){
					mTextViewTitle.setTextColor(getResources().getColor(R.color.culturel));
					mTextViewDescriptifTitle.setBackgroundColor(getResources().getColor(R.color.culturel));
					mTextViewPartenairesTitle.setBackgroundColor(getResources().getColor(R.color.culturel));
					mImageViewType.setImageResource(R.drawable.picto_lieu_culturel);
					mMarkerResource = R.drawable.marker_culturel;
				}else if(mBatiment.getTypeTid() == Consts.TYPE_HABITATION){
					mTextViewTitle.setTextColor(getResources().getColor(R.color.habitation));
					mTextViewDescriptifTitle.setBackgroundColor(getResources().getColor(R.color.habitation));
					mTextViewPartenairesTitle.setBackgroundColor(getResources().getColor(R.color.habitation));
					mImageViewType.setImageResource(R.drawable.picto_habitation);
					mMarkerResource = R.drawable.marker_habitation;
				}else if(mBatiment.getTypeTid() == Consts.TYPE_EQUIPEMENT_PUBLIQUE){
					mTextViewTitle.setTextColor(getResources().getColor(R.color.publique));
					mTextViewDescriptifTitle.setBackgroundColor(getResources().getColor(R.color.publique));
					mTextViewPartenairesTitle.setBackgroundColor(getResources().getColor(R.color.publique));
					mImageViewType.setImageResource(R.drawable.picto_publique);
					mMarkerResource = R.drawable.marker_publique;
				}else if(mBatiment.getTypeTid() == Consts.TYPE_ESPACE_PUBLIQUE){
					mTextViewTitle.setTextColor(getResources().getColor(R.color.espace_publique));
					mTextViewDescriptifTitle.setBackgroundColor(getResources().getColor(R.color.espace_publique));
					mTextViewPartenairesTitle.setBackgroundColor(getResources().getColor(R.color.espace_publique));
					mImageViewType.setImageResource(R.drawable.picto_espace_publique);
					mMarkerResource = R.drawable.marker_equipement_publique;
				}else{
					mTextViewTitle.setTextColor(getResources().getColor(R.color.parc));
					mTextViewDescriptifTitle.setBackgroundColor(getResources().getColor(R.color.parc));
					mTextViewPartenairesTitle.setBackgroundColor(getResources().getColor(R.color.parc));
					mImageViewType.setImageResource(R.drawable.picto_parc);
					mMarkerResource = R.drawable.marker_parc;
				}

				// Transparent backgrounds let the layout behind show through the HTML sections.
				mWebViewInfosGenerales.setBackgroundColor(Color.TRANSPARENT);
				mWebViewPartenaires.setBackgroundColor(Color.TRANSPARENT);

				// Each field is written only when it is non-empty, so a missing value leaves the
				// layout's default text or an empty WebView.
				if(!FormUtils.isNullOrEmpty(mBatiment.getTitle())){
					mTextViewTitle.setText(mBatiment.getTitle());
				}
				if(!FormUtils.isNullOrEmpty(mBatiment.getArchitecteValue())){
					mTextViewArchi.setText(mBatiment.getArchitecteValue());
				}
				if(!FormUtils.isNullOrEmpty(mBatiment.getInfosGenerales())){
					// With a null encoding, loadData treats the string as plain rather than base64
					// data, and the charset comes from the MIME type.
					mWebViewInfosGenerales.loadData(mBatiment.getInfosGenerales(), "text/html; charset=UTF-8", null);
				}
				if(!FormUtils.isNullOrEmpty(mBatiment.getPartenaires())){
					Log.d("URL PARTENAIRES", "========>"+mBatiment.getPartenaires());
					mWebViewPartenaires.loadData(mBatiment.getPartenaires(), "text/html; charset=UTF-8", null);
				}
				if(!FormUtils.isNullOrEmpty(mBatiment.getFieldDescriptif())){
					mWebViewDescription.loadData(mBatiment.getFieldDescriptif(), "text/html; charset=UTF-8", null);
				}
			}

			mRelativeLayoutShare.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Shares the currently displayed visual as an image stream. Without a building,
					// or when no local Uri is produced, the tap does nothing.
					if(mBatiment == null){
						return;
					}
					Uri bmpUri = Consts.getLocalBitmapUri(mContext, mImageViewVisuelDroite);
					if(bmpUri != null){
						Intent shareIntent = new Intent(Intent.ACTION_SEND);  
						shareIntent.setType("image/*"); 
						// The shared text is the title, the architect and a fixed link, separated
						// by line breaks; by Java string concatenation, a null field shows up as
						// the word null.
						shareIntent.putExtra(Intent.EXTRA_TEXT, mBatiment.getTitle()+"\n"+mBatiment.getArchitecteValue()+"\n\nhttps://play.google.com/store/apps/details?id=com.vallezo.cityscape");
						shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);  
						// A chooser with no title lets the user pick the target app on each share.
						startActivity(Intent.createChooser(shareIntent,null));
					}
				}
			});

			mRelativeLayoutNext.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					((ActivityDetailBatimentTablet)getActivity()).goNextBatiment();		
				}
			});

			mRelativeLayoutPrevious.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					((ActivityDetailBatimentTablet)getActivity()).goPreviousbatiment();
				}
			});

			mRelativeLayoutPreviousPage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// getActivity() returns null once the fragment is detached, so a tap at that
					// point is ignored.
					if(((ActivityDetailBatimentTablet)getActivity()) != null){
						((ActivityDetailBatimentTablet)getActivity()).setViewPagerCurrentPage(1);
					}
				}
			});

			mRelativeLayoutFavoris.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// isFavoris mirrors the stored state. Each tap flips the store entry, the icon
					// and the flag together, so they stay in step. Without a building there is
					// nothing to save.
					if(mBatiment == null){
						return;
					}
					if(!isFavoris){
						DataManager.getInstance(mContext).addBatimentToFavoris(mBatiment.getNid(), mContext);
						mImageViewFavoris.setImageResource(R.drawable.icon_favoris_full);
						isFavoris = true;
					}else{
						DataManager.getInstance(mContext).removeBatimentToFavoris(mBatiment.getNid(), mContext);
						mImageViewFavoris.setImageResource(R.drawable.icon_favoris);
						isFavoris = false;
					}
				}
			});

			mRelativeLayoutNote.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showNotePicker();	
				}
			});

			// getMap() may return null when the map is not ready; then no marker is added.
			// Otherwise every control and gesture is turned off, so the map acts as a fixed
			// picture.
			if(mMap != null){
				mMap.getUiSettings().setZoomControlsEnabled(false);
				mMap.getUiSettings().setMyLocationButtonEnabled(false);
				mMap.getUiSettings().setAllGesturesEnabled(false);
				mMap.setMyLocationEnabled(false);
				// initMarker reads mBatiment without a null check, so it runs only when a building
				// exists; mMarkerResource was already set above by the type branch.
				if(mBatiment != null)
					initMarker();
			}	

		} catch (InflateException e) {
			e.printStackTrace();
		}
		// Picking row p saves note p+1 for the building, redraws the dots and closes the popup;
		// without a building the dots still update, but nothing is stored.
		mListViewNote.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(mBatiment != null){
					DataManager.getInstance(mContext).addBatimentToNote(mBatiment.getNid(), position+1, mContext);
				}
				setNote(position+1);
				mRelativeLayoutNotePopup.setVisibility(View.GONE);
			}

		});
		// Returns the static view, which holds the freshly inflated layout unless inflation
		// failed.
		return view;
	}

	/**
	 * Places one marker at the building's latitude and longitude with the type-specific icon and
	 * animates the camera there at zoom 12; a building without a location leaves the map
	 * untouched.
	 */
	private void initMarker(){
		if(mBatiment.getLocalisation()!= null){

			MarkerOptions marker = new MarkerOptions();
			marker.position(new LatLng(mBatiment.getLocalisation().getLatitude(), mBatiment.getLocalisation().getLongitude()));
			marker.icon(BitmapDescriptorFactory.fromResource(mMarkerResource));
			mMap.addMarker(marker);
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mBatiment.getLocalisation().getLatitude(),mBatiment.getLocalisation().getLongitude()),12));

		}
	}

	/**
	 * Takes no arguments, because the content is read from DataManager's current building when the
	 * view is created.
	 */
	public static FragmentDetailBatimentTabletPage3 newInstance() {
		FragmentDetailBatimentTabletPage3 fragment = new FragmentDetailBatimentTabletPage3();
		return fragment;
	}

	/**
	 * Lets the host push a favourite state in; it updates only the icon and the flag, not the
	 * store, and needs onCreateView to have run so that mImageViewFavoris is set.
	 */
	public void setFavoris(boolean isFavoris){
		if(!isFavoris){
			mImageViewFavoris.setImageResource(R.drawable.icon_favoris);
			this.isFavoris = false;
		} else {
			mImageViewFavoris.setImageResource(R.drawable.icon_favoris_full);
			this.isFavoris = true;
		}
	}

	private void showNotePicker(){
		mRelativeLayoutNotePopup.setVisibility(View.VISIBLE);
	}

	/**
	 * Fills the first note dots and empties the rest, so note 3 gives three like_full dots and one
	 * like_batiment_empty dot; values outside 1 to 4 change nothing.
	 */
	private void setNote(int note){
		switch (note) {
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
}
