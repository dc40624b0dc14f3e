/*
 * Tests, under Robolectric, the egg shop (TamagoyaActivity), hatching at home, the family tree
 * (JukeizuActivity) and the picture book (ZukanActivity, MoreActivity). Each test starts from
 * GameHost.start(), which resets the static flags and loads the game data. It then sets the prefs,
 * opens a screen and presses its buttons. Buying is checked through the prefs it writes; a refusal
 * is checked by comparing a full snapshot of the prefs taken before and after. The family tree and
 * the picture book are checked through the intents they start, which are then used to build the
 * next screen.
 */
package com.app.myidol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.myidol.activities.JukeizuActivity;
import com.app.myidol.activities.MainActivity;
import com.app.myidol.activities.MoreActivity;
import com.app.myidol.activities.TamagoyaActivity;
import com.app.myidol.activities.ZukanActivity;
import com.app.myidol.db.PrefDAO;
import com.fenvilix.lib.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The egg shop, hatching its egg at home, the family tree and the picture book. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	/** Opens the egg shop over the home screen and presses button id of egg no. */
	private static TamagoyaActivity press(int no, int id) {
		// Each call builds a new shop. The row at child index no of egg_list is egg no, counted
		// from 0.
		TamagoyaActivity shop = Robolectric.buildActivity(TamagoyaActivity.class).setup().get();
		((LinearLayout) shop.findViewById(R.id.egg_list)).getChildAt(no).findViewById(id).performClick();
		return shop;
	}

	@Test
	public void buyingTheFirstEggStartsRaisingIt() {
		Context ctx = GameHost.start();
		Robolectric.buildActivity(MainActivity.class).setup();
		TamagoyaActivity shop = press(0, R.id.buy_btn);
		GameHost.answer(AlertDialog.BUTTON_POSITIVE);
		// Buying the first egg is expected to leave the money at exactly 0.
		assertEquals(0, PrefDAO.getMoney(ctx));
		// Status 1 is an egg bought but not yet hatched; the hatching test below moves it from 1
		// to 2.
		assertEquals(1, PrefDAO.getStatus(ctx));
		assertEquals(1, PrefDAO.getEggId(ctx));
		assertEquals(1, PrefDAO.getMonsterId(ctx));
		// These starting stats match what GameHost.raise writes for a new idol: manpuku 6 and
		// stamina 10.
		assertEquals(10, PrefDAO.getLife(ctx));
		assertEquals(5, PrefDAO.getPower(ctx));
		assertEquals(50, PrefDAO.getShitsuke(ctx));
		assertEquals(6, PrefDAO.getManpuku(ctx));
		assertEquals(10, PrefDAO.getStamina(ctx));
		// A purchase closes the shop.
		assertTrue(shop.isFinishing());

		// the second egg starts from its own first idol
		PrefDAO.setStatus(ctx, 0);
		// 3000 is enough for egg 1, while 2999 is refused below, so that egg costs exactly 3000
		// here.
		PrefDAO.setMoney(ctx, 3000);
		press(1, R.id.buy_btn);
		GameHost.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(8, PrefDAO.getMonsterId(ctx));
		assertEquals(2, PrefDAO.getEggId(ctx));
	}

	@Test
	public void buyingIsRefusedWhileRaisingOrShortOfFans() {
		Context ctx = GameHost.start();
		Robolectric.buildActivity(MainActivity.class).setup();
		PrefDAO.setStatus(ctx, 1);
		// This is a copy of every pref. The equality check below proves that a refusal writes
		// nothing.
		Map<String, Object> before = GameHost.prefs(ctx);
		press(0, R.id.buy_btn);
		AlertDialog refusal = (AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
		// The refusal dialog hides its positive button, so there is nothing to confirm.
		assertEquals(View.GONE, refusal.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
		assertEquals(before, GameHost.prefs(ctx));

		PrefDAO.setStatus(ctx, 0);
		PrefDAO.setMoney(ctx, 2999);
		before = GameHost.prefs(ctx);
		press(1, R.id.buy_btn);
		refusal = (AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
		assertEquals(View.GONE, refusal.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
		assertEquals(before, GameHost.prefs(ctx));
	}

	@Test
	public void tappingTheBoughtEggHatchesIt() {
		Context ctx = GameHost.start();
		PrefDAO.setEggId(ctx, 1);
		PrefDAO.setMonsterId(ctx, 1);
		PrefDAO.setStatus(ctx, 1);
		// home() waits for the game data and gives the game view its surface, so taps reach a
		// running game.
		SurfaceView surface = GameHost.surfaceView(GameHost.home().get());
		float scale = surface.getWidth() / 640f;
		// Coordinates are in a 640-wide layout scaled to the view, so on a 1280-px-wide view the
		// scale is 2 and the tap lands at y 1060.
		GameHost.tap(surface, surface.getWidth() / 2f, 530 * scale);
		// Hatching runs on game time, so this lets up to 40 s pass and stops as soon as the status
		// becomes 2.
		GameHost.waitUntil(() -> PrefDAO.getStatus(ctx) == 2, 40);
		assertEquals(2, PrefDAO.getStatus(ctx));
		assertEquals(1, PrefDAO.getAddedMonster(ctx, 0));
		assertEquals(1, PrefDAO.getMonsterCount(ctx));
		// Hatching is expected to schedule five alarms.
		assertEquals(5, shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
	}

	@Test
	public void familyTreeOpensWithTheEggsFoundMonsters() {
		Context ctx = GameHost.start();
		PrefDAO.setAddedMonster(ctx, 0);
		PrefDAO.setAddedMonster(ctx, 3);
		PrefDAO.setAddedMonster(ctx, 9);
		// Pressing jukeizu_btn on egg 0 starts the tree for a result. The intent carries the egg
		// number and a count of found monsters, which is expected to be 2 of the three set above.
		Intent tree = shadowOf(press(0, R.id.jukeizu_btn)).getNextStartedActivityForResult().intent;
		assertEquals(JukeizuActivity.class.getName(), tree.getComponent().getClassName());
		assertEquals(0, tree.getIntExtra("no", -1));
		assertEquals(2, tree.getIntExtra("comp", -1));
		// Opening the tree sets this shared static flag, which is why GameHost.start resets it.
		assertEquals(1, TamagoyaActivity.mSubTamagoya);

		JukeizuActivity jukeizu = Robolectric.buildActivity(JukeizuActivity.class, tree).setup().get();
		assertEquals("2", ((TextView) jukeizu.findViewById(R.id.comp)).getText().toString());
		assertEquals("", ((TextView) jukeizu.findViewById(R.id.monster4)).getText().toString());
		// Unfound entries show ？？？, while the monster4 label is expected to be empty.
		assertEquals("？？？", ((TextView) jukeizu.findViewById(R.id.monster2)).getText().toString());
	}

	@Test
	public void pictureBookOpensOnlyFoundMonsters() {
		Context ctx = GameHost.start();
		PrefDAO.setAddedMonster(ctx, 2);
		ZukanActivity book = Robolectric.buildActivity(ZukanActivity.class).setup().get();
		View grid = book.findViewById(R.id.zukan_grid);
		((android.view.ViewGroup) grid).getChildAt(0).performClick();
		// Index 0 has not been found, so tapping it starts nothing.
		assertNull(shadowOf(book).getNextStartedActivityForResult());

		((android.view.ViewGroup) grid).getChildAt(2).performClick();
		Intent more = shadowOf(book).getNextStartedActivityForResult().intent;
		assertEquals(MoreActivity.class.getName(), more.getComponent().getClassName());
		assertEquals(2, more.getIntExtra("no", -1));
		String name = (String) Util.mMonstersInfo.get(2).get("mName");
		assertEquals(name, more.getStringExtra("name"));

		MoreActivity page = Robolectric.buildActivity(MoreActivity.class, more).setup().get();
		// The page shows the zero-based index 2 as the one-based, two-digit No.03.
		assertEquals("No.03", ((TextView) page.findViewById(R.id.no)).getText().toString());
		assertEquals(name, ((TextView) page.findViewById(R.id.name)).getText().toString());
	}
}
