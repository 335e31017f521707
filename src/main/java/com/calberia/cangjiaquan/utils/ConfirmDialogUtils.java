/*
 * Builds and shows a new titled confirm dialog from a layout on each call, and calls the listener
 * only when the confirm text is tapped.
 */
package com.calberia.cangjiaquan.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.calberia.cangjiaquan.R;

public class ConfirmDialogUtils {

	public interface DialogDismissListener {
		void onDialogEventsOK();
	}

	public static void showDialog(Context context, String title, String msg, final DialogDismissListener listener) {
		View view = View.inflate(context, R.layout.layout_confirm_dialog, null);
		TextView title_tv = (TextView) view.findViewById(R.id.title_tv);
		TextView sure_tv = (TextView) view.findViewById(R.id.sure_tv);
		TextView cancle_tv = (TextView) view.findViewById(R.id.cancle_tv);
		TextView msg_tv = (TextView) view.findViewById(R.id.msg_tv);
		// Concatenating with the empty string shows a null title or message as the text "null"
		// instead of failing.
		title_tv.setText(""+title);
		msg_tv.setText(""+msg);
		final Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setCancelable(true);
		sure_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The dialog is dismissed before the callback runs. Cancel, back or an outside tap
				// close it without any callback.
				listener.onDialogEventsOK();
			}
		});

		cancle_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setWindowAnimations(R.style.dialog_in_out);

		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

}
