/*
 * Runs the egg shop: onCreate builds one row per entry of Util.mEggsInfo, and each row's buy
 * button goes through buyDialog to buyEgg, which writes a fresh raising state into PrefDAO and
 * returns to the home screen. The family tree button counts the egg's found monsters and opens
 * JukeizuActivity for a result; FooterTabActivity.onActivityResult closes this screen too when
 * that result is RESULT_OK. The static mSubTamagoya is shared between the button handler, onPause
 * and onResume, so the egg music keeps playing across the family tree. onDestroy frees the ad view
 * and the egg images.
 */
package com.app.myidol.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.myidol.R;
import com.app.myidol.db.PrefDAO;
import com.app.myidol.db.Sound;
import com.fenvilix.lib.Util;

/**
 * Egg shop. Lists every egg with its price: buying one puts it on the home screen to hatch, and
 * the family tree button opens JukeizuActivity for that egg.
 */
public class TamagoyaActivity extends FooterTabActivity {
	/**
	 * Set to 1 while the family tree is open, so the egg music goes on into it. The next onResume
	 * clears it instead of starting the music again.
	 */
	public static int mSubTamagoya = 0;

	/**
	 * Called from onDestroy after super. It walks egg_list's children, which are the tamagoya_item
	 * rows added in onCreate, so each one has an egg_img.
	 */
	private void release() {
		((WebView) findViewById(R.id.webview)).destroy();
		LinearLayout list = (LinearLayout) findViewById(R.id.egg_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			((ImageView) list.getChildAt(i).findViewById(R.id.egg_img)).setImageBitmap(null);
		}
		System.gc();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tamagoya);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// setTab's touch listener tests a release against 128 * mScale by 100 * mScale, so this
		// must be set before any tab is pressed; for example, a 1080 px wide display gives 1080 /
		// 640 = 1.6875.
		mScale = Util.getScaleSize(this);
		// While 0, the footer tabs answer clicks; buyEgg and the first tab click set it to 1.
		mTouch = 0;
		// Every size and position below is in units of this 640x960 frame, multiplied by display
		// width / SUPPORTSIZEX.
		Util.SUPPORTSIZEX = 640;
		Util.SUPPORTSIZEY = 960;
		Util.setImageSize(this, R.id.container, 640, 960);
		Util.setImageSize(this, R.id.header, 640, 100);

		TextView g = (TextView) findViewById(R.id.g);
		// Money is shown as a count of fans; it is 1000 before anything has ever been stored.
		g.setText(PrefDAO.getMoney(this) + "人");
		Util.setImageSize(this, g, 300, 100);
		Util.setPositionR(this, g, 20, 0);

		LinearLayout list = (LinearLayout) findViewById(R.id.egg_list);
		// Row i is egg id i + 1, so drawable egg1 belongs to row 0.
		for (int i = 0; i < Util.mEggsInfo.size(); i++) {
			// This final copy is the index that the two listeners of this row capture.
			final int no = i;
			View item = getLayoutInflater().inflate(R.layout.tamagoya_item, list, false);
			Util.setImageSize(this, item, 640, 290);

			ImageView img = (ImageView) item.findViewById(R.id.egg_img);
			img.setImageResource(Util.getId(this, "egg" + (no + 1), "drawable"));
			Util.setImageSize(this, img, 200, 260);
			Util.setPosition(this, img, 20, 15);

			TextView name = (TextView) item.findViewById(R.id.egg_name);
			name.setText((String) Util.mEggsInfo.get(no).get("eName"));
			Util.setPosition(this, name, 250, 30);

			TextView price = (TextView) item.findViewById(R.id.egg_price);
			price.setText(Util.mEggsInfo.get(no).get("ePrice") + "人");
			Util.setPosition(this, price, 250, 90);

			Button buy = (Button) item.findViewById(R.id.buy_btn);
			Util.setImageSize(this, buy, 160, 80);
			Util.setPosition(this, buy, 250, 180);
			buy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Sound.button.play();
					buyDialog(no);
				}
			});

			Button jukeizu = (Button) item.findViewById(R.id.jukeizu_btn);
			Util.setImageSize(this, jukeizu, 160, 80);
			Util.setPosition(this, jukeizu, 440, 180);
			jukeizu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Sound.button.play();
					// How many of this egg's monsters have been found.
					int comp = 0;
					for (int j = 0; j < Util.mMonstersInfo.size(); j++) {
						if ((Integer) Util.mMonstersInfo.get(j).get("mEgg") == no + 1 && PrefDAO.getAddedMonster(TamagoyaActivity.this, j) == 1) {
							comp++;
						}
					}
					// This is set before the family tree starts, so this screen's onPause leaves
					// the egg music running.
					mSubTamagoya = 1;
					Intent intent = new Intent(TamagoyaActivity.this, JukeizuActivity.class);
					intent.putExtra("no", no);
					intent.putExtra("comp", comp);
					startActivityForResult(intent, 0);
				}
			});

			list.addView(item);
		}

		LinearLayout footer = (LinearLayout) findViewById(R.id.footer);
		Util.setImageSize(this, footer, 640, 100);
		// The home tab passes null, which means Util.resetMainCommonBtn and finish. When any tab
		// is released inside its bounds, this screen's own tab goes back to plain btn_tab3.
		setTab(R.id.ikusei_button, R.drawable.btn_tab1, R.drawable.btn_tab1_highlighted, R.id.tamagoya_button, R.drawable.btn_tab3, null);
		setTab(R.id.shukazyo_button, R.drawable.btn_tab2, R.drawable.btn_tab2_highlighted, R.id.tamagoya_button, R.drawable.btn_tab3, ShukazyoActivity.class);
		// The shop's own tab is only sized and gets no listener, so tapping it does nothing.
		Util.setImageSize(this, (Button) findViewById(R.id.tamagoya_button), 128, 100);
		setTab(R.id.zukan_button, R.drawable.btn_tab5, R.drawable.btn_tab5_highlighted, R.id.tamagoya_button, R.drawable.btn_tab3, ZukanActivity.class);
		setTab(R.id.help_button, R.drawable.btn_tab6, R.drawable.btn_tab6_highlighted, R.id.tamagoya_button, R.drawable.btn_tab3, HelpActivity.class);

		Util.setImageSize(this, R.id.webview, 640, 100);
		Util.setupWebView(this, R.string.ad_home, 640);
	}

	/**
	 * Refuses while an idol or egg is being raised, or when the fans are short of the price; else
	 * asks and buys.
	 */
	private void buyDialog(final int no) {
		// The price is read before the branches because both the short-of-fans message and the
		// confirmation use it.
		int price = (Integer) Util.mEggsInfo.get(no).get("ePrice");
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		// Any nonzero status refuses the purchase: buyEgg sets 1 and TimerReceiver sets 3 when the
		// limit is reached.
		if (PrefDAO.getStatus(this) != 0) {
			dlg.setMessage("现在正在培育偶像。\n出道以后才能买新的卵。");
		} else if (PrefDAO.getMoney(this) < price) {
			dlg.setMessage("粉丝不够。\n买这个卵需要" + price + "人的粉丝。");
		} else {
			dlg.setMessage((String) Util.mEggsInfo.get(no).get("eName") + "\n用" + price + "人的粉丝购买吗？");
			// Only the affordable branch gets a buy button; the other two messages offer just
			// cancel.
			dlg.setPositiveButton("购买", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Sound.sys_button.play();
					buyEgg(no);
				}
			});
		}
		dlg.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Sound.sys_button.play();
			}
		});
		dlg.create();
		dlg.show();
	}

	/**
	 * Pays for the egg and starts raising it: the egg's first monster with the starting stats,
	 * status 1 (an egg on the home screen). Then goes home.
	 */
	private void buyEgg(int no) {
		// buyDialog has already checked that the price fits within the money.
		PrefDAO.setMoney(this, PrefDAO.getMoney(this) - (Integer) Util.mEggsInfo.get(no).get("ePrice"));
		PrefDAO.setEggId(this, no + 1);
		// The first monster in id order that hatches from this egg becomes the current one; it is
		// the root, position 0, of the tree that Util.getShinkaId walks.
		for (int i = 0; i < Util.mMonstersInfo.size(); i++) {
			if ((Integer) Util.mMonstersInfo.get(i).get("mEgg") == no + 1) {
				PrefDAO.setMonsterId(this, i + 1);
				break;
			}
		}
		// Starting stats: life + power + shitsuke = 10 + 5 + 50 = 65 is the score that
		// Util.getRank first ranks.
		PrefDAO.setLife(this, 10);
		PrefDAO.setPower(this, 5);
		PrefDAO.setShitsuke(this, 50);
		PrefDAO.setManpuku(this, 6);
		PrefDAO.setStamina(this, 10);
		// With both counts at 0, getShinkaId's run >= waza test picks the (2n + 1)-th branch until
		// she has had a lesson.
		PrefDAO.setTotalRun(this, 0);
		PrefDAO.setTotalWaza(this, 0);
		PrefDAO.setTotalStamina(this, 0);
		PrefDAO.setMonsterU(this, 0);
		PrefDAO.setMonsterShinka(this, 0);
		// Status is written last; from now on buyDialog refuses any further egg.
		PrefDAO.setStatus(this, 1);

		// This blocks footer tab clicks that arrive before the screen has closed.
		mTouch = 1;
		Util.resetMainCommonBtn();
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		release();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Skipped while the family tree is opening so the music carries over to it.
		if (mSubTamagoya == 0) {
			try {
				// The player is only stopped here; the next onResume releases it and makes a new
				// one.
				Sound.egg_bgm.stop();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mSubTamagoya == 0) {
			try {
				// The previous player, which is null before the first start, is released so that
				// only one egg_bgm player exists.
				Sound.release(Sound.egg_bgm);
				// A stopped MediaPlayer cannot start again without being prepared, so a new one is
				// created from the raw resource.
				Sound.egg_bgm = new Sound._MP(MediaPlayer.create(this, R.raw.egg_bgm));
				Sound.egg_bgm._mp.setLooping(true);
				Sound.egg_bgm.start();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		} else {
			// Back from the family tree, the music is still playing; clearing the flag lets the
			// next onPause stop it.
			mSubTamagoya = 0;
		}
	}
}
