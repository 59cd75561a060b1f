package com.fenrozo.hozaifytchrvivox;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.HashMap;
import java.util.Map;

/**
 * The device's media store, the host's part here, as the phones of the app's era kept it: rows
 * in memory, any "audio/..." type, and a delete that matches nothing deletes nothing.
 * Robolectric's own media provider refuses both the "audio/*" type and such a delete.
 */
public class MediaStoreProvider extends ContentProvider {
	private final Map<Long, ContentValues> rows = new HashMap<>();
	private long lastId = 0;

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		rows.put(++lastId, new ContentValues(values));
		return ContentUris.withAppendedId(uri, lastId);
	}

	/** Deletes the rows whose file path is the one argument of "_data=?". */
	@Override
	public int delete(Uri uri, String where, String[] args) {
		int before = rows.size();
		rows.values().removeIf(row -> args[0].equals(row.getAsString(MediaStore.MediaColumns.DATA)));
		return before - rows.size();
	}

	@Override
	public String getType(Uri uri) {
		ContentValues row = rows.get(ContentUris.parseId(uri));
		return row == null ? null : row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String where, String[] args, String order) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] args) {
		return 0;
	}
}
