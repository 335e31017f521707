/*
 * Builds indeterminate progress dialogs in the CustomProgressDialog style whose content is the
 * loading_dialog layout, with the message in message_tv. Each dialog is shown and handed back so
 * the caller can update or dismiss it. The two creatProgressDialog overloads share
 * createProgressDialog and differ only in taking the message as text or as a string resource id.
 */
package com.calberia.cangjiaquan.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.calberia.cangjiaquan.R;

public class ProgressDialogUtils {

	public static ProgressDialog creatProgressDialog(Context context, String info, boolean cancelable) {
		ProgressDialog dialog = createProgressDialog(context, cancelable);
		View loadingView = View.inflate(context, R.layout.loading_dialog, null);
		
		TextView textView = (TextView)loadingView.findViewById(R.id.message_tv);
		textView.setText(info);
		
		// show comes before setContentView because the dialog builds its own layout the first time
		// it is shown, and that layout would replace a view set earlier.
		dialog.show();
		dialog.setContentView(loadingView);
		return dialog;
	}
	
	public static ProgressDialog creatProgressDialog(Context context, int infoId, boolean cancelable) {
		ProgressDialog dialog = createProgressDialog(context, cancelable);
		View loadingView = View.inflate(context, R.layout.loading_dialog, null);
		
		TextView textView = (TextView)loadingView.findViewById(R.id.message_tv);
		textView.setText(infoId);
		
		dialog.show();
		dialog.setContentView(loadingView);
		return dialog;
	}
	
	public static void updateProgressMessage(ProgressDialog dialog, int infoId) {
		if (dialog != null) {
			Window window = dialog.getWindow();
			View decorView = window.getDecorView();
			// Finds message_tv through the window's decor view, so the dialog must come from one
			// of the creatProgressDialog methods.
			TextView textView = (TextView)decorView.findViewById(R.id.message_tv);
			textView.setText(infoId);
		}
	}

	private static ProgressDialog createProgressDialog(Context context, boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(context, R.style.CustomProgressDialog);
		// A single flag controls both the back key and touches outside the dialog.
		dialog.setCancelable(cancelable);
		dialog.setIndeterminate(true);
		dialog.setCanceledOnTouchOutside(cancelable);
		return dialog;
	}
	
}
