/*
 * Stand-in for the Google Cloud Messaging client (Google Play services), which no registry serves.
 * There is no push server here: the message type is read from the incoming intent, and register
 * issues this install's registration id for the sender, kept in the app's preferences until
 * unregister drops it.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	private static final String PREFERENCES = "gcm_stand_in";
	private static final String REGISTRATION_ID = "registration_id";

	private final SharedPreferences mPreferences;
	private boolean mClosed;

	private GoogleCloudMessaging(Context context) {
		mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * A new object each call, unlike Play services' single shared instance, so close here ends
	 * only this object.
	 */
	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	/**
	 * @return the message type the intent carries; a message without a type is a plain message
	 */
	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type == null ? MESSAGE_TYPE_MESSAGE : type;
	}

	public String register(String... senderIds) throws IOException {
		checkOpen();
		if (senderIds == null || senderIds.length == 0) {
			throw new IllegalArgumentException("No senderIds");
		}
		String installId = mPreferences.getString(REGISTRATION_ID, null);
		if (installId == null) {
			installId = UUID.randomUUID().toString();
			mPreferences.edit().putString(REGISTRATION_ID, installId).commit();
		}
		return senderIds[0] + ":" + installId;
	}

	public void unregister() throws IOException {
		checkOpen();
		if (!mPreferences.contains(REGISTRATION_ID)) {
			throw new IOException("SERVICE_NOT_AVAILABLE");
		}
		mPreferences.edit().remove(REGISTRATION_ID).commit();
	}

	public void close() {
		mClosed = true;
	}

	private void checkOpen() throws IOException {
		if (mClosed) {
			throw new IOException("closed");
		}
	}
}
