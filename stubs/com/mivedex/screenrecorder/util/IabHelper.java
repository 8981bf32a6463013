/*
 * Stand-in for the in-app billing helper (Google Play billing), which no registry serves. There is
 * no store here, so it answers unpaid: setup succeeds, the inventory owns nothing, and a purchase
 * flow ends unpaid. The response code of a result intent is read from the intent itself. Only a
 * test's own call to markOwnedForTest makes a SKU owned.
 */
package com.mivedex.screenrecorder.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_ERROR_BASE = -1000;
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String TAG = "IabHelper";

	private final Set<String> mOwnedSkus = new HashSet<String>();

	private boolean mDebugLog;
	private int mRequestCode;
	private String mPurchasingSku;
	private String mPurchasingPayload;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		public void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		public void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		public void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	/**
	 * The key is ignored; the real helper keeps it to verify purchase signatures.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
	}

	/**
	 * For tests only: the stand-in store holds the SKU as bought for this helper from now on.
	 */
	public void markOwnedForTest(String sku) {
		mOwnedSkus.add(sku);
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		logDebug("Setup");
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	/**
	 * Answers at once on the caller's thread; the real helper queries on a background thread and
	 * posts the result.
	 */
	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		Inventory inventory = new Inventory();
		for (String sku : mOwnedSkus) {
			inventory.addPurchase(new Purchase(sku, ""));
		}
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
				inventory);
	}

	/**
	 * No store can take a payment here, so the flow ends at once as billing unavailable. The
	 * request stays pending, so a later result intent for it is still handled.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
			String extraData) {
		logDebug("Purchase flow for " + sku);
		mRequestCode = requestCode;
		mPurchasingSku = sku;
		mPurchasingPayload = extraData;
		mPurchaseListener = listener;
		listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
				"Billing unavailable"), null);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		int response = getResponseCodeFromIntent(data);
		if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK
				&& mOwnedSkus.contains(mPurchasingSku)) {
			mPurchaseListener.onIabPurchaseFinished(new IabResult(response, "Success"),
					new Purchase(mPurchasingSku, mPurchasingPayload));
		} else {
			mPurchaseListener.onIabPurchaseFinished(new IabResult(response, "Purchase failed"), null);
		}
		return true;
	}

	/**
	 * @return the response code that the intent carries; an intent without one is taken as OK
	 */
	public int getResponseCodeFromIntent(Intent i) {
		if (i == null) {
			return IABHELPER_ERROR_BASE;
		}
		Object o = i.getExtras() == null ? null : i.getExtras().get(RESPONSE_CODE);
		if (o == null) {
			return BILLING_RESPONSE_RESULT_OK;
		}
		return ((Number) o).intValue();
	}

	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}
}
