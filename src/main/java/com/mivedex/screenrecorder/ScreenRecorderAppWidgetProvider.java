/*
 * Draws the home-screen widget from the shared recording status held in static fields of
 * MainApplication, and turns widget taps into status changes and service starts or stops.
 * onReceive redraws every placed instance of this widget whenever a recorder service broadcast or
 * the REFRESH action arrives, and handles CLICKED taps; any other action goes to the base
 * provider. onUpdate builds a fresh RemoteViews for each widget id and fills it through
 * updateUIByStatus. That method picks the icon, spinner visibility and tap target from the status
 * and the premium flag, and draws the progress ring with getProgressBitmap.
 */
package com.mivedex.screenrecorder;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.ArcShape;
import android.view.View;
import android.widget.RemoteViews;

import com.mivedex.androidcommonlibrary.AndroidUtil;

public class ScreenRecorderAppWidgetProvider extends AppWidgetProvider {
	public static final String TAG = ScreenRecorderAppWidgetProvider.class.getSimpleName();

	/**
	 * CLICKED is the action of the PendingIntent that updateUIByStatus attaches to the action
	 * button; REFRESH only triggers a redraw.
	 */
	public static final String BROADCAST_CLICKED = "com.mivedex.screenrecorder.ScreenRecorderAppWidgetProvider.CLICKED";
	public static final String BROADCAST_REFRESH = "com.mivedex.screenrecorder.ScreenRecorderAppWidgetProvider.REFRESH";

	@Override
	public void onReceive(Context context, Intent intent) {
		AndroidUtil.logDebug(TAG, "onReceive");
		AndroidUtil.logIntent(TAG, intent);

		String strAction = intent.getAction();
		AppWidgetManager appWidgetManager =
				AppWidgetManager.getInstance(context);
		// Ids of every placed instance of this provider; each branch below that redraws passes the
		// whole array to onUpdate.
		int[] arrAppWidgetIds =
				appWidgetManager.getAppWidgetIds(
						new ComponentName(context, ScreenRecorderAppWidgetProvider.class));

		// These recorder service broadcasts only signal that the status or progress may have
		// changed, so the widget just redraws from the shared fields.
		if (strAction.equals("com.mivedex.screenrecorder.ScreenRecorderService.COMPLETE")
				|| strAction.equals("com.mivedex.screenrecorder.ScreenRecorderService.PROGRESS")
				|| strAction.equals("com.mivedex.screenrecorder.ScreenRecorderService.START")
				|| strAction.equals("com.mivedex.screenrecorder.ScreenRecorderService.DUMMY")
				|| strAction.equals("com.mivedex.screenrecorder.ScreenRecorderService.GENERATING")) {

			if (arrAppWidgetIds != null) {
				onUpdate(context, appWidgetManager, arrAppWidgetIds);
			}

		} else if (strAction.equals(BROADCAST_CLICKED)) {
			// Taps change state only for premium users; free users are sent to the main screen
			// instead.
			if (MainApplication.mInstance.isPremium()) {
				//使用進階功能
				switch (MainApplication.mStatus) {
					// IDLE and COUNTING_DOWN share this branch, so a tap during the countdown
					// either cancels it (countdown setting on) or moves straight to
					// START_RECORDING (setting off).
					case IDLE:
					case COUNTING_DOWN:
						//路口: 檢查「開始錄製前倒數計時」是否開啟
						if ((boolean) MainApplication.mInstance.getSetting("SETTING_COUNTING_DOWN")) {
							//開啟: 從「閒置」轉「倒數計時」、「倒數計時」轉「閒置」
							if (MainApplication.mStatus == MainApplication.Status.COUNTING_DOWN) {
								MainApplication.mStatus = MainApplication.Status.IDLE;
							} else {
								MainApplication.mStatus = MainApplication.Status.COUNTING_DOWN;
							}
							//開始倒數計時
							Intent intentService = new Intent("com.mivedex.screenrecorder.CountingDownService");
							// The service is started after mStatus is toggled, whether the toggle
							// went to COUNTING_DOWN or back to IDLE; setPackage keeps the implicit
							// action inside this app, which Android requires for service intents
							// from version 5 on.
							intentService.addCategory(context.getPackageName());
							intentService.setPackage(context.getPackageName());

							context.startService(intentService);
						} else {
							//關閉: 從「閒置」直接轉「開始錄製」
							MainApplication.mStatus = MainApplication.Status.START_RECORDING;
							//開始記錄
							Intent intentService = new Intent("com.mivedex.screenrecorder.ScreenRecorderService");
							intentService.addCategory(context.getPackageName());
							intentService.setPackage(context.getPackageName());

							context.startService(intentService);
						}
						break;
					// A tap while recording sets START_GENERATING before stopping the recorder
					// service; START_RECORDING, START_GENERATING and GENERATING have no case, so a
					// tap in those states changes nothing but still redraws.
					case RECORDING:
						//停止記錄
						MainApplication.mStatus = MainApplication.Status.START_GENERATING;
						Intent intentService = new Intent("com.mivedex.screenrecorder.ScreenRecorderService");
						intentService.addCategory(context.getPackageName());
						intentService.setPackage(context.getPackageName());

						context.stopService(intentService);
						break;
				}

				// Redraw right away so the new status shows on every widget without waiting for a
				// service broadcast.
				if (arrAppWidgetIds != null) {
					onUpdate(context, appWidgetManager, arrAppWidgetIds);
				}
			} else {
				//只有免費版本，跳入主程式
				Intent intentActivity = new Intent(context, MainActivity.class);
				// FLAG_ACTIVITY_NEW_TASK is needed because a receiver context has no activity task
				// to start into.
				intentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intentActivity);
			}
		} else if (strAction.equals(BROADCAST_REFRESH)) {
			if (arrAppWidgetIds != null) {
				onUpdate(context, appWidgetManager, arrAppWidgetIds);
			}
		} else {
			// Other actions, such as the standard widget update, go to AppWidgetProvider, which
			// dispatches them to onUpdate and the lifecycle methods below.
			super.onReceive(context, intent);
		}
	}

	/**
	 * The PendingIntent uses request code 0 and no flags, so every call yields the same broadcast
	 * for the same intent.
	 */
	private void updateUIByStatus(Context context, RemoteViews remoteViews) {
		Intent intent = new Intent(BROADCAST_CLICKED);
		intent.addCategory(context.getPackageName());
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

		if (MainApplication.mInstance.isPremium()) {
			remoteViews.setViewVisibility(R.id.txtPremiumOnly, View.GONE);
			switch (MainApplication.mStatus) {
				case IDLE:
				case COUNTING_DOWN:
					remoteViews.setOnClickPendingIntent(R.id.imgAction, pendingIntent);
					remoteViews.setImageViewBitmap(R.id.imgProgress, getProgressBitmap(
							context,
							MainApplication.mMax,
							MainApplication.mProgress
					));
					remoteViews.setImageViewResource(R.id.imgAction, R.drawable.button_start_small);
					remoteViews.setViewVisibility(R.id.pgbRecording, View.INVISIBLE);
					remoteViews.setViewVisibility(R.id.pgbGenerating, View.INVISIBLE);
					break;
				case RECORDING:
					remoteViews.setOnClickPendingIntent(R.id.imgAction, pendingIntent);
					remoteViews.setImageViewBitmap(R.id.imgProgress, getProgressBitmap(
							context,
							MainApplication.mMax,
							MainApplication.mProgress
					));
					remoteViews.setImageViewResource(R.id.imgAction, R.drawable.button_stop_small);
					remoteViews.setViewVisibility(R.id.pgbRecording, View.VISIBLE);
					remoteViews.setViewVisibility(R.id.pgbGenerating, View.INVISIBLE);
					break;
				// START_RECORDING, START_GENERATING and GENERATING attach no click target, and
				// because onUpdate builds a fresh RemoteViews each time, the button does nothing
				// in these states even though the stop icon shows.
				case START_RECORDING:
					//開始紀錄
					remoteViews.setImageViewBitmap(R.id.imgProgress, getProgressBitmap(
							context,
							MainApplication.mMax,
							MainApplication.mProgress
					));
					remoteViews.setImageViewResource(R.id.imgAction, R.drawable.button_stop_small);
					remoteViews.setViewVisibility(R.id.pgbRecording, View.VISIBLE);
					remoteViews.setViewVisibility(R.id.pgbGenerating, View.INVISIBLE);
					break;
				case START_GENERATING:
				case GENERATING:
					//開始轉碼，不論停止紀錄的原因
					remoteViews.setImageViewBitmap(R.id.imgProgress, getProgressBitmap(
							context,
							MainApplication.mMax,
							MainApplication.mProgress
					));
					remoteViews.setImageViewResource(R.id.imgAction, R.drawable.button_stop_small);
					remoteViews.setViewVisibility(R.id.pgbRecording, View.INVISIBLE);
					remoteViews.setViewVisibility(R.id.pgbGenerating, View.VISIBLE);
					break;
			}
		} else {
			// In the free version a tap still sends CLICKED, which onReceive answers by opening
			// MainActivity; the ring gets progress 0, so its arc is empty for any max.
			remoteViews.setOnClickPendingIntent(R.id.imgAction, pendingIntent);
			remoteViews.setImageViewBitmap(R.id.imgProgress, getProgressBitmap(
					context,
					ScreenRecorderService.MAX_SINGLE_VIDEO_LENGTH,
					0
			));
			remoteViews.setImageViewResource(R.id.imgAction, R.drawable.button_start_small);
			remoteViews.setViewVisibility(R.id.pgbRecording, View.INVISIBLE);
			remoteViews.setViewVisibility(R.id.pgbGenerating, View.INVISIBLE);
			remoteViews.setViewVisibility(R.id.txtPremiumOnly, View.VISIBLE);
		}
	}

	/**
	 * 刪除Widget時
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		AndroidUtil.logDebug(TAG, "onDeleted");
		super.onDeleted(context, appWidgetIds);
	}

	/**
	 * 首次新增widget時
	 */
	@Override
	public void onEnabled(Context context) {
		AndroidUtil.logDebug(TAG, "onEnabled");
		super.onEnabled(context);
	}

	/**
	 * 刪除最後一個widget時
	 */
	@Override
	public void onDisabled(Context context) {
		AndroidUtil.logDebug(TAG, "onDisabled");
		super.onDisabled(context);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		AndroidUtil.logDebug(TAG, "onUpdate");
		// An empty id array leaves the loop without updating anything.
		int N = appWidgetIds.length;

		for (int i=0; i<N; i++) {
			//Widget id
			int appWidgetId = appWidgetIds[i];

			// Get the layout for the App Widget and apply the current status
			RemoteViews views = new RemoteViews(context.getPackageName(),
					R.layout.widget);
			updateUIByStatus(context, views);

			// Tell the AppWidgetManager to perform an update on the current app widget
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}

	/**
	 * Draws the ring as a 100 dp square bitmap holding a filled arc whose sweep is the share of
	 * progress in max.
	 */
	private Bitmap getProgressBitmap(Context context, int max, int progress) {
		float fSweepAngle;

		if (max > 0) {
			// The multiply and divide are done in int before widening to float, so the angle is
			// truncated: progress 30 of max 120 gives 10800 / 120 = 90 degrees, while progress 1
			// of max 7 gives 51.
			fSweepAngle = 360 * progress / max;
		} else {
			// A max of zero or less would divide by zero, so the arc is left empty instead.
			fSweepAngle = 0;
		}
		// Arc starting at the top, sweeping clockwise by the progress ratio
		ArcShape arc = new ArcShape(-90, fSweepAngle);

		ShapeDrawable baseDrawable = new ShapeDrawable(arc);
		baseDrawable.setIntrinsicHeight(AndroidUtil.dpToPx(100));
		baseDrawable.setIntrinsicWidth(AndroidUtil.dpToPx(100));
		Paint paintSelected = baseDrawable.getPaint();
		paintSelected.setColor(context.getResources().getColor(R.color.Blue06H));

		return AndroidUtil.drawableToBitmap(baseDrawable);
	}
}
