/*
 * Shows a title-less dialog across the full width at the bottom of the screen, with WeChat friend,
 * Moments and cancel entries. A tap on any entry first closes the dialog, then calls the listener
 * for the first two. Cancel only closes it.
 */
package com.calberia.cangjiaquan.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.calberia.cangjiaquan.R;

/**
 * Bottom dialog to share to a WeChat friend or to WeChat Moments.
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

	private ShareListener mShareListener;

	public interface ShareListener {
		void onShareWx();

		void onShareWxCircle();
	}

	public ShareDialog(Context context) {
		super(context);
		// requestWindowFeature has to run before setContentView, or the window throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_share_dialog);
		setCanceledOnTouchOutside(true);
		Window window = getWindow();
		// A transparent window background replaces the dialog's default frame.
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		findViewById(R.id.view_share_wx_tv).setOnClickListener(this);
		findViewById(R.id.view_share_wx_circle_tv).setOnClickListener(this);
		findViewById(R.id.view_share_cancel_tv).setOnClickListener(this);
	}

	public void setShareListener(ShareListener listener) {
		mShareListener = listener;
	}

	@Override
	public void onClick(View v) {
		dismiss();
		// With no listener, any tap only dismisses the dialog.
		if (mShareListener == null) {
			return;
		}
		int id = v.getId();
		if (id == R.id.view_share_wx_tv) {
			mShareListener.onShareWx();
		} else if (id == R.id.view_share_wx_circle_tv) {
			mShareListener.onShareWxCircle();
		}
	}
}
