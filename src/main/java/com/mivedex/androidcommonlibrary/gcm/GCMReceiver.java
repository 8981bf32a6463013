/*
 * Logs the extras of each cloud message that the base receiver routes here, with a distinct prefix
 * for received, deleted and failed messages.
 */
package com.mivedex.androidcommonlibrary.gcm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class GCMReceiver extends GCMBaseReceiver {

	public static final String TAG = "GCMReceiver";

	/**
	 * Reached from the base onReceive only when the message type is a plain message.
	 */
	@Override
	public void handleMessage(Context context, Intent intent) {
		Log.d(TAG, "Received message:" + intent.getExtras().toString());
	}

	@Override
	public void handleDeleted(Context context, Intent intent) {
		Log.d(TAG, "Message deleted:" + intent.getExtras().toString());
	}

	@Override
	public void handleSendError(Context context, Intent intent) {
		Log.d(TAG, "Send message error:" + intent.getExtras().toString());
	}

} // end public class GCMReceiver extends GCMBaseReceiver
