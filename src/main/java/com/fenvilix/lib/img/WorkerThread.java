/*
 * Runs forever on a background thread, taking Requests from a Channel one by one. When ImageCache
 * still holds a live bitmap for the URL, the request is finished at once. Otherwise the image is
 * downloaded over HTTP, decoded and saved to the cache. Either way the request is marked LOADED
 * and its callback runs on this thread, even when the download failed.
 */
package com.fenvilix.lib.img;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;

public final class WorkerThread extends Thread {

	private final Channel mChannel;

	public WorkerThread(String threadName, Channel channel) {
		super(threadName);
		this.mChannel = channel;
	}

	/**
	 * Connect and read each time out after 60 seconds. decodeStream gives null for data it cannot
	 * decode; the connection is disconnected and the stream closed in finally.
	 */
	private Bitmap getBitmapFromURL(String strUrl) throws IOException {
		HttpURLConnection con = null;
		InputStream is = null;
		try {
			con = (HttpURLConnection) new URL(strUrl).openConnection();
			con.setUseCaches(true);
			con.setRequestMethod("GET");
			con.setReadTimeout(1000 * 60);
			con.setConnectTimeout(1000 * 60);
			con.connect();
			is = con.getInputStream();

			return BitmapFactory.decodeStream(is);

		} finally {
			try {
				if (con != null)
					con.disconnect();
				if (is != null)
					is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Any exception or OutOfMemoryError yields null, while a null decode yields a reference whose
	 * get() is null; run checks both.
	 */
	private SoftReference<Bitmap> getImage(String url) {
		SoftReference<Bitmap> ref = null;
		try {
			ref = new SoftReference<Bitmap>(getBitmapFromURL(url));
		} catch (Exception e) {
			e.printStackTrace();
			ref = null;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			ref = null;
		}
		return ref;
	}

	public void run() {

		while (true) {
			Request request = mChannel.takeRequest();
			request.setStatus(Request.Status.LOADING);
			SoftReference<Bitmap> ref = ImageCache.getImage(request.getCacheDir(), request.getUrl());

			// キャッシュ済みなら読み込み済みとして次のリクエストへ
			if (ref != null && ref.get() != null) {
				request.setStatus(Request.Status.LOADED);
				request.getRunnable().run();
				continue;
			}

			ref = getImage(request.getUrl());

			if (ref != null && ref.get() != null) {
				ImageCache.saveBitmap(request.getCacheDir(), request.getUrl(), ref.get());
			}

			// This is reached after a failed download as well, so callbacks cannot take LOADED to
			// mean the image is in the cache.
			request.setStatus(Request.Status.LOADED);
			request.getRunnable().run();
		}
	}
}
