/*
 * Holds just the callback interface through which the register and unregister tasks report back.
 */
package com.mivedex.androidcommonlibrary.gcm;

public class GCMUtil {
	/**
	 * Answer of GCMRegisterTask and GCMUnregisterTask
	 */
	public interface GCMUtilCallbacks {
		public void doneRegister(String senderId, String regId);

		public void doneUnregister(boolean isUnregistered);
	}
}
