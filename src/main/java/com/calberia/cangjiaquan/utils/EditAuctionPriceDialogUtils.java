/*
 * Shows a dialog with one text field for a price. "Sure" closes it and passes the trimmed text
 * with the caller's eventId; "cancel" and tapping outside close it without a call.
 */
package com.calberia.cangjiaquan.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.calberia.cangjiaquan.R;

/**
 * Asks for a price; "sure" hands the typed text to the listener with the caller's event id.
 */
public class EditAuctionPriceDialogUtils {

	public interface EditDialogDismissListener {
		void onDialogEvents(String value, int eventId);
	}

	public static void showEditDialog(Context context, final EditDialogDismissListener listener, final int eventId) {
		View view = View.inflate(context, R.layout.util_dialog_edit_price, null);
		final EditText priceEdit = (EditText) view.findViewById(R.id.price_edit);
		final Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(view);
		view.findViewById(R.id.sure_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The text is not checked, so the listener may get an empty string or text that is
				// not a number.
				listener.onDialogEvents(priceEdit.getText().toString().trim(), eventId);
			}
		});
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
