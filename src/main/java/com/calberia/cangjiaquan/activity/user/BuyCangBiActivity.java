/*
 * Prices a purchase of coins as the user types and starts a payment for the entered amount. On
 * creation it requests the discount list. handleDiscount picks a rate into mDiscount and then
 * calls calcMoney, which the text watcher also calls on every edit, so the shown price uses the
 * latest rate received. The buy button posts the coin count, and when the server returns an order
 * it opens PayActivity and closes this screen. Both requests share one callback pair, told apart
 * by the Api request code.
 */
package com.calberia.cangjiaquan.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afinal.http.AjaxParams;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.Discount;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.entity.UserCoinPay;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.ParamsUtils;
import com.calberia.cangjiaquan.net.RequestUtils;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.net.UrlAddress.RequestMethod;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.ToastUtils;

import java.math.BigDecimal;
import java.util.List;

public class BuyCangBiActivity extends BaseFragmengActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		RequestCompleteListener<BaseEntity> {

	private ImageView backIv;
	private TextView titleTv;
	private EditText coinAmountEt;
	private TextView tipsTv;
	private TextView priceTv;
	private TextView saveMoneyTv;
	private TextView buyTv;
	
	/**
	 * Results of the last calcMoney run; they are written there and read nowhere else in this
	 * class.
	 */
	private BigDecimal saveMoney;
	private BigDecimal payMoney;

	public static void startActivity(Context context) {
		Intent intent = new Intent(context, BuyCangBiActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_cang_bi);
		initViews();
		initData();
		setListeners();
		// Sent after the listeners are attached, so until the reply arrives any typed amount is
		// priced with the default rate of 1, meaning no reduction.
		discount();

	}

	private void initViews() {
		backIv = (ImageView) findViewById(R.id.left_img);
		backIv.setVisibility(View.VISIBLE);
		titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setText(R.string.buy_cang_bi);
		coinAmountEt = (EditText) findViewById(R.id.coin_amount_et);
		tipsTv = (TextView) findViewById(R.id.tips_tv);
		priceTv = (TextView) findViewById(R.id.price_tv);
		saveMoneyTv = (TextView) findViewById(R.id.save_money_tv);
		buyTv = (TextView) findViewById(R.id.buy_tv);

	}

	private void initData() {

	}

	private void setListeners() {
		backIv.setOnClickListener(this);
		buyTv.setOnClickListener(this);

		coinAmountEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Recomputes on every edit, including clearing the field, which calcMoney treats
				// as zero.
				calcMoney();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buy_tv:
			buy();

			break;
		case R.id.left_img:
			onBackPressed();
		default:
			break;
		}
	}

	private void buy() {
		String coin = coinAmountEt.getText().toString();
		// A blank field, or one that trims to exactly "0", is rejected; anything else is passed on
		// unchanged as the coin count.
		if (CommonUtils.isNull(coin) || "0".equals(coin.trim())) {
			ToastUtils.displayToast(this, R.string.please_input_coin);
		} else {
			userCoinPay(coin);
		}
	}

	private void userCoinPay(String coinNum) {
		AjaxParams params = ParamsUtils.getUserCoinPayParams(coinNum);
		RequestUtils requestUtils = new RequestUtils(this, this, Api.API_USER_COIN_PAY, params, RequestMethod.POST);
		requestUtils.getData();
	}
	
	private void discount(){
		AjaxParams params=ParamsUtils.getDiscountParams();
		RequestUtils requestUtils=new RequestUtils(this, this, Api.API_DISCOUNT, params, RequestMethod.POST);
		requestUtils.getData();
	}

	@Override
	public void onRequestCompleteListener(BaseEntity result, int whichRequest) {
		if (null != result && result instanceof Response) {
			Response response = (Response) result;
			switch (whichRequest) {
			case Api.API_USER_COIN_PAY:
				handleUserCoinPay(response);
				break;
			case Api.API_DISCOUNT:
				handleDiscount(response);
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onRequestFailListener(Throwable exception, int errorNo, String strMsg, int whichRequest) {
		// Any failure from either request is shown the same way; appending "" turns a null message
		// into the text "null".
		ToastUtils.displayToast(this, strMsg + "");
	}
	
	/**
	 * Multiplier applied to the full price; it starts at 1 so totals shown before the discount
	 * reply equal the undiscounted amount.
	 */
	private BigDecimal mDiscount=new BigDecimal("1");
	private void handleDiscount(Response response){
		if(response!=null&&response.getResult()!=null&&response.getResult() instanceof Discount){
			Discount discount=(Discount) response.getResult();
			List<Discount.DiscountItem> list = discount.getList();
			if (list != null && list.size() > 0) {
				Discount.DiscountItem discountItem=null;
				// The loop does not stop at the first match, so if several items have type "1" the
				// last one wins.
				for (Discount.DiscountItem item : list) {
					if ("1".equals(item.getType())) {
						discountItem=item;
					}
				}
				if(discountItem != null){
					// If the rate text does not parse, the stack trace is printed and the previous
					// rate stays in effect, but the item's description is still shown.
					try {
						mDiscount=new BigDecimal(discountItem.getDiscount());
					} catch (Exception e) {
						e.printStackTrace();
					}
					tipsTv.setText(""+discountItem.getDesc());
				}
			}
			// Runs whenever the result is a Discount, even with an empty or missing list, so the
			// price labels are filled once the reply arrives.
			calcMoney();
		}
	}

	/**
	 * The unit price is fixed at 1, so the total equals the coin count. For example, 100 coins at
	 * a rate of 0.95 give a pay amount of 95 and a saving of 5, both passed through
	 * formatBigDecimalTo2. An empty field becomes 0, so both figures are zero.
	 */
	private void calcMoney(){
		String coinCount=coinAmountEt.getText().toString();
		if(CommonUtils.isNull(coinCount)){
			coinCount="0";
		}
		BigDecimal price=new BigDecimal("1");
		BigDecimal count=new BigDecimal(coinCount);
		BigDecimal totalMoney=price.multiply(count);
		payMoney=totalMoney.multiply(mDiscount);
		saveMoney=totalMoney.subtract(payMoney);
		priceTv.setText("折后价:"+"¥"+CommonUtils.formatBigDecimalTo2(payMoney));
		saveMoneyTv.setText("为您节省"+"¥"+CommonUtils.formatBigDecimalTo2(saveMoney));
	}
	private void handleUserCoinPay(Response response) {
		// Only a UserCoinPay result starts payment: its order and money go to PayActivity with the
		// fixed type argument "2", and this screen closes.
		if (response != null && response.getResult() != null && response.getResult() instanceof UserCoinPay) {
			UserCoinPay coinPay = (UserCoinPay) response.getResult();
			PayActivity.startActivity(this, "2", coinPay.getOrder(), coinPay.getMoney()+"", "");
			finish();
		}
	}
}
