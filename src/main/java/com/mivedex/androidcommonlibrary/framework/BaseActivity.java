package com.mivedex.androidcommonlibrary.framework;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.mivedex.androidcommonlibrary.AndroidUtil;
import com.mivedex.androidcommonlibrary.R;
import com.mivedex.androidcommonlibrary.animation.FragmentAnimationUtil;
import com.mivedex.androidcommonlibrary.animation.FragmentAnimationUtil.AnimationMode;

import java.util.Stack;

/**
 * The activity every page runs in: a drawer with the navigation page, the content area that
 * BaseApplication switches pages in, and the ad area.
 */
public abstract class BaseActivity extends ActionBarActivity implements SplashPage.SplashPageListener {
	private static final String TAG = "BaseActivity";

	private DrawerLayout mDrawerLayout;
	private ViewGroup mAdFrame;
	private AdView mAdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AndroidUtil.logDebug(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		BaseApplication.mInstance.initActivity(this);
		setContentView(R.layout.base_activity);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mAdFrame = (ViewGroup) findViewById(R.id.ad_frame);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The navigation page is added first, so the content page starts after it and is the one
		// that RegularPage.onStart records as current.
		getSupportFragmentManager().beginTransaction().replace(R.id.navigation_frame,
				Fragment.instantiate(this, BaseApplication.mInstance.getNavigationFragment().getName())).commit();
		Class<? extends SplashPage> splash = BaseApplication.mInstance.getSplashFragment();
		BaseApplication.showContentFragment(splash != null ? splash : BaseApplication.mInstance.getHomeFragment(),
				AnimationMode.NONE, BaseApplication.StackMode.REMOVE_ALL, null, 0);
		reCreateAd();
	}

	@Override
	public void onSplashMinShowtimeOver() {
		BaseApplication.showContentFragment(BaseApplication.mInstance.getHomeFragment(), AnimationMode.FADE_CROSS,
				BaseApplication.StackMode.REMOVE_ALL, null, 0);
	}

	/**
	 * Puts the page in the content area. BaseApplication has already updated its history for the
	 * stack mode; the fragment back stack is brought to the same depth, its top entry named by the
	 * page that back returns to.
	 */
	public void showContentFragment(Class<? extends RegularPage> page, AnimationMode animationMode,
			BaseApplication.StackMode stackMode, Class<? extends RegularPage> replace) {
		FragmentManager manager = getSupportFragmentManager();
		Stack<Class<? extends RegularPage>> history = BaseApplication.mContentShownStack;
		if (history.isEmpty()) {
			manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		} else {
			for (int i = manager.getBackStackEntryCount() - history.size(); i >= 0; i--) {
				manager.popBackStackImmediate();
			}
		}
		AnimationMode reversed = FragmentAnimationUtil.getReversedAnimationMode(animationMode);
		FragmentTransaction transaction = manager.beginTransaction()
				.setCustomAnimations(FragmentAnimationUtil.getInAnimation(animationMode).getIndex(),
						FragmentAnimationUtil.getOutAnimation(animationMode).getIndex(),
						FragmentAnimationUtil.getInAnimation(reversed).getIndex(),
						FragmentAnimationUtil.getOutAnimation(reversed).getIndex())
				.replace(R.id.content_frame, Fragment.instantiate(this, page.getName()), page.getSimpleName());
		if (!history.isEmpty()) {
			transaction.addToBackStack(history.peek() == null ? null : history.peek().getSimpleName());
		}
		transaction.commit();
		manager.executePendingTransactions();
	}

	public void openDrawer() {
		mDrawerLayout.openDrawer(GravityCompat.START);
	}

	public void closeDrawer() {
		mDrawerLayout.closeDrawer(GravityCompat.START);
	}

	public void toggleDrawer() {
		if (isDrawerVisible()) {
			closeDrawer();
		} else {
			openDrawer();
		}
	}

	public boolean isDrawerVisible() {
		return mDrawerLayout.isDrawerVisible(GravityCompat.START);
	}

	/**
	 * A banner while the user is not premium, none once premium
	 */
	public void reCreateAd() {
		if (mAdView != null) {
			mAdFrame.removeView(mAdView);
			mAdView.destroy();
			mAdView = null;
		}
		if (!BaseApplication.mInstance.isPremium()) {
			mAdView = new AdView(this);
			mAdView.setAdSize(AdSize.BANNER);
			mAdView.setAdUnitId(BaseApplication.mInstance.getAdMobId());
			mAdFrame.addView(mAdView);
			mAdView.loadAd(new AdRequest.Builder().build());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			toggleDrawer();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		BaseApplication.mInstance.performBack();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		BaseApplication.handleOrientationChange();
		if (BaseApplication.mContentCurrentShownInstance != null) {
			BaseApplication.mContentCurrentShownInstance.onOrientationChanged();
		}
	}

	@Override
	protected void onDestroy() {
		if (isFinishing()) {
			BaseApplication.mInstance.release();
		}
		super.onDestroy();
	}
}
