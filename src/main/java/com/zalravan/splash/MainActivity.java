package com.zalravan.splash;

import android.app.Activity;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;

import com.app.myidol.R;

/**
 * The splash screen: the splash image fades in, then SplashEndListener opens the home screen.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(1500);
		anim.setAnimationListener(new SplashEndListener(this));
		findViewById(R.id.splash).startAnimation(anim);
	}
}
