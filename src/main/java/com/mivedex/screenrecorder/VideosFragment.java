/*
 * Lists the recorded video files as a grid of thumbnails and lets the user open, share, delete or
 * rename them. VideoAdapter scans the video directory into the static mVideoFiles list, and grid
 * positions index straight into that list. Thumbnails come from the memory cache, then the disk
 * cache, and otherwise from a background BitmapWorkerTask that fills both caches. A long press
 * starts a contextual action mode that switches the grid to multiple choice; ending that mode
 * clears the choices and rebuilds the adapter. onViewCreated must build the receiver before
 * onResume registers it for the recorder service broadcasts.
 */
package com.mivedex.screenrecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivedex.androidcommonlibrary.AndroidUtil;
import com.mivedex.androidcommonlibrary.framework.BasePage;
import com.mivedex.androidcommonlibrary.framework.RegularPage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideosFragment extends RegularPage implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, RenameFragment.RenameFragmentListener {
	public static final String TAG = VideosFragment.class.getSimpleName();
	/**
	 * Static so the static BitmapWorkerTask callbacks can reach the grid, list and adapter. Each
	 * new VideoAdapter replaces the list.
	 */
	static GridView grdVideos;
	BroadcastReceiver broadcastReceiver;
	static List<File> mVideoFiles;
	static VideoAdapter videoAdapter;
	/**
	 * Non-null only while the contextual action bar is showing; the click handlers use it to tell
	 * selection clicks from open clicks.
	 */
	private ActionMode mActionMode;

	private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

		// Called when the action mode is created; startSupportActionMode() was called
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			AndroidUtil.logDebug(TAG, "onCreateActionMode");
			// Inflate a menu resource providing context menu items
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.videos_cab, menu);
			return true;
		}

		// Called each time the action mode is shown. Always called after
		// onCreateActionMode, but
		// may be called multiple times if the mode is invalidated.
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			AndroidUtil.logDebug(TAG, "onPrepareActionMode");
			// The menu is left as inflated, so false tells the framework nothing changed.
			return false; // Return false if nothing is done
		}

		// Called when the user selects a contextual menu item
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			boolean handled = false;
			switch (item.getItemId()) {
			case R.id.mnuShare:
				shareSelectedItems();
				// Share needs no confirmation, so the mode closes at once. Delete and rename close
				// it later, from their dialog callbacks.
				mode.finish(); // Action picked, so close the CAB
				handled = true;
				break;
			case R.id.mnuDelete:
				showDeleteConfirmationDialog();
				handled = true;
				break;
			case R.id.mnuRename:
				showRenameFragment();
				handled = true;
				break;
			default:
				break;
			}
			return handled;
		}

		// Called when the user exits the action mode
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			AndroidUtil.logDebug(TAG, "onDestroyActionMode");
			// Clearing the choices before leaving multiple choice mode means a later selection
			// starts empty. The reload then picks up any deleted or renamed files.
			grdVideos.clearChoices();
			grdVideos.setChoiceMode(GridView.CHOICE_MODE_NONE);
			updateAll();
			mActionMode = null;
		}
	};

	@Override
	public String getTitle() {
		return getString(R.string.review_videos);
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public Class<? extends RegularPage> getRealClass() {
		return VideosFragment.class;
	}

	@Override
	public Class<? extends BasePage> getBackPage() {
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AndroidUtil.logDebug(TAG, "onCreateView");
		return inflater.inflate(R.layout.videos, container, false);
	}

	@Override
	public void onResume() {
		AndroidUtil.logDebug(TAG, "onResume");
		super.onResume();
		registerRecorderReceiver();
	}

	@Override
	public void onPause() {
		unregisterRecorderReceiver();
		super.onPause();
	}

	private void registerRecorderReceiver() {
		IntentFilter filter = new IntentFilter();
		// The filter needs both the category and one of these actions, so only broadcasts tagged
		// with this package's name reach the receiver.
		filter.addCategory(getActivity().getPackageName());
		filter.addAction("com.mivedex.screenrecorder.ScreenRecorderService.START");
		filter.addAction("com.mivedex.screenrecorder.ScreenRecorderService.COMPLETE");
		filter.addAction("com.mivedex.screenrecorder.ScreenRecorderService.DUMMY");
		filter.addAction("com.mivedex.screenrecorder.ScreenRecorderService.PROGRESS");
		getActivity().registerReceiver(broadcastReceiver, filter);
	}

	private void unregisterRecorderReceiver() {
		// Pairs with the register call in onResume; the receiver is only registered between
		// onResume and onPause.
		getActivity().unregisterReceiver(broadcastReceiver);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		AndroidUtil.logDebug(TAG, "onViewCreated");
		super.onViewCreated(view, savedInstanceState);
		grdVideos = (GridView) view.findViewById(R.id.grdVideos);
		// Builds the adapter and scans the directory right away, so the grid is filled before any
		// broadcast can arrive.
		updateAll();

		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals("com.mivedex.screenrecorder.ScreenRecorderService.COMPLETE")) {
					handleComplete(context, intent);
				} else if (action.equals("com.mivedex.screenrecorder.ScreenRecorderService.PROGRESS")) {
					handleProgress(context, intent);
				} else if (action.equals("com.mivedex.screenrecorder.ScreenRecorderService.START")) {
					handleStart(context, intent);
				} else if (action.equals("com.mivedex.screenrecorder.ScreenRecorderService.DUMMY")) {
					handleDummy(context, intent);
				}
			}

			private void handleDummy(Context context, Intent intent) {
			}

			private void handleStart(Context context, Intent intent) {
				String fileName = intent.getStringExtra("FILE_NAME");
			}

			private void handleProgress(Context context, Intent intent) {
				String fileName = intent.getStringExtra("FILE_NAME");
				int max = intent.getIntExtra("MAX", -1);
				int current = intent.getIntExtra("PROGRESS", 0);
			}

			// Only a RESULT of OK reloads the grid; any other result leaves the list as it is.
			private void handleComplete(Context context, Intent intent) {
				String fileName = intent.getStringExtra("FILE_NAME");
				ScreenRecorderService.Result result = (ScreenRecorderService.Result) intent.getSerializableExtra("RESULT");
				// A broadcast without a RESULT extra changes nothing here.
				if (result == null) {
					return;
				}
				switch (result) {
				case OK:
					// the new recording shows in the grid
					updateAll();
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AndroidUtil.logDebug(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onAttach(Activity activity) {
		AndroidUtil.logDebug(TAG, "onAttach");
		super.onAttach(activity);
	}

	@Override
	public void onOrientationChanged() {

	}

	private void updateActionMode() {
		// In multiple choice mode the grid has already toggled the tapped item. Once the last
		// checked item is unchecked, the mode closes and onDestroyActionMode reloads the grid.
		int selectedCount = grdVideos.getCheckedItemCount();
		if (selectedCount == 0) {
			mActionMode.finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mActionMode == null) {
			// The adapter's items are the File objects from mVideoFiles, so the cast holds.
			File videoFile = (File) parent.getItemAtPosition(position);
			AndroidUtil.openFile(getActivity(), videoFile);
		} else {
			updateActionMode();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		AndroidUtil.logDebug(TAG, "onItemLongClick:" + position);
		boolean consumed = false;
		// A long press during selection leaves the press unconsumed and starts no second action
		// mode.
		if (mActionMode != null) {// this line prevents assigning mActionMode more than once
			// nothing
		} else {
			consumed = true;
			mActionMode = ((ActionBarActivity) getActivity()).startSupportActionMode(mActionModeCallback);
			grdVideos.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
			// Checks the long-pressed item so the selection begins with it; count is then 1.
			grdVideos.setItemChecked(position, true);
		}
		return consumed;
	}

	@Override
	public void onRenameFragmentRename(File videoFile, String newVideoName) {
		renameSelectedItems(videoFile, newVideoName);
		// Closing the mode triggers the reload, so the grid shows the new name.
		mActionMode.finish();
	}

	private void renameSelectedItems(File videoFile, String newVideoName) {
		String oldAbsolutePath = videoFile.getAbsolutePath();
		File toBeRenamedFile = AndroidUtil.renameFile(videoFile, newVideoName);
		// A null result means the rename did not take place, so the caches and gallery are left
		// untouched.
		if (toBeRenamedFile != null) {
			// Cache keys are file names, not paths, so the thumbnail is stored again under the new
			// name and no new thumbnail is generated.
			Bitmap bitmap = MainApplication.mBitmapMemoryCache.get(AndroidUtil.getFileNameByAbsolutePath(oldAbsolutePath));
			if (bitmap != null) {
				MainApplication.mBitmapMemoryCache.put(toBeRenamedFile.getName(), bitmap);
				MainApplication.mBitmapDiskCache.put(toBeRenamedFile.getName(), bitmap);
			}
			AndroidUtil.renameVideoInGallery(getActivity(), oldAbsolutePath, toBeRenamedFile);
		}
	}

	@Override
	public void onRenameFragmentCancel(File videoFile) {

	}

	private void showRenameFragment() {
		List<File> toBeRenamedFiles = new ArrayList<File>();
		SparseBooleanArray toBeRenamedItems = grdVideos.getCheckedItemPositions();
		// index follows the adapter position of each file, because the grid's items are
		// mVideoFiles in the same order. For example, with checked positions 0 and 2, the first
		// and third files are picked.
		int index = 0;
		for (File videoFile : mVideoFiles) {
			if (toBeRenamedItems.get(index++)) {
				toBeRenamedFiles.add(videoFile);
			}
		}

		// Only the first checked file is passed to the dialog, even when several are checked. The
		// action mode ends when nothing is checked, so at least one file is present here.
		RenameFragment renameFragment = RenameFragment.newInstance(toBeRenamedFiles.get(0), this);
		renameFragment.show(getActivity().getSupportFragmentManager(), RenameFragment.TAG);
	}

	private void showDeleteConfirmationDialog() {
		new AlertDialog.Builder(getActivity()).setTitle(R.string.app_name).setMessage(R.string.delete_confirmation)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						deleteSelectedItems();
						// Closing the mode reloads the grid, so deleted files drop out of it.
						// Cancel leaves the mode and the selection in place.
						mActionMode.finish();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setIcon(R.drawable.ic_launcher).create().show();
	}

	private void shareSelectedItems() {
		AndroidUtil.logDebug(TAG, "shareSelectedItems");
		List<File> toBeSharedFiles = new ArrayList<File>();
		SparseBooleanArray toBeSharedItems = grdVideos.getCheckedItemPositions();
		int index = 0;
		for (File videoFile : mVideoFiles) {
			if (toBeSharedItems.get(index++)) {
				toBeSharedFiles.add(videoFile);
			}
		}
		AndroidUtil.shareFiles(getActivity(), toBeSharedFiles);
	}

	private void deleteSelectedItems() {
		AndroidUtil.logDebug(TAG, "deleteSelectedItems");
		SparseBooleanArray toBeDeletedItems = grdVideos.getCheckedItemPositions();
		int index = 0;
		for (File videoFile : mVideoFiles) {
			if (toBeDeletedItems.get(index++)) {
				// The gallery entry is removed only when the file itself was deleted. A failed
				// delete leaves both in place.
				boolean deleted = videoFile.delete();
				if (deleted) {
					AndroidUtil.removeVideoFromGallery(getActivity(), videoFile);
				}
			}
		}
	}

	private void updateAll() {
		loadVideos();
	}

	private void loadVideos() {
		videoAdapter = new VideoAdapter(getActivity());
		grdVideos.setAdapter(videoAdapter);
		grdVideos.setOnItemClickListener(this);
		grdVideos.setOnItemLongClickListener(this);
	}

	/**
	 * Static, so it holds only the file, not the fragment; on completion it goes through the
	 * static fields.
	 */
	private static class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
		private File mVideoFile;

		public BitmapWorkerTask(File videoFile) {
			mVideoFile = videoFile;
		}

		// Generate the thumbnail in background.
		@Override
		protected Bitmap doInBackground(Void... params) {
			return generateVideoThumbnail(mVideoFile);
		}

		// Once complete, refresh the grid if the item is visible.
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null) {
				// A null thumbnail triggers no refresh; the cell keeps its empty image.
				notifyImageReady(mVideoFile);
			}
		}
	}

	private static Bitmap generateVideoThumbnail(File videoFile) {
		Bitmap bitmap = AndroidUtil.getVideoThumbnail(videoFile);
		if (bitmap != null) {
			// Landscape frames are turned to portrait. For example, a 1280x720 thumbnail has
			// height below width, so it is rotated 90 degrees to 720x1280.
			if (bitmap.getHeight() < bitmap.getWidth()) {
				bitmap = AndroidUtil.getRotatedBitmap(bitmap, 90f);
			}
			MainApplication.mBitmapMemoryCache.put(videoFile.getName(), bitmap);
			MainApplication.mBitmapDiskCache.put(videoFile.getName(), bitmap);
		}
		return bitmap;
	}

	private static void notifyImageReady(File videoFile) {
		// Only a visible cell needs redrawing. Its next getView finds the bitmap in the memory
		// cache. Off-screen items pick it up when scrolled into view.
		int position = mVideoFiles.indexOf(videoFile);
		int first = grdVideos.getFirstVisiblePosition();
		int last = grdVideos.getLastVisiblePosition();
		if (position >= first && position <= last) {
			videoAdapter.notifyDataSetChanged();
		}
	}

	public static class VideoAdapter extends BaseAdapter {
		private LayoutInflater li;
		private Context mContext;

		public VideoAdapter(Context pContext) {
			mContext = pContext;
			// Each construction rescans the directory and replaces the shared list, so a new
			// adapter is how the grid reloads.
			mVideoFiles = new ArrayList<File>();
			String videoDirectoryName = AndroidUtil.getPublicFileName(Environment.DIRECTORY_MOVIES,
					"CuteMonster", null);
			File videoDirectory = new File(videoDirectoryName);
			if (videoDirectory.exists() && videoDirectory.isDirectory()) {
				File[] files = videoDirectory.listFiles();
				// listFiles can return null on an I/O error; the list then stays empty and so does
				// the grid.
				if (files != null) {
					for (File file : files) {
						if (file.isFile()) {
							mVideoFiles.add(file);
						}
					}
				}
			}
			// File's natural order is by path, so the grid lists files by name within the
			// directory.
			Collections.sort(mVideoFiles);
			li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mVideoFiles.size();
		}

		@Override
		public Object getItem(int position) {
			return mVideoFiles.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids; they are only stable until the next rescan.
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ItemHolder itemHolder;
			View vi = view;

			// Recycled views keep their holder in the tag, which avoids repeated findViewById
			// calls.
			if (view == null) {
				vi = li.inflate(R.layout.video_item, null);
				itemHolder = new ItemHolder();
				itemHolder.imgVideo = (ImageView) vi.findViewById(R.id.imgVideo);
				itemHolder.txtVideo = (TextView) vi.findViewById(R.id.txtVideo);
				itemHolder.txtSize = (TextView) vi.findViewById(R.id.txtSize);
				vi.setTag(itemHolder);
			} else {
				itemHolder = (ItemHolder) vi.getTag();
			}
			File videoFile = mVideoFiles.get(position);
			Bitmap bitmap = MainApplication.mBitmapMemoryCache.get(videoFile.getName());
			if (bitmap == null) {
				bitmap = MainApplication.mBitmapDiskCache.get(videoFile.getName());
				if (bitmap == null) {
					AndroidUtil.logDebug(TAG, "Get bitmap from video");
					// The cell shows no image for now. The task fills both caches and then asks
					// for a redraw if the item is on screen.
					new BitmapWorkerTask(videoFile).execute();
				} else {
					AndroidUtil.logDebug(TAG, "Get bitmap from disk cache");
					// Copies the disk hit into the memory cache so later redraws skip the disk.
					MainApplication.mBitmapMemoryCache.put(videoFile.getName(), bitmap);
					AndroidUtil.logDebug(TAG, MainApplication.mBitmapMemoryCache.toString());
				}
			} else {
				AndroidUtil.logDebug(TAG, "Get bitmap from memory cache");
			}
			itemHolder.imgVideo.setImageBitmap(bitmap);
			itemHolder.txtVideo.setText(videoFile.getName());
			itemHolder.txtSize.setText(AndroidUtil.getSizeString(videoFile.length()));
			return vi;
		}

		static class ItemHolder {
			public ImageView imgVideo;
			public TextView txtVideo;
			public TextView txtSize;
		}
	}
}
