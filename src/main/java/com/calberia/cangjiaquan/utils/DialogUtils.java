/*
 * Shows the picture-source bottom sheet and the two paddle confirmations. Every dialog closes
 * itself before calling the listener, and the caller's whichCase is passed back unchanged. This
 * lets one listener tell which request answered, while the event constant tells which choice was
 * made. The two confirmations share showConfirm and differ only in message, button text and event.
 */
package com.calberia.cangjiaquan.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.listener.DialogDismissListener;

/**
 * Small dialogs that report the user's choice through DialogDismissListener.onDialogEvents(
 * whichCase, event). Cancelling reports nothing.
 */
public class DialogUtils {

	/** showSinglePictureDialog: pick from the album. */
	public static final int EVENT_ALBUM = 1;
	/** showSinglePictureDialog: take a photo. */
	public static final int EVENT_CAMERA = 2;
	/** showPaddleDialog: buy a paddle. */
	public static final int EVENT_BUY_PADDLE = 3;
	/** showReturnPaddleDialog: return the paddle. */
	public static final int EVENT_RETURN_PADDLE = 4;

	/**
	 * Bottom sheet with "album" (event 1) and "camera" (event 2).
	 */
	public static void showSinglePictureDialog(Activity activity, final DialogDismissListener listener,
			final int whichCase) {
		// The layout must contain album_tv, camera_tv and cancel_tv, or findViewById returns null
		// and setting the listener fails.
		View view = View.inflate(activity, R.layout.util_dialog_choose_picture, null);
		final Dialog dialog = new Dialog(activity, R.style.dialog);
		dialog.setContentView(view);
		view.findViewById(R.id.album_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.onDialogEvents(whichCase, EVENT_ALBUM);
			}
		});
		view.findViewById(R.id.camera_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.onDialogEvents(whichCase, EVENT_CAMERA);
			}
		});
		view.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Gravity at the bottom, full width and wrap-content height make this a bottom sheet, not
		// a centered box.
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(R.style.util_bottom_in_out);
		// Tapping outside closes the dialog without calling the listener, the same as cancel.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Tells the user a paddle is needed; "buy" reports event 3.
	 */
	public static void showPaddleDialog(Context context, DialogDismissListener listener, int whichCase) {
		// Accepts any Context because showConfirm only needs it to inflate the view and build the
		// Dialog.
		showConfirm(context, context.getString(R.string.util_buy_paddle_msg),
				context.getString(R.string.util_buy_paddle), listener, whichCase, EVENT_BUY_PADDLE);
	}

	/**
	 * Asks whether to return the paddle; "sure" reports event 4.
	 */
	public static void showReturnPaddleDialog(Activity activity, DialogDismissListener listener, int whichCase) {
		showConfirm(activity, activity.getString(R.string.util_return_paddle_msg),
				activity.getString(R.string.util_sure), listener, whichCase, EVENT_RETURN_PADDLE);
	}

	/**
	 * Fills the shared confirm layout: msg goes to msg_tv, sure relabels sure_tv, and tapping it
	 * reports event with whichCase.
	 */
	private static void showConfirm(Context context, String msg, String sure,
			final DialogDismissListener listener, final int whichCase, final int event) {
		View view = View.inflate(context, R.layout.layout_confirm_dialog, null);
		((TextView) view.findViewById(R.id.msg_tv)).setText(msg);
		TextView sureTv = (TextView) view.findViewById(R.id.sure_tv);
		sureTv.setText(sure);
		final Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(view);
		sureTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.onDialogEvents(whichCase, event);
			}
		});
		// This layout spells the id cancle_tv, unlike cancel_tv in the picture sheet.
		view.findViewById(R.id.cancle_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.getWindow().setWindowAnimations(R.style.dialog_in_out);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
}
