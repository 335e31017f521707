/*
 * Lets the user edit their nickname. The field is pre-filled from the login cached in Preferences.
 * Save posts the new nick together with the cached photo. A reply status of "1" updates the cache
 * and returns the nick to the caller. Callers start it through startActivityForResult and read
 * EXTRA_USER_NICK from the RESULT_OK intent. Any other status, or a network failure, only shows a
 * toast and keeps the screen open.
 */
package com.calberia.cangjiaquan.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afinal.http.AjaxParams;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.Login;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.ParamsUtils;
import com.calberia.cangjiaquan.net.RequestUtils;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.net.UrlAddress.RequestMethod;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.Preferences;
import com.calberia.cangjiaquan.utils.ToastUtils;

/**
 * 修改昵称
 */
public class ModifyNickActivity extends BaseFragmengActivity implements
		View.OnClickListener, RequestCompleteListener<BaseEntity> {
	private ImageView backIv;
	private TextView titleTv;
	private TextView saveTv;
	private EditText nickEt;
	/**
	 * Key of the result extra that carries the saved nick back to the launching activity.
	 */
	public static final String EXTRA_USER_NICK = "extra_user_nick";

	/**
	 * Launches for a result so the caller can read the new nick in its onActivityResult;
	 * requestCode is passed through unchanged.
	 */
	public static void startActivityForResult(Activity context, int requestCode) {
		Intent intent = new Intent(context, ModifyNickActivity.class);
		context.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_nick);
		initData();
		// initViews must run before setListeners, because the listeners attach to the views it
		// looks up.
		initViews();
		setListeners();
	}

	private void initData() {

	}

	private void initViews() {
		backIv = (ImageView) findViewById(R.id.left_img);
		titleTv = (TextView) findViewById(R.id.title_tv);
		saveTv = (TextView) findViewById(R.id.right_tv);
		backIv.setVisibility(View.VISIBLE);
		saveTv.setVisibility(View.VISIBLE);
		saveTv.setText(R.string.save);
		titleTv.setText(R.string.nick);
		nickEt = (EditText) findViewById(R.id.nick_et);
		Login login = Preferences.getLogin(this);
		String nick = login.getNick();
		// A cached nick that CommonUtils.isNull treats as empty leaves the field as the layout
		// defines it.
		if (!CommonUtils.isNull(nick)) {
			nickEt.setText(nick);
		}
	}

	private void setListeners() {
		backIv.setOnClickListener(this);
		saveTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_img:
			onBackPressed();
			break;
		case R.id.right_tv:
			modifyNick();
			break;
		default:
			break;
		}
	}

	private void modifyNick() {
		String nickStr = nickEt.getText().toString();
		// An empty entry is rejected locally with a toast, and no request is sent.
		if (CommonUtils.isNull(nickStr)) {
			ToastUtils.displayToast(this, R.string.please_input_your_nick);
			return;
		}
		// The photo is copied from the cached login so the request carries the current photo along
		// with the new nick.
		Login login = Preferences.getLogin(this);
		AjaxParams params = ParamsUtils.getUserInfoParams(this, nickStr,
				login.getPhoto());
		// The activity is passed both as context and as the completion listener, so the reply
		// arrives in onRequestCompleteListener tagged with Api.API_USER_INFO.
		RequestUtils requestUtils = new RequestUtils(this, this,
				Api.API_USER_INFO, params, RequestMethod.POST);
		requestUtils.getData();
	}

	@Override
	public void onRequestCompleteListener(BaseEntity entity, int whichRequest) {
		// Replies that are null or not a Response are dropped without any message.
		if (entity != null && entity instanceof Response) {
			Response response = (Response) entity;
			switch (whichRequest) {
			case Api.API_USER_INFO:
				userInfoBack(response);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onRequestFailListener(Throwable t, int errorNo, String strMsg,
			int whichRequest) {
		// Concatenating with "" turns a null message into the text "null" instead of passing null
		// to the toast.
		ToastUtils.displayToast(this, "" + strMsg);
	}

	private void userInfoBack(Response response) {
		String status = response.getStatus();
		String message = response.getMessage();
		// The literal is compared first, so a null status takes the else branch without an
		// exception.
		if ("1".equals(status)) {
			Login login = Preferences.getLogin(this);
			// The field is read again here, so the cached and returned nick is whatever the field
			// holds when the reply arrives.
			login.setNick(nickEt.getText().toString());
			Preferences.storeLogin(this, login);
			Intent intent = new Intent();
			intent.putExtra(EXTRA_USER_NICK, nickEt.getText().toString());
			// RESULT_OK plus the extra lets the caller show the new nick without reloading the
			// profile.
			setResult(RESULT_OK, intent);
			finish();
		} else {
			ToastUtils.displayToast(this, message);
		}
	}
}
