/*
 * Drives the home-screen widget under Robolectric. Setup creates one widget of
 * ScreenRecorderAppWidgetProvider, and the tests click its action image. They then check the
 * shared status MainApplication.mStatus, the activities and services started, and which indicators
 * the widget shows. Premium comes from marking the SKU owned on the billing helper and querying
 * the inventory. Robolectric only records a requested service start, so the tests run the recorder
 * through RecordingTest helpers and the countdown through runCountdown.
 */
package com.mivedex.screenrecorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.mivedex.androidcommonlibrary.framework.BaseApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;

/** The home-screen widget and the countdown it starts. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	Context app;
	ShadowApplication shadowApp;
	ShadowAppWidgetManager widgets;
	int widgetId;

	@Before
	public void createWidget() {
		app = RuntimeEnvironment.getApplication();
		shadowApp = shadowOf(RuntimeEnvironment.getApplication());
		GalleryProvider.register();
		widgets = shadowOf(AppWidgetManager.getInstance(app));
		widgetId = widgets.createWidget(ScreenRecorderAppWidgetProvider.class, R.layout.widget);
	}

	View widget(int id) {
		// getViewFor gives the view built from the widget's latest update, so each lookup sees the
		// current state.
		return widgets.getViewFor(widgetId).findViewById(id);
	}

	void click() {
		// performClick gives true only when a click listener ran, so this proves the image has a
		// click action wired up.
		assertTrue(widget(R.id.imgAction).performClick());
		MainActivityTest.idle();
	}

	void becomePremium() {
		// Once the SKU is marked owned, queryInventoryAsync answers at once with an inventory
		// holding that purchase, passed to the application as its listener.
		MainApplication.mHelper.markOwnedForTest(MainApplication.SKU_PREMIUM);
		MainApplication.mHelper.queryInventoryAsync((MainApplication) BaseApplication.mInstance);
		MainActivityTest.idle();
	}

	@Test
	public void freeUserClickOpensTheApp() {
		// A free user sees the premium-only label; the click only opens MainActivity, starts no
		// service and leaves the status IDLE.
		assertEquals(View.VISIBLE, widget(R.id.txtPremiumOnly).getVisibility());
		click();
		Intent opened = shadowApp.getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
		assertNull(shadowApp.getNextStartedService());
		assertEquals(MainApplication.Status.IDLE, MainApplication.mStatus);
	}

	@Test
	public void premiumClickStartsThenStopsRecording() throws Exception {
		becomePremium();
		assertEquals(View.GONE, widget(R.id.txtPremiumOnly).getVisibility());
		click();
		assertEquals(MainApplication.Status.START_RECORDING, MainApplication.mStatus);
		// The start is only recorded, so runRecorder runs the recorder service with that intent
		// before the test waits for RECORDING.
		Intent started = shadowApp.getNextStartedService();
		ServiceController<ScreenRecorderService> service = RecordingTest.runRecorder(started);
		RecordingTest.waitForStatus(MainApplication.Status.RECORDING, 10);
		RecordingTest.waitForRecorder();
		assertEquals(View.VISIBLE, widget(R.id.pgbRecording).getVisibility());

		click();
		// The second click stops the service and switches the widget to the generating spinner.
		// Destroying the service then finishes the file, the result for the started intent turns
		// OK and the spinner is hidden.
		assertEquals(ScreenRecorderService.ACTION, shadowApp.getNextStoppedService().getAction());
		assertEquals(View.VISIBLE, widget(R.id.pgbGenerating).getVisibility());
		service.destroy();
		assertEquals(ScreenRecorderService.Result.OK, RecordingTest.waitForResult(started, 20));
		assertEquals(View.INVISIBLE, widget(R.id.pgbGenerating).getVisibility());
	}

	/** The host's part: run the countdown service that the widget asked for. */
	void runCountdown() {
		Intent intent = shadowApp.getNextStartedService();
		assertEquals(CountingDownService.ACTION, intent.getAction());
		// onHandleIntent is called directly on the test thread after create, so the countdown runs
		// to its end before this returns.
		Robolectric.buildService(CountingDownService.class, intent).create().get().onHandleIntent(intent);
		MainActivityTest.idle();
	}

	@Test
	public void countdownThenRecordingStarts() {
		becomePremium();
		BaseApplication.mInstance.setSetting(MainApplication.SETTING_COUNTING_DOWN, true);
		click();
		assertEquals(MainApplication.Status.COUNTING_DOWN, MainApplication.mStatus);
		long before = android.os.SystemClock.uptimeMillis();
		runCountdown();
		// COUNTING_DOWN is in seconds, multiplied by 1000 to compare with the uptime clock's
		// milliseconds, with 100 ms of slack.
		assertEquals(MainApplication.COUNTING_DOWN * 1000, android.os.SystemClock.uptimeMillis() - before, 100);
		assertEquals(MainApplication.Status.START_RECORDING, MainApplication.mStatus);
		assertEquals(ScreenRecorderService.ACTION, shadowApp.getNextStartedService().getAction());
	}

	@Test
	public void secondClickCancelsTheCountdown() {
		becomePremium();
		BaseApplication.mInstance.setSetting(MainApplication.SETTING_COUNTING_DOWN, true);
		// Each click asks for a countdown service, so two intents are queued; the second click
		// also sets the status back to IDLE.
		click();
		click();
		assertEquals(MainApplication.Status.IDLE, MainApplication.mStatus);
		// Running both queued countdowns after the cancel leaves the status IDLE and starts no
		// recorder service.
		runCountdown();
		runCountdown();
		assertEquals(MainApplication.Status.IDLE, MainApplication.mStatus);
		assertNull(shadowApp.getNextStartedService());
	}
}
