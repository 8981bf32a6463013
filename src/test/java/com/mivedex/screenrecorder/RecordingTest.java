/*
 * Runs whole recordings: a tap on the home page's record button asks for ScreenRecorderService,
 * and each test then builds and starts that service by hand from the started intent, since
 * Robolectric only records the request. The tests poll the static MainApplication.mStatus, the
 * process list for screenrecord and the RESULT extra that the service writes into that same
 * intent, sleeping on the test thread and idling the main looper so broadcasts, notifications and
 * UI updates run. Outcomes are checked in the movies folder, the temp chunk folder, the
 * GalleryProvider's rows, notification titles and the bitmap caches.
 */
package com.mivedex.screenrecorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.mivedex.androidcommonlibrary.AndroidUtil;
import com.mivedex.androidcommonlibrary.framework.BaseApplication;
import com.mivedex.androidcommonlibrary.system.ShellCommandUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieHeaderBox;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Record, notifications and Stop, through the home page, the service and the receiver. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
	/**
	 * Two tests create a file at this path before recording, and clear deletes it after every
	 * test.
	 */
	static final File WHOLE_CHUNK = new File(System.getenv("SCREENRECORD_WHOLE_CHUNK"));
	Context app;
	MainActivity activity;
	ShadowApplication shadowApp;
	GalleryProvider gallery;

	@Before
	public void start() {
		app = RuntimeEnvironment.getApplication();
		shadowApp = shadowOf(RuntimeEnvironment.getApplication());
		// Registered before the activity starts, so scans and inserts during a recording land in
		// this provider.
		gallery = GalleryProvider.register();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivityTest.idle();
	}

	@After
	public void clear() {
		WHOLE_CHUNK.delete();
	}

	static File moviesFolder() {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "CuteMonster");
	}

	/** The host's part: run the service that the app asked for. */
	static ServiceController<ScreenRecorderService> runRecorder(Intent intent) {
		assertEquals(ScreenRecorderService.ACTION, intent.getAction());
		// Runs create and then onStartCommand with flags 0 and start id 1.
		return Robolectric.buildService(ScreenRecorderService.class, intent).create().startCommand(0, 1);
	}

	/**
	 * Polls every 50 ms until the status matches or the deadline passes, then sleeps 100 ms and
	 * idles the looper so the work posted after the change runs.
	 */
	static void waitForStatus(MainApplication.Status status, int seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (MainApplication.mStatus != status && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertEquals(status, MainApplication.mStatus);
		Thread.sleep(100);
		MainActivityTest.idle();
	}

	/**
	 * Waits until the device's screenrecord runs: the service stops it by its pid, and without one
	 * the kill would reach the whole process group.
	 */
	static void waitForRecorder() throws InterruptedException {
		// Up to 200 polls at 50 ms, about 10 seconds; a pid of 0 means no such process was found.
		for (int i = 0; i < 200 && ShellCommandUtil.getProcessId("screenrecord") == 0; i++) {
			Thread.sleep(50);
		}
		assertNotEquals(0, ShellCommandUtil.getProcessId("screenrecord"));
	}

	/**
	 * Returns null when RESULT never appears before the deadline; the extra 200 ms sleep and idle
	 * let the completion broadcast reach the UI first.
	 */
	static ScreenRecorderService.Result waitForResult(Intent intent, int seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!intent.hasExtra(ScreenRecorderService.RESULT) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		Thread.sleep(200);
		MainActivityTest.idle();
		return (ScreenRecorderService.Result) intent.getSerializableExtra(ScreenRecorderService.RESULT);
	}

	/** Starts a recording from the home page and runs the service as the host does. */
	ServiceController<ScreenRecorderService> recordFromHome(Intent[] started) {
		MainActivityTest.tap(activity, R.id.btnRecord);
		// The tap only records the start request; the intent taken here is the object that the
		// service later writes RESULT into.
		started[0] = shadowApp.getNextStartedService();
		return runRecorder(started[0]);
	}

	static Notification notification(Context context) {
		// Notification id 0; this is null when none was posted, which the last test relies on.
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
	}

	static String title(Notification notification) {
		return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
	}

	/** The host's part: the media framework's frame of a video. */
	public static void registerFrame(String path, int width, int height) {
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + width);
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + height);
		// The frame registered below sits at 1000000 µs, that is 1 s, half of this 2000 ms
		// duration.
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
		ShadowMediaMetadataRetriever.addFrame(path, 1000000, Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
	}

	@Test
	public void recordFromHomeThenStopGivesMovieInGallery() throws Exception {
		Intent[] started = new Intent[1];
		ServiceController<ScreenRecorderService> service = recordFromHome(started);
		Intent intent = started[0];
		waitForStatus(MainApplication.Status.RECORDING, 10);
		waitForRecorder();
		String path = intent.getStringExtra(ScreenRecorderService.FILE_NAME);
		// Registered for the recording's own path, so the thumbnail made at the end can find a
		// frame.
		registerFrame(path, 320, 240);
		assertEquals("Stop", ((TextView) activity.findViewById(R.id.btnRecord)).getText().toString());
		assertEquals("Recording", title(notification(app)));
		Thread.sleep(1500);

		MainActivityTest.tap(activity, R.id.btnRecord);
		// Robolectric only records the stop request, so the service is destroyed by hand to end
		// it.
		assertEquals(ScreenRecorderService.ACTION, shadowApp.getNextStoppedService().getAction());
		service.destroy();
		assertEquals(ScreenRecorderService.Result.OK, waitForResult(intent, 20));
		assertEquals(MainApplication.Status.IDLE, MainApplication.mStatus);

		File[] movies = moviesFolder().listFiles();
		assertEquals(1, movies.length);
		// The name is 14 digits followed by ".mp4".
		assertTrue(movies[0].getName().matches("\\d{14}\\.mp4"));
		byte[] head = new byte[8];
		try (FileInputStream in = new FileInputStream(movies[0])) {
			in.read(head);
		}
		// Bytes 4 to 7 of an MP4 file name its first box, which is "ftyp".
		assertEquals("ftyp", new String(head, 4, 4, "US-ASCII"));
		assertEquals(0, new File(app.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "temp").list().length);
		assertEquals(movies[0].getAbsolutePath() + "\n", gallery.paths());
		assertEquals("Recording saved", title(notification(app)));
		Bitmap thumbnail = MainApplication.mBitmapMemoryCache.get(movies[0].getName());
		// From the 320x240 frame the cached thumbnail is 240 wide and 320 high.
		assertEquals(240, thumbnail.getWidth());
		assertEquals(320, thumbnail.getHeight());
		assertNotNull(MainApplication.mBitmapDiskCache.get(movies[0].getName()));
		assertEquals("Start", ((TextView) activity.findViewById(R.id.btnRecord)).getText().toString());
	}

	@Test
	public void recorderFailureGivesErrorAndRemovesTempChunks() throws Exception {
		// A bit rate of -1 makes the recording fail before any movie is written.
		BaseApplication.mInstance.setSetting(MainApplication.SETTING_BIT_RATE, -1);
		Intent[] started = new Intent[1];
		recordFromHome(started);
		assertEquals(ScreenRecorderService.Result.ERROR, waitForResult(started[0], 20));
		assertEquals("Recording failed", title(notification(app)));
		assertEquals(0, new File(app.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "temp").list().length);
		assertEquals(0, moviesFolder().list().length);
	}

	@Test
	public void maximumLengthEndsTheRecordingInJoinedChunks() throws Exception {
		WHOLE_CHUNK.createNewFile();
		AndroidUtil.setDebugMode(true);
		BaseApplication.mInstance.setSetting(MainApplication.SETTING_MAX_RECORD_LENGTH, 5);
		BaseApplication.mInstance.setSetting(MainApplication.SETTING_BIT_RATE, 1000000);
		Intent[] started = new Intent[1];
		recordFromHome(started);
		// Up to 120 seconds, since several chunks are recorded and then joined.
		assertEquals(ScreenRecorderService.Result.OK, waitForResult(started[0], 120));
		File[] movies = moviesFolder().listFiles();
		assertEquals(1, movies.length);
		MovieHeaderBox header = new IsoFile(movies[0]).getMovieBox().getMovieHeaderBox();
		// Duration divided by timescale is the length in seconds: 300 within 0.5, the sum of the
		// two logged chunk lengths 180 and 120.
		assertEquals(300.0, (double) header.getDuration() / header.getTimescale(), 0.5);
		// the stand-in's output, logged for each chunk, names that chunk's length
		List<String> chunks = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ScreenRecorderService.TAG)) {
			if (item.msg.contains("Recording to ")) {
				// Keeps only the digits between ", " and " s at " in each "Recording to " message.
				chunks.add(item.msg.replaceAll("(?s).*, (\\d+) s at .*", "$1"));
			}
		}
		assertEquals(Arrays.asList("180", "120"), chunks);
		// After a successful join no chunk is left in temp.
		assertEquals(0, new File(app.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "temp").list().length);
	}

	@Test
	public void chunksThatCannotBeJoinedGiveErrorAndAreKept() throws Exception {
		WHOLE_CHUNK.createNewFile();
		BaseApplication.mInstance.setSetting(MainApplication.SETTING_MAX_RECORD_LENGTH, 5);
		BaseApplication.mInstance.setSetting(MainApplication.SETTING_BIT_RATE, 1000000);
		Intent[] started = new Intent[1];
		recordFromHome(started);
		waitForStatus(MainApplication.Status.RECORDING, 10);
		// a folder of the movie's name stands where the joined movie is to be written
		assertTrue(new File(started[0].getStringExtra(ScreenRecorderService.FILE_NAME)).mkdirs());
		assertEquals(ScreenRecorderService.Result.ERROR, waitForResult(started[0], 120));
		assertEquals("Recording failed", title(notification(app)));
		assertEquals(2, new File(app.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "temp").list().length);
	}

	@Test
	public void progressNotificationShowsTimeLeftAndItsStopActionStops() throws Exception {
		Intent[] started = new Intent[1];
		ServiceController<ScreenRecorderService> service = recordFromHome(started);
		waitForStatus(MainApplication.Status.RECORDING, 10);
		waitForRecorder();
		// Advances the main looper's clock by 3 s so the periodic progress update is posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Thread.sleep(200);
		MainActivityTest.idle();
		Notification progress = notification(app);
		assertEquals("Recording", title(progress));
		assertTrue(progress.extras.getInt(Notification.EXTRA_PROGRESS) > 0);
		assertEquals("Stop", progress.actions[0].title.toString());

		// Sending the Stop action's PendingIntent moves the status to START_GENERATING and
		// requests the service's stop.
		progress.actions[0].actionIntent.send();
		MainActivityTest.idle();
		assertEquals(MainApplication.Status.START_GENERATING, MainApplication.mStatus);
		assertEquals(ScreenRecorderService.ACTION, shadowApp.getNextStoppedService().getAction());
		service.destroy();
		assertEquals(ScreenRecorderService.Result.OK, waitForResult(started[0], 20));
		assertEquals("Recording saved", title(notification(app)));
	}

	@Test
	public void noNotificationWhileTheIconIsOff() {
		BaseApplication.mInstance.setSetting(MainApplication.SETTING_SHOW_NOTIFICATION_ICON, false);
		// The category is the package name; with the icon setting off, the complete broadcast
		// posts no notification.
		Intent complete = new Intent(ScreenRecorderService.BROADCAST_COMPLETE).addCategory(app.getPackageName())
				.putExtra(ScreenRecorderService.RESULT, ScreenRecorderService.Result.OK);
		app.sendBroadcast(complete);
		MainActivityTest.idle();
		assertNull(notification(app));
	}
}
