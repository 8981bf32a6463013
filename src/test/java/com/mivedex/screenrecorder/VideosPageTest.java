/*
 * Exercises the videos page of MainActivity against real files. Setup calls
 * GalleryProvider.register, writes three zero-filled mp4 files of different sizes into the movies
 * folder, adds each to the gallery and then opens the page. Tests read the grid through its
 * adapter, start the contextual action mode with a long press, and take that mode out of the shown
 * fragment by reflection. They then pick its menu items and check the files, the gallery's paths,
 * the static bitmap caches on MainApplication and the intents the activity started. The caches are
 * filled before the adapter builds an item, so they decide where each thumbnail comes from.
 */
package com.mivedex.screenrecorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v7.view.ActionMode;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivedex.androidcommonlibrary.AndroidUtil;
import com.mivedex.androidcommonlibrary.UiComponentsTest;
import com.mivedex.androidcommonlibrary.framework.BaseApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

/** Review, share, delete and rename, from the home page's way in. */
@RunWith(RobolectricTestRunner.class)
public class VideosPageTest {
	ActivityController<MainActivity> controller;
	MainActivity activity;
	GalleryProvider gallery;
	File a, b, c;

	@Before
	public void openVideosPage() throws Exception {
		gallery = GalleryProvider.register();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		MainActivityTest.idle();
		File folder = RecordingTest.moviesFolder();
		folder.mkdirs();
		// The files are written in the order c, a, b, yet a.mp4 is expected first, so the grid
		// sorts them by name. The distinct sizes let a size text tell the items apart, for example
		// 2048 for b at position 1.
		c = video(folder, "c.mp4", 3000);
		a = video(folder, "a.mp4", 1024);
		b = video(folder, "b.mp4", 2048);
		MainActivityTest.tap(activity, R.id.btnVideos);
		assertEquals(VideosFragment.class, BaseApplication.mContentCurrentShown);
	}

	/**
	 * The content is size zero bytes, not a playable video, so a thumbnail has to come from a
	 * cache or from a frame registered through RecordingTest.
	 */
	File video(File folder, String name, int size) throws Exception {
		File file = new File(folder, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[size]);
		}
		AndroidUtil.addVideoToGallery(activity, file, name);
		return file;
	}

	GridView grid() {
		return (GridView) activity.findViewById(R.id.grdVideos);
	}

	View item(int position) {
		// Passing a null convertView builds a fresh item on each call, so items can be read
		// without the grid laying itself out.
		return grid().getAdapter().getView(position, null, grid());
	}

	ActionMode longPress(int position) throws Exception {
		// The position is passed as the id too. The mode is then read from the private field
		// mActionMode of the fragment now shown, so renaming that field makes this throw
		// NoSuchFieldException.
		grid().getOnItemLongClickListener().onItemLongClick(grid(), item(position), position, position);
		Field field = VideosFragment.class.getDeclaredField("mActionMode");
		field.setAccessible(true);
		return (ActionMode) field.get(BaseApplication.mContentCurrentShownInstance);
	}

	void pick(ActionMode mode, int menuId) {
		// performIdentifierAction gives false when the menu has no item with that id, so a missing
		// menu entry fails here.
		assertTrue(mode.getMenu().performIdentifierAction(menuId, 0));
		MainActivityTest.idle();
	}

	@Test
	public void gridShowsSortedVideosWithSizeAndThumbnailAndOpensOne() throws Exception {
		Bitmap memory = Bitmap.createBitmap(2, 3, Bitmap.Config.ARGB_8888);
		// Each of the three items takes a different path: a is in the memory cache, b is only on
		// disk, and c has only a registered 40 by 30 frame.
		MainApplication.mBitmapMemoryCache.put("a.mp4", memory);
		MainApplication.mBitmapDiskCache.put("b.mp4", Bitmap.createBitmap(4, 6, Bitmap.Config.ARGB_8888));
		RecordingTest.registerFrame(c.getAbsolutePath(), 40, 30);

		assertEquals(3, grid().getCount());
		assertEquals("a.mp4", ((TextView) item(0).findViewById(R.id.txtVideo)).getText().toString());
		assertEquals(AndroidUtil.getSizeString(2048), ((TextView) item(1).findViewById(R.id.txtSize)).getText().toString());
		assertSame(memory, ((BitmapDrawable) ((ImageView) item(0).findViewById(R.id.imgVideo)).getDrawable()).getBitmap());
		assertEquals(4, ((BitmapDrawable) ((ImageView) item(1).findViewById(R.id.imgVideo)).getDrawable()).getBitmap().getWidth());
		// Loading b from disk also puts it into the memory cache.
		assertNotNull(MainApplication.mBitmapMemoryCache.get("b.mp4"));
		// c has no bitmap yet, because its thumbnail is made off the main thread.
		assertNull(((BitmapDrawable) ((ImageView) item(2).findViewById(R.id.imgVideo)).getDrawable()).getBitmap());
		// Polls up to 100 times, 20 ms apart (about 2 s), and runs the looper on each round so the
		// background result can be delivered; if it never comes, the next get returns null and the
		// assertion throws NullPointerException.
		for (int i = 0; i < 100 && MainApplication.mBitmapMemoryCache.get("c.mp4") == null; i++) {
			Thread.sleep(20);
			MainActivityTest.idle();
		}
		// made in the background, turned to portrait
		assertEquals(30, MainApplication.mBitmapMemoryCache.get("c.mp4").getWidth());

		// Item 2 is c.mp4; the started intent wraps the view intent in EXTRA_INTENT.
		grid().performItemClick(item(2), 2, 2);
		Intent view = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(c), view.getData());
		assertEquals("video/mp4", view.getType());
	}

	@Test
	public void aFinishedRecordingAppearsAndACompletionWithoutResultChangesNothing() throws Exception {
		video(RecordingTest.moviesFolder(), "d.mp4", 10);
		// The category is the package name. Without a RESULT extra the page keeps its list, so the
		// count stays 3 even though d.mp4 exists; with Result.OK it reloads and shows 4.
		Intent complete = new Intent(ScreenRecorderService.BROADCAST_COMPLETE).addCategory(activity.getPackageName());
		activity.sendBroadcast(complete);
		MainActivityTest.idle();
		assertEquals(3, grid().getCount());
		activity.sendBroadcast(complete.putExtra(ScreenRecorderService.RESULT, ScreenRecorderService.Result.OK));
		MainActivityTest.idle();
		assertEquals(4, grid().getCount());
	}

	@Test
	public void shareSendsTheCheckedVideos() throws Exception {
		// The long press checks a, and a click while the mode is open also checks c, so the
		// streams come in grid order: a, then c.
		ActionMode mode = longPress(0);
		grid().performItemClick(item(2), 2, 2);
		pick(mode, R.id.mnuShare);
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		assertEquals("video/mp4", send.getType());
		ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(2, streams.size());
		assertEquals(Uri.fromFile(a), streams.get(0));
		assertEquals(Uri.fromFile(c), streams.get(1));
	}

	@Test
	public void deleteAsksThenDeletesFilesAndGalleryEntries() throws Exception {
		// Position 1 is b. The negative button keeps both the file and the selection, so the same
		// mode can pick delete again.
		ActionMode mode = longPress(1);
		pick(mode, R.id.mnuDelete);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		MainActivityTest.idle();
		assertTrue(b.exists());
		assertEquals(1, grid().getCheckedItemCount());

		pick(mode, R.id.mnuDelete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		MainActivityTest.idle();
		assertFalse(b.exists());
		// The gallery's paths are each ended by a newline, and b's entry is gone from them.
		assertEquals(a.getAbsolutePath() + "\n" + c.getAbsolutePath() + "\n", gallery.paths());
		assertEquals(2, grid().getCount());
	}

	/**
	 * Long-presses a.mp4, opens RenameFragment by its TAG, checks that the hint names the file,
	 * types the name and confirms.
	 */
	void renameFirstCheckedTo(String name) throws Exception {
		ActionMode mode = longPress(0);
		pick(mode, R.id.mnuRename);
		DialogFragment rename = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(RenameFragment.TAG);
		AlertDialog dialog = (AlertDialog) rename.getDialog();
		assertEquals("New name for a.mp4", ((TextView) dialog.findViewById(R.id.txtHint)).getText().toString());
		((EditText) dialog.findViewById(R.id.edtName)).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		MainActivityTest.idle();
	}

	@Test
	public void renameMovesFileThumbnailAndGalleryEntry() throws Exception {
		Bitmap thumbnail = Bitmap.createBitmap(2, 3, Bitmap.Config.ARGB_8888);
		// The thumbnail is stored under the old name, so the test can see it move to the new one.
		MainApplication.mBitmapMemoryCache.put("a.mp4", thumbnail);
		renameFirstCheckedTo("holiday.mp4");
		File renamed = new File(a.getParentFile(), "holiday.mp4");
		assertTrue(renamed.exists());
		assertFalse(a.exists());
		// The same bitmap object is now under the new key and is also written to the disk cache.
		assertSame(thumbnail, MainApplication.mBitmapMemoryCache.get("holiday.mp4"));
		assertNotNull(MainApplication.mBitmapDiskCache.get("holiday.mp4"));
		assertTrue(gallery.paths().contains(renamed.getAbsolutePath()));
		assertFalse(gallery.paths().contains(a.getAbsolutePath()));
		// Sorted as b.mp4, c.mp4, holiday.mp4, the renamed file moves from position 0 to position
		// 2.
		assertEquals("holiday.mp4", ((TextView) item(2).findViewById(R.id.txtVideo)).getText().toString());
	}

	@Test
	public void renameDialogRestoredInANewProcessShowsItsFile() throws Exception {
		pick(longPress(0), R.id.mnuRename);
		// RenameFragment's fields mFile and mCallback are named to the restore helper; the hint
		// that follows shows that the file's name survives into the new process.
		MainActivity restored = UiComponentsTest.restoreInNewProcess(controller, RenameFragment.class, "mFile", "mCallback");
		MainActivityTest.idle();
		DialogFragment rename = (DialogFragment) restored.getSupportFragmentManager().findFragmentByTag(RenameFragment.TAG);
		AlertDialog dialog = (AlertDialog) rename.getDialog();
		assertEquals("New name for a.mp4", ((TextView) dialog.findViewById(R.id.txtHint)).getText().toString());
		// the page that asked is gone with the ended process, so the name goes nowhere
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		MainActivityTest.idle();
		assertTrue(a.exists());
	}

	@Test
	public void failedRenameKeepsFileAndGalleryEntry() throws Exception {
		// The name points into folders that don't exist, so the move fails, and the file, its
		// gallery entry and the count of 3 all stay as they were.
		renameFirstCheckedTo("no/such/folder.mp4");
		assertTrue(a.exists());
		assertTrue(gallery.paths().contains(a.getAbsolutePath()));
		assertEquals(3, grid().getCount());
	}
}
