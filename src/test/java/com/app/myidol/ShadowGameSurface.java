package com.app.myidol;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;

/**
 * The host's part that Robolectric leaves out: a surface for SurfaceView. Once create() is called
 * (the compositor has made the surface), the holder's callbacks hear of it and lockCanvas gives a
 * Canvas on a Bitmap of the view's size, which the view shows where the device would.
 */
@Implements(SurfaceView.class)
public class ShadowGameSurface extends ShadowSurfaceView {

	@RealObject
	private SurfaceView view;
	private final Holder holder = new Holder();
	private Bitmap frame = null;

	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Implementation
	protected void dispatchDraw(Canvas canvas) {
		if (frame != null) {
			canvas.drawBitmap(frame, 0, 0, null);
		}
	}

	public void create() {
		frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
	}

	/** The compositor takes the surface back, as when the screen is left. */
	public void destroy() {
		frame = null;
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			callback.surfaceDestroyed(holder);
		}
	}

	private class Holder extends FakeSurfaceHolder {
		@Override
		public Canvas lockCanvas() {
			return frame == null ? null : new Canvas(frame);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
		}
	}
}
