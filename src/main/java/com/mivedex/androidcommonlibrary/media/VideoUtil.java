package com.mivedex.androidcommonlibrary.media;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.mivedex.androidcommonlibrary.AndroidUtil;

import java.io.File;

/**
 * Utility class for handling Video-related stuff
 * 
 */
public class VideoUtil
{
	/**
	 * Get Bitmap thumbnail for the video that located in supplied absolute path
	 * 
	 * @param pVideoFile
	 * @return Bitmap thumbnail of selected video, return null if no video or exception thrown
	 */
	public static Bitmap getVideoThumbnail(File pVideoFile)
	{
		// MINI_KIND asks for the smaller thumbnail size; the result is null if the frame cannot be
		// extracted.
		return ThumbnailUtils.createVideoThumbnail(pVideoFile.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
	}
	
	/**
	 * Get Bitmap thumbnail for the video that the supplied Uri points to
	 * 
	 * @param context
	 * @param pVideoUri
	 * @return
	 */
	public static Bitmap getVideoThumbnail(Context context, Uri pVideoUri)
	{
		return ThumbnailUtils.createVideoThumbnail(AndroidUtil.getRealVideoPath(context, pVideoUri), MediaStore.Images.Thumbnails.MINI_KIND);
	}
	
	/**
	 * Add video to Media Content Provider
	 * 
	 * @param context
	 * @param pVideoFile - The file to be added
	 * @param pVideoTitle - The title for the video
	 * @return URI for the added video
	 */
	public static Uri addVideoToGallery(Context context, File pVideoFile, String pVideoTitle)
	{
		//Video related preparation
		ContentValues valuesVideoInGallery = new ContentValues(3);
		valuesVideoInGallery.put(MediaStore.Images.Media.TITLE, pVideoTitle);
		// These columns come from MediaStore.Images but name the same columns as their Video
		// equivalents, and the MIME type is fixed at video/3gp.
		valuesVideoInGallery.put(MediaStore.Images.ImageColumns.MIME_TYPE, "video/3gp");
		valuesVideoInGallery.put(MediaStore.Video.Media.DATA, pVideoFile.getAbsolutePath());
		//Insert back to Content Resolver
		return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, valuesVideoInGallery);
	}
	
	/**
	 * Remove video from Media Content Provider
	 * @param context
	 * @param pVideoFile - The file to be deleted
	 */
	public static int removeVideoFromGallery(Context context, File pVideoFile)
	{
		String mSelectionClause = MediaStore.Video.Media.DATA + " = ?";
		String[] mSelectionArgs = new String[] { pVideoFile.getAbsolutePath() };
		// Matches rows by exact absolute path and returns the number of rows deleted, 0 if none
		// match.
		return context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mSelectionClause, mSelectionArgs);
	}
	
	/**
	 * Rename existing Video within the Media Content Provider
	 * 
	 * @param context
	 * @param oldAbsolutePath - the path of the old file to be replaced
	 * @param newVideoFile - the new file to be added into the Gallery
	 * @return
	 */
	public static int renameVideoInGallery(Context context, String oldAbsolutePath, File newVideoFile)
	{
		String mSelectionClause = MediaStore.Video.Media.DATA + " = ?";
		String[] mSelectionArgs = new String[] { oldAbsolutePath };
		ContentValues values = new ContentValues(1);
		values.put(MediaStore.Video.Media.DATA, newVideoFile.getAbsolutePath());
		// Only the DATA path column is changed; title and other columns keep their old values.
		// Returns the number of rows updated.
		return context.getContentResolver().update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values, mSelectionClause, mSelectionArgs);
	}
}
