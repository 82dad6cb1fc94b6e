/*
 * Holds the splash screen while startup data loads, then opens Accueil. On creation it records
 * whether the device is a tablet and locks the orientation to match, and it loads stored
 * favourites and ratings into DataManager. It then starts four independent waits: a fixed display
 * delay, the location-based data download and the two filter downloads. Each wait sets its own
 * flag when done and then checks the other three, so whichever finishes last calls goToAcceuil.
 * The location it sends comes from GPSTracker when available, and otherwise from fixed fallback
 * coordinates.
 */
package com.vallezo.cityscape.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.actionbarsherlock.app.SherlockActivity;
import com.vallezo.cityscape.R;
import com.vallezo.cityscape.data.DataManager;
import com.vallezo.cityscape.model.Batiment;
import com.vallezo.cityscape.utils.GPSTracker;
import com.vallezo.cityscape.webservices.CityScapeClient;
import com.vallezo.cityscape.webservices.CityScapeClient.OnFinishClientListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.elletor.utils.FormUtils;

import java.util.Iterator;

public class Splashscreen extends SherlockActivity {
	  
    /**
     * Minimum display time in milliseconds, the unit Handler.postDelayed uses for its delay.
     */
    private final int SPLASH_DISPLAY_LENGHT = 2000;
    private Context mContext;
    /**
     * Completion flags. Navigation happens only once the delay, the data and both filter downloads
     * have all set theirs.
     */
    private boolean handlerHinished;
    private boolean downloadFinishedData;
    private boolean isDownloadFinishedFiltersBatiment;
    private boolean isDownloadFinishedFiltersBalade;
    private boolean continuer = true;
    /**
     * The number of pictures expected and the number already settled (loaded, failed or cancelled)
     * in loadPicturesInCache. The two are equal once every download has reported back.
     */
    private int mTotalToCache = 0;
    private int mTotalInCache = 0;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The tablet flag is stored before the orientation is chosen from it: landscape for
        // tablets, portrait otherwise.
        DataManager.getInstance(mContext).setTablet(isTablet(mContext));
        if(DataManager.getInstance(mContext).isTablet()) setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        Log.d("IS TABLET", "=========>" + isTablet(mContext));
        
        setContentView(R.layout.activity_splashscreen);
        
        DataManager.getInstance(mContext).setTablet(isTablet(mContext)); 
        
      //Récupération des favoris et ajout dans le dataManager
        DataManager.getInstance(mContext).populateBatimentsFavoris(mContext);
        DataManager.getInstance(mContext).populateBaladesFavoris(mContext);
        DataManager.getInstance(mContext).populateBaladesNotes(mContext);
        DataManager.getInstance(mContext).populateBatimentsNotes(mContext);
        
        // Timing example: if the last download finishes at 5 s, this runnable only sets its flag
        // at 2 s and that download's callback navigates. If everything finishes within 1 s, this
        // runnable navigates at 2 s.
        new Handler().postDelayed(new Runnable() {
 
            @Override
            public void run() {
            	handlerHinished = true;
            	if(downloadFinishedData && isDownloadFinishedFiltersBatiment && isDownloadFinishedFiltersBalade) { 
            		goToAcceuil();
                }
            }
            
        }, SPLASH_DISPLAY_LENGHT);
        
        // Fixed fallback coordinates, overwritten only when GPSTracker can supply a location.
        double latitude = 45.764043;
		double longitude = 4.835659;
		if (GPSTracker.getInstance(mContext).canGetLocation()) {
			latitude = GPSTracker.getInstance(mContext).getLatitude();
			longitude = GPSTracker.getInstance(mContext).getLongitude();
			
			// GPS is stopped right after one reading, since only a single position is sent with
			// the request.
			GPSTracker.getInstance(mContext).stopUsingGPS();
			Log.d("USER LOCATION", "============> Lat:" + latitude + " / long:" + longitude);
		}
		
        // A reading of exactly 0,0 is treated as no location and replaced by the fallback.
        if(latitude == 0 && longitude == 0) {
        	latitude = 45.764043;
    		longitude = 4.835659;
        }
        
        Log.d("USER LOCATION", "============> Lat:" + latitude + " / long:" + longitude);
        // Only the no-argument onFinishClient signals completion; the String variant is left empty
        // in all three requests.
        CityScapeClient.getInstance().getDataFromLocation(mContext, latitude, longitude, new OnFinishClientListener() {
			@Override
			public void onFinishClient(String reponse) { }
			@Override
			public void onFinishClient() {
				Log.d("BATIMENTS SIZE", "==========>" + DataManager.getInstance(mContext).getBatiments().size());
	        	Log.d("BALADES SIZE", "==========>" + DataManager.getInstance(mContext).getBalades().size());
	        	// Sets its own flag, then navigates only if the other three are already set.
	        	downloadFinishedData = true;
        		if(handlerHinished && isDownloadFinishedFiltersBatiment && isDownloadFinishedFiltersBalade) {
        			goToAcceuil();
        		}
	        }
        });
        
        CityScapeClient.getInstance().getBatimentFilters(mContext, new OnFinishClientListener() {
			@Override
			public void onFinishClient(String reponse) { }
			@Override
			public void onFinishClient() {
				isDownloadFinishedFiltersBatiment = true;
				if(handlerHinished && downloadFinishedData && isDownloadFinishedFiltersBalade) {
        			goToAcceuil();
        		}
	        }
        });
        
        CityScapeClient.getInstance().getBaladeFilters(mContext, new OnFinishClientListener() {
			@Override
			public void onFinishClient(String reponse) { }
			@Override
			public void onFinishClient() {
				isDownloadFinishedFiltersBalade = true;
				if(handlerHinished && downloadFinishedData && isDownloadFinishedFiltersBatiment) {
        			goToAcceuil();
        		}
	        }
        });
    }
	
	protected void goToAcceuil() {
		
		// continuer is false between onPause and onResume. The splash then still finishes but
		// does not open Accueil over whatever the user switched to.
		if(continuer) {
			Intent i = new Intent(mContext, Accueil.class);
	        startActivity(i);
		}
        // finish runs in both branches, so the splash leaves the back stack even when Accueil is
        // not opened.
        finish();
	}
	
	/**
	 * Counts each Batiment's non-empty default and left visual URLs and each Balade's non-empty
	 * default visual URL, then requests every one through ImageLoader with one shared listener.
	 * Counting comes first so the total is fixed before any callback compares against it. For
	 * example, two Batiments with both URLs and one Balade with a URL give mTotalToCache 5, and
	 * downloadFinishedData is set on the fifth callback of any kind.
	 */
	private void loadPicturesInCache() {
		// Count the pictures to cache before starting the downloads
		Iterator<Batiment> iterator = DataManager.getInstance(mContext).getBatiments().values().iterator();
        while (iterator.hasNext()) {
            Batiment batiment = iterator.next();
            if(batiment != null && !FormUtils.isNullOrEmpty(batiment.getUrlVisualDefaut())) mTotalToCache++;
            if(batiment != null && !FormUtils.isNullOrEmpty(batiment.getUrlVisualGauche())) mTotalToCache++;
        }
        
        for(int i = 0 ; i < DataManager.getInstance(mContext).getBalades().size(); i++) {
        	if(DataManager.getInstance(mContext).getBalades().get(i) != null && !FormUtils.isNullOrEmpty(DataManager.getInstance(mContext).getBalades().get(i).getUrlVisuelDefaut())) mTotalToCache++;
        }
        
		if(mTotalToCache > 0) {
			ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					// Failures count as settled too, so one broken URL cannot hold the splash
					// open.
					mTotalInCache++;
					Log.d("PICTURE IN CACHE", "============> FAIL");
					if(mTotalInCache == mTotalToCache) {
						downloadFinishedData = true;
			        	if(handlerHinished && isDownloadFinishedFiltersBatiment && isDownloadFinishedFiltersBalade) {
			        		goToAcceuil();
			        	}
					}
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					mTotalInCache++;
					Log.d("PICTURE IN CACHE", "============> SUCCESS");
					if(mTotalInCache == mTotalToCache) {
						downloadFinishedData = true;
			        	if(handlerHinished && isDownloadFinishedFiltersBatiment && isDownloadFinishedFiltersBalade) {
			        		goToAcceuil();
			        	}
					}
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					mTotalInCache++;
					Log.d("PICTURE IN CACHE", "============> CANCEL");
					if(mTotalInCache == mTotalToCache) {
						downloadFinishedData = true;
			        	if(handlerHinished && isDownloadFinishedFiltersBatiment && isDownloadFinishedFiltersBalade) {
			        		goToAcceuil();
			        	}
					}
				}
			};
			
			iterator = DataManager.getInstance(mContext).getBatiments().values().iterator();
	        while (iterator.hasNext()) {
	            Batiment batiment = iterator.next();
	            if(batiment != null && !FormUtils.isNullOrEmpty(batiment.getUrlVisualDefaut())) ImageLoader.getInstance().loadImage(batiment.getUrlVisualDefaut(), imageLoadingListener);
	            if(batiment != null && !FormUtils.isNullOrEmpty(batiment.getUrlVisualGauche())) ImageLoader.getInstance().loadImage(batiment.getUrlVisualGauche(), imageLoadingListener);
	        }
	        
	        for(int i = 0 ; i < DataManager.getInstance(mContext).getBalades().size(); i++) {
	        	if(DataManager.getInstance(mContext).getBalades().get(i) != null && !FormUtils.isNullOrEmpty(DataManager.getInstance(mContext).getBalades().get(i).getUrlVisuelDefaut())) ImageLoader.getInstance().loadImage(DataManager.getInstance(mContext).getBalades().get(i).getUrlVisuelDefaut(), imageLoadingListener);
	        }
		} else {
			downloadFinishedData = true;
        	if(handlerHinished && isDownloadFinishedFiltersBatiment && isDownloadFinishedFiltersBalade) {
        		goToAcceuil();
        	}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		continuer = false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		continuer = true;
	}
	
	/**
	 * Reads the screen size class from the configuration's screenLayout bits. The small and normal
	 * classes give false.
	 */
	public boolean isTablet(Context context) {
	    // Both large and xlarge screen size classes count as tablet.
	    boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
	    boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
	    return (xlarge || large);
	}
	
}
