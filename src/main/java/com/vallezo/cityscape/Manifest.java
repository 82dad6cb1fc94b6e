/*
 * Holds two custom permission names as string constants under a nested permission class.
 */
package com.vallezo.cityscape;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.vallezo.cityscape.permission.C2D_MESSAGE";
		public static final String MAPS_RECEIVE = "com.vallezo.cityscape.permission.MAPS_RECEIVE";
	}
}
