/*
 * Checks that the open and share helpers start the expected intents, read back from Robolectric's
 * application and activity shadows. Share, email and open intents arrive wrapped in a chooser,
 * which a helper unwraps and checks. Picker, camera and selector intents are started for a result
 * from a real activity, so their request codes and extras can be read. Most helper calls start one
 * intent, which the following assertion pops off the shadow's queue; shareFile with null starts
 * none.
 */
package com.mivedex.androidcommonlibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.mivedex.androidcommonlibrary.system.OpenAndShareUtil;
import com.mivedex.screenrecorder.GalleryProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** Open and share intents. */
@RunWith(RobolectricTestRunner.class)
public class OpenAndShareUtilTest {
	Context context = RuntimeEnvironment.getApplication();

	/**
	 * Pops the next intent started on the application; null when the queue is empty.
	 */
	Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Fails unless the next intent is a chooser, then returns the intent wrapped inside it.
	 */
	Intent chosen() {
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void browserDialCallAndMaps() {
		OpenAndShareUtil.openURLInBrowser(context, "http://localhost/page");
		// The browser intent carries the URL unchanged as its data.
		assertEquals(Uri.parse("http://localhost/page"), started().getData());
		OpenAndShareUtil.dialNumber(context, "123");
		Intent dial = started();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The number is prefixed with tel:.
		assertEquals("tel:123", dial.getDataString());
		OpenAndShareUtil.callNumber(context, "456");
		assertEquals(Intent.ACTION_CALL, started().getAction());
		OpenAndShareUtil.openAddress(context, "Main Street 1");
		// The address goes into a geo query with its spaces encoded as %20.
		assertEquals("geo:0,0?q=Main%20Street%201", started().getDataString());
		OpenAndShareUtil.openAddressForDirection(context, "A", "B");
		assertTrue(started().getDataString().endsWith("maps?saddr=A&daddr=B"));
		OpenAndShareUtil.openAddressForDirection(context, null, "B");
		// A null start leaves out saddr, so only the destination is sent.
		assertTrue(started().getDataString().endsWith("maps?daddr=B"));
	}

	@Test
	public void emailTextAndFiles() {
		// The address becomes a one-entry EXTRA_EMAIL array and the path becomes a file Uri in
		// EXTRA_STREAM.
		OpenAndShareUtil.sendEmail(context, "Subject", "Body", "me@example.com", "/sdcard/a.txt");
		Intent mail = chosen();
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] {"me@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(Uri.fromFile(new File("/sdcard/a.txt")), mail.getParcelableExtra(Intent.EXTRA_STREAM));
		OpenAndShareUtil.sendEmail(context, "Subject", "Body", null, null);
		// A null recipient leaves EXTRA_EMAIL out.
		assertFalse(chosen().hasExtra(Intent.EXTRA_EMAIL));

		OpenAndShareUtil.shareText(context, "S", "T");
		Intent text = chosen();
		assertEquals("text/plain", text.getType());
		assertEquals("T", text.getStringExtra(Intent.EXTRA_TEXT));
		OpenAndShareUtil.shareFile(context, new File("/sdcard/p.png"));
		// The type comes from the file's extension.
		assertEquals("image/png", chosen().getType());
		OpenAndShareUtil.shareFile(context, null);
		// A null file starts nothing, so the queue stays empty.
		assertNull(started());

		OpenAndShareUtil.shareFiles(context, Arrays.asList(new File("a.mp4"), new File("b.mkv")));
		Intent files = chosen();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, files.getAction());
		assertEquals("video/*", files.getType());
		ArrayList<Uri> streams = files.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(2, streams.size());
		OpenAndShareUtil.shareFiles(context, Arrays.asList(new File("a.mp4"), new File("b.png")));
		assertEquals("*/*", chosen().getType());

		OpenAndShareUtil.openFile(context, new File("/sdcard/c.mp4"));
		Intent view = chosen();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("video/mp4", view.getType());
	}

	@Test
	public void pickersCameraAndSelectorsForResult() {
		GalleryProvider.register();
		// Results need an activity, and each request code passed in is echoed back on the started
		// intent.
		Activity activity = Robolectric.setupActivity(Activity.class);
		ShadowActivity shadow = shadowOf(activity);
		OpenAndShareUtil.openContact(activity, 1);
		assertEquals(1, shadow.getNextStartedActivityForResult().requestCode);
		OpenAndShareUtil.openCameraForImage(activity, 2);
		Intent image = shadow.getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, image.getAction());
		// Android hands the camera a content Uri for the file that the app names
		assertEquals(1, image.getClipData().getItemCount());
		// 30 goes into EXTRA_DURATION_LIMIT, and a size of 0 leaves EXTRA_SIZE_LIMIT out.
		OpenAndShareUtil.openCameraForVideo(activity, 3, 1, 30, 0);
		Intent video = shadow.getNextStartedActivityForResult().intent;
		assertEquals(30, video.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
		assertFalse(video.hasExtra(MediaStore.EXTRA_SIZE_LIMIT));
		OpenAndShareUtil.openCameraForVideo(activity, 3, 1, 30, 5000000);
		// A non-zero size is sent as a long extra.
		assertEquals(5000000L, shadow.getNextStartedActivityForResult().intent.getLongExtra(MediaStore.EXTRA_SIZE_LIMIT, 0));
		OpenAndShareUtil.openGalleryForAudio(activity, 4);
		// Each gallery picker targets the external content Uri of its own media type.
		assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, shadow.getNextStartedActivityForResult().intent.getData());
		OpenAndShareUtil.openGalleryForImage(activity, 5);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadow.getNextStartedActivityForResult().intent.getData());
		OpenAndShareUtil.openGalleryForVideo(activity, 6);
		assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, shadow.getNextStartedActivityForResult().intent.getData());
		OpenAndShareUtil.openImageSelector(activity, 7);
		// The selectors filter by a wildcard MIME type instead of a content Uri.
		assertEquals("image/*", shadow.getNextStartedActivityForResult().intent.getType());
		OpenAndShareUtil.openVideoSelector(activity, 8);
		assertEquals("video/*", shadow.getNextStartedActivityForResult().intent.getType());
	}
}
