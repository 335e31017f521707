/*
 * Reuses the confirm-dialog layout as a plain notice: it sets the title and message, relabels
 * "sure" and hides the cancel button and divider.
 */
package com.calberia.cangjiaquan.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.calberia.cangjiaquan.R;

/**
 * Explains what a fixed price (一口价) is.
 */
public class FixedPriceDialogUtils {

	public static void showEditDialog(Context context) {
		View view = View.inflate(context, R.layout.layout_confirm_dialog, null);
		((TextView) view.findViewById(R.id.title_tv)).setText(R.string.util_fixed_price_title);
		((TextView) view.findViewById(R.id.msg_tv)).setText(R.string.util_fixed_price_msg);
		TextView sureTv = (TextView) view.findViewById(R.id.sure_tv);
		sureTv.setText(R.string.util_known);
		// Hiding the divider with cancel leaves a single full-width button rather than half of a
		// split.
		view.findViewById(R.id.cancle_tv).setVisibility(View.GONE);
		view.findViewById(R.id.divider_v).setVisibility(View.GONE);
		final Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(view);
		// The only button just closes the dialog; nothing is reported to the caller.
		sureTv.setOnClickListener(new View.OnClickListener() {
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
