// Stand-in for jPCT-AE's MemoryHelper: compact() only asks the VM to collect garbage.
package com.threed.jpct.util;

public final class MemoryHelper {

	private MemoryHelper() {
	}

	public static void compact() {
		System.gc();
	}
}
