package com.mivedex.androidcommonlibrary.media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.mivedex.androidcommonlibrary.AndroidUtil;

import java.io.File;
import java.io.FileInputStream;

/**
 * Utility class handling audio recording and playback
 * 
 */
public class AudioUtil
{
	/**
	 * Return the MediaRecorder for further usage
	 * 
	 * @param context
	 * @param durationLimit
	 * @param sizeLimit
	 * @return
	 */
	public static MediaRecorder startRecordingAudio(Context context, int durationLimit, int sizeLimit)
	{
		// Returns null when setup fails; the caller keeps the returned recorder and passes it to
		// stopRecordingAudio.
		MediaRecorder mediaRecorder = null;
		
		try
		{
			// Create new MediaRecorder object and basic settings
			mediaRecorder = new MediaRecorder();    
			// MediaRecorder requires this order: source, then format, then encoder, then output
			// file, then prepare.
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			// Set output file
			mediaRecorder.setOutputFile(AndroidUtil.getRecorderAudioFile(context, true).getAbsolutePath());
			// User's criterion, determines whether the recording will automatically limits
			if (durationLimit != 0)
			{
				mediaRecorder.setMaxDuration(durationLimit);
			}
			if (sizeLimit != 0)
			{
				mediaRecorder.setMaxFileSize(sizeLimit);
			}
			// Prepare and start the recording
			mediaRecorder.prepare();
			mediaRecorder.start();    
		}
		catch (Exception e)
		{
			AndroidUtil.logException(e);
			// The recorder is released on failure, so it holds neither the microphone nor native
			// resources.
			if (mediaRecorder != null)
			{
				mediaRecorder.release();
			}
			mediaRecorder = null;
		}
		
		return mediaRecorder;
	}
	
	public static void stopRecordingAudio(MediaRecorder pMediaRecorder)
	{
		if (pMediaRecorder != null)
		{
			// stop() throws if recording never produced any data; the recorder is released either way.
			try
			{
				pMediaRecorder.stop();
			}
			catch (RuntimeException e)
			{
				AndroidUtil.logException(e);
			}
			pMediaRecorder.release();
		}
	}
	
	public static MediaPlayer startPlayingAudio(File pAudioFile)
	{
		MediaPlayer mediaPlayer = null;
		
		try
		{
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// The descriptor is only needed while setDataSource runs, so the stream can be closed
			// right after.
			FileInputStream dummyFIS = new FileInputStream(pAudioFile);
			mediaPlayer.setDataSource(dummyFIS.getFD());
			dummyFIS.close();
			
			mediaPlayer.prepare();
			mediaPlayer.start();
		}
		catch (Exception e)
		{
			AndroidUtil.logException(e);
			if (mediaPlayer != null)
			{
				mediaPlayer.release();
			}
			mediaPlayer = null;
		}
		
		return mediaPlayer;
	}
	
	public static MediaPlayer startPlayingAudioInAsset(Context context, String pAudioFile, int startOffset)
	{
		MediaPlayer mediaPlayer = null;
		
		try
		{
			AssetFileDescriptor assetFileDescriptor = context.getAssets().openFd(pAudioFile);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// The offset and length are required because an asset lives inside the APK, and the
			// descriptor covers the whole package file.
			mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
			assetFileDescriptor.close();
			mediaPlayer.prepare();
			// The offset is in milliseconds; values of 0 or less play from the start.
			if (startOffset > 0)
			{
				mediaPlayer.seekTo(startOffset);
			}
			mediaPlayer.start();
		}
		catch (Exception e)
		{
			AndroidUtil.logException(e);
			if (mediaPlayer != null)
			{
				mediaPlayer.release();
			}
			mediaPlayer = null;
		}
		
		return mediaPlayer;
	}
	
	public static void pausePlayingAudio(MediaPlayer pMediaPlayer)
	{
		if (pMediaPlayer != null)
		{
			pMediaPlayer.pause();
		}
	}
	
	public static void resumePlayingAudio(MediaPlayer pMediaPlayer)
	{
		if (pMediaPlayer != null)
		{
			pMediaPlayer.start();
		}
	}
	
	public static void stopPlayingAudio(MediaPlayer pMediaPlayer)
	{
		if (pMediaPlayer != null)
		{
			pMediaPlayer.stop();
			pMediaPlayer.release();
		}
	}
}
