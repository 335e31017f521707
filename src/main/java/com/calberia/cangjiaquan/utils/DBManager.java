package com.calberia.cangjiaquan.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.calberia.cangjiaquan.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The bundled region database (res/raw/city.db, table ecs_region): copied to DB_PATH on first
 * use, then opened from there.
 */
public class DBManager {

	private static final String TAG = "DBManager";
	public static final String DB_NAME = "city.db";
	/**
	 * Folder of the copied database; set when a DBManager is made.
	 */
	public static String DB_PATH;

	private Context mContext;

	public DBManager(Context context) {
		mContext = context;
		DB_PATH = context.getDatabasePath(DB_NAME).getParent();
	}

	public SQLiteDatabase openDatabase() {
		File file = new File(DB_PATH, DB_NAME);
		if (!file.exists()) {
			copyDatabase(file);
		}
		return SQLiteDatabase.openOrCreateDatabase(file, null);
	}

	private void copyDatabase(File file) {
		file.getParentFile().mkdirs();
		InputStream in = null;
		OutputStream out = null;
		try {
			in = mContext.getResources().openRawResource(R.raw.city);
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
		} catch (IOException e) {
			LogUtils.i(TAG, "copyDatabase->" + e);
			file.delete();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				// nothing to do
			}
		}
	}
}
