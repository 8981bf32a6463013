/*
 * Concrete receiver whose four download hooks all have empty bodies, so each broadcast it gets is
 * decoded by the base class and then has no effect.
 */
package com.mivedex.androidcommonlibrary.net;

import android.content.Context;

public class DownloadReceiver extends DownloadBaseReceiver {
    @SuppressWarnings("unused")
    private static final String TAG = "DownloadReceiver";

    /**
     * Place to react to start, progress, completion and dummy events; each hook gets the values
     * the base class read from the broadcast.
     */
    @Override
    public void handleStart(Context context, int identifier, String identifierString,
                            String remote, String local) {
    }

    @Override
    public void handleProgress(Context context, int identifier, String identifierString,
                               String remote, String local, int max, int progress) {
    }

    @Override
    public void handleComplete(Context context, int identifier, String identifierString,
                               String remote, String local, DownloadService.Result result) {
    }

    @Override
    public void handleDummy(Context context, int identifier, String identifierString, String dummyData) {
    }

}
