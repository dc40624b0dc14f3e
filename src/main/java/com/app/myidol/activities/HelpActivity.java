/*
 * Shows a help image scaled from a 640x960 design to the screen and plays looping music while
 * visible. It also shows a footer of tab buttons that leave this screen. Each tab has a touch
 * listener, which swaps backgrounds and plays the click sound, and a click listener, which
 * navigates. The touch listener returns false, so the click still fires. All tabs share the mTouch
 * field, so only the first accepted click navigates. onDestroy calls release, which drops the web
 * view and image references.
 */
package com.app.myidol.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.myidol.R;
import com.app.myidol.db.Sound;
import com.fenvilix.lib.Util;

public class HelpActivity extends Activity {
	private float mScale = 0.0f;
	/**
	 * Set to 1 by the first tab click and never reset here, which also silences the click sound
	 * for any later touch.
	 */
	private int mTouch = 0;	// flag. 0:click ok, 1:click ng
	private Bitmap mBitmap = null;
	private ImageView mImg = null;
	
	/**
	 * Frees what onCreate attached so the memory can be reclaimed: it destroys the ad web view and
	 * clears the help bitmap and two tab backgrounds; runs from onDestroy after super.onDestroy.
	 */
	private void release() {
		((WebView)findViewById(R.id.webview)).destroy();
		
		mImg.setImageBitmap(null);
		((Button)findViewById(R.id.ikusei_button)).setBackgroundDrawable(null);
		((Button)findViewById(R.id.shukazyo_button)).setBackgroundDrawable(null);
		
		System.gc();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// Releases whatever player Sound.ikusei_bgm held before and replaces it with a new looping
		// one. onPause stops it.
		Sound.release(Sound.ikusei_bgm);
		Sound.ikusei_bgm = new Sound._MP(MediaPlayer.create(HelpActivity.this, R.raw.ikusei_bgm));
		Sound.ikusei_bgm._mp.setLooping(true);
		Sound.ikusei_bgm.start();
		
		// Static design size shared through Util; assigned before the setImageSize calls below so
		// they size views against this 640x960 frame.
		Util.SUPPORTSIZEX = 640;
		Util.SUPPORTSIZEY = 960;
		Util.setImageSize(this, R.id.container, 640, 960);
		
		Resources res = getResources();
		
		// Screen-to-design factor, used both to resize the help bitmap and to hit-test touches in
		// screen pixels.
		mScale = Util.getScaleSize(this);
		
		mImg = (ImageView)findViewById(R.id.help);
		
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores two bytes per pixel instead of four, halving memory for this full-screen
		// image at the cost of alpha.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		mBitmap = BitmapFactory.decodeResource(res, R.drawable.help, opt);
		// The casts truncate: a 640x960 image with mScale 1.5 becomes 960x1440, and with mScale
		// 0.75 a width of 333 becomes 249.
		mBitmap = Bitmap.createScaledBitmap(mBitmap, (int)(mBitmap.getWidth() * mScale), (int)(mBitmap.getHeight() * mScale), true);
		mImg.setImageBitmap(mBitmap);
		// The ImageView keeps the scaled bitmap; the field is cleared so the activity holds no
		// second reference.
		mBitmap = null;
		
		System.gc();
		
		// footer
		Util.setImageSize(this, (LinearLayout)findViewById(R.id.footer), 640, 100);
		
		// Click tab_ikusei event
		Button btn = (Button)findViewById(R.id.ikusei_button);
		Util.setImageSize(this, btn, 128, 100);
		btn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent evt) {
				switch(evt.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						((Button)v).setBackgroundResource(R.drawable.btn_tab1_highlighted);
						break;
					case MotionEvent.ACTION_UP:
						// Tab bounds in screen pixels: at mScale 1.5 a release counts as inside
						// only for 0 < x < 192 and 0 < y < 150. Outside, the normal background is
						// restored and no sound plays.
						if (evt.getX() > 0 && evt.getX() < 128 * mScale && evt.getY() > 0 && evt.getY() < 100 * mScale) {
							if ( mTouch == 0 ) {
								Sound.button.play();
							}
							// On a release inside, the help tab is set to btn_tab6 while the
							// pressed tab keeps its highlighted image.
							Button btnHelp = (Button)findViewById(R.id.help_button);
							btnHelp.setBackgroundResource(R.drawable.btn_tab6);
						} else {
							((Button)v).setBackgroundResource(R.drawable.btn_tab1);
						}
						break;
					default:
						break;
				}
				return false;
			}
		});
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first click wins, and the flag stops a second tab from also navigating
				// before finish takes effect. This tab starts no activity; it only closes the help
				// screen after Util.resetMainCommonBtn.
				if ( mTouch == 0 ) {
					mTouch = 1;
					
					Util.resetMainCommonBtn();
					
					finish();
				}
			}
		});
		
		// Click tab_shukazyo event
		Button btn_shuka = (Button)findViewById(R.id.shukazyo_button);
		Util.setImageSize(this, btn_shuka, 128, 100);
		btn_shuka.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent evt) {
				switch(evt.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						((Button)v).setBackgroundResource(R.drawable.btn_tab2_highlighted);
						break;
					case MotionEvent.ACTION_UP:
						if (evt.getX() > 0 && evt.getX() < 128 * mScale && evt.getY() > 0 && evt.getY() < 100 * mScale) {
							if (mTouch == 0) {
								Sound.button.play();
							}
							Button btnHelp = (Button)findViewById(R.id.help_button);
							btnHelp.setBackgroundResource(R.drawable.btn_tab6);
						} else {
							((Button)v).setBackgroundResource(R.drawable.btn_tab2);
						}
						break;
					default:
						break;
				}
				return false;
			}
		});
		btn_shuka.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mTouch == 0) {
					mTouch = 1;
					
					// The target starts before finish, so the new screen replaces this one.
					Intent intent = new Intent(HelpActivity.this, ShukazyoActivity.class);
					startActivity(intent);
					
					finish();
				}
			}
		});
		
		// Click tab_tamagoya event
		Button btn_tamago = (Button)findViewById(R.id.tamagoya_button);
		Util.setImageSize(this, btn_tamago, 128, 100);
		btn_tamago.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent evt) {
				switch(evt.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						
						((Button)v).setBackgroundResource(R.drawable.btn_tab3_highlighted);
						
						break;
					case MotionEvent.ACTION_UP:
						if (evt.getX() > 0 && evt.getX() < 128 * mScale && evt.getY() > 0 && evt.getY() < 100 * mScale) {
							if (mTouch == 0) {
								Sound.button.play();
							}
							Button btnHelp = (Button)findViewById(R.id.help_button);
							btnHelp.setBackgroundResource(R.drawable.btn_tab6);
						} else {
							((Button)v).setBackgroundResource(R.drawable.btn_tab3);
						}
						break;
					default:
						break;
				}
				return false;
			}
		});
		btn_tamago.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mTouch == 0) {
					mTouch = 1;
					
					Intent intent = new Intent(HelpActivity.this, TamagoyaActivity.class);
					startActivity(intent);
					
					finish();
				}
			}
		});
		
		// Click tab_zukan event
		Button btn_zukan = (Button)findViewById(R.id.zukan_button);
		Util.setImageSize(this, btn_zukan, 128, 100);
		btn_zukan.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent evt) {
				switch(evt.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						((Button)v).setBackgroundResource(R.drawable.btn_tab5_highlighted);
						break;
					case MotionEvent.ACTION_UP:
						
						if (evt.getX() > 0 && evt.getX() < 128 * mScale && evt.getY() > 0 && evt.getY() < 100 * mScale) {
							if (mTouch == 0) {
								Sound.button.play();
							}
							Button btnHelp = (Button)findViewById(R.id.help_button);
							btnHelp.setBackgroundResource(R.drawable.btn_tab6);
						} else {
							((Button)v).setBackgroundResource(R.drawable.btn_tab5);
						}
						break;
					default:
						break;
				}
				return false;
			}
		});
		btn_zukan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mTouch == 0) {
					mTouch = 1;
					
					Intent intent = new Intent(HelpActivity.this, ZukanActivity.class);
					startActivity(intent);
					
					finish();
				}
			}
		});
		
		// tab_help (current screen)
		Button btnHelp = (Button)findViewById(R.id.help_button);
		// This is the current tab, so it is sized with the others but has no listeners.
		Util.setImageSize(this, btnHelp, 128, 100);
		
		// ad web view
		int x = 640;
		int y = 100;
		Util.setImageSize(this, R.id.webview, x, y);
		// The ad area spans the full 640-unit width and is 100 units tall, like the footer.
		Util.setupWebView(this, R.string.ad_home, x);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		release();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Stops the music that onCreate started; nothing in this class restarts it on resume.
		Sound.ikusei_bgm.stop();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
	}
}
