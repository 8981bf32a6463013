/*
 * Downloads a URL to a local file on an AsyncTask and reports through its own Callbacks interface.
 * doInBackground streams the response into the file and publishes the content length and bytes so
 * far after every chunk. onProgressUpdate forwards these to onDownloadProgress, and onPostExecute
 * reports success as a boolean. Unlike DownloadService, there is no checksum check and no progress
 * throttling.
 */
package com.mivedex.androidcommonlibrary.net;

import android.os.AsyncTask;

import com.mivedex.androidcommonlibrary.AndroidUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<Void, Integer, String> {
	public static final String TAG = "DownloadTask";

    private Callbacks mCallbacks;
    private int mRequestCode;
    private String mUrl;
    private String mLocalFileName;
    /**
     * Set true only after the whole stream has been written and the file closed; it stays false on
     * any exception.
     */
    private boolean mResult;

    public DownloadTask(Callbacks callbacks, int requestCode, String url, String localFileName) {
        super();
        mCallbacks = callbacks;
        mRequestCode = requestCode;
        mUrl = url;
        mLocalFileName = localFileName;
        mResult = false;
    }

    @Override
    protected String doInBackground(Void... params) {
        InputStream in = null;
        FileOutputStream out = null;
        HttpURLConnection con = null;

		try {
            //Open connection
            con = (HttpURLConnection)(new URL(mUrl)).openConnection();
			con.setConnectTimeout(15000);
			con.setReadTimeout(10000);
			con.setRequestMethod("GET");
			con.setDoInput(true);

            // connect
            con.connect();

            // get response data
            in = con.getInputStream();

            // perform download
            File file = new File(mLocalFileName);
            out = new FileOutputStream(file);

            // This is -1 if the server sends no length, and that value is passed on as max.
            int filesize = con.getContentLength();
            int downloaded = 0;
            int len;
            byte buffer[] = new byte[65536];
            // read returns -1 at end of stream, and with a non-empty buffer it never returns 0, so
            // "> 0" ends the loop only at the end of the stream.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
                downloaded += len;

                // These values arrive in onProgressUpdate as progress[0] = file size and
                // progress[1] = bytes downloaded; for example, 65536 and 200000 after one full
                // read of a 200000-byte file.
                publishProgress(filesize, downloaded);
            }
            // On an exception the finally block closes out; the partial file remains.
            out.close();

            // if here, result is OK
            mResult = true;
		} catch (Exception e) {
            // The partial file is not deleted. The callback learns of the failure only because
            // mResult stays false.
            AndroidUtil.logException(e);
            return null;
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

        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        mCallbacks.onDownloadProgress(mRequestCode, progress[0], progress[1]);
    }

    @Override
    protected void onPostExecute(String unused) {
        // doInBackground returns null on every path, so the outcome comes from mResult.
        mCallbacks.onDownloadCompleted(mRequestCode, mResult);
    }

    /**
     * Callback interface to be implemented by the caller of the download
     */
    public interface Callbacks {
        /**
         * Both methods are called on the UI thread with the request code given to the constructor.
         */
        public void onDownloadCompleted(int requestCode, boolean result);
        public void onDownloadProgress(int requestCode, int max, int progress);
    }

}
