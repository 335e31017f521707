package com.calberia.cangjiaquan.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.entity.Version;

/**
 * Dialog-styled screen telling that a newer version exists (started by MainActivity with the
 * Version under "version_extra"). "更新" opens the app's page in a market app, "取消" closes.
 */
public class DialogActivity extends Activity implements View.OnClickListener {

	private Version mVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog);
		mVersion = (Version) getIntent().getSerializableExtra("version_extra");
		TextView messageTv = (TextView) findViewById(R.id.dialog_message_tv);
		String version = mVersion == null ? "" : mVersion.getVersion();
		messageTv.setText(getString(R.string.coll_new_version_s, version));
		findViewById(R.id.dialog_update_tv).setOnClickListener(this);
		findViewById(R.id.dialog_cancel_tv).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_update_tv:
			// Version carries no download address, so the market page of this package is opened.
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + getPackageName()));
			if (intent.resolveActivity(getPackageManager()) != null) {
				startActivity(intent);
			}
			finish();
			break;
		case R.id.dialog_cancel_tv:
			finish();
			break;
		default:
			break;
		}
	}
}
