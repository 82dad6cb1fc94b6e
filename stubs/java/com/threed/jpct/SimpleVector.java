// Stand-in for jPCT-AE's SimpleVector: three public floats.
package com.threed.jpct;

public class SimpleVector {

	public float x;
	public float y;
	public float z;

	public SimpleVector() {
	}

	public SimpleVector(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void set(SimpleVector s) {
		x = s.x;
		y = s.y;
		z = s.z;
	}
}
