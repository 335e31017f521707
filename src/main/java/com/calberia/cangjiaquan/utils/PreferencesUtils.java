/*
 * Stores and reads typed values in one private SharedPreferences file, which the constructor opens
 * by name. Each save opens its own editor and commits a single key. Each load returns the default
 * when the key is absent.
 */
package com.calberia.cangjiaquan.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed keys in one SharedPreferences file.
 */
public class PreferencesUtils {

	private SharedPreferences mPreferences;

	public PreferencesUtils(Context context, String fileName) {
		mPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	public void saveStringKey(String key, String value) {
		// commit() writes to disk synchronously and blocks the calling thread until it is done.
		// Reading a key with a different type than it was saved with throws ClassCastException.
		mPreferences.edit().putString(key, value).commit();
	}

	public void saveIntKey(String key, int value) {
		mPreferences.edit().putInt(key, value).commit();
	}

	public void saveLongKey(String key, long value) {
		mPreferences.edit().putLong(key, value).commit();
	}

	public void saveBooleanKey(String key, boolean value) {
		mPreferences.edit().putBoolean(key, value).commit();
	}

	public String loadStringKey(String key, String defaultValue) {
		return mPreferences.getString(key, defaultValue);
	}

	public int loadIntKey(String key, int defaultValue) {
		return mPreferences.getInt(key, defaultValue);
	}

	public long loadLongKey(String key, long defaultValue) {
		return mPreferences.getLong(key, defaultValue);
	}

	public boolean loadBooleanKey(String key, boolean defaultValue) {
		return mPreferences.getBoolean(key, defaultValue);
	}
}
