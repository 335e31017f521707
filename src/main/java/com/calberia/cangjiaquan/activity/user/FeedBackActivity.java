/*
 * Collects feedback text and optional contact details and posts them to the server. The title
 * bar's right text acts as the submit button, and a watcher keeps a character counter under the
 * text box current. submit checks only that feedback text is present, then sends the request. The
 * result callbacks either confirm and close the page or show the request layer's error message.
 */
package com.calberia.cangjiaquan.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afinal.http.AjaxParams;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.ParamsUtils;
import com.calberia.cangjiaquan.net.RequestUtils;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.net.UrlAddress.RequestMethod;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.ToastUtils;

/**
 * 意见反馈页面
 */
public class FeedBackActivity extends BaseFragmengActivity implements
		View.OnClickListener, RequestCompleteListener<BaseEntity> {

	private TextView titleTv, submitTv, countTv;
	private EditText feedbackContentEt, telEmailEt;

	public static void startActivity(Context context) {
		Intent intent = new Intent(context, FeedBackActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initViews();
		initData();
		setListeners();
	}

	private void initViews() {
		findViewById(R.id.left_img).setVisibility(View.VISIBLE);
		titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setText(R.string.feedback);

		// The right-hand title text is reused as the submit action.
		submitTv = (TextView) findViewById(R.id.right_tv);
		submitTv.setVisibility(View.VISIBLE);
		submitTv.setText(R.string.submit);
		feedbackContentEt = (EditText) findViewById(R.id.feedback_content_et);
		telEmailEt = (EditText) findViewById(R.id.tel_email_et);
		countTv = (TextView) findViewById(R.id.count_tv);
	}

	private void initData() {

	}

	private void setListeners() {
		findViewById(R.id.left_img).setOnClickListener(this);
		submitTv.setOnClickListener(this);
		feedbackContentEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Recounts after each edit, so 37 characters shows "37/100"; the counter only
				// displays the length.
				countTv.setText(s.toString().length() + "/100");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_img:
			FeedBackActivity.this.onBackPressed();
			break;
		case R.id.right_tv:
			submit();
			break;
		}
	}

	private void submit() {
		String feedback = feedbackContentEt.getText().toString();
		// Feedback text is required; the contact field may be empty and is sent as typed.
		if (CommonUtils.isNull(feedback)) {
			ToastUtils.displayToast(FeedBackActivity.this, "请输入意见反馈内容!");
		} else {
			String contact = telEmailEt.getText().toString();
			AjaxParams params = ParamsUtils.getUserFeedBackParams(feedback,
					contact);
			// This activity receives both result callbacks, where Api.API_USER_FEEDBACK identifies
			// this request.
			RequestUtils requestUtils = new RequestUtils(this, this,
					Api.API_USER_FEEDBACK, params, RequestMethod.POST);
			requestUtils.getData();
		}
	}

	@Override
	public void onRequestCompleteListener(BaseEntity result, int whichRequest) {
		// Any Response returned for this request is treated as success: a toast is shown and the
		// page closes.
		if (result != null && result instanceof Response) {
			switch (whichRequest) {
			case Api.API_USER_FEEDBACK:
				ToastUtils.displayToast(FeedBackActivity.this, "反馈成功");
				finish();
				break;
			}
		}
	}

	@Override
	public void onRequestFailListener(Throwable t, int errorNo, String strMsg,
			int whichRequest) {
		switch (whichRequest) {
		case Api.API_USER_FEEDBACK:
			// Shows the failure message, and the page stays open so the user can submit again.
			ToastUtils.displayToast(FeedBackActivity.this, strMsg);
			break;
		}
	}

}
