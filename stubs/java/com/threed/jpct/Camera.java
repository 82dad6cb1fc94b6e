// Stand-in for jPCT-AE's Camera: keeps how far it moved in or out and what it looks at; renders
// nothing.
package com.threed.jpct;

public class Camera {

	public static final int	CAMERA_MOVEIN = 1;
	public static final int	CAMERA_MOVEOUT = 2;

	private float			mDistance;
	private SimpleVector	mLookAt = new SimpleVector();

	Camera() {
	}

	public void moveCamera(int mode, float speed) {
		// Only tallies distance; no camera position changes, unlike jPCT-AE.
		mDistance += mode == CAMERA_MOVEOUT ? speed : -speed;
	}

	public void lookAt(SimpleVector target) {
		mLookAt = new SimpleVector(target.x, target.y, target.z);
	}
}
