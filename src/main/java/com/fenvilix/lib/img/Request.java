/*
 * Describes one image load: the URL, its cache directory and a callback to run when loading ends.
 * The status moves from WAIT to LOADING to LOADED. Its getter and setter are synchronized so a
 * loading thread and other threads see the same value.
 */
package com.fenvilix.lib.img;

import java.io.File;

public final class Request {

	public static enum Status {
		WAIT, LOADING, LOADED
	}

	private Status mStatus = Status.WAIT;
	private final String mUrl;
	private final File mCacheDir;
	private final Runnable mRunnable;

	public Request(String url, File cacheDir) {
		this.mUrl = url;
		this.mCacheDir = cacheDir;
		this.mRunnable = getDefaultRunnable();
	}

	/**
	 * A null runnable is accepted; getRunnable then returns a no-op instead.
	 */
	public Request(String url, File cacheDir, Runnable runnable) {
		this.mUrl = url;
		this.mCacheDir = cacheDir;
		this.mRunnable = runnable;
	}

	public File getCacheDir() {
		return mCacheDir;
	}

	/**
	 * Returns a new empty Runnable on each call.
	 */
	public Runnable getDefaultRunnable() {
		return new Runnable() {
			public void run() {
			}
		};
	}

	public Runnable getRunnable() {
		if (this.mRunnable != null) {
			return this.mRunnable;
		}
		return getDefaultRunnable();
	}

	public synchronized Status getStatus() {
		return mStatus;
	}

	public String getUrl() {
		return mUrl;
	}

	public synchronized void setStatus(Status status) {
		this.mStatus = status;
	}
}
