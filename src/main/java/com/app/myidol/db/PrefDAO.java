/*
 * Wraps every saved value in static getters and setters over one private SharedPreferences file
 * named "myidol". Each value has a plain key, except the per-index ones, whose keys are a prefix
 * plus a number. Writes use apply(), which updates the in-memory copy at once and saves to disk in
 * the background, so a get right after a set sees the new value. A key that was never written
 * gives its default: 0 for most values, 1000 for Money, false for BootInit and true for AskReview.
 */
package com.app.myidol.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The game's saved state in one SharedPreferences file: what is being raised, its stats, the
 * player's fans, the timers' times and the found monsters.
 */
public class PrefDAO {

	private static SharedPreferences pref(Context ctx) {
		// The file is looked up on every call; within a process, Android hands back the same
		// cached instance for the same name.
		return ctx.getSharedPreferences("myidol", Context.MODE_PRIVATE);
	}

	public static int getStatus(Context ctx) {
		// buyEgg stores 1, TimerReceiver acts only while the status is 2, and it stores 3 when the
		// debut limit fires.
		return pref(ctx).getInt("Status", 0);
	}

	public static void setStatus(Context ctx, int value) {
		pref(ctx).edit().putInt("Status", value).apply();
	}

	public static int getEggId(Context ctx) {
		// EggId and MonsterId are 1-based; callers subtract 1 to index Util's lists.
		return pref(ctx).getInt("EggId", 0);
	}

	public static void setEggId(Context ctx, int value) {
		pref(ctx).edit().putInt("EggId", value).apply();
	}

	public static int getMonsterId(Context ctx) {
		return pref(ctx).getInt("MonsterId", 0);
	}

	public static void setMonsterId(Context ctx, int value) {
		pref(ctx).edit().putInt("MonsterId", value).apply();
	}

	public static int getLife(Context ctx) {
		return pref(ctx).getInt("Life", 0);
	}

	public static void setLife(Context ctx, int value) {
		pref(ctx).edit().putInt("Life", value).apply();
	}

	public static int getPower(Context ctx) {
		return pref(ctx).getInt("Power", 0);
	}

	public static void setPower(Context ctx, int value) {
		pref(ctx).edit().putInt("Power", value).apply();
	}

	public static int getShitsuke(Context ctx) {
		return pref(ctx).getInt("Shitsuke", 0);
	}

	public static void setShitsuke(Context ctx, int value) {
		pref(ctx).edit().putInt("Shitsuke", value).apply();
	}

	public static int getManpuku(Context ctx) {
		return pref(ctx).getInt("Manpuku", 0);
	}

	public static void setManpuku(Context ctx, int value) {
		pref(ctx).edit().putInt("Manpuku", value).apply();
	}

	public static int getStamina(Context ctx) {
		return pref(ctx).getInt("Stamina", 0);
	}

	public static void setStamina(Context ctx, int value) {
		pref(ctx).edit().putInt("Stamina", value).apply();
	}

	public static int getMoney(Context ctx) {
		// A new player starts with 1000 fans.
		return pref(ctx).getInt("Money", 1000);
	}

	public static void setMoney(Context ctx, int value) {
		pref(ctx).edit().putInt("Money", value).apply();
	}

	public static int getMonsterU(Context ctx) {
		return pref(ctx).getInt("MonsterU", 0);
	}

	public static void setMonsterU(Context ctx, int value) {
		pref(ctx).edit().putInt("MonsterU", value).apply();
	}

	public static int getMonsterShinka(Context ctx) {
		// TimerReceiver sets this to 1 when evolution is due, and buyEgg clears it.
		return pref(ctx).getInt("MonsterShinka", 0);
	}

	public static void setMonsterShinka(Context ctx, int value) {
		pref(ctx).edit().putInt("MonsterShinka", value).apply();
	}

	public static int getMonsterCount(Context ctx) {
		// setAddedMonster does not touch this count.
		return pref(ctx).getInt("MonsterCount", 0);
	}

	public static void setMonsterCount(Context ctx, int value) {
		pref(ctx).edit().putInt("MonsterCount", value).apply();
	}

	public static int getTotalRun(Context ctx) {
		return pref(ctx).getInt("TotalRun", 0);
	}

	public static void setTotalRun(Context ctx, int value) {
		pref(ctx).edit().putInt("TotalRun", value).apply();
	}

	public static int getTotalWaza(Context ctx) {
		return pref(ctx).getInt("TotalWaza", 0);
	}

	public static void setTotalWaza(Context ctx, int value) {
		pref(ctx).edit().putInt("TotalWaza", value).apply();
	}

	public static int getTotalStamina(Context ctx) {
		return pref(ctx).getInt("TotalStamina", 0);
	}

	public static void setTotalStamina(Context ctx, int value) {
		pref(ctx).edit().putInt("TotalStamina", value).apply();
	}

	public static int getBootCount(Context ctx) {
		return pref(ctx).getInt("BootCount", 0);
	}

	public static void setBootCount(Context ctx, int value) {
		pref(ctx).edit().putInt("BootCount", value).apply();
	}

	public static long getEggTime(Context ctx) {
		// Times are milliseconds since the epoch, as System.currentTimeMillis gives them; Util
		// adds minute offsets to them.
		return pref(ctx).getLong("EggTime", 0);
	}

	public static void setEggTime(Context ctx, long value) {
		pref(ctx).edit().putLong("EggTime", value).apply();
	}

	public static long getChangeTime(Context ctx) {
		return pref(ctx).getLong("ChangeTime", 0);
	}

	public static void setChangeTime(Context ctx, long value) {
		pref(ctx).edit().putLong("ChangeTime", value).apply();
	}

	public static long getShinkaTime(Context ctx) {
		return pref(ctx).getLong("ShinkaTime", 0);
	}

	public static void setShinkaTime(Context ctx, long value) {
		pref(ctx).edit().putLong("ShinkaTime", value).apply();
	}

	public static boolean getBootInit(Context ctx) {
		return pref(ctx).getBoolean("BootInit", false);
	}

	public static void setBootInit(Context ctx, boolean value) {
		pref(ctx).edit().putBoolean("BootInit", value).apply();
	}

	public static boolean getAskReview(Context ctx) {
		// True until it has been set otherwise.
		return pref(ctx).getBoolean("AskReview", true);
	}

	public static void setAskReview(Context ctx, boolean value) {
		pref(ctx).edit().putBoolean("AskReview", value).apply();
	}

	/**
	 * EndTime is written here but has no getter in this class.
	 */
	public static void setEndTime(Context ctx, long value) {
		pref(ctx).edit().putLong("EndTime", value).apply();
	}

	/** The stored time of U timer no (0 or 1). */
	public static long getUTime(Context ctx, int no) {
		// The key is "UTime" + no, so "UTime0" or "UTime1"; it is 0 until the timer is first
		// reset.
		return pref(ctx).getLong("UTime" + no, 0);
	}

	public static void setUTime(Context ctx, int no, long value) {
		pref(ctx).edit().putLong("UTime" + no, value).apply();
	}

	/** 1 when the monster of that idx (id - 1) has been found, else 0. */
	public static int getAddedMonster(Context ctx, int idx) {
		// The key is "AddedMonster" + idx; for example, idx 4 gives "AddedMonster4".
		return pref(ctx).getInt("AddedMonster" + idx, 0);
	}

	public static void setAddedMonster(Context ctx, int idx) {
		// This only ever stores 1, so nothing in this class clears a found monster.
		pref(ctx).edit().putInt("AddedMonster" + idx, 1).apply();
	}
}
