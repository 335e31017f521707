/*
 * Keeps the new-message sound and vibration settings in step across two check boxes, the local
 * session and the server. On creation the boxes show the session values, and a fetch then asks the
 * server for its stored settings. Each toggle writes the session and posts both settings back.
 * Results of both requests return through onRequestCompleteListener or onRequestFailListener,
 * which route them by request id.
 */
package com.calberia.cangjiaquan.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.afinal.http.AjaxParams;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.MessageSet;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.ParamsUtils;
import com.calberia.cangjiaquan.net.RequestUtils;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.net.UrlAddress.RequestMethod;
import com.calberia.cangjiaquan.utils.ToastUtils;

public class NewMessageNotifactionActivity extends BaseFragmengActivity
		implements View.OnClickListener, RequestCompleteListener<BaseEntity> {

	private TextView titleTv;
	private CheckBox voiceToggleButton;
	private CheckBox vibrateToggleButton;

	public static void startActivity(Context context) {
		Intent intent = new Intent(context, NewMessageNotifactionActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_message_notifaction);
		initViews();
		initData();
		// Listeners are attached only after initData sets the starting check state, so that
		// setChecked does not fire a save request while the screen opens.
		setListeners();
		getMessageSet();
	}

	private void initViews() {
		findViewById(R.id.left_img).setVisibility(View.VISIBLE);
		titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setText(R.string.new_message_notify);
		voiceToggleButton = (CheckBox) findViewById(R.id.voice_toggle_btn);
		vibrateToggleButton = (CheckBox) findViewById(R.id.vibrate_toggle_btn);
	}

	private void initData() {
		voiceToggleButton.setChecked(mSession.isNewMsgNotifyVoice());
		vibrateToggleButton.setChecked(mSession.isNewMsgNotifyVibrate());
	}

	private void setListeners() {
		findViewById(R.id.left_img).setOnClickListener(this);
		voiceToggleButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						mSession.setNewMsgNotifyVoice(isChecked);
						// Sends both flags, not just the one that changed, reading them back from
						// the session value just written.
						messageSet();
					}
				});
		vibrateToggleButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						mSession.setNewMsgNotifyVibrate(isChecked);
						messageSet();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_img:
			onBackPressed();
			break;
		}
	}

	private void getMessageSet() {
		AjaxParams params = ParamsUtils.getGetMessageSetParams();
		RequestUtils utils = new RequestUtils(this, this,
				Api.API_GET_MESSAGE_SET, params, RequestMethod.POST);
		utils.getData();
	}

	/**
	 * Encodes each session flag as the server expects it: enabled becomes "0" and disabled becomes
	 * "1". For example, sound on and vibration off sends voices "0" and shock "1".
	 */
	private void messageSet() {
		String voices;
		if (mSession.isNewMsgNotifyVoice()) {
			voices = "0";
		} else {
			voices = "1";
		}
		String shock;
		if (mSession.isNewMsgNotifyVibrate()) {
			shock = "0";
		} else {
			shock = "1";
		}
		AjaxParams params = ParamsUtils
				.getMessageSetParams(voices, shock);
		RequestUtils utils = new RequestUtils(this, this,
				Api.API_MESSAGE_SET, params, RequestMethod.POST);
		utils.getData();
	}

	@Override
	public void onRequestCompleteListener(BaseEntity result, int whichRequest) {
		// Results that are null or are not a Response are dropped; the rest are routed by the
		// request id that was given to RequestUtils.
		if (result != null && result instanceof Response) {
			Response response = (Response) result;
			switch (whichRequest) {
			case Api.API_MESSAGE_SET:
				handleMessageSet(response);
				break;
			case Api.API_GET_MESSAGE_SET:
				handleGetMessageSet(response);
				break;
			}
		}
	}

	@Override
	public void onRequestFailListener(Throwable t, int errorNo, String strMsg,
			int whichRequest) {
		switch (whichRequest) {
		case Api.API_MESSAGE_SET:
			// A failed save shows the server message, then refetches so that the boxes and the
			// session return to the server's values.
			ToastUtils.displayToast(this, "" + strMsg);
			getMessageSet();
			break;
		case Api.API_GET_MESSAGE_SET:
			break;
		}
	}

	private void handleMessageSet(Response response) {

	}

	private void handleGetMessageSet(Response response) {
		if (response != null && response.getResult() != null && response.getResult() instanceof MessageSet) {
			MessageSet set = (MessageSet) response.getResult();
			// The server reports "0" for enabled, which mirrors the encoding in messageSet. Any
			// other value, including null, counts as disabled.
			mSession.setNewMsgNotifyVoice("0".equals(set.getSound()));
			mSession.setNewMsgNotifyVibrate("0".equals(set.getShake()));
			// If a value differs from the box's current state, setChecked fires that box's
			// listener, which posts the settings back to the server.
			voiceToggleButton.setChecked(mSession.isNewMsgNotifyVoice());
			vibrateToggleButton.setChecked(mSession.isNewMsgNotifyVibrate());
		}
	}

}
