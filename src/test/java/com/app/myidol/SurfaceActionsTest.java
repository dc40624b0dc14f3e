package com.app.myidol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.SurfaceView;

import com.app.myidol.activities.MainActivity;
import com.app.myidol.db.PrefDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

/** The five actions of the game view, each started from its button, and what they store. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SurfaceActionsTest {

	private Context ctx;
	private SurfaceView surface;
	private Map<String, Object> before;

	private int changed(String key) {
		return (Integer) GameHost.prefs(ctx).getOrDefault(key, 0) - (Integer) before.getOrDefault(key, 0);
	}

	private void tapAction(int n) {
		before = GameHost.prefs(ctx);
		GameHost.tapAction(surface, n);
		assertEquals(1, MainActivity.ACTION);
	}

	/** A tap on the idol ends the action at once; the buttons wait for her state mark to go. */
	private void endAction() {
		GameHost.tap(surface, surface.getWidth() / 2f, surface.getHeight() / 2f);
		GameHost.waitUntil(() -> MainActivity.ACTION == 0, 10);
		assertEquals(0, MainActivity.ACTION);
	}

	@Test
	public void eachActionChangesTheStoredStats() {
		ctx = GameHost.start();
		GameHost.raise(ctx, 1, 100, 20, 70);
		PrefDAO.setStamina(ctx, 5);
		surface = GameHost.surfaceView(GameHost.home().get());

		// play: the toy is dragged and let go, which feeds her
		tapAction(0);
		GameHost.tap(surface, surface.getWidth() / 2f, surface.getHeight() / 2f);
		assertEquals(2, changed("Manpuku"));
		endAction();

		tapAction(1);
		assertEquals(-1, changed("Stamina"));
		assertEquals(1, changed("TotalRun"));
		assertEquals(1, changed("TotalStamina"));
		assertTrue(changed("Life") >= 10 && changed("Life") <= 18);
		assertTrue(changed("Shitsuke") >= 1 && changed("Shitsuke") <= 2);
		endAction();

		tapAction(2);
		assertEquals(-1, changed("Stamina"));
		assertEquals(1, changed("TotalWaza"));
		assertTrue(changed("Power") >= 1 && changed("Power") <= 3);
		assertTrue(changed("Shitsuke") >= 1 && changed("Shitsuke") <= 2);
		endAction();

		tapAction(3);
		assertEquals(-2, changed("Stamina"));
		assertEquals(2, changed("TotalStamina"));
		if (changed("Life") > 0) {
			assertTrue(changed("Power") >= 3 && changed("Shitsuke") >= 2);
		} else {
			assertTrue(changed("Shitsuke") <= -7 && changed("Shitsuke") >= -10);
		}
		endAction();

		// a bath washes only an idol that needs it
		tapAction(4);
		assertEquals(0, changed("Shitsuke"));
		endAction();

		// with 1 stamina left, the live button does nothing
		GameHost.tapAction(surface, 3);
		assertEquals(0, MainActivity.ACTION);

		PrefDAO.setMonsterU(ctx, 1);
		tapAction(4);
		assertEquals(5, changed("Shitsuke"));
		assertEquals(0, PrefDAO.getMonsterU(ctx));
	}
}
