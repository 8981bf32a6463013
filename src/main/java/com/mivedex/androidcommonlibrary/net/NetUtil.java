package com.mivedex.androidcommonlibrary.net;

import java.io.InputStream;
import java.net.HttpURLConnection;

public class NetUtil {
	/**
	 * Answer of DoGetTask and DoPostTask
	 */
	public interface NetUtilCallbacks {
		public void doneNetRequest(int requestCode, int responseCode, String responseBody);
	}

	/**
	 * The stream of the response body. A non-2xx status makes getInputStream throw; the body is
	 * then in the error stream, which is null when there is none.
	 */
	static InputStream getResponseStream(HttpURLConnection con) {
		try {
			return con.getInputStream();
		} catch (Exception e) {
			// getErrorStream is null also when no connection was made or the server sent no body;
			// callers must check for null.
			return con.getErrorStream();
		}
	}
}
