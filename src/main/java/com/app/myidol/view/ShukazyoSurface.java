/*
 * Draws an animated character on a transparent surface layered above the window, with a speech
 * bubble before the event and fading sparkles during it. The constructor picks the comment entry
 * for the current rank and builds the frame Runnable. surfaceCreated posts that Runnable on the
 * main Handler, then loads the merged character bitmap, sparkle list and bubble, and centres the
 * character. Each frame resets the matrix, applies a breathing scale and the horizontal offset,
 * then clears and draws. startShuka hides the bubble and starts a 100-frame fade, after which the
 * activity is asked to show its letter.
 */
package com.app.myidol.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.app.myidol.R;
import com.app.myidol.activities.ShukazyoActivity;
import com.app.myidol.db.PrefDAO;
import com.app.myidol.db.Sound;
import com.fenvilix.lib.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class ShukazyoSurface extends SurfaceView implements SurfaceHolder.Callback {

	private SurfaceHolder mHolder = null;
	private Runnable mRunnable = null;
	private Handler mHandler = new Handler();
	private Canvas mCanvas = null;
	private Context mContext = null;
	private long mStart = 0;
	private long mWaitTime = 0;
	/**
	 * Target frame period in milliseconds, about 18 frames per second.
	 */
	private final long FRAME = 55;
	/**
	 * While 0, frames are drawn; any other value keeps the timing loop scheduling but skips
	 * drawing.
	 */
	private int mEnding = 0;
	/**
	 * Index of the next frame; frame n is scheduled at mStart + FRAME * n, so late frames do not
	 * push back later ones.
	 */
	private int mCnt = 1;
	private float mScale = 0;

	// モンスター画像関連
	private int mRankNo = 0;
	private Bitmap mMonster = null;
	private Matrix mMatrix = new Matrix();
	private Paint mPaint = new Paint();
	private int mReverse = 0;
	/**
	 * Breath step from 0 to 28 and back, with mReverse giving the direction (0 counts up, 1 counts
	 * down).
	 */
	private int mCounter = 1;
	/**
	 * Multiplies the horizontal scale; 1 keeps the image unmirrored, -1 would flip it.
	 */
	private int mImgReverse = 1;
	private final float IDOL_SCALE = 0.45f;

	// その他アニメーション関連
	private float PX = 0; // 座標
	private double VX = 5; // 速さ
	private int mCnt1 = 0;

	// キラキラ
	private Bitmap mKira = null;
	/**
	 * Each map holds one sparkle's px, py, vx, vy and time values.
	 */
	private ArrayList<HashMap<String, Integer>> mKiraArray = new ArrayList<HashMap<String, Integer>>();

	// イベント関連
	private int mShukaFlg = 0;
	private Random mRnd = new Random();

	// 孵化コメント
	private Bitmap mFukidasi = null;
	private String mTalkStr = null;
	private int mTextSize = 0;
	private Paint mTextPaint = null;
	/**
	 * 1 shows the speech bubble; startShuka sets it to 0.
	 */
	private int mCommentFlg = 1;
	/**
	 * Pixel width of mTalkStr, used to centre the text.
	 */
	private float mLength = 0;

	public ShukazyoSurface(Context context) {
		super(context);

		setZOrderOnTop(true); // サーフェスをトップに
		mHolder = getHolder();
		mHolder.setFormat(PixelFormat.TRANSLUCENT); // 透過
		mHolder.addCallback(this);

		mContext = context;
		// Factor applied to every hard-coded pixel size and position below.
		mScale = Util.getScaleSize(mContext);
		VX *= mScale;

		mPaint.setAntiAlias(true);
		mPaint.setFilterBitmap(true);

		// The monster id is used as a 1-based index into mMonstersInfo.
		Util.setCommentEgg(mContext, (Integer) Util.mMonstersInfo.get(PrefDAO.getMonsterId(mContext) - 1).get("mEgg")); // コメントを設定
		String rank = "rank" + Util.getRank(mContext);
		mRankNo = 0;
		// Looks for the entry whose ceId is "rank" plus the current rank; if none matches, mRankNo
		// stays 0 and the first entry is used.
		for( int i=0; i<Util.mCommentEgg.size(); i++ ) {
			 String ceId = (String) Util.mCommentEgg.get(i).get("ceId");
			 if( ceId.equals(rank)) {
				 mRankNo = i;
				 break;
			 }
		}

		mRunnable = new Runnable() {
			public void run() {
				try {
					if (mStart == 0) {
						mStart = System.currentTimeMillis();
					}

					if (mEnding == 0) {

						setView();

						// If lockCanvas returns null, drawColor throws; the catch below then skips
						// rescheduling, so the loop stops.
						mCanvas = mHolder.lockCanvas();
						mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR); // 透過
						doDraw();
						mHolder.unlockCanvasAndPost(mCanvas);
					}

					// Example: with mCnt 3 and 120 ms elapsed, the wait is 165 - 120 = 45 ms; a
					// frame that is behind is posted with no delay to catch up.
					mWaitTime = FRAME * mCnt - (System.currentTimeMillis() - mStart); // 前フレームとの時間差ができたら待つ
					mCnt++;

					if (mWaitTime > 0) {
						mHandler.postDelayed(this, mWaitTime);
					} else {
						mHandler.postDelayed(this, 0);
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}

		};
	}

	private void breathAction() {
		// The counter rises to 28 and falls back to 0, so one breath takes 56 frames, about 3
		// seconds.
		if (mReverse == 0 && mCounter == 28) {
			mReverse = 1;
		} else if (mReverse == 1 && mCounter == 0) {
			mReverse = 0;
		}

		// The scale grows from 0.92 at counter 0 to 0.96 at 28. The pivot is the bitmap's
		// horizontal centre and bottom edge, so the body swells upward from its feet.
		mMatrix.postScale((0.92f + 0.0014285714f * mCounter) * mImgReverse, 0.92f + 0.0014285714f * mCounter, mMonster.getWidth() * 0.5f,
				mMonster.getHeight());

		if (mReverse == 0) {
			mCounter++;
		} else {
			mCounter--;
		}
	}

	private void setKirakira() {
		mKira = BitmapFactory.decodeResource(getResources(), R.drawable.kirakira);
		mKira = Bitmap.createScaledBitmap(mKira, (int) (100 * mScale), (int) (100 * mScale), true);

		mKiraArray.clear();

		// Creates 50 sparkles at the horizontal centre, 250 scaled pixels down. Each gets a
		// velocity of -10 to 9 px per frame on each axis and a time of 500 to 1299.
		for (int i = 0; i < 50; i++) {
			HashMap<String, Integer> map = new HashMap<String, Integer>();
			// Uses getWidth, so the view must already have a size; this is why it runs from
			// surfaceCreated.
			map.put("px", (getWidth() - mKira.getWidth()) / 2);
			map.put("py", (int) (250 * mScale));
			map.put("vx", mRnd.nextInt(20) - 10);
			map.put("vy", mRnd.nextInt(20) - 10);
			map.put("time", mRnd.nextInt(800) + 500);
			mKiraArray.add(map);
		}
	}

	private void setFukidasi() {

		mFukidasi = BitmapFactory.decodeResource(getResources(), R.drawable.comment_debyu);
		mFukidasi = Bitmap.createScaledBitmap(mFukidasi, (int) (386 * mScale), (int) (160 * mScale), true);

		mTalkStr = (String) Util.mCommentEgg.get(mRankNo).get("ceComment");

		mTextSize = (int) (25 * mScale);
		mTextPaint = new Paint();
		mTextPaint.setTextSize(mTextSize);
		mTextPaint.setAntiAlias(true);
		mTextPaint.setColor(0xFF6A3906);
		// doDraw centres the text in a 400-scaled-pixel-wide area using this width.
		mLength = mTextPaint.measureText(mTalkStr); // 指定した文字列の文字幅を取得

	}

	private void setMonster() {

		int id = PrefDAO.getMonsterId(mContext);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565; // TODO:透過効かない
		// RGB_565 = 5-6-5 bits = 2 bytes
		// ARGB_8888 = 8-8-8-8 bits = 4 bytes
		// ARGB_4444 = 4-4-4-4 bits = 2 bytes
		// ALPHA_8

		// 身体
		int idolId = getResources().getIdentifier("idol" + id + "_0", "drawable", mContext.getPackageName());
		// The body comes from drawable idol<id>_0; the face from idol<id>_<ceFace> of the selected
		// rank entry.
		Bitmap bitmapIdol = BitmapFactory.decodeResource(getResources(), idolId, options);
		bitmapIdol = Bitmap.createScaledBitmap(bitmapIdol, (int) (bitmapIdol.getWidth() * mScale * IDOL_SCALE), (int) (bitmapIdol.getHeight() * mScale * IDOL_SCALE), true);

		// 表情
		int face = (Integer) Util.mCommentEgg.get(mRankNo).get("ceFace");
		int face_id = getResources().getIdentifier("idol" + id + "_" + face, "drawable", mContext.getPackageName());
		Bitmap bitmapFace = BitmapFactory.decodeResource(getResources(), face_id, options);
		bitmapFace = Bitmap.createScaledBitmap(bitmapFace, (int) (bitmapFace.getWidth() * mScale * IDOL_SCALE), (int) (bitmapFace.getHeight() * mScale * IDOL_SCALE), true);

		// The merged bitmap takes the face image's size and is ARGB_8888, so it keeps an alpha
		// channel. The body is drawn first, then the face over it.
		Bitmap bmpMerge = Bitmap.createBitmap(bitmapFace.getWidth(), bitmapFace.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmpMerge);

		// 2つのBitmapを重ね合わせる画像マージ
		canvas.drawBitmap(bitmapIdol, 0, 0, null);
		canvas.drawBitmap(bitmapFace, 0, 0, null);

		mMonster = bmpMerge;

		System.gc(); // ついでにゴミコレクター
	}

	private void setView() {

		// Reset every frame so the scale and translation do not build up.
		mMatrix.reset();

		breathAction();

		// Translated after scaling so the centring offset PX is not itself scaled.
		mMatrix.postTranslate(PX, 0);

		// 演出用
		if (mShukaFlg == 1) {
			// Alpha falls from 255 at mCnt1 0 to 2 at 99 (for example 127 at 50). mPaint is also
			// used for the sparkles, so they fade with the character.
			mPaint.setAlpha((int) (2.55f * (100 - mCnt1)));
			mCnt1++;

			// After 100 frames (about 5.5 s) the fade ends. The context must be a ShukazyoActivity
			// for this cast.
			if (mCnt1 == 100) {
				mShukaFlg = 0;

				// 手紙を表示
				((ShukazyoActivity) mContext).showLetter();
			}
		}

	}

	private void doDraw() {

		mCanvas.drawBitmap(mMonster, mMatrix, mPaint);

		// コメントフキダシ
		if (mCommentFlg == 1) {
			// The bubble and the text baseline use fixed positions scaled by mScale.
			mCanvas.drawBitmap(mFukidasi, 7 * mScale, 310 * mScale, null);
			mCanvas.drawText(mTalkStr, (400 * mScale - mLength) / 2, 407 * mScale, mTextPaint);
		}

		// キラキラ
		if (mShukaFlg == 1) {
			// Each sparkle is drawn at its current position, then replaced by a new map moved by
			// its velocity.
			for (int i = 0; i < mKiraArray.size(); i++) {

				int px = mKiraArray.get(i).get("px");
				int py = mKiraArray.get(i).get("py");
				int vx = mKiraArray.get(i).get("vx");
				int vy = mKiraArray.get(i).get("vy");
				int time = mKiraArray.get(i).get("time");

				mCanvas.drawBitmap(mKira, px, py, mPaint);

				HashMap<String, Integer> map = new HashMap<String, Integer>();

				map.put("px", px + vx);
				map.put("py", py + vy);
				map.put("vx", vx);
				map.put("vy", vy);
				map.put("time", time);

				mKiraArray.set(i, map);
			}
		}

	}

	public void startShuka() {
		// Turns on the fade and sparkles and hides the bubble from the next frame.
		mShukaFlg = 1;
		mCommentFlg = 0;

		// サウンド
		Sound.shukazyo_bgm.setVolume(0);
		// The background music is muted and the finish sound is played through a new MediaPlayer.
		Sound.shinka_finish = new Sound._MP(MediaPlayer.create(mContext, R.raw.shinka_finish));
		Sound.shinka_finish.start();
		Sound.shinka_finish.setVolumeNormalListener2();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// The runnable runs only after this method returns on the same looper, so the bitmaps
		// below are ready for the first frame. The frame timeline starts again from here.
		mStart = 0;
		mCnt = 1;
		mHandler.post(mRunnable);
		setMonster();
		setKirakira();
		setFukidasi();

		// 画像幅からセンタリング
		PX = (getWidth() - mMonster.getWidth()) / 2;

	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// empty
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stops the pending frame; surfaceCreated posts it again and restarts the timeline.
		mHandler.removeCallbacks(mRunnable);
	}

}
