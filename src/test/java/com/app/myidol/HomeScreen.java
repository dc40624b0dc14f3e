package com.app.myidol;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.myidol.activities.HelpActivity;
import com.app.myidol.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start (see README): Android's part done by Robolectric. Starts the launcher activity, lets
 * its animation end, starts the home screen it opened, allows the notifications it asks for, closes
 * the help screen that a first start shows, draws the window to target/screens/home.png and prints
 * what the header shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h960dp")
public class HomeScreen {

	@Test
	public void start() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		com.zalravan.splash.MainActivity splash = Robolectric.buildActivity(com.zalravan.splash.MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent intent = shadowOf(splash).getNextStartedActivity();

		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, intent).setup();
		LinearLayout monster = home.get().findViewById(R.id.monster);
		GameHost.waitUntil(() -> monster.getChildCount() > 0, 10);
		shadowOf(Looper.getMainLooper()).idle();
		GameHost.surface(home.get()).create();

		if (shadowOf(home.get()).getLastRequestedPermission() != null) {
			// the system's dialog for the notifications, over the help screen: the player allows them
			shadowOf(home.get()).getNextStartedActivity();
			shadowOf(home.get().getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		}
		Intent help = shadowOf(home.get()).getNextStartedActivity();
		if (help != null && help.getComponent().getClassName().equals(HelpActivity.class.getName())) {
			home.pause().stop();
			ActivityController<HelpActivity> helpScreen = Robolectric.buildActivity(HelpActivity.class, help).setup();
			helpScreen.get().findViewById(R.id.ikusei_button).performClick();
			helpScreen.pause().stop().destroy();
			home.restart().resume();
		}
		GameHost.waitUntil(() -> false, 1);

		View window = home.get().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		File file = new File("target/screens/home.png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		System.out.println("home screen drawn to " + file.getPath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
		for (int id : new int[] {R.id.name, R.id.limit, R.id.life, R.id.power, R.id.shitsuke}) {
			System.out.println(home.get().getResources().getResourceEntryName(id) + ": " + ((TextView) home.get().findViewById(id)).getText());
		}
	}
}
