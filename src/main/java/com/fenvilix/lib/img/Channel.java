package com.fenvilix.lib.img;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * The queue of image loads. Requests are put in from the UI thread, and the worker threads that it
 * starts take them one at a time.
 */
public final class Channel {

	private final LinkedBlockingQueue<Request> mQueue = new LinkedBlockingQueue<Request>();

	public Channel(int workers) {
		for (int i = 0; i < workers; i++) {
			new WorkerThread("ImageWorker-" + i, this).start();
		}
	}

	public void putRequest(Request request) {
		mQueue.add(request);
	}

	/** Blocks until a request is there. */
	public Request takeRequest() {
		while (true) {
			try {
				return mQueue.take();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
