/*
 * Shows the seller center screen, titled 卖出订单, with a back button and a trade-orders entry that
 * opens TradeOrderActivity. onCreate inflates the layout, looks up the views, runs an empty data
 * step and sets this activity as the click listener of both views, which onClick tells apart by
 * id.
 */
package com.calberia.cangjiaquan.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;

public class SellerCenterActivity extends BaseFragmengActivity implements View.OnClickListener {

    // 头部title
    private TextView titleTv;
    // 交易订单
    private View tradeOrdersLayout;

    public static void startActivity(Context mContext) {
        Intent intent = new Intent(mContext, SellerCenterActivity.class);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_info);
        initViews();
        initData();
        setListeners();
    }

    private void initViews() {
        findViewById(R.id.left_img).setVisibility(View.VISIBLE);
        titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText("卖出订单");
        // Kept as a field so setListeners can attach to it; setListeners must run after initViews,
        // or this is still null.
        tradeOrdersLayout = findViewById(R.id.trade_orders_layout);
    }

    private void initData() {

    }

    private void setListeners() {
        findViewById(R.id.left_img).setOnClickListener(this);
        tradeOrdersLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.trade_orders_layout:
                TradeOrderActivity.startActivity(this);

                break;

            case R.id.left_img:
                // Back goes through onBackPressed, the same path as the system back key.
                onBackPressed();
                break;

            default:
                break;
        }
    }


}
