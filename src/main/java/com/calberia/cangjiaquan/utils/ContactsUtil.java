/*
 * Loads the device's phone contacts off the main thread and delivers them as IContentItem entries
 * for the search view. read starts a new thread that runs readContacts, then posts the finished
 * list back through a Handler bound to the main looper, so the Callback always runs on the UI
 * thread. readContacts queries the phone data table, strips each number to digits, drops a leading
 * 86 country code and adds an upper-case pinyin key from HanziToPinyin. If the query returns no
 * cursor or permission is denied, the callback still gets a list, possibly empty.
 */
package com.calberia.cangjiaquan.utils;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

import com.calberia.cangjiaquan.view.searchview.IContentItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the phone book (name and number of every phone entry) on a background thread and hands
 * the list to the callback on the main thread.
 */
public class ContactsUtil {

	private static final String TAG = "ContactsUtil";

	public interface Callback {
		void onReadComplete(List<IContentItem> data);
	}

	/**
	 * One phone book entry.
	 */
	public static class Contact implements IContentItem {
		private String name;
		private String phone;
		private String pinyin;

		public Contact(String name, String phone, String pinyin) {
			this.name = name;
			this.phone = phone;
			this.pinyin = pinyin;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getPhone() {
			return phone;
		}

		@Override
		public String getPinyin() {
			return pinyin;
		}
	}

	public static void read(final Context context, final Callback callback) {
		// The application context is used so the background thread does not hold on to an
		// Activity.
		final Context appContext = context.getApplicationContext();
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<IContentItem> items = readContacts(appContext);
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onReadComplete(items);
					}
				});
			}
		}).start();
	}

	private static List<IContentItem> readContacts(Context context) {
		List<IContentItem> items = new ArrayList<IContentItem>();
		String[] projection = { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER };
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					projection, null, null, null);
			// A null cursor means the provider returned nothing, so an empty list is returned.
			if (cursor == null) {
				return items;
			}
			HanziToPinyin pinyin = HanziToPinyin.getInstance();
			while (cursor.moveToNext()) {
				String name = cursor.getString(0);
				String phone = cursor.getString(1);
				// Entries without a number are skipped, so every Contact has a phone.
				if (CommonUtils.isNull(phone)) {
					continue;
				}
				// Numbers are kept as digits only (no spaces, dashes or +86).
				phone = phone.replaceAll("[^0-9]", "");
				// Only 13-digit numbers lose the prefix: "+86 138-0013-8000" becomes
				// "8613800138000" above, then "13800138000".
				if (phone.startsWith("86") && phone.length() == 13) {
					phone = phone.substring(2);
				}
				// A missing name gets "*" as its sort key instead of pinyin.
				String py = CommonUtils.isNull(name) ? "*" : pinyin.getPinYin(name);
				items.add(new Contact(name, phone, py));
			}
		} catch (SecurityException e) {
			// Without the contacts permission, the entries read so far (usually none) are
			// returned.
			LogUtils.i(TAG, "no contacts permission->" + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return items;
	}
}
