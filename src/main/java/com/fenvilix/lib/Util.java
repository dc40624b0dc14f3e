package com.fenvilix.lib;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.app.myidol.R;
import com.app.myidol.activities.MainActivity;
import com.app.myidol.db.PrefDAO;
import com.app.myidol.db.Sound;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Helpers shared by every screen: sizes and positions on the 640x960 design frame, the game's data
 * tables read from the assets, the rules that read them, the timers and the sound shortcuts.
 */
public class Util {

	// The design frame. MainActivity reads the scale before it sets these, so they start set.
	public static int SUPPORTSIZEX = 640;
	public static int SUPPORTSIZEY = 960;

	// Filled by setInfo. Each list index is the 1-based id minus 1.
	public static ArrayList<HashMap<String, Object>> mEggsInfo = null;
	public static ArrayList<HashMap<String, Object>> mMonstersInfo = null;
	public static ArrayList<HashMap<String, Object>> mMonstersInfo2 = null;
	public static ArrayList<HashMap<String, Object>> mRankInfo = null;

	// The comments of the current egg and of the current monster.
	public static ArrayList<HashMap<String, Object>> mCommentEgg = new ArrayList<HashMap<String, Object>>();
	public static ArrayList<HashMap<String, Object>> mCommentChara = new ArrayList<HashMap<String, Object>>();

	// Alarm numbers: one PendingIntent each, so arming one never replaces another.
	static final int TIMER_SHINKA = 0;
	static final int TIMER_LIMIT = 1;
	static final int TIMER_CHANGE = 2;
	static final int TIMER_U = 3;	// U timer no 0 is 3, no 1 is 4
	private static final int TIMER_COUNT = 5;
	private static final long MINUTE = 60 * 1000L;
	private static final int CHANGE_MINUTES = 60;
	private static final int[] U_MINUTES = {180, 300};

	public static float getScaleSize(Context ctx) {
		return (float) getDisplayWidth(ctx) / SUPPORTSIZEX;
	}

	public static int getDisplayWidth(Context ctx) {
		return ctx.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getId(Context ctx, String name, String type) {
		return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
	}

	public static void setImageSize(Activity act, int viewId, int w, int h) {
		setImageSize(act, act.findViewById(viewId), w, h);
	}

	public static void setImageSize(Context ctx, View v, int w, int h) {
		float scale = getScaleSize(ctx);
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		lp.width = (int) (w * scale);
		lp.height = (int) (h * scale);
		v.setLayoutParams(lp);
	}

	public static void setPosition(Context ctx, View v, int x, int y) {
		setMargins(ctx, v, x, y, 0, 0);
	}

	public static void setPositionR(Context ctx, View v, int x, int y) {
		setMargins(ctx, v, 0, y, x, 0);
	}

	public static void setPositionB(Context ctx, View v, int x, int y) {
		setMargins(ctx, v, x, 0, 0, y);
	}

	public static void setPositionBR(Context ctx, View v, int x, int y) {
		setMargins(ctx, v, 0, 0, x, y);
	}

	private static void setMargins(Context ctx, View v, int left, int top, int right, int bottom) {
		float scale = getScaleSize(ctx);
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
		lp.setMargins((int) (left * scale), (int) (top * scale), (int) (right * scale), (int) (bottom * scale));
		v.setLayoutParams(lp);
	}

	/**
	 * The ad banner: loads the page of that string into R.id.webview, scaled so a page width design
	 * units wide fills the view. Links open in the browser.
	 */
	public static void setupWebView(Activity act, int urlStringId, int width) {
		WebView web = (WebView) act.findViewById(R.id.webview);
		web.setInitialScale(web.getLayoutParams().width * 100 / width);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}
		});
		web.loadUrl(act.getString(urlStringId));
	}

	/** Sets the home screen's tabs back: ikusei highlighted, the others plain. */
	public static void resetMainCommonBtn() {
		MainActivity.mIkusei.setBackgroundResource(R.drawable.btn_tab1_highlighted);
		MainActivity.mShukazyo.setBackgroundResource(R.drawable.btn_tab2);
		MainActivity.mTamagoya.setBackgroundResource(R.drawable.btn_tab3);
		MainActivity.mZukan.setBackgroundResource(R.drawable.btn_tab5);
		MainActivity.mHelp.setBackgroundResource(R.drawable.btn_tab6);
	}

	/**
	 * Reads the CSV asset name: the rows after the header, each split into cols fields (the last one
	 * keeps any further text).
	 */
	private static ArrayList<String[]> readCsv(Context ctx, String name, int cols) {
		ArrayList<String[]> rows = new ArrayList<String[]>();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(ctx.getAssets().open(name), "UTF-8"));
			try {
				in.readLine();
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					if (line.length() > 0) {
						rows.add(line.split(",", cols));
					}
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new RuntimeException(name, e);
		}
		return rows;
	}

	/** Loads the egg, monster and rank tables. MainActivity runs it off the main thread. */
	public static void setInfo(Context ctx) {
		ArrayList<HashMap<String, Object>> eggs = new ArrayList<HashMap<String, Object>>();
		for (String[] row : readCsv(ctx, "eggs.csv", 5)) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("eName", row[1]);
			map.put("ePrice", Integer.valueOf(row[2]));
			map.put("eLimit", Integer.valueOf(row[3]));
			map.put("eKeisu", Float.valueOf(row[4]));
			eggs.add(map);
		}

		ArrayList<HashMap<String, Object>> monsters = new ArrayList<HashMap<String, Object>>();
		ArrayList<HashMap<String, Object>> monsters2 = new ArrayList<HashMap<String, Object>>();
		for (String[] row : readCsv(ctx, "monsters.csv", 11)) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("mName", row[1]);
			map.put("mEgg", Integer.valueOf(row[2]));
			map.put("mIkusei", Integer.valueOf(row[3]));
			map.put("mAttr", Integer.valueOf(row[4]));
			map.put("mRare", Integer.valueOf(row[5]));
			map.put("mMin", Integer.valueOf(row[6]));
			map.put("mWari", Integer.valueOf(row[7]));
			map.put("mScale", Integer.valueOf(row[8]));
			map.put("mShuka", Integer.valueOf(row[9]));
			monsters.add(map);
			HashMap<String, Object> map2 = new HashMap<String, Object>();
			map2.put("mDesc", row[10]);
			monsters2.add(map2);
		}

		// Ranks are listed from the best down, each with the least score that reaches it.
		ArrayList<HashMap<String, Object>> ranks = new ArrayList<HashMap<String, Object>>();
		for (String[] row : readCsv(ctx, "ranks.csv", 3)) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("rRank", row[0]);
			map.put("rKeisu", Float.valueOf(row[1]));
			map.put("rMin", Integer.valueOf(row[2]));
			ranks.add(map);
		}

		mMonstersInfo2 = monsters2;
		mMonstersInfo = monsters;
		mRankInfo = ranks;
		mEggsInfo = eggs;
	}

	/** The comment rows of one egg or monster: id, comment and face under the given keys. */
	private static ArrayList<HashMap<String, Object>> readComments(Context ctx, String name, int owner, String id, String comment, String face) {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (String[] row : readCsv(ctx, name, 4)) {
			if (Integer.parseInt(row[0]) == owner) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put(id, row[1]);
				map.put(comment, row[2]);
				map.put(face, Integer.valueOf(row[3]));
				list.add(map);
			}
		}
		return list;
	}

	public static void setCommentEgg(Context ctx, int eggId) {
		mCommentEgg = readComments(ctx, "comment_egg.csv", eggId, "ceId", "ceComment", "ceFace");
	}

	public static void setCommentChara(Context ctx, int monsterId) {
		mCommentChara = readComments(ctx, "comment_chara.csv", monsterId, "ccId", "ccComment", "ccFace");
	}

	/**
	 * The current idol's rank: the best one whose least score her life + power + shitsuke reaches.
	 * Below every least score she is the lowest rank.
	 */
	public static String getRank(Context ctx) {
		int score = PrefDAO.getLife(ctx) + PrefDAO.getPower(ctx) + PrefDAO.getShitsuke(ctx);
		for (HashMap<String, Object> rank : mRankInfo) {
			if (score >= (Integer) rank.get("rMin")) {
				return (String) rank.get("rRank");
			}
		}
		return (String) mRankInfo.get(mRankInfo.size() - 1).get("rRank");
	}

	/**
	 * The monster the current one evolves into. An egg's monsters, in id order, form a tree: the
	 * n-th (from 0) evolves into the (2n + 1)-th when she has run at least as often as she has had
	 * lessons, else into the (2n + 2)-th.
	 */
	public static int getShinkaId(Context ctx) {
		int id = PrefDAO.getMonsterId(ctx);
		int egg = (Integer) mMonstersInfo.get(id - 1).get("mEgg");
		ArrayList<Integer> tree = new ArrayList<Integer>();
		for (int i = 0; i < mMonstersInfo.size(); i++) {
			if ((Integer) mMonstersInfo.get(i).get("mEgg") == egg) {
				tree.add(i + 1);
			}
		}
		int child = tree.indexOf(id) * 2 + (PrefDAO.getTotalRun(ctx) >= PrefDAO.getTotalWaza(ctx) ? 1 : 2);
		return tree.get(child);
	}

	public static int getAttrImgId(Context ctx, int attr) {
		return getId(ctx, "attr" + attr, "drawable");
	}

	//====================== timers ======================

	private static PendingIntent getTimerIntent(Context ctx, int timer) {
		Intent intent = new Intent(ctx, TimerReceiver.class);
		intent.putExtra(TimerReceiver.TIMER, timer);
		return PendingIntent.getBroadcast(ctx, timer, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	private static void setTimer(Context ctx, int timer, long time) {
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, time, getTimerIntent(ctx, timer));
	}

	private static long getEggLimit(Context ctx) {
		return (Integer) mEggsInfo.get(PrefDAO.getEggId(ctx) - 1).get("eLimit") * MINUTE;
	}

	/** Evolution after a third of the egg's limit: type 0 counts from the birth, type 1 from the last evolution. */
	public static void setShinkaTimer(Context ctx, int type) {
		long from = (type == 0) ? PrefDAO.getEggTime(ctx) : PrefDAO.getShinkaTime(ctx);
		setTimer(ctx, TIMER_SHINKA, from + getEggLimit(ctx) / 3);
	}

	/** The debut limit: the egg's limit after the birth. */
	public static void setLimitTimer(Context ctx) {
		setTimer(ctx, TIMER_LIMIT, PrefDAO.getEggTime(ctx) + getEggLimit(ctx));
	}

	/** Hunger and stamina change an hour after the last change. */
	public static void setChangeTimer(Context ctx) {
		setTimer(ctx, TIMER_CHANGE, PrefDAO.getChangeTime(ctx) + CHANGE_MINUTES * MINUTE);
	}

	/** U timer no (0 or 1): its interval plus minutes after its stored time; reset 1 first sets that time to now. */
	public static void setUTimer(Context ctx, int no, int minutes, int reset) {
		if (reset == 1) {
			PrefDAO.setUTime(ctx, no, System.currentTimeMillis());
		}
		setTimer(ctx, TIMER_U + no, PrefDAO.getUTime(ctx, no) + (U_MINUTES[no] + minutes) * MINUTE);
	}

	public static void cancelTimerAll(Context ctx, int n) {
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		for (int i = 0; i < TIMER_COUNT; i++) {
			am.cancel(getTimerIntent(ctx, i));
		}
	}

	//====================== sounds ======================

	/** The sound of toy n (1 to 4). */
	public static void playSound(int n) {
		Sound.play[n - 1].play();
	}

	/** The attack sound of the current monster's attribute. */
	public static Sound._SE getAttackSound(Context ctx) {
		return Sound.attack[(Integer) mMonstersInfo.get(PrefDAO.getMonsterId(ctx) - 1).get("mAttr") - 1];
	}

	public static Sound._SE getHitSound(Context ctx) {
		return Sound.hit;
	}
}
