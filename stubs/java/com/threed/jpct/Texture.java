// Stand-in for jPCT-AE's Texture: reads and keeps nothing; the stream is closed.
package com.threed.jpct;

import java.io.IOException;
import java.io.InputStream;

public class Texture {

	public Texture(InputStream image) {
		if (image != null) {
			try {
				image.close();
			} catch (IOException e) {
				// Nothing was read from it.
			}
		}
	}
}
