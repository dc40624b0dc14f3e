/*
 * Robolectric tests that arm each of the game's alarms through Util, read back the single alarm
 * scheduled, and fire it by handing its saved intent straight to a new TimerReceiver. Stored
 * preferences taken before and after the receiver runs are compared, so each test states exactly
 * which values an alarm changes. setUp gives every test a raised idol and the shadow alarm
 * manager. arm clears all timers first so each alarm is read alone.
 */
package com.fenvilix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.app.myidol.GameHost;
import com.app.myidol.db.PrefDAO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The game's alarms: when each is due and what it changes when it fires. */
@RunWith(RobolectricTestRunner.class)
public class TimerTest {

	/**
	 * Trigger times are in milliseconds, so times given in minutes are scaled by this.
	 */
	private static final long MINUTE = 60 * 1000L;
	private Context ctx;
	private ShadowAlarmManager alarms;

	@Before
	public void setUp() {
		ctx = GameHost.start();
		GameHost.raise(ctx, 1, 100, 20, 60);
		alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
	}

	/** Arms one timer alone and gives its alarm. */
	private ShadowAlarmManager.ScheduledAlarm arm(Runnable setTimer) {
		// Clearing every timer first leaves the scheduled list holding only the one just set,
		// which the size check of 1 depends on.
		Util.cancelTimerAll(ctx, 1);
		setTimer.run();
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		assertEquals(1, scheduled.size());
		return scheduled.get(0);
	}

	/** Fires the alarm, handing its intent to the receiver it names, and gives the stored values that it changed. */
	private Map<String, Object> fire(ShadowAlarmManager.ScheduledAlarm alarm) {
		Map<String, Object> before = GameHost.prefs(ctx);
		// The alarm's PendingIntent is read back through its shadow instead of being sent, so the
		// receiver runs at once on this thread.
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(TimerReceiver.class.getName(), intent.getComponent().getClassName());
		new TimerReceiver().onReceive(ctx, intent);
		// Copy the after-state, then drop each entry equal to its earlier value; what remains is
		// the keys added or changed, with their new values, while keys the receiver removed would
		// not appear.
		Map<String, Object> changed = new HashMap<String, Object>(GameHost.prefs(ctx));
		changed.entrySet().removeIf(e -> e.getValue().equals(before.get(e.getKey())));
		return changed;
	}

	/** The one notification shown opens the game as its launcher icon does, bringing a running game back. */
	private void assertNotifiedOpeningTheGame() {
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		assertEquals(1, shown.size());
		// filterEquals compares action, data, type, class and categories but not extras, so only
		// those must match the launcher's intent.
		Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		assertTrue(launch.filterEquals(shadowOf(shown.get(0).contentIntent).getSavedIntent()));
		// Clearing the notifications makes the next check count only new ones.
		nm.cancelAll();
	}

	@Test
	public void evolutionIsDueAThirdOfTheEggsLimitAfterBirthOrLastEvolution() {
		PrefDAO.setEggTime(ctx, 1000000L);
		PrefDAO.setShinkaTime(ctx, 5000000L);
		assertEquals(1000000L + 480 * MINUTE, arm(() -> Util.setShinkaTimer(ctx, 0)).triggerAtTime);
		assertEquals(5000000L + 480 * MINUTE, arm(() -> Util.setShinkaTimer(ctx, 1)).triggerAtTime);
		PrefDAO.setEggId(ctx, 2);
		// With egg 2, 960 minutes is a third of the 2880-minute limit the limit timer adds below;
		// the evolution timer with 1 counts from the stored evolution time, with 0 from the egg
		// time.
		assertEquals(5000000L + 960 * MINUTE, arm(() -> Util.setShinkaTimer(ctx, 1)).triggerAtTime);
		assertEquals(PrefDAO.getEggTime(ctx) + 2880 * MINUTE, arm(() -> Util.setLimitTimer(ctx)).triggerAtTime);
	}

	@Test
	public void eachAlarmChangesExactlyItsValues() {
		assertEquals(Map.of("MonsterShinka", 1), fire(arm(() -> Util.setShinkaTimer(ctx, 0))));
		assertNotifiedOpeningTheGame();

		long start = System.currentTimeMillis();
		// The start time is taken before firing, so the stored change time must be at or after it.
		Map<String, Object> changed = fire(arm(() -> Util.setChangeTimer(ctx)));
		assertEquals(5, changed.get("Manpuku"));
		// Stamina is read directly because the two changed keys are Manpuku and ChangeTime:
		// stamina was already 10 and stayed there.
		assertEquals(10, PrefDAO.getStamina(ctx));
		assertTrue((Long) changed.get("ChangeTime") >= start);
		assertEquals(2, changed.size());
		// armed again for an hour later
		assertEquals(PrefDAO.getChangeTime(ctx) + 60 * MINUTE, alarms.getNextScheduledAlarm().triggerAtTime);

		// From stamina 3 and fullness 0 one change alarm raises stamina by one to 4, and fullness
		// stays at 0 instead of going lower.
		PrefDAO.setStamina(ctx, 3);
		PrefDAO.setManpuku(ctx, 0);
		changed = fire(arm(() -> Util.setChangeTimer(ctx)));
		assertEquals(4, changed.get("Stamina"));
		assertEquals(0, PrefDAO.getManpuku(ctx));

		changed = fire(arm(() -> Util.setUTimer(ctx, 1, 0, 1)));
		assertEquals(1, changed.get("MonsterU"));
		// Besides MonsterU one more stored value changes; after firing, the timer is armed again
		// 300 minutes after the stored time for index 1.
		assertEquals(2, changed.size());
		assertEquals(PrefDAO.getUTime(ctx, 1) + 300 * MINUTE, alarms.getNextScheduledAlarm().triggerAtTime);
		assertNotifiedOpeningTheGame();

		assertEquals(Map.of("Status", 3), fire(arm(() -> Util.setLimitTimer(ctx))));
		assertNotifiedOpeningTheGame();
	}

	@Test
	public void noAlarmActsUnlessAnIdolIsRaised() {
		// Under each of these three statuses every one of the four alarms fires without changing
		// any stored value.
		for (int status : new int[] {0, 1, 3}) {
			PrefDAO.setStatus(ctx, status);
			// fire still checks that the intent names TimerReceiver, so each alarm is armed even
			// when it acts on nothing.
			assertEquals(Map.of(), fire(arm(() -> Util.setShinkaTimer(ctx, 0))));
			assertEquals(Map.of(), fire(arm(() -> Util.setLimitTimer(ctx))));
			assertEquals(Map.of(), fire(arm(() -> Util.setChangeTimer(ctx))));
			assertEquals(Map.of(), fire(arm(() -> Util.setUTimer(ctx, 0, 0, 0))));
		}
	}
}
