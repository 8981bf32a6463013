/*
 * Records the screen by running the screenrecord shell command through su in chunks of at most 180
 * seconds, then joins the chunks into one MP4 in the public Movies folder. onHandleIntent runs on
 * the IntentService worker thread. It broadcasts a start, starts a progress timer on its own
 * looper thread, and records chunks into temp files. It then either deletes them and reports
 * ERROR, or merges them, deletes them, builds a thumbnail and reports OK. Each notify method
 * updates the static status fields on MainApplication and re-broadcasts the incoming Intent with a
 * new action and extras. onDestroy sets a flag that the loop reads and sends SIGINT to
 * screenrecord.
 */
package com.mivedex.screenrecorder;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Looper;

import com.coremedia.iso.IsoFile;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.mivedex.androidcommonlibrary.AndroidUtil;
import com.mivedex.androidcommonlibrary.system.ShellCommandUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;

public class ScreenRecorderService extends IntentService {
	public static final String TAG = ScreenRecorderService.class.getSimpleName();
	
	public static final String ACTION = "com.mivedex.screenrecorder.ScreenRecorderService";
	public static final String DUMMY_DATA = "DUMMY_DATA";
	
	// max length in second of one video
	static final int MAX_SINGLE_VIDEO_LENGTH = 180;
	
	public static final String PROGRESS = "PROGRESS";
	public static final String MAX = "MAX";
	public static final String DELAY = "DELAY";
	public static final String TIME = "TIME";
	public static final String FILE_NAME = "FILE_NAME";
	public static final String RESULT = "RESULT";
	
	public static final String IDENTIFIER = "IDENTIFIER";
	public static final String DUMMY = "DUMMY";
	
	public static final String IDENTIFIER_STRING = "IDENTIFIER_STRING";
	
	public static final String BROADCAST_DUMMY = "com.mivedex.screenrecorder.ScreenRecorderService.DUMMY";
	public static final String BROADCAST_START = "com.mivedex.screenrecorder.ScreenRecorderService.START";
	public static final String BROADCAST_PROGRESS = "com.mivedex.screenrecorder.ScreenRecorderService.PROGRESS";
	public static final String BROADCAST_GENERATING = "com.mivedex.screenrecorder.ScreenRecorderService.GENERATING";	
	public static final String BROADCAST_COMPLETE = "com.mivedex.screenrecorder.ScreenRecorderService.COMPLETE";
	
	/**
	 * Written by onDestroy on the main thread and read by the recording loop on the worker thread;
	 * volatile makes the write visible across the two.
	 */
	private volatile boolean isDestroyCalled = false;
	
	private String fileName;
	/**
	 * Temp chunk paths in recording order; mergeVideos appends chunks in this order and
	 * deleteTempFiles walks the same list.
	 */
	private List<String> fileNames;	
	private String finalFileName;	
	/**
	 * Set only while a chunk is being waited on, so onDestroy sends the kill only when a
	 * screenrecord run may still be going.
	 */
	private Process process;
	/**
	 * Static, so a timer left by an earlier instance is still reachable and resetTimer can cancel
	 * it.
	 */
	private static CountDownTimer mCountDownTimer;
	private static Looper mTimerLooper;
	
	/**
	 * Total seconds requested; recordedTime adds up the requested length of each chunk that ended
	 * cleanly.
	 */
	private int time; // in seconds
	private int recordedTime;
	
	/**
	 * Sent under RESULT as a Serializable extra; this class itself only ever sends OK or ERROR.
	 */
	public static enum Result {
		OK,
		ALREADY_THERE,		
		ERROR,
		INVALID, CANCELLED
	}
	
	public ScreenRecorderService() {
		super(TAG);
	}
	
	@Override
	public void onDestroy() {
		AndroidUtil.logDebug(TAG, "onDestroy");
		isDestroyCalled = true;
		
		stopTimer();
		
		if (process != null) {			
			int pid = AndroidUtil.getProcessId("screenrecord");
			AndroidUtil.logDebug(TAG, "pid:" + pid);
			// screenrecord was started through su, so the signal is sent through su as well.
			AndroidUtil.getShellCommandResult("su", "-c", "kill -SIGINT " + Integer.toString(pid));
			process = null;
		}
		
		super.onDestroy();
	}	
	
	@Override
	protected void onHandleIntent(Intent intent) {
		AndroidUtil.logDebug(TAG, "onHandleIntent");
		
		// get parameters
		int bitRate = (Integer)MainApplication.mInstance.getSetting("SETTING_BIT_RATE");		
		
		// init some variables
		fileNames = new ArrayList<String>();
		// The setting is in minutes, so 5 becomes 300; the bit rate read just above is passed
		// unchanged to --bit-rate.
		time = (Integer) MainApplication.mInstance.getSetting("SETTING_MAX_RECORD_LENGTH") * 60; // as the data is stored in minutes
		recordedTime = 0;
		// The name is a 14-digit timestamp, so a run started at 10:30:00 on 1 March of some year Y
		// gets "Y0301103000.mp4".
		finalFileName = AndroidUtil.getPublicFileName(Environment.DIRECTORY_MOVIES, "CuteMonster", AndroidUtil.format(new GregorianCalendar(), null, "yyyyMMddHHmmss") + ".mp4");
		
		notifyStart(intent);
		resetTimer(intent);
		
		boolean error = false;
		// Loops until the requested total is covered, the service is destroyed, or a chunk fails.
		// Each chunk records what is left of the total, at most 180 s, so a 5-minute setting (300 s)
		// runs chunks of 180 s and 120 s.
		while(!isDestroyCalled && recordedTime < time && !error) {
			int chunkLength = Math.min(time - recordedTime, MAX_SINGLE_VIDEO_LENGTH);
			fileName = AndroidUtil.getApplicationFileName(this, Environment.DIRECTORY_MOVIES, "temp", AndroidUtil.format(new GregorianCalendar(), null, "yyyyMMddHHmmss") + ".mp4");
			fileNames.add(fileName);			
			
			// --time-limit makes screenrecord stop by itself after chunkLength seconds.
			process = AndroidUtil.executeShellCommand("su", "-c", "screenrecord --verbose --time-limit " + String.valueOf(chunkLength) + " --bit-rate " + String.valueOf(bitRate) + " " + fileName);
			
			AndroidUtil.logDebug(TAG, "Started process");

			// The exit code and stderr of the finished process decide the outcome; a null result
			// counts as a failure.
			ShellCommandUtil.ShellCommandResult result = AndroidUtil.getShellCommandResult(process);
			// Cleared before the result is checked, so a later onDestroy does not try to signal a
			// process that has already ended.
			process = null;
			if (result != null) {
				AndroidUtil.logDebug(TAG, result.toString());				

				// Only a zero exit with empty stderr adds chunkLength, so for a 300 s total, two
				// clean chunks give 180 + 120 = 300 and end the loop.
				if (result.exitValue == 0) {
					if (result.stderr != null && !result.stderr.isEmpty()) {
						// anything written to stderr counts as a failure
						error = true;
					} else {
						// SUCCESS
						recordedTime += chunkLength;
					}
				} else {
					// FAILED			
					error = true;
				}
			} else {
				error = true;
			}
		}
		
		// Runs however the loop ended: by reaching the total, by onDestroy, or by an error.
		stopTimer();
		
		// When onDestroy ends the loop without an error, the chunks recorded so far still go on to
		// be merged.
		if (error) {
			deleteTempFiles();
			notifyComplete(intent, Result.ERROR);
			return;
		}
		
		notifyGeneratingFile(intent);
		
		// merge videos to one; when that fails the chunks are kept and the recording ends in ERROR
		if (!mergeVideos()) {
			notifyComplete(intent, Result.ERROR);
			return;
		}

		// Temp chunks are deleted only after the merge has written the final file.
		deleteTempFiles();
		
		generateVideoThumbnail();
		
		notifyComplete(intent, Result.OK);
	}
	
	private void notifyStart(Intent intent) {
		MainApplication.mStatus = MainApplication.Status.RECORDING;
		// Until the first tick the maximum is the single-chunk length; ticks then replace it with
		// the total time.
		MainApplication.mMax = MAX_SINGLE_VIDEO_LENGTH;
		MainApplication.mProgress = 0;
		
		intent.setAction(BROADCAST_START);
		intent.putExtra(FILE_NAME, finalFileName);
		
		sendBroadcast(intent);
	}
	
	/**
	 * Called from the timer thread, not the worker thread, so the status fields and the shared
	 * Intent are also written from there.
	 */
	private void notifyProgress(Intent intent, int max, int progress) {
		MainApplication.mStatus = MainApplication.Status.RECORDING;
		MainApplication.mMax = max;
		MainApplication.mProgress = progress;
		
		intent.setAction(BROADCAST_PROGRESS);
		intent.putExtra(FILE_NAME, finalFileName);
		intent.putExtra(MAX, max);
		intent.putExtra(PROGRESS, progress);
		
		sendBroadcast(intent);
	}
	
	private void notifyGeneratingFile(Intent intent) {
		MainApplication.mStatus = MainApplication.Status.GENERATING;
		
		intent.setAction(BROADCAST_GENERATING);
		intent.putExtra(FILE_NAME, finalFileName);
		
		sendBroadcast(intent);
	}
	
	private void notifyComplete(Intent intent, Result result) {
		// Returns the shared status to idle whatever the result, so the UI no longer shows
		// recording or generating.
		MainApplication.mStatus = MainApplication.Status.IDLE;
		MainApplication.mMax = MAX_SINGLE_VIDEO_LENGTH;
		MainApplication.mProgress = 0;
		
		intent.setAction(BROADCAST_COMPLETE);
		intent.putExtra(RESULT, result);
		intent.putExtra(FILE_NAME, finalFileName);
		
		sendBroadcast(intent);		
	}
	
	private void notifyDummy(Intent intent)
	{
		// Only the action changes; any extras already put on this Intent are sent along too.
		intent.setAction(BROADCAST_DUMMY);
		
		sendBroadcast(intent);
	}
	
	/**
	 * CountDownTimer needs a Looper, so a new thread is given one that loops until stopTimer quits
	 * it.
	 */
	private void resetTimer(final Intent intent) {
		AndroidUtil.logDebug(TAG, "resetTimer");
		
		// Stops a timer left over from an earlier run so two timers never broadcast progress at
		// once.
		if (mCountDownTimer != null) {			
			mCountDownTimer.cancel();
		}
		
		// the timer needs a looper, so it runs on its own thread
		new Thread() {
    	    @Override
    	    public void run() {
    	        Looper.prepare();
    	        mTimerLooper = Looper.myLooper();

    	        // For time = 300 the timer runs 300000 ms and ticks each second; elapsed seconds
    	        // are (300000 - millisUntilFinished) / 1000, so 299000 left gives 1.
    	        mCountDownTimer = new CountDownTimer(time * 1000, 1000) {
    	        	@Override
            		public void onTick(long millisUntilFinished) {
        				AndroidUtil.logDebug(TAG, "onTick:" + (int)((time * 1000 - millisUntilFinished) / 1000));						
        				
        				notifyProgress(intent, time, (int)((time * 1000 - millisUntilFinished) / 1000));
            		}
        	         
            		@Override
            		public void onFinish() {
            			AndroidUtil.logDebug(TAG, "onFinish");						
        					
            			// Reports full progress at the end, because the last tick may come before
            			// the final second.
            			notifyProgress(intent, time, time);
                    }
        	    };
        	    
        	    mCountDownTimer.start();

    	        // Blocks this thread and delivers the timer's callbacks until stopTimer quits the
    	        // looper.
    	        Looper.loop();
    	    }
    	    
    	}.start();		
	}
	
	/**
	 * Called both after the recording loop and from onDestroy; the null checks turn the second
	 * call into a no-op.
	 */
	private void stopTimer() {
		AndroidUtil.logDebug(TAG, "stopTimer");

		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
			mCountDownTimer = null;
		}		
		if (mTimerLooper != null) {
			// Quitting lets Looper.loop return, so the timer thread's run ends.
			mTimerLooper.quit();
			mTimerLooper = null;
		}
	}
	
	private void generateVideoThumbnail() {
		File videoFile = new File(finalFileName);
		
		// landscape thumbnails are rotated to portrait
    	Bitmap thumb = AndroidUtil.getVideoThumbnail(videoFile);
    	if (thumb != null) {
    		if (thumb.getHeight() < thumb.getWidth()) {
    			thumb = AndroidUtil.getRotatedBitmap(thumb, 90f);
    		}
    		
    		// Both caches are keyed by the bare file name, not the full path.
    		MainApplication.mBitmapMemoryCache.put(AndroidUtil.getFileNameByAbsolutePath(finalFileName), thumb);
    		MainApplication.mBitmapDiskCache.put(AndroidUtil.getFileNameByAbsolutePath(finalFileName), thumb);
    	}	
    	// The video is added to the gallery even when no thumbnail could be made.
    	AndroidUtil.addVideoToGallery(this, videoFile, AndroidUtil.getFileNameByAbsolutePath(finalFileName));
	}	
	
	private void deleteTempFiles() {
		for (String fileName : fileNames) {
			File file = new File(fileName);
    		// A missing file still has its gallery entry removed, while a file that fails to
    		// delete keeps both the file and its entry.
    		if (file.exists()) {
    			if (file.delete()) {
    				AndroidUtil.removeVideoFromGallery(this, file);
    			}
        	} else {
        		AndroidUtil.logDebug(TAG, "Video file not existed");
        		AndroidUtil.removeVideoFromGallery(this, file);
        	}
		}
	}
	
	private boolean mergeVideos() {
		// One chunk is moved into place rather than rebuilt; success means moveFile returned a
		// non-null value.
		if (fileNames.size() == 1) {
			return AndroidUtil.moveFile(new File(fileNames.get(0)), new File(finalFileName)) != null;
		}
		// every stream opened here, closed on every path
		List<Closeable> streams = new ArrayList<Closeable>();
		try {
			List<Movie> inMovies = new ArrayList<Movie>();
			for (String f : fileNames) {
				FileInputStream chunk = new FileInputStream(f);
				streams.add(chunk);
				// The movie reads from the open channel, so each stream must stay open until the
				// output has been built.
				inMovies.add(MovieCreator.build(chunk.getChannel()));
			}
		
			List<Track> videoTracks = new LinkedList<Track>();
			for (Movie m : inMovies) {
				for (Track t : m.getTracks()) {
					// "vide" is the MP4 handler type for video tracks, so audio and other tracks
					// are left out of the merge.
					if (t.getHandler().equals("vide")) {
						videoTracks.add(t);
					}
				}
			}
	
			// Here we try to merge the movies.
			Movie result = new Movie();
			// With no video tracks at all, an empty movie is still built and written.
			if (videoTracks.size() > 0) {
				// AppendTrack joins the tracks end to end in list order, which is the recording
				// order.
				result.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
			}
			
			IsoFile out = new DefaultMp4Builder().build(result);
			FileOutputStream fos = new FileOutputStream(new File(finalFileName));
			streams.add(fos);
			// Writes the whole built box tree to the output file's channel.
			out.getBox(fos.getChannel());
			fos.close();
			return true;
		} catch (Exception e) {
			AndroidUtil.logException(e);
			return false;
		} finally {
			for (Closeable stream : streams) {
				try {
					stream.close();
				} catch (IOException e) {
					AndroidUtil.logException(e);
				}
			}
		}
	}
}
