/*
 * Links a splash animation's end to navigation; the repeat and start callbacks do nothing.
 */
package com.zalravan.splash;

import android.content.Intent;
import android.view.animation.Animation;

// Opens the main screen and closes this activity once the animation has finished.
final class SplashEndListener implements Animation.AnimationListener {

	private MainActivity activity;

	SplashEndListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		Intent intent = new Intent();
		// Targets com.app.myidol.activities.MainActivity, not the splash package's MainActivity
		// held in the field.
		intent.setClass(activity, com.app.myidol.activities.MainActivity.class);
		activity.startActivity(intent);
		// Finishing after starting removes the splash from the back stack, so Back skips it.
		activity.finish();
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

}
