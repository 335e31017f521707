package com.calberia.cangjiaquan.utils;

import android.icu.text.Transliterator;

import java.util.Locale;

/**
 * Turns a name into upper-case pinyin without spaces ("张三" -> "ZHANGSAN"), for sorting and the
 * letter index. Letters and digits pass through.
 */
public class HanziToPinyin {

	private static HanziToPinyin mInstance;
	private Transliterator mTransliterator;

	private HanziToPinyin() {
		mTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
	}

	public static synchronized HanziToPinyin getInstance() {
		if (mInstance == null) {
			mInstance = new HanziToPinyin();
		}
		return mInstance;
	}

	public String getPinYin(String input) {
		if (input == null) {
			return "";
		}
		String latin = mTransliterator.transliterate(input);
		return latin.replaceAll("\\s+", "").toUpperCase(Locale.US);
	}
}
