package com.mivedex.androidcommonlibrary.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Dispatches each incoming GCM broadcast to one of three hooks by message type; subclasses
 * override only the hooks they need.
 */
abstract public class GCMBaseReceiver extends BroadcastReceiver {

	public static final String TAG = "GCMBaseReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);

		if (gcm != null) {
			final String messageType = gcm.getMessageType(intent);
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				handleSendError(context, intent);
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				handleDeleted(context, intent);
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				handleMessage(context, intent);
			}

			// Closed after dispatch, so the handlers run while the instance is still open.
			gcm.close();
		}

		// Set on every broadcast, including unknown message types and a null instance.
		setResultCode(Activity.RESULT_OK);
	}

	/**
	 * Called when a cloud message has been received.
	 */
	public void handleMessage(Context context, Intent intent) {
		// Stub
	}

	/**
	 * Called when a cloud message has been deleted from the GCM server.
	 */
	public void handleDeleted(Context context, Intent intent) {
		// Stub
	}

	/**
	 * Called when a cloud message has failed to be sent.
	 */
	public void handleSendError(Context context, Intent intent) {
		// Stub
	}

} // end public abstract class GCMBaseReceiver extends BroadcastReceiver
