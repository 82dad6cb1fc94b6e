// Stand-in for jPCT-AE's Object3D: a model reduced to its vertex and face counts, the centre of its
// vertices and how far it has been turned; drawn nowhere.
package com.threed.jpct;

public class Object3D {

	private int		mVertexCount;
	private int		mFaceCount;
	private double	mSumX;
	private double	mSumY;
	private double	mSumZ;
	private float	mRotationX;
	private float	mRotationY;

	Object3D() {
	}

	void addVertex(float x, float y, float z) {
		mVertexCount++;
		mSumX += x;
		mSumY += y;
		mSumZ += z;
	}

	void addFace() {
		mFaceCount++;
	}

	boolean isEmpty() {
		return mVertexCount == 0 && mFaceCount == 0;
	}

	/** One object holding every vertex and face of the given ones. */
	public static Object3D mergeAll(Object3D[] objects) {
		Object3D merged = new Object3D();
		for (Object3D object : objects) {
			merged.mVertexCount += object.mVertexCount;
			merged.mFaceCount += object.mFaceCount;
			merged.mSumX += object.mSumX;
			merged.mSumY += object.mSumY;
			merged.mSumZ += object.mSumZ;
		}
		return merged;
	}

	/** The mean of the vertices (turning about the centre leaves it where it is). */
	public SimpleVector getTransformedCenter() {
		if (mVertexCount == 0) {
			return new SimpleVector();
		}
		return new SimpleVector((float) (mSumX / mVertexCount), (float) (mSumY / mVertexCount),
				(float) (mSumZ / mVertexCount));
	}

	public void rotateX(float angle) {
		// Only sums angles; they never change the centre or any vertex, whereas jPCT-AE turns the
		// object's rotation matrix.
		mRotationX += angle;
	}

	public void rotateY(float angle) {
		mRotationY += angle;
	}

	/** Number of "v" lines read (for tests). */
	public int getVertexCount() {
		return mVertexCount;
	}

	/** Number of "f" lines read (for tests). */
	public int getFaceCount() {
		return mFaceCount;
	}
}
