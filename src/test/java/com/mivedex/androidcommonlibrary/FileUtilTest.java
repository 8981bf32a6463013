/*
 * Checks path and size formatting, extension and MIME lookups, and the copy, move, rename, create
 * and delete operations, including a deletion task whose callback arrives through the main looper.
 * Each test works in a "files" folder under the app's cache, created before every test, and fills
 * it with zero-filled files of a chosen size.
 */
package com.mivedex.androidcommonlibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mivedex.androidcommonlibrary.io.DeleteFilesTask;
import com.mivedex.androidcommonlibrary.io.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** File names, sizes, types and operations. */
@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {
	File dir;

	@Before
	public void folder() {
		dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "files");
		dir.mkdirs();
	}

	/**
	 * Writes size zero bytes, so a copy can be checked by its length alone.
	 */
	static File file(File folder, String name, int size) throws Exception {
		File file = new File(folder, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[size]);
		}
		return file;
	}

	@Test
	public void namesAndSizeStringsAtEachUnitsBorder() {
		assertEquals("clip.mp4", FileUtil.getFileNameByAbsolutePath("/sdcard/Movies/clip.mp4"));
		// The name is whatever follows the last slash, and it is empty when the path ends in a
		// slash.
		assertEquals("", FileUtil.getFileNameByAbsolutePath("/sdcard/Movies/"));
		// Up to 1023 the count is shown in bytes with a grouping separator; from 1024 on, each
		// unit shows two decimals, e.g. 1536 / 1024 = 1.5 gives "1.50KB".
		assertEquals("1,023B", FileUtil.getSizeString(1023));
		assertEquals("1.00KB", FileUtil.getSizeString(1024));
		assertEquals("1.50KB", FileUtil.getSizeString(1536));
		assertEquals("1.00MB", FileUtil.getSizeString(1024 * 1024));
		assertEquals("1.00GB", FileUtil.getSizeString(1024L * 1024 * 1024));
		// 3 GB is 3221225472, which is above Integer.MAX_VALUE, so the size must be handled as a
		// long.
		assertEquals("3.00GB", FileUtil.getSizeString(3L * 1024 * 1024 * 1024));
	}

	@Test
	public void extensionsMimeTypesAndTheirFallbackTable() {
		assertEquals("mp4", FileUtil.getFileExtension(new File("a.b.mp4")));
		// A name that is only a leading dot plus text, or that ends in a dot, gives no extension.
		assertEquals("", FileUtil.getFileExtension(new File(".bashrc")));
		assertEquals("", FileUtil.getFileExtension(new File("a.")));
		assertEquals("video/mp4", FileUtil.getFileMimeType(new File("clip.mp4")));
		assertEquals("video/x-pn-realvideo", FileUtil.getFileMimeType(new File("clip.rmvb")));
		assertEquals("application/vnd.android.package-archive", FileUtil.getFileMimeType(new File("app.apk")));
		assertEquals("*/*", FileUtil.getFileMimeType(new File("README")));
		assertEquals("*/*", FileUtil.getFileMimeType(new File("data.unknownext")));
		// The category is the part of the MIME type before the slash, so mp4 and mkv both count as
		// video.
		assertEquals("video", FileUtil.getFileMimeTypeCategory(new File("clip.mkv")));
		assertTrue(FileUtil.isVideoFile(new File("clip.3gp")));
		assertTrue(FileUtil.isAudioFile(new File("song.mp3")));
		assertTrue(FileUtil.isImageFile(new File("photo.png")));
		assertFalse(FileUtil.isImageFile(new File("clip.mp4")));

		File mp4 = new File("a.mp4"), mkv = new File("b.mkv"), png = new File("c.png");
		assertTrue(FileUtil.isAllSameMimeType(Arrays.asList(mp4, new File("d.mp4"))));
		assertFalse(FileUtil.isAllSameMimeType(Arrays.asList(mp4, mkv)));
		assertTrue(FileUtil.isAllSameMimeTypeCategory(Arrays.asList(mp4, mkv)));
		assertFalse(FileUtil.isAllSameMimeTypeCategory(Arrays.asList(mp4, png)));
	}

	@Test
	public void copyMoveRenameCreateFolderAndDelete() throws Exception {
		File source = file(dir, "a.txt", 10);
		// One call creates both nested levels, so the copy and move targets exist.
		assertTrue(FileUtil.createFolder(dir, "sub/deeper"));
		File sub = new File(dir, "sub");
		// Copying into a folder keeps the source name and size and leaves the source in place.
		File copy = FileUtil.copyFile(source, sub);
		assertEquals(new File(sub, "a.txt"), copy);
		assertEquals(10, copy.length());
		assertTrue(source.exists());

		File moved = FileUtil.moveFile(source, new File(sub, "deeper"));
		assertEquals(new File(sub, "deeper/a.txt"), moved);
		assertFalse(source.exists());
		assertTrue(moved.exists());
		File renamed = FileUtil.renameFile(moved, "b.txt");
		assertTrue(renamed.exists());
		assertFalse(moved.exists());
		// Renaming a file that doesn't exist gives null rather than a file.
		assertNull(FileUtil.renameFile(new File(dir, "missing.txt"), "c.txt"));

		// recursive delete in Java, then with the shell
		assertTrue(FileUtil.deleteFileVB(sub));
		assertFalse(sub.exists());
		// deleteFileVB reports false for a path that was never there.
		assertFalse(FileUtil.deleteFileVB(new File(dir, "missing")));
		File shellSub = new File(dir, "shell");
		shellSub.mkdirs();
		file(shellSub, "x", 1);
		assertTrue(FileUtil.deleteFileVA(shellSub));
		assertFalse(shellSub.exists());
	}

	@Test
	public void deleteFilesTaskReportsTheCount() throws Exception {
		File a = file(dir, "a", 1), b = file(dir, "b", 1);
		// -1 means the callback has not run yet, since a real result is a count of 0 or more.
		final int[] deleted = {-1};
		new DeleteFilesTask(new DeleteFilesTask.Callbacks() {
			@Override
			public void onFilesDeleted(int result) {
				deleted[0] = result;
			}
		}).execute(Arrays.asList(a, b));
		// The callback arrives asynchronously through the main looper, so this polls up to 100
		// times, 20 ms apart (about 2 s), and idles the looper each time so the posted callback
		// can run.
		for (int i = 0; i < 100 && deleted[0] < 0; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, deleted[0]);
		assertFalse(a.exists() || b.exists());
		// one that cannot be deleted makes the whole list fail
		assertFalse(FileUtil.deleteFiles(Arrays.asList(file(dir, "c", 1), new File(dir, "missing"))));
	}
}
