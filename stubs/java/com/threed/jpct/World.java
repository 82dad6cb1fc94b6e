// Stand-in for jPCT-AE's World: keeps its objects, lights, ambient light and camera; renderScene
// and draw do nothing.
package com.threed.jpct;

import java.util.ArrayList;
import java.util.List;

public class World {

	private final List<Object3D>	mObjects = new ArrayList<Object3D>();
	private final List<Light>		mLights = new ArrayList<Light>();
	private final Camera			mCamera = new Camera();
	private final int[]				mAmbientLight = new int[3];

	public void setAmbientLight(int red, int green, int blue) {
		mAmbientLight[0] = red;
		mAmbientLight[1] = green;
		mAmbientLight[2] = blue;
	}

	public void addObject(Object3D object) {
		mObjects.add(object);
	}

	void addLight(Light light) {
		mLights.add(light);
	}

	public Camera getCamera() {
		return mCamera;
	}

	public void renderScene(FrameBuffer buffer) {
	}

	public void draw(FrameBuffer buffer) {
	}

	/** The objects added, in order (for tests). */
	public List<Object3D> getObjects() {
		return new ArrayList<Object3D>(mObjects);
	}
}
