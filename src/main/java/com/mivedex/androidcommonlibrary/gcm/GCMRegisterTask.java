/*
 * Registers the device with the cloud messaging service for one sender id on a background thread,
 * then hands the sender id and the resulting registration id to the caller's callback on the UI
 * thread.
 */
package com.mivedex.androidcommonlibrary.gcm;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GCMRegisterTask extends AsyncTask<Void, Void, String> {

	public static final String TAG = "GCMRegisterTask";

	private Context mContext;
	private GCMUtil.GCMUtilCallbacks mGCMUtilCallbacks;
	private String mSenderId;
	/**
	 * Stays empty if registration throws, so the callback then receives an empty id rather than
	 * null.
	 */
	private String mRegId;

	public GCMRegisterTask(Context context, GCMUtil.GCMUtilCallbacks gcmUtilCallbacks, String senderId) {
		this.mContext = context;
		this.mGCMUtilCallbacks = gcmUtilCallbacks;
		this.mSenderId = senderId;
		this.mRegId = "";
	}

	@Override
	protected String doInBackground(Void... dummyParameters) {
		GoogleCloudMessaging gcm = null;

		try {
			gcm = GoogleCloudMessaging.getInstance(mContext);
			mRegId = gcm.register(mSenderId);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (gcm != null) {
				gcm.close();
			}
		}

		// The returned value is unused; the id reaches onPostExecute through mRegId instead.
		return null;
	}

	@Override
	protected void onPostExecute(String dummyResult) {
		Log.d(TAG, "GCM Registration ID:" + mRegId);
		mGCMUtilCallbacks.doneRegister(mSenderId, mRegId);
	}

} // end public class GCMRegisterTask extends AsyncTask<Void, Void, String>
