package com.mivedex.androidcommonlibrary.framework;

import android.app.Activity;
import android.os.CountDownTimer;

/**
 * To set the minimum time for the splash screen to show up
 * 
 */
public abstract class SplashPage extends RegularPage {
	@SuppressWarnings("unused")
	public static final String TAG = SplashPage.class.getSimpleName();

	/**
	 * Set from the attached activity, so the activity must implement SplashPageListener or
	 * onAttach throws ClassCastException.
	 */
	private SplashPageListener mCallback;

	/**
	 * Runs while the page is resumed; a pause cancels it and the next resume starts it again.
	 */
	private CountDownTimer mCountDownTimer;

	/**
	 * Return minimum seconds to stick in this page
	 * 
	 * @return
	 */
	public abstract int getMinTimeInSecond();

	public interface SplashPageListener {
		/**
		 * Min time for this splash screen has passed
		 */
		public void onSplashMinShowtimeOver();
	}

	private void showOver() {
		mCallback.onSplashMinShowtimeOver();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mCallback = (SplashPageListener) activity;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Start Timer
		mCountDownTimer = new CountDownTimer(
				getMinTimeInSecond() * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				showOver();
			}
		};
		mCountDownTimer.start();
	}

	@Override
	public void onPause() {
		mCountDownTimer.cancel();
		super.onPause();
	}
}
