// Stand-in for jPCT-AE's FrameBuffer: a size and nothing else; clear, display and dispose do
// nothing.
package com.threed.jpct;

import javax.microedition.khronos.opengles.GL10;

public class FrameBuffer {

	private final int	mWidth;
	private final int	mHeight;

	public FrameBuffer(GL10 gl, int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	public void clear(RGBColor color) {
	}

	public void display() {
	}

	public void dispose() {
	}
}
