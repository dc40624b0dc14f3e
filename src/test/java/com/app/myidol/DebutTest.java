/*
 * Tests the debut screen (ShukazyoActivity) and the debut history screen (RirekiActivity) under
 * Robolectric. Each test calls GameHost.start() first, because the screens keep static flags that
 * would otherwise carry over from an earlier test. It then sets the save data through PrefDAO,
 * GameHost.raise or the DB, builds the activity and drives it with clicks and dialog answers. It
 * checks the results in the prefs, the history table and the views. Game time only passes inside
 * GameHost.waitUntil, which sleeps on the wall clock and advances the main looper by the same
 * amount.
 */
package com.app.myidol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.myidol.activities.RirekiActivity;
import com.app.myidol.activities.ShukazyoActivity;
import com.app.myidol.db.DB;
import com.app.myidol.db.PrefDAO;
import com.app.myidol.db.Sound;
import com.fenvilix.lib.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

/** The debut screen and the history of debuts. */
@RunWith(RobolectricTestRunner.class)
public class DebutTest {

	@Test
	public void debutAddsFansAndWritesHistory() {
		Context ctx = GameHost.start();
		// a rank B idol: 300 + 60 + 80 = 440
		GameHost.raise(ctx, 4, 300, 60, 80);
		// This must come after raise, which always sets status 2; status 3 is the state the debut
		// screen expects.
		PrefDAO.setStatus(ctx, 3);
		PrefDAO.setMoney(ctx, 200);
		ShukazyoActivity debut = Robolectric.buildActivity(ShukazyoActivity.class).setup().get();
		// Idol id 4 is index 3 because the info list is zero-based. The int cast truncates, so an
		// mShuka of 250 gives 250 * 1.2f = 300.
		int fans = (int) ((Integer) Util.mMonstersInfo.get(3).get("mShuka") * 1.2f);
		assertEquals(fans + "人", ((TextView) debut.findViewById(R.id.assessment)).getText().toString());

		// The button only opens a confirmation dialog; the debut happens when its positive button
		// is pressed.
		debut.findViewById(R.id.shuka_btn).performClick();
		GameHost.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(200 + fans, PrefDAO.getMoney(ctx));
		assertEquals(0, PrefDAO.getStatus(ctx));
		// After the debut, the debut music's player is left at volume 0.
		assertEquals(0f, shadowOf(Sound.shukazyo_bgm._mp).getLeftVolume(), 0);

		// Exactly one history row is expected, and its price column holds the same fan count that
		// was shown and added to the money.
		Cursor c = new DB(ctx).select_shuka_monster00();
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(4, c.getInt(c.getColumnIndex("monster_id")));
		assertEquals(Util.mMonstersInfo.get(3).get("mName"), c.getString(c.getColumnIndex("name")));
		assertEquals("B", c.getString(c.getColumnIndex("rank")));
		assertEquals(300, c.getInt(c.getColumnIndex("life")));
		assertEquals(fans, c.getInt(c.getColumnIndex("price")));
		c.close();
	}

	@Test
	public void debutLeftAndComeBackToGoesOnWhereItWas() throws InterruptedException {
		Context ctx = GameHost.start();
		GameHost.raise(ctx, 4, 300, 60, 80);
		PrefDAO.setStatus(ctx, 3);
		ActivityController<ShukazyoActivity> screen = Robolectric.buildActivity(ShukazyoActivity.class).setup();
		ShukazyoActivity debut = screen.get();
		// The game view is the first child of R.id.monster. Its shadow gets no surface until
		// create() is called, which starts the drawing.
		ShadowGameSurface surface = Shadow.extract(((LinearLayout) debut.findViewById(R.id.monster)).getChildAt(0));
		surface.create();
		debut.findViewById(R.id.shuka_btn).performClick();
		GameHost.answer(AlertDialog.BUTTON_POSITIVE);
		GameHost.waitUntil(() -> false, 1);

		// away for 5 s: the frames wait, so a second after the return the 5.5 s fade is not over
		screen.pause().stop();
		// After destroy, lockCanvas returns null, so the game cannot draw while the screen is
		// left.
		surface.destroy();
		// This is a real sleep because the game loop times its frames by the wall clock. The time
		// away then counts unless the game pauses its frames.
		Thread.sleep(5000);
		screen.restart().resume();
		surface.create();
		View letter = debut.findViewById(R.id.letter_lay);
		GameHost.waitUntil(() -> false, 1);
		assertEquals(View.INVISIBLE, letter.getVisibility());
		// This waits up to 6 s more, which is enough for the rest of the fade.
		GameHost.waitUntil(() -> letter.getVisibility() == View.VISIBLE, 6);
		assertEquals(View.VISIBLE, letter.getVisibility());
	}

	/**
	 * Throws ClassCastException if the view with that id is not a TextView.
	 */
	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void historyPagesThroughDebutsAndOpensEachLetter() {
		Context ctx = GameHost.start();
		DB db = new DB(ctx);
		// Seven debuts with prices 1001 to 1007, so slot l1 on page one shows 1001人.
		for (int id = 1; id <= 7; id++) {
			db.insert_shuka_monster(id, (String) Util.mMonstersInfo.get(id - 1).get("mName"), "C", 100 + id, 20, 50, 1000 + id);
		}
		db.close();
		// another idol is being raised now
		GameHost.raise(ctx, 14, 10, 5, 50);
		RirekiActivity history = Robolectric.buildActivity(RirekiActivity.class).setup().get();
		View screen = history.getWindow().getDecorView();
		View slot1 = history.findViewById(R.id.l1);
		// With slot l6 filled on page one and only slot l1 filled on page two, the page size is 6,
		// so 7 rows make 2 pages.
		assertEquals("1/2", text(screen, R.id.page));
		assertEquals(View.VISIBLE, history.findViewById(R.id.l6).getVisibility());
		assertEquals("1001人", text(slot1, R.id.price));

		GameHost.waitUntil(() -> false, 1);
		history.findViewById(R.id.next).performClick();
		assertEquals("2/2", text(screen, R.id.page));
		// Index 6 is idol id 7, the only debut on page two.
		assertEquals(Util.mMonstersInfo.get(6).get("mName"), text(slot1, R.id.name));
		assertEquals(View.INVISIBLE, history.findViewById(R.id.l2).getVisibility());

		// the letter is the tapped idol's, signed by her
		slot1.performClick();
		View letter = history.findViewById(R.id.letter_lay);
		assertEquals(View.VISIBLE, letter.getVisibility());
		// The letter is picked by the idol's index in R.array.letter, which is id minus 1.
		assertEquals(ctx.getResources().getStringArray(R.array.letter)[6], text(letter, R.id.letter_txt));
		assertEquals(Util.mMonstersInfo.get(6).get("mName") + " by", text(letter, R.id.letter_from));

		// while the letter is open, the pages stay
		GameHost.waitUntil(() -> false, 2);
		history.findViewById(R.id.back).performClick();
		assertEquals("2/2", text(screen, R.id.page));
		letter.performClick();
		assertEquals(View.INVISIBLE, letter.getVisibility());
		// With the letter closed, back works again and returns to page one.
		history.findViewById(R.id.back).performClick();
		assertEquals("1/2", text(screen, R.id.page));
		assertTrue(text(slot1, R.id.name).equals(Util.mMonstersInfo.get(0).get("mName")));
	}
}
