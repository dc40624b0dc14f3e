package com.app.myidol.db;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.app.myidol.R;

/**
 * The game's sounds. Short effects are loaded once into a SoundPool and played with play(). Music
 * and longer sounds are MediaPlayers wrapped in _MP, created by the screens that play them.
 */
public class Sound {

	public static _MP ikusei_bgm = null;
	public static _MP shukazyo_bgm = null;
	public static _MP egg_bgm = null;
	public static _MP run_bgm = null;
	public static _MP lesson_bgm = null;
	public static _MP battle_bgm = null;
	public static _MP toilet = null;
	public static _MP shinka_finish = null;
	public static _MP egg_born = null;

	public static _SE button = null;
	public static _SE sys_button = null;
	public static _SE egg_motion = null;
	public static _SE heart = null;
	public static _SE skill_up = null;
	public static _SE battle_col = null;
	public static _SE battle_win = null;
	public static _SE battle_lose = null;
	public static _SE hit = null;
	public static _SE[] attack = new _SE[3];	// by attribute 1..3
	public static _SE[] play = new _SE[4];	// the toys 1..4

	private static SoundPool mPool = null;

	/** Loads the effects and creates the players that the game starts before creating them. */
	public static void preloadAll(Context ctx) {
		mPool = new SoundPool.Builder().setMaxStreams(4).build();
		button = new _SE(ctx, R.raw.button);
		sys_button = new _SE(ctx, R.raw.sys_button);
		egg_motion = new _SE(ctx, R.raw.egg_motion);
		heart = new _SE(ctx, R.raw.heart);
		skill_up = new _SE(ctx, R.raw.skill_up);
		battle_col = new _SE(ctx, R.raw.battle_col);
		battle_win = new _SE(ctx, R.raw.battle_win);
		battle_lose = new _SE(ctx, R.raw.battle_lose);
		hit = new _SE(ctx, R.raw.hit);
		attack[0] = new _SE(ctx, R.raw.attack1);
		attack[1] = new _SE(ctx, R.raw.attack2);
		attack[2] = new _SE(ctx, R.raw.attack3);
		play[0] = new _SE(ctx, R.raw.play1);
		play[1] = new _SE(ctx, R.raw.play2);
		play[2] = new _SE(ctx, R.raw.play3);
		play[3] = new _SE(ctx, R.raw.play4);

		egg_born = new _MP(MediaPlayer.create(ctx, R.raw.egg_born));
		shinka_finish = new _MP(MediaPlayer.create(ctx, R.raw.shinka_finish));
	}

	public static void releaseAll() {
		mPool.release();
		egg_born._mp.release();
		shinka_finish._mp.release();
	}

	/** Lets go of a player that a screen is about to replace; there is none before its first start. */
	public static void release(_MP old) {
		if (old != null && old._mp != null) old._mp.release();
	}

	/** A short effect in the pool. */
	public static class _SE {
		private final int mId;

		_SE(Context ctx, int resId) {
			mId = mPool.load(ctx, resId, 1);
		}

		public void play() {
			mPool.play(mId, 1.0f, 1.0f, 0, 0, 1.0f);
		}
	}

	/** A MediaPlayer with the calls the game makes on it. */
	public static class _MP {
		public MediaPlayer _mp;

		public _MP(MediaPlayer mp) {
			_mp = mp;
		}

		public void start() {
			_mp.start();
		}

		public void stop() {
			_mp.stop();
		}

		public void setVolume(int volume) {
			_mp.setVolume(volume, volume);
		}

		/** When this sound completes, the home music is back at volume 1. */
		public void setVolumeNormalListener() {
			_mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					ikusei_bgm.setVolume(1);
				}
			});
		}

		/** When this sound completes, the debut screen's music is back at volume 1. */
		public void setVolumeNormalListener2() {
			_mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					shukazyo_bgm.setVolume(1);
				}
			});
		}

		public void removeVolumeNormalListener() {
			_mp.setOnCompletionListener(null);
		}
	}
}
