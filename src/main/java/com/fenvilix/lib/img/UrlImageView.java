package com.fenvilix.lib.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.SoftReference;

/**
 * An ImageView that shows the image at a URL, loaded in the background and kept by ImageCache.
 */
public class UrlImageView extends ImageView {

	private static Channel sChannel = null;

	public UrlImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(final String url) {
		final File cacheDir = getContext().getCacheDir();
		SoftReference<Bitmap> ref = ImageCache.getImage(cacheDir, url);
		if (ref != null && ref.get() != null) {
			setImageBitmap(ref.get());
			return;
		}
		if (sChannel == null) {
			sChannel = new Channel(2);
		}
		// The worker runs this once the load has ended, loaded or not; the view is set on the UI thread.
		sChannel.putRequest(new Request(url, cacheDir, new Runnable() {
			public void run() {
				post(new Runnable() {
					public void run() {
						SoftReference<Bitmap> loaded = ImageCache.getImage(cacheDir, url);
						if (loaded != null) {
							setImageBitmap(loaded.get());
						}
					}
				});
			}
		}));
	}
}
