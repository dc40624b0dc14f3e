/*
 * Tests that serve a red PNG from a local HTTP server, or point at a closed port, and drive
 * UrlImageView, or a Request through a Channel, checking that a URL's image is fetched once,
 * written into the cache directory and then shown from it. A failed download and a request for an
 * image already cached both end with status LOADED. Loading finishes later, so the tests wait on a
 * latch or poll the view.
 */
package com.fenvilix.lib.img;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.app.myidol.GameHost;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** The ad icons' loader: a URL's image loaded once, then kept; a failed load shows nothing. */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

	/** An icon view on a screen, as top.xml has them. */
	private static UrlImageView icon(Activity screen) {
		// Attributes are null; setting the view as the whole content attaches it to the screen.
		UrlImageView view = new UrlImageView(screen, null);
		screen.setContentView(view);
		return view;
	}

	@Test
	public void imageIsLoadedOnceThenServedFromTheCache() throws Exception {
		// Width 8 and height 6 differ, so the checks on the shown bitmap and the cached file can
		// tell them apart.
		Bitmap red = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		red.compress(Bitmap.CompressFormat.PNG, 100, png);
		AtomicInteger hits = new AtomicInteger();
		// Port 0 lets the system choose a free port, read back when building the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			// The hit count proves the second view's load never reached the server.
			hits.incrementAndGet();
			exchange.sendResponseHeaders(200, png.size());
			exchange.getResponseBody().write(png.toByteArray());
			exchange.close();
		});
		server.start();
		try {
			String url = "http://localhost:" + server.getAddress().getPort() + "/icon1.png";
			Activity screen = Robolectric.setupActivity(Activity.class);
			UrlImageView view = icon(screen);
			view.setImageUrl(url);
			// Polls up to ten seconds for the drawable to appear.
			GameHost.waitUntil(() -> view.getDrawable() != null, 10);
			Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
			assertEquals(8, shown.getWidth());
			assertEquals(Color.RED, shown.getPixel(3, 3));

			UrlImageView again = icon(screen);
			again.setImageUrl(url);
			// The second view has its drawable right after setImageUrl with no wait, and the
			// server saw one request, so it came from the cache.
			assertNotNull(again.getDrawable());
			assertEquals(1, hits.get());

			// Exactly one file lands in the cache directory, and it decodes back to the 6-pixel
			// height.
			File[] files = screen.getCacheDir().listFiles();
			assertEquals(1, files.length);
			assertEquals(6, BitmapFactory.decodeFile(files[0].getPath()).getHeight());
		} finally {
			// Runs even when an assert fails, so the server never outlives the test.
			server.stop(0);
		}
	}

	@Test
	public void failedLoadEndsLoadedWithNothingShown() throws Exception {
		// Binding port 0 and then closing leaves a port nothing listens on, so a connection to it
		// is refused.
		ServerSocket closed = new ServerSocket(0);
		String url = "http://localhost:" + closed.getLocalPort() + "/icon2.png";
		closed.close();
		Activity screen = Robolectric.setupActivity(Activity.class);

		CountDownLatch done = new CountDownLatch(1);
		// The third argument runs when the request finishes; counting the latch down lets the test
		// wait up to ten seconds.
		Request request = new Request(url, screen.getCacheDir(), done::countDown);
		new Channel(1).putRequest(request);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertEquals(Request.Status.LOADED, request.getStatus());
		// The failed download still ends LOADED, with nothing cached for the URL.
		assertNull(ImageCache.getImage(screen.getCacheDir(), url));

		UrlImageView view = icon(screen);
		view.setImageUrl(url);
		// Two seconds pass and the view still shows nothing.
		GameHost.waitUntil(() -> false, 2);
		assertNull(view.getDrawable());
	}

	@Test
	public void requestForACachedImageEndsLoaded() throws Exception {
		Activity screen = Robolectric.setupActivity(Activity.class);
		String url = "http://localhost/icon3.png";
		// The bitmap is saved straight into the cache before any request, and no server runs in
		// this test.
		ImageCache.saveBitmap(screen.getCacheDir(), url, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));

		CountDownLatch done = new CountDownLatch(1);
		Request request = new Request(url, screen.getCacheDir(), done::countDown);
		new Channel(1).putRequest(request);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertEquals(Request.Status.LOADED, request.getStatus());
	}
}
