/*
 * Groups stateless helpers: string checks and parsing, intent launching and broadcasts, date
 * formatting, version comparison, system-service queries, and keyboard and touch tweaks. Image
 * handling works as a pipeline. computeSampleSize picks a power-of-two downscale from bounds read
 * in a first decode pass. The bitmap is then decoded, rotated by its EXIF angle and
 * JPEG-compressed, and written under ConstantValues.TAKE_PICTURE_PATH. Every method is static. The
 * only shared state is constants, and each date call builds its own SimpleDateFormat.
 */
package com.calberia.cangjiaquan.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.TouchDelegate;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.calberia.cangjiaquan.activity.BaseFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the screens.
 */
public class CommonUtils {

	/**
	 * Log tag for the LogUtils calls below.
	 */
	private static final String TAG = "CommonUtils";

	/**
	 * The layout of the dates the date picker writes (DateDialogUtils) and convertToTime2 returns;
	 * zero-padded, so string order is time order.
	 */
	public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm";

	private static final Pattern EMAIL_PATTERN = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

	/**
	 * Null, empty, blank or the text "null".
	 */
	public static boolean isNull(String str) {
		// The case-insensitive check runs after trimming, so " NULL " also counts as null.
		return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
	}

	/**
	 * Checks by parsing. Text starting with { must parse as a JSONObject, and text starting with [
	 * as a JSONArray. Any other first character, or a parse failure, gives false.
	 */
	public static boolean isJsonFormat(String str) {
		if (isNull(str)) {
			return false;
		}
		String s = str.trim();
		try {
			if (s.startsWith("{")) {
				new JSONObject(s);
				return true;
			} else if (s.startsWith("[")) {
				new JSONArray(s);
				return true;
			}
		} catch (JSONException e) {
			// A parse failure is only logged, then falls through to false.
			LogUtils.i(TAG, "not json->" + s);
		}
		return false;
	}

	public static boolean isEmail(String str) {
		return !isNull(str) && EMAIL_PATTERN.matcher(str.trim()).matches();
	}

	/**
	 * Parses an int; anything that is not one gives 0.
	 */
	public static int valueOf(String str) {
		if (isNull(str)) {
			return 0;
		}
		try {
			// Trimmed first, so " 42 " gives 42. Inputs such as "4.5", "abc" or values past int
			// range throw, and give 0.
			return Integer.parseInt(str.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Rounds half up to two places and prints without an exponent: 1.005 gives "1.01", 1E+3 gives
	 * "1000.00", and null gives "0.00".
	 */
	public static String formatBigDecimalTo2(BigDecimal value) {
		if (value == null) {
			return "0.00";
		}
		return value.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/**
	 * Same as the three-argument form, with no extras.
	 */
	public static void launchActivity(Context context, Class<?> cls) {
		launchActivity(context, cls, null);
	}

	public static void launchActivity(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// A non-activity context, such as a service or the application, has no task to join, so
		// startActivity needs FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void launchActivityForResult(Activity activity, Class<?> cls, int requestCode) {
		launchActivityForResult(activity, cls, requestCode, null);
	}

	public static void launchActivityForResult(Activity activity, Class<?> cls, int requestCode,
			Bundle bundle) {
		Intent intent = new Intent(activity, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// Needs an Activity, since only an activity receives onActivityResult for requestCode.
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Tells every BaseFragment that the login state changed.
	 */
	public static void sendStateChangeBroadcast(Context context) {
		Intent intent = new Intent(BaseFragment.LOGIN_STATE_CHANGE_ACTION);
		// The intent carries no extras; receivers tell it apart by its action alone.
		context.sendBroadcast(intent);
	}

	/**
	 * Asks the fragment named by page (its simple class name) to reload.
	 */
	public static void sendRefreshDataBroadcast(Context context, String page) {
		Intent intent = new Intent(BaseFragment.REFRESH_DATA_ACTION);
		// page_extra is the key the receivers read the target page from, so both sides must use
		// the same spelling.
		intent.putExtra("page_extra", page);
		context.sendBroadcast(intent);
	}

	public static int dp2px(Context context, int dp) {
		// Delegates, with the int widened to float.
		return dip2px(context, dp);
	}

	public static int dip2px(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 before the cast so the result rounds to nearest: 3 dp at density 1.5 is 4.5,
		// plus 0.5 gives 5, where a plain cast would give 4.
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * Formats a time in ms as DATE_TIME_FORMAT.
	 */
	public static String convertToTime2(long time) {
		// Builds a new SimpleDateFormat on each call, since that class is not thread-safe. It uses
		// the device's default time zone, so 0 ms gives 1970-01-01 08:00 on a UTC+8 device.
		SimpleDateFormat format = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.CHINA);
		return format.format(new Date(time));
	}

	/**
	 * Parses a DATE_TIME_FORMAT text to ms; 0 when it does not parse.
	 */
	public static long dateToLong(String date) {
		if (isNull(date)) {
			return 0;
		}
		// Parsing uses the default zone too. dateToLong(convertToTime2(t)) therefore gives t
		// rounded down to the whole minute, because the format drops seconds and milliseconds.
		SimpleDateFormat format = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.CHINA);
		try {
			return format.parse(date.trim()).getTime();
		} catch (ParseException e) {
			// parse ignores trailing text after the minutes, but a leading part that does not fit
			// the layout throws and gives 0.
			return 0;
		}
	}

	/**
	 * Time of a chat divider: "HH:mm" today, "昨天 HH:mm" yesterday, the full date before.
	 */
	public static String parseChatTime(long time) {
		// Today means the same calendar year and the same day of the year. Otherwise now steps
		// back one day and is compared again, which catches yesterday without subtracting day
		// numbers.
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		String hm = new SimpleDateFormat("HH:mm", Locale.CHINA).format(then.getTime());
		if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
			int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
			// Only the same-day case returns here; every other gap falls through to the yesterday
			// check.
			if (days == 0) {
				return hm;
			}
		}
		// Yesterday is the day before today, also across a new year.
		now.add(Calendar.DAY_OF_YEAR, -1);
		if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
				&& now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
			return "昨天 " + hm;
		}
		// Anything older, or on a later day, gets the full DATE_TIME_FORMAT text.
		return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.CHINA).format(then.getTime());
	}

	/**
	 * Hour and minute of the given time.
	 */
	public static String parseCurrentTime(long time) {
		// Drops the date entirely, like the today case of parseChatTime.
		return new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(time));
	}

	/**
	 * Orders two version names part by part, each part by the number it starts with: "1.10.0"
	 * comes after "1.2.1". Positive when a is the newer.
	 */
	public static int compareVersionNames(String a, String b) {
		// Neither argument may be null, since trim is called on both. split drops trailing empty
		// strings, so "1.2." splits like "1.2".
		String[] pa = a.trim().split("\\.");
		String[] pb = b.trim().split("\\.");
		// The shorter name is padded with zeros, so "1.2" equals "1.2.0". Text after a part's
		// leading digits is ignored, so "1.2-beta" equals "1.2".
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			long na = i < pa.length ? versionPartValue(pa[i]) : 0;
			long nb = i < pb.length ? versionPartValue(pb[i]) : 0;
			if (na != nb) {
				return na > nb ? 1 : -1;
			}
		}
		return 0;
	}

	private static long versionPartValue(String part) {
		int end = 0;
		// Reads at most 18 leading digits, so the value always fits in a long, whose limit has 19
		// digits. For example, "007" gives 7, and a 20-digit part keeps only its first 18.
		while (end < part.length() && end < 18 && Character.isDigit(part.charAt(end))) {
			end++;
		}
		// A part with no leading digit counts as 0; that includes "x1" and the empty middle part
		// of "1..2".
		return end == 0 ? 0 : Long.parseLong(part.substring(0, end));
	}

	public static String getVersionName(Context context) {
		// Reads this app's own package info. An empty name, or a code of 0, comes back only when
		// the lookup fails.
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			// Flag 0 asks for no extra data. NameNotFoundException is mapped to null for the two
			// callers above.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static boolean isInstalledApp(Context context, String packageName) {
		// A blank or "null" name returns false without asking the package manager.
		if (isNull(packageName)) {
			return false;
		}
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getSystemService can return null, and then no network is assumed.
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		// Only an active network that reports connected counts, so a network still connecting
		// gives false.
		return info != null && info.isConnected();
	}

	public static boolean isServiceWork(Context context, String className) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks through at most 100 running services. className must be the fully qualified name,
		// since ComponentName.getClassName returns that; a simple class name never matches.
		List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(100);
		if (services != null) {
			for (ActivityManager.RunningServiceInfo info : services) {
				if (info.service != null && className.equals(info.service.getClassName())) {
					return true;
				}
			}
		}
		return false;
	}

	public static void clearNotification(Context context) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager != null) {
			// cancelAll removes every notification this app has posted, not a single one by id.
			manager.cancelAll();
		}
	}

	public static void hideSoftKeybord(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null) {
			// Falls back to the decor view when nothing has focus, so hideSoftInputFromWindow
			// still gets a window token.
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void closeKeyboard(EditText editText) {
		InputMethodManager imm = (InputMethodManager) editText.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Uses the field's own window token, so it needs no Activity.
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	/**
	 * Grows the view's touch area by size px on each side, through its parent's TouchDelegate.
	 */
	public static void enlargeTouchArea(final View view, final int size) {
		final View parent = (View) view.getParent();
		// A view with no parent has nothing to delegate through, so the call does nothing.
		if (parent == null) {
			return;
		}
		// Posted to the parent's queue, so getHitRect runs after the pending layout rather than
		// reading zero bounds.
		parent.post(new Runnable() {
			@Override
			public void run() {
				Rect rect = new Rect();
				view.getHitRect(rect);
				rect.top -= size;
				rect.bottom += size;
				rect.left -= size;
				rect.right += size;
				// A parent holds a single TouchDelegate, so enlarging a second child of the same
				// parent replaces the first. Size 20 on a 40x40 view gives an 80x80 touch area.
				parent.setTouchDelegate(new TouchDelegate(rect, view));
			}
		});
	}

	public static void toDial(Context context, String phone) {
		// ACTION_DIAL opens the dialer with the number filled in. The user still places the call,
		// so no call permission is needed.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static boolean hasSdcard() {
		// True only when external storage is mounted read-write; MEDIA_MOUNTED_READ_ONLY gives
		// false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Picks a picture from the gallery; the result comes back with request code 2.
	 */
	public static void launchAlbum(Activity activity) {
		// The picked result carries a content URI, which getPicturePath turns into a file path and
		// getUriBitmap into a bitmap.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		activity.startActivityForResult(intent, 2);
	}

	/**
	 * Takes a picture; the thumbnail comes back in extra "data" with request code 1.
	 */
	public static void startCamera(Activity activity) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		activity.startActivityForResult(intent, 1);
	}

	/**
	 * Decodes the picture at uri, scaled down to about width x height.
	 */
	public static Bitmap getUriBitmap(Context context, Uri uri, int width, int height) {
		// Opens the stream twice. The first pass, with inJustDecodeBounds, reads only the size. A
		// fresh stream then decodes the pixels, because the first one has already been consumed.
		InputStream in = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			in = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			// Scales by the power of two chosen by computeSampleSize, so the result can be up to
			// twice the asked size per side.
			options.inSampleSize = computeSampleSize(options, width, height);
			options.inJustDecodeBounds = false;
			in = context.getContentResolver().openInputStream(uri);
			// The second stream is closed in finally; the first was closed above.
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			// An IOException, including a missing URI, gives null; a picture that cannot be
			// decoded also comes back null from decodeStream.
			LogUtils.i(TAG, "getUriBitmap->" + e);
			return null;
		} finally {
			closeQuietly(in);
		}
	}

	/**
	 * Maps the EXIF orientation tag to a clockwise angle. Flipped orientations, a missing tag and
	 * an unreadable file all give 0.
	 */
	public static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
		// Angle 0 or null input returns the same object. Any other angle builds a new bitmap and
		// leaves the input as it is.
		if (angle == 0 || bitmap == null) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// filter true smooths the rotated pixels; at 90 or 270 degrees, width and height swap.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * Saves the bitmap as a JPEG named fileName under ConstantValues.TAKE_PICTURE_PATH and
	 * returns its path, or null when it could not be written.
	 */
	public static String saveBitToSD(Bitmap bitmap, String fileName) {
		File dir = new File(ConstantValues.TAKE_PICTURE_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Only the last path element of fileName is kept, so "a/b/c.jpg" is saved as c.jpg in the
		// picture folder.
		File file = new File(dir, new File(fileName).getName());
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Always JPEG at quality 100, whatever fileName's extension says.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			LogUtils.i(TAG, "saveBitToSD->" + e);
			return null;
		} finally {
			closeQuietly(out);
		}
	}

	/**
	 * The file path of an image picked from the album, read from MediaStore's DATA column; null
	 * when the provider gives no cursor, no row or no such column.
	 */
	public static String getPicturePath(Context context, Uri uri) {
		String[] filePathColumns = { MediaStore.Images.Media.DATA };
		// A provider without a DATA column is caught by the columnIndex check below.
		Cursor c = context.getContentResolver().query(uri, filePathColumns, null, null, null);
		if (c == null) {
			return null;
		}
		try {
			int columnIndex = c.getColumnIndex(filePathColumns[0]);
			return columnIndex >= 0 && c.moveToFirst() ? c.getString(columnIndex) : null;
		} finally {
			// Closed in finally, so the cursor is released on every path, including the ones that
			// return null.
			c.close();
		}
	}

	/**
	 * Writes a copy of the picture at path, scaled to fit width x height and JPEG-compressed to
	 * at most maxKb kilobytes, under TAKE_PICTURE_PATH; returns the copy's path (the original
	 * path when it cannot be decoded).
	 */
	public static String onCompressImage(String path, int width, int height, int maxKb) {
		// A blank path is returned unchanged, without touching the file system.
		if (isNull(path)) {
			return path;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// A bounds-only pass: no pixels are allocated, and only outWidth and outHeight are filled
		// in.
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = computeSampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return path;
		}
		// Bitmap.compress writes no EXIF data, so the orientation is turned into the pixels here;
		// otherwise the copy would show sideways. Rotating after sampling keeps the work on the
		// smaller bitmap.
		bitmap = rotateBitmap(readPictureDegree(path), bitmap);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 90;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Steps quality down by 10 until the bytes fit maxKb or quality reaches 10. With maxKb 200
		// and 350 KB at 90, it tries 80, 70 and so on, and stops at 10 even if still too large.
		// The size is counted in whole kilobytes, so 200 KB plus 1000 bytes still counts as 200
		// and passes.
		while (baos.size() / 1024 > maxKb && quality > 10) {
			baos.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		File dir = new File(ConstantValues.TAKE_PICTURE_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The name comes from the current time in ms, so two calls in the same millisecond write
		// to the same file.
		File file = new File(dir, "compress_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			baos.writeTo(out);
			out.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			LogUtils.i(TAG, "onCompressImage->" + e);
			// On a write failure the original path comes back, so callers get a path either way,
			// but it is then the uncompressed file.
			return path;
		} finally {
			closeQuietly(out);
		}
	}

	/**
	 * Finds the largest power of two that keeps both decoded sides at least width by height. For a
	 * 4000x3000 picture and 1000x1000, it takes 2, giving 2000x1500. The next step, 4, would give
	 * 1000x750, below 1000 in height, so the loop stops at 2.
	 */
	private static int computeSampleSize(BitmapFactory.Options options, int width, int height) {
		int sample = 1;
		// A zero or negative target means no scaling; failed bounds decoding leaves outWidth at
		// -1, so the loop also keeps 1.
		if (width <= 0 || height <= 0) {
			return sample;
		}
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		return sample;
	}

	/**
	 * Used in finally blocks, so a failure to close never replaces the method's own result or
	 * exception.
	 */
	private static void closeQuietly(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}
}
