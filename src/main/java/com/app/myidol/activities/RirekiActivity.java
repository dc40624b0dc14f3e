/*
 * Shows the rows returned by DB.select_shuka_monster00 as a paged grid of six cards, and opens a
 * letter overlay when a card is tapped. onCreate counts the rows to get the page total, sizes and
 * places the views through Util, and wires the exit, back and next buttons before calling
 * setValues for page 1. setValues refills the six card slots from a new cursor and replays
 * staggered pop-in animations; the paging buttons change mPageNo and call it again. Two flags
 * shared by the callbacks gate input: mPush blocks paging until a page's animations end, and
 * mTouch blocks paging while a letter is open.
 */
package com.app.myidol.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.myidol.R;
import com.app.myidol.db.DB;
import com.app.myidol.db.PrefDAO;
import com.app.myidol.db.Sound;
import com.fenvilix.lib.Util;

public class RirekiActivity extends Activity 
{

	/**
	 * Screen scale factor from Util.getScaleSize, used for the animation pivot and for scaling the
	 * letter's idol images.
	 */
	private float mScale = 0;
	/**
	 * Set to 1 when a paging button is accepted and cleared by one of the scale animation
	 * listeners, so a second tap cannot start paging while cards are still popping in.
	 */
	private int mPush = 0;
	/**
	 * Total page count, at least 1 when the query returns any row; mPageNo wraps between 1 and
	 * this value.
	 */
	private int mPage = 0;

	/**
	 * One pop-in animation per card slot, rebuilt on every setValues call; index i belongs to slot
	 * l(i+1).
	 */
	private ScaleAnimation[] mScaleAnim = new ScaleAnimation[6];

	/**
	 * Current page, 1-based, so the first row shown is (mPageNo - 1) * 6.
	 */
	private int mPageNo = 1;

	/**
	 * Set to 1 only by the exit button, so onPause keeps the background music playing when the
	 * user leaves that way and stops it in any other case.
	 */
	private int mAD = 0;

	/**
	 * Extra shrink applied to the idol images in the letter, on top of mScale.
	 */
	private final float IDOL_SCALE = 0.6f;
	
	
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

	}

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout must be set before any findViewById call below.
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.rireki);	
        
        // Lets the hardware volume keys adjust the music stream that Sound plays on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        Resources res = getResources();     
    	
        
        mScale = Util.getScaleSize(this);
        
        
        DB db = new DB(this);
        Cursor c = db.select_shuka_monster00();
        int m_cnt = c.getCount();
        // Ceiling division into pages of six: with 14 rows, 14 / 6 = 2 and 14 % 6 = 2, so mPage
        // becomes 3.
        mPage = m_cnt / 6;
        if(m_cnt % 6 != 0) mPage++;
        c.close();
        db.close();
                
        // Set before every Util sizing and positioning call in this method; all sizes passed below
        // fit a 640 by 960 frame, the size given to the container itself.
        Util.SUPPORTSIZEX = 640;
        Util.SUPPORTSIZEY = 960;
        
        Util.setImageSize(this, R.id.container, 640, 960);
        Util.setImageSize(this, R.id.background, 640, 960);
        Util.setImageSize(this, R.id.header, 640, 86);
        
        Button modoru_b = (Button)findViewById(R.id.modoru);
        Util.setImageSize(this, modoru_b, 152, 72);
        Util.setPosition(this, modoru_b, 12, 8);
        modoru_b.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				Sound.button.play();
				// Must be set before finish() so that the onPause which follows sees it and leaves
				// the music running.
				mAD = 1;
				finish();
			}
		});

        
        final RelativeLayout letter_rl = (RelativeLayout)findViewById(R.id.letter_lay);
        Util.setImageSize(this, letter_rl, 600, 680);
        Util.setPosition(this, letter_rl, 0, 40);
        
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.letter); 
        ImageView iv = (ImageView)findViewById(R.id.letter);
        iv.setImageBitmap(bmp);
        Util.setImageSize(this, iv, 600, 680);
        
        TextView letter_tv = (TextView)findViewById(R.id.letter_txt);
        Util.setImageSize(this, letter_tv, 500, 680);
        Util.setPosition(this, letter_tv, 0, 90);
        
        TextView letter_day_tv = (TextView)findViewById(R.id.letter_from);
        Util.setPositionBR(this, letter_day_tv, 30, 30);

        ImageView letter_img_iv = (ImageView)findViewById(R.id.letter_img);
        Util.setPositionB(this, letter_img_iv, 0, 17);
        
        // The letter stays hidden until a card is tapped; the card listener in setValues shows it.
        letter_rl.setVisibility(View.INVISIBLE);
        
        // The six card slots have ids l1 to l6, looked up by name, so the layout must define
        // exactly these ids.
        for(int i = 0; i < 6; i ++)
        {
        	View rl = findViewById(res.getIdentifier("l" + (i + 1), "id", getPackageName()));
        	Util.setImageSize(this, rl, 210, 350);
        	Util.setImageSize(this, rl.findViewById(R.id.mon_back), 210, 350);
        	
        	TextView tv = (TextView) rl.findViewById(R.id.name);
        	Util.setPosition(this, tv, 0, 3);
            Util.setImageSize(this, tv, 180, 40);
            
            ImageView iv1 = (ImageView)rl.findViewById(R.id.img);
            Util.setImageSize(this, iv1, 150, 150);
            Util.setPosition(this, iv1, 0, 68);
            
            iv1 = (ImageView)rl.findViewById(R.id.rank);
            Util.setImageSize(this, iv1, 82, 82);
            Util.setPositionR(this, iv1, 7, 140);
            
            TextView tv1 = (TextView)rl.findViewById(R.id.life);
            Util.setPositionR(this, tv1, 22, 222);

            tv1 = (TextView)rl.findViewById(R.id.power);
            Util.setPositionR(this, tv1, 22, 247);

            tv1 = (TextView)rl.findViewById(R.id.shitsuke);
            Util.setPositionR(this, tv1, 22, 272);
            
            tv1 = (TextView)rl.findViewById(R.id.price);
            Util.setPositionB(this, tv1, 0, 15);
            
            // Cards start hidden; setValues shows only the slots that have a row and animates them
            // in.
            rl.setVisibility(View.INVISIBLE);
        }
        
        Button back = (Button)findViewById(R.id.back);
        Util.setImageSize(this, back, 150, 70);
        Util.setPositionB(this, back, 8, 3);
        back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				// Paging is ignored while the cards are still animating (mPush) or while a letter
				// is open (mTouch).
				if(mPush == 0 && mTouch == 0)
				{
					Sound.button.play();
					mPush = 1;
					mPageNo--;
					// Going back from page 1 wraps to the last page.
					if(mPageNo == 0) mPageNo = mPage;
					setValues();
				}
			}
		});
        
        ImageView page_back_iv = (ImageView)findViewById(R.id.page_back);
        Util.setImageSize(this, page_back_iv, 125, 72);
        Util.setPositionB(this, page_back_iv, 0, 1);
        
        TextView page_tv = (TextView)findViewById(R.id.page);
        // Only the page total is known here; setValues rewrites this label with the real current
        // page.
        page_tv.setText("1/" + mPage);
        Util.setPositionB(this, page_tv, 0, 13);
        
        Button next = (Button)findViewById(R.id.next);
        Util.setImageSize(this, next, 150, 70);
        Util.setPositionBR(this, next, 8, 3);
        next.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				if(mPush == 0 && mTouch == 0)
				{
					Sound.button.play();
					mPush = 1;
					mPageNo++;
					// Going forward from the last page wraps to page 1.
					if(mPageNo == mPage + 1) mPageNo = 1;
					setValues();
				}
			}
		});
        
        // Runs after the paging buttons are wired, so page 1 is filled and animated in once the
        // screen is built.
        setValues();
        
        Util.setImageSize(this, R.id.webview, 640, 100);
        Util.setupWebView(this, R.string.ad_home, 640);
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) 
    {
        // Consumes the back key in both directions, so the modoru button is the only way out of
        // this screen.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) 
        {
        	return true;
        } 
        else 
        {
        	return super.dispatchKeyEvent(event);
        }
    }
    
	/**
	 * Called from onDestroy to destroy the ad web view and drop the bitmaps held by the fixed
	 * images.
	 */
	private void release()
	{
		WebView webview = (WebView)findViewById(R.id.webview);
		webview.destroy();

		// 画像解除
		ImageView iv = (ImageView)findViewById(R.id.background);
		iv.setImageBitmap(null);
		
		iv = (ImageView)findViewById(R.id.header);
		iv.setImageBitmap(null);
		
		Resources res = getResources();     
		
		for(int i = 0; i < 6; i ++)
		{
			View rl = findViewById(res.getIdentifier("l" + (i + 1), "id", getPackageName()));
			iv = (ImageView)rl.findViewById(R.id.img);
		}
	
		System.gc();
	}
    
    /**
     * 1 while the letter overlay is open; set by a card tap and cleared when the letter is tapped
     * closed.
     */
    private int mTouch = 0;
    
    private void setValues()
    {
        final Resources res = getResources();    
        
        // Index of the page's first row; for page 3 it is 12, so slots l1 and l2 show rows 12 and
        // 13 when there are 14 rows.
        int start = (mPageNo - 1) * 6;
        
        TextView page_tv = (TextView)findViewById(R.id.page);
        page_tv.setText(mPageNo + "/" + mPage);
        
        DB db = new DB(this);
        // A fresh cursor is opened on every page change and closed at the end, so the rows reflect
        // the database at the time of the call.
        Cursor c = db.select_shuka_monster00();
        final int m_cnt = c.getCount();
        c.moveToPosition(start);
        
        for(int i = 0; i < 6; i ++)
        {
        	View rl = findViewById(res.getIdentifier("l" + (i + 1), "id", getPackageName()));

        	// Slots past the last row keep their old text, tag and listener, but the second loop
        	// below leaves them hidden, so they cannot be tapped.
        	if(start < m_cnt)
            {
        		final int m_id = c.getInt(c.getColumnIndex("monster_id"));
        		final String name = c.getString(c.getColumnIndex("name"));
        		final String rank = c.getString(c.getColumnIndex("rank"));
        		final int life = c.getInt(c.getColumnIndex("life"));
                final int power = c.getInt(c.getColumnIndex("power"));
                final int shitsuke = c.getInt(c.getColumnIndex("shitsuke"));
                final int price = c.getInt(c.getColumnIndex("price"));
        		
        		TextView tv = (TextView)rl.findViewById(R.id.name);
        		tv.setText(name);
        		
    	        // The card image is looked up by name as mm plus the monster_id, and the rank
    	        // badge as level_ plus the lower-cased rank, so a drawable must exist for each id
    	        // and rank.
    	        Bitmap bmp = BitmapFactory.decodeResource(res, res.getIdentifier("mm" + m_id, "drawable", getPackageName())); 
    	        ImageView iv = (ImageView)rl.findViewById(R.id.img);
    	        iv.setImageBitmap(bmp);
    	        iv.setColorFilter(null);

    	        bmp = BitmapFactory.decodeResource(res, res.getIdentifier("level_" + rank.toLowerCase(), "drawable", getPackageName())); 
    	        iv = (ImageView)rl.findViewById(R.id.rank);
    	        iv.setImageBitmap(bmp);
    	        iv.setColorFilter(null);

    	        TextView tv1 = (TextView)rl.findViewById(R.id.life);
	            tv1.setText(String.valueOf(life));

	            tv1 = (TextView)rl.findViewById(R.id.power);
	            tv1.setText(String.valueOf(power));

	            tv1 = (TextView)rl.findViewById(R.id.shitsuke);
	            tv1.setText(String.valueOf(shitsuke) + "%");
	            
	            tv1 = (TextView)rl.findViewById(R.id.price);
	            tv1.setText(String.valueOf(price) + "人");
	            
	            // The tag carries the id to the click listener, which reads it back as an Integer.
	            rl.setTag(m_id);
    	        
    	        rl.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View view)
					{
				        int id = (Integer)view.getTag();
						
				        final RelativeLayout letter_rl = (RelativeLayout)findViewById(R.id.letter_lay);
						// Ids are 1-based here: id 1 picks the first entry of R.array.letter.
						String letter =  res.getStringArray(R.array.letter)[id - 1];
						TextView letter_tv = (TextView)findViewById(R.id.letter_txt);
						letter_tv.setText(letter);
						
						TextView letter_day_tv = (TextView)findViewById(R.id.letter_from);
						// The tapped idol signs her own letter, so her 1-based id indexes mMonstersInfo too.
						letter_day_tv.setText((String)Util.mMonstersInfo.get(id - 1).get("mName") + " by");
						
						// RGB_565 halves the decoded memory per pixel compared with ARGB_8888.
						BitmapFactory.Options opt = new BitmapFactory.Options();
						opt.inPreferredConfig = Bitmap.Config.RGB_565;
						int picture = getResources().getIdentifier("idol" + id + "_0", "drawable", getPackageName()); 
				        Bitmap bmp1 = BitmapFactory.decodeResource(getResources(), picture, opt);
				        // Both idol images are shrunk by mScale times 0.6; with mScale 1.5 a 400
				        // pixel wide image becomes 360 pixels wide.
				        bmp1 = Bitmap.createScaledBitmap(bmp1, (int)(bmp1.getWidth() * mScale * IDOL_SCALE), (int)(bmp1.getHeight() * mScale * IDOL_SCALE), true);
				        
				        picture = getResources().getIdentifier("idol" + id + "_4", "drawable", getPackageName()); 
				        Bitmap bmp2 = BitmapFactory.decodeResource(getResources(), picture, opt);
				        bmp2 = Bitmap.createScaledBitmap(bmp2, (int)(bmp2.getWidth() * mScale * IDOL_SCALE), (int)(bmp2.getHeight() * mScale * IDOL_SCALE), true);
				        
				        // Overlay the two idol images into one bitmap
				        Bitmap base = Bitmap.createBitmap(bmp2.getWidth(), bmp2.getHeight(), Bitmap.Config.ARGB_8888);
				        // bmp2 fixes the size of the combined bitmap and is drawn last, so it
				        // covers bmp1 wherever the two overlap.
				        Canvas cav = new Canvas(base);
				        cav.drawBitmap(bmp1, 0, 0, null);
				        cav.drawBitmap(bmp2, 0, 0, null);
				        
				        ImageView iv_img = (ImageView)findViewById(R.id.letter_img);
				        iv_img.setImageBitmap(base);
				        
				        // ImageView.setAlpha takes a value from 0 to 255, so 50 draws the idol
				        // faintly behind the letter text.
				        iv_img.setAlpha(50);
				        
				        // The letter slides down from 80 percent of its own height above its final
				        // place to that place.
				        TranslateAnimation anim = new TranslateAnimation(
				        		TranslateAnimation.RELATIVE_TO_SELF, 0.0f, 
				        		TranslateAnimation.RELATIVE_TO_SELF, 0.0f, 
				        		TranslateAnimation.RELATIVE_TO_SELF, -0.8f, 
				        		TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
				        anim.setDuration(1400);
				        // Keeps the letter at its end position after the slide.
				        anim.setFillAfter(true);
				        anim.setAnimationListener(new AnimationListener() {
							
							@Override
							public void onAnimationStart(Animation animation)
							{
							}
							
							@Override
							public void onAnimationRepeat(Animation animation)
							{
							}
							
							@Override
							public void onAnimationEnd(Animation animation)
							{
								// The letter can be closed only after it has slid in
								letter_rl.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v)
									{
										// Clearing mTouch lets the paging buttons work again once
										// the letter is closed.
										mTouch = 0;
										
										v.setAnimation(null);
										
						            	v.setVisibility(View.INVISIBLE);
									}
								});
							}
						});
				        letter_rl.startAnimation(anim);
				        
						// Visibility and mTouch are set right after the slide starts, so paging is
						// blocked for the whole time the letter is shown.
						letter_rl.setVisibility(View.VISIBLE);
						
						mTouch = 1;
					}
				});
            }

        	// Every slot is hidden first, so the second loop can replay the pop-in on a clean
        	// state.
        	rl.setVisibility(View.INVISIBLE);
            
        	start++;
        	// Advances the cursor in step with start, so the row read in the next slot is row
        	// start.
        	c.moveToNext();
        }
        c.close();
        db.close();
        
        // Each card scales up from nothing to full size around a pivot given in pixels, 145 by 140
        // times mScale.
        mScaleAnim[0] = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, mScale * 145, mScale * 140);
        mScaleAnim[0].setInterpolator(new DecelerateInterpolator());
		mScaleAnim[0].setDuration(220);
		mScaleAnim[0].setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation)
			{
			}
			
			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
				// Only the listener of the slot that holds the last row of the final page clears
				// mPush; with 14 rows, 14 % 6 = 2, so the listener of the second slot does it, 100
				// ms offset plus 220 ms.
				if(m_cnt % 6 == 1) mPush = 0;
			}
		});
		mScaleAnim[1] = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, mScale * 145, mScale * 140);
        mScaleAnim[1].setInterpolator(new DecelerateInterpolator());
		mScaleAnim[1].setDuration(220);
		// Each later slot starts 100 ms after the one before it, so the cards pop in one by one
		// from l1 to l6.
		mScaleAnim[1].setStartOffset(100);
		mScaleAnim[1].setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation)
			{
			}
			
			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
				if(m_cnt % 6 == 2) mPush = 0;
			}
		});
		mScaleAnim[2] = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, mScale * 145, mScale * 140);
        mScaleAnim[2].setInterpolator(new DecelerateInterpolator());
		mScaleAnim[2].setDuration(220);
		mScaleAnim[2].setStartOffset(200);
		mScaleAnim[2].setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation)
			{
			}
			
			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
				if(m_cnt % 6 == 3) mPush = 0;
			}
		});
        mScaleAnim[3] = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, mScale * 145, mScale * 140);
        mScaleAnim[3].setInterpolator(new DecelerateInterpolator());
		mScaleAnim[3].setDuration(220);
		mScaleAnim[3].setStartOffset(300);
		mScaleAnim[3].setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation)
			{
			}
			
			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
				if(m_cnt % 6 == 4) mPush = 0;
			}
		});
        mScaleAnim[4] = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, mScale * 145, mScale * 140);
        mScaleAnim[4].setInterpolator(new DecelerateInterpolator());
		mScaleAnim[4].setDuration(220);
		mScaleAnim[4].setStartOffset(400);
		mScaleAnim[4].setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation)
			{
			}
			
			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
				if(m_cnt % 6 == 5) mPush = 0;
			}
		});
        mScaleAnim[5] = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, mScale * 145, mScale * 140);
        mScaleAnim[5].setInterpolator(new DecelerateInterpolator());
		mScaleAnim[5].setDuration(220);
		mScaleAnim[5].setStartOffset(500);
	    mScaleAnim[5].setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation)
			{
			}
			
			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
				// A remainder of 0 means the final page is full, so the sixth slot's listener
				// clears mPush.
				if(m_cnt % 6 == 0) mPush = 0;
			}
		});
        
        // start is reset because the first loop moved it past the page's last slot.
        start = (mPageNo - 1) * 6;
        for(int i = 0; i < 6; i ++, start++)
        {
        	if(start < m_cnt)
        	{
	        	View rl = findViewById(res.getIdentifier("l" + (i + 1), "id", getPackageName()));
	        	
	        	rl.setVisibility(View.VISIBLE);
	        	// Only slots holding a row get an animation, so mPush is cleared only if the slot
	        	// picked by m_cnt % 6 is filled on this page.
	        	rl.startAnimation(mScaleAnim[i]);
        	}
        }
    }
    
    
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    	// release runs after super.onDestroy and is what destroys the ad web view.
    	release();
    }
    
    @Override
    public void onStart()
    {
    	super.onStart();
    }
    
    @Override
    public void onPause()
    {
    	super.onPause();
        
        // The music is stopped whenever the screen is paused, except when the exit button started
        // the exit.
        if(mAD == 0)
        	Sound.shukazyo_bgm.stop();
    }
}
