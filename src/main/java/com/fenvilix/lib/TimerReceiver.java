/*
 * Handles the alarms that Util sets, each carrying its number in the TIMER extra. Evolution sets a
 * flag and notifies, and the limit moves the status to 3, after which every later alarm is
 * ignored. The hourly change adjusts hunger and stamina and re-arms itself, while any other number
 * is a U timer at index timer − 3, which sets a flag, stores the time and re-arms itself. Every
 * notification uses one tag and id, so a newer one replaces the one shown.
 */
package com.fenvilix.lib;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.app.myidol.R;
import com.app.myidol.db.PrefDAO;

/**
 * Receives the alarms that Util arms. Each acts only while an idol is being raised (status 2).
 */
public class TimerReceiver extends BroadcastReceiver {

	static final String TIMER = "timer";
	private static final String CHANNEL = "myidol";

	@Override
	public void onReceive(Context ctx, Intent intent) {
		if (PrefDAO.getStatus(ctx) != 2) {
			return;
		}
		int timer = intent.getIntExtra(TIMER, -1);
		long now = System.currentTimeMillis();
		if (timer == Util.TIMER_SHINKA) {
			PrefDAO.setMonsterShinka(ctx, 1);
			notify(ctx, "偶像好像要进化了！");
		} else if (timer == Util.TIMER_LIMIT) {
			PrefDAO.setStatus(ctx, 3);
			notify(ctx, "偶像的出道极限时间到了。");
		} else if (timer == Util.TIMER_CHANGE) {
			// Hunger stops at 0 and stamina at 10; for example, hunger 6 and stamina 10 become 5
			// and 10.
			PrefDAO.setManpuku(ctx, Math.max(PrefDAO.getManpuku(ctx) - 1, 0));
			PrefDAO.setStamina(ctx, Math.min(PrefDAO.getStamina(ctx) + 1, 10));
			// The time is stored before re-arming because setChangeTimer reads it, so the next
			// change comes one hour from now.
			PrefDAO.setChangeTime(ctx, now);
			Util.setChangeTimer(ctx);
		} else {
			int no = timer - Util.TIMER_U;
			PrefDAO.setMonsterU(ctx, 1);
			PrefDAO.setUTime(ctx, no, now);
			// With minutes 0 and no reset, this uses the time just stored, so U timer 0 fires
			// again 180 minutes later and U timer 1 300 minutes later.
			Util.setUTimer(ctx, no, 0, 0);
			notify(ctx, "偶像想洗澡了。");
		}
	}

	/** A notification with that line, opening the game as its launcher icon does when tapped. */
	private void notify(Context ctx, String text) {
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// Creating a channel that already exists changes nothing, so calling this on every
		// notification is harmless.
		nm.createNotificationChannel(new NotificationChannel(CHANNEL, ctx.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		Intent open = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		Notification n = new Notification.Builder(ctx, CHANNEL)
				.setSmallIcon(R.drawable.icon_rea)
				.setContentTitle(ctx.getString(R.string.app_name))
				.setContentText(text)
				.setContentIntent(PendingIntent.getActivity(ctx, 0, open, PendingIntent.FLAG_IMMUTABLE))
				.setAutoCancel(true)
				.build();
		nm.notify(CHANNEL, 0, n);
	}
}
