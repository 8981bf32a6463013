package com.mivedex.androidcommonlibrary.framework;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.mivedex.androidcommonlibrary.AndroidUtil;
import com.mivedex.androidcommonlibrary.R;
import com.mivedex.androidcommonlibrary.animation.FragmentAnimationUtil;
import com.mivedex.androidcommonlibrary.io.ObbUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * Holds app-wide navigation, settings, dialog and OBB state in static fields, so every page and
 * the activity share one copy; subclasses supply the app-specific pages, settings and flags.
 */
public abstract class BaseApplication extends Application implements ObbUtil.ObbUtilCallbacks {
	private static final String TAG = "BaseApplication";
	/**
	 * The singleton instance of the BaseApplication
	 */
	public static BaseApplication mInstance;
	/**
	 * The singleton instance of the BaseActivity
	 */
	public static BaseActivity mActivity;
	/**
	 * Indicate current content page class which is showing
	 */
	public static Class<? extends RegularPage> mContentCurrentShown;
	/**
	 * Indicate current content (content page) instance which is showing
	 */
	public static RegularPage mContentCurrentShownInstance;
	/**
	 * Indicate history of content pages over time to manage the back
	 * behavior
	 * 
	 */
	public static Stack<Class<? extends RegularPage>> mContentShownStack;
	/**
	 * Indicate the history of animation types each time user enter content page
	 */
	public static Stack<FragmentAnimationUtil.AnimationMode> mContentAnimationStack;
	/**
	 * Indicate whether user pressed Back Key in last three seconds
	 */
	public static boolean isBackKeyPressedInLastThreeSeconds = false;

	public static ProgressDialog mProgressDialog;

	public static final int VIEW_NONE = 0;

	public enum StackMode {
		ADD(0),// Just add one
		IGNORE(1),// Just ignore this action
		REPLACE_LAST_ONE(2),// Replace the last one
		REMOVE_ALL(3),// Remove all, thus go back to the very first page
		REMOVE_LAST_ONE(4), // Remove the last one
		REFRESH(5), // Just replace the one currently shown with this one (for
					// refresh)
		CUT_TO_LEVEL(6), // go back to certain level, with current fragment
							// added
		ADD_ALTERNATIVE(7), UNKNOWN(999999);

		private int index;

		StackMode(int pIndex) {
			index = pIndex;
		}

		/**
		 * Unmatched indexes fall back to UNKNOWN instead of throwing, so callers must handle
		 * UNKNOWN.
		 */
		public static StackMode parseIndex(int index) {
			StackMode result = UNKNOWN;
			for (StackMode mode : StackMode.values()) {
				if (mode.getIndex() == index) {
					result = mode;
					break;
				}
			}
			return result;
		}

		public int getIndex() {
			return index;
		}
	}

	public static Map<String, AppSetting> mAppSettings;

	public static StorageManager mStorageManager;
	public static String mObbRoot;
	public static int mObbVersionNumber;
	public static String mObbKey;
	public static BaseObbListener mBaseObbListener;

	@Override
	public void onCreate() {
		// Debug mode is set before the first log call so this onCreate log already obeys it.
		AndroidUtil.setDebugMode(isDebugMode());
		AndroidUtil.logDebug(TAG, "onCreate");
		super.onCreate();
		mInstance = this;
		initSettings();
		loadSettings();
		mBaseObbListener = new BaseObbListener();

		// The view map and both stacks are created here; static helpers that use them assume
		// onCreate has already run.
		mViews = new SparseArray<RegularPage>();
		// to be setup when activity is attached
		mContentCurrentShown = null;
		mContentShownStack = new Stack<Class<? extends RegularPage>>();
		mContentAnimationStack = new Stack<FragmentAnimationUtil.AnimationMode>();
	}

	/**
	 * Do initiation
	 */
	public void initActivity(BaseActivity activity) {
		AndroidUtil.logDebug(TAG, "initActivity");
		// Clearing both stacks together keeps them the same length; a new activity starts with
		// empty history.
		mActivity = activity;
		// clear all state
		mContentCurrentShown = null;
		mContentShownStack.clear();
		mContentAnimationStack.clear();
		isBackKeyPressedInLastThreeSeconds = false;
	}

	public static SparseArray<RegularPage> mViews;

	/**
	 * Return the declared view of the given id, or null if none
	 * 
	 * @param viewId
	 * @param update
	 * @return
	 */
	public static RegularPage getView(int viewId, boolean update) {
		return mViews.get(viewId);
	}

	/**
	 * Update view (Do a refresh, etc) - only if the view has been created
	 * 
	 * @param viewId
	 */
	public static void updateView(final int viewId) {
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					RegularPage _view = mViews.get(viewId);
				}
			});
		}
	}

	/**
	 * Release all resources
	 */
	public void release() {
		AndroidUtil.logDebug(TAG, "release");
		saveSettings();
		// Walks the views from last to first but does nothing with them before clearing the map.
		for (int i = mViews.size() - 1; i >= 0; i--) {
			RegularPage _p = mViews.valueAt(i);
		}
		mViews.clear();
		if (mActivity != null) {
			mActivity = null;
		}

		// Unmount OBB
		if (mObbRoot != null) {
			AndroidUtil.unmountOBB(BaseApplication.this, mObbVersionNumber,
					mStorageManager, mBaseObbListener);
		}
	}

	/**
	 * Declare view for future updating usage
	 * 
	 * @param id
	 * @param view
	 */
	protected void declareView(int id, RegularPage view) {
		mViews.put(id, view);
	}

	/**
	 * Store the view object under the given id
	 * 
	 * @param viewId
	 * @param view
	 */
	public static void updateViewObject(int viewId, RegularPage view) {
		mViews.put(viewId, view);
	}

	/**
	 * Show progress dialog
	 * 
	 * @param message
	 */
	public static void showProgressDialog(String message) {
		if (mActivity != null) {
			mProgressDialog = new ProgressDialog(mActivity);
			mProgressDialog.setMessage(message);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}
	}

	/**
	 * Cancel the progress dialog
	 */
	public static void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Show Toast
	 * 
	 * @param message
	 * @param isLong
	 */
	public static void showToast(final String message, final boolean isLong) {
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mActivity, message,
							isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT)
							.show();
				}
			});
		}
	}

	/**
	 * Show Toast with the given duration (by timer)
	 * 
	 * @param message
	 * @param duration
	 *            in milliseconds
	 */
	public static void showToast(String message, int duration) {
		// Uses the application context, so this overload does not need mActivity; it must be
		// called on a thread with a Looper because of the Handler below.
		final Toast toast = Toast.makeText(mInstance, message,
				Toast.LENGTH_SHORT);
		// A toast takes only the short (2 s) or the long length; the longer one is asked for when
		// the duration passes the short one, and the timer below cuts it off.
		toast.setDuration(duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		toast.show();
		Handler handler = new Handler();
		Runnable r = new Runnable() {
			public void run() {
				toast.cancel();
			}
		};
		// Cancels the toast after the given milliseconds, e.g. 1500 cuts it off after 1.5 s.
		handler.postDelayed(r, duration);
	}

	/**
	 * Show another content page (switch view content & content animation)
	 * Request Handled by BaseActivity
	 * 
	 * @param pShownContentPage
	 * @param pActivitySwitchMode
	 * @param pStackMode
	 * @param pReplacePage
	 * @param cutToLevel
	 *            the level where it will cut the stack to (including itself);
	 *            starting from 1
	 */
	public static void showContentFragment(
			final Class<? extends RegularPage> pShownContentPage,
			FragmentAnimationUtil.AnimationMode pActivitySwitchMode, StackMode pStackMode,
			Class<? extends RegularPage> pReplacePage, int cutToLevel) {
		// Requests for the page already shown are dropped, so the stacks never record a page on
		// top of itself.
		if (mActivity != null && mContentCurrentShown != pShownContentPage) {
			// The two stacks always move in pairs so index i of each describes the same history
			// entry; IGNORE, REFRESH and UNKNOWN leave both unchanged.
			switch (pStackMode) {
			case ADD:
				mContentShownStack.push(mContentCurrentShown);
				mContentAnimationStack.push(pActivitySwitchMode);
				break;
			case REPLACE_LAST_ONE:
				// Pop throws EmptyStackException if the stack is empty, so REPLACE_LAST_ONE and
				// REMOVE_LAST_ONE need at least one entry.
				mContentShownStack.pop();
				mContentAnimationStack.pop();
				mContentShownStack.push(mContentCurrentShown);
				mContentAnimationStack.push(pActivitySwitchMode);
				break;
			case REMOVE_ALL:
				mContentShownStack.clear();
				mContentAnimationStack.clear();
				break;
			case REMOVE_LAST_ONE:
				mContentShownStack.pop();
				mContentAnimationStack.pop();
				break;
			case CUT_TO_LEVEL:
				// add the current page to stack
				mContentShownStack.push(mContentCurrentShown);
				mContentAnimationStack.push(pActivitySwitchMode);
				//cut stack to the given level
				int originalStackSize = mContentShownStack.size();
				// Level is capped at the current size; e.g. size 5 with cutToLevel 2 keeps the
				// first 2 entries, while cutToLevel 8 keeps all 5.
				int targetSize = cutToLevel < originalStackSize ? cutToLevel : originalStackSize;
				// setSize only shrinks here, since targetSize never exceeds the size.
				mContentShownStack.setSize(targetSize);
				mContentAnimationStack.setSize(targetSize);
				//update last entered stack animation by the current page's
				if (targetSize > 0) {
					// With targetSize 0 both stacks are already empty, so the pop is skipped to
					// avoid an exception.
					mContentAnimationStack.pop();
					mContentAnimationStack.push(pActivitySwitchMode);
				}
				break;
			case ADD_ALTERNATIVE:
				// Pushes the given alternative page instead of the current one, so back returns to
				// pReplacePage.
				mContentShownStack.push(pReplacePage);
				mContentAnimationStack.push(pActivitySwitchMode);
				break;

			default:
				break;
			}
			sendViewAnalytics(pShownContentPage.getSimpleName());
			mActivity.showContentFragment(pShownContentPage,
					pActivitySwitchMode, pStackMode, pReplacePage);

		}
	}

	/**
	 * Handle orientation changing
	 */
	public static void handleOrientationChange() {
		// No null check; calling this before initActivity or after release throws.
		mActivity.reCreateAd();
	}

	/**
	 * Open left drawer
	 */
	public static void openDrawer() {
		if (mActivity != null) {
			mActivity.openDrawer();
		}
	}

	/**
	 * Close left drawer
	 */
	public static void closeDrawer() {
		if (mActivity != null) {
			mActivity.closeDrawer();
		}
	}

	/**
	 * Toggle left drawer
	 */
	public static void toggleDrawer() {
		if (mActivity != null) {
			mActivity.toggleDrawer();
		}
	}

	/**
	 * Perform Back function
	 */
	public void performBack() {
		if (mActivity != null) {
			if (mActivity.isDrawerVisible()) {
				// HandleDrawer Visible
				AndroidUtil.logDebug(TAG, "Drawer Visible, toggle it");
				toggleDrawer();
			} else {
				// Drawer Not Visible
				if (!mContentCurrentShownInstance.onBackPressed()) {
					FragmentManager _manager = mActivity
							.getSupportFragmentManager();
					// An empty fragment back stack means back would leave the activity, so it goes
					// through the exit check.
					if (_manager.getBackStackEntryCount() == VIEW_NONE) {
						// No Backstack
						AndroidUtil.logDebug(TAG, "Back stack zero, exit");
						handleExitAttempt();
					} else {
						// Has backstack
						AndroidUtil
								.logDebug(TAG, "Back stack not zero, back");
						Class<? extends BasePage> backPage = mContentCurrentShownInstance
								.getBackPage();
						if (backPage != null) {
							// Pops everything down to and including the entry tagged with the back
							// page's simple name; if no entry has that name, nothing is popped and
							// the result is ignored.
							if (!_manager
									.popBackStackImmediate(
											backPage.getSimpleName(),
											FragmentManager.POP_BACK_STACK_INCLUSIVE)) {
							}
						} else {
							_manager.popBackStackImmediate();
						}
						// The history pops together with the pages, entry for entry.
						mContentShownStack.setSize(_manager.getBackStackEntryCount());
						mContentAnimationStack.setSize(_manager.getBackStackEntryCount());
					}
				}
			}
		} else {
			AndroidUtil.logDebug(TAG, "mActivity is null");
		}
	}

	/**
	 * Handle exit attempt
	 */
	public void handleExitAttempt() {
		if (mActivity != null) {
			if (isExitConfirmationNeeded()) {
				// need confirmation
				if (isBackKeyPressedInLastThreeSeconds) {
					// exit
					mActivity.finish();
				} else {
					// prompt ESC key
					isBackKeyPressedInLastThreeSeconds = true;
					startResetBackKeyPressedStatusTimer();
					showToast(getString(R.string.press_back_again_to_exit),
							false);
				}

			} else {
				// no confirmation needed
				mActivity.finish();
			}
		}
	}

	/**
	 * Start the timer to reset the back key pressed status
	 */
	private static void startResetBackKeyPressedStatusTimer() {
		// Three seconds matches isBackKeyPressedInLastThreeSeconds; the one-second tick does
		// nothing.
		final long FULL_SECONDS = 3000;
		CountDownTimer _countDownTimer = new CountDownTimer(FULL_SECONDS, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				isBackKeyPressedInLastThreeSeconds = false;
			}
		};
		_countDownTimer.start();
	}

	/**
	 * Event callback for obb mounting
	 * 
	 */
	public class BaseObbListener extends OnObbStateChangeListener {
		@Override
		public void onObbStateChange(String path, int state) {
			AndroidUtil.logDebug(TAG, path + "|" + state);
			switch (state) {
			case OnObbStateChangeListener.MOUNTED:
			// An already-mounted OBB is treated like a fresh mount so its path is still recorded.
			case OnObbStateChangeListener.ERROR_ALREADY_MOUNTED:
				// Get the mounted path and store it
				mObbRoot = mStorageManager.getMountedObbPath(path);
				AndroidUtil.logDebug(TAG, mObbRoot);
				break;
			case OnObbStateChangeListener.UNMOUNTED:
				AndroidUtil.logDebug(TAG, mObbRoot + " unmounted");
				mObbRoot = null;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * mount OBB
	 * 
	 * @param versionNumber
	 * @param key
	 */
	public void mountObb(int versionNumber, String key) {
		// Version and key are stored so onObbCopied can mount after the asynchronous copy.
		mObbVersionNumber = versionNumber;
		mObbKey = key;
		// If the OBB file is missing it is copied first, and mounting continues in onObbCopied
		// once the copy ends.
		if (AndroidUtil.isFileObbExist(BaseApplication.this, versionNumber)) {
			// mount obb from cache to obb
			mStorageManager = AndroidUtil.mountOBB(BaseApplication.this,
					versionNumber, key, mBaseObbListener);
		} else {
			// copy from asset to cache
			showProgressDialog(getString(R.string.prepare_obb));
			AndroidUtil.copyAssetObbToFileObb(BaseApplication.this,
					versionNumber, BaseApplication.this);
		}
	}

	@Override
	public void onObbCopied(boolean done) {
		AndroidUtil.logDebug(TAG, "onObbCopied:" + done);
		// Dismisses the dialog shown by mountObb whether the copy succeeded or failed.
		dismissProgressDialog();
		if (done) {
			mStorageManager = AndroidUtil.mountOBB(BaseApplication.this,
					mObbVersionNumber, mObbKey, mBaseObbListener);
		} else {
			showToast(getString(R.string.prepare_obb_error), true);
		}
	}

	/**
	 * Init settings
	 */
	private void initSettings() {
		mAppSettings = new HashMap<String, AppSetting>();
		List<AppSetting> list = getSettings();
		for (AppSetting appSetting : list) {
			// Settings are keyed by tag; a duplicate tag replaces the earlier entry.
			mAppSettings.put(appSetting.mTag, appSetting);
		}
	}

	/**
	 * Load settings from shared preference
	 */
	private void loadSettings() {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		for (Map.Entry<String, AppSetting> item : mAppSettings.entrySet()) {
			AppSetting setting = item.getValue();
			String tag = setting.mTag;
			Object value = setting.mDefault;
			// The type of mDefault picks the preference getter, so the stored type must match the
			// default's type or the getter may throw.
			if (value instanceof Integer) {
				setting.mValue = sp.getInt(tag, (Integer) value);
			} else if (value instanceof Long) {
				setting.mValue = sp.getLong(tag, (Long) value);
			} else if (value instanceof String) {
				setting.mValue = sp.getString(tag, (String) value);
			} else if (value instanceof Boolean) {
				setting.mValue = sp.getBoolean(tag, (Boolean) value);
			} else if (value instanceof Float) {
				setting.mValue = sp.getFloat(tag, (Float) value);
			} else if (value instanceof AppSetting.SavableLoadable) {
				// Custom types are stored as a string and rebuilt from it; a missing key passes
				// null to valueOf.
				setting.mValue = ((AppSetting.SavableLoadable) value).valueOf(sp
						.getString(tag, null));
			}
		}
	}

	/**
	 * Save settings to shared preference
	 */
	private void saveSettings() {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sp.edit();
		for (Map.Entry<String, AppSetting> item : mAppSettings.entrySet()) {
			AppSetting setting = item.getValue();
			String tag = setting.mTag;
			Object value = setting.mValue;
			if (value instanceof Integer) {
				editor.putInt(tag, (Integer) value);
			} else if (value instanceof Long) {
				editor.putLong(tag, (Long) value);
			} else if (value instanceof String) {
				editor.putString(tag, (String) value);
			} else if (value instanceof Boolean) {
				editor.putBoolean(tag, (Boolean) value);
			} else if (value instanceof Float) {
				editor.putFloat(tag, (Float) value);
			} else if (value instanceof AppSetting.SavableLoadable) {
				// Custom values are saved through toString, which must produce what valueOf reads
				// back.
				editor.putString(tag, value.toString());
			}
		}
		// Settings reach storage only here and in release; values changed by setSetting are lost
		// if release is not called.
		editor.commit();
	}

	/**
	 * Reset all settings
	 */
	public void resetSettings() {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sp.edit();
		Set<String> keys = mAppSettings.keySet();
		for (String key : keys) {
			// Only keys of declared settings are removed; other preferences stay.
			editor.remove(key);
		}
		editor.commit();

		// Reloading after the removals resets every value to its default.
		loadSettings();
	}

	/**
	 * Return the setting value of the given key
	 * 
	 * @param key
	 * @return
	 */
	public Object getSetting(String key) {
		AppSetting setting = mAppSettings.get(key);
		// An unknown key returns null from the map and this line throws NullPointerException;
		// setSetting behaves the same.
		return setting.mValue;
	}

	/**
	 * Set the specific setting
	 * 
	 * @param key
	 * @param value
	 */
	public void setSetting(String key, Object value) {
		AppSetting setting = mAppSettings.get(key);
		setting.mValue = value;
	}

	/**
	 * @return the settings of the current app
	 */
	public abstract List<AppSetting> getSettings();

	/**
	 * @return ad mob ID for the current app
	 */
	public abstract String getAdMobId();

	/**
	 * @return whether the app is Premium version
	 */
	public abstract boolean isPremium();

	/**
	 * @return the SplashFragment class of the current app
	 */
	public abstract Class<? extends SplashPage> getSplashFragment();

	/**
	 * @return the HomeFragment class of the current app
	 */
	public abstract Class<? extends RegularPage> getHomeFragment();

	/**
	 * @return the NavigationFragment class of the current app
	 */
	public abstract Class<? extends NavigationPage> getNavigationFragment();

	/**
	 * @return whether exit confirmation is needed for the current app
	 */
	public abstract boolean isExitConfirmationNeeded();
	
	/**
	 * Send a screen view hit to Google Analytics
	 * 
	 * @param pViewName
	 */
	public static void sendViewAnalytics(String pViewName) {
		// Uses mActivity as context, so analytics must be sent while an activity is attached.
		EasyTracker _tracker = EasyTracker.getInstance(mActivity);
		// The screen name goes in the custom dimension field before the hit is sent, so the hit
		// carries it.
		_tracker.set("&cd", pViewName);
		_tracker.send(MapBuilder.createAppView().build());
	}

	/**
	 * Send a UX event hit to Google Analytics
	 * 
	 * @param pPageName
	 * @param pEventName
	 * @param pElementName
	 */
	public static void sendEventAnalytics(String pPageName, String pEventName,
			String pElementName) {
		EasyTracker _tracker = EasyTracker.getInstance(mActivity);
		_tracker.set("&cd", pPageName);
		_tracker.send(MapBuilder.createEvent("UX", pEventName, pElementName,
				null).build());
	}

	/**
	 * @return whether debug logging is enabled
	 */
	public abstract boolean isDebugMode();
}
