/*
 * Drives the settings page of MainActivity under Robolectric. Each test starts a new activity as a
 * free user, opens the page with the Settings button and changes or reads its controls. It then
 * leaves the page with back, which is when the page writes its values into the application's
 * settings that setting() reads back. Paging and premium state are read from static fields of
 * BaseApplication, and the looper and click helpers are shared from MainActivityTest.
 */
package com.mivedex.screenrecorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.mivedex.androidcommonlibrary.framework.BaseApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Settings and upgrade to premium, from the drawer's Settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPageTest {
	/**
	 * Kept so the first test can pause, stop and destroy the activity as a closing app would.
	 */
	ActivityController<MainActivity> controller;
	MainActivity activity;

	@Before
	public void openSettings() {
		// The field is static, so it outlives each test's activity; setting it to false here lets
		// every test start unbought, which the premium assertions rely on.
		MainApplication.mIsAlreadyBought = false; // a new process
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		MainActivityTest.idle();
		MainActivityTest.tap(activity, R.id.btnSettings);
		// Proves the tap reached the settings page, so later lookups by id don't read views of
		// another page.
		assertEquals(SettingsFragment.class, BaseApplication.mContentCurrentShown);
	}

	<T> T view(int id) {
		// With the cast erased, a wrong id or view type fails with ClassCastException at the
		// caller's own cast, not here.
		@SuppressWarnings("unchecked")
		T view = (T) activity.findViewById(id);
		return view;
	}

	/**
	 * Returns the stored Object, so assertEquals(10, ...) compares it with a boxed Integer 10 and
	 * would fail on a Long 10.
	 */
	Object setting(String key) {
		return BaseApplication.mInstance.getSetting(key);
	}

	@Test
	public void showsStoresAndKeepsValuesOverRestart() {
		// Defaults of a fresh install: icon shown, 3 minutes, 4 Mbps and 100%.
		assertTrue(((CheckBox) view(R.id.chkShowNotificationIcon)).isChecked());
		assertEquals("3 minutes", ((Spinner) view(R.id.spnMaxRecordLength)).getSelectedItem().toString());
		assertEquals("4 Mbps", ((Spinner) view(R.id.spnBitRate)).getSelectedItem().toString());
		assertEquals("100%", ((Spinner) view(R.id.spnResolution)).getSelectedItem().toString());

		((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).notify(0,
				new android.app.Notification());
		((CheckBox) view(R.id.chkShowNotificationIcon)).setChecked(false);
		((Spinner) view(R.id.spnMaxRecordLength)).setSelection(3);
		((Spinner) view(R.id.spnBitRate)).setSelection(2);
		// Leaving the page stores the choices: index 3 of the length spinner becomes 10 and index
		// 2 of the bit-rate spinner becomes 8000000, and turning the icon off cancels the
		// notification posted above.
		activity.onBackPressed();
		MainActivityTest.idle();
		assertEquals(false, setting(MainApplication.SETTING_SHOW_NOTIFICATION_ICON));
		assertEquals(10, setting(MainApplication.SETTING_MAX_RECORD_LENGTH));
		assertEquals(8000000, setting(MainApplication.SETTING_BIT_RATE));
		// The shadow's size() counts active notifications, so zero shows that the one posted with
		// id 0 is gone.
		assertEquals(0, shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).size());

		// closing the app saves; a new start loads what was saved
		activity.onBackPressed();
		controller.pause().stop().destroy();
		// Overwrites the value in memory so that onCreate has to load 8000000 back from storage;
		// without this the check could not tell a reload from the old value.
		BaseApplication.mInstance.setSetting(MainApplication.SETTING_BIT_RATE, 0);
		BaseApplication.mInstance.onCreate();
		assertEquals(8000000, setting(MainApplication.SETTING_BIT_RATE));
		// A new activity fills the controls from the loaded values, so the spinner shows 10
		// minutes and the box is unchecked.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivityTest.idle();
		MainActivityTest.tap(activity, R.id.btnSettings);
		assertEquals("10 minutes", ((Spinner) view(R.id.spnMaxRecordLength)).getSelectedItem().toString());
		assertFalse(((CheckBox) view(R.id.chkShowNotificationIcon)).isChecked());
	}

	@Test
	public void valueNotInTheArraysIsSavedAsTheFirstEntry() {
		// Leaves first, so that the next tap builds the page again from the changed setting.
		activity.onBackPressed();
		// 1234 matches no bit-rate choice, so the page selects the first entry, "1 Mbps", and
		// leaving stores 1000000 in place of 1234.
		BaseApplication.mInstance.setSetting(MainApplication.SETTING_BIT_RATE, 1234);
		MainActivityTest.tap(activity, R.id.btnSettings);
		assertEquals("1 Mbps", ((Spinner) view(R.id.spnBitRate)).getSelectedItem().toString());
		activity.onBackPressed();
		MainActivityTest.idle();
		assertEquals(1000000, setting(MainApplication.SETTING_BIT_RATE));
	}

	@Test
	public void freeUserCannotChangePremiumSettingsAndUpgradeStaysUnpaid() {
		// Turned on for a free user; the page shows it off and disabled, and leaving writes false,
		// so the option does not survive without premium.
		BaseApplication.mInstance.setSetting(MainApplication.SETTING_COUNTING_DOWN, true);
		activity.onBackPressed();
		MainActivityTest.tap(activity, R.id.btnSettings);
		assertFalse(((Spinner) view(R.id.spnResolution)).isEnabled());
		assertFalse(((CheckBox) view(R.id.chkDisplayCountingDown)).isEnabled());
		assertFalse(((CheckBox) view(R.id.chkDisplayCountingDown)).isChecked());
		assertFalse(((CheckBox) view(R.id.chkEnableWidget)).isChecked());
		assertFalse(((CheckBox) view(R.id.chkRemoveAd)).isChecked());

		// With no purchase taking place, the user stays free after the tap.
		MainActivityTest.tap(activity, R.id.btnUpgrade);
		assertFalse(BaseApplication.mInstance.isPremium());
		activity.onBackPressed();
		MainActivityTest.idle();
		assertEquals(false, setting(MainApplication.SETTING_COUNTING_DOWN));
	}

	@Test
	public void alreadyOwnedResultMakesPremium() {
		// The helper handles a result only after a purchase flow has stored the request code and
		// listener, so the tap has to come before the result.
		MainActivityTest.tap(activity, R.id.btnUpgrade);
		assertFalse(BaseApplication.mInstance.isPremium());
		// The response code travels in the "RESPONSE_CODE" extra, which the helper reads from the
		// intent.
		activity.onActivityResult(MainApplication.REQUEST_SKU_PREMIUM, Activity.RESULT_OK,
				new Intent().putExtra("RESPONSE_CODE", 7));
		MainActivityTest.idle();
		assertTrue(BaseApplication.mInstance.isPremium());
		// An empty ad frame means the banner was taken out once the user became premium.
		assertEquals(0, ((ViewGroup) view(com.mivedex.androidcommonlibrary.R.id.ad_frame)).getChildCount());
		// ORs the check over every broadcast sent, so one refresh broadcast anywhere in the list
		// is enough.
		boolean refreshed = false;
		for (Intent broadcast : shadowOf(activity.getApplication()).getBroadcastIntents()) {
			refreshed |= ScreenRecorderAppWidgetProvider.BROADCAST_REFRESH.equals(broadcast.getAction());
		}
		assertTrue(refreshed);

		activity.onBackPressed();
		MainActivityTest.tap(activity, R.id.btnSettings);
		// On a new visit the page reflects premium: the button is off with its text, resolution
		// can be changed and remove ad is checked.
		assertEquals("Already premium", ((Button) view(R.id.btnUpgrade)).getText().toString());
		assertFalse(((Button) view(R.id.btnUpgrade)).isEnabled());
		assertTrue(((Spinner) view(R.id.spnResolution)).isEnabled());
		assertTrue(((CheckBox) view(R.id.chkRemoveAd)).isChecked());
	}
}
