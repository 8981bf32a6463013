/*
 * Checks the audio recording and playback helpers, raw-resource sounds, vibration, and video
 * thumbnails and gallery entries against Robolectric's media player, recorder and vibrator
 * shadows. Before each test a media info provider makes every data source playable and records
 * which sources were asked for. This lets a test check what a helper played even when the helper
 * returns no player. The gallery test uses a registered gallery provider and a registered
 * thumbnail frame.
 */
package com.mivedex.androidcommonlibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Vibrator;

import com.mivedex.androidcommonlibrary.media.AudioUtil;
import com.mivedex.androidcommonlibrary.media.SoundUtil;
import com.mivedex.androidcommonlibrary.media.VibrationUtil;
import com.mivedex.androidcommonlibrary.media.VideoUtil;
import com.mivedex.screenrecorder.GalleryProvider;
import com.mivedex.screenrecorder.RecordingTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Audio, video, sound and vibration. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
	Context context = RuntimeEnvironment.getApplication();
	/**
	 * Every data source the player shadow looked up, in order; the sound test reads the last one.
	 */
	final List<DataSource> played = new ArrayList<DataSource>();

	/** The host's part: the player knows every media source, ten seconds long. */
	@Before
	public void mediaSources() {
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				played.add(source);
				// Each source gets a 10000 ms duration and no preparation delay, so players become
				// ready at once.
				return new ShadowMediaPlayer.MediaInfo(10000, 0);
			}
		});
	}

	@Test
	public void recordFromTheMicWithLimits() {
		// A 5000 ms maximum duration and a 100000-byte maximum size, both read back from the
		// recorder shadow.
		MediaRecorder recorder = AudioUtil.startRecordingAudio(context, 5000, 100000);
		ShadowMediaRecorder shadow = shadowOf(recorder);
		assertEquals(MediaRecorder.AudioSource.MIC, shadow.getAudioSource());
		assertEquals(5000, shadow.getMaxDuration());
		assertEquals(100000, shadow.getMaxFileSize());
		// Output goes to the recorder audio file from the cache helper, called with false.
		assertEquals(AndroidUtil.getRecorderAudioFile(context, false).getAbsolutePath(), shadow.getOutputPath());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
		AudioUtil.stopRecordingAudio(recorder);
		// Stopping also releases the recorder.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
	}

	@Test
	public void playFileAndAssetPauseResumeStop() throws Exception {
		File song = new File(context.getCacheDir(), "song.mp3");
		try (FileOutputStream out = new FileOutputStream(song)) {
			out.write(new byte[16]);
		}
		MediaPlayer player = AudioUtil.startPlayingAudio(song);
		assertTrue(player.isPlaying());
		AudioUtil.pausePlayingAudio(player);
		assertFalse(player.isPlaying());
		AudioUtil.resumePlayingAudio(player);
		assertTrue(player.isPlaying());
		AudioUtil.stopPlayingAudio(player);
		// Stopping ends in the END state, so the player is released and can't be reused.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		// A file that doesn't exist gives null instead of a player.
		assertNull(AudioUtil.startPlayingAudio(new File("/no/such/song.mp3")));

		// The third argument is a start position in ms; once the main looper runs, the player
		// reports 1500.
		MediaPlayer asset = AudioUtil.startPlayingAudioInAsset(context, "tone.mp3", 1500);
		assertTrue(asset.isPlaying());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1500, asset.getCurrentPosition());
		// An asset that doesn't exist gives null.
		assertNull(AudioUtil.startPlayingAudioInAsset(context, "missing.mp3", 0));
	}

	@Test
	public void soundOfARawResourceAndVibration() {
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// SoundUtil returns no player, so every player created is collected here to check that it
		// plays.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(player);
			}
		});
		// a ringtone plays only while the ringer's volume is up
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		SoundUtil.playSoundInRaw(context, 42);
		// The resource id becomes an android.resource Uri made of the package name and 42.
		assertEquals(DataSource.toDataSource(context, Uri.parse("android.resource://com.mivedex.screenrecorder/42")),
				played.get(played.size() - 1));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(players.get(players.size() - 1).isPlaying());
		// The 300 ms passed in is read back from the vibrator shadow as the duration.
		VibrationUtil.vibrate(context, 300);
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(300, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void videoThumbnailOfFileOrUriAndGalleryEntries() {
		GalleryProvider gallery = GalleryProvider.register();
		File clip = new File("/sdcard/Movies/clip.mp4");
		// A 64 by 48 frame is registered for this path only, so a path without a frame gives a
		// null thumbnail.
		RecordingTest.registerFrame(clip.getAbsolutePath(), 64, 48);
		assertEquals(64, VideoUtil.getVideoThumbnail(clip).getWidth());
		assertNull(VideoUtil.getVideoThumbnail(new File("/sdcard/unknown.mp4")));

		// The thumbnail taken from the Uri that the gallery insert returned must match the
		// registered frame's height of 48.
		Uri uri = VideoUtil.addVideoToGallery(context, clip, "clip");
		Bitmap fromUri = VideoUtil.getVideoThumbnail(context, uri);
		assertEquals(48, fromUri.getHeight());
		File renamed = new File("/sdcard/Movies/trip.mp4");
		// Renaming updates one row, and the gallery then lists only the new path.
		assertEquals(1, VideoUtil.renameVideoInGallery(context, clip.getAbsolutePath(), renamed));
		assertEquals(renamed.getAbsolutePath() + "\n", gallery.paths());
		// Removing by the old path matches no row (0), while the new path matches one.
		assertEquals(0, VideoUtil.removeVideoFromGallery(context, clip));
		assertEquals(1, VideoUtil.removeVideoFromGallery(context, renamed));
		assertEquals("", gallery.paths());
	}
}
