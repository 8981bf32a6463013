/*
 * Downloads one file per request intent on the IntentService worker thread and reports each stage
 * by re-broadcasting that same intent under a new action. onHandleIntent skips the transfer when
 * an existing file matches the given MD5 checksum. Otherwise it streams the URL to the local path,
 * hashing it if a checksum was given, and ends with one COMPLETE broadcast carrying a Result. A
 * volatile flag set in onDestroy lets the download loop stop early and report CANCELLED. Requests
 * flagged DUMMY skip all network and file work and only send a DUMMY broadcast.
 */
package com.mivedex.androidcommonlibrary.net;

import android.app.IntentService;
import android.content.Intent;

import com.mivedex.androidcommonlibrary.AndroidUtil;
import com.mivedex.androidcommonlibrary.general.DigestUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.DigestInputStream;
import java.security.MessageDigest;

public class DownloadService extends IntentService {
    private static final String TAG = "DownloadService";

    public static final String ACTION = "com.mivedex.androidcommonlibrary.net.DownloadService";

    public static final String BROADCAST_PROGRESS = ACTION + ".PROGRESS";
    public static final String BROADCAST_COMPLETE = ACTION + ".COMPLETE";
    public static final String BROADCAST_START    = ACTION + ".START";
    public static final String BROADCAST_DUMMY    = ACTION + ".DUMMY";

    public static final String IDENTIFIER         = "IDENTIFIER";
    public static final String IDENTIFIER_STRING  = "IDENTIFIER_STRING";
    public static final String REMOTE             = "REMOTE";
    public static final String LOCAL              = "LOCAL";
    public static final String MAX                = "MAX";
    public static final String PROGRESS           = "PROGRESS";
    public static final String RESULT             = "RESULT";
    public static final String DUMMY              = "DUMMY";   //no download, just performs notification
    public static final String DUMMY_DATA         = "DUMMY_DATA";
    public static final String CHECKSUM           = "CHECKSUM";

    /**
     * OK means the file was downloaded and, if a checksum was given, verified. INVALID means it
     * was downloaded but the digest differed. ERROR is the value left in place by any exception.
     */
    public enum Result {OK, ALREADY_THERE, ERROR, INVALID, CANCELLED};

    private static final int PROGRESS_NOTIFICATION_INTERVAL = 300; //ms
    /**
     * Given in KiB: the read buffer holds 64 * 1024 = 65536 bytes.
     */
    private static final int BUFFER_SIZE = 64;

    /**
     * Written on the main thread in onDestroy and read by the worker loop, hence volatile.
     */
    private volatile boolean isDestroyCalled = false;

    public DownloadService() {
        super("DownloadService");
        // If the process is killed before onHandleIntent returns, the system restarts the service
        // and delivers the same intent again.
        setIntentRedelivery(true);
    }

    @Override
    public void onDestroy() {
        AndroidUtil.logDebug(TAG, "onDestroy");
        isDestroyCalled = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String remote = intent.getStringExtra(REMOTE);
        String local = intent.getStringExtra(LOCAL);
        boolean dummy = intent.getBooleanExtra(DUMMY, false);
        String checksum = intent.getStringExtra(CHECKSUM);

        if (!dummy) {
            // Starts as ERROR so that an exception anywhere below still produces an ERROR
            // completion broadcast.
            Result result = Result.ERROR;

            int downloaded = 0;
            InputStream in = null;
            FileOutputStream out = null;
            HttpURLConnection con = null;
            long timeLastProgress = System.currentTimeMillis();

            try {
                boolean alreadyThere = false;

                // check if file is already present
                File file = new File(local);
                // Without a checksum, an existing file is never treated as present and is
                // downloaded again over itself.
                if (file.exists() && checksum != null) {
                    alreadyThere = checksum.equals(DigestUtil.getFileMD5String(local));
                }

                if (!alreadyThere) {
                    if (!isDestroyCalled) {
                        // notify start so progress notification gets added instantaneously
                        notifyStart(intent);

                        //Open connection
                        con = (HttpURLConnection) (new URL(remote)).openConnection();
                        con.setConnectTimeout(15000);
                        con.setReadTimeout(10000);
                        con.setRequestMethod("GET");
                        con.setDoInput(true);

                        // connect
                        con.connect();

                        // get response data
                        MessageDigest md = null;
                        // With a checksum, the bytes are hashed as they are read, so no second
                        // pass over the file is needed.
                        if (checksum != null) {
                            md = MessageDigest.getInstance("MD5");
                            in = new DigestInputStream(con.getInputStream(), md);
                        } else {
                            in = con.getInputStream();
                        }
                        out = new FileOutputStream(file);

                        // This is -1 when the server sends no length; the equality test below then
                        // never holds, and only timed updates are sent.
                        int filesize = con.getContentLength();
                        int len;
                        byte buffer[] = new byte[BUFFER_SIZE*1024];
                        long timeNow;
                        // The flag is checked after each read, so a cancel stops the loop before
                        // the chunk just read is written, and the file stays partial.
                        while (((len = in.read(buffer)) >= 0) && (!isDestroyCalled)) {
                            out.write(buffer, 0, len);
                            downloaded += len;

                            timeNow = System.currentTimeMillis();

                            // notify progress always for the last notification
                            if (filesize == downloaded) {
                                notifyProgress(intent, filesize, downloaded);
                                continue;
                            }

                            // if not the last notification, check time to avoid flooding notifications
                            if (timeNow - timeLastProgress > PROGRESS_NOTIFICATION_INTERVAL) {
                                timeLastProgress = timeNow;
                                notifyProgress(intent, filesize, downloaded);
                            }
                        }
                        // Closed here to finish the file; the finally block closes it on an exception.
                        out.close();

                        // if not already there, define result
                        if (isDestroyCalled) {
                            result = Result.CANCELLED;
                        } else {
                            if (checksum != null) {
                                // md is non-null here because checksum is non-null on this path.
                                // The digest covers exactly the bytes read through the
                                // DigestInputStream.
                                String downloadChecksum = AndroidUtil.convertByteArrayToHexString(
                                        md.digest());
                                if (checksum.equals(downloadChecksum)) {
                                    result = Result.OK;
                                } else {
                                    result = Result.INVALID;
                                }
                            } else {
                                result = Result.OK;
                            }
                        }
                    } else {
                        // already destroyed before download, abort
                        result = Result.CANCELLED;
                    }
                } else {
                    result = Result.ALREADY_THERE;
                }


            } catch (Exception e) {
                AndroidUtil.logException(e);
            } finally {
                // close streams and connection
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        AndroidUtil.logException(e);
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                        AndroidUtil.logException(e);
                    }
                }
                if (con != null) {
                    con.disconnect();
                }
            }

            // Sent once for each non-dummy request, whatever the outcome, after the streams and
            // connection are closed.
            notifyComplete(intent, result);

        } else {
            notifyDummy(intent);
        }
    }

    /**
     * Each notify method changes the action of the request intent itself and adds extras to it.
     * Every broadcast therefore also carries REMOTE, LOCAL, the identifiers and any MAX/PROGRESS
     * values set earlier.
     */
    private void notifyStart(Intent original) {
        original.setAction(BROADCAST_START);
        sendBroadcast(original);
    }

    private void notifyProgress(Intent original, int max, int progress) {
        original.setAction(BROADCAST_PROGRESS);
        original.putExtra(MAX, max);
        original.putExtra(PROGRESS, progress);
        sendBroadcast(original);
    }


    private void notifyComplete(Intent original, Result result) {
        original.setAction(BROADCAST_COMPLETE);
        original.putExtra(RESULT, result);
        sendBroadcast(original);
    }

    private void notifyDummy(Intent original) {
        original.setAction(BROADCAST_DUMMY);
        sendBroadcast(original);
    }

}
