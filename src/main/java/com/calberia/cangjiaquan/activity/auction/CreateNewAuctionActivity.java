/*
 * Form for creating a new auction: a name, an end time from a date dialog, and an introduction are
 * validated in turn. The end time must lie more than one hour after now before the form is posted
 * to the auction-add API. The activity handles its own clicks, the date dialog's callback and the
 * request reply. On status "1" it broadcasts a refresh to the previewing list fragment, closes,
 * and opens the auction detail page for the new id.
 */
package com.calberia.cangjiaquan.activity.auction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afinal.http.AjaxParams;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;
import com.calberia.cangjiaquan.entity.AddAuction;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.fragment.AuctionPreviewingFragment;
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

public class CreateNewAuctionActivity extends BaseFragmengActivity implements View.OnClickListener,
		RequestCompleteListener<BaseEntity>, OnDateSelectedListener {
	private static final String TAG = "CreateAuctionCollectActivity";
	private ImageView mBackImg;
	private TextView mTitleTv;
	private RelativeLayout mMoreLayout;

	private EditText mAuctionNameEdit;
	private LinearLayout mAuctionTimeLayout;
	private TextView mAuctionTimeTv;
	private EditText mIntroductionEdit;
	private Button mCreateBtn;

	/**
	 * Set by auctionAdd as each check passes. All three are sent to the server, but the detail
	 * page receives only the returned id.
	 */
	private String mAuctionName;
	private String mEndtime;
	private String mIntroduce;

	/**
	 * No extras are passed, so the form opens empty each time.
	 */
	public static void startActivity(Context context) {
		Intent intent = new Intent(context, CreateNewAuctionActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_new_auction);
		init();
	}

	private void init() {
		mBackImg = (ImageView) findViewById(R.id.left_img);
		mBackImg.setVisibility(View.VISIBLE);
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mTitleTv.setText(R.string.create_auction);
		mMoreLayout = (RelativeLayout) findViewById(R.id.more_layout);
		mMoreLayout.setVisibility(View.VISIBLE);
		mAuctionNameEdit = (EditText) findViewById(R.id.auction_name_edit);
		mAuctionTimeLayout = (LinearLayout) findViewById(R.id.auction_time_layout);
		mAuctionTimeTv = (TextView) findViewById(R.id.auction_time_tv);
		mIntroductionEdit = (EditText) findViewById(R.id.introduction_edit);
		mCreateBtn = (Button) findViewById(R.id.create_btn);
		initEvents();
	}

	private void initEvents() {
		mBackImg.setOnClickListener(this);
		mMoreLayout.setOnClickListener(this);
		mAuctionTimeLayout.setOnClickListener(this);
		mCreateBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.auction_time_layout:
			showDateDialog();
			break;
		case R.id.create_btn:
			auctionAdd();
			break;
		case R.id.left_img:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * A fresh helper is built on each tap, and the picked date comes back through onDateSelected.
	 */
	private void showDateDialog() {
		DateDialogUtils dialogUtils = new DateDialogUtils(this);
		dialogUtils.showDateDialog(this);
		dialogUtils.setOnDateSelectedListener(this);
	}

	@Override
	public void onRequestCompleteListener(BaseEntity entity, int whichRequest) {
		// Null replies and entities that are not a Response are skipped; only the auction-add
		// request id is handled.
		if (null != entity && entity instanceof Response) {
			Response response = (Response) entity;
			switch (whichRequest) {
			case Api.API_AUCTION_ADD:
				handleAddBack(response);
				break;
			default:
				break;
			}
		}

	}

	@Override
	public void onRequestFailListener(Throwable t, int errorNo, String strMsg, int whichRequest) {
		// Appending "" shows the text "null" when the failure carries no message.
		ToastUtils.displayCenterToast(this, strMsg + "");
	}

	/**
	 * A status other than "1", or a null result, leaves the form open with no message.
	 */
	private void handleAddBack(Response response) {
		String status = response.getStatus();
		if ("1".equals(status)) {
			// The refresh is addressed by the previewing fragment's simple class name.
			CommonUtils.sendRefreshDataBroadcast(this, AuctionPreviewingFragment.class.getSimpleName());
			AddAuction addAuction = (AddAuction) response.getResult();
			if (null != addAuction) {
				LogUtils.i(TAG, "竞购id->" + addAuction.getId());
				// finish only schedules the close, so the detail page is still started from this
				// activity.
				finish();
				AuctionDetailActivity.startActivity(this, addAuction.getId());
			}
		}
	}

	@Override
	public void onDateSelected(String date) {
		mAuctionTimeTv.setText(date + "");
	}

	/**
	 * Validates name, end time, one-hour lead and introduction in that order, stopping at the
	 * first failure with a toast. When all pass it sends a single POST.
	 */
	private void auctionAdd() {
		mAuctionName = mAuctionNameEdit.getText().toString();
		if (CommonUtils.isNull(mAuctionName)) {
			ToastUtils.displayCenterToast(this, R.string.input_auction_collect_name);
		} else {
			mEndtime = mAuctionTimeTv.getText().toString();
			if (CommonUtils.isNull(mEndtime)) {
				ToastUtils.displayCenterToast(this, R.string.choose_end_time);
			} else {
				CommonUtils.convertToTime2(System.currentTimeMillis());
				long currentTimeLong = System.currentTimeMillis();
				// Here the comparison uses epoch milliseconds, with dateToLong parsing the picked
				// text, rather than comparing strings.
				long endTimeLong = CommonUtils.dateToLong(mEndtime);
				LogUtils.i(TAG, "currentTimeLong,endTimeLong->" + currentTimeLong + "," + endTimeLong);
				// The lead must exceed 60 * 60 * 1000 = 3,600,000 ms. An end exactly one hour
				// ahead gives a difference of 3,600,000, which is not greater, so it is refused.
				// One millisecond more passes.
				if (endTimeLong - currentTimeLong <= 60 * 60 * 1000) {
					ToastUtils.displayCenterToast(this, "截止时间需在当前时间一个小时之后");
				} else {
					mIntroduce = mIntroductionEdit.getText().toString();
					if (CommonUtils.isNull(mIntroduce)) {
						ToastUtils.displayCenterToast(this, R.string.please_input_brief_introduction);
					} else {
						// Unlike the collect form, no start time is sent: only name, introduction
						// and end time.
						AjaxParams params = ParamsUtils.getAddAuctionParams(this, mAuctionName, mIntroduce, mEndtime);
						RequestUtils requestUtils = new RequestUtils(this, this,
								Api.API_AUCTION_ADD, params, RequestMethod.POST);
						requestUtils.getData();
					}
				}
			}
		}
	}
}
