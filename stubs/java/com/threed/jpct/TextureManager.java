// Stand-in for jPCT-AE's TextureManager: one instance that keeps added textures by name.
package com.threed.jpct;

import java.util.HashMap;
import java.util.Map;

public class TextureManager {

	private static TextureManager		mInstance;

	private final Map<String, Texture>	mTextures = new HashMap<String, Texture>();

	private TextureManager() {
	}

	public static synchronized TextureManager getInstance() {
		if (mInstance == null) {
			mInstance = new TextureManager();
		}
		return mInstance;
	}

	/** A name added again is replaced. */
	public synchronized void addTexture(String name, Texture texture) {
		mTextures.put(name, texture);
	}
}
