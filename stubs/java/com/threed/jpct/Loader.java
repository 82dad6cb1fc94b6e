// Stand-in for jPCT-AE's Loader: loadOBJ reads the OBJ text for its vertices ("v") and faces ("f"),
// one Object3D per object or group ("o"/"g"); the MTL stream is only closed.
package com.threed.jpct;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class Loader {

	private Loader() {
	}

	/**
	 * Vertex coordinates are multiplied by scale. Throws IllegalArgumentException without an OBJ
	 * stream, and a RuntimeException when it cannot be read or a vertex is not three numbers.
	 */
	public static Object3D[] loadOBJ(InputStream obj, InputStream mtl, float scale) {
		if (obj == null) {
			throw new IllegalArgumentException("no OBJ stream");
		}
		List<Object3D> parts = new ArrayList<Object3D>();
		Object3D part = new Object3D();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(obj, StandardCharsets.UTF_8));
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines other than v, f, o and g, such as vt and usemtl, are skipped; jPCT-AE uses
				// them for texture coordinates and materials.
				String[] words = line.trim().split("\\s+");
				if (words[0].equals("v")) {
					part.addVertex(Float.parseFloat(words[1]) * scale, Float.parseFloat(words[2]) * scale,
							Float.parseFloat(words[3]) * scale);
				} else if (words[0].equals("f")) {
					part.addFace();
				} else if ((words[0].equals("o") || words[0].equals("g")) && !part.isEmpty()) {
					parts.add(part);
					part = new Object3D();
				}
			}
		} catch (IOException | RuntimeException e) {
			throw new RuntimeException("could not read the OBJ stream: " + e, e);
		} finally {
			close(obj);
			close(mtl);
		}
		if (!part.isEmpty() || parts.isEmpty()) {
			parts.add(part);
		}
		return parts.toArray(new Object3D[parts.size()]);
	}

	private static void close(InputStream stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				// Already read.
			}
		}
	}
}
