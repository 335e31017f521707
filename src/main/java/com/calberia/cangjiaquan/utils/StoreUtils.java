package com.calberia.cangjiaquan.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps Serializable objects, one file per key in the app's files folder.
 */
public class StoreUtils {

	private static final String TAG = "StoreUtils";

	/**
	 * A null object removes what the key held.
	 */
	public static synchronized void storeObject(Context context, String key, Object object) {
		File file = getFile(context, key);
		if (object == null) {
			file.delete();
			return;
		}
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeObject((Serializable) object);
		} catch (IOException e) {
			LogUtils.i(TAG, "storeObject->" + e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// nothing to do
				}
			}
		}
	}

	/**
	 * The object stored under key, or null.
	 */
	public static synchronized Object getObject(Context context, String key) {
		File file = getFile(context, key);
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream in = null;
		FileInputStream fileIn = null;
		try {
			fileIn = new FileInputStream(file);
			in = new ObjectInputStream(fileIn);
			return in.readObject();
		} catch (IOException e) {
			LogUtils.i(TAG, "getObject->" + e);
			return null;
		} catch (ClassNotFoundException e) {
			LogUtils.i(TAG, "getObject->" + e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// nothing to do
				}
			} else if (fileIn != null) {
				try {
					fileIn.close();
				} catch (IOException e) {
					// nothing to do
				}
			}
		}
	}

	private static File getFile(Context context, String key) {
		return new File(context.getFilesDir(), "store_" + key);
	}
}
