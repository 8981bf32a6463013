/*
 * Shows a dialog for renaming a video file and reports the new name or a cancel to a listener.
 * newInstance stores the listener and puts the file into the arguments, onCreateDialog builds the
 * view from that file, and onClick sends the result.
 */
package com.mivedex.screenrecorder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

public class RenameFragment extends DialogFragment implements DialogInterface.OnClickListener {

	public static final String TAG = RenameFragment.class.getSimpleName();
	private static final String FILE = "FILE";
	
	/**
	 * These are static, so every instance shares them; a new newInstance call replaces the
	 * listener of any dialog that is still open.
	 */
	private static File mFile;
	private static EditText edtName;
	private static RenameFragmentListener mCallback;

	public interface RenameFragmentListener {
		public void onRenameFragmentRename(File file, String newFilename);
		public void onRenameFragmentCancel(File file);
	}

	public static RenameFragment newInstance(File file, RenameFragmentListener callback) {
		mCallback = callback;

		// The file also goes into the arguments, which the system keeps when it restores the
		// dialog in a new process; the listener is not kept, so a restored dialog answers no one.
		RenameFragment fragment = new RenameFragment();
		Bundle arguments = new Bundle();
		arguments.putSerializable(FILE, file);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The file is read again from the arguments each time the dialog is built, so it is
		// restored along with the dialog.
		mFile = (File) getArguments().getSerializable(FILE);

		View view = getActivity().getLayoutInflater().inflate(R.layout.rename, null);

		TextView txtHint = (TextView) view.findViewById(R.id.txtHint);
		
		txtHint.setText(getString(R.string.rename_hint, mFile.getName()));

		edtName = (EditText) view.findViewById(R.id.edtName);
		
		// The field starts with the current name so the user only edits it.
		edtName.setText(mFile.getName());

		return new AlertDialog.Builder(getActivity()).setIcon(R.drawable.ic_launcher)
				.setTitle(R.string.app_name).setView(view)
				.setPositiveButton(R.string.ok, this)
				.setNegativeButton(R.string.cancel, this).create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// With no listener, a button press does nothing here and only closes the dialog.
		if (mCallback == null) {
			return;
		}
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			// Surrounding spaces are removed, so "  clip.mp4 " is passed on as "clip.mp4".
			mCallback.onRenameFragmentRename(mFile, edtName.getText().toString().trim());
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			mCallback.onRenameFragmentCancel(mFile);
			break;
		}
	}
}
