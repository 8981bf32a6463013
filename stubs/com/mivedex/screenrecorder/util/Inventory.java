/*
 * Stand-in for the in-app billing helper's inventory (Google Play billing), which no registry
 * serves: the purchases that the stand-in store holds for this user.
 */
package com.mivedex.screenrecorder.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	private final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();

	void addPurchase(Purchase purchase) {
		mPurchases.put(purchase.getSku(), purchase);
	}

	public Purchase getPurchase(String sku) {
		return mPurchases.get(sku);
	}
}
