package com.calberia.cangjiaquan;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * The phone's content providers the tests stand up in place of the platform's: the album, and a base for
 * those that only answer queries.
 */
public final class Providers {

	private Providers() {
	}

	/** A provider that only answers queries: nothing is inserted, deleted or updated. */
	public abstract static class QueryOnly extends ContentProvider {

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The phone's album: answers the picked picture's file path, as MediaStore does. */
	public static class Album extends QueryOnly {
		static String path;

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "_data" });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}
	}
}
