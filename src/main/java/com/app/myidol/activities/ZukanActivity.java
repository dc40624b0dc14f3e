/*
 * Shows the picture book: one grid cell per entry of Util.mMonstersInfo, numbered by id. A cell
 * whose PrefDAO found flag is 1 gets her image, her name and a click that opens MoreActivity for a
 * result; any other cell shows ？？？ and takes no click. The header shows the stored found count
 * over the number of monsters. The footer tabs come from FooterTabActivity.setTab, and onDestroy
 * frees the ad view and the images.
 */
package com.app.myidol.activities;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.myidol.R;
import com.app.myidol.db.PrefDAO;
import com.app.myidol.db.Sound;
import com.fenvilix.lib.Util;

/**
 * Picture book: every monster by number. A found one shows her picture and name and opens her
 * detail page (MoreActivity); one not yet found stays hidden.
 */
public class ZukanActivity extends FooterTabActivity {

	/**
	 * Runs from onDestroy; each child of zukan_grid is a zukan_item cell with an img view.
	 */
	private void release() {
		((WebView) findViewById(R.id.webview)).destroy();
		GridLayout grid = (GridLayout) findViewById(R.id.zukan_grid);
		for (int i = 0; i < grid.getChildCount(); i++) {
			((ImageView) grid.getChildAt(i).findViewById(R.id.img)).setImageBitmap(null);
		}
		System.gc();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zukan);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mScale = Util.getScaleSize(this);
		mTouch = 0;
		Util.SUPPORTSIZEX = 640;
		Util.SUPPORTSIZEY = 960;
		Util.setImageSize(this, R.id.container, 640, 960);
		Util.setImageSize(this, R.id.header, 640, 100);

		TextView count = (TextView) findViewById(R.id.count);
		// The count comes from MonsterCount, which is stored apart from the per-monster flags, for
		// example "3/24".
		count.setText(PrefDAO.getMonsterCount(this) + "/" + Util.mMonstersInfo.size());
		Util.setImageSize(this, count, 300, 100);
		Util.setPositionR(this, count, 20, 0);

		GridLayout grid = (GridLayout) findViewById(R.id.zukan_grid);
		for (int i = 0; i < Util.mMonstersInfo.size(); i++) {
			// idx is the monster id minus 1; it is both the found-flag key and the "no" extra.
			final int idx = i;
			View item = getLayoutInflater().inflate(R.layout.zukan_item, grid, false);
			Util.setImageSize(this, item, 200, 300);
			Util.setPosition(this, item, 5, 5);

			TextView no = (TextView) item.findViewById(R.id.no);
			// The format pads to two digits: idx 0 gives "No.01", and idx 11 gives "No.12".
			no.setText("No." + String.format("%1$02d", idx + 1));
			ImageView img = (ImageView) item.findViewById(R.id.img);
			Util.setImageSize(this, img, 160, 200);
			TextView name = (TextView) item.findViewById(R.id.name);

			if (PrefDAO.getAddedMonster(this, idx) == 1) {
				final String mName = (String) Util.mMonstersInfo.get(idx).get("mName");
				// Images are named mm plus the 1-based id.
				img.setImageResource(Util.getId(this, "mm" + (idx + 1), "drawable"));
				name.setText(mName);
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Sound.button.play();
						Intent intent = new Intent(ZukanActivity.this, MoreActivity.class);
						intent.putExtra("no", idx);
						intent.putExtra("name", mName);
						// RESULT_OK from MoreActivity closes this screen as well, through
						// FooterTabActivity.onActivityResult.
						startActivityForResult(intent, 0);
					}
				});
			} else {
				// An unfound cell keeps no image and gets no click listener.
				name.setText("？？？");
			}
			grid.addView(item);
		}

		LinearLayout footer = (LinearLayout) findViewById(R.id.footer);
		Util.setImageSize(this, footer, 640, 100);
		setTab(R.id.ikusei_button, R.drawable.btn_tab1, R.drawable.btn_tab1_highlighted, R.id.zukan_button, R.drawable.btn_tab5, null);
		setTab(R.id.shukazyo_button, R.drawable.btn_tab2, R.drawable.btn_tab2_highlighted, R.id.zukan_button, R.drawable.btn_tab5, ShukazyoActivity.class);
		setTab(R.id.tamagoya_button, R.drawable.btn_tab3, R.drawable.btn_tab3_highlighted, R.id.zukan_button, R.drawable.btn_tab5, TamagoyaActivity.class);
		// The book's own tab is sized only, so tapping it does nothing.
		Util.setImageSize(this, (Button) findViewById(R.id.zukan_button), 128, 100);
		setTab(R.id.help_button, R.drawable.btn_tab6, R.drawable.btn_tab6_highlighted, R.id.zukan_button, R.drawable.btn_tab5, HelpActivity.class);

		Util.setImageSize(this, R.id.webview, 640, 100);
		Util.setupWebView(this, R.string.ad_home, 640);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		release();
	}
}
