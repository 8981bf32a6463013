/*
 * Sets up the app-wide state of a screen recorder (bitmap caches, recording status and progress)
 * and runs in-app billing to decide whether the user is premium. Startup calls initInAppBilling,
 * whose setup callback queries the inventory; that query writes the stored premium setting. A
 * purchase result from an activity comes in through handleInAppBillingResponse, which records
 * whether the item was already owned before onIabPurchaseFinished reads that flag. Each path that
 * changes premium state ends in applyPremiumFeatures, which rebuilds the ad and tells the widget
 * to refresh.
 */
package com.mivedex.screenrecorder;

import android.content.Intent;

import com.mivedex.androidcommonlibrary.AndroidUtil;
import com.mivedex.androidcommonlibrary.framework.AppSetting;
import com.mivedex.androidcommonlibrary.framework.BaseActivity;
import com.mivedex.androidcommonlibrary.framework.BaseApplication;
import com.mivedex.androidcommonlibrary.framework.NavigationPage;
import com.mivedex.androidcommonlibrary.framework.RegularPage;
import com.mivedex.androidcommonlibrary.framework.SplashPage;
import com.mivedex.androidcommonlibrary.system.BitmapDiskCache;
import com.mivedex.androidcommonlibrary.system.BitmapMemoryCache;
import com.mivedex.screenrecorder.util.IabHelper;
import com.mivedex.screenrecorder.util.IabResult;
import com.mivedex.screenrecorder.util.Inventory;
import com.mivedex.screenrecorder.util.Purchase;

import java.util.ArrayList;
import java.util.List;

public class MainApplication extends BaseApplication implements
		IabHelper.OnIabSetupFinishedListener, IabHelper.QueryInventoryFinishedListener,
		IabHelper.OnIabPurchaseFinishedListener {

	public static final String TAG = MainApplication.class.getSimpleName();
	public static final int REQUEST_SKU_PREMIUM = 10001;
	public static final String SKU_PREMIUM = "premium";
	public static final String IN_APP_BILLING_KEY = "YOUR_IN_APP_BILLING_KEY";
	public static final String BROADCAST_STOP_INTENT = "com.mivedex.screenrecorder.MainApplication.STOP";

	public static final String SETTING_SHOW_NOTIFICATION_ICON = "SETTING_SHOW_NOTIFICATION_ICON";
	public static final Boolean SETTING_SHOW_NOTIFICATION_ICON_DEFAULT = true;
	public static final String SETTING_MAX_RECORD_LENGTH = "SETTING_MAX_RECORD_LENGTH";
	public static final Integer SETTING_MAX_RECORD_LENGTH_DEFAULT = 3;
	public static final String SETTING_BIT_RATE = "SETTING_BIT_RATE";
	public static final Integer SETTING_BIT_RATE_DEFAULT = 4000000;
	public static final String SETTING_COUNTING_DOWN = "SETTING_COUNTING_DOWN";
	public static final Boolean SETTING_COUNTING_DOWN_DEFAULT = false;
	public static final String SETTING_RESOLUTION = "SETTING_RESOLUTION";
	public static final Integer SETTING_RESOLUTION_DEFAULT = 100;
	public static final String SETTING_IS_PREMIUM = "SETTING_IS_PREMIUM";
	public static final Boolean SETTING_IS_PREMIUM_DEFAULT = false;
	
	public static final int COUNTING_DOWN = 9;
	
	/**
	 * Recording stages, each with a fixed index so a stage can be stored as an int and read back
	 * with parseIndex.
	 */
	public enum Status {
		
		IDLE(0),
		COUNTING_DOWN (1),
		START_RECORDING(2),
		RECORDING(3),
		START_GENERATING(4),
		GENERATING(5);

		private int index;

		private Status(int index) {
			this.index = index;
		}

		/**
		 * An index that matches no stage falls back to IDLE, so parseIndex(7) returns IDLE rather
		 * than failing.
		 */
		public static Status parseIndex(int index) {
			for (Status status : Status.values()) {
				if (status.getIndex() == index) {
					return status;
				}
			}
			return IDLE;
		}

		public int getIndex() {
			return index;
		}
	}

	/**
	 * Static fields shared by the whole process; onCreate sets all of them except mHelper and
	 * mIsAlreadyBought.
	 */
	public static BitmapDiskCache mBitmapDiskCache;
	public static BitmapMemoryCache mBitmapMemoryCache;
	public static Status mStatus;
	public static int mMax;
	public static int mProgress;
	public static IabHelper mHelper;
	/**
	 * Set by handleInAppBillingResponse and read by onIabPurchaseFinished to grant premium when
	 * the purchase failed only because the item is owned.
	 */
	public static boolean mIsAlreadyBought;

	@Override
	public void onCreate() {
		super.onCreate();
		// The disk cache is given 512 * 1024 * 1024 = 536,870,912 bytes.
		mBitmapDiskCache = new BitmapDiskCache(this, 1, 512 * 1024 * 1024);
		mBitmapMemoryCache = new BitmapMemoryCache(4);
		mStatus = Status.IDLE;
		// Progress runs from 0 up to mMax, which starts at the longest single video the recording
		// service allows.
		mMax = ScreenRecorderService.MAX_SINGLE_VIDEO_LENGTH;
		mProgress = 0;
		
		initInAppBilling();
	}

	@Override
	public void initActivity(BaseActivity activity) {
		super.initActivity(activity);
		
		// Creates the billing helper again if no helper exists when an activity is set up, so
		// purchases have a helper to use.
		if (mHelper == null) {
			initInAppBilling();
		}
	}

	@Override
	public void release() {
		// The disk cache is closed before the base class releases its own resources.
		mBitmapDiskCache.close();
		super.release();
	}

	@Override
	public String getAdMobId() {
		return "YOUR_ADMOB_AD_UNIT_ID";
	}

	@Override
	public boolean isPremium() {
		// Reads the flag that the billing callbacks store; getSettings registers it with a default
		// of false.
		return (Boolean) getSetting(SETTING_IS_PREMIUM);
	}

	@Override
	public boolean isDebugMode() {
		return false;
	}

	@Override
	public boolean isExitConfirmationNeeded() {
		return false;
	}

	@Override
	public Class<? extends SplashPage> getSplashFragment() {
		return null;
	}

	@Override
	public Class<? extends NavigationPage> getNavigationFragment() {
		return NavigationFragment.class;
	}

	@Override
	public Class<? extends RegularPage> getHomeFragment() {
		return HomeFragment.class;
	}

	/**
	 * Each setting is registered with its key and default value, and the premium flag is one of
	 * them.
	 */
	@Override
	public List<AppSetting> getSettings() {
		List<AppSetting> settings = new ArrayList<AppSetting>();
		settings.add(new AppSetting(SETTING_MAX_RECORD_LENGTH, SETTING_MAX_RECORD_LENGTH_DEFAULT));
		settings.add(new AppSetting(SETTING_SHOW_NOTIFICATION_ICON, SETTING_SHOW_NOTIFICATION_ICON_DEFAULT));
		settings.add(new AppSetting(SETTING_BIT_RATE, SETTING_BIT_RATE_DEFAULT));
		settings.add(new AppSetting(SETTING_COUNTING_DOWN, SETTING_COUNTING_DOWN_DEFAULT));
		settings.add(new AppSetting(SETTING_RESOLUTION, SETTING_RESOLUTION_DEFAULT));
		settings.add(new AppSetting(SETTING_IS_PREMIUM, SETTING_IS_PREMIUM_DEFAULT));
		return settings;
	}
	
	/**
	 * Returns true only when a helper exists and it accepts the result; otherwise the caller must
	 * handle the result itself.
	 */
	public static boolean handleInAppBillingResponse(int requestCode, int resultCode, Intent data) {
		if (mHelper != null) {
			
			AndroidUtil.logIntent(TAG, data);
			// Response code 7: item already owned
			mIsAlreadyBought = mHelper.getResponseCodeFromIntent(data) == 7;
			
			// The already-owned flag is set above, before the result is handed on, because
			// onIabPurchaseFinished reads it for this same response.
			if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
				return true;
			} 
		}
		return false;
	}
	
	// User click to Pay
	public void purchaseUpgradeToPremium() {
		String payload = "";
		if (mHelper != null) {
			// The purchase result comes back to the activity with REQUEST_SKU_PREMIUM, and the
			// activity must pass it to handleInAppBillingResponse for onIabPurchaseFinished to
			// run.
			mHelper.launchPurchaseFlow(mActivity, SKU_PREMIUM, REQUEST_SKU_PREMIUM, this, payload);
		}
	}

	// Check license and initialize in-app billing
	public void initInAppBilling () {
		mHelper = new IabHelper(this, IN_APP_BILLING_KEY);
		mHelper.enableDebugLogging(true);
		// Setup is asynchronous; the inventory query begins only in onIabSetupFinished, once setup
		// has succeeded.
		mHelper.startSetup(this);
	}

	@Override
	public void onIabSetupFinished(IabResult result) {
		AndroidUtil.logDebug(TAG, "Setup finished.");
		if (result.isSuccess() && mHelper != null) {
			AndroidUtil.logDebug(TAG, "Setup successful. Querying inventory.");
			mHelper.queryInventoryAsync(this);
		}
	}

	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inv) {
		AndroidUtil.logDebug(TAG, "Query inventory finished.");
		if (result.isSuccess()) {
			AndroidUtil.logDebug(TAG, "Query inventory was successful.");
			Purchase premiumPurchased = inv.getPurchase(SKU_PREMIUM);
			
			if (premiumPurchased != null) {
				AndroidUtil.logDebug(TAG, "premiumPurchase is not null.");
			}
			
			// A successful query with no premium purchase writes false, so an earlier true is
			// cleared; a failed query leaves the stored value as it was.
			setSetting(SETTING_IS_PREMIUM, premiumPurchased != null && verifyDeveloperPayload(premiumPurchased));

			applyPremiumFeatures();
			
			AndroidUtil.logDebug(TAG, "User is " + (isPremium() ? "PREMIUM" : "NOT PREMIUM"));
		}
	}

	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
		AndroidUtil.logDebug(TAG, "Purchase finished: " + result
				+ ", purchase: " + purchase);
		if (result.isSuccess()) {
			if (verifyDeveloperPayload(purchase)) {
				AndroidUtil.logDebug(TAG, "Purchase successful.");

				// A successful purchase changes premium state only for the premium SKU; any other
				// SKU is ignored here.
				if (purchase.getSku().equals(SKU_PREMIUM)) {
					setSetting(SETTING_IS_PREMIUM, true);

					applyPremiumFeatures();
				}
			}
		} else {
			AndroidUtil.logDebug(TAG, "Purchase not successful");
			
			// The purchase failed, but if the response code showed that the item is already owned,
			// the user is still made premium.
			if (mIsAlreadyBought) {
				AndroidUtil.logDebug(TAG, "Already bought");
				
				setSetting(SETTING_IS_PREMIUM, true);
				
				applyPremiumFeatures();
			}
		}
	}

	boolean verifyDeveloperPayload(Purchase p) {
		p.getDeveloperPayload();
		/*
		 * SECURITY: Verify that the developer payload of the purchase is
		 * correct.
		 */
		return true;
	}

	public void applyPremiumFeatures () {
		
		// The callbacks can run when no activity is attached, for example after the inventory
		// query started in onCreate, so the ad is rebuilt only when one exists.
		if (mActivity != null) {
			mActivity.reCreateAd();
		}
		
		// We have to refresh the widget.
		Intent refreshIntent = new Intent("com.mivedex.screenrecorder.ScreenRecorderAppWidgetProvider.REFRESH");
		// Only intent filters that declare the package name as a category match this broadcast.
		refreshIntent.addCategory(getPackageName());
		sendBroadcast(refreshIntent);
	}
}
