package com.mivedex.androidcommonlibrary.framework;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.mivedex.androidcommonlibrary.AndroidUtil;
import com.mivedex.androidcommonlibrary.R;
import com.mivedex.androidcommonlibrary.animation.FragmentAnimationUtil;
import com.mivedex.androidcommonlibrary.animation.FragmentAnimationUtil.AnimationMode;

import java.util.ArrayList;
import java.util.List;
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
		// Must come before the showContentFragment call below, which goes through BaseApplication.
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
		// A fresh start: REMOVE_ALL clears the history, and the first page comes in without
		// animation.
		BaseApplication.showContentFragment(splash != null ? splash : BaseApplication.mInstance.getHomeFragment(),
				AnimationMode.NONE, BaseApplication.StackMode.REMOVE_ALL, null, 0);
		reCreateAd();
	}

	@Override
	public void onSplashMinShowtimeOver() {
		// REMOVE_ALL drops the splash from the history, so Back cannot return to it.
		BaseApplication.showContentFragment(BaseApplication.mInstance.getHomeFragment(), AnimationMode.FADE_CROSS,
				BaseApplication.StackMode.REMOVE_ALL, null, 0);
	}

	/**
	 * Puts the page in the content area. BaseApplication has already updated its history for the
	 * stack mode; the fragment back stack is made equal to it, entry for entry: popping entry i
	 * shows history page i, and each entry is named by that page.
	 */
	public void showContentFragment(Class<? extends RegularPage> page, AnimationMode animationMode,
			BaseApplication.StackMode stackMode, Class<? extends RegularPage> replace) {
		FragmentManager manager = getSupportFragmentManager();
		Stack<Class<? extends RegularPage>> history = BaseApplication.mContentShownStack;
		// Entries that already stand for the history are kept; the last one is always made anew,
		// since its transaction puts this page in.
		int keep = 0;
		// Example: history [A, B, C] and entries named [A, D] keep 1; entry D and all above it are
		// popped.
		while (keep < history.size() - 1 && keep < manager.getBackStackEntryCount()
				&& TextUtils.equals(manager.getBackStackEntryAt(keep).getName(), name(history.get(keep)))) {
			keep++;
		}
		popBackStackTo(manager, keep);
		// The page that the kept entries leave on screen must be the next one in the history.
		if (keep > 0 && BaseApplication.mContentCurrentShown != history.get(keep)) {
			popBackStackTo(manager, --keep);
		}
		// The rest of the history from index keep, then the new page: keep 1 with history [A, B,
		// C] gives [B, C, page].
		List<Class<? extends RegularPage>> pages = new ArrayList<Class<? extends RegularPage>>(history.subList(keep, history.size()));
		pages.add(page);
		// Below the first entry, the first page goes in without one: no entry is under it to pop.
		boolean first = keep == 0 && pages.get(0) != null && BaseApplication.mContentCurrentShown != pages.get(0);
		// When first is false, pages[0] is already on screen or null, so only the pages above it
		// are put in.
		for (int i = first ? 0 : 1; i < pages.size(); i++) {
			// The pages between come back with the animations that the history holds for them.
			AnimationMode mode = i == 0 || i == pages.size() - 1 ? animationMode
					: BaseApplication.mContentAnimationStack.get(keep + i - 1);
			// The reversed mode animates the same change when the entry is popped.
			AnimationMode reversed = FragmentAnimationUtil.getReversedAnimationMode(mode);
			FragmentTransaction transaction = manager.beginTransaction()
					.setCustomAnimations(FragmentAnimationUtil.getInAnimation(mode).getIndex(),
							FragmentAnimationUtil.getOutAnimation(mode).getIndex(),
							FragmentAnimationUtil.getInAnimation(reversed).getIndex(),
							FragmentAnimationUtil.getOutAnimation(reversed).getIndex())
					.replace(R.id.content_frame, Fragment.instantiate(this, pages.get(i).getName()), pages.get(i).getSimpleName());
			if (i > 0) {
				// The entry is named by the page below it, the one a pop brings back.
				transaction.addToBackStack(name(pages.get(i - 1)));
			}
			transaction.commit();
		}
		// Commits run later; executing them now makes the back stack that the next call compares
		// against up to date.
		manager.executePendingTransactions();
	}

	private static String name(Class<? extends RegularPage> page) {
		return page == null ? null : page.getSimpleName();
	}

	private static void popBackStackTo(FragmentManager manager, int count) {
		// Pops entry count and all above it, leaving exactly count entries; with no more than
		// count entries nothing happens.
		if (manager.getBackStackEntryCount() > count) {
			manager.popBackStackImmediate(manager.getBackStackEntryAt(count).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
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
		// The old banner is removed and destroyed first, so a change of premium state never leaves
		// two banners.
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
		// super is not called: BaseApplication decides what Back does.
		BaseApplication.mInstance.performBack();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The application handles the change before the shown page hears of it.
		BaseApplication.handleOrientationChange();
		if (BaseApplication.mContentCurrentShownInstance != null) {
			BaseApplication.mContentCurrentShownInstance.onOrientationChanged();
		}
	}

	@Override
	protected void onDestroy() {
		// Release only when the activity is really ending, not when it is destroyed to be
		// recreated.
		if (isFinishing()) {
			BaseApplication.mInstance.release();
		}
		super.onDestroy();
	}
}
