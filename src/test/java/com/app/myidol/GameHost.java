package com.app.myidol;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;

import com.app.myidol.activities.MainActivity;
import com.app.myidol.activities.ShukazyoActivity;
import com.app.myidol.activities.TamagoyaActivity;
import com.app.myidol.db.PrefDAO;
import com.app.myidol.db.Sound;
import com.app.myidol.view.MonsterSurface;
import com.fenvilix.lib.Util;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * What the device does around the game in the tests and the start: media info for MediaPlayer,
 * the surface of the game view, the time that passes and the user's taps.
 */
public final class GameHost {

	/**
	 * Every sound plays for one second. The screens' shared flags outlive a test, so they start
	 * as a new process has them; the data and sounds are loaded as the home screen loads them.
	 */
	public static Context start() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		MainActivity.STOP = 0;
		MainActivity.ACTION = 0;
		MonsterSurface.SHOW_WINDOW = 0;
		MonsterSurface.mPattern = 1;
		MonsterSurface.mShinkaId = 0;
		ShukazyoActivity.mSubShukazyo = 0;
		TamagoyaActivity.mSubTamagoya = 0;
		Context ctx = RuntimeEnvironment.getApplication();
		Util.setInfo(ctx);
		Sound.preloadAll(ctx);
		PrefDAO.setBootInit(ctx, true);
		return ctx;
	}

	/** An idol of that id being raised, as a hatched egg leaves her, with the given stats. */
	public static void raise(Context ctx, int monsterId, int life, int power, int shitsuke) {
		PrefDAO.setEggId(ctx, (Integer) Util.mMonstersInfo.get(monsterId - 1).get("mEgg"));
		PrefDAO.setMonsterId(ctx, monsterId);
		PrefDAO.setLife(ctx, life);
		PrefDAO.setPower(ctx, power);
		PrefDAO.setShitsuke(ctx, shitsuke);
		PrefDAO.setManpuku(ctx, 6);
		PrefDAO.setStamina(ctx, 10);
		PrefDAO.setEggTime(ctx, System.currentTimeMillis());
		PrefDAO.setChangeTime(ctx, System.currentTimeMillis());
		PrefDAO.setStatus(ctx, 2);
	}

	public static Map<String, Object> prefs(Context ctx) {
		return new HashMap<String, Object>(ctx.getSharedPreferences("myidol", Context.MODE_PRIVATE).getAll());
	}

	/**
	 * Lets the game's time pass until done says so, at most seconds. The game loop times its frames
	 * by the wall clock, so the looper's clock goes on with it.
	 */
	public static void waitUntil(BooleanSupplier done, int seconds) {
		for (int i = 0; i < seconds * 50 && !done.getAsBoolean(); i++) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** Starts the home screen, waits for the game data, and gives the game view its surface. */
	public static ActivityController<MainActivity> home() {
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		LinearLayout monster = home.get().findViewById(R.id.monster);
		waitUntil(() -> monster.getChildCount() > 0, 10);
		shadowOf(Looper.getMainLooper()).idle();
		surface(home.get()).create();
		waitUntil(() -> false, 1);
		return home;
	}

	public static SurfaceView surfaceView(MainActivity home) {
		return (SurfaceView) ((LinearLayout) home.findViewById(R.id.monster)).getChildAt(0);
	}

	public static ShadowGameSurface surface(MainActivity home) {
		return (ShadowGameSurface) Shadow.extract(surfaceView(home));
	}

	/** A finger put down at x, y of the view and lifted there. */
	public static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps action button n (0 play, 1 run, 2 lesson, 3 live, 4 bath) at the bottom of the game view. */
	public static void tapAction(SurfaceView surface, int n) {
		float scale = surface.getWidth() / 640f;
		tap(surface, (5 + 126 * n + 58) * scale, surface.getHeight() - 50 * scale);
	}

	/** Presses the button of the dialog shown last. */
	public static void answer(int which) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
