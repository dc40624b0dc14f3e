/*
 * Robolectric tests that drive the launcher and the home screen through their lifecycles and check
 * which screen each starts next: the permission request and help screen on a first boot, the
 * review dialog by boot count, and a tab button. Each test except the splash one begins with
 * GameHost.start. Several home screens are built one after another in a test, and what they do
 * depends on what earlier ones stored.
 */
package com.app.myidol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;

import com.app.myidol.activities.HelpActivity;
import com.app.myidol.activities.MainActivity;
import com.app.myidol.activities.TamagoyaActivity;
import com.app.myidol.db.PrefDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The launcher, the home screen's first starts and its tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashOpensHomeAndFinishes() {
		com.zalravan.splash.MainActivity splash = Robolectric.buildActivity(com.zalravan.splash.MainActivity.class).setup().get();
		// Idling the main looper for two seconds of its clock runs anything the splash posted with
		// a delay up to that, so the home screen's start is recorded before the asserts read it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void firstStartOpensHelpOnce() {
		GameHost.start();
		Context ctx = RuntimeEnvironment.getApplication();
		// With boot-init stored as false, this home screen behaves as the very first start.
		PrefDAO.setBootInit(ctx, false);
		MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertArrayEquals(new String[] {Manifest.permission.POST_NOTIFICATIONS}, shadowOf(first).getLastRequestedPermission().requestedPermissions);
		// the player allows it in the system's dialog, which lies over the help screen
		shadowOf(first).getNextStartedActivity();
		// The read just above takes one started activity off the queue, so once the permission is
		// granted the next one read must be the help screen.
		shadowOf(first.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		assertEquals(HelpActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		// A second home screen, with the first start now recorded, starts nothing.
		MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(shadowOf(second).getNextStartedActivity());
	}

	/** The review dialog shown since the last call, or null. */
	private static AlertDialog reviewDialog(Context ctx) {
		// The shown-dialogs list keeps every dialog shown during the test, closed ones too, so
		// isShowing keeps only open ones and the message match picks the review request out of any
		// other dialog.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && shadowOf((AlertDialog) dialog).getMessage().toString().equals(ctx.getString(R.string.review_request))) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	@Test
	public void thirdStartAsksForReviewUntilTurnedOff() {
		Context ctx = GameHost.start();
		// Two boots show no review request; it first appears on the third.
		Robolectric.buildActivity(MainActivity.class).setup();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertNull(reviewDialog(ctx));

		Robolectric.buildActivity(MainActivity.class).setup();
		AlertDialog ask = reviewDialog(ctx);
		// The neutral button is the one that turns the request off, as the stored flag and the
		// fourth boot show.
		ask.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// The click's handler goes through messages on the main looper, so it is idled before the
		// stored flag is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(PrefDAO.getAskReview(ctx));

		Robolectric.buildActivity(MainActivity.class).setup();
		assertNull(reviewDialog(ctx));
		// The boot count still rises on the fourth start with the request turned off.
		assertEquals(4, PrefDAO.getBootCount(ctx));
	}

	@Test
	public void homeTabOpensItsScreen() {
		GameHost.start();
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.tamagoya_button).performClick();
		assertEquals(TamagoyaActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// Opening a tab leaves the home screen's static STOP at 1.
		assertEquals(1, MainActivity.STOP);
	}

	@Test
	public void homeClosedBeforeItsDataIsLoadedCloses() {
		GameHost.start();
		// Created and destroyed with no start or resume, so before its data is loaded; the test
		// passes as long as destroy throws nothing.
		Robolectric.buildActivity(MainActivity.class).create().destroy();
	}
}
