/*
 * Drives the library's page framework through the sample screen recorder app, with
 * SplashApplication added for a splash page, exit confirmation and extra settings. BaseApplication
 * keeps its state in static fields: the current page class and instance, the history of shown
 * pages, and an animation stack kept the same size. The tests read these fields directly after
 * idling the main looper, because page switches run as posted fragment transactions. Page tests
 * call startPastSplash first; show, back and backAsksToExit then check after each step that
 * history, animation stack, back stack and content frame agree. Other tests cover toasts, the
 * progress dialog, the view registry, the ad view on rotation, settings persistence and analytics
 * hits read from the log.
 */
package com.mivedex.androidcommonlibrary.framework;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mivedex.androidcommonlibrary.animation.FragmentAnimationUtil;
import com.mivedex.androidcommonlibrary.animation.FragmentAnimationUtil.AnimationMode;
import com.mivedex.androidcommonlibrary.animation.FragmentAnimationUtil.AnimationResource;
import com.mivedex.androidcommonlibrary.framework.BaseApplication.StackMode;
import com.mivedex.screenrecorder.HomeFragment;
import com.mivedex.screenrecorder.MainActivity;
import com.mivedex.screenrecorder.MainApplication;
import com.mivedex.screenrecorder.SettingsFragment;
import com.mivedex.screenrecorder.VideosFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Page framework, app settings and analytics, as an app built on the library uses them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FrameworkTest.SplashApplication.class)
public class FrameworkTest {

	/** A custom setting value, saved as "x,y". */
	public static class Point implements AppSetting.SavableLoadable {
		final int x, y;

		Point(int x, int y) {
			this.x = x;
			this.y = y;
		}

		@Override
		public Object valueOf(String value) {
			if (value == null) {
				// A null value means nothing was saved, so this instance, the default, is kept.
				return this;
			}
			String[] parts = value.split(",");
			// A string without a comma, or with parts that are not numbers, throws here.
			return new Point(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
		}

		@Override
		public String toString() {
			return x + "," + y;
		}
	}

	/** An app with a splash page, exit confirmation and settings of every type. */
	public static class SplashApplication extends MainApplication {
		@Override
		public Class<? extends SplashPage> getSplashFragment() {
			return Splash.class;
		}

		@Override
		public boolean isExitConfirmationNeeded() {
			return true;
		}

		@Override
		public List<AppSetting> getSettings() {
			// The four extra settings, a long, a float, a String and a custom Point, are added to
			// the list that the sample app returns.
			List<AppSetting> settings = super.getSettings();
			settings.addAll(Arrays.asList(new AppSetting("long", 5L), new AppSetting("float", 1.5f),
					new AppSetting("string", "s"), new AppSetting("point", new Point(1, 2))));
			return settings;
		}
	}

	public static class Splash extends SplashPage {
		@Override
		public int getMinTimeInSecond() {
			// Two seconds minimum: startPastSplash finds the splash still shown at 1 second and
			// the home page by 3 seconds.
			return 2;
		}

		@Override
		public Class<? extends RegularPage> getRealClass() {
			return Splash.class;
		}

		@Override
		public String getTitle() {
			return null;
		}

		@Override
		public Class<? extends BasePage> getBackPage() {
			return null;
		}

		@Override
		public boolean onBackPressed() {
			return false;
		}

		@Override
		public void onOrientationChanged() {
		}
	}

	/** A caller's page with a view of its own, so that a page left on screen would show. */
	public static class Page extends RegularPage {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// A real View means a page left behind would add a child to content_frame, which
			// back() would catch by counting children.
			return new View(getActivity());
		}

		@Override
		public Class<? extends RegularPage> getRealClass() {
			return getClass();
		}

		@Override
		public String getTitle() {
			return null;
		}

		@Override
		public Class<? extends BasePage> getBackPage() {
			return null;
		}

		@Override
		public boolean onBackPressed() {
			return false;
		}

		@Override
		public void onOrientationChanged() {
		}
	}

	/**
	 * Separate empty classes let history entries be told apart by class.
	 */
	public static class A extends Page {
	}

	public static class B extends Page {
	}

	public static class C extends Page {
	}

	public static class Alt extends Page {
	}

	/**
	 * The controller is kept so tests can drive lifecycle steps and configuration changes on the
	 * same activity.
	 */
	ActivityController<MainActivity> controller;
	MainActivity activity;

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void startPastSplash() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		idle();
		assertEquals(Splash.class, BaseApplication.mContentCurrentShown);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(Splash.class, BaseApplication.mContentCurrentShown);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(HomeFragment.class, BaseApplication.mContentCurrentShown);
	}

	void show(Class<? extends RegularPage> page, StackMode mode, Class<? extends RegularPage> replace, int level) {
		BaseApplication.showContentFragment(page, AnimationMode.SLIDE_LEFT, mode, replace, level);
		idle();
		assertEquals(page, BaseApplication.mContentCurrentShown);
		// Each history entry needs a matching animation, used to reverse the transition when going
		// back.
		assertEquals(BaseApplication.mContentShownStack.size(), BaseApplication.mContentAnimationStack.size());
	}

	List<Class<? extends RegularPage>> history() {
		return BaseApplication.mContentShownStack;
	}

	int backStack() {
		return activity.getSupportFragmentManager().getBackStackEntryCount();
	}

	@Test
	public void splashThenHomeAndStackModes() {
		startPastSplash();
		// Moving from splash to home pushes nothing, so the splash is never a back target.
		assertTrue(history().isEmpty());

		show(SettingsFragment.class, StackMode.ADD, null, 0);
		// ADD pushes the page being left: after Settings and then Videos, the history is [Home,
		// Settings].
		show(VideosFragment.class, StackMode.ADD, null, 0);
		assertEquals(Arrays.asList(HomeFragment.class, SettingsFragment.class), history());
		assertEquals(2, backStack());
		// the page already shown is dropped
		BaseApplication.showContentFragment(VideosFragment.class, AnimationMode.NONE, StackMode.ADD, null, 0);
		// The repeat is dropped without any looper idle, so the history size is checked at once.
		assertEquals(2, history().size());

		// REPLACE_LAST_ONE swaps the top entry for the page being left: [Home, Settings] with
		// Videos showing becomes [Home, Videos].
		show(HomeFragment.class, StackMode.REPLACE_LAST_ONE, null, 0);
		assertEquals(Arrays.asList(HomeFragment.class, VideosFragment.class), history());
		// REFRESH shows the page without touching the history or the back stack.
		show(SettingsFragment.class, StackMode.REFRESH, null, 0);
		assertEquals(Arrays.asList(HomeFragment.class, VideosFragment.class), history());
		assertEquals(2, backStack());
		// REMOVE_LAST_ONE pops the top entry, so one entry and one back stack entry remain.
		show(VideosFragment.class, StackMode.REMOVE_LAST_ONE, null, 0);
		assertEquals(Arrays.<Class<? extends RegularPage>>asList(HomeFragment.class), history());
		assertEquals(1, backStack());
		// ADD_ALTERNATIVE pushes the given class, Home, instead of the page being left, Videos.
		show(SettingsFragment.class, StackMode.ADD_ALTERNATIVE, HomeFragment.class, 0);
		assertEquals(Arrays.asList(HomeFragment.class, HomeFragment.class), history());
		// CUT_TO_LEVEL 1 keeps only the first entry and its SLIDE_LEFT animation.
		show(VideosFragment.class, StackMode.CUT_TO_LEVEL, null, 1);
		assertEquals(Arrays.<Class<? extends RegularPage>>asList(HomeFragment.class), history());
		assertEquals(AnimationMode.SLIDE_LEFT, BaseApplication.mContentAnimationStack.peek());
		assertEquals(1, backStack());
		// REMOVE_ALL clears the history and the fragment back stack together.
		show(HomeFragment.class, StackMode.REMOVE_ALL, null, 0);
		assertTrue(history().isEmpty());
		assertEquals(0, backStack());

		// back on the first page asks first, then exits within three seconds
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
		// After 4 seconds the three second window has run out, so the next back asks again; the
		// back one second after that exits.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	/** Back shows the one page that the history names there, and pops the history with it. */
	void back(Class<? extends RegularPage> page) {
		activity.onBackPressed();
		idle();
		assertEquals(page, BaseApplication.mContentCurrentShown);
		// Exactly one child means the old page's view was removed, not left under the new one.
		assertEquals(1, ((ViewGroup) activity.findViewById(com.mivedex.androidcommonlibrary.R.id.content_frame)).getChildCount());
		assertEquals(history().size(), backStack());
	}

	void backAsksToExit() {
		int toasts = ShadowToast.shownToastCount();
		activity.onBackPressed();
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertFalse(activity.isFinishing());
		// Waiting 4 seconds lets the window lapse, so the next back starts a fresh confirmation.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
	}

	@Test
	public void splashWaitsWhileTheAppIsAwayAndCountsAgainOnReturn() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Stopped 1 second into the splash, then 3 seconds away: the splash is still shown, so the
		// countdown does not run while the app is stopped.
		controller.pause().stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(Splash.class, BaseApplication.mContentCurrentShown);
		controller.restart().resume();
		// After returning, 1.5 seconds is not enough and 2.5 seconds is, so the full 2 seconds
		// start over rather than resuming from 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(Splash.class, BaseApplication.mContentCurrentShown);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(HomeFragment.class, BaseApplication.mContentCurrentShown);
	}

	@Test
	public void backReturnsToThePageThatTheHistoryNamesForEveryStackMode() {
		startPastSplash();
		show(A.class, StackMode.ADD, null, 0);
		show(B.class, StackMode.ADD, null, 0);
		// REPLACE_LAST_ONE from B replaces A's entry with B, so back goes to B and then to Home.
		show(C.class, StackMode.REPLACE_LAST_ONE, null, 0);
		assertEquals(Arrays.asList(HomeFragment.class, B.class), history());
		back(B.class);
		back(HomeFragment.class);
		backAsksToExit();

		show(A.class, StackMode.ADD, null, 0);
		// ADD_ALTERNATIVE pushes Alt even though Alt was never shown, and back then shows it.
		show(C.class, StackMode.ADD_ALTERNATIVE, Alt.class, 0);
		assertEquals(Arrays.asList(HomeFragment.class, Alt.class), history());
		back(Alt.class);
		back(HomeFragment.class);

		show(A.class, StackMode.ADD, null, 0);
		show(B.class, StackMode.ADD, null, 0);
		back(A.class);
		assertEquals(Arrays.<Class<? extends RegularPage>>asList(HomeFragment.class), history());
		// The history is [Home] while A shows, so REPLACE_LAST_ONE leaves only [A]; after going
		// back to A nothing is left, and back asks to exit.
		show(C.class, StackMode.REPLACE_LAST_ONE, null, 0);
		assertEquals(Arrays.<Class<? extends RegularPage>>asList(A.class), history());
		back(A.class);
		backAsksToExit();
	}

	@Test
	public void toastsProgressDialogAsFarAsTheHostInflatesRegistryOrientationAndAnimations() {
		startPastSplash();
		BaseApplication.showToast("long one", true);
		idle();
		assertEquals("long one", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		// The timed toast is cancelled once its 1500 ms have passed, checked here at 1600 ms.
		BaseApplication.showToast("timed", 1500);
		assertEquals("timed", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertTrue(shadowOf(ShadowToast.getLatestToast()).isCancelled());

		// Robolectric cannot inflate the dialog's spinner through AppCompat's TintResources (the JVM's
		// own class loader is asked for the framework drawable), so on this host show() stops there
		try {
			BaseApplication.showProgressDialog("wait");
		} catch (InflateException hostLimit) {
			assertTrue(hostLimit.getMessage().contains("progress_dialog"));
		}
		// The dialog field is set before show runs, so it is there even when show throws.
		ProgressDialog dialog = BaseApplication.mProgressDialog;
		assertNotNull(dialog);
		BaseApplication.dismissProgressDialog();
		assertFalse(dialog.isShowing());

		RegularPage home = BaseApplication.mContentCurrentShownInstance;
		// Registering a view under key 3 makes getView(3, false) return it, and updateViewObject
		// with null clears that key.
		BaseApplication.mInstance.declareView(3, home);
		assertSame(home, BaseApplication.getView(3, false));
		BaseApplication.updateViewObject(3, null);
		assertNull(BaseApplication.getView(3, false));

		ViewGroup adFrame = (ViewGroup) activity.findViewById(com.mivedex.androidcommonlibrary.R.id.ad_frame);
		Object ad = adFrame.getChildAt(0);
		RuntimeEnvironment.setQualifiers("+land");
		// The ad view in ad_frame is rebuilt on the landscape change, so its child is a new
		// object.
		controller.configurationChange();
		assertNotSame(ad, adFrame.getChildAt(0));

		assertEquals(AnimationMode.SLIDE_RIGHT, FragmentAnimationUtil.getReversedAnimationMode(AnimationMode.SLIDE_LEFT));
		assertEquals(AnimationMode.SCALE_PUSH, FragmentAnimationUtil.getReversedAnimationMode(AnimationMode.SCALE_PULL));
		assertEquals(AnimationMode.FADE_CROSS, FragmentAnimationUtil.getReversedAnimationMode(AnimationMode.FADE_CROSS));
		assertEquals(AnimationResource.FADE_IN_DELAY, FragmentAnimationUtil.getInAnimation(AnimationMode.FADE_SEQUENCE));
		assertEquals(AnimationResource.FADE_OUT, FragmentAnimationUtil.getOutAnimation(AnimationMode.FADE_SEQUENCE));
		assertEquals(AnimationResource.NONE, FragmentAnimationUtil.getInAnimation(AnimationMode.NONE));
		// parseIndex maps index 8 to SCALE_PULL and an unknown index to NONE.
		// AnimationResource.parseIndex takes a resource id, and StackMode maps an unknown index to
		// UNKNOWN.
		assertEquals(AnimationMode.SCALE_PULL, AnimationMode.parseIndex(8));
		assertEquals(AnimationMode.NONE, AnimationMode.parseIndex(42));
		assertEquals(AnimationResource.SLIDE_UP_OUT,
				AnimationResource.parseIndex(com.mivedex.androidcommonlibrary.R.anim.slide_up_out));
		assertEquals(StackMode.UNKNOWN, StackMode.parseIndex(42));
	}

	@Test
	public void settingsOfEveryTypeSaveOnReleaseAndReset() {
		BaseApplication app = BaseApplication.mInstance;
		// With nothing saved, the values come from the defaults declared in getSettings.
		assertEquals(5L, app.getSetting("long"));
		assertEquals("1,2", app.getSetting("point").toString());
		app.setSetting("long", 6L);
		app.setSetting("float", 2.5f);
		app.setSetting("string", "t");
		app.setSetting("point", new Point(3, 4));
		app.setSetting(MainApplication.SETTING_COUNTING_DOWN, true);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
		// setSetting changes only the value in memory; nothing reaches the preferences until
		// release.
		assertFalse(preferences.contains("long"));
		// A key that is not a setting shows that a reset leaves other preferences alone.
		preferences.edit().putString("other", "kept").commit();

		// release writes every setting, the Point through its toString; onCreate then reads them
		// back, the Point through valueOf.
		app.release();
		assertEquals(6L, preferences.getLong("long", 0));
		assertEquals("3,4", preferences.getString("point", null));
		app.onCreate();
		assertEquals(2.5f, app.getSetting("float"));
		assertEquals("t", app.getSetting("string"));
		assertEquals("3,4", app.getSetting("point").toString());
		assertEquals(true, app.getSetting(MainApplication.SETTING_COUNTING_DOWN));

		// resetSettings restores the declared defaults and removes their saved keys, which is why
		// "long" is gone and "other" stays.
		app.resetSettings();
		assertEquals(5L, app.getSetting("long"));
		assertEquals("1,2", app.getSetting("point").toString());
		assertFalse(preferences.contains("long"));
		assertEquals("kept", preferences.getString("other", null));
	}

	@Test
	public void pageSwitchAndEventsSendAnalyticsHits() {
		ShadowLog.clear();
		startPastSplash();
		// Showing a page sends a screen hit named after the page's simple class name.
		assertTrue(hits().contains("&cd=HomeFragment"));
		BaseApplication.sendEventAnalytics("Home", "click", "btnRecord");
		String event = hits();
		// The event hit always carries category UX; the first argument becomes the screen name,
		// and the action and label pass through.
		assertTrue(event, event.contains("&t=event") && event.contains("&ec=UX") && event.contains("&ea=click")
				&& event.contains("&el=btnRecord") && event.contains("&cd=Home"));
	}

	static String hits() {
		// Only the last line logged under the EasyTracker tag is returned; with no such line, get
		// fails.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("EasyTracker");
		return logs.get(logs.size() - 1).msg;
	}
}
