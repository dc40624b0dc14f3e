/*
 * Shows a detail screen for the entry picked by the "no" index extra: its number, attribute icon,
 * name, description, scaled image and a row of rarity icons, all placed on a 640 by 960 layout
 * through Util. A back image and a footer of tab buttons leave the screen, and all of their click
 * handlers share the mTouch flag so only the first tap acts. Touch listeners swap backgrounds or
 * tint images for pressed feedback and return false so the click listeners still run. The hardware
 * Back key is swallowed, and onDestroy calls release to destroy the WebView and clear the bitmaps.
 */
package com.app.myidol.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.myidol.R;
import com.app.myidol.db.Sound;
import com.fenvilix.lib.Util;

public class MoreActivity extends Activity implements OnTouchListener {

	/**
	 * Multiplied with mScale when the entry image is resized; with mScale 1.5 a 400 px wide image
	 * becomes 400 * 1.5 * 0.8 = 480 px.
	 */
	private final float IDOL_SCALE = 0.8f;
	/**
	 * Filled from Util.getScaleSize in onCreate; used both to scale the entry image and as the
	 * footer hit-test bounds.
	 */
	private float mScale = 0;
	/**
	 * 0 until a click handler leaves the screen, then 1; nothing here resets it, so later clicks
	 * do nothing and touch-up sounds stop.
	 */
	private int mTouch = 0;

	/**
	 * WebViewを破棄し、表示中の画像を解放する
	 */
	private void release() {

		// Runs from onDestroy after super.onDestroy, so the views are still found through the
		// content view set in onCreate.
		WebView browser = (WebView) this.findViewById(R.id.webview);
		browser.destroy();
		((ImageView) this.findViewById(R.id.background)).setImageBitmap(null);
		((ImageView) this.findViewById(R.id.attr)).setImageBitmap(null);
		((ImageView) this.findViewById(R.id.monster)).setImageBitmap(null);
		System.gc();
	}

	/**
	 * 実機のバックキーを無効にする（trueを返してイベントを消費する）
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Keyコード(Back)
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes every Back event, so the screen only closes through the back
			// image or the footer tabs.
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		Resources r = this.getResources();
		Intent i = getIntent();
		// Defaults to 0 when the extra is missing; idx indexes both Util.mMonstersInfo and
		// Util.mMonstersInfo2 and names the drawable, so it must be valid for all three.
		final int idx = i.getIntExtra("no", 0);
		String name = i.getStringExtra("name");

		mScale = Util.getScaleSize(this);
		mTouch = 0;
		// These shared static fields are set before any Util sizing or positioning call in this
		// method, matching the 640 by 960 given to the container.
		Util.SUPPORTSIZEX = 640;
		Util.SUPPORTSIZEY = 960;

		/** メイン **/
		Util.setImageSize(this, R.id.container, 640, 960);

		/** 黒背景 **/
		Util.setPosition(this, findViewById(R.id.background_black), 0, 86);

		/** 背景 **/
		ImageView background = (ImageView) this.findViewById(R.id.background);
		Util.setPosition(this, background, 0, 94);
		Util.setImageSize(this, background, 580, 580);

		/** NO. **/
		TextView no = (TextView) this.findViewById(R.id.no);
		// Shows the 1-based number padded to two digits: idx 4 gives "No.05", while idx 99 gives
		// "No.100" because the width is only a minimum.
		no.setText("No." + String.format("%1$02d", idx + 1));
		Util.setPosition(this, no, 50, 95);
		Util.setImageSize(this, no, 100, 60);

		/** ATTR(属性) **/
		Bitmap dbitmap = BitmapFactory.decodeResource(r, Util.getAttrImgId(this, (Integer) Util.mMonstersInfo.get(idx).get("mAttr")));
		ImageView attr = (ImageView) this.findViewById(R.id.attr);
		attr.setImageBitmap(dbitmap);
		Util.setPositionR(this, attr, 38, 98);
		Util.setImageSize(this, attr, 96, 96);

		/** NAME(名前) **/
		TextView nameView = (TextView) this.findViewById(R.id.name);
		nameView.setText(name);
		Util.setPosition(this, nameView, 50, 144);

		/** DESC(情報) **/
		TextView desc = (TextView) this.findViewById(R.id.desc);
		desc.setText((String) Util.mMonstersInfo2.get(idx).get("mDesc"));
		Util.setPosition(this, desc, 0, 526);
		Util.setImageSize(this, desc, 500, 136);

		/** MONSTER(モンスター画像) **/
		final int p = idx + 1;
		// Builds the drawable name from the 1-based number, so idx 2 looks up "mm3"; a matching
		// drawable must exist for each valid idx.
		int resId = r.getIdentifier("mm" + p, "drawable", getPackageName());
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
		// Width and height are each multiplied by mScale * IDOL_SCALE and truncated to int; the
		// true flag asks for filtered scaling.
		bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * mScale * IDOL_SCALE), (int) (bitmap.getHeight() * mScale * IDOL_SCALE), true);
		ImageView monster = (ImageView) this.findViewById(R.id.monster);
		monster.setImageBitmap(bitmap);
		Util.setPosition(this, monster, 0, 180);

		/** レア度設定 **/
		LinearLayout rare = (LinearLayout) this.findViewById(R.id.rare);
		ImageView imageView;
		// The stored value must be an Integer or the cast throws; its count of icons is added, so
		// 0 or a negative value leaves the row empty.
		int rareCnt = (Integer) Util.mMonstersInfo.get(idx).get("mRare");
		// Decoded once and shared by every rarity icon instead of decoding it per loop.
		Bitmap rbitmap = BitmapFactory.decodeResource(r, R.drawable.icon_rea);
		for (int j = 0; j < rareCnt; j++) {
			imageView = new ImageView(this);
			imageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			imageView.setImageBitmap(rbitmap);
			Util.setImageSize(this, imageView, 30, 30);
			rare.addView(imageView);
		}
		Util.setPosition(this, rare, 230, 112);

		/** 戻るボタン **/
		ImageView back = (ImageView) this.findViewById(R.id.back);
		Util.setImageSize(this, back, 300, 70);
		Util.setPosition(this, back, 0, 682);
		// The activity's own onTouch darkens the back image while pressed; the click listener
		// below does the leaving.
		back.setOnTouchListener(this);
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The flag blocks a second finish and sound if the view is tapped again before the
				// activity is gone.
				if (mTouch == 0) {
					mTouch = 1;
					Sound.button.play();
					finish();
				}
			}
		});

		/** メインボタン **/
		LinearLayout footer = (LinearLayout) this.findViewById(R.id.footer);
		Util.setImageSize(this, footer, 640, 100);

		final Button ikusei_btn = (Button) this.findViewById(R.id.ikusei_button);
		Util.setImageSize(this, ikusei_btn, 128, 100);
		ikusei_btn.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					((Button) v).setBackgroundResource(R.drawable.btn_tab1_highlighted);
				break;
				case MotionEvent.ACTION_UP:
					// On release the touch counts as inside only if it lies within the scaled
					// button size, e.g. 192 by 150 px at mScale 1.5; inside, the sound plays
					// unless a tab has already been taken and the zukan button is set to btn_tab5,
					// outside the normal background returns.
					if (event.getX() > 0 && event.getX() < 128 * mScale && event.getY() > 0 && event.getY() < 100 * mScale) {
						if (mTouch == 0) {
							Sound.button.play();
						}
						findViewById(R.id.zukan_button).setBackgroundResource(R.drawable.btn_tab5);
					} else {
						((Button) v).setBackgroundResource(R.drawable.btn_tab1);
					}
				break;
				}
				// Returning false leaves the event unconsumed so the click listener below still
				// fires.
				return false;
			}
		});

		ikusei_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mTouch == 0) {
					mTouch = 1;

					// ボタンリセット（前回のが残った場合、リセット）
					Util.resetMainCommonBtn();

					// This tab starts no activity; it only returns RESULT_OK to the caller and
					// finishes.
					setResult(RESULT_OK);
					finish();
				}
			}
		});

		final Button shukazyo_btn = (Button) this.findViewById(R.id.shukazyo_button);
		Util.setImageSize(this, shukazyo_btn, 128, 100);
		shukazyo_btn.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					((Button) v).setBackgroundResource(R.drawable.btn_tab2_highlighted);
				break;
				case MotionEvent.ACTION_UP:
					// Same hit test and feedback as the first tab, using the btn_tab2 images.
					if (event.getX() > 0 && event.getX() < 128 * mScale && event.getY() > 0 && event.getY() < 100 * mScale) {
						if (mTouch == 0) {
							Sound.button.play();
						}
						findViewById(R.id.zukan_button).setBackgroundResource(R.drawable.btn_tab5);
					} else {
						((Button) v).setBackgroundResource(R.drawable.btn_tab2);
					}
				break;
				}
				return false;
			}
		});

		shukazyo_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mTouch == 0) {
					mTouch = 1;
					// The next screen is started before this one finishes with RESULT_OK.
					Intent i = new Intent(MoreActivity.this, ShukazyoActivity.class);
					startActivity(i);
					setResult(RESULT_OK);
					finish();
				}
			}
		});

		final Button tamagoya_btn = (Button) this.findViewById(R.id.tamagoya_button);
		Util.setImageSize(this, tamagoya_btn, 128, 100);
		tamagoya_btn.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					((Button) v).setBackgroundResource(R.drawable.btn_tab3_highlighted);
				break;
				case MotionEvent.ACTION_UP:
					// Same hit test and feedback as the first tab, using the btn_tab3 images.
					if (event.getX() > 0 && event.getX() < 128 * mScale && event.getY() > 0 && event.getY() < 100 * mScale) {
						if (mTouch == 0) {
							Sound.button.play();
						}
						findViewById(R.id.zukan_button).setBackgroundResource(R.drawable.btn_tab5);
					} else {
						((Button) v).setBackgroundResource(R.drawable.btn_tab3);
					}
				break;
				}
				return false;
			}
		});

		tamagoya_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mTouch == 0) {
					mTouch = 1;
					Intent i = new Intent(MoreActivity.this, TamagoyaActivity.class);
					startActivity(i);
					setResult(RESULT_OK);
					finish();
				}
			}
		});

		// Sized only, with no listeners, so tapping it does nothing here; the other tabs set its
		// background to btn_tab5 on a release inside their bounds.
		final Button zukan_btn = (Button) this.findViewById(R.id.zukan_button);
		Util.setImageSize(this, zukan_btn, 128, 100);

		final Button help_btn = (Button) this.findViewById(R.id.help_button);
		Util.setImageSize(this, help_btn, 128, 100);
		help_btn.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					((Button) v).setBackgroundResource(R.drawable.btn_tab6_highlighted);
				break;
				case MotionEvent.ACTION_UP:
					// Same hit test and feedback as the first tab, using the btn_tab6 images.
					if (event.getX() > 0 && event.getX() < 128 * mScale && event.getY() > 0 && event.getY() < 100 * mScale) {
						if (mTouch == 0) {
							Sound.button.play();
						}
						findViewById(R.id.zukan_button).setBackgroundResource(R.drawable.btn_tab5);
					} else {
						((Button) v).setBackgroundResource(R.drawable.btn_tab6);
					}
				break;
				}
				return false;
			}
		});

		help_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mTouch == 0) {
					mTouch = 1;
					Intent i = new Intent(MoreActivity.this, HelpActivity.class);
					startActivity(i);
					setResult(RESULT_OK);
					finish();
				}
			}
		});

		/** 広告 **/
		Util.setImageSize(this, R.id.webview, 640, 100);
		// Loads the ad string resource into the WebView sized just above; release destroys this
		// WebView when the activity ends.
		Util.setupWebView(this, R.string.ad_home, 640);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Frees the WebView and drops the three ImageView bitmaps once the activity is torn down.
		release();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	public boolean onTouch(View v, MotionEvent e) {

		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			((ImageView) v).setColorFilter(0x77000000);
		break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			((ImageView) v).setColorFilter(null);
		break;
		}

		// Returning false lets the back image's click listener still handle the tap.
		return false;
	}

}
