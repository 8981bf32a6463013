/*
 * Drives MainActivity under Robolectric as a user would: each test gets a freshly set up activity,
 * taps its buttons by id and checks the shown fragment, the title, dialogs and started intents.
 * Posted work runs only when a test idles the main looper, which the helpers idle, settle and tap
 * do after each action. RecordingTest calls these static helpers too, so their timing affects both
 * files.
 */
package com.mivedex.screenrecorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.mivedex.androidcommonlibrary.framework.BaseApplication;
import com.mivedex.androidcommonlibrary.uicomponent.AboutFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** Start, about, help, back and exit, from MainActivity as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	ActivityController<MainActivity> controller;
	MainActivity activity;

	@Before
	public void start() {
		// setup moves the activity through create, start, resume and visible before the tests look
		// at its views.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		idle();
	}

	/**
	 * Runs the main-looper tasks that are due now, without advancing the clock.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the drawer's slide run: DrawerLayout moves on frames that drawing drives. */
	static void settle(MainActivity activity) {
		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's size, so the view must already be laid out with a
		// nonzero width and height.
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		// 40 steps of 20 ms advance the clock by 800 ms, each followed by a draw that gives the
		// drawer's slide a frame.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			root.draw(canvas);
		}
	}

	static void tap(MainActivity activity, int id) {
		// performClick returns true only when a click listener is set, so tapping a view with no
		// handler fails the test.
		assertTrue(activity.findViewById(id).performClick());
		idle();
	}

	@Test
	public void launcherShowsHomeWithDrawerAndAdForFreeUser() {
		assertEquals(HomeFragment.class, BaseApplication.mContentCurrentShown);
		assertEquals("Screen Recorder", activity.getTitle().toString());
		assertEquals("Settings", ((TextView) activity.findViewById(R.id.btnSettings)).getText().toString());
		assertEquals("Help", ((TextView) activity.findViewById(R.id.btnHelp)).getText().toString());
		assertEquals("About", ((TextView) activity.findViewById(R.id.btnAbout)).getText().toString());
		assertFalse(BaseApplication.mInstance.isPremium());
		ViewGroup adFrame = (ViewGroup) activity.findViewById(com.mivedex.androidcommonlibrary.R.id.ad_frame);
		assertTrue(adFrame.getChildAt(0) instanceof AdView);

		// premium comes only from the billing stand-in's owned SKU; it removes the ad
		MainApplication.mHelper.markOwnedForTest(MainApplication.SKU_PREMIUM);
		MainApplication.mHelper.queryInventoryAsync((MainApplication) BaseApplication.mInstance);
		assertTrue(BaseApplication.mInstance.isPremium());
		assertEquals(0, adFrame.getChildCount());
	}

	@Test
	public void aboutShowsVersionCreatorAndSharesTheApp() {
		tap(activity, R.id.btnAbout);
		DialogFragment about = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(AboutFragment.TAG);
		AlertDialog dialog = (AlertDialog) about.getDialog();
		// The about dialog's content is a single TextView, read through the shadow.
		String text = ((TextView) shadowOf(dialog).getView()).getText().toString();
		assertTrue(text, text.contains("Version: 1.0") && text.contains("Mivedex") && text.contains("support@example.com"));
		// The neutral button starts a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.mivedex.screenrecorder"));
	}

	@Test
	public void helpShowsTheHelpText() {
		tap(activity, R.id.btnHelp);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.help_text), shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void backClosesDrawerThenPopsPageThenExits() {
		BaseApplication.openDrawer();
		settle(activity);
		assertTrue(activity.isDrawerVisible());
		// The first back only closes the open drawer.
		activity.onBackPressed();
		settle(activity);
		assertFalse(activity.isDrawerVisible());

		tap(activity, R.id.btnSettings);
		assertEquals(SettingsFragment.class, BaseApplication.mContentCurrentShown);
		assertEquals("Settings", activity.getTitle().toString());
		// From Settings, back returns to Home without finishing the activity.
		activity.onBackPressed();
		idle();
		assertEquals(HomeFragment.class, BaseApplication.mContentCurrentShown);
		assertFalse(activity.isFinishing());

		// On Home, back finishes the activity.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
