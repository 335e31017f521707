/*
 * Shows short toasts from a string or a string resource id, optionally centred on screen. It also
 * offers a network check that can toast the fixed network_unavailable_string message. The display
 * methods are static and need only a Context. isToastNetworkAvailable needs an instance but uses
 * the context passed to it, not the one given to the constructor.
 */
package com.calberia.cangjiaquan.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.calberia.cangjiaquan.R;

/**
 * 弹出提示信息控件
 */
public class ToastUtils {
	private Context mContext;
	
	public ToastUtils() {
		
	}
	
	public ToastUtils(Context context) {
		mContext = context;
	}
	
	/**
	 * 是否可用网络提示
	 * @param context
	 * @param isToast
	 * @return
	 */
	public boolean isToastNetworkAvailable(Context context, boolean isToast) {
		// Returns true when CommonUtils reports no network and false when one is available; the
		// toast appears only in the unavailable case and only when isToast is true.
		boolean result = false;
		if (!CommonUtils.isNetworkAvailable(context)) {
			if (isToast) {
				Toast.makeText(context, R.string.network_unavailable_string, Toast.LENGTH_SHORT).show();
			}
			result = true;
		}
		return result;
	}
	
	/**
	 * 弹出提示信息
	 * 
	 * @param context
	 * @param resId
	 */
	public static void displayToast(Context context, int resId) {
		// Resolves the resource id to text first, then shows it exactly like the String overload.
		String message = context.getString(resId);
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	/**
	 * 弹出提示信息
	 * 
	 * @param context
	 * @param message
	 */
	public static void displayToast(Context context, String message) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	/**
	 * 弹出提示信息，屏幕绝对居中
	 * 
	 * @param context
	 * @param message
	 */
	public static void displayCenterToast(Context context, String message) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		// CENTER with zero offsets puts the toast in the middle of the screen instead of its
		// default position.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	/**
	 * 弹出提示信息，屏幕绝对居中
	 * 
	 * @param context
	 * @param resId
	 */
	public static void displayCenterToast(Context context, int resId) {
		String message = context.getString(resId);
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
