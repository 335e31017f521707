/*
 * Checkout screen that shows the amount to pay and a list of payment methods, then starts a
 * PayTask with the chosen method. The caller passes the order ids, the amount and the product type
 * as extras through startActivity. initData reads these extras and picks the method list by
 * product type. Item clicks move the single selection, and the pay button saves order details in
 * the session before handing the selection to PayTask.
 */
package com.calberia.cangjiaquan.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;
import com.calberia.cangjiaquan.adapter.PaymentAdapter;
import com.calberia.cangjiaquan.entity.Payment;
import com.calberia.cangjiaquan.utils.PayTask;
import com.calberia.cangjiaquan.view.ScrollListView;

import java.util.ArrayList;

public class PayActivity extends BaseFragmengActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String QUERY_ORDER_ID = "query_order_id";
	private static final String EXTRA_PRODUCT_TYPE = "extra_product_type";
	private static final String EXTRA_ACTURAL_PAY = "extra_actural_pay";
	private static final String EXTRA_ORDER_ID = "extra_order_id";
	private ImageView backIv;
	private TextView titleTv;
	private ScrollListView paymentLv;
	private PaymentAdapter mAdapter;
	private ArrayList<Payment> mPayments;
	private TextView priceTv;
	private TextView payTv;
	private String mOrderId;
	private String mActyralPay;
	private String mProductType;
	private Payment mSelectedPayment;
	private String mQueryOrderId;

	/**
	 * orderId is passed to PayTask, while queryOrderId is only stored in the session when paying.
	 * The amount is a preformatted string and is shown as is.
	 */
	public static void startActivity(Context context, String productType,
			String orderId, String actrualPay, String queryOrderId) {
		Intent intent = new Intent(context, PayActivity.class);
		intent.putExtra(EXTRA_ORDER_ID, orderId);
		intent.putExtra(QUERY_ORDER_ID, queryOrderId);
		intent.putExtra(EXTRA_ACTURAL_PAY, actrualPay);
		intent.putExtra(EXTRA_PRODUCT_TYPE, productType);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		initViews();
		initData();
		setListeners();
		setViews();
	}

	private void initViews() {
		backIv = (ImageView) findViewById(R.id.left_img);
		backIv.setOnClickListener(this);
		backIv.setVisibility(View.VISIBLE);
		titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setText(R.string.checkstand);
		paymentLv = (ScrollListView) findViewById(R.id.payment_lv);
		priceTv = (TextView) findViewById(R.id.price_tv);
		payTv = (TextView) findViewById(R.id.buy_tv);
	}

	private void initData() {
		mOrderId = getIntent().getStringExtra(EXTRA_ORDER_ID);
		mQueryOrderId = getIntent().getStringExtra(QUERY_ORDER_ID);
		mActyralPay = getIntent().getStringExtra(EXTRA_ACTURAL_PAY);
		mProductType = getIntent().getStringExtra(EXTRA_PRODUCT_TYPE);
		// The product type extra must be present, because equals is called on it. Only the value
		// "3" selects the other payment list.
		if (mProductType.equals("3")) {
			mPayments = Payment.getWexXinPayments();
		} else {
			mPayments = Payment.getPayments();
		}
		// The first method stays the choice until an item is clicked, so the list must have at
		// least one entry.
		mSelectedPayment = mPayments.get(0);
		mAdapter = new PaymentAdapter(this, mPayments);
		paymentLv.setAdapter(mAdapter);
	}

	private void setListeners() {
		paymentLv.setOnItemClickListener(this);
		payTv.setOnClickListener(this);
	}

	private void setViews() {
		// The amount is shown after a fixed prefix and is not parsed or formatted here.
		priceTv.setText("支付：¥" + mActyralPay);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buy_tv:
			pay();
			break;
		case R.id.left_img:
			onBackPressed();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clears every flag before setting the clicked one, so exactly one method is marked, and
		// the adapter redraws from those flags.
		for (Payment payment : mPayments) {
			payment.setSelected(false);
		}
		mSelectedPayment = mPayments.get(position);
		mSelectedPayment.setSelected(true);
		mAdapter.notifyDataSetChanged();
	}

	private void pay() {
		PayTask task = new PayTask(this, mSelectedPayment.getType(),
				mProductType, mOrderId, mActyralPay);
		// The session receives the query order id, not the order id sent to PayTask, together with
		// the product type, before the task starts.
		mSession.setCurrentPayOrderId(mQueryOrderId);
		mSession.setCurrentPayProductType(mProductType);
		task.pay();
	}
}
