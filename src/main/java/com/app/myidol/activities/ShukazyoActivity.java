/*
 * Shows the idol currently being raised, when the status preference is 2 or more, with its stats
 * and an estimated fan count. A confirmed debut adds those fans to the money preference, zeroes
 * the idol preferences, records the idol in the database and hands off to the ShukazyoSurface.
 * onCreate lays every view out against a 640x960 reference and wires the footer tabs, which share
 * the mTouch guard so only the first tab tap navigates. showLetter slides in a letter panel whose
 * tap opens shukaDialog. The static mSubShukazyo flag lets the history screen open without onPause
 * and onResume stopping and rebuilding the background music.
 */
package com.app.myidol.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.myidol.R;
import com.app.myidol.db.DB;
import com.app.myidol.db.PrefDAO;
import com.app.myidol.db.Sound;
import com.app.myidol.view.MonsterSurface;
import com.app.myidol.view.ShukazyoSurface;
import com.fenvilix.lib.Util;

import java.util.Random;

public class ShukazyoActivity extends Activity {
	/**
	 * Created and added to the monster layout only in the status >= 2 branch of onCreate, so it
	 * stays null otherwise; release clears it again.
	 */
	private ShukazyoSurface mMonster = null;
	/**
	 * Screen scale factor from Util, used to turn reference sizes into pixels for bitmaps and for
	 * the tab touch bounds.
	 */
	private float mScale = 0;
	/**
	 * Extra shrink for the letter's idol picture on top of mScale; for example, a 400px wide layer
	 * at mScale 1.5 becomes 400 * 1.5 * 0.60 = 360px.
	 */
	private final float IDOL_SCALE = 0.60f;
	/**
	 * Fan count offered for the debut: computed once in onCreate, shown in the assessment text and
	 * both dialogs, and added to money on confirm.
	 */
	private int mPrice = 0;
	/**
	 * 0 until a footer tab click starts navigation, then 1, so later tab clicks do nothing and the
	 * touch listeners stop playing the button sound.
	 */
	private int mTouch = 0;
	/**
	 * Static so it survives across instances; 1 means the history screen was opened from here,
	 * which makes the next onPause keep the music and the next onResume skip restarting it.
	 */
	public static int mSubShukazyo = 0;

	/**
	 * Called from onDestroy; destroys the ad web view and detaches the decoded bitmaps from the
	 * image views so the views no longer hold them.
	 */
	private void release() {
		((WebView) findViewById(R.id.webview)).destroy();
		((ImageView) findViewById(R.id.background)).setImageBitmap(null);
		((ImageView) findViewById(R.id.header)).setImageBitmap(null);
		((ImageView) findViewById(R.id.name_img)).setImageBitmap(null);
		((ImageView) findViewById(R.id.data)).setImageBitmap(null);
		((ImageView) findViewById(R.id.rank)).setImageBitmap(null);
		mMonster = null;
		System.gc();
	}

	/**
	 * Runs when the letter panel is tapped after showLetter finishes; hides the panel and offers a
	 * move to the egg shop.
	 */
	private void shukaDialog() {
		RelativeLayout lay = (RelativeLayout) findViewById(R.id.letter_lay);
		// The slide animation used fillAfter, so it is cleared here before hiding, or its final
		// transform would stay attached to the panel.
		lay.setAnimation(null);
		lay.setVisibility(View.INVISIBLE);
		TextView g = (TextView)findViewById(R.id.g);
		// Money is shown again because a confirmed debut raised it after onCreate first filled
		// this text.
		g.setText(String.valueOf(PrefDAO.getMoney(this)));
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setMessage(mPrice+"人的粉丝入手了！");
		// Stops the music before leaving and finishes this screen, so going to TamagoyaActivity
		// replaces it rather than stacking on it.
		dlg.setPositiveButton("向卵屋移动", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Sound.sys_button.play();
				soundStop();
				Intent intent = new Intent(ShukazyoActivity.this, TamagoyaActivity.class);
				startActivity(intent);
				finish();
			}
		});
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
	 * Catches NullPointerException, e.g. when shukazyo_bgm was never set because the player could
	 * not be created in onResume.
	 */
	private void soundStop() {
		try {
			Sound.shukazyo_bgm.stop();
		} catch(NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Offered when no idol is ready: on create with status 0, or when the debut button is tapped
	 * with status below 2.
	 */
	private void tamagoyaDialog() {
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setMessage("要培育偶像的话。\n要向卵屋移动吗？");
		dlg.setPositiveButton("向卵屋移动", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Sound.sys_button.play();
				soundStop();
				Intent intent = new Intent(ShukazyoActivity.this, TamagoyaActivity.class);
				startActivity(intent);
				finish();
			}
		});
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
	 * Returning true consumes both the down and up back events, so this activity only closes
	 * through the tabs or dialogs.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key is swallowed on this screen
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shukazyo);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		int monster_id = 0;
		int egg = 0;
		int rare = 0;
		Resources res = getResources();
		mScale = Util.getScaleSize(this);
		mTouch = 0;
		// Util keeps this reference size in static fields, so it is set before any sizing call
		// below; the sizes and positions passed after this use the same 640x960 units.
		Util.SUPPORTSIZEX = 640;
		Util.SUPPORTSIZEY = 960;
		Util.setImageSize(this, R.id.container, Util.SUPPORTSIZEX, Util.SUPPORTSIZEY);
		Util.setImageSize(this, R.id.background, Util.SUPPORTSIZEX, Util.SUPPORTSIZEY);
		Util.setImageSize(this, R.id.header, Util.SUPPORTSIZEX, 180);
		
		String[] array = getResources().getStringArray(R.array.shukazyo);
		TextView comment_txt = (TextView)findViewById(R.id.comment);
		// Picks one comment line at random; Random.nextInt throws if the string array is empty.
		comment_txt.setText(array[new Random().nextInt(array.length)]);
		Util.setImageSize(this, comment_txt, 445, 78);
		Util.setPosition(this, comment_txt, 176, 88);

		TextView g = (TextView)findViewById(R.id.g);
		g.setText(String.valueOf(PrefDAO.getMoney(this)));
		Util.setImageSize(this, g, 180, 60);
		Util.setPositionR(this, g, 52, 19);

		ImageView name_img = (ImageView)findViewById(R.id.name_img);
		Util.setImageSize(this, name_img, 360, 60);
		Util.setPosition(this, name_img, 12, 184);
		ImageView data = (ImageView)findViewById(R.id.data);
		Util.setImageSize(this, data, 240, 960);

		// Status 2 or more means an idol is ready, so its letter panel is built now, hidden until
		// showLetter runs.
		if(PrefDAO.getStatus(this) >= 2) {
			monster_id = PrefDAO.getMonsterId(this);
			RelativeLayout letter_lay = (RelativeLayout) findViewById(R.id.letter_lay);
			Util.setImageSize(this, letter_lay, 600, 680);
			Util.setPosition(this, letter_lay, 0, 40);
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.letter);
			ImageView letter_iv = (ImageView) findViewById(R.id.letter);
			letter_iv.setImageBitmap(bitmap);
			Util.setImageSize(this, letter_iv, 600, 680);

			String[] letter = getResources().getStringArray(R.array.letter);
			TextView letter_txt = (TextView) findViewById(R.id.letter_txt);
			// Monster ids start at 1, so id n picks the nth letter string; an id of 0 would index
			// -1 and throw.
			letter_txt.setText(letter[monster_id - 1]);
			Util.setImageSize(this, letter_txt, 500, 680);
			Util.setPosition(this, letter_txt, 0, 90);

			TextView letter_from = (TextView) findViewById(R.id.letter_from);
			letter_from.setText((String)Util.mMonstersInfo.get(PrefDAO.getMonsterId(this) - 1).get("mName") 
					+ " by");
			Util.setPositionBR(this, letter_from, 30, 30);

			BitmapFactory.Options options = new BitmapFactory.Options();
			// The two idol layers are decoded without alpha to save memory, then drawn into an
			// ARGB_8888 bitmap sized to the _4 layer.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			int id0 = getResources().getIdentifier("idol" + monster_id + "_0", "drawable", getPackageName());
			Bitmap bitmap0 = BitmapFactory.decodeResource(res, id0, options);
			Bitmap bitmap0_scale = 
					Bitmap.createScaledBitmap(bitmap0, (int)(bitmap0.getWidth() * mScale * IDOL_SCALE), (int)(bitmap0.getHeight() * mScale * IDOL_SCALE), true);
			int id4 = getResources().getIdentifier("idol" + monster_id + "_4", "drawable", getPackageName());
			Bitmap bitmap4 = BitmapFactory.decodeResource(res, id4, options);
			Bitmap bitmap4_scale = 
					Bitmap.createScaledBitmap(bitmap4, (int)(bitmap4.getWidth() * mScale * IDOL_SCALE), (int)(bitmap4.getHeight() * mScale * IDOL_SCALE), true);
			bitmap = Bitmap.createBitmap(bitmap4_scale.getWidth(), bitmap4_scale.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// Layer _0 is drawn first and _4 over it, both at the origin; any part of _0 larger
			// than _4 falls outside the canvas.
			canvas.drawBitmap(bitmap0_scale, 0, 0, null);
			canvas.drawBitmap(bitmap4_scale, 0, 0, null);
			ImageView letter_img_iv = (ImageView)findViewById(R.id.letter_img);
			letter_img_iv.setImageBitmap(bitmap);
			// Alpha 50 out of 255 leaves the idol as a faint image behind the letter text.
			letter_img_iv.setAlpha(50);
			Util.setPositionB(this, letter_img_iv, 0, 17);
			letter_lay.setVisibility(View.INVISIBLE);
		}

		// Same condition as the letter block above; this part fills the status card and computes
		// mPrice.
		if(PrefDAO.getStatus(this) >= 2) {
			TextView name_txt = (TextView)findViewById(R.id.name);
			name_txt.setText((String)Util.mMonstersInfo.get(PrefDAO.getMonsterId(this) - 1).get("mName"));
			Util.setImageSize(this, name_txt, 344, 56);
			Util.setPosition(this, name_txt, 22, 10);

			LinearLayout monster_layout = (LinearLayout)findViewById(R.id.monster);
			mMonster = new ShukazyoSurface(this);
			// The surface fills the monster layout, which is then sized to 400x473 reference
			// units.
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			mMonster.setLayoutParams(params);
			monster_layout.addView(mMonster);
			Util.setImageSize(this, monster_layout, 400, 473);
			Util.setPosition(this, monster_layout, 0, 203);
			
			ImageView attr = (ImageView)findViewById(R.id.attr);
			// Attribute icon decoded from the id Util maps the monster's mAttr to, then scaled to
			// 86 reference pixels square.
			attr.setImageBitmap(Bitmap.createScaledBitmap(
					BitmapFactory.decodeResource(res, 
							Util.getAttrImgId(this, (Integer)Util.mMonstersInfo.get(PrefDAO.getMonsterId(this) - 1).get("mAttr"))), 
					(int)(86 * mScale), (int)(86 * mScale), true));
			Util.setPosition(this, attr, 502, 184);
			
			LinearLayout rare_layout = (LinearLayout)findViewById(R.id.rare);
			rare = (Integer)Util.mMonstersInfo.get(PrefDAO.getMonsterId(this) - 1).get("mRare");
			Bitmap b = BitmapFactory.decodeResource(res, R.drawable.icon_rea);
			// One star per rarity level, all sharing the single decoded bitmap b; a rarity of 0
			// adds none.
			for(int i = 0; i < rare; i++) {
				ImageView iv = new ImageView(this);
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				iv.setLayoutParams(lp);
				iv.setImageBitmap(b);
				Util.setImageSize(this, iv, 25, 25);
				rare_layout.addView(iv);
			}
			Util.setImageSize(this, rare_layout, 240, 38);
			Util.setPosition(this, rare_layout, 0, 304);

			TextView life = (TextView)findViewById(R.id.life);
			life.setText(String.valueOf(PrefDAO.getLife(this)));
			Util.setImageSize(this, life, 180, 40);
			Util.setPosition(this, life, 0, 348);

			TextView power = (TextView)findViewById(R.id.power);
			power.setText(String.valueOf(PrefDAO.getPower(this)));
			Util.setImageSize(this, power, 180, 40);
			Util.setPosition(this, power, 0, 385);

			TextView shitsuke = (TextView)findViewById(R.id.shitsuke);
			shitsuke.setText(PrefDAO.getShitsuke(this) + "%");
			Util.setImageSize(this, shitsuke, 180, 40);
			Util.setPosition(this, shitsuke, 0, 420);

			ImageView rank = (ImageView)findViewById(R.id.rank);
			// The drawable name comes from the rank text in lower case, e.g. rank "S" looks up
			// level_s.
			int rank_id = res.getIdentifier("level_" + Util.getRank(this).toLowerCase(), "drawable", getPackageName());
			rank.setImageBitmap(BitmapFactory.decodeResource(res, rank_id));
			Util.setImageSize(this, rank, 86, 86);
			Util.setPosition(this, rank, 456, 502);

			TextView assessment = (TextView)findViewById(R.id.assessment);
			egg = (Integer)Util.mMonstersInfo.get(PrefDAO.getMonsterId(this) - 1).get("mEgg");
			int egg_price = (Integer)Util.mEggsInfo.get(egg - 1).get("ePrice");
			int shuka = (Integer)Util.mMonstersInfo.get(PrefDAO.getMonsterId(this) - 1).get("mShuka");
			String szRank = Util.getRank(this);
			// Stays 0 if no entry in mRankInfo matches the current rank, which makes the product
			// below 0.
			float rank_keisu = 0;
			for(int i = 0; i < Util.mRankInfo.size(); i++) {
				if(Util.mRankInfo.get(i).get("rRank").equals(szRank)) {
					rank_keisu = (Float)Util.mRankInfo.get(i).get("rKeisu");
					break;
				}
			}
			// Fans are shuka times the rank factor, never below the egg's price: shuka 1000 with
			// factor 1.5 gives 1500, but with an egg price of 2000 the result is 2000.
			mPrice = (int)(shuka * rank_keisu);
			if(mPrice < egg_price)
				mPrice = egg_price;
			assessment.setText(String.valueOf(mPrice) + "人");
			Util.setImageSize(this, assessment, 240, 50);
			Util.setPosition(this, assessment, 0, 618);
		} else if(PrefDAO.getStatus(this) == 0) {
			tamagoyaDialog();
		}

		Button shuka_btn = (Button) findViewById(R.id.shuka_btn);
		Util.setImageSize(this, shuka_btn, 470, 86);
		shuka_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Sound.button.play();
				// Status is read again at tap time rather than taken from onCreate.
				if(PrefDAO.getStatus(ShukazyoActivity.this) >= 2) {
					// Both values are read once when the dialog is built and reused by the confirm
					// handler.
					final int no = PrefDAO.getMonsterId(ShukazyoActivity.this) - 1;
					final int money = PrefDAO.getMoney(ShukazyoActivity.this);
					AlertDialog.Builder dlg = new AlertDialog.Builder(ShukazyoActivity.this);
					dlg.setMessage((String)Util.mMonstersInfo.get(no).get("mName") + "已经可以出道了"
							+ mPrice + "人粉丝入手了。确认出道吗？");
					dlg.setPositiveButton("准备出道", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Sound.sys_button.play();
							// Resets shared state in MainActivity and MonsterSurface and zeroes
							// the status, U and shinka preferences before the record is written.
							MainActivity.ACTION = 0;
							MonsterSurface.mPattern = 1;
							PrefDAO.setMoney(ShukazyoActivity.this, money + mPrice);
							PrefDAO.setStatus(ShukazyoActivity.this, 0);
							PrefDAO.setMonsterU(ShukazyoActivity.this, 0);
							PrefDAO.setMonsterShinka(ShukazyoActivity.this, 0);
							DB db = new DB(ShukazyoActivity.this);
							// Life, power and shitsuke are not reset above, so the record gets the
							// idol's current values together with the fans earned.
							db.insert_shuka_monster(no + 1, 
									(String)Util.mMonstersInfo.get(no).get("mName"), 
									Util.getRank(ShukazyoActivity.this), 
									PrefDAO.getLife(ShukazyoActivity.this), 
									PrefDAO.getPower(ShukazyoActivity.this),
									PrefDAO.getShitsuke(ShukazyoActivity.this),
									mPrice); 
							db.close();
							Util.cancelTimerAll(ShukazyoActivity.this, 1);
							// mMonster is set here because this path is only reached when status
							// was 2 or more in both onCreate and this tap.
							mMonster.startShuka();
						}
					});
					dlg.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Sound.sys_button.play();
						}
					});
					dlg.create();
					dlg.show();
				} else {
					tamagoyaDialog();
				}
			}
		});
		
		Button rireki_btn = (Button)findViewById(R.id.rireki_btn);
		Util.setImageSize(this, rireki_btn, 170, 86);
		rireki_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Sound.button.play();
				DB db = new DB(ShukazyoActivity.this);
				// With no stored debut records a toast is shown instead of opening the history
				// screen.
				Cursor cursor = db.select_shuka_monster00();
				if(cursor.getCount() == 0) {
					Toast.makeText(ShukazyoActivity.this, "显示出道履历。", Toast.LENGTH_LONG).show();
				} else {
					// Set before starting RirekiActivity so this screen's onPause keeps the music
					// playing and its next onResume skips rebuilding the player.
					mSubShukazyo = 1;
					Intent intent = new Intent(ShukazyoActivity.this, RirekiActivity.class);
					startActivity(intent);
				}
				// Cursor and database are closed on both branches.
				cursor.close();
				db.close();
			}
		});

		LinearLayout footer = (LinearLayout) findViewById(R.id.footer);
		Util.setImageSize(this, footer, 640, 100);
		Button ikusei_btn = (Button) findViewById(R.id.ikusei_button);
		Util.setImageSize(this, ikusei_btn, 128, 100);
		// Down highlights the tab; up inside the scaled 128x100 bounds (192x150px at mScale 1.5)
		// resets the current tab's image, otherwise restores this tab's own image.
		ikusei_btn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					((Button) v).setBackgroundResource(R.drawable.btn_tab1_highlighted);
					break;
				case MotionEvent.ACTION_UP:
					if (event.getX() > 0
							&& event.getX() < 128 * mScale
							&& event.getY() > 0
							&& event.getY() < 100 * mScale) {
						if(mTouch == 0)	Sound.button.play();
						findViewById(R.id.shukazyo_button)
								.setBackgroundResource(R.drawable.btn_tab2);
					} else {
						((Button) v).setBackgroundResource(R.drawable.btn_tab1);
					}
					break;
				}
				// Returning false lets the click listener below still run after the touch
				// handling.
				return false;
			}
		});
		ikusei_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the first tab tap navigates; mTouch is never set back to 0 in this class.
				if(mTouch == 0) {
					mTouch = 1;
					soundStop();
					// Finishes without starting an activity, returning to whatever screen lies
					// beneath this one.
					Util.resetMainCommonBtn();
					finish();
				}
			}
		});

		// The tab for this screen gets only its size, with no touch or click handling.
		Button shukazyo_btn = (Button) findViewById(R.id.shukazyo_button);
		Util.setImageSize(this, shukazyo_btn, 128, 100);

		Button tamagoya_btn = (Button) findViewById(R.id.tamagoya_button);
		Util.setImageSize(this, tamagoya_btn, 128, 100);
		tamagoya_btn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					((Button) v).setBackgroundResource(R.drawable.btn_tab3_highlighted);
					break;
				case MotionEvent.ACTION_UP:
					if (event.getX() > 0
							&& event.getX() < 128 * mScale
							&& event.getY() > 0
							&& event.getY() < 100 * mScale) {
						if(mTouch == 0) Sound.button.play();
						findViewById(R.id.shukazyo_button)
								.setBackgroundResource(R.drawable.btn_tab2);
					} else {
						((Button) v).setBackgroundResource(R.drawable.btn_tab3);
					}
					break;
				}
				return false;
			}
		});
		tamagoya_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same guard as the other tabs: stop the music, open the egg shop, then finish
				// this screen.
				if(mTouch == 0) {
					mTouch = 1;
					soundStop();
					Intent intent = new Intent(ShukazyoActivity.this, TamagoyaActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});

		Button zukan_btn = (Button) findViewById(R.id.zukan_button);
		Util.setImageSize(this, zukan_btn, 128, 100);
		zukan_btn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					((Button) v).setBackgroundResource(R.drawable.btn_tab5_highlighted);
					break;
				case MotionEvent.ACTION_UP:
					if (event.getX() > 0
							&& event.getX() < 128 * mScale
							&& event.getY() > 0
							&& event.getY() < 100 * mScale) {
						findViewById(R.id.shukazyo_button)
								.setBackgroundResource(R.drawable.btn_tab2);
					} else {
						((Button) v).setBackgroundResource(R.drawable.btn_tab5);
					}
					break;
				}
				return false;
			}
		});
		// Opens ZukanActivity under the same one-shot guard.
		zukan_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mTouch == 0) {
					mTouch = 1;
					soundStop();
					Intent intent = new Intent(ShukazyoActivity.this, ZukanActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});

		Button help_btn = (Button) findViewById(R.id.help_button);
		Util.setImageSize(this, help_btn, 128, 100);
		help_btn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					((Button) v).setBackgroundResource(R.drawable.btn_tab6_highlighted);
					break;
				case MotionEvent.ACTION_UP:
					if (event.getX() > 0
							&& event.getX() < 128 * mScale
							&& event.getY() > 0
							&& event.getY() < 100 * mScale) {
						if(mTouch == 0)	Sound.button.play();
						findViewById(R.id.shukazyo_button)
								.setBackgroundResource(R.drawable.btn_tab2);
					} else {
						((Button) v).setBackgroundResource(R.drawable.btn_tab6);
					}
					break;
				}
				return false;
			}
		});
		// Opens HelpActivity under the same one-shot guard.
		help_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mTouch == 0) {
					mTouch = 1;
					soundStop();
					Intent intent = new Intent(ShukazyoActivity.this, HelpActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});

		// The ad web view is sized to the footer's 640x100 reference width; release destroys it
		// when the activity ends.
		Util.setImageSize(this, R.id.webview, 640, 100);
		Util.setupWebView(this, R.string.ad_home, 640);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Views are released only after the superclass teardown has run.
		release();
	}

	@Override
	public void onPause() {
		super.onPause();
		// While the history screen is open the flag is 1, so the music keeps playing under it.
		if(mSubShukazyo == 0) {
			try {
				Sound.shukazyo_bgm.stop();
			} catch(NullPointerException e) {
				e.printStackTrace();
			}
		}
    }

	@Override
	public void onResume() {
		super.onResume();
		// A new MediaPlayer is created on every plain resume, and the one stopped at the last pause
		// is released. MediaPlayer.create returns null on failure, which ends up in the
		// NullPointerException caught below.
		if(mSubShukazyo == 0) {
			try {
				Sound.release(Sound.shukazyo_bgm);
				Sound.shukazyo_bgm = new Sound._MP(MediaPlayer.create(this, R.raw.shukazyo_bgm));
				Sound.shukazyo_bgm._mp.setLooping(true);
				Sound.shukazyo_bgm.start();
			}catch(NullPointerException e) {
				e.printStackTrace();
			}
		} else {
			mSubShukazyo = 0;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Slides the hidden letter panel down from 80% of its own height above into place over 1400ms
	 * and keeps it there.
	 */
	public void showLetter() {
		final RelativeLayout lay = (RelativeLayout) findViewById(R.id.letter_lay);
		TranslateAnimation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -0.80f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		anim.setDuration(1400);
		anim.setFillAfter(true);
		anim.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationEnd(Animation animation) {
				// The tap handler is only attached once the slide ends, so taps during the
				// animation do not open shukaDialog.
				lay.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						shukaDialog();
					}
				});
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		lay.startAnimation(anim);
		// The panel was INVISIBLE since onCreate; it is made visible right after the animation
		// starts.
		lay.setVisibility(View.VISIBLE);
	}
}
