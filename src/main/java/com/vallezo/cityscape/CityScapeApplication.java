/*
 * Sets up process-wide services when the app starts: crash reporting through ACRA and a shared
 * ImageLoader configured with memory and disk caching, a placeholder image and power-of-two
 * downsampling. It also holds one DataManager that other code can store and fetch.
 */
package com.vallezo.cityscape;

import android.app.Application;

import com.vallezo.cityscape.data.DataManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "",
mailTo = "crash@reports.example", mode = ReportingInteractionMode.TOAST, resToastText = R.string.crash_toast)
public class CityScapeApplication extends Application{

	/**
	 * Starts null and is only filled by setDataManager; nothing in this class creates it.
	 */
	private DataManager mDataManager ;
	
	public void onCreate() {
		super.onCreate();
		// Crash reports follow the @ReportsCrashes settings above only once ACRA is set up here.
		ACRA.init(this);
        
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory()
				.cacheOnDisc()
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.showStubImage(R.drawable.placeholder).build();

		// Create global configuration and initialize ImageLoader with this
		// configuration
		int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 4);
		// Connect and read timeouts are 20 and 60 seconds, the worker count matches the core
		// count, and the memory cache gets a quarter of the heap, e.g. a 64 MB max heap gives 16
		// MB.
		ImageLoaderConfiguration.Builder cb = new ImageLoaderConfiguration.Builder(
				this)
				.defaultDisplayImageOptions(defaultOptions)
				.imageDownloader(new BaseImageDownloader(this, 20000, 60000))
				.threadPoolSize(Runtime.getRuntime().availableProcessors())
				.memoryCacheSize(memoryCacheSize);

		ImageLoaderConfiguration config = cb.build();
		ImageLoader.getInstance().init(config);
    }
	
	public DataManager getDataManager() {
		return mDataManager;
	}

	public void setDataManager(DataManager mDataManager) {
		this.mDataManager = mDataManager;
	}
	
}
