/*
 * Gathers the library's helpers behind static methods: almost every method hands its arguments
 * unchanged to a static method of another util class, usually of the same name, and returns that
 * method's result, so the behaviour lives there. The last three methods do their own work with the
 * platform: formatting a calendar's instant as text, drawing a drawable into a new bitmap, and
 * rotating a bitmap. No fields are kept, so calls may come in any order.
 */
package com.mivedex.androidcommonlibrary;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;

import com.mivedex.androidcommonlibrary.general.DigestUtil;
import com.mivedex.androidcommonlibrary.io.FileUtil;
import com.mivedex.androidcommonlibrary.io.ObbUtil;
import com.mivedex.androidcommonlibrary.log.LogUtil;
import com.mivedex.androidcommonlibrary.media.VideoUtil;
import com.mivedex.androidcommonlibrary.system.EnvironmentUtil;
import com.mivedex.androidcommonlibrary.system.OpenAndShareUtil;
import com.mivedex.androidcommonlibrary.system.ShellCommandUtil;
import com.mivedex.androidcommonlibrary.system.UnitUtil;
import com.mivedex.androidcommonlibrary.ui.NotificationUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static front of the library: each member hands on to the util class that does the work.
 */
public class AndroidUtil {

	// LogUtil
	public static void setDebugMode(boolean isDebugMode) {
		LogUtil.setDebugMode(isDebugMode);
	}

	public static void logDebug(String pTag, String pMessage) {
		LogUtil.logDebug(pTag, pMessage);
	}

	public static void logException(Exception pException) {
		LogUtil.logException(pException);
	}

	public static void logIntent(String pTag, Intent pIntent) {
		LogUtil.logIntent(pTag, pIntent);
	}

	public static void logProcess(String pTag, Process process) {
		LogUtil.logProcess(pTag, process);
	}

	// FileUtil
	public static String getFileNameByAbsolutePath(String absolutePathname) {
		return FileUtil.getFileNameByAbsolutePath(absolutePathname);
	}

	public static String getSizeString(long length) {
		// The length is a long, so sizes above 2 GB reach FileUtil without being cut to an int.
		return FileUtil.getSizeString(length);
	}

	public static String getFileMimeType(File file) {
		return FileUtil.getFileMimeType(file);
	}

	public static String getMimeTypeCategory(File file) {
		// Forwards to getFileMimeTypeCategory; the name here leaves out "File", but the result is
		// FileUtil's unchanged.
		return FileUtil.getFileMimeTypeCategory(file);
	}

	public static boolean isAllSameMimeType(List<File> files) {
		return FileUtil.isAllSameMimeType(files);
	}

	public static boolean isAllSameMimeTypeCategory(List<File> files) {
		return FileUtil.isAllSameMimeTypeCategory(files);
	}

	public static File moveFile(File source, File destination) {
		return FileUtil.moveFile(source, destination);
	}

	public static File renameFile(File source, String newFileName) {
		return FileUtil.renameFile(source, newFileName);
	}

	public static boolean deleteFiles(List<File> files) {
		return FileUtil.deleteFiles(files);
	}

	// DigestUtil
	public static String convertByteArrayToHexString(byte[] bytes) {
		// DigestUtil also has getMD5String, which CachesTest uses to predict the file names of the
		// disk caches.
		return DigestUtil.convertByteArrayToHexString(bytes);
	}

	// ObbUtil
	public static boolean isFileObbExist(Context context, int versionNumber) {
		return ObbUtil.isFileObbExist(context, versionNumber);
	}

	public static void copyAssetObbToFileObb(Context context, int versionNumber, ObbUtil.ObbUtilCallbacks obbUtilCallbacks) {
		// Nothing is returned here; whatever ObbUtil reports reaches the caller only through
		// obbUtilCallbacks.
		ObbUtil.copyAssetObbToFileObb(context, versionNumber, obbUtilCallbacks);
	}

	public static StorageManager mountOBB(Context context, int versionNumber, String key, OnObbStateChangeListener listener) {
		// unmountOBB takes a StorageManager as well, so a caller can keep the one returned here
		// and hand it back with the same versionNumber.
		return ObbUtil.mountOBB(context, versionNumber, key, listener);
	}

	public static void unmountOBB(Context context, int versionNumber, StorageManager storageManager, OnObbStateChangeListener listener) {
		ObbUtil.unmountOBB(context, versionNumber, storageManager, listener);
	}

	// ShellCommandUtil
	public static Process executeShellCommand(String... command) {
		// Varargs: the command and its arguments go on to ShellCommandUtil as one String array.
		return ShellCommandUtil.executeShellCommand(command);
	}

	public static ShellCommandUtil.ShellCommandResult getShellCommandResult(Process process) {
		return ShellCommandUtil.getShellCommandResult(process);
	}

	public static ShellCommandUtil.ShellCommandResult getShellCommandResult(String... command) {
		// Overload that takes the command itself instead of a Process already started by
		// executeShellCommand.
		return ShellCommandUtil.getShellCommandResult(command);
	}

	public static int getProcessId(String processName) {
		return ShellCommandUtil.getProcessId(processName);
	}

	// EnvironmentUtil
	public static String getApplicationCacheDir(Context context) {
		return EnvironmentUtil.getApplicationCacheDir(context);
	}

	public static String getApplicationFileName(Context context, String filesType, String dirName, String fileName) {
		return EnvironmentUtil.getApplicationFileName(context, filesType, dirName, fileName);
	}

	public static String getPublicFileName(String filesType, String dirName, String fileName) {
		return EnvironmentUtil.getPublicFileName(filesType, dirName, fileName);
	}

	public static File getRecorderAudioFile(Context context, boolean resetFile) {
		return EnvironmentUtil.getRecorderAudioFile(context, resetFile);
	}

	public static File getCameraImageFile(Context context, boolean resetFile) {
		return EnvironmentUtil.getCameraImageFile(context, resetFile);
	}

	public static File getCameraVideoFile(Context context, boolean resetFile) {
		return EnvironmentUtil.getCameraVideoFile(context, resetFile);
	}

	public static String getRealVideoPath(Context context, Uri uri) {
		return EnvironmentUtil.getRealVideoPath(context, uri);
	}

	// UnitUtil
	public static int dpToPx(int dp) {
		// Takes no Context, unlike most calls here; DeviceTest shows 10 dp giving 30 px at xxhdpi.
		return UnitUtil.dpToPx(dp);
	}

	// VideoUtil
	public static Bitmap getVideoThumbnail(File pVideoFile) {
		return VideoUtil.getVideoThumbnail(pVideoFile);
	}

	public static Uri addVideoToGallery(Context context, File pVideoFile, String pVideoTitle) {
		return VideoUtil.addVideoToGallery(context, pVideoFile, pVideoTitle);
	}

	public static int removeVideoFromGallery(Context context, File pVideoFile) {
		return VideoUtil.removeVideoFromGallery(context, pVideoFile);
	}

	public static int renameVideoInGallery(Context context, String oldAbsolutePath, File newVideoFile) {
		return VideoUtil.renameVideoInGallery(context, oldAbsolutePath, newVideoFile);
	}

	// OpenAndShareUtil
	public static void shareText(Context context, String subject, String text) {
		OpenAndShareUtil.shareText(context, subject, text);
	}

	public static void shareFiles(Context context, List<File> files) {
		OpenAndShareUtil.shareFiles(context, files);
	}

	public static void openFile(Context context, File file) {
		OpenAndShareUtil.openFile(context, file);
	}

	// NotificationUtil
	public static void showNotification(Context context, String ticker, String title, String text, int iconSmall,
			int notificationId, Intent intentResult,
			boolean autoCancel, boolean useLight, boolean useSound, boolean useVibration) {
		// Each argument goes on unchanged and in the same order.
		NotificationUtil.showNotification(context, ticker, title, text, iconSmall, notificationId, intentResult,
				autoCancel, useLight, useSound, useVibration);
	}

	public static void showProgressNotification(Context context, String ticker, String title, String text, int iconSmall,
			int notificationId, Intent intentResult, int max, int progress) {
		NotificationUtil.showProgressNotification(context, ticker, title, text, iconSmall, notificationId, intentResult,
				max, progress);
	}

	public static void showTimeNotification(Context context, String ticker, String title, String text, int iconSmall,
			int notificationId, Intent intentResult, Intent intentAction2, Intent intentAction3, Intent intentAction4,
			int max, int progress, boolean displayElapsed) {
		// Only the form with three action intents is offered here; DeviceTest also calls shorter
		// NotificationUtil overloads that this class does not forward.
		NotificationUtil.showTimeNotification(context, ticker, title, text, iconSmall, notificationId, intentResult,
				intentAction2, intentAction3, intentAction4, max, progress, displayElapsed);
	}

	public static void hideNotification(Context context, int notificationId) {
		NotificationUtil.hideNotification(context, notificationId);
	}

	// Own work
	/**
	 * The calendar's time in the given pattern, in the given time zone (the default zone when
	 * timeZoneId is null)
	 */
	public static String format(GregorianCalendar calendar, String timeZoneId, String pattern) {
		// Locale.US keeps digits and any month or day names in the pattern the same whatever the
		// device locale is.
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
		// TimeZone.getTimeZone returns GMT for an id it does not know rather than failing, so a
		// misspelt id formats in GMT.
		sdf.setTimeZone(timeZoneId == null ? TimeZone.getDefault() : TimeZone.getTimeZone(timeZoneId));
		// Only the instant is taken from the calendar; its own zone is ignored. For example, a
		// calendar at 12:00 UTC with "HH:mm" and "Asia/Tokyo" gives "21:00".
		return sdf.format(calendar.getTime());
	}

	/**
	 * A bitmap of the drawable's intrinsic size, at least 1 x 1, with the drawable drawn on it
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		// A drawable with no intrinsic size, such as a ColorDrawable, reports -1; Math.max lifts
		// that to 1, because createBitmap throws on a width or height of zero or less. ARGB_8888
		// keeps the drawable's transparency.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Bounds must be set before draw, or the drawable draws into whatever bounds it had
		// before. Stretching them to the canvas fills the whole bitmap, and it also leaves the
		// drawable's bounds changed for anyone else who uses it.
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * The bitmap turned by the given degrees
	 */
	public static Bitmap getRotatedBitmap(Bitmap bitmap, float degrees) {
		Matrix matrix = new Matrix();
		// postRotate turns about the origin; createBitmap with this matrix sizes the result to the
		// rotated bounds, so 90 degrees on a 100 x 40 bitmap gives 40 x 100.
		matrix.postRotate(degrees);
		// filter true smooths pixels at angles that are not multiples of 90. At 0 degrees the
		// matrix is the identity, and for an immutable source createBitmap may return the source
		// object itself rather than a copy.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
