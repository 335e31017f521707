/*
 * Shows whether the logged-in user has a phone number bound, based only on the Login stored in
 * Preferences. It offers either the binding flow or a link to contact friends. The order
 * initViews, initData, setListeners matters because initData writes into the views that initViews
 * looks up.
 */
package com.calberia.cangjiaquan.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;
import com.calberia.cangjiaquan.activity.friends.ContactFriendsActivity;
import com.calberia.cangjiaquan.entity.Login;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.Preferences;

/***
 * 
 * 绑定手机界面
 * 
 */
public class BindMobileActivity extends BaseFragmengActivity implements View.OnClickListener {

    private TextView titleTv;
    private ImageView rightIv;

    /***手机绑定图标*/
    private ImageView bindMobileIv;

    /***
     * 你的手机号
     */
    private TextView mobileNoTv;

    /**
     * 关联到你的微信或微博，以方便联系******
     */
    private TextView bindMobileInfoTv;

    /**
     * 绑定手机按钮
     */
    private TextView bindMobileTv;

    /***
     * 查看和哪些好友有关联文本
     */
    private TextView lookContactsTv;

    /**
     * 启动手机绑定页面
     * 
     * @param context
     */
    public static void startActivity(Context context) {
	Intent intent = new Intent(context, BindMobileActivity.class);
	context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_bind_mobile);
	initViews();
	// Must follow initViews; initData dereferences the view fields assigned there.
	initData();
	setListeners();
    }

    private void initViews() {
	findViewById(R.id.left_img).setVisibility(View.VISIBLE);
	titleTv = (TextView) findViewById(R.id.title_tv);
	titleTv.setText(R.string.bind_mobile);

	rightIv = (ImageView) findViewById(R.id.right_img);
	rightIv.setImageResource(R.drawable.wei_xin_more);

	bindMobileIv = (ImageView) findViewById(R.id.bind_mobile_iv);

	mobileNoTv = (TextView) findViewById(R.id.mobile_tv);

	bindMobileInfoTv = (TextView) findViewById(R.id.bind_mobile_info_tv);

	bindMobileTv = (TextView) findViewById(R.id.bind_mobile_tv);
	lookContactsTv = (TextView) findViewById(R.id.look_contacts_tv);

    }

    private void initData() {
	// Read from local Preferences, with no network call. The state is only read in onCreate, so
	// the screen does not update on return from another screen.
	Login login = Preferences.getLogin(this);
	String phone = login.getPhone();
	// A non-empty phone counts as bound: the number and the contacts link are shown and the bind
	// button is hidden. Otherwise the reverse happens, so exactly one of the two actions is ever
	// visible.
	if (!CommonUtils.isNull(phone)) {
	    bindMobileIv.setImageResource(R.drawable.mobile_bind);
	    mobileNoTv.setText("你的手机号: " + phone);
	    bindMobileInfoTv.setText(R.string.bind_mobile_info2);
	    lookContactsTv.setVisibility(View.VISIBLE);
	    bindMobileTv.setVisibility(View.GONE);
	} else {
	    bindMobileIv.setImageResource(R.drawable.mobile_un_bind);
	    mobileNoTv.setText(R.string.you_not_bind_mobile);
	    bindMobileInfoTv.setText(R.string.bind_mobile_info1);
	    lookContactsTv.setVisibility(View.GONE);
	    bindMobileTv.setVisibility(View.VISIBLE);
	}
    }

    private void setListeners() {
	findViewById(R.id.left_img).setOnClickListener(this);
	rightIv.setOnClickListener(this);
	bindMobileTv.setOnClickListener(this);
	lookContactsTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.left_img:
	    this.onBackPressed();
	    break;
	case R.id.bind_mobile_tv:
	    // Opens the number-entry screen; this screen stays on the back stack.
	    BindMobileWriteMobileActivity.startActivity(this);
	    break;
	case R.id.look_contacts_tv:
	    // Only reachable when a phone is bound, since the link is hidden otherwise.
	    CommonUtils.launchActivity(this, ContactFriendsActivity.class);
	    break;
	}
    }

}
