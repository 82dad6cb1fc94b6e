/*
 * Shows a home screen built around a Google map whose markers are either buildings or balades
 * taken from the shared DataManager singleton, with tab images, a city chooser list, a start popup
 * and, on tablets, up to four news blocks. onCreateView binds the views, installs every listener
 * and draws the initial building markers; onViewCreated wires the city list, which asks
 * CityScapeClient to load data for the chosen city's coordinates and redraws once the load
 * finishes. The marker-to-value map mMapMarker and the isBaladeSelected flag are shared by
 * initMarkers, the info-window adapter and the info-window click handler, so they must always
 * describe the same kind of marker. onResume redraws when the detected city's nid differs from the
 * one last drawn.
 */
package com.vallezo.cityscape.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.vallezo.cityscape.R;
import com.vallezo.cityscape.activities.Accueil;
import com.vallezo.cityscape.activities.ActivityDetailBaladeSmarphone;
import com.vallezo.cityscape.activities.ActivityDetailBaladeTablet;
import com.vallezo.cityscape.activities.ActivityDetailBatimentSmartphone;
import com.vallezo.cityscape.activities.ActivityDetailBatimentTablet;
import com.vallezo.cityscape.activities.ActivityInfosSmartphone;
import com.vallezo.cityscape.adapter.ListVilleAdapter;
import com.vallezo.cityscape.data.Consts;
import com.vallezo.cityscape.data.DataManager;
import com.vallezo.cityscape.model.Balade;
import com.vallezo.cityscape.model.Batiment;
import com.vallezo.cityscape.model.BlocActu;
import com.vallezo.cityscape.model.Ville;
import com.vallezo.cityscape.webservices.CityScapeClient;
import com.vallezo.cityscape.widget.FontTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.elletor.utils.FormUtils;
import com.elletor.utils.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

public class FragmentAccueil extends Fragment {

    /**
     * Activity captured in onCreateView; every DataManager lookup, intent and inflation below goes
     * through it, and CustomInfoWindowAdapter casts it to Activity, so it must be set before that
     * adapter is created.
     */
    private Context mContext;

    //UI
    private GoogleMap mMap;
    /**
     * Tab images sharing one click listener; the integer parsed from each view's String tag picks
     * the case in tabOnClcikListner, so the tags set on these views decide which action each one
     * triggers.
     */
    private ImageView mImageViewTabMenu;
    private ImageView mImageViewTabNavigation;
    private ImageView mImageViewTabVilles;
    private ImageView mImageViewTabBalades;
    private ImageView mImageViewTabBatiments;

    //POPUP CHOIX VILLE
    private RelativeLayout mRelativelayoutVille;
    /**
     * Second container of the city chooser; it and mRelativelayoutVille are both null-checked
     * everywhere, so a layout may provide either one or both.
     */
    private LinearLayout mLinearLayoutVille;
    private ListView mListViewVille;

    //ADAPTER
    private ListVilleAdapter mVilleAdapter;

    /**
     * Static, so a view inflated by an earlier instance of this fragment is still referenced when
     * onCreateView runs again; it is detached from its old parent first and is kept as the result
     * if inflating again throws.
     */
    private static View mainView;

    /**
     * Toggled by tab case 1; while true the location listener may move the camera, but only when
     * isCenterToUser also asks for it.
     */
    private boolean isFollowing;
    /**
     * One-shot request: set when following is switched on and cleared by the first location update
     * that centers the camera.
     */
    private boolean isCenterToUser;

    /**
     * True while balade markers are drawn; decides whether a value in mMapMarker is read as a
     * position in getBalades() or as a key into getBatiments(). It must be set before initMarkers
     * redraws, because info windows read it.
     */
    private boolean isBaladeSelected;

    /**
     * nid of the city whose data the markers show; stays at the int default 0 until a detected
     * city exists, and onResume compares it with DataManager's detected city to decide whether to
     * redraw.
     */
    private int mCurrentVilleId;

    private HashMap<Marker,Integer> mMapMarker; //key : le marker, value : la position de la balade dans la liste / le nid du batiment

    /**
     * Marker whose info window was built last; getInfoContents hides and re-shows it so a picture
     * that finished loading becomes visible.
     */
    private Marker mCurrentMarker;

    /**
     * Built once in onCreateView and reused for every city pick; not cancelable, so it stays up
     * until the client's completion callback dismisses it.
     */
    private ProgressDialog mProgress;

    //Bloc Actu
    private ImageView mImageViewBloc1;
    private ImageView mImageViewBloc2;
    private ImageView mImageViewBloc3;
    private ImageView mImageViewBloc4;

    /**
     * Title views paired by index with the bloc images; initBlocsActu fills pair n from news item
     * n-1 and leaves a pair untouched when that item does not exist.
     */
    private FontTextView mTextViewBloc1;
    private FontTextView mTextViewBloc2;
    private FontTextView mTextViewBloc3;
    private FontTextView mTextViewBloc4;

    /**
     * Start popup offering balades or buildings; either choice hides both of its containers, each
     * of which is null-checked.
     */
    private RelativeLayout mRelativeLayoutPopuStart;
    private RelativeLayout mRelativeLayoutPopupStartBalades;
    private RelativeLayout mRelativeLayoutPopupStartBatiments;
    private LinearLayout mLinearLayoutPopupStart;
    /**
     * Info and share icons are looked up only on phones, so on tablets these fields stay null.
     */
    private ImageView mImageViewInfos;
    private ImageView mImageViewShare;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning a view that still has a parent would make the host's addView fail, so the
        // reused static view is removed from its previous container first.
        if (mainView != null) {
            ViewGroup parent = (ViewGroup) mainView.getParent();
            if (parent != null)
                parent.removeView(mainView);
        }
        try {
            // If this inflation throws, mainView keeps the previous instance's view and every
            // lookup below rebinds against that view instead of a new one.
            mainView = inflater.inflate(R.layout.fragment_accueil, container, false);
        } catch (InflateException e) {
        /* map is already there, just return view as it is */
            e.printStackTrace();
        }
        mContext = getActivity();

        // Compares the default locale's string form with "fr" and "fr_FR" only, so another French
        // region such as fr_BE or fr_CA sets isFrench to false and gets the English tab images.
        if(Locale.getDefault().toString().equals(Locale.FRENCH.toString()) || Locale.getDefault().toString().equals(Locale.FRANCE.toString())) {
            isFrench = true;
        } else {
            isFrench = false;
        }

        // Without a detected city mCurrentVilleId stays 0, so onResume later treats any detected
        // city with a nonzero nid as a change and redraws.
        if(DataManager.getInstance(mContext).getVilleDetect() != null) {
            mCurrentVilleId = DataManager.getInstance(mContext).getVilleDetect().getNid();
        }

        mProgress = new ProgressDialog(mContext);
        mProgress.setTitle(getResources().getString(R.string.chargement_en_cours));
        mProgress.setMessage(getResources().getString(R.string.veuillez_patienter));
        mProgress.setCancelable(false);

        mMapMarker = new HashMap<>();

        //TABS
        mImageViewTabMenu = (ImageView) mainView.findViewById(R.id.imageViewTabMenu);
        mImageViewTabNavigation = (ImageView) mainView.findViewById(R.id.imageViewTabNavigation);
        mImageViewTabVilles = (ImageView) mainView.findViewById(R.id.imageViewTabVilles);
        mImageViewTabBalades = (ImageView) mainView.findViewById(R.id.imageViewTabBalades);
        mImageViewTabBatiments = (ImageView) mainView.findViewById(R.id.imageViewTabBatiments);

        // The map is fetched synchronously from the child fragment; getMap can return null when
        // the map is not available, which is why all map work below and in initMarkers and
        // centerMarker is guarded by a null check.
        mMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMap();

        mRelativelayoutVille = (RelativeLayout) mainView.findViewById(R.id.relativeLayoutSelectVilles);
        mListViewVille = (ListView) mainView.findViewById(R.id.listViewVilles);

        //BLOC ACTU TEXTVIEW/IMAGEVIEW
        mImageViewBloc1 = (ImageView) mainView.findViewById(R.id.imageViewAccueilBloc1);
        mImageViewBloc2 = (ImageView) mainView.findViewById(R.id.imageViewAccueilBloc2);
        mImageViewBloc3 = (ImageView) mainView.findViewById(R.id.imageViewAccueilBloc3);
        mImageViewBloc4 = (ImageView) mainView.findViewById(R.id.imageViewAccueilBloc4);

        mTextViewBloc1 = (FontTextView) mainView.findViewById(R.id.textViewAccueilBloc1);
        mTextViewBloc2 = (FontTextView) mainView.findViewById(R.id.textViewAccueilBloc2);
        mTextViewBloc3 = (FontTextView) mainView.findViewById(R.id.textViewAccueilBloc3);
        mTextViewBloc4 = (FontTextView) mainView.findViewById(R.id.textViewAccueilBloc4);

        //POPUP START
        mRelativeLayoutPopuStart = (RelativeLayout) mainView.findViewById(R.id.relativeLayoutPopupStart);
        mRelativeLayoutPopupStartBalades = (RelativeLayout) mainView.findViewById(R.id.relativeLayoutPopupStartBalades);
        mRelativeLayoutPopupStartBatiments = (RelativeLayout) mainView.findViewById(R.id.relativeLayoutPopupStartBatiments);
        mLinearLayoutVille = (LinearLayout) mainView.findViewById(R.id.linearLayoutSelectVilles);
        mLinearLayoutPopupStart = (LinearLayout) mainView.findViewById(R.id.linearLayoutPopupStart);

        // Tab artwork comes in four sets, one per pair of language (isFrench) and form factor
        // (isTablet); the tab listener and the start popup handlers repeat the same split when
        // they swap in the expanded images.
        if(isFrench) {
            if (DataManager.getInstance(mContext).isTablet()) {
                mImageViewTabVilles.setImageResource(R.drawable.tab_villes);
                mImageViewTabBalades.setImageResource(R.drawable.tab_balades);
                mImageViewTabBatiments.setImageResource(R.drawable.tab_batiments);
            } else {
                mImageViewTabVilles.setImageResource(R.drawable.tab_villes_smartphone);
                mImageViewTabBalades.setImageResource(R.drawable.tab_balades_smartphone);
                mImageViewTabBatiments.setImageResource(R.drawable.tab_batiments_smartphone);
            }
        } else {
            if (DataManager.getInstance(mContext).isTablet()) {
                mImageViewTabVilles.setImageResource(R.drawable.tab_villes_en);
                mImageViewTabBalades.setImageResource(R.drawable.tab_balades_en);
                mImageViewTabBatiments.setImageResource(R.drawable.tab_batiments_en);
            } else {
                mImageViewTabVilles.setImageResource(R.drawable.tab_villes_en_smartphone);
                mImageViewTabBalades.setImageResource(R.drawable.tab_balades_en_smartphone);
                mImageViewTabBatiments.setImageResource(R.drawable.tab_batiments_en_smartphone);
            }
        }

        if(!DataManager.getInstance(mContext).isTablet()) {
            // These lookups are not null-checked before listeners are attached, so the phone
            // layout must contain both ids.
            mImageViewInfos = (ImageView) mainView.findViewById(R.id.imageViewAccueilInfos);
            mImageViewShare = (ImageView) mainView.findViewById(R.id.imageViewAccueilShare);

            mImageViewInfos.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(mContext,ActivityInfosSmartphone.class);
                    startActivity(i);
                }
            });

            mImageViewShare.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shares a fixed plain-text store link through the system chooser with no
                    // title; the chooser lets the user pick any app that accepts ACTION_SEND text.
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.vallezo.cityscape");
                    startActivity(Intent.createChooser(shareIntent, null));
                }
            });
        }

        // The adapter is built from DataManager's city list, and onItemClick indexes getVilles()
        // by the clicked position, so both must refer to the same list order.
        mVilleAdapter = new ListVilleAdapter(mContext,
                DataManager.getInstance(mContext).getVilles());
        mListViewVille.setAdapter(mVilleAdapter);

        if(mRelativelayoutVille != null) {
            // Tapping either chooser container hides only that container; the other one keeps its
            // visibility.
            mRelativelayoutVille.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRelativelayoutVille.setVisibility(View.GONE);
                }
            });
        }

        if(mLinearLayoutVille != null) {
            mLinearLayoutVille.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLinearLayoutVille.setVisibility(View.GONE);
                }
            });
        }

        if(mMap != null) {
            mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // On tablets returning false lets the map run its default behaviour, which
                    // centers on the marker and opens its info window.
                    if(DataManager.getInstance(mContext).isTablet()) {
                        return false;
                    } else {
                        marker.showInfoWindow();

                        // On phones the camera target is moved east by 90 / 2^zoom degrees of
                        // longitude so the marker sits left of center, leaving room for the info
                        // window anchored to its right; at zoom 15 the shift is 90 / 32768, about
                        // 0.00275 degrees, and it halves with each extra zoom level.
                        float zoom = mMap.getCameraPosition().zoom;
                        Log.d("CURRENT ZOOM", "==========>" + zoom);
                        CameraPosition cameraPosition = new CameraPosition.Builder()
                                .target(new LatLng(marker.getPosition().latitude, marker.getPosition().longitude + (90 / Math.pow(2, zoom))))
                                .zoom(zoom).build();
                        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(
                                cameraPosition));

                        // Returning true suppresses the default centering on the marker, which
                        // would otherwise undo the offset just applied.
                        return true;
                    }
                }
            });


            // The adapter resolves each marker through mMapMarker and isBaladeSelected, so any
            // change of marker kind must go through initMarkers for the windows to match.
            mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());

            mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    if(isBaladeSelected) {
                        // For balades the stored value is a list position, so it indexes
                        // getBalades(); the building branch instead uses the stored nid as a key
                        // into getBatiments().
                        DataManager.getInstance(mContext).setCurrentBalade(DataManager.getInstance(mContext).getBalades().get(mMapMarker.get(marker)));

                        Intent i;
                        if(DataManager.getInstance(mContext).isTablet()) {
                            i = new Intent(mContext, ActivityDetailBaladeTablet.class);
                        } else {
                            i = new Intent(mContext, ActivityDetailBaladeSmarphone.class);
                        }
                        startActivity(i);

                    } else {
                        Batiment batiment = DataManager.getInstance(mContext).getBatiments().get(mMapMarker.get(marker));
                        DataManager.getInstance(mContext).setCurrentBatiment(batiment);

                        // Scans the full id list for the building's nid so the detail screen knows
                        // its position; with a repeated nid the last match wins, and with no match
                        // the previously stored position is left as it was.
                        for(int i = 0; i < DataManager.getInstance(mContext).getAllBatimentsId().size(); i++) {
                            if(DataManager.getInstance(mContext).getAllBatimentsId().get(i) == batiment.getNid()) {
                                DataManager.getInstance(mContext).setCurrentBatimentPosition(i);
                            }
                        }

                        // The detail screen receives the complete building id list from
                        // DataManager, not only the buildings that currently have markers.
                        DataManager.getInstance(mContext).setCurrentBatimentsId(DataManager.getInstance(mContext).getAllBatimentsId());

                        Intent i;
                        if(DataManager.getInstance(mContext).isTablet()) {
                            i = new Intent(mContext, ActivityDetailBatimentTablet.class);
                        } else {
                            i = new Intent(mContext, ActivityDetailBatimentSmartphone.class);
                        }
                        startActivity(i);
                    }
                }
            });

            mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                @Override
                public void onMyLocationChange(Location myLocation) {
                    // Centers once at zoom 18 after following is switched on, then clears
                    // isCenterToUser so later fixes leave the camera alone; following itself stays
                    // on until tab case 1 is tapped again.
                    if(isFollowing && isCenterToUser) {
                        CameraPosition cameraPosition = new CameraPosition.Builder()
                                .target(new LatLng(myLocation.getLatitude(), myLocation.getLongitude())).zoom(18).build();
                        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(
                                cameraPosition));

                        isCenterToUser = false;
                    }
                }
            });

            // The built-in zoom and my-location buttons are hidden; recentering on the user is
            // driven by tab case 1 and the location listener instead.
            mMap.getUiSettings().setZoomControlsEnabled(false);
            mMap.getUiSettings().setMyLocationButtonEnabled(false);

            // setMyLocationEnabled requires location permission at runtime and throws a
            // SecurityException when it is missing.
            mMap.setMyLocationEnabled(true);
            // The first draw shows buildings and fits the camera to them, matching
            // isBaladeSelected's default of false.
            initMarkers(true, true);
        }

        OnClickListener tabOnClcikListner = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag must be a String holding an integer; a null or non-numeric tag throws
                // here, and an integer that matches no case does nothing.
                int tag = Integer.valueOf((String ) v.getTag());

                switch(tag) {

                    case 1://user navigation
                        // Switching following off refits the camera to all current markers;
                        // switching it on asks the location listener to center once at the next
                        // fix.
                        if(isFollowing) {
                            isFollowing = false;
                            centerMarker();
                        } else {
                            isFollowing = true;
                            isCenterToUser = true;
                        }

                        break;
                    case 2:
                        if(mRelativelayoutVille != null) {
                            mRelativelayoutVille.setVisibility(View.VISIBLE);
                        }

                        if(mLinearLayoutVille != null) {
                            mLinearLayoutVille.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 3://balades
                        // Case 3 shows balades: the balade tab gets its expanded image and the
                        // building tab its plain one, and the flag is set before the redraw so
                        // info windows read the balade list.
                        if(isFrench) {
                            if(DataManager.getInstance(mContext).isTablet()) {
                                mImageViewTabBalades.setImageResource(R.drawable.tab_balades_expand);
                                mImageViewTabBatiments.setImageResource(R.drawable.tab_batiments);
                            } else {
                                mImageViewTabBalades.setImageResource(R.drawable.tab_balades_expand_smartphone);
                                mImageViewTabBatiments.setImageResource(R.drawable.tab_batiments_smartphone);
                            }
                        } else {
                            if(DataManager.getInstance(mContext).isTablet()) {
                                mImageViewTabBalades.setImageResource(R.drawable.tab_balades_expand_en);
                                mImageViewTabBatiments.setImageResource(R.drawable.tab_batiments_en);
                            } else {
                                mImageViewTabBalades.setImageResource(R.drawable.tab_balades_expand_en_smartphone);
                                mImageViewTabBatiments.setImageResource(R.drawable.tab_batiments_en_smartphone);
                            }
                        }

                        isBaladeSelected = true;

                        // Balade markers are drawn without refitting the camera, so the current
                        // viewport is kept.
                        initMarkers(false, false);
                        break;
                    case 4://batiments
                        if(isFrench) {
                            if(DataManager.getInstance(mContext).isTablet()) {
                                mImageViewTabBalades.setImageResource(R.drawable.tab_balades);
                                mImageViewTabBatiments.setImageResource(R.drawable.tab_batiments_expand);
                            } else {
                                mImageViewTabBalades.setImageResource(R.drawable.tab_balades_smartphone);
                                mImageViewTabBatiments.setImageResource(R.drawable.tab_batiments_expand_smartphone);
                            }
                        } else {
                            if(DataManager.getInstance(mContext).isTablet()) {
                                mImageViewTabBalades.setImageResource(R.drawable.tab_balades_en);
                                mImageViewTabBatiments.setImageResource(R.drawable.tab_batiments_expand_en);
                            } else {
                                mImageViewTabBalades.setImageResource(R.drawable.tab_balades_en_smartphone);
                                mImageViewTabBatiments.setImageResource(R.drawable.tab_batiments_expand_en_smartphone);
                            }
                        }
                        // Case 4 mirrors case 3 for buildings; it also keeps the current viewport,
                        // and the city-load callback and onResume rely on it through performClick
                        // to reset the tab images and the flag.
                        isBaladeSelected = false;

                        initMarkers(true, false);
                        break;
                    case 5:
                        ((Accueil)getActivity()).openCloseMenu();
                        break;
                }
            }
        };

        // Only the menu tab is null-checked; the navigation, cities, balades and buildings tabs
        // must exist in every layout.
        if(mImageViewTabMenu != null) {
            mImageViewTabMenu.setOnClickListener(tabOnClcikListner);
        }
        mImageViewTabNavigation.setOnClickListener(tabOnClcikListner);
        mImageViewTabVilles.setOnClickListener(tabOnClcikListner);
        mImageViewTabBalades.setOnClickListener(tabOnClcikListner);
        mImageViewTabBatiments.setOnClickListener(tabOnClcikListner);

        // Choosing balades in the start popup hides the popup and repeats case 3, except that the
        // camera is refit to the new balade markers.
        mRelativeLayoutPopupStartBalades.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mRelativeLayoutPopuStart != null) {
                    mRelativeLayoutPopuStart.setVisibility(View.GONE);
                }

                if(mLinearLayoutPopupStart != null) {
                    mLinearLayoutPopupStart.setVisibility(View.GONE);
                }

                if(isFrench) {
                    if(DataManager.getInstance(mContext).isTablet()) {
                        mImageViewTabBalades.setImageResource(R.drawable.tab_balades_expand);
                        mImageViewTabBatiments.setImageResource(R.drawable.tab_batiments);
                    } else {
                        mImageViewTabBalades.setImageResource(R.drawable.tab_balades_expand_smartphone);
                        mImageViewTabBatiments.setImageResource(R.drawable.tab_batiments_smartphone);
                    }
                } else {
                    if(DataManager.getInstance(mContext).isTablet()) {
                        mImageViewTabBalades.setImageResource(R.drawable.tab_balades_expand_en);
                        mImageViewTabBatiments.setImageResource(R.drawable.tab_batiments_en);
                    } else {
                        mImageViewTabBalades.setImageResource(R.drawable.tab_balades_expand_en_smartphone);
                        mImageViewTabBatiments.setImageResource(R.drawable.tab_batiments_en_smartphone);
                    }
                }

                isBaladeSelected = true;
                initMarkers(false, true);
            }
        });

        // Choosing buildings in the start popup repeats case 4, except that the camera is refit to
        // the building markers.
        mRelativeLayoutPopupStartBatiments.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRelativeLayoutPopuStart != null) {
                    mRelativeLayoutPopuStart.setVisibility(View.GONE);
                }

                if (mLinearLayoutPopupStart != null) {
                    mLinearLayoutPopupStart.setVisibility(View.GONE);
                }

                if(isFrench) {
                    if (DataManager.getInstance(mContext).isTablet()) {
                        mImageViewTabBalades.setImageResource(R.drawable.tab_balades);
                        mImageViewTabBatiments.setImageResource(R.drawable.tab_batiments_expand);
                    } else {
                        mImageViewTabBalades.setImageResource(R.drawable.tab_balades_smartphone);
                        mImageViewTabBatiments.setImageResource(R.drawable.tab_batiments_expand_smartphone);
                    }
                } else {
                    if (DataManager.getInstance(mContext).isTablet()) {
                        mImageViewTabBalades.setImageResource(R.drawable.tab_balades_en);
                        mImageViewTabBatiments.setImageResource(R.drawable.tab_batiments_expand_en);
                    } else {
                        mImageViewTabBalades.setImageResource(R.drawable.tab_balades_en_smartphone);
                        mImageViewTabBatiments.setImageResource(R.drawable.tab_batiments_expand_en_smartphone);
                    }
                }
                isBaladeSelected = false;
                initMarkers(true, true);
            }
        });

        // News blocks are filled only on tablets, since initBlocsActu attaches listeners to the
        // bloc image views without null checks.
        if(DataManager.getInstance(mContext).isTablet()) {
            initBlocsActu();
        }

        return mainView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        mListViewVille.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes the same getVilles() list that was given to the
                // adapter.
                Ville ville = (DataManager.getInstance(mContext).getVilles().get(position));

                mProgress.show();

                Log.d("FragmentAccueil","onItemClick: "+ville.getLocalisation().getLatitude()+" "+ville.getLocalisation().getLongitude());

                // Loads data for the chosen city's coordinates; only the no-argument
                // onFinishClient reacts, while the String variant is left empty.
                CityScapeClient.getInstance().getDataFromLocation(mContext, ville.getLocalisation().getLatitude(),
                        ville.getLocalisation().getLongitude(), new CityScapeClient.OnFinishClientListener() {
                            @Override
                            public void onFinishClient(String reponse) {

                            }

                            @Override
                            public void onFinishClient() {
                                Log.d("BATIMENTS SIZE", "==========>" + DataManager.getInstance(mContext).getBatiments().size());
                                Log.d("BALADES SIZE", "==========>" + DataManager.getInstance(mContext).getBalades().size());

                                // The dialog is dismissed before the redraw, and the chooser
                                // containers are hidden only after the data has arrived.
                                mProgress.dismiss();

                                if (mRelativelayoutVille != null) {
                                    mRelativelayoutVille.setVisibility(View.GONE);
                                }

                                if (mLinearLayoutVille != null) {
                                    mLinearLayoutVille.setVisibility(View.GONE);
                                }

                                // initMarkers(true, true) draws buildings and fits the camera,
                                // then performClick goes through tab case 4, which sets the
                                // building tab images, clears isBaladeSelected and redraws the
                                // buildings without moving the camera.
                                initMarkers(true, true);
                                mImageViewTabBatiments.performClick();

                                if (DataManager.getInstance(mContext).isTablet() && DataManager.getInstance(mContext).getVilleDetect() != null) {
                                    ((Accueil) getActivity()).setActionBarCityText(DataManager.getInstance
                                            (mContext).getVilleDetect().getTitle());
                                }

                                // Recording the city's nid keeps onResume from redrawing the same
                                // city a second time.
                                mCurrentVilleId = DataManager.getInstance(mContext).getVilleDetect().getNid();

                                if (DataManager.getInstance(mContext).isTablet()) {
                                    initBlocsActu();
                                }
                            }
                        });

            }
        });

    }

    /**
     * Declared with a default of true but overwritten from the default locale at the start of
     * every onCreateView; every tab handler reads it to pick its drawables.
     */
    private boolean isFrench = true;

    /**
     * Redraws every marker for one kind: buildings when isBatiments is true, balades otherwise.
     * Items without a localisation get no marker. Callers set isBaladeSelected to match, and
     * mustCenter refits the camera on the new markers. Without a map there is nothing to draw.
     */
    private void initMarkers(boolean isBatiments, boolean mustCenter) {
        if(mMap == null) {
            return;
        }
        // Both are cleared together so mMapMarker holds exactly the markers on the map, since
        // centerMarker fits the camera to its keys and the info-window code resolves markers
        // through it.
        mMap.clear();
        mMapMarker.clear();

        if(isBatiments) {
            for (Batiment batiment : DataManager.getInstance(mContext).getBatiments().values()) {
                 if(batiment.getLocalisation() != null) {
                     // Maps the building type id to a marker icon; any id matching none of the
                     // five constants, including unknown ones, gets the park icon.
                     int markerRessource = 0;

                     if(batiment.getTypeTid() == Consts.TYPE_BUREAUX) {
                         markerRessource = R.drawable.marker_bureau;
                     } else if(batiment.getTypeTid() == Consts.TYPE_LIEU_CULTUREL) {
                         markerRessource = R.drawable.marker_culturel;
                     } else if(batiment.getTypeTid() == Consts.TYPE_HABITATION) {
                         markerRessource = R.drawable.marker_habitation;
                     } else if(batiment.getTypeTid() == Consts.TYPE_EQUIPEMENT_PUBLIQUE) {
                         markerRessource = R.drawable.marker_publique;
                     } else if(batiment.getTypeTid() == Consts.TYPE_ESPACE_PUBLIQUE) {
                         markerRessource = R.drawable.marker_equipement_publique;
                     } else {
                         markerRessource = R.drawable.marker_parc;
                     }

                     // The building's nid is stored as the marker value, the same key later passed
                     // to getBatiments().get.
                     addMarker(markerRessource, batiment.getLocalisation().getLatitude() ,
                             batiment.getLocalisation().getLongitude(), true, batiment.getNid());
                }

            }
        } else {
            // Balade markers store the loop index i, so the value is only valid while getBalades()
            // keeps the same order it had when the markers were drawn.
            for (int i = 0; i < DataManager.getInstance(mContext).getBalades().size(); i++) {
                if(DataManager.getInstance(mContext).getBalades().get(i).getLocalisation() != null) {
                    addMarker(R.drawable.marker_balade, DataManager.getInstance(mContext).getBalades().get(i)
                            .getLocalisation().getLatitude(), DataManager.getInstance(mContext).getBalades().get(i)
                            .getLocalisation().getLongitude(), false, i);
                }
            }
        }

        if(mustCenter) {
            centerMarker();
        }
    }

    /**
     * Adds one marker with the given icon and records the value (balade position or building nid)
     * against the Marker returned by the map.
     */
    private void addMarker(int markerRessource, double lat, double lng, boolean isBatiments, int position) {
        MarkerOptions marker = new MarkerOptions();

        if(isBatiments) {
            // Anchor coordinates are in units of the icon size measured from its top-left, so 4.1
            // places the window about four icon widths to the right; balade windows are anchored
            // 0.3 icon heights higher than building windows.
            marker.infoWindowAnchor(4.1f, 2.4f);
        } else {
            marker.infoWindowAnchor(4.1f, 2.1f);
        }

        marker.position(new LatLng(lat, lng));

        marker.icon(BitmapDescriptorFactory.fromResource(markerRessource));

        Marker addedMarker = mMap.addMarker(marker);

        // The Marker returned by addMarker is the key, and the same Marker object later reaches
        // the click and info-window callbacks.
        mMapMarker.put(addedMarker, position);
    }

    /**
     * Fits the camera to every current marker. With no markers it falls back to the detected city
     * at zoom 11, and it leaves the camera unchanged when that city or its localisation is
     * missing, or when there is no map.
     */
    private void centerMarker() {
        if(mMap == null) {
            return;
        }

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // Tracks whether any point was included, because LatLngBounds.Builder.build throws an
        // IllegalStateException when no point was added.
        boolean hasIncludePoints = false;
        Set<Marker> cles = mMapMarker.keySet();
        Iterator<Marker> it = cles.iterator();

        while (it.hasNext()) {
            Marker cle = it.next();
            builder.include(new LatLng(cle.getPosition().latitude, cle.getPosition().longitude));
            hasIncludePoints = true;
        }

        if (hasIncludePoints) {
            // Fits the bounds to the full screen size with 250 pixels of padding; this jumps the
            // camera, while the city fallback below animates it.
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(),
                    getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels, 250));
        } else {

            if (DataManager.getInstance(mContext).getVilleDetect() != null && DataManager.getInstance(mContext).getVilleDetect().getLocalisation() != null) {
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(DataManager.getInstance(mContext).getVilleDetect().getLocalisation().getLatitude(), DataManager.getInstance(mContext).getVilleDetect().getLocalisation().getLongitude())).zoom(11).build();

                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(
                        cameraPosition));
            }
        }
    }

    /**
     * Public entry point that refills the news blocks; it skips the tablet check made in
     * onCreateView, so it needs the bloc views to exist in the current layout.
     */
    public void refreshRightMenu() {
        initBlocsActu();
    }

    /**
     * Fills up to four image and title pairs from the first four news items, ignoring any extra
     * items; with two items, blocks 1 and 2 are filled and blocks 3 and 4 keep whatever they
     * showed before. One click listener is then shared by all four images.
     */
    private void initBlocsActu() {
        Log.d("FragmentAccueil","initBlocsActu: "+DataManager.getInstance(mContext).getBlocsActu().size());

        if(DataManager.getInstance(mContext).getBlocsActu().size() > 0) {
            ImageLoader.getInstance().displayImage(DataManager.getInstance(mContext).getBlocsActu().get(0).getImageUrl(),
                    mImageViewBloc1);
            mTextViewBloc1.setText(DataManager.getInstance(mContext).getBlocsActu().get(0).getTitle());
        }

        if(DataManager.getInstance(mContext).getBlocsActu().size() >= 2) {
            ImageLoader.getInstance().displayImage(DataManager.getInstance(mContext).getBlocsActu().get(1).getImageUrl(),
                    mImageViewBloc2);
            mTextViewBloc2.setText(DataManager.getInstance(mContext).getBlocsActu().get(1).getTitle());
        }

        if(DataManager.getInstance(mContext).getBlocsActu().size() >= 3) {
            ImageLoader.getInstance().displayImage(DataManager.getInstance(mContext).getBlocsActu().get(2).getImageUrl(),
                    mImageViewBloc3);
            mTextViewBloc3.setText(DataManager.getInstance(mContext).getBlocsActu().get(2).getTitle());
        }

        if(DataManager.getInstance(mContext).getBlocsActu().size() >= 4) {
            ImageLoader.getInstance().displayImage(DataManager.getInstance(mContext).getBlocsActu().get(3).getImageUrl(),
                    mImageViewBloc4);
            mTextViewBloc4.setText(DataManager.getInstance(mContext).getBlocsActu().get(3).getTitle());
        }

        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is used directly as an index into getBlocsActu(), so block tags must be
                // zero-based; the size check ignores taps on blocks that have no item.
                int tag = Integer.valueOf((String ) v.getTag());

                Log.d("BLOC ACTU TAG", "=========>" + tag);

                if(DataManager.getInstance(mContext).getBlocsActu().size() > tag) {


                    BlocActu blocActu = DataManager.getInstance(mContext).getBlocsActu().get(tag);

                    Log.d("BLOC ACTU TYPE", "===========>" + blocActu.getContenuType());


                    // The content type is matched by substring and "balade" is tested first, so a
                    // type containing both words opens a balade.
                    if(blocActu.getContenuType().contains("balade")) {

                        Balade balade = null;

                        // Linear search by nid over the balade list; setCurrentBalade runs for
                        // each match, so with repeated nids the last match is the one kept.
                        for(int i = 0; i < DataManager.getInstance(mContext).getBalades().size(); i++) {
                            if(DataManager.getInstance(mContext).getBalades().get(i).getNid() ==
                                    blocActu.getLink()) {
                                balade = DataManager.getInstance(mContext).getBalades().get(i);
                                DataManager.getInstance(mContext).setCurrentBalade(balade);
                            }
                        }



                        if(balade != null) {

                            // The analytics view is sent only when the target was found, and it is
                            // named after the target's title.
                            EasyTracker.getInstance().setContext(mContext);
                            EasyTracker.getTracker().sendView("Bloc accueil vers : "+balade.getTitle());

                            // Blocks open the tablet detail activities directly, since they are
                            // only filled on tablets.
                            Intent i = new Intent(mContext, ActivityDetailBaladeTablet.class);
                            startActivity(i);
                        }
                    } else if(blocActu.getContenuType().contains("batiment")) {
                        // The bloc link is used as the getBatiments() key, the same kind of key
                        // that building markers store; with no such building the tap does nothing.
                        Batiment batiment = DataManager.getInstance(mContext).getBatiments().get(blocActu.getLink());

                        if(batiment != null) {
                            DataManager.getInstance(mContext).setCurrentBatiment(batiment);

                            for (int i = 0; i < DataManager.getInstance(mContext).getAllBatimentsId().size(); i++) {
                                if (DataManager.getInstance(mContext).getAllBatimentsId().get(i) == batiment.getNid()) {
                                    DataManager.getInstance(mContext).setCurrentBatimentPosition(i);
                                }
                            }

                            EasyTracker.getInstance().setContext(mContext);
                            EasyTracker.getTracker().sendView("Bloc accueil vers : "+batiment.getTitle());

                            DataManager.getInstance(mContext).setCurrentBatimentsId(DataManager.getInstance(mContext).getAllBatimentsId());

                            Intent i = new Intent(mContext, ActivityDetailBatimentTablet.class);
                            startActivity(i);
                        }
                    }
                }
            }
        };

        mImageViewBloc1.setOnClickListener(onClickListener);
        mImageViewBloc2.setOnClickListener(onClickListener);
        mImageViewBloc3.setOnClickListener(onClickListener);
        mImageViewBloc4.setOnClickListener(onClickListener);
    }


    /**
     * Builds each info window from one inflated view reused for every marker and branches on
     * isBaladeSelected. Because the view is reused, a title, duration or distance skipped for
     * being empty keeps the text of the previously shown marker, while visibility, colours and
     * padding are set again on every call.
     */
    private class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        /**
         * Inflated once when the adapter is created, which requires mContext to be an Activity at
         * that point.
         */
        private View window = ((Activity) mContext).getLayoutInflater()
                .inflate(R.layout.custom_infoview, null);

        public CustomInfoWindowAdapter() {
        }

        @Override
        public View getInfoWindow(Marker marker) {

            // Remembered so getInfoContents can refresh this marker's window once its picture has
            // loaded.
            mCurrentMarker = marker;

            LinearLayout linearLayoutHeader = (LinearLayout) window.findViewById(R.id.linearLayoutInfoViewHeader);
            FontTextView textViewTitle = (FontTextView) window.findViewById(R.id.textViewCustomInfoViewTitle);
            FontTextView textViewSubTitle = (FontTextView) window.findViewById(R.id.textViewCustomInfoViewSubTitle);
            FontTextView textViewType = (FontTextView) window.findViewById(R.id.textViewCustomInfoViewType);
            ImageView imageView= (ImageView) window.findViewById(R.id.imageViewCustomInfoView);
            ImageView imageViewType= (ImageView) window.findViewById(R.id.imageViewCustomInfoViewType);
            RelativeLayout linearLayoutBatiment = (RelativeLayout) window.findViewById(R.id.linearLayoutCustomInfoViewBatiment);
            RelativeLayout relativeLayoutBalade = (RelativeLayout) window.findViewById(R.id.relativeLayoutCustomInfoViewBalade);
            FontTextView textViewDistance = (FontTextView) window.findViewById(R.id.textViewCustomInfoViewDistance);
            FontTextView textViewDuree = (FontTextView) window.findViewById(R.id.textViewCustomInfoViewDuree);

            // Resetting the picture first stops the previous marker's image from showing while the
            // new one loads.
            imageView.setImageResource(R.drawable.blank_white_shape);

           if(isBaladeSelected) {
               linearLayoutBatiment.setVisibility(View.GONE);
               relativeLayoutBalade.setVisibility(View.VISIBLE);

               // For balade markers the stored value is a list position, so it indexes
               // getBalades().
               Balade balade = DataManager.getInstance(mContext).getBalades().get(mMapMarker.get(marker));

               linearLayoutHeader.setBackgroundColor(getResources().getColor(R.color.green_balade));

               // INVISIBLE rather than GONE, so the type row is hidden but still takes up its
               // space.
               textViewType.setVisibility(View.INVISIBLE);
               imageViewType.setVisibility(View.INVISIBLE);

               imageViewType.setImageResource(R.drawable.icon_balades);

               if(balade != null) {
                   if(!FormUtils.isNullOrEmpty(balade.getTitle())) {
                       textViewTitle.setText(balade.getTitle());
                   }

                   if(!FormUtils.isNullOrEmpty(balade.getFieldDuree())) {
                       textViewDuree.setText(balade.getFieldDuree());
                   }

                   if(!FormUtils.isNullOrEmpty(balade.getFieldDistance())) {
                       textViewDistance.setText(balade.getFieldDistance());
                   }

                   textViewSubTitle.setVisibility(View.GONE);

                   // Without a subtitle the title gets 5 dp of padding on every side; the building
                   // branch removes that padding when an architect is shown.
                   textViewTitle.setPadding(Utils.dpToPx(getResources(), 5), Utils.dpToPx(getResources(), 5),
                           Utils.dpToPx(getResources(), 5), Utils.dpToPx(getResources(), 5));

                   if(!FormUtils.isNullOrEmpty(balade.getUrlVisuelDefaut())) {
                       // The map draws an info window as a static image, so a picture loaded after
                       // the window opened shows only after a refresh; onLoadingComplete asks for
                       // it through getInfoContents.
                       ImageLoader.getInstance().displayImage(balade.getUrlVisuelDefaut(), imageView, new SimpleImageLoadingListener() {
                           @Override
                           public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                               getInfoContents(marker);
                           }
                       });
                   }
               }


           } else {
               linearLayoutBatiment.setVisibility(View.VISIBLE);
               relativeLayoutBalade.setVisibility(View.GONE);

               Batiment batiment = DataManager.getInstance(mContext).getBatiments().get(mMapMarker.get(marker));

               textViewType.setVisibility(View.VISIBLE);
               imageViewType.setVisibility(View.VISIBLE);

               // Office defaults are applied first so the header, icon and type label are still
               // set when no building matches the marker's value.
               imageViewType.setImageResource(R.drawable.picto_bureaux);
               textViewType.setTextColor(getResources().getColor(R.color.bureau));
               textViewType.setText("bureau");
               linearLayoutHeader.setBackgroundColor(getResources().getColor(R.color.bureau));

               if(batiment != null) {

                   // Same type-to-style mapping as the marker icons in initMarkers; any unmatched
                   // type id falls back to the park style.
                   if(batiment.getTypeTid() == Consts.TYPE_BUREAUX) {
                       imageViewType.setImageResource(R.drawable.picto_bureaux);
                       textViewType.setTextColor(getResources().getColor(R.color.bureau));
                       textViewType.setText(batiment.getTypeValue());
                       linearLayoutHeader.setBackgroundColor(getResources().getColor(R.color.bureau));
                   } else if(batiment.getTypeTid() == Consts.TYPE_LIEU_CULTUREL) {
                       imageViewType.setImageResource(R.drawable.picto_lieu_culturel);
                       textViewType.setTextColor(getResources().getColor(R.color.culturel));
                       textViewType.setText(batiment.getTypeValue());
                       linearLayoutHeader.setBackgroundColor(getResources().getColor(R.color.culturel));
                   } else if(batiment.getTypeTid() == Consts.TYPE_HABITATION) {
                       imageViewType.setImageResource(R.drawable.picto_habitation);
                       textViewType.setTextColor(getResources().getColor(R.color.habitation));
                       textViewType.setText(batiment.getTypeValue());
                       linearLayoutHeader.setBackgroundColor(getResources().getColor(R.color.habitation));
                   } else if(batiment.getTypeTid() == Consts.TYPE_EQUIPEMENT_PUBLIQUE) {
                       imageViewType.setImageResource(R.drawable.picto_publique);
                       textViewType.setTextColor(getResources().getColor(R.color.publique));
                       textViewType.setText(batiment.getTypeValue());
                       linearLayoutHeader.setBackgroundColor(getResources().getColor(R.color.publique));
                   } else if(batiment.getTypeTid() == Consts.TYPE_ESPACE_PUBLIQUE) {
                       imageViewType.setImageResource(R.drawable.picto_espace_publique);
                       textViewType.setTextColor(getResources().getColor(R.color.espace_publique));
                       textViewType.setText(batiment.getTypeValue());
                       linearLayoutHeader.setBackgroundColor(getResources().getColor(R.color.espace_publique));
                   } else {
                       imageViewType.setImageResource(R.drawable.picto_parc);
                       textViewType.setTextColor(getResources().getColor(R.color.parc));
                       textViewType.setText(batiment.getTypeValue());
                       linearLayoutHeader.setBackgroundColor(getResources().getColor(R.color.parc));
                   }


                   if(!FormUtils.isNullOrEmpty(batiment.getTitle())) {
                       textViewTitle.setText(batiment.getTitle());
                   }

                   // When an architect is present the subtitle is shown and the title padding
                   // removed, so the title and subtitle sit together.
                   if(!FormUtils.isNullOrEmpty(batiment.getArchitecteValue())) {
                       textViewSubTitle.setVisibility(View.VISIBLE);

                       textViewTitle.setPadding(0, 0, 0, 0);

                       textViewSubTitle.setText(batiment.getArchitecteValue());
                   } else {
                       textViewSubTitle.setVisibility(View.GONE);

                       textViewTitle.setPadding(Utils.dpToPx(getResources(), 5), Utils.dpToPx(getResources(), 5),
                               Utils.dpToPx(getResources(), 5), Utils.dpToPx(getResources(), 5));

                   }

                   if(!FormUtils.isNullOrEmpty(batiment.getUrlVisualDefaut())) {
                       ImageLoader.getInstance().displayImage(batiment.getUrlVisualDefaut(), imageView, new SimpleImageLoadingListener() {
                           @Override
                           public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                               getInfoContents(marker);
                           }
                       });
                   }
               }
           }

            return window;
        }

        @Override
        public View getInfoContents(Marker marker) {
            // have to do this, otherwise it won't update the InfoWindow after loading the images.
            if (mCurrentMarker!=null && mCurrentMarker.isInfoWindowShown()) {
                mCurrentMarker.hideInfoWindow();
                mCurrentMarker.showInfoWindow();
            }

            // Returning null would let the map fall back to its default contents if it ever called
            // this method itself.
            return null;
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws only when a detected city exists and its nid differs from the one last drawn,
        // running the same sequence as after a city pick in the list.
        if(DataManager.getInstance(mContext).getVilleDetect() != null && mCurrentVilleId != DataManager.getInstance(mContext).getVilleDetect().getNid()) {
            initMarkers(true, true);
            mImageViewTabBatiments.performClick();

            if(DataManager.getInstance(mContext).isTablet() && DataManager.getInstance(mContext).getVilleDetect() != null) {
                ((Accueil) getActivity()).setActionBarCityText(DataManager.getInstance
                        (mContext).getVilleDetect().getTitle());
            }

            if(DataManager.getInstance(mContext).isTablet()) {
                initBlocsActu();
            }

            // Storing the new nid makes later resumes skip the redraw until the detected city
            // changes again.
            mCurrentVilleId = DataManager.getInstance(mContext).getVilleDetect().getNid();
        }
    }

}
