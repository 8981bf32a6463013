/*
 * Stand-in for the in-app billing helper's purchase (Google Play billing), which no registry serves.
 */
package com.mivedex.screenrecorder.util;

public class Purchase {
	private final String mSku;
	private final String mDeveloperPayload;

	/**
	 * Stores fields as given, unlike the billing helper, which parses purchase JSON.
	 */
	Purchase(String sku, String developerPayload) {
		mSku = sku;
		mDeveloperPayload = developerPayload;
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	@Override
	public String toString() {
		return "Purchase: " + mSku;
	}
}
