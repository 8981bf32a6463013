/*
 * Runs the pre-recording countdown on the IntentService worker thread. Progress is shared through
 * MainApplication's static fields, and a dummy broadcast each second wakes receivers to redraw.
 */
package com.mivedex.screenrecorder;

import android.app.IntentService;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Counts MainApplication.COUNTING_DOWN seconds before a recording, then starts the recorder unless
 * the countdown was cancelled (the status is no longer COUNTING_DOWN).
 */
public class CountingDownService extends IntentService {
	public static final String TAG = CountingDownService.class.getSimpleName();
	public static final String ACTION = "com.mivedex.screenrecorder.CountingDownService";

	public CountingDownService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		MainApplication.mMax = MainApplication.COUNTING_DOWN;
		// The status is checked on each pass, so a second click on HomeFragment that sets IDLE
		// stops the loop within a second.
		for (int second = 0; second < MainApplication.COUNTING_DOWN
				&& MainApplication.mStatus == MainApplication.Status.COUNTING_DOWN; second++) {
			MainApplication.mProgress = second;
			sendDummy();
			SystemClock.sleep(1000);
		}
		MainApplication.mProgress = 0;
		// A cancelled countdown leaves the status as it is. The final dummy broadcast still goes
		// out, so the page redraws with progress 0.
		if (MainApplication.mStatus == MainApplication.Status.COUNTING_DOWN) {
			MainApplication.mStatus = MainApplication.Status.START_RECORDING;
			startService(HomeFragment.serviceIntent(this, ScreenRecorderService.ACTION));
		}
		sendDummy();
	}

	private void sendDummy() {
		sendBroadcast(HomeFragment.serviceIntent(this, ScreenRecorderService.BROADCAST_DUMMY));
	}
}
