/*
 * Unregisters the device from the cloud messaging service on a background thread, then tells the
 * caller's callback on the UI thread whether the call returned without throwing.
 */
package com.mivedex.androidcommonlibrary.gcm;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GCMUnregisterTask extends AsyncTask<Void, Void, String> {

	public static final String TAG = "GCMUnregisterTask";

	private Context mContext;
	private GCMUtil.GCMUtilCallbacks mGCMUtilCallbacks;
	/**
	 * Set true only after unregister returns, so any exception leaves it false for the callback.
	 */
	private boolean mIsUnregistered;

	public GCMUnregisterTask(Context context, GCMUtil.GCMUtilCallbacks gcmUtilCallbacks) {
		this.mContext = context;
		this.mGCMUtilCallbacks = gcmUtilCallbacks;
		this.mIsUnregistered = false;
	}

	@Override
	protected String doInBackground(Void... dummyParameters) {
		GoogleCloudMessaging gcm = null;

		try {
			gcm = GoogleCloudMessaging.getInstance(mContext);
			gcm.unregister();
			mIsUnregistered = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (gcm != null) {
				gcm.close();
			}
		}

		// The null result is ignored; onPostExecute reports the flag instead.
		return null;
	}

	@Override
	protected void onPostExecute(String dummyResult) {
		mGCMUtilCallbacks.doneUnregister(mIsUnregistered);
	}

} // end public class GCMUnregisterTask extends AsyncTask<Void, Void, String>
