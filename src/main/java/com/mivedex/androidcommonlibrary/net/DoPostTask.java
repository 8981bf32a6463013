/*
 * Runs one HTTP POST off the UI thread and reports it to a NetUtil.NetUtilCallbacks, the same way
 * as the GET task: the worker stores the status code and body in fields, and onPostExecute passes
 * them with the request code to doneNetRequest. The body is an optional form-encoded parameter
 * list followed by an optional raw string. Headers come only from mHeaders. Errors are logged
 * through AndroidUtil and leave the fields as they were at the moment of failure.
 */
package com.mivedex.androidcommonlibrary.net;

import android.os.AsyncTask;

import com.mivedex.androidcommonlibrary.AndroidUtil;
import com.mivedex.androidcommonlibrary.io.StreamUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.StringEntity;

public class DoPostTask extends AsyncTask<Void, Void, String> {
	public static final String TAG = "DoPostTask";

    private NetUtil.NetUtilCallbacks mNetUtilCallbacks;
	private int mRequestCode;
	private String mUrl;
	private List<? extends NameValuePair> mHeaders;
	private List<? extends NameValuePair> mParameters;
	private String mPostString;
	private int mResponseCode;
    private String mResponseBody;

	public DoPostTask(NetUtil.NetUtilCallbacks netUtilCallbacks, int requestCode, String url,
					  List<? extends NameValuePair> headers, List<? extends NameValuePair> parameters, String postString) {
        super();
        mNetUtilCallbacks = netUtilCallbacks;
		mRequestCode = requestCode;
		mUrl = url;
		mHeaders = headers;
		mParameters = parameters;
        mPostString = postString;
		// Placeholder status kept if no response code is read before a failure.
		mResponseCode = 7802;
		mResponseBody = "";
    }

    @Override
	protected String doInBackground(Void... v) {
        HttpURLConnection con = null;
		InputStream in = null;
		OutputStream out = null;

		try {
			//Open connection
			con = (HttpURLConnection) (new URL(mUrl)).openConnection();
			con.setConnectTimeout(15000);
			con.setReadTimeout(10000);
			con.setRequestMethod("POST");
			con.setDoInput(true);
            // Needed so that getOutputStream() below can be used for the request body.
            con.setDoOutput(true);

            // add headers
            if (mHeaders != null) {
                for (NameValuePair header : mHeaders) {
                    con.addRequestProperty(header.getName(), header.getValue());
                }
            }

			// connect
            con.connect();
            // The body is written after connect(), so the headers must already be set by this
            // point.
            out = con.getOutputStream();

			// Only the entity content is written, not its content type, so any Content-Type must
			// come through mHeaders. When both parts are present they are sent back to back with
			// nothing between them; for example, "a=1" then "xyz" gives "a=1xyz".
			if (mParameters != null) {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity((List) mParameters, "UTF-8");
				entity.writeTo(out);
			}

			if (mPostString != null) {
				StringEntity entity = new StringEntity(mPostString, "UTF-8");
				entity.writeTo(out);
			}
		
			// Reading the status completes the request, so every body byte must be written before
			// this call.
			mResponseCode = con.getResponseCode();
			
			// get response data
			in = NetUtil.getResponseStream(con);

            if (in != null) {
                mResponseBody = StreamUtil.streamToString(in);
            }
		} catch (Exception e) {
			AndroidUtil.logException(e);
            return null;
		} finally {
            // close streams and connection
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
					AndroidUtil.logException(e);
				}
            }
            if (in != null) {
				try {
					in.close(); 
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
    protected void onPostExecute(String unused) {
        mNetUtilCallbacks.doneNetRequest(mRequestCode, mResponseCode, mResponseBody);
    }

}
