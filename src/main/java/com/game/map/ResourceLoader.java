package com.game.map;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * A resource pack: a folder on the classpath named like the pack, so "/data.z1" holds
 * "/data.z1/goods.xls".
 */
public final class ResourceLoader {
	private String packPath;

	public ResourceLoader(String packPath) {
		this.packPath = packPath;
	}

	/**
	 * Returns the file's bytes, or null when the pack does not hold it.
	 */
	public final byte[] getData(String name) {
		try {
			InputStream is = getClass().getResourceAsStream(packPath + name);
			if (is == null) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = is.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			is.close();
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}

	public final Image getImage(String name) {
		byte[] data = getData(name);
		if (data == null) {
			return null;
		}
		return Image.createImage(data, 0, data.length);
	}
}
