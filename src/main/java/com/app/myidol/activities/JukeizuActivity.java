/*
 * Displays one egg's seven-slot monster chart. The egg index and a completion count arrive as
 * intent extras, and the egg's monsters are gathered from Util.mMonstersInfo. A slot shows its
 * monster's image once PrefDAO reports that monster as added. The back key is swallowed, so the
 * screen is left only through the back image or the footer tabs, and all of them share the mTouch
 * guard so only one navigation happens. The back image also sets mAD, which tells onPause to leave
 * the egg music playing; tab exits set RESULT_OK before finishing, the back image does not.
 */
package com.app.myidol.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class JukeizuActivity extends Activity implements View.OnTouchListener{
	private float mScale = 0.0f;
	private ArrayList<Integer> monsterNos = new ArrayList<Integer>();
	/**
	 * Fraction of each monster bitmap's natural size used in the chart.
	 */
	private final float IDOL_SCALE = 0.36f;
	private int mTouch = 0;	// flag. 0:click ok, 1:click ng
	/**
	 * Read only in onPause: when it is 1, Sound.egg_bgm is left playing after this activity
	 * finishes.
	 */
	private int mAD = 0;	// flag. 0:ADbtn not clicked, 1:ADbtn clicked
	
	/**
	 * Drops the ad web view, the background image and the seven slot backgrounds set in onCreate;
	 * called from onDestroy.
	 */
	private void release() {
		((WebView)findViewById(R.id.webview)).destroy();
		
		((ImageView)findViewById(R.id.background)).setImageBitmap(null);
		Resources res = getResources();
		// Slot views are looked up at runtime by the names monster1 through monster7.
		for (int i = 0; i < 7; i++) {
			((TextView)findViewById(res.getIdentifier("monster"+(i+1), "id", getPackageName()))).setBackgroundDrawable(null);
		}
		
		System.gc();
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		
		// Consumes both the down and the up events of the back key, so the default finish never
		// runs.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jukeizu);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		mScale = Util.getScaleSize(this);
		Resources res = getResources();
		Intent intent = getIntent();
		// Zero-based egg index, used directly to index Util.mEggsInfo and as no+1 when matching
		// monsters; missing extras default to 0.
		final int no = intent.getIntExtra("no", 0);
		// Shown only as text: comp 5 displays "5".
		int comp = intent.getIntExtra("comp", 0); 
		
		mTouch = 0;
		
		Util.SUPPORTSIZEX = 640;
		Util.SUPPORTSIZEY = 960;
		Util.setImageSize(this, R.id.container, 640, 960);
		ImageView img = (ImageView)findViewById(R.id.background);
		Util.setImageSize(this, img, 580, 580);
		Util.setPosition(this, img, 0, 80);
		
		TextView egg = (TextView)findViewById(R.id.egg_name);
		egg.setText((String)Util.mEggsInfo.get(no).get("eName"));
		Util.setPosition(this, egg, 42, 82);
		Util.setImageSize(this, egg, 210, 80);
		
		TextView completed = (TextView)findViewById(R.id.comp);
		completed.setText(String.valueOf(comp));
		Util.setPositionR(this, completed, 110, 109);
		
		for (int i = 0; i < Util.mMonstersInfo.size(); i++) {
			// Monster entries store a one-based egg number, so egg index 2 matches entries whose
			// mEgg is 3.
			if (((Integer)Util.mMonstersInfo.get(i).get("mEgg")) == (no+1)) {
				monsterNos.add(i);
			}
		}
		
		// Sorts in ascending index order; the subtraction cannot overflow because both values are
		// non-negative list indices.
		Collections.sort(monsterNos, new Comparator<Integer>(){
		     @Override
		     public int compare(Integer num1, Integer num2) {
		          return num1 - num2;
		     }
		});
		
		// load monster images
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		
		// Fills exactly seven slots from the first seven collected indices, so the egg must own at
		// least seven monsters or get(i) throws. A slot whose monster is not added keeps its
		// layout text and background.
		for (int i = 0; i < 7; i++) {
			
			TextView monster = (TextView)findViewById(res.getIdentifier("monster"+(i+1), "id", getPackageName()));
			
			if(PrefDAO.getAddedMonster(this, monsterNos.get(i)) == 1) {
				
				// get monster bitmap
				int rid = res.getIdentifier("mm"+(monsterNos.get(i) + 1), "drawable", getPackageName());
				Bitmap b = BitmapFactory.decodeResource(getResources(), rid, opt);
				// The view is sized from b before b is replaced by the scaled copy. The view takes
				// 36% of the bitmap in design units, and the bitmap is also scaled by mScale. A
				// 500-pixel-wide image gives a 180-unit view and, at mScale 1.5, a 270-pixel
				// bitmap.
				Util.setImageSize(this, monster, (int)(b.getWidth() * IDOL_SCALE), (int)(b.getHeight() * IDOL_SCALE));
				b = Bitmap.createScaledBitmap(b, (int)(b.getWidth() * mScale * IDOL_SCALE), (int)(b.getHeight() * mScale * IDOL_SCALE), true);
				monster.setBackgroundDrawable(new BitmapDrawable(b));
				// Clears the placeholder text so only the image shows.
				monster.setText(null);
			}
			
			// Slot layout in design units: slot 1 alone at the top, slots 2 and 3 on the row at y
			// 290, slots 4 to 7 on the row at y 490.
			if (i == 0) {
				Util.setPosition(this, monster, 0, 132);
			} else if (i == 1){
				Util.setPosition(this, monster, 128, 290);
			} else if (i == 2){
				Util.setPosition(this, monster, 410, 290);
			} else if (i == 3){
				Util.setPosition(this, monster, 58, 490);
			} else if (i == 4){
				Util.setPosition(this, monster, 200, 490);
			} else if (i == 5){
				Util.setPosition(this, monster, 340, 490);
			} else if (i == 6){
				Util.setPosition(this, monster, 488, 490);
			}
		}
		
		// btnAD holds the R.id.back image; its darkening while pressed comes from this activity's
		// onTouch.
		ImageView btnAD = (ImageView)findViewById(R.id.back);
		Util.setImageSize(this, btnAD, 300, 70);
		Util.setPosition(this, btnAD, 0, 680);
		btnAD.setOnTouchListener(this);
		btnAD.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Also sets mAD, so onPause leaves the egg music playing. finish runs without
				// setResult, which leaves the default RESULT_CANCELED for a caller waiting on a
				// result.
				if ( mTouch == 0 ) {
					mTouch = 1;
					mAD = 1;
					Sound.button.play();
					
					finish();
				}
			}
		});
		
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
						// Same hit-test as the other tabs: 0 < x < 128*mScale and 0 < y <
						// 100*mScale in screen pixels, which is 192 by 150 at mScale 1.5.
						if (evt.getX() > 0 && evt.getX() < 128 * mScale && evt.getY() > 0 && evt.getY() < 100 * mScale) {
							if ( mTouch == 0) {
								Sound.button.play();
							}
							
							Button btnTamago = (Button)findViewById(R.id.tamagoya_button);
							// On a release inside, the tamagoya tab is reset to its plain btn_tab3
							// image while the pressed tab stays highlighted.
							btnTamago.setBackgroundResource(R.drawable.btn_tab3);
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
				
				if (mTouch == 0) {
					mTouch = 1;
					
					Util.resetMainCommonBtn();
					
					// Every tab exit sets RESULT_OK, unlike the back image.
					setResult(RESULT_OK);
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
							if ( mTouch == 0) {
								Sound.button.play();
							}
							
							Button btnTamago = (Button)findViewById(R.id.tamagoya_button);
							btnTamago.setBackgroundResource(R.drawable.btn_tab3);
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
					
					// Starts the next screen, then sets the result, then finishes; setResult must
					// come before finish to reach the caller.
					Intent i = new Intent(JukeizuActivity.this, ShukazyoActivity.class);
					startActivity(i);
					setResult(RESULT_OK);
					
					finish();
				}
			}
		});
		
		// tab_tamagoya (current section)
		Button btn_tamago = (Button)findViewById(R.id.tamagoya_button);
		// This is the current section's tab, so it is only sized and has no listeners.
		Util.setImageSize(this, btn_tamago, 128, 100);
		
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
							if ( mTouch == 0) {
								Sound.button.play();
							}
							
							Button btnTamago = (Button)findViewById(R.id.tamagoya_button);
							btnTamago.setBackgroundResource(R.drawable.btn_tab3);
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
					
					Intent i = new Intent(JukeizuActivity.this, ZukanActivity.class);
					startActivity(i);
					
					setResult(RESULT_OK);
					finish();
				}
				
			}
		});
		
		// Click tab_help event
		Button btnHelp = (Button)findViewById(R.id.help_button);
		Util.setImageSize(this, btnHelp, 128, 100);
		btnHelp.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent evt) {
				switch(evt.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						((Button)v).setBackgroundResource(R.drawable.btn_tab6_highlighted);
						break;
					case MotionEvent.ACTION_UP:
						if (evt.getX() > 0 && evt.getX() < 128 * mScale && evt.getY() > 0 && evt.getY() < 100 * mScale) {
							if ( mTouch == 0) {
								Sound.button.play();
							}
							
							Button btnTamago = (Button)findViewById(R.id.tamagoya_button);
							btnTamago.setBackgroundResource(R.drawable.btn_tab3);
						} else {
							((Button)v).setBackgroundResource(R.drawable.btn_tab6);
						}
						break;
					default:
						break;
				}
				return false;
			}
		});
		btnHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mTouch == 0) {
					mTouch = 1;
					
					Intent i = new Intent(JukeizuActivity.this, HelpActivity.class);
					startActivity(i);
					
					setResult(RESULT_OK);
					
					finish();
				}
				
			}
		});
		
		// ad web view
		int x = 640;
		int y = 100;
		Util.setImageSize(this, R.id.webview, x, y);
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
		// If the back image closed the screen, the music keeps playing; any other pause, tab
		// navigation included, stops Sound.egg_bgm.
		if (mAD == 0) {
			Sound.egg_bgm.stop();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public boolean onTouch(View v, MotionEvent evt) {
		// Press feedback for the back image: a semi-transparent black filter while held, removed
		// on release or cancel. Returning false lets its click listener still receive the click.
		switch(evt.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				((ImageView)v).setColorFilter(0x77000000);
				break;
				
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				((ImageView)v).setColorFilter(null);
				break;
		}
		return false;
	}
}
