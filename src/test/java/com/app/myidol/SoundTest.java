package com.app.myidol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;

import com.app.myidol.activities.HelpActivity;
import com.app.myidol.activities.MainActivity;
import com.app.myidol.activities.ShukazyoActivity;
import com.app.myidol.activities.TamagoyaActivity;
import com.app.myidol.db.PrefDAO;
import com.app.myidol.db.Sound;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.function.Supplier;

/**
 * The music's volume, which a sound played over it takes down and gives back when it ends, and its
 * players, one at a time.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {

	private static float volume(Sound._MP player) {
		return shadowOf(player._mp).getLeftVolume();
	}

	@Test
	public void volumeListenerGivesTheMusicBackWhenTheSoundEnds() {
		Context ctx = GameHost.start();
		Sound.ikusei_bgm = new Sound._MP(MediaPlayer.create(ctx, R.raw.ikusei_bgm));
		Sound.shukazyo_bgm = new Sound._MP(MediaPlayer.create(ctx, R.raw.shukazyo_bgm));
		Sound.ikusei_bgm.setVolume(0);
		Sound.shukazyo_bgm.setVolume(0);

		Sound.egg_born.setVolumeNormalListener();
		Sound.egg_born.start();
		GameHost.waitUntil(() -> false, 2);
		assertEquals(1f, volume(Sound.ikusei_bgm), 0);
		assertEquals(0f, volume(Sound.shukazyo_bgm), 0);

		Sound.ikusei_bgm.setVolume(0);
		Sound.egg_born.removeVolumeNormalListener();
		Sound.egg_born.start();
		Sound.shinka_finish.setVolumeNormalListener2();
		Sound.shinka_finish.start();
		GameHost.waitUntil(() -> false, 2);
		assertEquals(0f, volume(Sound.ikusei_bgm), 0);
		assertEquals(1f, volume(Sound.shukazyo_bgm), 0);
	}

	/** An idol due to evolve evolves on the home screen, and the music comes back after it. */
	@Test
	public void evolutionRaisesTheIdolAndGivesTheMusicBack() {
		Context ctx = GameHost.start();
		GameHost.raise(ctx, 1, 100, 20, 60);
		PrefDAO.setTotalRun(ctx, 1);
		PrefDAO.setMonsterShinka(ctx, 1);
		GameHost.home();
		GameHost.waitUntil(() -> MainActivity.ACTION == 1, 3);
		assertEquals(0f, volume(Sound.ikusei_bgm), 0);

		GameHost.waitUntil(() -> PrefDAO.getMonsterId(ctx) != 1, 40);
		assertEquals(2, PrefDAO.getMonsterId(ctx));
		assertEquals(0, PrefDAO.getMonsterShinka(ctx));
		assertTrue(PrefDAO.getLife(ctx) > 100);
		assertEquals(1, PrefDAO.getAddedMonster(ctx, 1));
		assertEquals(0f, volume(Sound.ikusei_bgm), 0);
		GameHost.waitUntil(() -> false, 2);
		assertEquals(1f, volume(Sound.ikusei_bgm), 0);
	}

	/** The screen is left and comes back: its music plays on a new player and the old one is let go. */
	private static void comesBack(ActivityController<?> screen, Supplier<Sound._MP> music) {
		MediaPlayer old = music.get()._mp;
		screen.pause().stop().restart().resume();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(old).getState());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(music.get()._mp).getState());
	}

	@Test
	public void screenThatComesBackLetsItsOldMusicPlayerGo() {
		Context ctx = GameHost.start();
		GameHost.raise(ctx, 4, 300, 60, 80);
		PrefDAO.setStatus(ctx, 3);
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		comesBack(home, () -> Sound.ikusei_bgm);
		// the help screen plays the home's music on a player of its own
		MediaPlayer homeMusic = Sound.ikusei_bgm._mp;
		home.pause();
		Robolectric.buildActivity(HelpActivity.class).setup();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(homeMusic).getState());
		comesBack(Robolectric.buildActivity(ShukazyoActivity.class).setup(), () -> Sound.shukazyo_bgm);
		comesBack(Robolectric.buildActivity(TamagoyaActivity.class).setup(), () -> Sound.egg_bgm);
	}
}
