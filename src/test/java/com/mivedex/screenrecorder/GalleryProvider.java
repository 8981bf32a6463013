package com.mivedex.screenrecorder;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;

import org.robolectric.Robolectric;

/**
 * The host's part: a media store that answers as Android's did when the app was written (a delete
 * or update that matches nothing gives 0). Robolectric's own fake throws there.
 */
public class GalleryProvider extends ContentProvider {
	/**
	 * An in-memory database, new for each provider instance.
	 */
	private final SQLiteDatabase db = SQLiteDatabase.create(null);

	public static GalleryProvider register() {
		return Robolectric.setupContentProvider(GalleryProvider.class, "media");
	}

	@Override
	public boolean onCreate() {
		db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, title TEXT, mime_type TEXT, _data TEXT)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query("files", projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert("files", null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete("files", where(uri, selection), args(uri, selectionArgs));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update("files", values, where(uri, selection), args(uri, selectionArgs));
	}

	/** A Uri that ends in an id answers for that row only. */
	static boolean isRow(Uri uri) {
		return uri.getLastPathSegment() != null && uri.getLastPathSegment().matches("\\d+");
	}

	static String where(Uri uri, String selection) {
		// For a row Uri, "_id = ?" is ANDed to the selection; a null selection gives that clause
		// alone.
		return isRow(uri) ? DatabaseUtils.concatenateWhere(selection, "_id = ?") : selection;
	}

	static String[] args(Uri uri, String[] selectionArgs) {
		// The id is appended last, matching the order of the placeholders that where() builds.
		return isRow(uri) ? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {uri.getLastPathSegment()}) : selectionArgs;
	}

	/** The media scanner: a scanned file gets a gallery entry and its content Uri. */
	@Override
	public Bundle call(String method, String path, Bundle extras) {
		// The method name and extras are ignored. Each call inserts a new row for the path, even
		// one already there.
		ContentValues values = new ContentValues();
		values.put("_data", path);
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, insert(Uri.parse("content://media/external/file"), values));
		return out;
	}

	/** The paths the gallery holds. */
	public String paths() {
		StringBuilder paths = new StringBuilder();
		// Paths are sorted and each ends with '\n'; an empty gallery gives "".
		try (Cursor cursor = db.query("files", new String[] {"_data"}, null, null, null, null, "_data")) {
			while (cursor.moveToNext()) {
				paths.append(cursor.getString(0)).append('\n');
			}
		}
		return paths.toString();
	}
}
