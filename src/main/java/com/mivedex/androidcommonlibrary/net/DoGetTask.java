/*
 * Runs one HTTP GET off the UI thread and reports the result to a NetUtil.NetUtilCallbacks.
 * doInBackground builds the query string from mParameters, applies mHeaders, connects and stores
 * the status code and body in fields. onPostExecute then passes those fields, with the caller's
 * request code, to doneNetRequest on the UI thread. The AsyncTask's String result is always null,
 * so the fields are the only channel from the worker to the callback.
 */
package com.mivedex.androidcommonlibrary.net;

import android.os.AsyncTask;

import com.mivedex.androidcommonlibrary.io.StreamUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

public class DoGetTask extends AsyncTask<Void, Void, String> {
	public static final String TAG = "DoGetTask";

    private NetUtil.NetUtilCallbacks mNetUtilCallbacks;
    private int mRequestCode;
    private String mUrl;
	private List<? extends NameValuePair> mHeaders;
	private List<? extends NameValuePair> mParameters;
    private int mResponseCode;
    private String mResponseBody;

    public DoGetTask(NetUtil.NetUtilCallbacks netUtilCallbacks, int requestCode, String url,
                     List<? extends NameValuePair> headers, List<? extends NameValuePair> parameters) {
        super();
        mNetUtilCallbacks = netUtilCallbacks;
        mRequestCode = requestCode;
        mUrl = url;
        mHeaders = headers;
        mParameters = parameters;
        // Placeholder status kept when the request fails before a response code is read; the
        // callback then gets it with an empty body.
        mResponseCode = 7802;
        mResponseBody = "";
    }

    @Override
    protected String doInBackground(Void... params) {
        InputStream in = null;
        HttpURLConnection con = null;

		try {
            //Build Uri
            StringBuilder sb = new StringBuilder();
            sb.append(mUrl);

            // Appends "?" or "&" depending on whether the URL already has a query, then
            // "name=value&" for each pair, with only the value URL-encoded as UTF-8. For example,
            // base "base" with a=1 and b="x y" gives "base?a=1&b=x+y&". A null list leaves the URL
            // untouched.
            if (mParameters != null) {
                if (!mUrl.contains("?")) {
                    sb.append("?");
                } else {
                    sb.append("&");
                }
                for (NameValuePair param : mParameters) {
                    sb.append(param.getName() + "=" + URLEncoder.encode(param.getValue(), "UTF-8") + "&");
                }
            }

            //Open connection
            con = (HttpURLConnection)(new URL(sb.toString())).openConnection();
			con.setConnectTimeout(15000);
			con.setReadTimeout(10000);
			con.setRequestMethod("GET");
			con.setDoInput(true);

            // add headers
            if (mHeaders != null) {
                for (NameValuePair header : mHeaders) {
                    con.addRequestProperty(header.getName(), header.getValue());
                }
            }

            // connect
            con.connect();
			mResponseCode = con.getResponseCode();
			
			// get response data
            in = NetUtil.getResponseStream(con);
            if (in != null) {
                mResponseBody = StreamUtil.streamToString(in);
            }
		} catch (Exception e) {
			e.printStackTrace();
            return null;
		} finally {
            // close streams and connection
			if (in != null) {
				try {
					in.close(); 
				} catch (Exception e) {
					e.printStackTrace();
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
