/*
 * Receives the download broadcasts sent by DownloadService and turns each one into a typed
 * callback. onReceive picks a private handler by the intent action. That handler unpacks the
 * extras the service copied from the original request, plus the ones it added, and calls the
 * matching public hook. The hooks are empty, so a subclass overrides only the events it needs, and
 * actions other than the four known ones are ignored.
 */
package com.mivedex.androidcommonlibrary.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class DownloadBaseReceiver extends BroadcastReceiver {
    private static final String TAG = "DownloadBaseReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Matching is by exact action string, so the receiver must be registered with these same
        // constants, such as ACTION + ".COMPLETE".
        if (action.equals(DownloadService.BROADCAST_COMPLETE)) {
            handleComplete(context, intent);
        } else if (action.equals(DownloadService.BROADCAST_PROGRESS)) {
            handleProgress(context, intent);
        } else if (action.equals(DownloadService.BROADCAST_START)) {
            handleStart(context, intent);
        } else if (action.equals(DownloadService.BROADCAST_DUMMY)) {
            handleDummy(context, intent);
        }
    }

    private void handleStart(Context context, Intent intent) {
        // The identifier defaults to 0 when the request intent had none. String extras are null
        // when absent, because the service forwards the request intent's own extras.
        int identifier = intent.getIntExtra(DownloadService.IDENTIFIER, 0);
        String identifierString = intent.getStringExtra(DownloadService.IDENTIFIER_STRING);
        String remote = intent.getStringExtra(DownloadService.REMOTE);
        String local = intent.getStringExtra(DownloadService.LOCAL);

        handleStart(context, identifier, identifierString, remote, local);
    }

    private void handleProgress(Context context, Intent intent) {
        int identifier = intent.getIntExtra(DownloadService.IDENTIFIER, 0);
        String identifierString = intent.getStringExtra(DownloadService.IDENTIFIER_STRING);
        String remote = intent.getStringExtra(DownloadService.REMOTE);
        String local = intent.getStringExtra(DownloadService.LOCAL);
        // Max defaults to -1 when absent. The service passes the connection's content length here,
        // which is also -1 when the server sent none.
        int max = intent.getIntExtra(DownloadService.MAX, -1);
        int progress = intent.getIntExtra(DownloadService.PROGRESS, 0);

        handleProgress(context, identifier, identifierString, remote, local, max, progress);
    }

    private void handleComplete(Context context, Intent intent) {
        int identifier = intent.getIntExtra(DownloadService.IDENTIFIER, 0);
        String identifierString = intent.getStringExtra(DownloadService.IDENTIFIER_STRING);
        String remote = intent.getStringExtra(DownloadService.REMOTE);
        String local = intent.getStringExtra(DownloadService.LOCAL);
        // The service stores the enum as a Serializable extra, so it is cast back here. It is null
        // if the extra is missing.
        DownloadService.Result result = (DownloadService.Result)intent.getSerializableExtra(DownloadService.RESULT);

        handleComplete(context, identifier, identifierString, remote, local, result);
    }

    private void handleDummy(Context context, Intent intent) {
        int identifier = intent.getIntExtra(DownloadService.IDENTIFIER, 0);
        String identifierString = intent.getStringExtra(DownloadService.IDENTIFIER_STRING);
        // Dummy broadcasts carry no download fields, only the identifiers and whatever DUMMY_DATA
        // the request included.
        String dummyData = intent.getStringExtra(DownloadService.DUMMY_DATA);

        handleDummy(context, identifier, identifierString, dummyData);
    }

    /**
     * Hooks run on the thread that calls onReceive, by default the main thread, so long work here
     * blocks it.
     */
    public void handleStart(Context context, int identifier, String identifierString,
                            String remote, String local) {
    }

    public void handleProgress(Context context, int identifier, String identifierString,
                               String remote, String local, int max, int progress) {
    }

    public void handleComplete(Context context, int identifier, String identifierString,
                               String remote, String local, DownloadService.Result result) {
    }

    public void handleDummy(Context context, int identifier, String identifierString, String dummyData) {
    }

}
