/*
 * Robolectric tests with native graphics that drive the NFC, unit, font, map-zoom, notification
 * and settings helpers against shadowed system services, then check what each helper handed to
 * those services. The notification tests read back what the shadowed NotificationManager holds
 * under each id, through the shown and text helpers.
 */
package com.mivedex.androidcommonlibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.provider.Settings;

import com.mivedex.androidcommonlibrary.io.NFCUtil;
import com.mivedex.androidcommonlibrary.map.MapUtil;
import com.mivedex.androidcommonlibrary.system.UnitUtil;
import com.mivedex.androidcommonlibrary.ui.NotificationUtil;
import com.mivedex.androidcommonlibrary.ui.SettingsUtil;
import com.mivedex.androidcommonlibrary.uicomponent.FontUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNfcAdapter;

/** NFC, units and fonts, notifications, GPS settings and map zoom. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceTest {
	Context context = RuntimeEnvironment.getApplication();

	@Test
	public void nfcChecksPushAndForegroundDispatch() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		// Without NFC hardware the eligibility check fails; with hardware and the FEATURE_NFC flag
		// both set, it passes.
		ShadowNfcAdapter.setNfcHardwareExists(false);
		assertFalse(NFCUtil.isNFCEligible(activity));
		ShadowNfcAdapter.setNfcHardwareExists(true);
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		assertTrue(NFCUtil.isNFCEligible(activity));
		NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
		// The shadow adapter is switched on explicitly before isNFCEnabled is checked.
		shadowOf(adapter).setEnabled(true);
		assertTrue(NFCUtil.isNFCEnabled(activity));

		// The filter given to prepareNFCFDS is what enableNFCFDS hands to the adapter, as
		// getFilters shows below.
		NFCUtil.prepareNFCFDS(activity, new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED));
		NFCUtil.enableNFCFDS(activity);
		assertSame(activity, shadowOf(adapter).getEnabledActivity());
		assertEquals(NfcAdapter.ACTION_NDEF_DISCOVERED, shadowOf(adapter).getFilters()[0].getAction(0));
		NFCUtil.disableNFCFDS(activity);
		assertSame(activity, shadowOf(adapter).getDisabledActivity());
		NFCUtil.broadcastNFCWithUri(activity, "app://open");
		// The pushed message's first record is an absolute-URI record whose type bytes hold the
		// URI itself.
		NdefRecord record = shadowOf(adapter).getNdefPushMessage().getRecords()[0];
		assertEquals(NdefRecord.TNF_ABSOLUTE_URI, record.getTnf());
		assertEquals("app://open", new String(record.getType()));
	}

	@Test
	@Config(qualifiers = "xxhdpi")
	public void unitsAndLargestFontThatFits() {
		// xxhdpi is density 3, so 10 dp is 30 px; 31 px is about 10.33 dp, which comes back as 10.
		assertEquals(30, UnitUtil.dpToPx(10));
		assertEquals(10, UnitUtil.pxToDp(31));
		// The info string carries the density bucket name on a line of its own.
		assertTrue(UnitUtil.getDisplayMetricsInfo().contains("\nxxhdpi\n"));
		// 360 dp over 2 km: log2(360 * 40075004 / 2000 / 512)
		assertEquals(13.78, MapUtil.calculateZoomLevel(360, 2000), 0.01);

		// The result is checked from both sides: the size fits 200 x 60 and one point more does
		// not, so it is the largest size that fits.
		int size = UnitUtil.getMaxFontSizeThatCanFit("Recording", 200, 60, 100, Typeface.DEFAULT);
		assertTrue(fits("Recording", size, Typeface.DEFAULT, 200, 60));
		assertFalse(fits("Recording", size + 1, Typeface.DEFAULT, 200, 60));
		// With a box far larger than the text, the result is capped at the maximum argument, 100.
		assertEquals(100, UnitUtil.getMaxFontSizeThatCanFit("a", 2000, 2000, 100, Typeface.DEFAULT));

		Typeface mono = FontUtil.getFont(context, "fonts/Mono.ttf");
		// The overload taking an asset path loads the font itself; a different typeface gives a
		// different largest size.
		int monoSize = UnitUtil.getMaxFontSizeThatCanFit("Recording", 200, 60, 100, context, "fonts/Mono.ttf");
		assertTrue(fits("Recording", monoSize, mono, 200, 60));
		assertFalse(fits("Recording", monoSize + 1, mono, 200, 60));
		assertNotEquals(size, monoSize);
	}

	/**
	 * Measures with getTextBounds, the tight box around the drawn glyphs; the text fits when both
	 * its width and its height are within the box.
	 */
	static boolean fits(String text, int size, Typeface typeface, int width, int height) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(typeface);
		paint.setTextSize(size);
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		return bounds.width() <= width && bounds.height() <= height;
	}

	Notification shown(int id) {
		// Null when no notification with that id is shown, which the check after hiding relies on.
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	static String text(Notification notification, String key) {
		CharSequence value = notification.extras.getCharSequence(key);
		// Extras may hold a styled CharSequence, so the value is turned into a String before
		// equality checks.
		return value == null ? null : value.toString();
	}

	@Test
	public void plainProgressTimeAndDownloadNotificationsThenHide() {
		NotificationUtil.showNotification(context, "tick", "Title", "Text", android.R.drawable.stat_sys_warning, 1,
				new Intent(), true, true, false, true);
		Notification plain = shown(1);
		assertEquals("Title", text(plain, Notification.EXTRA_TITLE));
		assertTrue((plain.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		// useLight and useVibration become the default light and vibrate flags; useSound false
		// leaves DEFAULT_SOUND out.
		assertEquals(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE, plain.defaults);

		NotificationUtil.showProgressNotification(context, "t", "Busy", "x", android.R.drawable.stat_sys_warning, 2, null, 200, 50);
		// 50 of 200 is 25%, shown as the info text, while the bar holds the raw 50.
		assertEquals("25%", text(shown(2), Notification.EXTRA_INFO_TEXT));
		assertEquals(50, shown(2).extras.getInt(Notification.EXTRA_PROGRESS));
		// A max of -1 turns the bar indeterminate.
		NotificationUtil.showProgressNotification(context, "t", "Busy", "x", android.R.drawable.stat_sys_warning, 2, null, -1, 0);
		assertTrue(shown(2).extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE));

		NotificationUtil.showTimeNotification(context, "t", "Rec", "x", android.R.drawable.stat_sys_warning, 3, null, 3600, 600, false);
		// With displayElapsed false the info text shows the time left: 3600 - 600 = 3000 seconds,
		// 00:50:00. With true it shows the 600 seconds passed, 00:10:00.
		assertEquals("00:50:00", text(shown(3), Notification.EXTRA_INFO_TEXT));
		NotificationUtil.showTimeNotification(context, "t", "Rec", "x", android.R.drawable.stat_sys_warning, 3, null, 3600, 600, true);
		assertEquals("00:10:00", text(shown(3), Notification.EXTRA_INFO_TEXT));
		// The action's title and icon are read from these extras of the intent.
		Intent stop = new Intent("STOP").putExtra("ACTION_TITLE", "Stop").putExtra("ACTION_ICON", android.R.drawable.ic_media_pause);
		NotificationUtil.showTimeNotification(context, "t", "Rec", "x", android.R.drawable.stat_sys_warning, 4, null,
				stop, null, null, 180, 30, false);
		// 180 - 30 = 150 seconds left, shown as 00:02:30.
		assertEquals("00:02:30", text(shown(4), Notification.EXTRA_INFO_TEXT));
		assertEquals("Stop", shown(4).actions[0].title.toString());

		NotificationUtil.showDownloadProgressNotification(context, "t", "Download", android.R.drawable.stat_sys_download, 5, null, 2048, 512);
		// Downloaded amount over total: 512 stays in bytes, and 2048 becomes 2.00KB.
		assertEquals("512B/2.00KB", text(shown(5), Notification.EXTRA_TEXT));
		NotificationUtil.showDownloadProgressNotification(context, "t", "Download", android.R.drawable.stat_sys_download, 5, null, -1, 1536);
		// With an unknown total of -1 only the downloaded amount shows: 1536 / 1024 = 1.50KB.
		assertEquals("1.50KB", text(shown(5), Notification.EXTRA_TEXT));

		NotificationUtil.hideNotification(context, 5);
		assertNull(shown(5));
		// Hiding id 5 leaves the other notifications in place.
		assertNotNull(shown(4));
	}

	@Test
	public void eachNotificationKeepsItsOwnTapIntentAndAnEmptyOneIsImmutable() {
		// Each id must keep its own PendingIntent, so the extra given for id 7 does not overwrite
		// the one given for id 6.
		for (int id = 6; id <= 7; id++) {
			NotificationUtil.showNotification(context, "t", "Title", "Text", android.R.drawable.stat_sys_warning, id,
					new Intent(context, Activity.class).putExtra("id", id), true, false, false, false);
		}
		assertEquals(6, shadowOf(shown(6).contentIntent).getSavedIntent().getIntExtra("id", 0));
		assertEquals(7, shadowOf(shown(7).contentIntent).getSavedIntent().getIntExtra("id", 0));
		NotificationUtil.showNotification(context, "t", "Title", "Text", android.R.drawable.stat_sys_warning, 8,
				null, true, false, false, false);
		// Even with no tap intent given, the notification still gets a content intent, and that
		// intent is immutable.
		assertTrue(shown(8).contentIntent.isImmutable());
	}

	@Test
	public void gpsSettingsScreen() {
		SettingsUtil.showGPSSettings(context);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Starting an activity from an application context needs FLAG_ACTIVITY_NEW_TASK, which the
		// test checks is set.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started.getAction());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
