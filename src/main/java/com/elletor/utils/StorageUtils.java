/*
 * Hands out the app's cache directory by delegating to Universal Image Loader, so the app's cached
 * files share one directory with its image cache.
 */
package com.elletor.utils;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps its cached files (3D models, shared images, photos).
 */
public class StorageUtils {

	/**
	 * The same directory on every call: the one Universal Image Loader uses for its cache.
	 */
	public static File getCacheDirectory(Context context) {
		return com.nostra13.universalimageloader.utils.StorageUtils.getCacheDirectory(context);
	}
}
