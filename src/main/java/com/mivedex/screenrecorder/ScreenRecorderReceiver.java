/*
 * Turns the recorder service's broadcasts into status-bar notifications and handles the stop
 * button on the recording notification. onReceive acts only while the
 * SETTING_SHOW_NOTIFICATION_ICON setting is true. It then dispatches by action to a handler, which
 * takes the file name from the FILE_NAME extra and shows a progress, timer or final notification
 * through AndroidUtil. The stop button fires the MainApplication STOP broadcast built by
 * getStopBroadcastIntent; it comes back here, sets the shared status to START_GENERATING and stops
 * the recorder service.
 */
package com.mivedex.screenrecorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivedex.androidcommonlibrary.AndroidUtil;

public class ScreenRecorderReceiver extends BroadcastReceiver {
	public static final String TAG = ScreenRecorderReceiver.class.getSimpleName();

	/**
	 * Tapping any of these notifications opens MainActivity.
	 */
	private Intent getMainActivityIntent(Context context) {
		return new Intent(context, MainActivity.class);
	}

	/**
	 * The stop action's icon and title travel as extras on the broadcast intent itself, which
	 * handleProgress hands to showTimeNotification.
	 */
	private Intent getStopBroadcastIntent(Context context) {
		//Stop錄影
		Intent stopIntent = new Intent("com.mivedex.screenrecorder.MainApplication.STOP");
		stopIntent.addCategory(context.getPackageName());

		//set action icon
		stopIntent.putExtra("ACTION_ICON",
				R.drawable.shape_stopped);
		//set action title
		stopIntent.putExtra("ACTION_TITLE",
				context.getString(R.string.stop));

		return stopIntent;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		//是否要顯示狀態列圖示
		if ((boolean)MainApplication.mInstance.getSetting("SETTING_SHOW_NOTIFICATION_ICON")) {
			// With the setting off, every action is dropped here, STOP included.
			String action = intent.getAction();
			if (action.equals("com.mivedex.screenrecorder.ScreenRecorderService.COMPLETE")) {
				handleComplete(context, intent);
			} else if (action.equals("com.mivedex.screenrecorder.ScreenRecorderService.PROGRESS")) {
				handleProgress(context, intent);
			} else if (action.equals("com.mivedex.screenrecorder.ScreenRecorderService.START")) {
				handleStart(context, intent);
			} else if (action.equals("com.mivedex.screenrecorder.ScreenRecorderService.DUMMY")) {
				handleDummy(context, intent);
			} else if (action.equals("com.mivedex.screenrecorder.ScreenRecorderService.GENERATING")) {
				handleGenerating(context, intent);
			} else if (action.equals("com.mivedex.screenrecorder.MainApplication.STOP")) {
				// Same steps as a widget tap while recording: set the status to START_GENERATING,
				// then stop the service by its action limited to this package.
				MainApplication.mStatus = MainApplication.Status.START_GENERATING;
				Intent stopIntent = new Intent("com.mivedex.screenrecorder.ScreenRecorderService");
				stopIntent.addCategory(context.getPackageName());
				stopIntent.setPackage(context.getPackageName());

				context.stopService(stopIntent);
			}
		}
	}

	//開始錄影
	private void handleStart(Context context, Intent intent) {
		// "mp4" is shown when the broadcast carries no FILE_NAME; otherwise the name comes from
		// the full path through getFileNameByAbsolutePath.
		String strFilename = "mp4";
		String strFullpath = intent.getStringExtra("FILE_NAME");

		if (strFullpath != null) {
			strFilename = AndroidUtil.getFileNameByAbsolutePath(strFullpath);
		}
		AndroidUtil.showProgressNotification(
				context,
				context.getString(R.string.recorder_running),
				context.getString(R.string.recorder_running),
				context.getString(R.string.file_generating, strFilename),
				R.drawable.shape_recording,
				0,
				getMainActivityIntent(context),
				-1,
				0
		);
	}

	//錄影中
	private void handleProgress(Context context, Intent intent) {
		String strFilename = "mp4";
		String strFullpath = intent.getStringExtra("FILE_NAME");

		if (strFullpath != null) {
			strFilename = AndroidUtil.getFileNameByAbsolutePath(strFullpath);
		}
		// A missing MAX gives -1 and a missing PROGRESS gives 0; both pass unchanged to
		// showTimeNotification.
		int max = intent.getIntExtra("MAX", -1);
		int progress = intent.getIntExtra("PROGRESS", 0);

		AndroidUtil.showTimeNotification(
				context,
				context.getString(R.string.recorder_running),
				context.getString(R.string.recorder_running),
				context.getString(R.string.file_generating, strFilename),
				R.drawable.animate_notification_icon_recording,
				0,
				getMainActivityIntent(context),
				getStopBroadcastIntent(context),
				null,
				null,
				max,
				progress,
				false
		);
	}

	/**
	 * DUMMY needs no notification change here; the widget provider still redraws on it.
	 */
	private void handleDummy(Context context, Intent intent) {
		//do nothing
	}

	//開始合併原始影片
	private void handleGenerating(Context context, Intent intent) {
		String strFilename = "mp4";
		String strFullpath = intent.getStringExtra("FILE_NAME");

		if (strFullpath != null) {
			strFilename = AndroidUtil.getFileNameByAbsolutePath(strFullpath);
		}

		// Same call as handleStart, but with the merging text and the generating icon.
		AndroidUtil.showProgressNotification(
				context,
				context.getString(R.string.recorder_running),
				context.getString(R.string.recorder_running),
				context.getString(R.string.file_merging, strFilename),
				R.drawable.animate_notification_icon_generating,
				0,
				getMainActivityIntent(context),
				-1,
				0
		);
	}

	private void handleComplete(Context context, Intent intent) {
		String strFilename = "mp4";
		String strFullpath = intent.getStringExtra("FILE_NAME");

		if (strFullpath != null) {
			strFilename = AndroidUtil.getFileNameByAbsolutePath(strFullpath);
		}

		ScreenRecorderService.Result result =
				(ScreenRecorderService.Result) intent.getSerializableExtra("RESULT");
		// A broadcast without a RESULT extra changes no notification.
		if (result == null) {
			return;
		}

		// OK names the file in its message; ERROR puts the generic error string in all three text
		// slots with the system warning icon; any other value shows nothing.
		switch (result) {
			case OK:
				AndroidUtil.showNotification(
						context,
						context.getString(R.string.recorder_stopped),
						context.getString(R.string.recorder_stopped),
						context.getString(R.string.file_generated, strFilename),
						R.drawable.shape_stopped,
						0,
						getMainActivityIntent(context),
						true,
						false,
						false,
						false
				);
				break;
			case ERROR:
				AndroidUtil.showNotification(
						context,
						context.getString(R.string.recorder_error),
						context.getString(R.string.recorder_error),
						context.getString(R.string.recorder_error),
						android.R.drawable.stat_sys_warning,
						0,
						getMainActivityIntent(context),
						true,
						false,
						false,
						false
				);
				break;
		}
	}
}
