/*
 * Lets the user create an auction collect from three inputs: a name, an end time picked in a date
 * dialog, and an introduction. The inputs are checked in that order, and the form is then posted
 * to the add-collect API with the current moment as start time. The activity is its own click
 * listener, the date dialog's callback (which writes the chosen date into the end-time text) and
 * the request listener that gets the server reply. On status "1" it broadcasts a refresh to the
 * collect list fragment, closes, and opens the collect detail page with the new id and the values
 * it just sent.
 */
package com.calberia.cangjiaquan.activity.auction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afinal.http.AjaxParams;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;
import com.calberia.cangjiaquan.entity.AddCollect;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.fragment.AuctionCollectFragment;
import com.calberia.cangjiaquan.listener.OnDateSelectedListener;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.ParamsUtils;
import com.calberia.cangjiaquan.net.RequestUtils;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.net.UrlAddress.RequestMethod;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.DateDialogUtils;
import com.calberia.cangjiaquan.utils.LogUtils;
import com.calberia.cangjiaquan.utils.ToastUtils;

public class CreateAuctionCollectActivity extends BaseFragmengActivity implements View.OnClickListener,
		RequestCompleteListener<BaseEntity>, OnDateSelectedListener {
	private static final String TAG = "CreateAuctionCollectActivity";
	private ImageView mBackImg;
	private TextView mTitleTv;
	private RelativeLayout mMoreLayout;
	private EditText mCollectNameEdit;
	private LinearLayout mEndTimeLayout;
	private TextView mEndTimeTv;
	private EditText mIntroductionEdit;
	private TextView mCreateTv;
	/**
	 * Filled by handleCreate as each check passes and read again by handleAddBack to open the
	 * detail page, so they hold the values of the latest create attempt.
	 */
	private String collectName;
	private String endTime;
	private String instruction;

	/**
	 * No extras are passed, so the form opens empty each time.
	 */
	public static void startActivity(Context context) {
		Intent intent = new Intent(context, CreateAuctionCollectActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_auction_collect);
		init();
	}

	private void init() {
		mBackImg = (ImageView) findViewById(R.id.left_img);
		mBackImg.setVisibility(View.VISIBLE);
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mTitleTv.setText(R.string.create_auction_collect);
		mMoreLayout = (RelativeLayout) findViewById(R.id.more_layout);
		mMoreLayout.setVisibility(View.VISIBLE);
		mCollectNameEdit = (EditText) findViewById(R.id.collect_name_edit);
		mEndTimeLayout = (LinearLayout) findViewById(R.id.end_time_layout);
		mEndTimeTv = (TextView) findViewById(R.id.end_time_tv);
		mIntroductionEdit = (EditText) findViewById(R.id.introduction_edit);
		mCreateTv = (TextView) findViewById(R.id.create_tv);
		initEvents();
	}

	private void initEvents() {
		mBackImg.setOnClickListener(this);
		mMoreLayout.setOnClickListener(this);
		mEndTimeLayout.setOnClickListener(this);
		mCreateTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.end_time_layout:
			showDateDialog();
			break;
		case R.id.create_tv:
			handleCreate();
			break;
		case R.id.left_img:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * A new helper is built on every tap, and onDateSelected below receives the picked date.
	 */
	private void showDateDialog() {
		DateDialogUtils dialogUtils = new DateDialogUtils(this);
		dialogUtils.showDateDialog(this);
		dialogUtils.setOnDateSelectedListener(this);
	}

	/**
	 * Checks name, end time, end time after now, and introduction, in that order. It stops at the
	 * first failure with a centered toast. Only when all pass does it send one POST, whose reply
	 * arrives in onRequestCompleteListener.
	 */
	private void handleCreate() {
		collectName = mCollectNameEdit.getText().toString();
		if (CommonUtils.isNull(collectName)) {
			ToastUtils.displayCenterToast(this, R.string.input_auction_collect_name);
		} else {
			endTime = mEndTimeTv.getText().toString();
			if (CommonUtils.isNull(endTime)) {
				ToastUtils.displayCenterToast(this, R.string.choose_end_time);
			} else {
				// The start time is now as formatted by convertToTime2, and it is compared with
				// the end text as strings. The check therefore depends on both using the same
				// fixed-width layout, where the first differing digit decides the order. An end
				// equal to the start gives compareTo 0 and is refused as well.
				String startTime = CommonUtils.convertToTime2(System.currentTimeMillis());
				if (startTime.compareTo(endTime) >= 0) {
					ToastUtils.displayCenterToast(this, R.string.end_must_bigger_than_start);
				} else {
					instruction = mIntroductionEdit.getText().toString();
					if (CommonUtils.isNull(instruction)) {
						ToastUtils.displayCenterToast(this, R.string.please_input_brief_introduction);
					} else {
						// The last argument is sent as an empty string.
						AjaxParams params = ParamsUtils.getAddCollectParams(this, collectName, instruction, startTime,
								endTime, "");
						RequestUtils requestUtils = new RequestUtils(this, this,
								Api.API_ADD_COLLECT, params, RequestMethod.POST);
						requestUtils.getData();
					}
				}
			}
		}
	}

	@Override
	public void onRequestCompleteListener(BaseEntity entity, int whichRequest) {
		if (null != entity && entity instanceof Response) {
			Response response = (Response) entity;
			switch (whichRequest) {
			case Api.API_ADD_COLLECT:
				handleAddBack(response);
				break;
			default:
				break;
			}
		}

	}

	@Override
	public void onRequestFailListener(Throwable t, int errorNo, String strMsg, int whichRequest) {
		// Appending "" turns a null message into the text "null" instead of passing null to the
		// toast.
		ToastUtils.displayCenterToast(this, strMsg + "");
	}

	/**
	 * A status other than "1" ends here without a toast.
	 */
	private void handleAddBack(Response response) {
		String status = response.getStatus();
		if ("1".equals(status)) {
			// The broadcast is keyed by the fragment's simple class name, so the collect list
			// knows to reload.
			CommonUtils.sendRefreshDataBroadcast(this, AuctionCollectFragment.class.getSimpleName());
			ToastUtils.displayCenterToast(this, response.getMessage() + "");
			AddCollect addCollect = (AddCollect) response.getResult();
			if (null != addCollect) {
				LogUtils.i(TAG, "征集id->" + addCollect.getId());
				// finish only schedules the close, so the toast and the launch below still run.
				finish();
				ToastUtils.displayCenterToast(this, "创建成功");
				// The detail page gets the server's id together with the name, end time and
				// introduction kept from handleCreate, plus the true flag.
				CollectDetailActivity.startActivityFirstCreated(this, true, addCollect.getId(), collectName, endTime,
						instruction);
			}
		}
	}

	@Override
	public void onDateSelected(String date) {
		mEndTimeTv.setText(date + "");
	}

}
