package com.fenvilix.lib.img;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Loaded images, kept in memory and as files in the cache folder, by URL.
 */
public final class ImageCache {

	private static final HashMap<String, SoftReference<Bitmap>> sCache = new HashMap<String, SoftReference<Bitmap>>();

	private static File getFile(File cacheDir, String url) {
		return new File(cacheDir, Integer.toHexString(url.hashCode()) + ".png");
	}

	/** The image kept for url, from memory or else from its file, or null. */
	public static synchronized SoftReference<Bitmap> getImage(File cacheDir, String url) {
		SoftReference<Bitmap> ref = sCache.get(url);
		if (ref != null && ref.get() != null) {
			return ref;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(getFile(cacheDir, url).getPath());
		if (bitmap == null) {
			return null;
		}
		ref = new SoftReference<Bitmap>(bitmap);
		sCache.put(url, ref);
		return ref;
	}

	public static synchronized void saveBitmap(File cacheDir, String url, Bitmap bitmap) {
		sCache.put(url, new SoftReference<Bitmap>(bitmap));
		try {
			FileOutputStream out = new FileOutputStream(getFile(cacheDir, url));
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
