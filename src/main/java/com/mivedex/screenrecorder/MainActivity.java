/*
 * Answers the navigation drawer's three button callbacks and passes activity results to the in-app
 * billing handler. Each button first closes the drawer and then opens its target: the settings
 * page through BaseApplication's content stack, help as an AlertDialog, and the about box through
 * AboutFragment.show.
 */
package com.mivedex.screenrecorder;

import android.app.AlertDialog;
import android.content.Intent;

import com.mivedex.androidcommonlibrary.animation.FragmentAnimationUtil;
import com.mivedex.androidcommonlibrary.framework.BaseActivity;
import com.mivedex.androidcommonlibrary.framework.BaseApplication;
import com.mivedex.androidcommonlibrary.uicomponent.AboutFragment;

public class MainActivity extends BaseActivity implements NavigationFragment.NavigationFragmentListener {

	@Override
	public void onNavigationFragmentBtnSettingsClicked() {
		closeDrawer();
		BaseApplication.showContentFragment(SettingsFragment.class, FragmentAnimationUtil.AnimationMode.SLIDE_LEFT,
				BaseApplication.StackMode.ADD, null, 0);
	}

	@Override
	public void onNavigationFragmentBtnHelpClicked() {
		closeDrawer();
		new AlertDialog.Builder(this).setIcon(R.drawable.ic_launcher).setTitle(R.string.help)
				.setMessage(R.string.help_text).setPositiveButton(R.string.ok, null).show();
	}

	@Override
	public void onNavigationFragmentBtnAboutClicked() {
		closeDrawer();
		AboutFragment.newInstance().show(getSupportFragmentManager(), AboutFragment.TAG);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The billing handler reports whether it took the result; only results it does not take
		// reach the default handling.
		if (!MainApplication.handleInAppBillingResponse(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
