package com.mivedex.androidcommonlibrary.io;

import android.webkit.MimeTypeMap;

import com.mivedex.androidcommonlibrary.AndroidUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class FileUtil {

	private static final String TAG = "FileUtil";

	/**
	 * Captured once at class load, so size strings keep the grouping and decimal style of that
	 * locale even if the default changes later.
	 */
	private static final Locale LOCALE = Locale.getDefault();
	/**
	 * All operands are int; 1024^3 = 1073741824 still fits in an int, so there is no overflow
	 * before widening.
	 */
	private static final long ONE_GB = 1024 * 1024 * 1024;
	private static final long ONE_MB = 1024 * 1024;
	private static final long ONE_KB = 1024;
	/**
	 * The , flag adds locale grouping, e.g. 1000 gives "1,000B".
	 */
	private static final String B = "%1$,dB";
	private static final String KB = "%1$,.2fKB";
	private static final String MB = "%1$,.2fMB";
	private static final String GB = "%1$,.2fGB";

	public static final String GENERAL_MIME_TYPE = "*/*";

	/**
	 * Fallback MIME types by file extension.
	 */
	private static HashMap<String, String> mMimeTypes;
	static {
		mMimeTypes = new HashMap<String, String>();

		// Maps the empty extension, which getFileExtension returns for names without one.
		mMimeTypes.put("", "*/*");

		/* image */
		mMimeTypes.put("png", "image/png");
		mMimeTypes.put("gif", "image/gif");
		mMimeTypes.put("jpg", "image/jpg");
		mMimeTypes.put("jpeg", "image/jpeg");
		mMimeTypes.put("bmp", "image/bmp");

		/* audio */
		mMimeTypes.put("mp3", "audio/mp3");
		mMimeTypes.put("wav", "audio/wav");
		mMimeTypes.put("ogg", "audio/x-ogg");
		mMimeTypes.put("mid", "audio/mid");
		mMimeTypes.put("midi", "audio/midi");
		mMimeTypes.put("amr", "audio/AMR");
		mMimeTypes.put("aac", "audio/aac");
		mMimeTypes.put("rm", "audio/x-pn-realaudio");

		/* video */
		mMimeTypes.put("mpeg", "video/mpeg");
		mMimeTypes.put("3gp", "video/3gpp");
		mMimeTypes.put("avi", "video/x-msvideo");
		mMimeTypes.put("rmvb", "video/x-pn-realvideo");
		mMimeTypes.put("mp4", "video/mp4");
		mMimeTypes.put("ts", "video/mp2t");
		mMimeTypes.put("mkv", "video/x-matroska");
		mMimeTypes.put("swf", "*/swf");

		/* application */
		mMimeTypes.put("jar", "application/java-archive");
		mMimeTypes.put("zip", "application/zip");
		mMimeTypes.put("rar", "application/x-rar-compressed");
		mMimeTypes.put("gz", "application/gzip");

		/* text */
		mMimeTypes.put("htm", "text/html");
		mMimeTypes.put("html", "text/html");
		mMimeTypes.put("php", "text/php ");
		mMimeTypes.put("txt", "text/plain");
		mMimeTypes.put("csv", "text/csv");
		mMimeTypes.put("xml", "text/xml");
		mMimeTypes.put("epub", "application/epub+zip");

		/* additional */
		mMimeTypes.put("apk", "application/vnd.android.package-archive");

	} // end static

	/**
	 * Get the file name by it's absolute path.
	 * @param absolutePathname absolute path
	 * @return file name
	 */
	public static String getFileNameByAbsolutePath(String absolutePathname) {
		String result = "";

		// A path ending in the separator, or containing none, gives "".
		final int index = absolutePathname.lastIndexOf(File.separator);
		if ((index >= 0) && (index < (absolutePathname.length() - 1)))
			result = absolutePathname.substring(index + 1);

		return result;
	}

	/**
	 * Get the file size string of a file.
	 * @param length file size
	 * @return file size string
	 */
	public static String getSizeString(long length) {
		String result = null;

		// Uses binary units, e.g. 1536 gives "1.50KB" and 1048576 gives "1.00MB".
		if (length >= ONE_GB)
			result = String.format(LOCALE, GB, (float) length / ONE_GB);
		else if (length >= ONE_MB)
			result = String.format(LOCALE, MB, (float) length / ONE_MB);
		else if (length >= ONE_KB)
			result = String.format(LOCALE, KB, (float) length / ONE_KB);
		else
			result = String.format(LOCALE, B, length);

		return result;
	}

	/**
	 * Get the file extension of a file.
	 * @param file file object
	 * @return file extension
	 */
	public static String getFileExtension(File file) {
		String result = "";

		final String fileName = file.getName();
		final int index = fileName.lastIndexOf(".");
		// index > 0 treats a leading dot as no extension, so ".bashrc" gives "" and "a." also
		// gives "".
		if ((index > 0) && (index < (fileName.length() - 1)))
			result = fileName.substring(index + 1);

		return result;
	}

	/**
	 * Get the MIME type of a file.
	 * @param file file object
	 * @return MIME type
	 */
	public static String getFileMimeType(File file) {
		return getExtensionMimeType(getFileExtension(file));
	}

	/**
	 * Get the MIME type of a file extension.
	 * @param fileExtension file extension
	 * @return MIME type
	 */
	public static String getExtensionMimeType(String fileExtension) {
		String result = null;

		// The platform map is tried first with a lower-cased extension; the fallback table is
		// consulted only when it has no entry.
		result = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase(Locale.US));

		if (result == null) {
			// This lookup uses the extension's original case, so "PNG" matches only if the
			// platform map knows it.
			String value = mMimeTypes.get(fileExtension);

			if (value != null)
				result = value;
			else
				result = GENERAL_MIME_TYPE;
		}

		return result;
	}

	/**
	 * Get the MIME type category. e.g. MIME type "audio/ogg" has category "audio".
	 * @param file file object
	 * @return MIME type category
	 */
	public static String getFileMimeTypeCategory(File file) {
		final String mimeType = getFileMimeType(file);
		// Relies on every returned type containing '/'; without one, indexOf returns -1 and
		// substring throws.
		return mimeType.substring(0, mimeType.indexOf("/"));
	}

	/**
	 * Determine whether a file is an image file.
	 * @param file file object
	 * @return whether a file is an image file
	 */
	public static boolean isImageFile(File file) {
		return getFileMimeType(file).startsWith("image");
	}

	/**
	 * Determine whether a file is an audio file.
	 * @param file file object
	 * @return whether a file is an audio file
	 */
	public static boolean isAudioFile(File file) {
		return getFileMimeType(file).startsWith("audio");
	}

	/**
	 * Determine whether a file is a video file.
	 * @param file file object
	 * @return whether a file is a video file
	 */
	public static boolean isVideoFile(File file) {
		return getFileMimeType(file).startsWith("video");
	}

	/**
	 * Check whether all files have the same MIME type.
	 * @param files list of files
	 * @return whether all files have the same MIME type
	 */
	public static boolean isAllSameMimeType(List<File> files) {
		// An empty list returns true, and so does a single file.
		String expectedMimeType = null;

		for (File file : files) {
			final String mimeType = getFileMimeType(file);
			if (expectedMimeType == null) {
				expectedMimeType = mimeType;
			} else if (!mimeType.equals(expectedMimeType)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Check whether all files have the same MIME type category.
	 * @param files list of files
	 * @return whether all files have the same MIME type category
	 */
	public static boolean isAllSameMimeTypeCategory(List<File> files) {
		String expectedMimeTypeCategory = null;

		for (File file : files) {
			final String mimeTypeCategory = getFileMimeTypeCategory(file);
			if (expectedMimeTypeCategory == null) {
				expectedMimeTypeCategory = mimeTypeCategory;
			} else if (!mimeTypeCategory.equals(expectedMimeTypeCategory)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Copy a file to a destination directory.
	 * @param source file to be copied
	 * @param destination destination directory of the file
	 * @return file object indicating the new file copy
	 */
	public static File copyFile(File source, File destination) {
		boolean isSuceeded = false;

		Process process = null;
		try {
			// Built only for the log; the command itself receives its arguments separately and
			// does not go through a shell.
			final String cmdCopyFile = "cp -RLP " + source.getAbsolutePath() + " " + destination.getAbsolutePath();
			AndroidUtil.logDebug(TAG, cmdCopyFile);
			process = new ProcessBuilder().command("cp", "-RLP", source.getAbsolutePath(), destination.getAbsolutePath()).redirectErrorStream(true).start();
			// waitFor blocks the calling thread, so these methods belong off the main thread.
			final int exitValue = process.waitFor(); // The current thread waits, until the process has terminated.
			isSuceeded = (exitValue == 0);
			AndroidUtil.logProcess(TAG, process);
		} catch (Exception ex) {
			isSuceeded = false;
			AndroidUtil.logException(ex);
		} finally {
			if (process != null) {
				// Always destroyed, including after a normal exit.
				process.destroy();
			}
		}

		// The returned path assumes destination is a directory; the file's existence there is not
		// checked.
		return isSuceeded ? new File(destination.getAbsolutePath() + File.separator + source.getName()) : null;
	}

	/**
	 * Move a file to a destination directory. 
	 * @param source file to be moved
	 * @param destination destination directory of the file
	 * @return file object indicating the moved file
	 */
	public static File moveFile(File source, File destination) {
		boolean isSuceeded = false;

		Process process = null;
		try {
			final String cmdMoveFile = "mv " + source.getAbsolutePath() + " " + destination.getAbsolutePath();
			AndroidUtil.logDebug(TAG, cmdMoveFile);
			process = new ProcessBuilder().command("mv", source.getAbsolutePath(), destination.getAbsolutePath()).redirectErrorStream(true).start();
			final int exitValue = process.waitFor(); // The current thread waits, until the process has terminated.
			isSuceeded = (exitValue == 0);
			AndroidUtil.logProcess(TAG, process);
		} catch (Exception ex) {
			isSuceeded = false;
			AndroidUtil.logException(ex);
		} finally {
			if (process != null) {
				process.destroy();
			}
		}

		return isSuceeded ? new File(destination.getAbsolutePath() + File.separator + source.getName()) : null;
	}

	/**
	 * Rename a file.
	 * @param source file to be renamed
	 * @param newFileName new file name
	 * @return file object indicating the renamed file
	 */
	public static File renameFile(File source, String newFileName) {
		boolean isSuceeded = false;

		Process process = null;
		try {
			// A file with no parent yields "null" in the target path.
			final String cmdRenameFile = "mv " + source.getAbsolutePath() + " " + source.getParent() + File.separator + newFileName;
			AndroidUtil.logDebug(TAG, cmdRenameFile);
			process = new ProcessBuilder().command("mv", source.getAbsolutePath(), source.getParent() + File.separator + newFileName).redirectErrorStream(true).start();
			final int exitValue = process.waitFor(); // The current thread waits, until the process has terminated.
			isSuceeded = (exitValue == 0);
			AndroidUtil.logProcess(TAG, process);
		} catch (Exception ex) {
			isSuceeded = false;
			AndroidUtil.logException(ex);
		} finally {
			if (process != null) {
				process.destroy();
			}
		}

		return isSuceeded ? new File(source.getParent() + File.separator + newFileName) : null;
	}

	/**
	 * Create a folder.
	 * @param parentFolder parent folder
	 * @param folderName folder name
	 * @return whether this folder is created successfully
	 */
	public static boolean createFolder(File parentFolder, String folderName) {
		boolean isSuceeded = false;

		Process process = null;
		try {
			final String cmdCreateFolder = "mkdir -p " + parentFolder.getAbsolutePath() + File.separator + folderName;
			AndroidUtil.logDebug(TAG, cmdCreateFolder);
			// With -p the exit code is also 0 when the folder already exists.
			process = new ProcessBuilder().command("mkdir", "-p", parentFolder.getAbsolutePath() + File.separator + folderName).redirectErrorStream(true).start();
			final int exitValue = process.waitFor(); // The current thread waits, until the process has terminated.
			isSuceeded = (exitValue == 0);
			AndroidUtil.logProcess(TAG, process);
		} catch (Exception ex) {
			isSuceeded = false;
			AndroidUtil.logException(ex);
		} finally {
			if (process != null) {
				process.destroy();
			}
		}

		return isSuceeded;
	}

	/**
	 * Delete a file by running "rm -rf".
	 * @param file file to be deleted
	 * @return whether the file has been deleted
	 */
	public static boolean deleteFileVA(File file) {
		boolean isSuceeded = false;

		Process process = null;
		try {
			final String cmdDeleteFile = "rm -rf " + file.getAbsolutePath();
			AndroidUtil.logDebug(TAG, cmdDeleteFile);
			// -rf removes directories recursively and returns 0 even when the path does not exist.
			process = new ProcessBuilder().command("rm", "-rf", file.getAbsolutePath()).redirectErrorStream(true).start();
			final int exitValue = process.waitFor(); // The current thread waits, until the process has terminated.
			isSuceeded = (exitValue == 0);
			AndroidUtil.logProcess(TAG, process);
		} catch (Exception ex) {
			isSuceeded = false;
			AndroidUtil.logException(ex);
		} finally {
			if (process != null) {
				process.destroy();
			}
		}

		return isSuceeded;
	}

	/**
	 * Delete a list of files.
	 * @param files files to be deleted
	 * @return whether the files have been deleted successfully
	 */
	public static boolean deleteFiles(List<File> files) {
		boolean isSuceeded = true;

		// Short-circuit: after the first failure deleteFileVB is no longer called, so the
		// remaining files are left in place.
		for (File file : files)
			isSuceeded = (isSuceeded && deleteFileVB(file));

		return isSuceeded;
	}

	/**
	 * Delete a file or a directory recursively.
	 * @param file file to be deleted
	 * @return whether the file has been deleted
	 */
	public static boolean deleteFileVB(File file) {
		// Stays false for null, nonexistent, or special files, and for a directory that cannot be
		// listed.
		boolean isSuceeded = false;

		if (file != null) {
			if (file.exists()) {
				if (file.isFile()) { // Delete the file.
					isSuceeded = file.delete();
				} else if (file.isDirectory()) { // Go into the sub-directory. (Recursive algorithm!)
					final File[] files = file.listFiles();
					if (files != null) {
						if (files.length > 0) {
							isSuceeded = true;
							for (File tFile : files) {
								// Once a child fails, the remaining children are skipped and the
								// directory itself is kept.
								isSuceeded = (isSuceeded && deleteFileVB(tFile));
							} // end for
							if (isSuceeded) {
								isSuceeded = file.delete();
							}
						} else { // The folder is empty.
							isSuceeded = file.delete();
						}
					}
				} // end if (file.isFile())
			} // end if (file.exists())
		}

		return isSuceeded;
	}

} // end public class FileUtil
