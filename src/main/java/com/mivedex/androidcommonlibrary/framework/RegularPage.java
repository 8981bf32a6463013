/*
 * Fragment base for every content page: each lifecycle callback logs the concrete class given by
 * getRealClass, onResume puts the page title on the activity, and onStart records the page as
 * BaseApplication's current class and instance. BaseApplication.showContentFragment compares the
 * requested page with that class and pushes it onto the history, and performBack asks that
 * instance for onBackPressed and getBackPage.
 */
package com.mivedex.androidcommonlibrary.framework;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivedex.androidcommonlibrary.AndroidUtil;

/**
 * Base Fragment
 * 
 */
public abstract class RegularPage extends Fragment implements BasePage {
	/**
	 * Logs use this tag, with the concrete page class name in the message.
	 */
	public static final String TAG = RegularPage.class.getSimpleName();

	/**
	 * Return the real class that implement this abstract class
	 * 
	 * @return
	 */
	public abstract Class<? extends RegularPage> getRealClass();

	@Override
	public void onResume() {
		// getRealClass must not return null, since every callback here calls getSimpleName on it.
		AndroidUtil.logDebug(TAG, "onResume:" + getRealClass().getSimpleName());
		super.onResume();
		// A null title leaves the activity's previous title in place; getTitle is called a second
		// time to set it.
		if (getTitle() != null) {
			getActivity().setTitle(getTitle());
		}
	}

	@Override
	public void onAttach(Activity activity) {
		AndroidUtil
				.logDebug(TAG, "onAttach:" + getRealClass().getSimpleName());
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AndroidUtil.logDebug(TAG, "onCreate:" + getRealClass().getSimpleName());
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		AndroidUtil.logDebug(TAG,
				"onCreateView:" + getRealClass().getSimpleName());
		// The default Fragment result is null, so a subclass must override this to show any
		// content.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		AndroidUtil.logDebug(TAG,
				"onViewCreated:" + getRealClass().getSimpleName());
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		AndroidUtil.logDebug(TAG,
				"onViewStateRestored:" + getRealClass().getSimpleName());
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onStart() {
		AndroidUtil.logDebug(TAG, "onStart:" + getRealClass().getSimpleName());
		super.onStart();
		//set the current page value
		BaseApplication.mContentCurrentShown = getRealClass();
		// performBack calls onBackPressed on this instance without a null check, so a page must
		// have started before Back is handled.
		BaseApplication.mContentCurrentShownInstance = this;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		AndroidUtil.logDebug(TAG,
				"onSaveInstanceState:" + getRealClass().getSimpleName());
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		AndroidUtil.logDebug(TAG, "onPause:" + getRealClass().getSimpleName());
		super.onPause();
	}

	@Override
	public void onStop() {
		AndroidUtil.logDebug(TAG, "onStop:" + getRealClass().getSimpleName());
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		AndroidUtil.logDebug(TAG,
				"onDestroyView:" + getRealClass().getSimpleName());
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		AndroidUtil.logDebug(TAG, "onDestroy:" + getRealClass().getSimpleName());
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		AndroidUtil.logDebug(TAG, "onDetach:" + getRealClass().getSimpleName());
		super.onDetach();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		AndroidUtil.logDebug(TAG,
				"onConfigurationChanged:" + getRealClass().getSimpleName());
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onInflate(Activity activity, AttributeSet attrs,
			Bundle savedInstanceState) {
		AndroidUtil.logDebug(TAG,
				"onInflate:" + getRealClass().getSimpleName());
		super.onInflate(activity, attrs, savedInstanceState);
	}
}
