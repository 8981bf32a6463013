/*
 * Shows the recording state kept in MainApplication's static status, max and progress, and changes
 * that state on a click. A click then starts or stops CountingDownService or
 * ScreenRecorderService. The services' broadcasts, received only between onResume and onPause,
 * make the page redraw from the same static fields, so the page holds no recording state of its
 * own.
 */
package com.mivedex.screenrecorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivedex.androidcommonlibrary.framework.BaseApplication;
import com.mivedex.androidcommonlibrary.framework.BasePage;
import com.mivedex.androidcommonlibrary.framework.RegularPage;
import com.mivedex.androidcommonlibrary.animation.FragmentAnimationUtil;

import java.util.Locale;

/**
 * Home page: starts and stops the recording the way the widget's click does, and shows its
 * progress.
 */
public class HomeFragment extends RegularPage implements View.OnClickListener {
	public static final String TAG = HomeFragment.class.getSimpleName();

	Button btnRecord;
	ProgressBar pgbProgress;
	TextView txtProgress;

	private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every matched action, whatever its extras, just redraws from MainApplication's
			// static state.
			updateUI();
		}
	};

	@Override
	public String getTitle() {
		return getString(R.string.app_name);
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public Class<? extends RegularPage> getRealClass() {
		return HomeFragment.class;
	}

	@Override
	public Class<? extends BasePage> getBackPage() {
		return null;
	}

	@Override
	public void onOrientationChanged() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.home, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		btnRecord = (Button) view.findViewById(R.id.btnRecord);
		btnRecord.setOnClickListener(this);
		pgbProgress = (ProgressBar) view.findViewById(R.id.pgbProgress);
		txtProgress = (TextView) view.findViewById(R.id.txtProgress);
		view.findViewById(R.id.btnVideos).setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		// Broadcasts built by serviceIntent carry the package name as a category, and an intent
		// matches a filter only when the filter lists all of the intent's categories.
		filter.addCategory(getActivity().getPackageName());
		filter.addAction(ScreenRecorderService.BROADCAST_START);
		filter.addAction(ScreenRecorderService.BROADCAST_PROGRESS);
		filter.addAction(ScreenRecorderService.BROADCAST_GENERATING);
		filter.addAction(ScreenRecorderService.BROADCAST_COMPLETE);
		filter.addAction(ScreenRecorderService.BROADCAST_DUMMY);
		getActivity().registerReceiver(broadcastReceiver, filter);
		// Redraws at once, since broadcasts sent while the page was paused were not received.
		updateUI();
	}

	@Override
	public void onPause() {
		// Paired with registerReceiver in onResume; unregistering a receiver that is not
		// registered throws, so the two calls must stay balanced.
		getActivity().unregisterReceiver(broadcastReceiver);
		super.onPause();
	}

	private void updateUI() {
		// Only IDLE and COUNTING_DOWN show Start; every other status, START_RECORDING and
		// START_GENERATING included, shows Stop.
		boolean running = MainApplication.mStatus != MainApplication.Status.IDLE
				&& MainApplication.mStatus != MainApplication.Status.COUNTING_DOWN;
		btnRecord.setText(running ? R.string.stop : R.string.start);
		pgbProgress.setMax(MainApplication.mMax);
		pgbProgress.setProgress(MainApplication.mProgress);
		// For example, progress 3 of max 5 shows "3 / 5"; Locale.US keeps the digits ASCII.
		txtProgress.setText(String.format(Locale.US, "%d / %d", MainApplication.mProgress, MainApplication.mMax));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnVideos) {
			BaseApplication.showContentFragment(VideosFragment.class, FragmentAnimationUtil.AnimationMode.SLIDE_LEFT,
					BaseApplication.StackMode.ADD, null, 0);
			return;
		}
		Context context = getActivity();
		switch (MainApplication.mStatus) {
		case IDLE:
		case COUNTING_DOWN:
			// With the countdown setting on, each click toggles between IDLE and COUNTING_DOWN and
			// still starts CountingDownService. In the IDLE case that intent waits behind any
			// running countdown, then finds nothing to count and only resets the progress.
			if ((Boolean) MainApplication.mInstance.getSetting(MainApplication.SETTING_COUNTING_DOWN)) {
				MainApplication.mStatus = MainApplication.mStatus == MainApplication.Status.COUNTING_DOWN
						? MainApplication.Status.IDLE : MainApplication.Status.COUNTING_DOWN;
				context.startService(serviceIntent(context, CountingDownService.ACTION));
			} else {
				// Without the countdown the recorder starts at once, and START_RECORDING makes
				// updateUI show Stop right away.
				MainApplication.mStatus = MainApplication.Status.START_RECORDING;
				context.startService(serviceIntent(context, ScreenRecorderService.ACTION));
			}
			break;
		case RECORDING:
			// Stopping the recorder service is the signal to finish. START_GENERATING sends
			// further clicks to the default branch, which does nothing, until the status moves on.
			MainApplication.mStatus = MainApplication.Status.START_GENERATING;
			context.stopService(serviceIntent(context, ScreenRecorderService.ACTION));
			break;
		default:
			break;
		}
		updateUI();
	}

	/**
	 * The intent the widget starts the services with; the service broadcasts on it, so its
	 * category and package are what the receivers match.
	 */
	static Intent serviceIntent(Context context, String action) {
		Intent intent = new Intent(action);
		// setPackage keeps the intent within this app. CountingDownService also uses this intent
		// for its broadcasts, so the category and package are what HomeFragment's receiver matches
		// on.
		intent.addCategory(context.getPackageName());
		intent.setPackage(context.getPackageName());
		return intent;
	}
}
