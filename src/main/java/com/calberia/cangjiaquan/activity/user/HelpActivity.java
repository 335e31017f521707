/*
 * Shows a fixed help page. startActivity launches it with no extras, onCreate sets the layout and
 * title, and the back icon closes the screen through onBackPressed.
 */
package com.calberia.cangjiaquan.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;

/**
 * 帮助界面: a fixed page of common questions.
 */
public class HelpActivity extends BaseFragmengActivity implements View.OnClickListener {

	public static void startActivity(Context context) {
		Intent intent = new Intent(context, HelpActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_help);
		((TextView) findViewById(R.id.title_tv)).setText(R.string.user_lbl_help);
		findViewById(R.id.left_img).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The title bar's left image is the only view given this listener, so every other id falls
		// to default.
		case R.id.left_img:
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
