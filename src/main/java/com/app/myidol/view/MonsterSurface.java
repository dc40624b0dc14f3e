/*
 * Runs the whole raising screen for one monster on a SurfaceView. A Runnable posted to a Handler
 * calls setView to advance the state and then doDraw to paint, aiming at one frame every 55 ms,
 * while onTouchEvent turns taps on the five footer buttons into actions. PrefDAO.getStatus picks
 * the mode: 0 draws only the background and footer, 1 runs the egg and its hatching, and 2 or more
 * runs the monster. The static mPattern selects the scene: 1 idle, 2 evolution, 3 play, 4 running,
 * 5 bath, 6 lesson, 7 live. Counters such as mRunPattern, mToiletPattern, mFoodPattern and
 * mEggPattern step each scene forward one frame at a time, and endAction closes every action and
 * pushes the stat changes to MainActivity.
 */
package com.app.myidol.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.app.myidol.R;
import com.app.myidol.activities.MainActivity;
import com.app.myidol.db.PrefDAO;
import com.app.myidol.db.Sound;
import com.app.myidol.db.Sound._MP;
import com.fenvilix.lib.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;

/**
 * ゲーム画面用のSurfaceView
 * この中ではキャラクター育成の全処理を行う
 */
public class MonsterSurface extends SurfaceView implements SurfaceHolder.Callback {

    //ウィンドウの表示をコントロールする変数
    public static int SHOW_WINDOW = 0;

    //ゲームの状態を示す変数
    public static int mPattern = 1;
    //次に進化するモンスターのIDを入れる
    public static int mShinkaId = 0;

    private SurfaceHolder mHolder = null;
    private Runnable mRunnable = null;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the view. The frame Runnable reposts itself here after every frame, so all state
     * changes in setView happen on that thread.
     */
    private Handler mHandler = new Handler();
    private Canvas mCanvas = null;
    private Context mContext = null;

    //フッターボタンの左右のマージン
    private float L_MARGIN = 0;
    /**
     * Footer button i is drawn and hit-tested at x = L_MARGIN + (buttonWidth + R_MARGIN) * i. For
     * example, with mScale 1 and 120 px buttons, button 2 starts at 5 + 130 * 2 = 265.
     */
    private float R_MARGIN = 0;

    //タッチされているフッターのボタンの位置を示す
    private int mTouch = 99;

    //フレームの数とまばたきのカウンタ
    private int mCnt = 1;
    /**
     * Blink counter for breathAction. It runs from 1 to 60 and then wraps to 0, so one blink cycle
     * lasts 60 frames, about 3.3 s at 55 ms per frame.
     */
    private int mCnt2 = 0;

    //各画像サイズにこの値をかけて画像ファイルを読み込む
    private float mScale = 0f;

    //SurfaceViewのスタート時刻、待ち時間を持つ変数、各フレーム55msで制御する
    private long mStart = 0L;
    private long mWaitTime = 0L;
    /**
     * Frame n is due at mStart + FRAME * n, with n taken from mCnt. Delays are measured from that
     * fixed start, so a slow frame is caught up by shorter waits and does not push back every
     * later frame.
     */
    private final long FRAME = 55;

    //０の時だけ描画する
    private int mEnding = 0;

    private Random mRnd = new Random();

    //ライフ、力、しつけの増減を持つ変数
    private int mLife = 0;
    /**
     * mLife, mPower and mShitsuke hold the change made by the last action. startAction zeroes
     * them, the run* methods fill them, and endAction passes them to MainActivity.changeStatus.
     */
    private int mPower = 0;
    private int mShitsuke = 0;

    //Activity側の背景画像を一度だけ消すのに使う
    private int mBackInit = 0;

    //コメントを取り出す時に使う
    private int mCommentWait = 0;
    private int mStartComment = 0;
    /**
     * Index into Util.mCommentEgg or Util.mCommentChara. setCSVVNoAndFace sets it, and it is
     * public so MainActivity can read which comment row to show.
     */
    public int mCommentNo = 0;

    //背景ファイルを入れる
    private Bitmap[] mBack = new Bitmap[3];//背景ファイル、0はデフォルト、1, 2は育成の時に使う
    /**
     * Index into mBack. Running and live flip it between 1 and 2 every 7 frames to animate the
     * scenery, and endAction sets it back to 0.
     */
    private int mBackNo = 0;

    //ランニング、レッスン、ライブの時のミニキャラ画像
    private Bitmap[] mMini_run = new Bitmap[4];
    /**
     * setMini fills these four arrays of four frames: num 0 fills mMini_tek (built from mini id
     * 0), num 1 fills mMini_run and num 2 fills mMini_les. doDraw uses mMini_les for the player in
     * both lesson and live.
     */
    private Bitmap[] mMini_les = new Bitmap[4];
    private Bitmap[] mMini_liv = new Bitmap[4];
    private Bitmap[] mMini_tek = new Bitmap[4];

    /**
     * Current frame 0..3 of the mini animation. It advances every 7 frames, and MINI_Y bobs with
     * it.
     */
    private int mMiniNo = 0;
    /**
     * When 1, doDraw draws the mini sprite and skips the sweat overlay. Running, lesson and live
     * turn it on after the big monster has faded out.
     */
    private int mShowMini = 0;
    private Paint mPaintMini = new Paint();
    /**
     * Toggle that alternates mBackNo between 1 and 2. In pattern 7 the shake and blink phases
     * reuse mEnemyReverse in the same way.
     */
    private int mBackReverse = 0;
    private float MINI_X = 0;
    private float MINI_Y = 0;
    /**
     * Resting x of the mini sprite. setMini computes it by centring the sprite on a 640 * mScale
     * wide layout; MINI_Y_DEFAULT is fixed at 215 * mScale in the constructor.
     */
    private float MINI_X_DEFAULT = 0;
    private float MINI_Y_DEFAULT = 0;
    /**
     * In pattern 7, 0 draws the player's mini (mMini_les) and 1 draws the opponent's mini
     * (mMini_tek) at MINI_X.
     */
    private int mShowTeki = 0;

    //フッターボタンの画像を入れる
    private Bitmap[][] mFooterBtn = new Bitmap[5][2];

    //育成中のタマゴの時、アクションが起こっているときに使う
    private Paint mIkuseiPaint = new Paint();

    //卵の画像を入れる
    private Bitmap mEgg = null;

    //卵が孵る時のキラキラ画像を入れる
    private Bitmap mKira = null;

    //卵の回転や浮遊の時に使う
    private Matrix mMatrixEgg = new Matrix();

    //卵が割れる時に使う
    private Paint mPaintWhite = new Paint();
    private Paint mPaintEgg = new Paint();
    private int mWhiteAlpha = 0;

    /**
     * Egg phases in setView: 1 bobs and waits for a tap, 2 taps from side to side, 3 rocks until
     * the screen turns white, and 4 hatches the monster.
     */
    private int mEggPattern = 1;
    private int mEggDegCnt = 0;
    private int mEggDegCnt2 = 0;
    private int mEggDegCnt3 = 0;
    private int mEggDeg = 0;
    /**
     * Set by onTouchEvent when a tap lands inside the egg bounds. setView consumes it on the next
     * frame to start phase 2.
     */
    private int mEggTouch = 0;
    /**
     * 1 from the egg tap until hatching ends. It also keeps further taps on the egg from being
     * hit-tested, and the NullPointerException handler uses it to finish the hatch state.
     */
    private int mEggAction = 0;
    private int mEggWait = 0;
    private int mEggReverse = 0;
    /**
     * Top of the resting egg, scaled in the constructor. The bob moves mEggY between EGG_Y - 26 *
     * mScale and EGG_Y.
     */
    private float EGG_Y = 430;
    private float mEggY = 0;
    private int mShowKira = 0;
    /**
     * Each entry is a map with keys px, py, vx and vy, plus time. doDraw replaces each map every
     * frame with px + vx and py + vy, so the stars drift in a straight line.
     */
    private ArrayList<HashMap<String, Integer>> mKiraArray = new ArrayList<HashMap<String, Integer>>();//キラを画面全体に出す時に使う

    //進化する時のモンスターの画像を入れる
    private Bitmap mShinkaMonster = null;//進化後のモンスター
    private int mShinkaMaeAto = 0; //１は進化後の状態を表す
    private int mShinkaCnt = 0; //進化の白さを変えるのに使う
    private int mShowWhite = 0; //１の時に画面をまぶしくする
    private int mShinkaPattern = 0; //0は白くしていく段階、1は白くなった後の段階

    //通常のモンスターの画像を入れる
    private Bitmap[] mMonster = new Bitmap[3];

    //モンスターを動かす時に使う
    private Matrix mMatrix = new Matrix();
    private Paint mPaint = new Paint();

    /**
     * Counts 0..26 and back; breathAction turns it into a scale factor, so one breath takes 52
     * frames.
     */
    private int mReverse = 0; //呼吸による縮小、拡大の状態を判別するための変数
    private int mCounter = 1; //呼吸による縮小、拡大の状態を判別するための変数
    private int mFace = 0; //モンスターの表情を指定する

    /**
     * Multiplies the x scale in breathAction, so -1 mirrors the sprite around the breath pivot.
     */
    private int mImgReverse = 1; //1なら通常、-1なら左右反転
    private int mShinkaAction = 0;

    /**
     * Top-left of the monster bitmap in view pixels. mMatrix is translated here after the breath
     * scale, and the sweat and status icon positions are offsets from this point.
     */
    private float PX = 0, PY = 0; //モンスターの座標を示す
    /**
     * Horizontal speed in pixels per frame, added to PX by moveAction. setNextPattern derives it
     * as mMoveSpeed * cos(angle).
     */
    private double VX = 0; //モンスターの移動速度や方向を示す
    /**
     * Frame countdown shared by many phases. Idle movement only runs when it is 0, and the action
     * scenes reload it for each timed phase.
     */
    private int mWait = 0; //モンスターの移動を管理する変数

    private float mMoveX = 0; //モンスターの移動先を表す
    private int mMoveCnt = 0; //モンスターの移動を管理するための変数
    private float mMoveSpeed = 0; //モンスターの移動速度を表す
    private float mMoveDis = 0; //モンスターの移動先までの距離を表す
    private double mMoveAng = 0; //モンスターの移動角度を表す

    /**
     * Set to 170 * mScale by the constructor. The int field truncates the product, so mScale 0.75
     * gives 127.
     */
    private int BOTTOM_MARGIN = 170;
    /**
     * The monster is placed so its bottom edge lies this many pixels below the view's bottom edge.
     */
    private float BOTTOM_POSITION = 15;

    private int mShinka = 0;//0は未進化、1は進化することを表す
    /**
     * Multiplied into both breath scale factors. endAction and the egg phase 1 reset it to 1.
     */
    private float mScaleM = 1.0f;//１なら１×１００＝１００％のことで等倍
    private float MONSTER_SIZE2 = 512;

    private final float IDOL_SCALE = 1.0f;
    /**
     * All calls in this class leave it at 0, so breathAction pivots on the monster bitmap rather
     * than on MONSTER_SIZE2.
     */
    private int mScaleType = 0; //0ならモンスター画像、1ならMONSTER_SIZE2を基準に拡大縮小する

    /**
     * Chosen at random in setFood. It picks the play{n}_1/_2 images, the play comment key and the
     * sound passed to Util.playSound.
     */
    private int mFoodImg = 0;//遊びの画像の番号(1～4)
    private int mPlayCnt = 0;
    //食事するためのアクション
    private int mFoodPattern = 0;
    private int mShowFood = 0;
    /**
     * Set while the finger drags the food. ACTION_UP uses it to know that a drag, not a plain tap,
     * has ended.
     */
    private int mTouchFood = 0;
    private Bitmap[] mFood = new Bitmap[2];
    private float FOOD_PX = 0, FOOD_PY = 0;
    private Paint mPaintFood = new Paint();
    private final float FOOD_SCALE = 1.0f;
    private int TOP_MARGIN_FOOD = 150;
    private int FOOD_MARGIN = 0;
    /**
     * 0 while the finger still holds the food, so ACTION_MOVE keeps moving it. The food-pattern
     * loop ends the play only after two rounds and a release.
     */
    private int mUp = 0;//餌を離した時に１になる
    /**
     * Alternated between 0 and 1 every 4 frames during play to animate the food, and reset to 0 at
     * the end of each 16-frame round.
     */
    private int mFoodNo = 0;//餌の画像番号を示す
    private float FOOD_RANGE = 120;

    /**
     * Runs 1..16 within one play round; on 16 it resets to 1 and mPlayCnt goes up, up to 2.
     */
    private int mFoodCnt = 0;//食事している時のタイマー
    private int mPlayComment = 0; //プレイのコメントを出す時に使う

    //モンスターの状態画像を出す時に使う
    private Bitmap mJotai = null;
    /**
     * Built in setView each frame while mJotaiWait > 0: scaled about the icon centre, then
     * translated to JOTAI_PX/JOTAI_PY.
     */
    private Matrix mJotaiMatrix = new Matrix();
    private Paint mPaintJotai = new Paint();
    private int mShowJotai1 = 0; //1なら移動中
    private int mShowJotai2 = 0; //1なら頭のうえに静止中
    /**
     * Length in frames of the flying status icon, about 2.2 s at 55 ms per frame. jotaiWait clears
     * MainActivity.ACTION when the count reaches 0.
     */
    private int JOTAI_WAIT = 40;
    private final float JOTAI_SCALE = 0.3f;
    private float JOTAI_PX = 0, JOTAI_PY = 0;
    /**
     * Per-frame velocity set by setNextPattern2. setView multiplies it by the elapsed frames
     * instead of summing it, so the path stays tied to the current PX/PY.
     */
    private double JOTAI_VX = 0, JOTAI_VY = 0;
    private int mJotaiWait = 0; //０の時はmShowJotai1は０になる

    //あせの画像を入れておく
    private Bitmap[] mAse = new Bitmap[4];
    /**
     * 1 while the mark drawn by mAse is shown. doDraw turns it on when PrefDAO.getMonsterU is
     * non-zero, and the bath clears it.
     */
    private int mShowAse = 0; //0は見えなくなる
    private Paint mPaintAse = new Paint();
    /**
     * Offsets of the four sweat images from PX/PY, reset by initAsePosition. During the bath they
     * move out horizontally by ASE_SPEED per frame.
     */
    private float[] mAseX = new float[4];
    private float[] mAseY = new float[4];
    private float ASE_SPEED = 32; //ふっとんでく速さ
    private final float U_SCALE = 0.6f; //うんちのサイズ
    /**
     * Frame counter of the 48-frame sweat cycle run in setView.
     */
    private int mAseCnt = 0;

    //ランニングのための変数
    private int mRunPattern = 1;
    /**
     * Scaled in the constructor; no code shown here reads it.
     */
    private float RUN_SPEED = 10;
    private int RUN_MARGIN = 570;

    //おトイレのための変数
    private Bitmap[] mToilet = new Bitmap[2];
    /**
     * Bath phases: 1 starts the sound and places the bubbles, 2 waits and then raises them, 3
     * blows away the sweat or waits, and 4 ends the action.
     */
    private int mToiletPattern = 1;
    private int mShowToilet = 0; //1なら泡を出し
    private int mToiletWait = 0;
    /**
     * Seven bubbles. Their positions, the image index in mToiletNo, the sway direction in
     * mToiletReverse and a sway counter in mToiletMove are kept in parallel arrays with the same
     * index.
     */
    private float[] TOILET_PX = new float[7];
    private float[] TOILET_PY = new float[7];
    private int[] mToiletNo = new int[7];
    private int[] mToiletReverse = new int[7];
    private int[] mToiletMove = new int[7];
    private float TOILET_SPEED = 3;

    //レッスンのための変数
    private Bitmap[] mWaza = new Bitmap[2];
    /**
     * mWazaMatrix moves the player's effect (or the single effect), and mWazaMatrix2 moves the
     * mirrored opposing effect during the clash in pattern 7.
     */
    private Matrix mWazaMatrix = new Matrix();
    private Matrix mWazaMatrix2 = new Matrix();
    private Paint mPaintWaza = new Paint();
    private int mWazaNo = 0;
    /**
     * 0 hides the effect, 1 draws mWaza[mWazaNo] with mWazaMatrix, and 2 draws both effects for
     * the clash.
     */
    private int mShowWaza = 0;
    /**
     * Counts effect passes across the screen in lesson and live, and counts frames of each push in
     * the clash.
     */
    private int mWazaCnt = 0;
    private float WAZA_PX = 0;
    private float WAZA_PY = 0;
    private float WAZA_PX2 = 0;
    private float WAZA_PY2 = 0;
    /**
     * Pixels per frame for a crossing effect. The clash pushes at a tenth of it.
     */
    private float WAZA_SPEED = 24;
    private final float WAZA_SCALE = 0.8f;

    //バトルのための変数
    private Bitmap mVS = null;
    private Paint mPaintEnemy = new Paint();
    private Paint mPaintVS = new Paint();
    /**
     * Direction flag reused by several live phases: it flips the clash push direction, then the
     * end shake, then the blink.
     */
    private int mEnemyReverse = 0;
    private int mEnemyReverse2 = 0; //技がぶつかる時の上下の揺れに使う
    /**
     * Counts clash half-cycles in pattern 7 phase 9. It stops at 3 and then keeps counting the
     * shake frames in phase 12.
     */
    private int mEnemyCount = 0;
    /**
     * Decided by runBattle when the live button is released, before the animation plays. It picks
     * the clash winner, the final attack direction and the end sound.
     */
    private int win_lose = 0; //0なら勝ち, 1なら負け
    /**
     * Frame counter for pattern 7, used only to flip the background every 7 frames.
     */
    private int mCnt1 = 0;
    private int mShowEnemy = 0;
    private int mShowVS = 0;
    private float ENEMY_PX = 0, ENEMY_PY = 0, VS_PX = 0, VS_PY = 0;
    /**
     * Scaled 40 px offset: the mini starts this far left of the screen edge and the opponent this
     * far past the right edge, before they slide in.
     */
    private float LIVE_MARGIN = 0;


    /**
     * Everything sized on screen is multiplied by mScale from Util.getScaleSize. The fields scaled
     * here must be scaled exactly once, and the constructor is the only place that does it.
     */
    public MonsterSurface(Context context) {
        super(context);

        //SurfaceHolderの参照を取得しイベントリスナを登録する
        mHolder = getHolder();
        mHolder.addCallback(this);

        mContext = context;
        mCnt = 1;
        mScale = Util.getScaleSize(context);
        L_MARGIN = 5 * mScale;
        R_MARGIN = 10 * mScale;

        mCounter = 0;
        // Compound assignment on an int field narrows the float product back to int, truncating.
        // With mScale 0.75, RUN_MARGIN 570 becomes 427 and TOP_MARGIN_FOOD 150 becomes 112.
        RUN_MARGIN *= mScale;
        EGG_Y *= mScale;
        mEggY = EGG_Y;
        BOTTOM_MARGIN *= mScale;
        TOP_MARGIN_FOOD *= mScale;
        FOOD_MARGIN *= mScale;
        FOOD_RANGE *= mScale;
        RUN_SPEED *= mScale;
        TOILET_SPEED *= mScale;
        WAZA_SPEED *= mScale;
        BOTTOM_POSITION *= mScale;
        MONSTER_SIZE2 *= mScale;
        MINI_Y_DEFAULT = 215 * mScale;

        LIVE_MARGIN = 40 * mScale;

        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mPaintAse.setAntiAlias(true);
        mPaintAse.setFilterBitmap(true);

        mPaintFood.setAntiAlias(true);
        mPaintFood.setFilterBitmap(true);
        mPaintWhite.setColor(Color.WHITE);

        mPaintEnemy.setAntiAlias(true);
        mPaintEnemy.setFilterBitmap(true);

        mPaintJotai.setAntiAlias(true);
        mPaintJotai.setFilterBitmap(true);

        mIkuseiPaint.setAlpha(130);

        mPaintVS.setAntiAlias(true);
        mPaintVS.setFilterBitmap(true);

        //フッターボタン画像のロード
        Options opt = new Options();
        // RGB_565 stores no alpha and uses half the memory of ARGB_8888. It is a preference only,
        // and the decoder may choose another config.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        for(int i=0; i<5; i++){
            // getIdentifier resolves btn_01..btn_05 and btn_0N_highlighted by name at run time.
            // [i][0] is the normal image and [i][1] the highlighted one.
            int resource1 = getResources().getIdentifier("btn_0" + (i + 1),
                    "drawable", context.getPackageName());
            mFooterBtn[i][0] = BitmapFactory.decodeResource(getResources(), resource1, opt);
            // The decoded bitmap is replaced by a copy scaled by mScale with filtering, the same
            // pattern every loader in the class uses.
            mFooterBtn[i][0] = Bitmap.createScaledBitmap(mFooterBtn[i][0],
                    (int)(mFooterBtn[i][0].getWidth() * mScale), (int)(mFooterBtn[i][0].getHeight() * mScale), true);
            int resource2 = getResources().getIdentifier("btn_0" + (i + 1) + "_highlighted",
                    "drawable", context.getPackageName());
            mFooterBtn[i][1] = BitmapFactory.decodeResource(getResources(), resource2, opt);
            mFooterBtn[i][1] = Bitmap.createScaledBitmap(mFooterBtn[i][1],
                    (int)(mFooterBtn[i][1].getWidth() * mScale), (int)(mFooterBtn[i][1].getHeight() * mScale), true);
        }

        //背景画像のロード
        if(mBack[0] == null){
            // The background is loaded here so surfaceCreated can paint mBack[mBackNo] before the
            // first frame runs.
            setBack();
        }
        //タマゴのコメントの設定をする
        setComment();

        //ゲームループ処理
        mRunnable = new Runnable() {

            @Override
            public void run() {

                // One frame: setView advances the state, then the canvas is locked, drawn and
                // posted. The state is always updated before drawing, so a frame never shows
                // half-applied changes from the same tick.
                try {
                    // While mEnding is non-zero the frame skips drawing but still keeps its timing
                    // and reschedules.
                    if(mEnding == 0){
                        setView();
                        mCanvas = mHolder.lockCanvas();
                        doDraw();
                        mHolder.unlockCanvasAndPost(mCanvas);
                    }
                    // Example: with mCnt 4, the frame is due 220 ms after mStart. If 200 ms have
                    // passed, it waits 20 ms; if 230 ms have passed, the wait is negative and the
                    // next frame is posted at once.
                    mWaitTime = FRAME * mCnt - (System.currentTimeMillis() - mStart);
                    mCnt++;
                    if(mWaitTime > 0){
                        mHandler.postDelayed(this, mWaitTime);
                    } else {
                        mHandler.postDelayed(this, 0);
                    }
                } catch(NullPointerException ne){
                    // The catch path does not repost the Runnable, so the loop stops. It then
                    // settles any pending hatch or evolution in PrefDAO, closes a running action,
                    // sets mPattern back to idle and records the end time.
                    ne.printStackTrace();
                    MainActivity.ACTION = 0;
                    if(mEggAction == 1){
                        setBornParameters();//卵をかえす時の初期設定
                    }
                    if(mShinkaAction == 1){//進化の時の処理
                        setShinkaParameters();
                    }
                    if(mPattern != 0 && mPattern != 1){
                        endAction();
                    }
                    SHOW_WINDOW = 0;
                    mPattern = 1;
                    PrefDAO.setEndTime(mContext, System.currentTimeMillis());
                }
            }
        };
    }

    //ランニング、レッスン、ライブ、バスタイムの背景をセットする
    private void addBack(){

        // Must run after mPattern is set to the new scene, as onTouchEvent does. Bath and lesson
        // load only mBack[1]; running and live load both mBack[1] and mBack[2].
        Options opt = new Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        Resources rs = getResources();
        if(mPattern == 5){
            mBack[1] = BitmapFactory.decodeResource(rs, R.drawable.bg_furo, opt);
        } else if(mPattern == 4){
            mBack[1] = BitmapFactory.decodeResource(rs, R.drawable.bg_run1, opt);
            mBack[2] = BitmapFactory.decodeResource(rs, R.drawable.bg_run2, opt);
        } else if(mPattern == 6){
            mBack[1] = BitmapFactory.decodeResource(rs, R.drawable.bg_lesson, opt);
        } else if(mPattern == 7){
            mBack[1] = BitmapFactory.decodeResource(rs, R.drawable.bg_live1, opt);
            mBack[2] = BitmapFactory.decodeResource(rs, R.drawable.bg_live2, opt);
        }
        int num = 2;
        if(mPattern == 5 || mPattern == 6){
            //バスタイムやレッスンの時は一枚だけのbackを使い、mBackの１番目に入れる
            num = 1;
        }

        // Example: pattern 5 sets num to 1, so only mBack[1] is scaled; pattern 4 or 7 scales
        // indices 1 and 2.
        for(int i=0; i<num; i++){
            mBack[i + 1] = Bitmap.createScaledBitmap(mBack[i + 1],
                    (int)(mBack[i + 1].getWidth() * mScale), (int)(mBack[i + 1].getHeight() * mScale),true);
        }
    }

    //ラウンドの最初の画像の呼吸を制御する
    private void breathAction(int blink, float type){

        // mCounter turns around at 26 and at 0. The factor 0.92 + mCounter * 0.0011538462 runs
        // from 0.92 to 0.95 (26 * 0.0011538462 = 0.03).
        if(mReverse == 0 && mCounter == 26){
            //0.92から0.95くらいの間で拡大縮小する
            mReverse = 1;
        } else if(mReverse == 1 && mCounter == 0){
            mReverse = 0;
        }

        // type 0 puts the x pivot at the bitmap centre (num 0.5), and any other type uses the left
        // edge. The y pivot is 200 * mScale above the bitmap bottom, so the monster swells around
        // its body.
        float num = 0;
        if(type == 0){
            num = 0.5f;
        }
        if(mScaleType == 0){
            // mMatrix has been reset earlier in the frame and is translated to PX/PY only after
            // this scale. The scaling therefore happens in bitmap coordinates around the pivot.
            mMatrix.postScale(
                    (mCounter * 0.0011538462f + 0.92f) * mScaleM * mImgReverse,
                    (mCounter * 0.0011538462f + 0.92f) * mScaleM,
                    mMonster[0].getWidth() * num, mMonster[0].getHeight() - 200 * mScale);
        } else {
            //mScaleTypeが１の場合
            mMatrix.postScale(
                    (mCounter * 0.0023999999f + 0.92f) * mScaleM * mImgReverse,
                    (mCounter * 0.0023999999f + 0.92f) * mScaleM,
                    MONSTER_SIZE2 * num, MONSTER_SIZE2 - 80 * mScale);
        }
        if(mReverse == 0){
            mCounter++;
        } else {
            mCounter--;
        }

        //時々まばたきをする
        if(blink == 0 && mPattern == 1 && mShowAse == 0 && mCommentWait == 0){
            mCnt2++;
            if(mCnt2 <= 3){
                mFace = 1;
            } else if(mCnt2 <= 6){
                mFace = 0;
            } else if(mCnt2 <= 9){
                mFace = 1;
            } else if(mCnt2 < 60){
                mFace = 0;
            } else if(mCnt2 == 60){
                mFace = 0;
                mCnt2 = 0;
            }
        }
    }

    /**
     * Painting order is z order: background, mini, monster, sweat, bubbles, status icon, food,
     * opponent, VS, effect, footer, sparkle and white fade, effect again, then the evolution
     * white.
     */
    private void doDraw(){

        mCanvas.drawBitmap(mBack[mBackNo], 0, 0, null);

        // Status is read from PrefDAO on every frame. Status 0 drops the egg and monster bitmaps,
        // so the monster branch of setView reloads them when the status later becomes 2.
        if(PrefDAO.getStatus(mContext) == 0){
            mEgg = null;
            mMonster = new Bitmap[3];
        } else if(PrefDAO.getStatus(mContext) == 1){
            mCanvas.drawBitmap(mEgg, mMatrixEgg, mPaintEgg);
        } else if(PrefDAO.getStatus(mContext) >= 2){
            if(mShowMini == 1){
                if(mPattern == 4){
                    mCanvas.drawBitmap(mMini_run[mMiniNo], MINI_X, MINI_Y, mPaintMini);
                } else if(mPattern == 6){
                    mCanvas.drawBitmap(mMini_les[mMiniNo], MINI_X, MINI_Y, mPaintMini);
                } else if(mPattern == 7){
                    if(mShowTeki == 0){
                        mCanvas.drawBitmap(mMini_les[mMiniNo], MINI_X, MINI_Y, mPaintMini);
                    } else {
                        mCanvas.drawBitmap(mMini_tek[mMiniNo], MINI_X, MINI_Y, mPaintMini);
                    }
                }
            }
            // Evolution keeps drawing mMonster[0] while mShinkaMaeAto is 0. Every other scene
            // draws mMonster[mFace], so slots 0, 1 and 2 must be loaded before the face index can
            // reach them.
            if(mPattern != 2){
                mCanvas.drawBitmap(mMonster[mFace], mMatrix, mPaint);
            } else {
                //進化のアニメーション
                if(mShinkaMaeAto == 0){
                    mCanvas.drawBitmap(mMonster[0], mMatrix, mPaint);
                } else {
                    //進化後のモンスターの画像
                    mCanvas.drawBitmap(mShinkaMonster, mMatrix, mPaint);
                }
            }

            // When PrefDAO reports a non-zero value on the first such frame, slot 0 is rebuilt
            // with face 3 and slot 1 with face 1, and the sweat images are loaded once.
            if(PrefDAO.getMonsterU(mContext) != 0){
                if(mShowAse == 0){
                    setMonster(3, 0);
                    setMonster(1, 1);
                }
                if(mAse[0] == null){
                    setAse();
                }
                mShowAse = 1;
            }
            // Sweat is drawn at offsets from PX/PY. It is hidden while a mini sprite is on screen,
            // because the big monster is faded out then.
            if(mShowAse == 1 && mShowMini == 0){
                for(int i=0; i<4; i++){
                    mCanvas.drawBitmap(mAse[i], PX + mAseX[i], PY + mAseY[i], mPaintAse);
                }
            }
            if(mShowToilet == 1){
                for(int i=0; i<TOILET_PX.length; i++){
                    mCanvas.drawBitmap(mToilet[mToiletNo[i]], TOILET_PX[i], TOILET_PY[i], null);
                }
            }
            if(mShowJotai1 == 1){
                mCanvas.drawBitmap(mJotai, mJotaiMatrix, mPaintJotai);//飛んでく
            }
            if(mShowJotai2 == 1){
                // Static position for the status icon: 240 * mScale left of the monster's right
                // edge, and above its top by a tenth of the icon height.
                mCanvas.drawBitmap(mJotai, PX + mMonster[0].getWidth() - 240 * mScale, PY - mJotai.getHeight() * 0.1f, null);//静止中
            }
            if(mShowFood == 1){
                mCanvas.drawBitmap(mFood[mFoodNo], FOOD_PX, FOOD_PY, mPaintFood);
            }
            if(mShowEnemy == 1){
                mCanvas.drawBitmap(mMini_tek[0], ENEMY_PX, ENEMY_PY, mPaintEnemy);
            }
            if(mShowVS == 1){
                mCanvas.drawBitmap(mVS, VS_PX, VS_PY, mPaintVS);
            }
            if(mShowWaza == 1){
                mCanvas.drawBitmap(mWaza[mWazaNo], mWazaMatrix, mPaintWaza);
            } else if(mShowWaza == 2){
                mCanvas.drawBitmap(mWaza[1], mWazaMatrix2, mPaintWaza);
                mCanvas.drawBitmap(mWaza[0], mWazaMatrix, mPaintWaza);
            }
        }
        // A footer button is drawn highlighted while touched, and dimmed with mIkuseiPaint (alpha
        // 130) when it cannot be pressed. The rules match onTouchEvent: buttons 1 and 2 need
        // stamina of at least 1, button 3 needs at least 2, and all buttons dim unless status is 2
        // and no action runs.
        for(int i=0; i<mFooterBtn.length; i++){
            if(i == mTouch){
                mCanvas.drawBitmap(mFooterBtn[i][1], L_MARGIN + (mFooterBtn[i][1].getWidth() + R_MARGIN) * i,
                        getHeight() - mFooterBtn[i][1].getHeight(), null);
            } else {
                if(PrefDAO.getStatus(mContext) == 2 && MainActivity.ACTION == 0){
                    if((i == 1 || i == 2) && PrefDAO.getStamina(mContext) == 0){
                        mCanvas.drawBitmap(mFooterBtn[i][0], L_MARGIN + (mFooterBtn[i][0].getWidth() + R_MARGIN) * i,
                                getHeight() - mFooterBtn[i][0].getHeight(), mIkuseiPaint);
                    } else if(i == 3 && PrefDAO.getStamina(mContext) <= 1){
                        mCanvas.drawBitmap(mFooterBtn[i][0], L_MARGIN + (mFooterBtn[i][0].getWidth() + R_MARGIN) * i,
                                getHeight() - mFooterBtn[i][0].getHeight(), mIkuseiPaint);
                    } else {
                        mCanvas.drawBitmap(mFooterBtn[i][0], L_MARGIN + (mFooterBtn[i][0].getWidth() + R_MARGIN) * i,
                                getHeight() - mFooterBtn[i][0].getHeight(), null);
                    }
                } else {
                    mCanvas.drawBitmap(mFooterBtn[i][0], L_MARGIN + (mFooterBtn[i][0].getWidth() + R_MARGIN) * i,
                            getHeight() - mFooterBtn[i][0].getHeight(), mIkuseiPaint);
                }
            }
        }

        //最初に孵る場面で使う、キラ
        if(mShowKira == 1){
            for(int i=0; i<mKiraArray.size(); i++){
                int px = mKiraArray.get(i).get("px");
                int py = mKiraArray.get(i).get("py");
                int vx = mKiraArray.get(i).get("vx");
                int vy = mKiraArray.get(i).get("vy");
                int time = mKiraArray.get(i).get("time");

                mCanvas.drawBitmap(mKira, px, py, null);
                HashMap<String, Integer> map = new HashMap<String, Integer>();
                map.put("px", px + vx);
                map.put("py", py + vy);
                map.put("vx", vx);
                map.put("vy", vy);
                map.put("time", time);
                mKiraArray.set(i, map);
            }
            mPaintWhite.setAlpha(mWhiteAlpha);
            mCanvas.drawPaint(mPaintWhite);
        }

        // The effect is painted again after the footer and sparkle layers, so it ends up above
        // them.
        if(mShowWaza == 1){
            mCanvas.drawBitmap(mWaza[mWazaNo], mWazaMatrix, mPaintWaza);
        } else if(mShowWaza == 2){
            mCanvas.drawBitmap(mWaza[1], mWazaMatrix2, mPaintWaza);//mWazaMatrix2は動かしているほうの攻撃mWaza[1]
            mCanvas.drawBitmap(mWaza[0], mWazaMatrix, mPaintWaza);
        }

        //進化の絵の白さを出す時に使う
        if(mShowWhite == 1){
            mPaintWhite.setAlpha(mWhiteAlpha);
            mCanvas.drawPaint(mPaintWhite);
        }
    }

    /**
     * Finishes every action: it restores scale, alphas and background, plays the end sound for the
     * scene, launches the status icon, sets mPattern back to 1 and refreshes MainActivity.
     * onTouchEvent also calls it to cut an action short.
     */
    private void endAction(){

        mScaleM = 1.0f;
        mShowJotai2 = 0;
        mFace = 0;
        mBackNo = 0;
        mShowVS = 0;
        mShowEnemy = 0;

        MINI_Y = MINI_Y_DEFAULT;
        mPaint.setAlpha(255);
        mPaintAse.setAlpha(255);
        mPaintWaza.setAlpha(255);

        // Play (3) and bath (5) leave the monster where it is; the other scenes re-centre it at
        // the bottom.
        if(mPattern != 3 && mPattern != 5){
            monsterInitPosition(1);
        }

        // In the bath with sweat shown, the sweat is cleared, the monster is rebuilt and a status
        // icon flies. Without sweat there is no icon, so ACTION is cleared here at once instead of
        // by jotaiWait.
        if(mPattern == 5){
            if(mShowAse == 1){
                Sound.heart.play();
                mShowAse = 0;
                setMonster(4, 0);
                setMonster(1, 1);
                setJotai(1);
                setNextPattern2();
                mShowJotai1 = 1;
                mJotaiWait = JOTAI_WAIT;
                mAse[0] = null;
                mAse[1] = null;
            } else {
                mShowJotai1 = 0;
                mShowJotai2 = 0;
                MainActivity.ACTION = 0;
            }
            try{
                Sound.toilet.stop();
            } catch(Exception e){}
        } else if(mPattern == 7){
            // Icon 1 is used for a win and icon 3 for a loss. Either way the icon flies for
            // JOTAI_WAIT frames, and jotaiWait then clears ACTION.
            if(win_lose == 0){
                Sound.battle_win.play();
                setJotai(1);
                setNextPattern2();
                mShowJotai1 = 1;
                mJotaiWait = JOTAI_WAIT;
            } else {
                Sound.battle_lose.play();
                setJotai(3);
                setNextPattern2();
                mShowJotai1 = 1;
                mJotaiWait = JOTAI_WAIT;
            }
            try{
                Sound.battle_bgm.stop();
            } catch(Exception e){}
            // The raising music was muted when the scene started, and its volume is set back to 1
            // here.
            Sound.ikusei_bgm.setVolume(1);
        } else {
            if(mPattern == 4){
                try{
                    Sound.run_bgm.stop();
                } catch(Exception e){}
                Sound.skill_up.play();
                Sound.ikusei_bgm.setVolume(1);
            } else if(mPattern == 6){
                try{
                    Sound.lesson_bgm.stop();
                } catch(Exception e){}
                Sound.skill_up.play();
                Sound.ikusei_bgm.setVolume(1);
            } else {
                Sound.heart.play();
            }
            setJotai(1);
            setNextPattern2();
            mShowJotai1 = 1;
            mJotaiWait = JOTAI_WAIT;
        }

        // Play is skipped, so no comment is shown after feeding.
        if (mPattern != 3) {
            ((MainActivity) mContext).showComment(1);
        }

        mPattern = 1;
        // setNextPattern picks a random wait of 200..499 frames, which the next line overrides.
        // After any action the monster starts walking again 60 frames later.
        setNextPattern();
        mWait = 60;

        mShowFood = 0;
        mShowToilet = 0;
        mShowWaza = 0;
        win_lose = 0;
        mShowMini = 0;

        ((MainActivity) mContext).setManpukuStamina();
        ((MainActivity) mContext).setLifePowerShitsuke();
        ((MainActivity) mContext).changeStatus(R.id.life_change, mLife);
        ((MainActivity) mContext).changeStatus(R.id.power_change, mPower);
        ((MainActivity) mContext).changeStatus(R.id.shitsuke_change, mShitsuke);
    }

    //最初の餌の位置を決める
    private void foodInitPosition(){

        // Picks a new random food image on every use, then places it centred horizontally and 60 *
        // mScale above the bottom. For example, a view 720 wide with food 200 wide gives x = 260.
        setFood();
        mPaintFood.setAlpha(200);
        FOOD_PX = (getWidth() - mFood[0].getWidth()) / 2;
        FOOD_PY = getHeight() - mFood[0].getHeight() - 60 * mScale;
    }

    private double getDistance(int x1, int y1, int x2, int y2){

        // The coordinates arrive truncated to int, so the distance is measured between whole
        // pixels.
        int x = Math.abs(x1 - x2);
        int y = Math.abs(y1 - y2);
        return Math.sqrt(x * x + y * y);
    }

    private void initAsePosition(){

        // Offsets are from the monster's top-left PX/PY, scaled like the sprite. For example,
        // mScale 1.5 puts sweat 0 at (210, 510) inside the monster bitmap.
        mAseX[0] = 140 * mScale;
        mAseX[1] = 450 * mScale;
        mAseX[2] = 150 * mScale;
        mAseX[3] = 420 * mScale;

        mAseY[0] = 340 * mScale;
        mAseY[1] = 380 * mScale;
        mAseY[2] = 590 * mScale;
        mAseY[3] = 570 * mScale;
    }

    /**
     * Called by setView only while mJotaiWait > 0. The count steps down to 0, and on the frame it
     * reaches 0 the icon is hidden and MainActivity.ACTION returns to 0, which re-enables the
     * footer.
     */
    private void jotaiWait(){
        if(mJotaiWait > 0){
            mJotaiWait--;
        }
        if(mJotaiWait == 0){
            mShowJotai1 = 0;
            MainActivity.ACTION = 0;
        }
    }

    private void monsterInitPosition(int center){

        // Centred: PX = (viewWidth - monsterWidth) / 2, which is negative when the monster is
        // wider than the view.
        if(center == 1){//1なら画面中央下に置く
            PX = (getWidth() - mMonster[0].getWidth()) / 2;
            PY = getHeight() + BOTTOM_POSITION - mMonster[0].getHeight();
        } else {//位置が未設定ならランダムに置く
            // The random placement runs only when PX or PY is still 0. Random.nextInt throws
            // unless its bound is positive, so it needs the monster bitmap to be wider than the
            // view.
            if(PX == 0 || PY == 0){
                PX = mRnd.nextInt(mMonster[0].getWidth() - getWidth());
                PY = getHeight() + BOTTOM_POSITION - mMonster[0].getHeight();
            }
        }
        // Every placement also picks a new walk target, speed and wait.
        setNextPattern();
    }

    /**
     * Walking is horizontal only. mMoveCnt counts the frames walked so setView can compare
     * mMoveCnt * mMoveSpeed with mMoveDis.
     */
    private void moveAction(){

        PX += VX;
        mMoveCnt++;
    }

    private void runBattle(){
        int stamina = PrefDAO.getStamina(mContext);
        // The compound assignment inside the argument stores the decremented value. The live costs
        // 2 stamina, which is why the footer requires at least 2 for button 3.
        PrefDAO.setStamina(mContext, stamina -= 2);
        int tot_stamina = PrefDAO.getTotalStamina(mContext);
        PrefDAO.setTotalStamina(mContext, tot_stamina += 2);
        int manpuku = PrefDAO.getManpuku(mContext);
        int shitsuke = PrefDAO.getShitsuke(mContext);
        // Monster ids are 1-based, and Util.mMonstersInfo is indexed by id - 1.
        int ikusei = (Integer)Util.mMonstersInfo.get(PrefDAO.getMonsterId(mContext) - 1).get("mIkusei");
        //勝率(%)を満腹度、しつけ、育成段階から計算する
        // Win chance in percent. Example: manpuku 8, shitsuke 85, mIkusei 2 gives 40 + 6 + 5 + 10
        // = 61. The division truncates toward zero, so shitsuke 60 adds -3. A point of 100 or more
        // always wins and 0 or less always loses.
        int point = 40 + 2 * (manpuku - 5) + (shitsuke - 70)/3 + 5 * ikusei;
        // x is uniform in 1..100, so the win chance is point percent.
        int x = mRnd.nextInt(100) + 1;
        if(x <= point){
            win_lose = 0;
            // A win adds life 20..35, power 3..5 and shitsuke 2..4 to the stored stats.
            mLife = mRnd.nextInt(16) + 20;
            mPower = mRnd.nextInt(3) + 3;
            mShitsuke = mRnd.nextInt(3) + 2;
            PrefDAO.setLife(mContext, PrefDAO.getLife(mContext) + mLife);
            PrefDAO.setPower(mContext, PrefDAO.getPower(mContext) + mPower);
            PrefDAO.setShitsuke(mContext, PrefDAO.getShitsuke(mContext) + mShitsuke);
        } else {
            win_lose = 1;
            // A loss changes only shitsuke, by -7 to -10.
            mShitsuke = (mRnd.nextInt(4) + 7) * -1;
            PrefDAO.setShitsuke(mContext, PrefDAO.getShitsuke(mContext) + mShitsuke);
        }
    }

    private void runFood(){
        // Adds 2 below 9 and 1 at exactly 9; at 10 or more nothing changes, so any start from 0 to
        // 10 stays at or below 10. Example: 8 becomes 10, 9 becomes 10, 10 stays 10. onTouchEvent
        // calls it on every release of the food.
        int manpuku = PrefDAO.getManpuku(mContext);
        if(manpuku < 9){
            PrefDAO.setManpuku(mContext, manpuku += 2);
        } else if(manpuku == 9){
            PrefDAO.setManpuku(mContext, manpuku += 1);
        }
    }

    private void runRun(){
        // Life +10..18 and shitsuke +1..2 for one stamina. The run and stamina totals also go up
        // by one.
        mLife = mRnd.nextInt(9) + 10;
        mShitsuke = mRnd.nextInt(2) + 1;
        int stamina = PrefDAO.getStamina(mContext);
        PrefDAO.setStamina(mContext, stamina - 1);
        PrefDAO.setLife(mContext, PrefDAO.getLife(mContext) + mLife);
        PrefDAO.setShitsuke(mContext, PrefDAO.getShitsuke(mContext) + mShitsuke);
        int runNum = PrefDAO.getTotalRun(mContext);
        PrefDAO.setTotalRun(mContext, runNum + 1);
        int st = PrefDAO.getTotalStamina(mContext);
        PrefDAO.setTotalStamina(mContext, st + 1);
    }

    private void runToilet(){
        // Only acts when PrefDAO.getMonsterU is non-zero: shitsuke +5, the value is cleared and
        // slot 1 is rebuilt with face 5. mShowAse stays 1, so endAction still takes the sweat
        // branch.
        if(PrefDAO.getMonsterU(mContext) != 0){
            mShitsuke = 5;
            PrefDAO.setShitsuke(mContext, PrefDAO.getShitsuke(mContext) + mShitsuke);
            PrefDAO.setMonsterU(mContext, 0);
            setMonster(5, 1);
        }
    }

    private void runWaza(){
        // Power +1..3 and shitsuke +1..2 for one stamina, and the lesson total goes up by one.
        mPower = mRnd.nextInt(3) + 1;
        mShitsuke = mRnd.nextInt(2) + 1;
        int stamina = PrefDAO.getStamina(mContext);
        PrefDAO.setStamina(mContext, stamina - 1);
        PrefDAO.setPower(mContext, PrefDAO.getPower(mContext) + mPower);
        PrefDAO.setShitsuke(mContext, PrefDAO.getShitsuke(mContext) + mShitsuke);
        int wazaNum = PrefDAO.getTotalWaza(mContext);
        PrefDAO.setTotalWaza(mContext, wazaNum + 1);
        int st = PrefDAO.getTotalStamina(mContext);
        PrefDAO.setTotalStamina(mContext, st + 1);
    }

    private void setAse(){

        // The four sweat images are scaled by mScale * U_SCALE, 60 % of the normal size, and their
        // offsets are reset.
        Options opt = new Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        for(int i=0; i<4; i++){
            int resource = getResources().getIdentifier("ase" + (i + 1), "drawable", mContext.getPackageName());
            mAse[i] = BitmapFactory.decodeResource(getResources(), resource, opt);
            mAse[i] = Bitmap.createScaledBitmap(mAse[i], (int)(mAse[i].getWidth() * mScale * U_SCALE),
                    (int)(mAse[i].getHeight() * mScale * U_SCALE), true);
        }
        initAsePosition();
    }

    private void setAwa(){
        // Two bubble images. The bath picks one of them at random for each of the seven bubbles.
        Options opt = new Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        for(int i=0; i<2; i++){
            int resource = getResources().getIdentifier("awa" + (i + 1), "drawable", mContext.getPackageName());
            mToilet[i] = BitmapFactory.decodeResource(getResources(), resource, opt);
            mToilet[i] = Bitmap.createScaledBitmap(mToilet[i], (int)(mToilet[i].getWidth() * mScale),
                    (int)(mToilet[i].getHeight() * mScale), true);
        }
    }

    private void setBack(){

        Options opt = new Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        // Background by local hour: 21-23 uses bg_sora3, 16-20 uses bg_sora2 and 0-15 uses
        // bg_sora1. Example: 18:00 gives bg_sora2. The choice is made only when mBack[0] is null.
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        if(hour >= 21){//21時以降は暗めにしておく
            mBack[0] = BitmapFactory.decodeResource(getResources(), R.drawable.bg_sora3, opt);
        } else if(hour >= 16){//16時から20時までは赤っぽい
            mBack[0] = BitmapFactory.decodeResource(getResources(), R.drawable.bg_sora2, opt);
        } else {
            mBack[0] = BitmapFactory.decodeResource(getResources(), R.drawable.bg_sora1, opt);
        }

        mBack[0] = Bitmap.createScaledBitmap(mBack[0],
                (int)(mBack[0].getWidth() * mScale), (int)(mBack[0].getHeight() * mScale), true);
        mBackNo = 0;
    }

    /**
     * Commits the hatch: status 2, timestamps, and the Util timers. It counts the monster once in
     * the collection by checking getAddedMonster first, so hatching the same id again does not
     * raise the count.
     */
    private void setBornParameters(){

        mEggPattern = 1;
        PrefDAO.setStatus(mContext, 2);
        PrefDAO.setEggTime(mContext, System.currentTimeMillis());
        PrefDAO.setChangeTime(mContext, System.currentTimeMillis());

        int addedNum = PrefDAO.getAddedMonster(mContext, PrefDAO.getMonsterId(mContext) - 1);
        if(addedNum == 0){
            PrefDAO.setAddedMonster(mContext, PrefDAO.getMonsterId(mContext) - 1);
            PrefDAO.setMonsterCount(mContext, PrefDAO.getMonsterCount(mContext) + 1);
        }

        Util.setUTimer(mContext, 0, 0, 1);
        Util.setUTimer(mContext, 1, 0, 1);
        Util.setChangeTimer(mContext);
        Util.setShinkaTimer(mContext, 0);
        Util.setLimitTimer(mContext);
    }

    private void setComment(){
        // A monster id of 0 or less means none is chosen, and loading is skipped to avoid index
        // -1.
        if(PrefDAO.getMonsterId(mContext) > 0){
            int eggNum = (Integer)Util.mMonstersInfo.get(PrefDAO.getMonsterId(mContext) - 1).get("mEgg");
            Util.setCommentEgg(mContext, eggNum);
            Util.setCommentChara(mContext, PrefDAO.getMonsterId(mContext));
        }
    }

    private void setEgg(){
        // No Options are passed, so the egg decodes with the default config.
        int eggId = PrefDAO.getEggId(mContext);
        int resource = getResources().getIdentifier("egg" + eggId, "drawable", mContext.getPackageName());
        mEgg = BitmapFactory.decodeResource(getResources(), resource);
        mEgg = Bitmap.createScaledBitmap(mEgg,
                (int)(mEgg.getWidth() * mScale), (int)(mEgg.getHeight() * mScale), true);
    }

    private void setFood(){

        Options opt = new Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        // nextInt(4) + 1 gives 1..4, so the names resolve to play1_1 .. play4_2.
        mFoodImg = mRnd.nextInt(4) + 1;
        for(int i=0; i<2; i++){
            int resource = getResources().getIdentifier("play" + mFoodImg + "_" + (i + 1),
                    "drawable", mContext.getPackageName());
            mFood[i] = BitmapFactory.decodeResource(getResources(), resource, opt);
            mFood[i] = Bitmap.createScaledBitmap(mFood[i],
                    (int)(mFood[i].getWidth() * mScale * FOOD_SCALE),
                    (int)(mFood[i].getHeight() * mScale * FOOD_SCALE), true);
        }
    }

    private void setJotai(int num){

        Options opt = new Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        // Icons are scaled to 30 % of the design size times mScale.
        int resource = getResources().getIdentifier("zyoutai" + num, "drawable", mContext.getPackageName());
        mJotai = BitmapFactory.decodeResource(getResources(), resource, opt);
        mJotai = Bitmap.createScaledBitmap(mJotai,
                (int)(mJotai.getWidth() * mScale * JOTAI_SCALE),
                (int)(mJotai.getHeight() * mScale * JOTAI_SCALE), true);
    }

    //卵の割れる時に出る星を作る
    private void setKirakira(){

        // The star image is forced to a 100 * mScale square. Fifty stars start at the horizontal
        // centre, 450 * mScale down.
        mKira = BitmapFactory.decodeResource(getResources(), R.drawable.kirakira);
        mKira = Bitmap.createScaledBitmap(mKira, (int)(100 * mScale), (int)(100 * mScale), true);
        mKiraArray.clear();
        for(int i=0; i<50; i++){
            HashMap<String, Integer> map = new HashMap<String, Integer>();
            map.put("px", (getWidth()-mKira.getWidth())/2);
            map.put("py", (int)(450*mScale));
            // nextInt(20) - 10 gives -10..9 pixels per frame on each axis, not scaled by mScale.
            map.put("vx", mRnd.nextInt(20)-10);//-10～9
            map.put("vy", mRnd.nextInt(20)-10);
            map.put("time", mRnd.nextInt(800) + 500);
            mKiraArray.add(map);
        }
    }

    private void setMini(int num, int enemy){
        int monsterId = PrefDAO.getMonsterId(mContext);
        // enemy == 1 loads the id 0 mini images, which are used as the opponent in the live.
        if(enemy == 1) monsterId = 0;

        Options opt = new Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;

        // Each frame is composed from three images: mini_{id}sub at the bottom, the dance_ or
        // marason_ frame in the middle and mini_{id} on top.
        int resource = getResources().getIdentifier("mini_" + monsterId, "drawable", mContext.getPackageName());
        Bitmap body = BitmapFactory.decodeResource(getResources(), resource, opt);
        body = Bitmap.createScaledBitmap(body,
                (int)(body.getWidth() * mScale), (int)(body.getHeight() * mScale), true);

        resource = getResources().getIdentifier("mini_" + monsterId + "sub", "drawable", mContext.getPackageName());
        Bitmap sub = BitmapFactory.decodeResource(getResources(), resource, opt);
        sub = Bitmap.createScaledBitmap(sub,
                (int)(sub.getWidth() * mScale), (int)(sub.getHeight() * mScale), true);

        String path = null;
        if(num == 0){
            path = "dance_";
        } else if(num == 1){
            path = "marason_";
        } else if(num == 2){
            path = "dance_";
        } else if(num == 3){
            path = "dance_";
        }
        Bitmap face = null;

        for(int i=0; i<4; i++){
            resource = getResources().getIdentifier(path + (i + 1), "drawable", mContext.getPackageName());
            face = BitmapFactory.decodeResource(getResources(), resource, opt);
            face = Bitmap.createScaledBitmap(face,
                    (int)(face.getWidth() * mScale), (int)(face.getHeight() * mScale), true);
            // The target is square, face width by face width, so a frame taller than it is wide is
            // cropped at the bottom.
            Bitmap tmp = Bitmap.createBitmap(face.getWidth(), face.getWidth(), Bitmap.Config.ARGB_8888);
            Canvas cv = new Canvas(tmp);
            cv.drawBitmap(sub, 0, 0, null);
            cv.drawBitmap(face, 0, 0, null);
            cv.drawBitmap(body, 0, 0, null);
            if(num == 0){
                mMini_tek[i] = tmp;
            } else if(num == 1){
                mMini_run[i] = tmp;
            } else if(num == 2){
                mMini_les[i] = tmp;
            } else if(num == 3){
                mMini_liv[i] = tmp;
            }
        }
        // Uses the width of the last frame loaded to centre the sprite on a 640 * mScale wide
        // layout.
        int width = (int)(640 * mScale);
        MINI_X_DEFAULT = (width - face.getWidth()) / 2;
        MINI_X = MINI_X_DEFAULT;
        MINI_Y = MINI_Y_DEFAULT;
    }

    /**
     * Builds one monster pose into mMonster[num]: the body idol{id}_0 with the pose
     * idol{id}_{pattern} drawn over it. While PrefDAO.getMonsterU is non-zero, slot 0 is always
     * built with pattern 3.
     */
    private void setMonster(int pattern, int num){//numはmMonsterに入れる位置、mFaceで選ばれる
        int monsterId = PrefDAO.getMonsterId(mContext);
        // The per-monster size is stored as a percentage, so 85 gives a factor of 0.85 on top of
        // mScale.
        float ex = (int)Util.mMonstersInfo.get(monsterId - 1).get("mScale") / 100f;

        Options opt = new Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;

        int resource = getResources().getIdentifier("idol" + monsterId + "_0", "drawable", getContext().getPackageName());
        Bitmap body = BitmapFactory.decodeResource(getResources(), resource, opt);
        body = Bitmap.createScaledBitmap(body,
                (int)(body.getWidth() * mScale * IDOL_SCALE * ex), (int)(body.getHeight() * mScale * IDOL_SCALE * ex), true);

        if(PrefDAO.getMonsterU(mContext) != 0 && num == 0){
            //うんちの時の画像
            pattern = 3;
        }
        resource = getResources().getIdentifier("idol" + monsterId + "_" + pattern, "drawable", getContext().getPackageName());
        Bitmap face = BitmapFactory.decodeResource(getResources(), resource, opt);
        face = Bitmap.createScaledBitmap(face,
                (int)(face.getWidth() * mScale * IDOL_SCALE * ex), (int)(face.getHeight() * mScale * IDOL_SCALE * ex), true);
        // The canvas height is 72 % of the face image, so the bottom 28 % is cut off. Example: a
        // 700 px tall face gives a 504 px sprite.
        Bitmap tmp = Bitmap.createBitmap(face.getWidth(), (int)(face.getHeight() * 0.72f), Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(tmp);
        cv.drawBitmap(body, 0, 0, null);
        cv.drawBitmap(face, 0, 0, null);
        mMonster[num] = tmp;

        // The attack images are reloaded on every call, so they always match the current monster's
        // mAttr and mIkusei.
        setWaza();
    }
    //次の移動先を設定する
    private void setNextPattern(){

        // The target is aimed at (mMoveX, 0), and only the horizontal part of the motion is used.
        // Example: from (100, 400) to x 300, the angle is -63.4°, VX = speed * 0.447 and the
        // distance is 447.2. At speed 1 the walk lasts 448 frames and covers 448 * 0.447 = 200 px,
        // landing on the target x.
        mMoveX = mRnd.nextInt(mMonster[0].getWidth() - getWidth());
        mMoveAng = Math.atan2(0 - PY, mMoveX - PX) * 180 / Math.PI;
        mMoveDis = (float)getDistance((int)PX, (int)PY, (int)mMoveX, 0);
        // Float division gives 0.5, 1.0 or 1.5 pixels per frame, times mScale.
        mMoveSpeed = ((float)mRnd.nextInt(3) + 1) / 2 * mScale;
        VX = mMoveSpeed * Math.cos(mMoveAng * Math.PI / 180);
        mMoveCnt = 0;
        // After picking a target, the monster rests for 200..499 frames before walking.
        mWait = mRnd.nextInt(300) + 200;
    }

    private void setNextPattern2(){//jotaiを調整
        //状態画像が飛んでいく方向
        float ex = PX + mMonster[0].getWidth() - mJotai.getWidth()/2;
        float ey = PY - mJotai.getHeight();
        JOTAI_PX = PX + (mMonster[0].getWidth() - mJotai.getWidth()) / 2;
        JOTAI_PY = PY + (mMonster[0].getHeight() - mJotai.getHeight()) / 2;
        double ang = Math.atan2(ey - JOTAI_PY, ex - JOTAI_PX) * 180 / Math.PI;
        float speed = 5 * mScale;
        JOTAI_VX = speed * Math.cos(ang * Math.PI / 180);
        JOTAI_VY = speed * Math.sin(ang * Math.PI / 180);
        mPaintJotai.setAlpha(255);
    }

    private void setShinkaMonster(){

        // Builds the evolved sprite with pose 4, like setMonster but without the per-monster
        // mScale factor.
        mShinkaId = Util.getShinkaId(mContext);

        Options opt = new Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;

        int resource = getResources().getIdentifier("idol" + mShinkaId + "_0", "drawable", getContext().getPackageName());
        Bitmap body = BitmapFactory.decodeResource(getResources(), resource, opt);
        body = Bitmap.createScaledBitmap(body, (int)(body.getWidth() * mScale * IDOL_SCALE), (int)(body.getHeight() * mScale * IDOL_SCALE), true);

        resource = getResources().getIdentifier("idol" + mShinkaId + "_4", "drawable", getContext().getPackageName());
        Bitmap face = BitmapFactory.decodeResource(getResources(), resource, opt);
        face = Bitmap.createScaledBitmap(face, (int)(face.getWidth() * mScale * IDOL_SCALE), (int)(face.getHeight() * mScale * IDOL_SCALE), true);
        Bitmap tmp = Bitmap.createBitmap(face.getWidth(), (int)(face.getHeight() * 0.72f), Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(tmp);
        cv.drawBitmap(body, 0, 0, null);
        cv.drawBitmap(face, 0, 0, null);
        mShinkaMonster = tmp;
    }

    private void setShinkaParameters(){

        // The evolution target is fetched only if setShinka cleared it or nothing has set it yet.
        if(mShinkaId == 0){
            mShinkaId = Util.getShinkaId(mContext);
        }
        ((MainActivity)mContext).setShinka();
        PrefDAO.setMonsterShinka(mContext, 0);
    }

    private void setVS(){
        mVS = BitmapFactory.decodeResource(getResources(), R.drawable.vs);
        mVS = Bitmap.createScaledBitmap(mVS, (int)(mVS.getWidth() * mScale * 0.6f), (int)(mVS.getHeight() * mScale * 0.6f), true);
    }

    private void setView(){

        // MainActivity's background image is removed on the first frame only, once the surface can
        // draw.
        if(mBackInit == 0){
            ((MainActivity)mContext).removeBackImg();
            mBackInit = 1;
        }
        if(mBack[0] == null){
            setBack();
        }
        //コメントの設定
        if(mCommentWait > 0){
            mCommentWait--;
            if(mCommentWait == 0 || PrefDAO.getStatus(mContext) != 2){
                ((MainActivity)mContext).hideComment();
                mFace = 0;
            }
        }

        if(PrefDAO.getStatus(mContext) == 1){//タマゴの時
            if(mEgg == null){
                setEgg();
            }
            // Phase 1 hides every action layer and resets alphas, so the egg screen starts clean
            // after release or a previous monster.
            if(mEggPattern == 1){

                mShowFood = 0;
                mShowJotai1 = 0;
                mShowJotai2 = 0;
                mShowAse = 0;
                mShowToilet = 0;
                mShowWaza = 0;

                mWhiteAlpha = 0;
                mScaleM = 1.0f;

                mMini_run[0] = null;
                mMini_les[0] = null;

                mPaint.setAlpha(255);
                mPaintEgg.setAlpha(255);

                // Moves up 1 * mScale per frame and down 0.8 * mScale per frame, so one bob takes
                // about 26 + 33 frames.
                if(mEggReverse == 0){
                    mEggY -= 1 * mScale;
                    if(mEggY < EGG_Y - 26 * mScale){
                        mEggY = EGG_Y - 26 * mScale;
                        mEggReverse = 1;
                    }
                } else {
                    mEggY += 0.8f * mScale;
                    if(mEggY > EGG_Y){
                        mEggY = EGG_Y;
                        mEggReverse = 0;
                    }
                }
                mMatrixEgg.reset();
                // The egg is centred on the display width from Util, not on the view width.
                mMatrixEgg.postTranslate((Util.getDisplayWidth(mContext) - mEgg.getWidth()) / 2, mEggY);

                if(mEggTouch == 1){
                    mEggTouch = 0;//足踏み開始
                    mEggAction = 1;
                    mEggWait = 15;
                    mEggPattern = 2;

                    // The monster sprites and stars are loaded at the tap, before hatching, so
                    // phase 4 can place the monster and phase 3 can show stars without a pause.
                    setMonster(4, 0);
                    setMonster(1, 1);
                    setKirakira();
                    setComment();//改めてロード
                }
            } else if(mEggPattern == 2){//卵の足踏み
                // Each step sets mEggWait to 1, so tilts change every second frame. Steps 1, 3 and
                // 5 tilt to 340° and steps 7, 9 and 11 to 20°, with a sound each, and step 6
                // pauses 30 frames. Only one of the chained ifs can match a given count.
                if(mEggWait == 0){
                    if(mEggDegCnt == 0){
                        mEggDeg = 0; mEggWait = 1;
                    } if(mEggDegCnt == 1){
                        mEggDeg = 340; mEggWait = 1; Sound.egg_motion.play();
                    } if(mEggDegCnt == 2){
                        mEggDeg = 0; mEggWait = 1;
                    } if(mEggDegCnt == 3){
                        mEggDeg = 340; mEggWait = 1; Sound.egg_motion.play();
                    } if(mEggDegCnt == 4){
                        mEggDeg = 0; mEggWait = 1;
                    } if(mEggDegCnt == 5){
                        mEggDeg = 340; mEggWait = 1; Sound.egg_motion.play();
                    } if(mEggDegCnt == 6){
                        mEggDeg = 0; mEggWait = 30;
                    } if(mEggDegCnt == 7){
                        mEggDeg = 20; mEggWait = 1; Sound.egg_motion.play();
                    } if(mEggDegCnt == 8){
                        mEggDeg = 0; mEggWait = 1;
                    } if(mEggDegCnt == 9){
                        mEggDeg = 20; mEggWait = 1; Sound.egg_motion.play();
                    } if(mEggDegCnt == 10){
                        mEggDeg = 0; mEggWait = 1;
                    } if(mEggDegCnt == 11){
                        mEggDeg = 20; mEggWait = 1; Sound.egg_motion.play();
                    }
                    if(mEggDegCnt == 12){
                        mEggDeg = 0; mEggPattern = 3;
                        mEggDegCnt = 0; mEggDegCnt2 = 0; mEggDegCnt3 = 0;
                        mReverse = 0;
                        mEggWait = 30;
                    } else {
                        mEggDegCnt++;
                    }
                    mMatrixEgg.reset();
                    // The egg rotates about its bottom centre, so it rocks on its base.
                    mMatrixEgg.postRotate(mEggDeg, mEgg.getWidth()/2, mEgg.getHeight());
                    mMatrixEgg.postTranslate((Util.getDisplayWidth(mContext) - mEgg.getWidth()) / 2, EGG_Y);
                } else {
                    mEggWait--;
                }
            } else if(mEggPattern  == 3){//割れる時
                // Rocks between 350° and 10° every frame. mEggDegCnt2 counts full rocks, and stars
                // appear at the sixth.
                if(mEggWait == 0){
                    switch(mEggDegCnt){
                        case 0: mEggDeg = 350; break;
                        case 1: Sound.egg_motion.play(); mEggDeg = 10; break;
                    } mMatrixEgg.reset();
                    mMatrixEgg.postRotate(mEggDeg, mEgg.getWidth()/2, mEgg.getHeight());
                    mMatrixEgg.postTranslate((Util.getDisplayWidth(mContext) - mEgg.getWidth()) / 2, EGG_Y);
                    switch(mEggDegCnt){
                        case 0: mEggDegCnt = 1; break;
                        case 1: mEggDegCnt2++; mEggDegCnt = 0; break;
                    }
                    if(mEggDegCnt2 == 6){//6回でキラキラを出す
                        mShowKira = 1;
                    } else if(mEggDegCnt2 >= 20){//20回からだんだん白くする
                        // From the twentieth rock the white rises by 17 per frame: 0, 17, ...,
                        // 238. When mEggDegCnt3 reaches 15 the alpha is set to 255 and the egg is
                        // hidden.
                        mWhiteAlpha = 17 * mEggDegCnt3;
                        mEggDegCnt3++;
                    }
                    if(mEggDegCnt3 == 15){//17*15=255
                        mEggPattern = 4;
                        mWhiteAlpha = 255;
                        mPaintEgg.setAlpha(0);
                        mEggWait = 20;
                    }
                } else {
                    mEggWait--;
                }
            } else if(mEggPattern == 4){//割れた後
                // Hatches after 20 frames of white. monsterInitPosition runs before
                // setBornParameters so the monster is placed while status is still 1, and from the
                // next frame status 2 sends setView to the monster branch.
                if(mEggWait == 0){
                    mShowKira = 0;
                    Sound.ikusei_bgm.setVolume(0);
                    Sound.egg_born.setVolumeNormalListener();
                    Sound.egg_born.start();
                    monsterInitPosition(1);
                    mMatrix.reset();
                    mMatrix.postTranslate(PX, PY);
                    setBornParameters();//タイマーをセットしたり、ステータスを2にしたり
                    setComment();//改めてloadする
                    setCSVVNoAndFace(0, "born");
                    ((MainActivity)mContext).showComment(0);
                    mStartComment = 1;
                    ((MainActivity)mContext).setLimitTimer();
                    ((MainActivity)mContext).setManpukuStamina();
                    ((MainActivity)mContext).setLifePowerShitsuke();
                    mEggAction = 0;
                    mEggPattern = 1;
                    mWait = 220;
                    mImgReverse = 1;
                    Toast.makeText(mContext, "偶像的卵\n" +
                            Util.mMonstersInfo.get(PrefDAO.getMonsterId(mContext) - 1).get("mName") + "出生了！",
                            Toast.LENGTH_LONG).show();
                } else {
                    mEggWait--;
                }
            }
        } else if(PrefDAO.getStatus(mContext) >= 2){//生まれたモンスターを管理
            // Covers a monster that already exists when the view starts: the sprites are loaded,
            // it is placed at random and its comments are loaded.
            if(mMonster[0] == null){
                setMonster(4, 0);
                setMonster(1, 1);
                monsterInitPosition(0);
                setComment();
            }
            if(mStartComment == 0){
                // A one-time greeting unless an evolution is pending: start_down when manpuku is
                // below 6, otherwise start_up.
                if(mShinka == 0 && PrefDAO.getMonsterShinka(mContext) == 0){
                    if(PrefDAO.getManpuku(mContext) < 6){
                        setCSVVNoAndFace(1, "start_down");
                        ((MainActivity)mContext).showComment(1);
                    } else {
                        setCSVVNoAndFace(1, "start_up");
                        ((MainActivity)mContext).showComment(1);
                    }
                }
                mStartComment = 1;
            }
            if(mMini_tek[0] == null) setMini(0, 1);
            if(mMini_run[0] == null) setMini(1, 0);
            if(mMini_les[0] == null) setMini(2, 0);
            // The matrix is rebuilt every frame: reset, breath scale, then translate at the end of
            // setView.
            mMatrix.reset();
            //通常時の動き
            if(mPattern == 1){
                if(mShinka == 0){
                    breathAction(0, 0);//呼吸
                    if(mWait == 0){
                        moveAction();
                        // mMoveDis is the straight distance to (mMoveX, 0) and VX is its
                        // horizontal share, so this test ends the walk at the target x. See the
                        // example at setNextPattern.
                        if(mMoveCnt * mMoveSpeed >= mMoveDis){
                            setNextPattern();
                        }
                    } else {
                        mWait--;
                    }
                } else if(mShinka == 1){
                    // mShinka is set by the public setShinka. The evolution starts from the centre
                    // after a 90-frame wait.
                    monsterInitPosition(1);
                    mShinkaAction = 1;
                    mPattern = 2;
                    mWait = 90;
                    mWhiteAlpha = 0;//白背景が濃くなったり薄まったりする
                    mShinkaCnt = 0;
                    mShinkaPattern = 0;
                    setShinkaMonster();
                }
            } else if(mPattern == 2){//進化中
                if(mShinkaPattern == 0){//徐々に白くする
                    if(mWait == 0){
                        mShowWhite = 1;
                        // Alpha 8 * count for counts 0..29 gives up to 232, and count 30 jumps to
                        // 255. The fade takes 31 frames after the wait.
                        mWhiteAlpha = 8 * mShinkaCnt;
                        if(mShinkaCnt == 30){
                            mWhiteAlpha = 255;
                            mWait = 20;
                            mShinkaPattern = 1;
                        } else {
                            mShinkaCnt++;
                        }
                    } else {
                        mWait--;
                    }
                } else if(mShinkaPattern == 1){//白くなった後、進化を終える
                    // After 20 frames at full white, the stored monster is switched. setMonster
                    // and setComment run after setShinkaParameters and read the monster id from
                    // PrefDAO again.
                    if(mWait == 0){
                        mShowWhite = 0;
                        mWait = 110;//初期設定に戻す時
                        mShinka = 0;
                        mPattern = 1;
                        mShinkaAction = 0;//初期値にもどす
                        mShinkaMaeAto = 0;//現在が進化後か進化前かを判断
                        mShinkaMonster = null;//BitmapをNullにして節約
                        Sound.ikusei_bgm.setVolume(0);
                        Sound.shinka_finish = new _MP(MediaPlayer.create(mContext, R.raw.shinka_finish));
                        Sound.shinka_finish.start();
                        Sound.shinka_finish.setVolumeNormalListener();
                        setShinkaParameters();//進化後のパラメータを設定する
                        setMonster(4, 0);
                        setMonster(1, 1);
                        setComment();//新しい進化後のモンスターコメントをセットする
                        // A monster at raising stage 2 gets the grow2 comment, and every other
                        // stage gets grow4.
                        if((Integer)Util.mMonstersInfo.get(PrefDAO.getMonsterId(mContext) - 1).get("mIkusei") == 2){
                            setCSVVNoAndFace(0, "grow2");
                        } else {
                            setCSVVNoAndFace(0, "grow4");
                        }
                        ((MainActivity)mContext).showComment(0);
                        mStartComment = 1;
                        MainActivity.ACTION = 0;
                        Toast.makeText(mContext, "祝贺你！\n" + Util.mMonstersInfo.get(PrefDAO.getMonsterId(mContext) - 1).get("mName")
                                + " 进化了！", Toast.LENGTH_LONG).show();
                    } else {
                        mWait--;
                    }
                }
            } else if(mPattern == 3){
                breathAction(0, 0);//呼吸
                // The play loop starts only once the food is dragged, because ACTION_MOVE is what
                // sets mPattern 3.
                if(mFoodPattern == 0){//初期設定
                    mPaintFood.setAlpha(255);
                    mFace = 0;
                    mFoodCnt = 1;
                    mFoodPattern = 1;
                    mWait = 14;
                    mFoodNo = 0;
                    mPlayCnt = 0;
                    mPlayComment = 0;
                } else if(mFoodPattern == 1){
                    // The play ends only after two rounds and once the finger has let go of the
                    // food. If both are already true on release, ACTION_UP ends it directly.
                    if(mPlayCnt == 2 && mUp == 1){
                        endAction();
                    } else if(mWait == 0){
                        if(mPlayComment == 0){//プレイのコメントを出す
                            switch(mFoodImg){
                                case 1: setCSVVNoAndFace(1, "play_hand"); break;
                                case 2: setCSVVNoAndFace(1, "play_water"); break;
                                case 3: setCSVVNoAndFace(1, "play_cat"); break;//猫じゃらし
                                case 4: setCSVVNoAndFace(1, "play_kiss"); break;//投げキス
                            }
                            ((MainActivity)mContext).showComment(1);
                            mPlayComment = 1;
                        }
                        // mFoodCnt runs 1..16, so the image flips at 4, 8, 12 and 16. The sound
                        // plays on each switch to image 1, twice per round.
                        if(mFoodCnt % 4 == 0){
                            mFace = 2;
                            if(mFoodNo == 0){
                                Util.playSound(mFoodImg);
                                mFoodNo = 1;//drawBitmap()でこの番号の画像を使う
                            } else {
                                mFoodNo = 0;//drawBitmap()でこの番号の画像を使う
                            }
                        }
                        // The round resets, and mWait is left at 14, so there are 14 idle frames
                        // before the next round.
                        if(mFoodCnt == 16){//16フレームで1回の遊びを終える
                            if(mPlayCnt < 2){
                                mPlayCnt++;
                            }
                            mWait = 16;
                            mFoodCnt = 1;
                            mFace = 0;
                            mFoodNo = 0;//drawBitmap()でこの番号の画像を使う
                            mWait = 14;
                        } else {
                            mFoodCnt++;
                        }
                    } else {
                        mWait--;
                    }
                }
            } else if(mPattern == 4){//RUNNING
                breathAction(0, 0);//呼吸
                // Running goes in five phases: a 10-frame fade of the monster, 230 frames of
                // running mini, a 10-frame fade of the mini, a 15-frame fade-in of the monster,
                // then endAction.
                if(mRunPattern == 1){
                    mWait = 10;
                    mRunPattern = 2;
                } else if(mRunPattern == 2){//モンスターを消してミニキャラを出す
                    if(mWait == 0){
                        mPaint.setAlpha(0);
                        mPaintAse.setAlpha(0);
                        mPaintMini.setAlpha(0);
                        monsterInitPosition(1);
                        mRunPattern = 3;
                        mWait = 230;
                        mBackReverse = 0;
                        mShowMini = 1;
                        Sound.egg_born.removeVolumeNormalListener();
                        Sound.ikusei_bgm.setVolume(0);
                        Sound.run_bgm = new _MP(MediaPlayer.create(mContext, R.raw.run_bgm));
                        Sound.run_bgm.start();
                    } else {
                        // Alpha 25.5 * (mWait - 1): 229 at 10 down to 0 at 1, before the switch to
                        // the mini.
                        mPaint.setAlpha((int)(25.5f * (mWait - 1)));
                        mPaintAse.setAlpha((int)(25.5f * (mWait - 1)));
                        mWait--;
                    }
                } else if(mRunPattern == 3){//ミニキャラを走らせる
                    if(mWait == 0){
                        mRunPattern = 4;
                        mWait = 10;
                    } else {
                        // Every 7 frames the run frame and background advance, and the mini bobs
                        // by ±5 * mScale. Frames 0 and 2 go down and 1 and 3 go up, so the bob
                        // cancels out each cycle.
                        if(mWait % 7 == 0){
                            mMiniNo++;
                            if(mMiniNo == 4) mMiniNo = 0;
                            if(mMiniNo == 0 || mMiniNo == 2){
                                MINI_Y += 5 * mScale;
                            } else {
                                MINI_Y -= 5 * mScale;
                            }
                            if(mBackReverse == 0){
                                mBackNo = 1;
                                mBackReverse = 1;
                            } else {
                                mBackNo = 2;
                                mBackReverse = 0;
                            }
                        }
                        // The mini fades in over the first 30 frames: alpha 8.5 * (230 - mWait), 0
                        // at 230 and 246 at 201, then set to 255 at 200.
                        if(mWait >= 200){
                            mPaintMini.setAlpha((int)(8.5f * (230 - mWait)));//255/30
                        }
                        if(mWait == 200){
                            mPaintMini.setAlpha(255);
                        }
                        mWait--;
                    }
                } else if(mRunPattern == 4){
                    if(mWait == 0){
                        mShowMini = 0;
                        mWait = 15;
                        mRunPattern = 5;
                        mBackNo = 0;
                        mFace = 2;
                    } else {
                        mPaintMini.setAlpha((int)(25.5f * mWait));
                        mWait--;
                    }
                } else if(mRunPattern == 5){//モンスターを再表示する
                    if(mWait == 0){
                        endAction();
                    } else {
                        // Alpha 17 * (15 - mWait) rises from 0 to 238, and endAction sets 255.
                        mPaint.setAlpha(17 * (15 - mWait));//255 / 15
                        mPaintAse.setAlpha(17 * (15 - mWait));
                        mWait--;
                    }
                }
            } else if(mPattern == 6){//LESSON
                mWazaMatrix.reset();
                breathAction(0, 0);//呼吸
                // The lesson reuses mRunPattern and the same fade phases as running, with 200
                // dance frames and a 10-frame fade-in at the end.
                if(mRunPattern == 1){
                    mWait = 10;
                    mRunPattern = 2;
                    mWazaNo = 0;
                    WAZA_PX = 0 - mWaza[0].getWidth();
                    WAZA_PY = MINI_Y;
                } else if(mRunPattern == 2){
                    if(mWait == 0){
                        mPaint.setAlpha(0);
                        mPaintAse.setAlpha(0);
                        mPaintMini.setAlpha(0);
                        monsterInitPosition(1);
                        mRunPattern = 3;
                        mWait = 200;
                        mBackReverse = 0;
                        mShowMini = 1;
                        mShowWaza = 1;
                        mBackNo = 1;
                        Sound.egg_born.removeVolumeNormalListener();
                        Sound.ikusei_bgm.setVolume(0);
                        Sound.lesson_bgm = new _MP(MediaPlayer.create(mContext, R.raw.lesson_bgm));
                        Sound.lesson_bgm.start();
                    } else {
                        mPaint.setAlpha((int)(25.5f * (mWait - 1)));
                        mPaintAse.setAlpha((int)(25.5f * (mWait - 1)));
                        mWait--;
                    }
                } else if(mRunPattern == 3){//ミニキャラを踊らせる
                    if(mWait == 0){
                        mRunPattern = 4;
                        mWait = 10;
                    } else {
                        // From frame 180 the effect crosses left to right at WAZA_SPEED. After
                        // each pass it wraps to just off the left edge. After three passes it
                        // stays just past the right edge.
                        if(mWazaCnt < 3 && mWait <= 180){
                            if(mWait == 180)
                                Util.getAttackSound(mContext).play();
                            WAZA_PX += WAZA_SPEED;
                            if(WAZA_PX > getWidth()){
                                WAZA_PX = 0 - mWaza[0].getWidth();
                                mWazaCnt++;
                                if(mWazaCnt < 3)
                                    Util.getAttackSound(mContext).play();
                            }
                        }
                        if(mWazaCnt == 3)
                            WAZA_PX = getWidth() + 1;

                        // Dance bob per 7-frame step: up 6 * mScale on frame 0, down 3 on frames 1
                        // and 3, none on frame 2, so the bob cancels out over a cycle.
                        if(mWait % 7 == 0){
                            mMiniNo++;
                            if(mMiniNo == 4) mMiniNo = 0;
                            if(mMiniNo == 0){
                                MINI_Y -= 6 * mScale;//上昇
                            } else if(mMiniNo == 1){
                                MINI_Y += 3 * mScale;//下降
                            } else if(mMiniNo == 3){
                                MINI_Y += 3 * mScale;//下降
                            }
                        } if(mWait >= 170){
                            mPaintMini.setAlpha((int)(8.5f * (200 - mWait)));//255/30
                        } if(mWait == 170){
                            mPaintMini.setAlpha(255);
                        }
                        mWait--;
                    }
                } else if(mRunPattern == 4){
                    if(mWait == 0){
                        mShowMini = 0;
                        mWait = 10;
                        mRunPattern = 5;
                        mBackNo = 0;
                        mFace = 2;
                    } else {
                        mPaintMini.setAlpha((int)(25.5f * mWait));
                        mWait--;
                    }
                } else if(mRunPattern == 5){//モンスターを再表示する
                    if(mWait == 0){
                        endAction();
                    } else {
                        mPaint.setAlpha((int)(25.5f * (10 - mWait)));
                        mPaintAse.setAlpha((int)(25.5f * (10 - mWait)));
                        mWait--;
                    }
                }
                mWazaMatrix.postTranslate(WAZA_PX, WAZA_PY);
            } else if(mPattern == 7){
                mWazaMatrix.reset();
                mWazaMatrix2.reset();
                breathAction(0, 0);//呼吸
                // The background flips every 7 frames only in phases 3 to 9, the part of the live
                // where the minis are on stage.
                if(mCnt1 % 7 == 0 && (mRunPattern >= 3 && mRunPattern < 10)){//背景を切り替える
                    if(mBackReverse == 0){
                        mBackNo = 1;
                        mBackReverse = 1;
                    } else {
                        mBackNo = 2;
                        mBackReverse = 0;
                    }
                }
                mCnt1++;

                if(mRunPattern == 1){
                    if(mVS == null){
                        setVS();
                    }
                    mEnemyReverse = 0;//攻撃のエフエクトを逆に進むようにする
                    mEnemyReverse2 = 0;
                    mWait = 10;
                    mRunPattern = 2;
                    mWazaNo = 0;
                    WAZA_PX = 0 - mWaza[0].getWidth();
                    WAZA_PY = MINI_Y;
                } else if(mRunPattern == 2){
                    if(mWait == 0){
                        mPaint.setAlpha(0);
                        mPaintAse.setAlpha(0);
                        mPaintMini.setAlpha(0);
                        mPaintEnemy.setAlpha(0);
                        mPaintVS.setAlpha(0);
                        // The player's mini starts LIVE_MARGIN off the left edge and the opponent
                        // LIVE_MARGIN past the right edge, with VS centred at 340 * mScale.
                        monsterInitPosition(1);
                        MINI_X = 0 - LIVE_MARGIN;
                        MINI_Y = MINI_Y_DEFAULT;
                        ENEMY_PX = getWidth() - mMini_tek[0].getWidth() + LIVE_MARGIN;
                        ENEMY_PY = MINI_Y_DEFAULT;
                        VS_PX = (getWidth() - mVS.getWidth()) / 2;
                        VS_PY = 340 * mScale;
                        mRunPattern = 3;
                        mWait = 30;
                        mShowMini = 1;
                        mShowVS = 1;
                        mShowEnemy = 1;
                        mShowWaza = 1;
                        mShowTeki = 0;
                        Sound.egg_born.removeVolumeNormalListener();
                        Sound.ikusei_bgm.setVolume(0);
                        Sound.battle_bgm = new _MP(MediaPlayer.create(mContext, R.raw.battle_bgm));
                        Sound.battle_bgm.start();
                    } else {
                        mPaint.setAlpha((int)(25.5f * (mWait - 1)));
                        mPaintAse.setAlpha((int)(25.5f * (mWait - 1)));
                        mWait--;
                    }
                } else if(mRunPattern == 3){//ミニキャラと相手をフェイドインする
                    if(mWait == 0){
                        mPaintMini.setAlpha(255);
                        mPaintEnemy.setAlpha(255);
                        mPaintVS.setAlpha(255);
                        mRunPattern = 4;
                        mWait = 50;
                    } else {
                        // Fades in over 30 frames with alpha (30 - mWait) * 8, from 0 to 232, then
                        // all three are set to 255.
                        mPaintMini.setAlpha((30 - mWait) * 8);
                        mPaintEnemy.setAlpha((30 - mWait) * 8);
                        mPaintVS.setAlpha((30 - mWait) * 8);
                        mWait--;
                    }
                } else if(mRunPattern == 4){//動かすだけのパターン
                    // Over the last 24 frames everything slides right by (MINI_X_DEFAULT +
                    // LIVE_MARGIN) / 24 per frame. The mini goes from -LIVE_MARGIN to exactly
                    // MINI_X_DEFAULT, while the opponent and VS slide off to the right and fade at
                    // alpha 10 * mWait.
                    float x = (MINI_X_DEFAULT + LIVE_MARGIN) / 24;
                    if(mWait == 0){
                        mRunPattern = 5;
                        mWait = 120;
                        mShowVS = 0;
                        mShowEnemy = 0;
                    } else {
                        if(mWait <= 24){
                            MINI_X += x;
                            ENEMY_PX += x;
                            VS_PX += x;
                            mPaintEnemy.setAlpha(mWait * 10);
                            mPaintVS.setAlpha(mWait * 10);
                        } mWait--;
                    }
                } else if(mRunPattern == 5){//攻撃するパターン
                    if(mWait == 0){
                        mRunPattern = 6;
                        mWait = 10;
                    } else {
                        // The player's effect crosses twice, starting at frame 100 of 120, with an
                        // attack sound per pass. mWazaCnt was zeroed when the button was pressed.
                        if(mWazaCnt < 2 && mWait <= 100){
                            if(mWait == 100)
                                Util.getAttackSound(mContext).play();
                            WAZA_PX += WAZA_SPEED;
                            if(WAZA_PX > getWidth()){
                                WAZA_PX = 0 - mWaza[0].getWidth();
                                mWazaCnt++;
                                if(mWazaCnt < 2)
                                    Util.getAttackSound(mContext).play();
                            }
                        }
                        if(mWazaCnt == 2) WAZA_PX = getWidth();
                        if(mWait % 7 == 0){
                            mMiniNo++;
                            if(mMiniNo == 4) mMiniNo = 0;
                            if(mMiniNo == 0){
                                MINI_Y -= 6 * mScale;//上昇
                            } else if(mMiniNo == 1){
                                MINI_Y += 3 * mScale;//下降
                            } else if(mMiniNo == 3){
                                MINI_Y += 3 * mScale;//下降
                            }
                        } mWait--;
                    }
                } else if(mRunPattern == 6){//ミニキャラをフェイドアウトする
                    if(mWait == 0){
                        mWait = 130;
                        mRunPattern = 7;
                        // The stage switches to the opponent: the mini swaps to mMini_tek, the
                        // effect becomes mWaza[1] and the crossing counter restarts.
                        mShowTeki = 1;
                        WAZA_PX = getWidth();
                        MINI_Y = MINI_Y_DEFAULT;
                        mWazaNo = 1;
                        mWazaCnt = 0;
                    } else {
                        // Decremented before the alpha, so the fade runs from 229 at 9 to 0 at 0.
                        mWait--;
                        mPaintMini.setAlpha((int)(25.5f * mWait));
                    }
                } else if(mRunPattern == 7){
                    if(mWait == 0){
                        mRunPattern = 8;
                        mWait = 10;
                    } else {
                        // Mirrors the effect around its centre, so mWaza[1] points left as it
                        // moves right to left.
                        mWazaMatrix.postScale(-1, 1, mWaza[0].getWidth()/2, mWaza[0].getHeight()/2);
                        if(mWazaCnt < 2 && mWait <= 100){
                            if(mWait == 100)
                                Util.getAttackSound(mContext).play();
                            WAZA_PX -= WAZA_SPEED;
                            if(WAZA_PX < 0 - mWaza[0].getWidth()){
                                WAZA_PX = getWidth();
                                mWazaCnt++;
                                if(mWazaCnt < 2)
                                    Util.getAttackSound(mContext).play();
                            }
                        }
                        if(mWazaCnt == 2) WAZA_PX = getWidth();
                        if(mWait % 7 == 0){
                            mMiniNo++;
                            if(mMiniNo == 4) mMiniNo = 0;
                            if(mMiniNo == 0){
                                MINI_Y -= 6 * mScale;//上昇
                            } else if(mMiniNo == 1){
                                MINI_Y += 3 * mScale;//下降
                            } else if(mMiniNo == 3){
                                MINI_Y += 3 * mScale;//下降
                            }
                        } if(mWait >= 90 && mWait <= 120){
                            mPaintMini.setAlpha((int)(8.5f * (120 - mWait)));//255/30
                        } if(mWait == 90){
                            mPaintMini.setAlpha(255);
                        }
                        mWait--;
                    }
                } else if(mRunPattern == 8){//ミニキャラをフェイドアウトする
                    if(mWait == 0){
                        mShowWaza = 2;
                        mRunPattern = 9;
                        mEnemyCount = 0;
                        mWazaCnt = 0;
                        WAZA_PX = 0 - mWaza[0].getWidth();
                        WAZA_PY = MINI_Y;
                        WAZA_PX2 = getWidth();
                        WAZA_PY2 = MINI_Y;
                    } else {
                        mWait--;
                        mPaintMini.setAlpha((int)(25.5f * mWait));
                    }
                } else if(mRunPattern == 9){//技がぶつかり合う
                    // Both effects rush in at WAZA_SPEED until they overlap, each trimmed by 110 *
                    // mScale. They then push right for 28 steps and left for 56 steps at
                    // WAZA_SPEED / 10, shaking ±8 * mScale every frame.
                    mWazaMatrix2.postScale(-1, 1, mWaza[0].getWidth()/2, mWaza[0].getHeight()/2);
                    if(WAZA_PX + mWaza[0].getWidth() - 110 * mScale >= WAZA_PX2 + 110 * mScale){
                        if(mEnemyReverse2 == 0){
                            mEnemyReverse2 = 1;
                            WAZA_PY += 8 * mScale;
                            WAZA_PY2 += 8 * mScale;
                        } else {
                            mEnemyReverse2 = 0;
                            WAZA_PY -= 8 * mScale;
                            WAZA_PY2 -= 8 * mScale;
                        }

                        // mEnemyCount steps through right, left, right. During the third push the
                        // effects fade with alpha (28 - mWazaCnt) * 9, from 252 to 0, and count 3
                        // ends the clash.
                        if(mEnemyCount == 3){
                            // A win shows mMini_tek and a loss shows mMini_les for the final
                            // phase.
                            if(win_lose == 0){
                                mShowTeki = 1;
                            } else {
                                mShowTeki = 0;
                            }
                            mPaintWaza.setAlpha(0);
                            mShowWaza = 1;
                            mWait = 40;
                            mRunPattern = 10;
                        } else {
                            if(mEnemyReverse == 0){
                                if(mEnemyCount == 2)
                                    mPaintWaza.setAlpha((28 - mWazaCnt) * 9);
                                if(mEnemyCount == 0 && mWazaCnt == 0)
                                    Sound.battle_col.play();
                                if(mWazaCnt == 28){
                                    mEnemyReverse = 1;
                                    mWazaCnt = 0;
                                    mEnemyCount++;
                                } else {
                                    WAZA_PX += WAZA_SPEED / 10;
                                    WAZA_PX2 += WAZA_SPEED / 10;
                                    mWazaCnt++;
                                }
                            } else {
                                if(mWazaCnt == 0)
                                    Sound.battle_col.play();
                                if(mWazaCnt == 28)
                                    Sound.battle_col.play();
                                if(mWazaCnt == 56){
                                    mEnemyReverse = 0;
                                    mWazaCnt = 0;
                                    mEnemyCount++;
                                } else {
                                    WAZA_PX -= WAZA_SPEED / 10;
                                    WAZA_PX2 -= WAZA_SPEED / 10;
                                    mWazaCnt++;
                                }
                            }
                        }
                    } else {
                        WAZA_PX += WAZA_SPEED;
                        WAZA_PX2 -= WAZA_SPEED;
                    }
                } else if(mRunPattern == 10){
                    // After 40 frames, with the mini fading in during the last 30, the finishing
                    // effect launches: mWaza[0] from the left on a win, mWaza[1] from the right on
                    // a loss.
                    if(win_lose == 0){//0が勝ち
                        if(mWait == 0){
                            mPaintWaza.setAlpha(255);
                            mPaintMini.setAlpha(255);
                            WAZA_PX = 0 - mWaza[0].getWidth();
                            mWazaNo = 0;
                            mRunPattern = 11;
                            Util.getAttackSound(mContext).play();
                        } else {
                            if(mWait <= 30){
                                mPaintMini.setAlpha((30 - mWait) * 8);
                            }
                            mWait--;
                        }
                    } else {//負けの時
                        if(mWait == 0){
                            mPaintWaza.setAlpha(255);
                            mPaintMini.setAlpha(255);
                            WAZA_PX = getWidth();
                            mWazaNo = 1;
                            mRunPattern = 11;
                            Util.getAttackSound(mContext).play();
                        } else {
                            if(mWait <= 30){
                                mPaintMini.setAlpha((30 - mWait) * 8);
                            }
                            mWait--;
                        }
                    }
                } else if(mRunPattern == 11){
                    if(win_lose == 0){//勝ちの時
                        // A win moves right until past 0.75 * width - effectWidth; a loss moves
                        // the mirrored effect left until below 0.25 * width.
                        mWazaMatrix.postScale(1, 1, mWaza[0].getWidth()/2, mWaza[0].getHeight()/2);
                        WAZA_PX += WAZA_SPEED;
                        if(WAZA_PX > getWidth() * 0.75f - mWaza[0].getWidth()){
                            mShowWaza = 0;
                            mRunPattern = 12;
                            Util.getHitSound(mContext).play();
                        }
                    } else {//負けの時
                        mWazaMatrix.postScale(-1, 1, mWaza[0].getWidth()/2, mWaza[0].getHeight()/2);
                        WAZA_PX -= WAZA_SPEED;
                        if(WAZA_PX < getWidth() * 0.25f){
                            mShowWaza = 0;
                            mRunPattern = 12;
                            Util.getHitSound(mContext).play();
                        }
                    }
                } else if(mRunPattern == 12){
                    if(mEnemyReverse == 0){
                        mEnemyReverse = 1;
                        MINI_X -= 6 * mScale;
                        ENEMY_PX -= 6 * mScale;
                    } else {
                        mEnemyReverse = 0;
                        MINI_X += 6 * mScale;
                        ENEMY_PX += 6 * mScale;
                    }
                    // mEnemyCount is still 3 from the clash, so the shake lasts 27 frames until
                    // 30. From 16 the mini blinks on even counts, sharing mEnemyReverse with the
                    // shake.
                    mEnemyCount++;
                    if(mEnemyCount == 30){
                        mPaint.setAlpha(0);
                        mPaintEnemy.setAlpha(0);
                        mRunPattern = 13;
                        mWait = 10;
                        mShowMini = 0;
                        mBackNo = 0;
                        mFace = 2;
                    } else if(mEnemyCount > 15){
                        if(mEnemyCount % 2 == 0){//mEnemyCount > 15 の時に点滅させる
                            if(mEnemyReverse == 0){
                                mEnemyReverse = 1;
                                mPaintMini.setAlpha(0);
                            } else {
                                mEnemyReverse = 0;
                                mPaintMini.setAlpha(255);
                            }
                        }
                    }
                } else if(mRunPattern == 13){//モンスターを再表示する
                    if(mWait == 0){
                        endAction();
                    } else {
                        mPaint.setAlpha((int)(25.5f * (10 - mWait)));
                        mPaintAse.setAlpha((int)(25.5f * (10 - mWait)));
                        mWait--;
                    }
                }
                mWazaMatrix.postTranslate(WAZA_PX, WAZA_PY);
                mWazaMatrix2.postTranslate(WAZA_PX2, WAZA_PY2);
            } else if(mPattern == 5){
                breathAction(0, 0);//呼吸
                if(mToiletPattern == 1){
                    Sound.toilet = new _MP(MediaPlayer.create(mContext, R.raw.toilet));
                    Sound.toilet._mp.setLooping(true);
                    Sound.toilet.start();
                    mFace = 0;
                    mToiletWait = 15;
                    mToiletPattern = 2;
                    mShowToilet = 1;//泡を表示する
                    mBackNo = 1;
                    // Seven bubbles start below the bottom, each 18 * mScale lower than the last,
                    // at an x band chosen per index, with a random image and sway direction.
                    for(int i=0; i<TOILET_PX.length; i++){
                        TOILET_PY[i] = getHeight() + 18 * mScale * i;
                        if(i == 0){
                            TOILET_PX[i] = (mRnd.nextInt(50) - 100) * mScale;
                        } else if(i == 2){
                            TOILET_PX[i] = (mRnd.nextInt(50) + 450) * mScale;
                        } else if(i == 3){
                            TOILET_PX[i] = (mRnd.nextInt(50) + 200) * mScale;
                        } else if(i == 4){
                            TOILET_PX[i] = (mRnd.nextInt(100) + 400) * mScale;
                        } else if(i == 5){
                            TOILET_PX[i] = (mRnd.nextInt(100) + 150) * mScale;
                        } else if(i == 6){
                            TOILET_PX[i] = (mRnd.nextInt(100) - 150) * mScale;
                        } else {
                            TOILET_PX[i] = (mRnd.nextInt(750) - 200) * mScale;
                        }
                        mToiletReverse[i] = mRnd.nextInt(2);
                        mToiletNo[i] = mRnd.nextInt(2);
                    }
                } else if(mToiletPattern == 2){
                    if(mToiletWait == 0){
                        for(int i=0; i<TOILET_PX.length; i++){
                            // Each bubble rises TOILET_SPEED per frame and sways 5 * mScale
                            // sideways. The sway direction flips when its counter goes below 0 or
                            // above 5.
                            TOILET_PY[i] -= TOILET_SPEED;
                            if(mToiletReverse[i] == 0){
                                TOILET_PX[i] -= 5 * mScale;
                                mToiletMove[i]--;
                            } else {
                                TOILET_PX[i] += 5 * mScale;
                                mToiletMove[i]++;
                            }
                            if(mToiletMove[i] < 0){
                                mToiletReverse[i] = 1;
                            } else if(mToiletMove[i] > 5){
                                mToiletReverse[i] = 0;
                            }
                        }
                        // The rise ends when bubble 4 passes 65 % of the view height.
                        if(TOILET_PY[4] < getHeight() * 0.65f){
                            mToiletWait = 20;
                            mToiletPattern = 3;
                        }
                    } else {
                        mToiletWait--;
                    }
                } else if(mToiletPattern == 3){
                    if(mToiletWait == 0){
                        // With sweat, the four images fly out sideways at ASE_SPEED per frame, and
                        // the action ends once all four have left the screen. Without sweat,
                        // endAction follows after 10 frames.
                        if(mShowAse == 1){
                            mFace = 1;
                            mAseX[0] -= ASE_SPEED;
                            mAseX[1] += ASE_SPEED;
                            mAseX[2] -= ASE_SPEED;
                            mAseX[3] += ASE_SPEED;
                            if((mAseX[0] + mAse[0].getWidth() < 0 && mAseX[1] > getWidth()) &&
                                    (mAseX[2] + mAse[0].getWidth() < 0 && mAseX[3] > getWidth())){
                                endAction();
                            }
                        } else {
                            mToiletWait = 10;
                            mToiletPattern = 4;
                        }
                    } else {
                        mToiletWait--;
                    }
                } else if(mToiletPattern == 4){
                    if(mToiletWait == 0){
                        endAction();
                    } else {
                        mToiletWait--;
                    }
                }
            }

            mMatrix.postTranslate(PX, PY);
            if(mShowAse == 1 && mShowMini == 0){//あせを動かす
                // 48-frame cycle: for 28 frames the sweat drifts down 3 * mScale and fades with
                // alpha 9.107 * (28 - count), from 255 to about 9. It then stays until frame 48
                // resets position and alpha.
                if(mAseCnt == 48){
                    mAseCnt = 0;
                    initAsePosition();
                    mPaintAse.setAlpha(255);
                } else {
                    if(mAseCnt < 28){
                        for(int i=0; i<4; i++)
                            mAseY[i] += 3 * mScale;
                        mPaintAse.setAlpha((int)(9.107142f * (28 - mAseCnt)));//255/28
                    }
                    mAseCnt++;
                }
            }
            if(mJotaiWait > 0){
                // The position is recomputed from the current PX/PY plus velocity times elapsed
                // frames (JOTAI_WAIT - mJotaiWait), so the icon follows a walking monster.
                JOTAI_PX = (float)(PX + (mMonster[0].getWidth() - mJotai.getWidth()) / 2 + JOTAI_VX * (JOTAI_WAIT - mJotaiWait));
                JOTAI_PY = (float)(PY + (mMonster[0].getHeight() - mJotai.getHeight()) * 0.75f + JOTAI_VY * (JOTAI_WAIT - mJotaiWait));
                //JOTAI_WAIT * 0.75fから消える準備をする
                if(mJotaiWait > JOTAI_WAIT / 4 * 3){
                    mPaintJotai.setAlpha(255);
                } else {
                    mPaintJotai.setAlpha(255 / (JOTAI_WAIT / 4 * 3) * mJotaiWait);
                }

                //拡大縮小を調節
                mJotaiMatrix.reset();
                // The scale grows from 0.2 to 0.98 over the 40 frames (0.2 + 0.02 * elapsed),
                // about the icon centre.
                mJotaiMatrix.postScale(0.2f + 0.8f / JOTAI_WAIT * (JOTAI_WAIT - mJotaiWait),
                        0.2f + 0.8f / JOTAI_WAIT * (JOTAI_WAIT - mJotaiWait),
                        mJotai.getWidth()/2, mJotai.getHeight()/2);
                mJotaiMatrix.postTranslate(JOTAI_PX, JOTAI_PY);
                jotaiWait();
            }
        }
    }

    private void setWaza(){

        // mWaza[0] is attack{attr}_{ikusei}, which depends on attribute and stage; mWaza[1] is
        // attack2_{ikusei}, which depends on stage only.
        int ikusei = (int)Util.mMonstersInfo.get(PrefDAO.getMonsterId(mContext) - 1).get("mIkusei");
        int attr = (int)Util.mMonstersInfo.get(PrefDAO.getMonsterId(mContext) - 1).get("mAttr");
        String f = null;
        switch(attr){
            case 1: f = "1_"; break;
            case 2: f = "2_"; break;
            case 3: f = "3_"; break;
        }

        int resource = getResources().getIdentifier("attack" + f + ikusei, "drawable",
                mContext.getPackageName());
        mWaza[0] = BitmapFactory.decodeResource(getResources(), resource);
        mWaza[0] = Bitmap.createScaledBitmap(mWaza[0],
                (int)(mWaza[0].getWidth() * mScale * WAZA_SCALE), (int)(mWaza[0].getHeight() * mScale * WAZA_SCALE), true);

        resource = getResources().getIdentifier("attack2_" + ikusei, "drawable",
                mContext.getPackageName());
        mWaza[1] = BitmapFactory.decodeResource(getResources(), resource);
        mWaza[1] = Bitmap.createScaledBitmap(mWaza[1],
                (int)(mWaza[1].getWidth() * mScale * WAZA_SCALE), (int)(mWaza[1].getHeight() * mScale * WAZA_SCALE), true);
    }

    private void startAction(){

        // ACTION 1 dims and blocks the footer until jotaiWait or endAction clears it, and lets a
        // tap end a running scene early.
        MainActivity.ACTION = 1;
        mLife = 0;
        mPower = 0;
        mShitsuke = 0;
    }

    //Viewにタッチされた時の処理
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:

                // The hit test reads only the translation of the egg matrix, so it uses the egg's
                // unrotated box. It runs only before the hatch starts.
                if(PrefDAO.getStatus(mContext) == 1 && mEggAction == 0){
                    float[] values = new float[9];
                    mMatrixEgg.getValues(values);
                    if(event.getX() > values[Matrix.MTRANS_X] &&
                            event.getX() < values[Matrix.MTRANS_X] + mEgg.getWidth() &&
                            event.getY() > values[Matrix.MTRANS_Y] &&
                            event.getY() < values[Matrix.MTRANS_Y] + mEgg.getHeight()){
                        mEggTouch = 1;
                        return true;
                    }
                }

                // A tap during an action with a scene of 2 or more ends it at once. The stats were
                // already applied when the button was released, so skipping the animation keeps
                // them. Evolution is excluded by the mShinka check.
                if(MainActivity.ACTION == 1 && mShinka == 0 && mPattern >= 2){
                    endAction();
                } else if(mCommentWait > 0){
                    mCommentWait = 0;
                    ((MainActivity)mContext).hideComment();
                    mFace = 0;
                }
                if(PrefDAO.getStatus(mContext) == 2 && MainActivity.ACTION == 0){
                    // Plays the click sound for the first enabled button under the finger. The
                    // break leaves the loop only, and the case then falls through to ACTION_MOVE.
                    for(int i=0; i<5; i++){
                        if((i == 1 || i == 2) && PrefDAO.getStamina(mContext) == 0){
                            //押せないボタン
                        } else if(i == 3 && PrefDAO.getStamina(mContext) <= 1){
                            //押せないボタン
                        } else {
                            try{
                                if(event.getX() > L_MARGIN + (mFooterBtn[i][1].getWidth() + R_MARGIN) * i &&
                                        event.getX() < L_MARGIN + mFooterBtn[i][1].getWidth() +
                                                (mFooterBtn[i][1].getWidth() + R_MARGIN) * i &&
                                        event.getY() > getHeight() - mFooterBtn[i][1].getHeight() &&
                                        event.getY() < getHeight()){
                                    Sound.egg_motion.play();
                                    break;
                                }
                            } catch(NullPointerException e){}
                        }
                    }
                }
                //ダウンの時もムーブと同じ処理を続けて行う
            case MotionEvent.ACTION_MOVE:

                // Sets mTouch to the enabled button under the finger, otherwise 99. Dragging off a
                // button therefore cancels it, because ACTION_UP acts on mTouch.
                if(PrefDAO.getStatus(mContext) == 2 && MainActivity.ACTION == 0){
                    for(int i=0; i<5; i++){
                        if((i == 1 || i == 2) && PrefDAO.getStamina(mContext) == 0){
                            mTouch = 99;
                        } else if(i == 3 && PrefDAO.getStamina(mContext) <= 1){
                            mTouch = 99;
                        } else {
                            try{
                                if(event.getX() > L_MARGIN + (mFooterBtn[i][1].getWidth() + R_MARGIN) * i &&
                                        event.getX() < L_MARGIN + mFooterBtn[i][1].getWidth() +
                                                (mFooterBtn[i][1].getWidth() + R_MARGIN) * i &&
                                        event.getY() > getHeight() - mFooterBtn[i][1].getHeight() &&
                                        event.getY() < getHeight()){
                                    mTouch = i;
                                    break;
                                }
                                mTouch = 99;
                            } catch(NullPointerException ne){}
                        }
                    }
                }

                //餌を指に合わせて動かす
                if(mShowFood == 1 && mUp == 0){
                    // The finger holds the food at 70 % of its width and height. It cannot go
                    // above TOP_MARGIN_FOOD, and moving it switches the scene to play.
                    FOOD_PX = event.getX() - mFood[0].getWidth() * 0.7f;
                    FOOD_PY = event.getY() - mFood[0].getHeight() * 0.7f;
                    if(FOOD_PY <= TOP_MARGIN_FOOD){
                        FOOD_PY = TOP_MARGIN_FOOD;
                    }
                    mPattern = 3;
                    mTouchFood = 1;
                }

                break;
            case MotionEvent.ACTION_UP:

                //餌を離した時
                if(mTouchFood == 1){
                    // Each release of dragged food counts as a feed through runFood, and a release
                    // after two rounds ends the play.
                    mTouchFood = 0;
                    mUp = 1;
                    runFood();
                    if(mPlayCnt == 2){
                        endAction();
                    }
                }
                // The action runs on release, not on press. Button 0 only shows the food, and its
                // scene starts when the food is dragged.
                switch(mTouch){
                    case 0:
                        startAction();
                        foodInitPosition();
                        mFoodPattern = 0;
                        mShowFood = 1;
                        mUp = 0;
                        if(mRnd.nextInt(2) == 0){
                            // Slot 2 is the face shown by mFace 2 during play. It gets pose 1 or 5
                            // at random; setCSVVNoAndFace also writes this slot.
                            setMonster(1, 2);
                        } else {
                            setMonster(5, 2);
                        }
                        break;
                    case 1:
                        setCSVVNoAndFace(1, "run");
                        startAction();
                        mRunPattern = 1;
                        mPattern = 4;
                        addBack();
                        // The stat change is made at release, before the animation plays.
                        runRun();
                        break;
                    case 2:
                        setCSVVNoAndFace(1, "lesson");
                        startAction();
                        mRunPattern = 1;
                        mPattern = 6;
                        mWazaCnt = 0;
                        addBack();
                        runWaza();
                        break;
                    case 3:
                        startAction();
                        mRunPattern = 1;
                        mPattern = 7;
                        mWazaCnt = 0;
                        addBack();
                        // The result is drawn before the animation, so the comment can match it
                        // and the clash shows the same winner.
                        runBattle();
                        if(win_lose == 0){
                            setCSVVNoAndFace(1, "live_win");
                        } else {
                            setCSVVNoAndFace(1, "live_lose");
                        }
                        break;
                    case 4:
                        setCSVVNoAndFace(1, "bath");
                        startAction();
                        mToiletPattern = 1;
                        mPattern = 5;
                        // The bubble images are loaded on first use only.
                        if(mToilet[0] == null)
                            setAwa();
                        addBack();
                        runToilet();
                        break;
                }
                // Cleared after every release, so the next frame draws no highlighted button.
                mTouch = 99;
                break;
        }

        return true;
    }

    /**
     * Drops the bitmap references so they can be collected. The lazy null checks in setView reload
     * the background and monster while frames keep running. System.gc is only a request to the
     * runtime.
     */
    public void releaseBitmap(){

        mEgg = null;
        mKira = null;
        mShinkaMonster = null;
        mJotai = null;
        mToilet = null;
        Arrays.fill(mBack, null);
        Arrays.fill(mMonster, null);
        Arrays.fill(mFooterBtn, null);
        Arrays.fill(mFood, null);
        Arrays.fill(mWaza, null);
        Arrays.fill(mAse, null);

        System.gc();
    }

    //numが0ならタマゴのコメント、それ以外ならキャラのコメントから探す
    public void setCSVVNoAndFace(int num, String cvNo){

        // Picks a comment row whose id equals cvNo. With cnt 1 the first match is skipped and the
        // second is taken. With cnt 0 or a single match, the first is kept. If nothing matches,
        // mCommentNo keeps its old value. The row's face then becomes mMonster[2].
        if(num == 0){
            int cnt = 0;
            // Grow comments always take the first match, and other egg comments pick between the
            // first two at random.
            if(!cvNo.startsWith("grow")){
                cnt = mRnd.nextInt(2);
            }
            for(int i=0; i<Util.mCommentEgg.size(); i++){
                if(((String)Util.mCommentEgg.get(i).get("ceId")).equals(cvNo)){
                    mCommentNo = i;
                    if(cnt == 0) break;
                    cnt = 0;
                }
            }
            setMonster((int)Util.mCommentEgg.get(mCommentNo).get("ceFace"), 2);
        } else { //それ以外
            int cnt = mRnd.nextInt(2);
            for(int i=0; i<Util.mCommentChara.size(); i++){
                if(((String)Util.mCommentChara.get(i).get("ccId")).equals(cvNo)){
                    mCommentNo = i;
                    if(cnt == 0) break;
                    cnt = 0;
                }
            }
            setMonster((int)Util.mCommentChara.get(mCommentNo).get("ccFace"), 2);
        }
    }

    //進化を開始させる
    public void setShinka(){
        // Clearing mShinkaId makes setShinkaParameters fetch the target again from
        // Util.getShinkaId.
        mShinka = 1;
        mShinkaId = 0;
    }

    public void startComment(){
        // Shows face 2 for 100 frames, about 5.5 s. Play keeps its own face animation.
        if(mPattern != 3){
            mFace = 2;
        }
        mCommentWait = 100;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        //スレッドスタート
        mCanvas = mHolder.lockCanvas();
        mCanvas.drawBitmap(mBack[mBackNo], 0, 0, null);
        mHolder.unlockCanvasAndPost(mCanvas);
        SHOW_WINDOW = 1;

        // Resetting the frame count and start time makes the first wait start from now, not from
        // an earlier surface.
        mCnt = 1;
        mStart = System.currentTimeMillis();
        mEggY = EGG_Y;
        mShowJotai1 = 0;
        mHandler.post(mRunnable);

        // The egg bitmap is reloaded when the surface returns with status 1.
        if(PrefDAO.getStatus(mContext) == 1){
            setEgg();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
}
