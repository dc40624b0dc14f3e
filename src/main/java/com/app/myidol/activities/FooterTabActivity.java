package com.app.myidol.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.app.myidol.db.Sound;
import com.fenvilix.lib.Util;

/**
 * The footer tabs of the egg shop and the picture book, whose sub-screens report RESULT_OK when
 * they were left through a tab.
 */
abstract class FooterTabActivity extends Activity {
	protected float mScale = 0;
	protected int mTouch = 0;	// flag. 0:click ok, 1:click ng

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key is swallowed on this screen
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * The sub-screen was left through a tab, so this screen closes too.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			finish();
		}
	}

	/**
	 * A footer tab: highlighted while pressed; a release inside it gives this screen's tab (current)
	 * its plain image (currentPlain). The first click opens next (the home screen when null) and
	 * closes this screen.
	 */
	protected void setTab(int id, final int plain, final int highlighted, final int current, final int currentPlain, final Class<?> next) {
		Button btn = (Button) findViewById(id);
		Util.setImageSize(this, btn, 128, 100);
		btn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setBackgroundResource(highlighted);
					break;
				case MotionEvent.ACTION_UP:
					if (event.getX() > 0 && event.getX() < 128 * mScale && event.getY() > 0 && event.getY() < 100 * mScale) {
						if (mTouch == 0) Sound.button.play();
						findViewById(current).setBackgroundResource(currentPlain);
					} else {
						v.setBackgroundResource(plain);
					}
					break;
				}
				return false;
			}
		});
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mTouch == 0) {
					mTouch = 1;
					if (next == null) {
						Util.resetMainCommonBtn();
					} else {
						startActivity(new Intent(FooterTabActivity.this, next));
					}
					finish();
				}
			}
		});
	}
}
