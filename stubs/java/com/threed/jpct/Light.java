// Stand-in for jPCT-AE's Light: adds itself to its World and keeps its intensity and position.
package com.threed.jpct;

public class Light {

	private SimpleVector	mIntensity = new SimpleVector();
	private SimpleVector	mPosition = new SimpleVector();

	public Light(World world) {
		world.addLight(this);
	}

	public void setIntensity(float red, float green, float blue) {
		mIntensity = new SimpleVector(red, green, blue);
	}

	public void setPosition(SimpleVector position) {
		mPosition = new SimpleVector(position.x, position.y, position.z);
	}
}
