/*
 * Checks the folder and file path helpers, cache clearing, device identifiers, MediaStore path
 * lookups, and the package, camera, executor and service checks against Robolectric's application
 * and shadows. Expected paths are built from the platform's own external-files, public and cache
 * folders, so only the subfolder and file names come from the helpers. The path lookups run
 * against a gallery provider that is registered before any rows are inserted.
 */
package com.mivedex.androidcommonlibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;

import com.mivedex.androidcommonlibrary.system.EnvironmentUtil;
import com.mivedex.screenrecorder.GalleryProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

/** Folders, files, identifiers and checks of the environment. */
@RunWith(RobolectricTestRunner.class)
public class EnvironmentUtilTest {
	Context context = RuntimeEnvironment.getApplication();

	@Test
	public void appPublicAndCacheFoldersAndFiles() throws Exception {
		String movies = EnvironmentUtil.getApplicationFileDir(context, Environment.DIRECTORY_MOVIES);
		assertEquals(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES).getAbsolutePath(), movies);
		// The helper joins folder, subfolder and name, and also creates the subfolder, which the
		// next assertion checks.
		assertEquals(movies + "/temp/a.mp4", EnvironmentUtil.getApplicationFileName(context, Environment.DIRECTORY_MOVIES, "temp", "a.mp4"));
		assertTrue(new File(movies, "temp").isDirectory());
		// With a null subfolder and a null name, only the bare folder path comes back.
		assertEquals(movies, EnvironmentUtil.getApplicationFileName(context, Environment.DIRECTORY_MOVIES, null, null));
		String cache = EnvironmentUtil.getApplicationCacheDir(context);
		// Recorder and camera files sit under fixed cache subfolders (audio, picture, movie) with
		// fixed names; false is passed here.
		assertEquals(cache + "/audio/recorder.3gp", EnvironmentUtil.getRecorderAudioFile(context, false).getAbsolutePath());
		assertEquals(cache + "/picture/camera.jpg", EnvironmentUtil.getCameraImageFile(context, false).getAbsolutePath());
		File video = EnvironmentUtil.getCameraVideoFile(context, false);
		assertEquals(cache + "/movie/camera.3gp", video.getAbsolutePath());
		assertTrue(video.createNewFile());
		// Right after the file was created, passing true gives a path with no file at it.
		assertFalse(EnvironmentUtil.getCameraVideoFile(context, true).exists());
		String publicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath();
		assertEquals(publicDir, EnvironmentUtil.getPublicFileDir(Environment.DIRECTORY_MOVIES));
		assertEquals(publicDir + "/Rec/b.mp4", EnvironmentUtil.getPublicFileName(Environment.DIRECTORY_MOVIES, "Rec", "b.mp4"));

		// A plain file and a file inside a subfolder are both put in place, so clearing must also
		// remove nested folders for the listing to come back empty.
		assertTrue(new File(cache, "stale.txt").createNewFile());
		assertTrue(EnvironmentUtil.getRecorderAudioFile(context, false).createNewFile());
		EnvironmentUtil.clearApplicationCacheDir(context);
		assertEquals(0, new File(cache).list().length);
	}

	@Test
	public void identifiersAndRealPaths() {
		// Robolectric's settings store is written first, so the helper reads a known ID back.
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "abc123");
		assertEquals("abc123", EnvironmentUtil.getAndroidID(context));
		// The UUID follows from the name: equal names give equal values, different names give
		// different values, and null gives null.
		assertEquals(EnvironmentUtil.getUUID("name"), EnvironmentUtil.getUUID("name"));
		assertNotEquals(EnvironmentUtil.getUUID("name"), EnvironmentUtil.getUUID("other"));
		assertNull(EnvironmentUtil.getUUID(null));
		assertTrue(EnvironmentUtil.getActivityMemory(context) > 0);

		GalleryProvider.register();
		// A decoy row is inserted first, so the lookup has to pick the row of the returned Uri
		// rather than simply the first row.
		context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values("/sdcard/other.mp4"));
		Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values("/sdcard/v.mp4"));
		assertEquals("/sdcard/v.mp4", EnvironmentUtil.getRealVideoPath(context, uri));
		// The image lookup also resolves a video Uri to the same path, whatever media type the Uri
		// names.
		assertEquals("/sdcard/v.mp4", EnvironmentUtil.getRealImagePath(context, uri));
		// no provider answers, so there is no cursor and no path
		Uri unanswered = Uri.parse("content://no.such.provider/1");
		assertNull(EnvironmentUtil.getRealVideoPath(context, unanswered));
		assertNull(EnvironmentUtil.getRealImagePath(context, unanswered));
	}

	/**
	 * Only the DATA column is set; it holds the path the lookups are expected to return.
	 */
	static android.content.ContentValues values(String path) {
		android.content.ContentValues values = new android.content.ContentValues();
		values.put(MediaStore.MediaColumns.DATA, path);
		return values;
	}

	@Test
	public void packageCameraExecutorAndServiceChecks() {
		assertTrue(EnvironmentUtil.isPackageInstalled(context, context.getPackageName()));
		assertFalse(EnvironmentUtil.isPackageInstalled(context, "no.such.app"));
		// Robolectric reports no camera until the feature is turned on through the shadow package
		// manager.
		assertFalse(EnvironmentUtil.hasCamera(context));
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		assertTrue(EnvironmentUtil.hasCamera(context));
		assertTrue(EnvironmentUtil.isExecutorEligible());

		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(context.getPackageName(), "com.mivedex.screenrecorder.ScreenRecorderService");
		// The shadow activity manager reports this single running service, matched by package and
		// class name; any other class name gives false.
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(running));
		assertTrue(EnvironmentUtil.isServiceRunning(context, context.getPackageName(), "com.mivedex.screenrecorder.ScreenRecorderService"));
		assertFalse(EnvironmentUtil.isServiceRunning(context, context.getPackageName(), "Other"));
	}
}
