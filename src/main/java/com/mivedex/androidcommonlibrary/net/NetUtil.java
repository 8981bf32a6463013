package com.mivedex.androidcommonlibrary.net;

public class NetUtil {
	/**
	 * Answer of DoGetTask and DoPostTask
	 */
	public interface NetUtilCallbacks {
		public void doneNetRequest(int requestCode, int responseCode, String responseBody);
	}
}
