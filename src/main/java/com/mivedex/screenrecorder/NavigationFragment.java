/*
 * Shows the navigation drawer page with Settings, Help and About buttons and forwards each click
 * to the host activity. onAttach keeps the activity as the listener, onViewCreated wires the
 * buttons to this fragment, and onClick maps each button id to one listener method. The page has
 * no title and no back page, and it does not handle the back key.
 */
package com.mivedex.screenrecorder;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.mivedex.androidcommonlibrary.AndroidUtil;
import com.mivedex.androidcommonlibrary.framework.BasePage;
import com.mivedex.androidcommonlibrary.framework.NavigationPage;
import com.mivedex.androidcommonlibrary.framework.RegularPage;

public class NavigationFragment extends NavigationPage implements
		View.OnClickListener {

	public static final String TAG = NavigationFragment.class.getSimpleName();

	public interface NavigationFragmentListener {
		public void onNavigationFragmentBtnSettingsClicked();

		public void onNavigationFragmentBtnHelpClicked();
		
		public void onNavigationFragmentBtnAboutClicked();
	}

	/**
	 * Set in onAttach, so it is available before any button can be clicked.
	 */
	NavigationFragmentListener mCallback;

	Button btnSettings;
	Button btnAbout;
	Button btnHelp;

	@Override
	public void onOrientationChanged() {
		// No implementation
	}

	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public boolean onBackPressed() {
		// Returning false leaves the back key to the activity.
		return false;
	}

	@Override
	public Class<? extends RegularPage> getRealClass() {
		return NavigationFragment.class;
	}

	@Override
	public Class<? extends BasePage> getBackPage() {
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		AndroidUtil.logDebug(TAG, "onCreateView");

		// The view is not attached here; the container only supplies layout parameters.
		return inflater.inflate(R.layout.navigation, container, false);
	}

	@Override
	public void onResume() {
		AndroidUtil.logDebug(TAG, "onResume");
		super.onResume();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		AndroidUtil.logDebug(TAG, "onViewCreated");
		super.onViewCreated(view, savedInstanceState);

		// The buttons exist only after the view is inflated, so they are looked up and wired here
		// rather than in onCreateView.
		btnSettings = (Button) view.findViewById(R.id.btnSettings);
		btnSettings.setOnClickListener(this);
		
		btnAbout = (Button) view.findViewById(R.id.btnAbout);
		btnAbout.setOnClickListener(this);
		
		btnHelp = (Button) view.findViewById(R.id.btnHelp);
		btnHelp.setOnClickListener(this);
	}

	@Override
	public void onAttach(Activity activity) {
		AndroidUtil.logDebug(TAG, "onAttach");
		super.onAttach(activity);
		// The host activity must implement NavigationFragmentListener; any other activity makes
		// this cast throw a ClassCastException.
		mCallback = (NavigationFragmentListener) activity;
	}

	@Override
	public void onClick(View v) {
		// Ids that match no case are ignored.
		switch (v.getId()) {

		case R.id.btnSettings:
			mCallback.onNavigationFragmentBtnSettingsClicked();
			break;
		case R.id.btnHelp:
			mCallback.onNavigationFragmentBtnHelpClicked();
			break;
		case R.id.btnAbout:
			mCallback.onNavigationFragmentBtnAboutClicked();
			break;
		}
	}
}
