package com.mivedex.androidcommonlibrary.io;

import android.os.AsyncTask;

import com.mivedex.androidcommonlibrary.AndroidUtil;

import java.io.File;
import java.util.List;

/**
 * Deletes the first list passed to execute() in the background and reports the count on the main
 * thread.
 */
public class DeleteFilesTask extends AsyncTask<List<File>, Object, Integer> {

	private static final String TAG = "DeleteFilesTask";

	private Callbacks mCallbacks;

	public DeleteFilesTask(Callbacks callbacks) {
		this.mCallbacks = callbacks;
	}

	@Override
	protected Integer doInBackground(List<File>... parms) {
		// Reports the full list size only if every deletion succeeded; any single failure reports
		// 0, not a partial count.
		return (AndroidUtil.deleteFiles(parms[0]) ? parms[0].size() : 0);
	}

	@Override
	protected void onPostExecute(Integer result) {
		mCallbacks.onFilesDeleted(result);
	}

	public interface Callbacks {

		/**
		 * Called when files have been deleted.
		 * @param result number of files
		 */
		void onFilesDeleted(int result);

	} // end public interface Callbacks

} // end public class DeleteFilesTask extends AsyncTask<List<File>, Object, Integer>
