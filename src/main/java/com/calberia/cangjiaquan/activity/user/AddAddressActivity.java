/*
 * Creates, edits or deletes a delivery address. The launching Intent's "is_edit_mode" flag and
 * "address" extra choose the mode. Edit mode prefills the fields, shows the delete action and
 * sends an edit request with the existing id and default flag, while create mode sends an add
 * request. The region text comes from ChooseCityDialog2 through onProvinceCitySelected, which also
 * keeps the chosen province, city and area for the next dialog. Add and edit close the screen
 * unless the status is "0", delete closes it only on status "1", and request failures show the
 * failure message.
 */
package com.calberia.cangjiaquan.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afinal.http.AjaxParams;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;
import com.calberia.cangjiaquan.entity.Address;
import com.calberia.cangjiaquan.entity.AreaEntity;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.ParamsUtils;
import com.calberia.cangjiaquan.net.RequestUtils;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.net.UrlAddress.RequestMethod;
import com.calberia.cangjiaquan.utils.ChooseCityDialog2;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.LogUtils;
import com.calberia.cangjiaquan.utils.ToastUtils;

public class AddAddressActivity extends BaseFragmengActivity implements View.OnClickListener, RequestCompleteListener<BaseEntity>, ChooseCityDialog2.ProviceCitySelectedListener {
    private static final String TAG = "AddAddressActivity";
    private ImageView mBackImg;
    private TextView mTitleTv;
    private TextView mRightTv;
    private EditText mNameEdit;
    private TextView mPhoneEdit;
    private LinearLayout mCityLayout;
    private TextView mCityTv;
    private EditText mDetailEdit;
    private TextView mSaveTv;

    /**
     * Stays false, which means create mode, when the Intent lacks the extra.
     */
    private boolean mIsEditMode = false;
    private Address mAddress;

    /**
     * These three stay null until the first selection and are passed into each new
     * ChooseCityDialog2.
     */
    private AreaEntity mProvince;
    private AreaEntity mCity;
    private AreaEntity mArea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        // initData must run before init, because init reads mIsEditMode to pick the title and the
        // delete action's visibility.
        initData();
        init();
        if (mIsEditMode) {
            initDisplay();
        }
    }

    private void initData() {
        Intent mIntent = this.getIntent();
        if (mIntent != null) {
            mIsEditMode = mIntent.getBooleanExtra("is_edit_mode", false);
            mAddress = (Address) mIntent.getSerializableExtra("address");
        }
    }

    private void init() {
        mBackImg = (ImageView) findViewById(R.id.left_img);
        mBackImg.setVisibility(View.VISIBLE);
        mTitleTv = (TextView) findViewById(R.id.title_tv);
        mTitleTv.setText(mIsEditMode ? R.string.edit_addresser : R.string.create_new_addresser);
        mRightTv = (TextView) findViewById(R.id.right_tv);
        mRightTv.setText(R.string.delete);
        mRightTv.setVisibility(mIsEditMode ? View.VISIBLE : View.GONE);
        mNameEdit = (EditText) findViewById(R.id.name_edit);
        mPhoneEdit = (TextView) findViewById(R.id.phone_edit);
        mCityLayout = (LinearLayout) findViewById(R.id.city_layout);
        mCityTv = (TextView) findViewById(R.id.city_tv);
        mDetailEdit = (EditText) findViewById(R.id.detail_edit);
        mSaveTv = (TextView) findViewById(R.id.save_tv);

        initEvents();
    }

    private void initDisplay() {
        if (mAddress != null) {
            mNameEdit.setText(mAddress.getName());
            mPhoneEdit.setText(mAddress.getPhone());
            // In edit mode the label shows the saved city text, but mProvince, mCity and mArea
            // stay null, so the first dialog opens without a prior choice.
            mCityTv.setText(mAddress.getCity());
            mDetailEdit.setText(mAddress.getStreet());
        }
    }

    private void initEvents() {
        mBackImg.setOnClickListener(this);
        mSaveTv.setOnClickListener(this);
        mRightTv.setOnClickListener(this);
        mCityLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.city_layout:
                LogUtils.i(TAG, "省市区...");
                // A new dialog is built on every tap and seeded with the last selection.
                ChooseCityDialog2 mDialog = new ChooseCityDialog2(this, R.style.dialog, mProvince, mCity, mArea);
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.setOnProviceCitySelectedListener(this);
                mDialog.show();
                break;
            case R.id.save_tv:
                save();
                break;
            case R.id.left_img:
                this.finish();
                break;
            case R.id.right_tv:
                deleteAddress();
                break;
            default:
                break;
        }
    }

    private void save() {
        String name = mNameEdit.getText().toString();
        String phone = mPhoneEdit.getText().toString();
        String city = mCityTv.getText().toString();
        String detail = mDetailEdit.getText().toString();

        // The checks run in order and stop at the first empty field, so only one toast appears;
        // for example, an empty name and an empty phone report only the name.
        if (CommonUtils.isNull(name)) {
            ToastUtils.displayToast(this, "收货人不能为空");
        } else if (CommonUtils.isNull(phone)) {
            ToastUtils.displayToast(this, "手机号不能为空");
        } else if (CommonUtils.isNull(city)) {
            ToastUtils.displayToast(this, "省市区不能为空");
        } else if (CommonUtils.isNull(detail)) {
            ToastUtils.displayToast(this, "详细地址不能为空");
        } else {
            if (mIsEditMode) {
                String id = mAddress.getId();
                // Edit sends the existing id and the address's current default flag; the region is
                // sent as the label text, built either by onProvinceCitySelected or loaded from
                // the address.
                AjaxParams mParams = ParamsUtils.getAddressEditParams(this, id, name, phone, "100000", city, detail, mAddress.getIsDefault());
                RequestUtils mUtils = new RequestUtils(this, this,
                        Api.API_USER_ADDRESS_EDIT, mParams, RequestMethod.POST);
                mUtils.getData();
            } else {
                // A new address sends "0" in the position where the edit request sends the
                // existing address's getIsDefault value.
                AjaxParams mParams = ParamsUtils.getAddressAddParams(this, name, phone, "100000", city, detail, "0");
                RequestUtils mUtils = new RequestUtils(this, this,
                        Api.API_USER_ADDRESS_ADD, mParams, RequestMethod.POST);
                mUtils.getData();
            }
        }
    }

    @Override
    public void onRequestCompleteListener(BaseEntity entity, int whichRequest) {
        // Null and non-Response results are dropped; add, edit and delete each go to their own
        // handler.
        if (entity != null && entity instanceof Response) {
            Response response = (Response) entity;
            switch (whichRequest) {
                case Api.API_USER_ADDRESS_ADD:// 添加收货地址
                    handleAddressAdd(response);
                    break;
                case Api.API_USER_ADDRESS_EDIT:// 修改收货地址
                    handleAddressEdit(response);
                    break;
                case Api.API_USER_ADDRESS_DELETE:
                    handleDeleteAddress(response);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 请求失败
     *
     * @param t            异常
     * @param errorNo      错误标记
     * @param strMsg       字符串
     * @param whichRequest 是哪个请求
     */
    @Override
    public void onRequestFailListener(Throwable t, int errorNo, String strMsg, int whichRequest) {
        // Appending "" turns a null message into the text "null" instead of passing null to the
        // toast.
        ToastUtils.displayToast(this, strMsg + "");
    }

    /**
     * 处理添加地址
     *
     * @param response
     */
    private void handleAddressAdd(Response response) {
        String status = response.getStatus();
        String message = response.getMessage();
        // Status "0" counts as failure and shows the server's message; any other status, including
        // null, counts as success and closes the screen.
        if ("0".equals(status)) {
            ToastUtils.displayToast(this, message + "");
        } else {
            ToastUtils.displayToast(this, "添加成功");
            finish();
        }
    }

    /**
     * 处理编辑地址
     *
     * @param response
     */
    private void handleAddressEdit(Response response) {
        String status = response.getStatus();
        String message = response.getMessage();
        // Same rule as for adding: only "0" keeps the screen open with the server message.
        if ("0".equals(status)) {
            ToastUtils.displayToast(this, message + "");
        } else {
            ToastUtils.displayToast(this, "编辑成功");
            finish();
        }
    }

    /**
     * 删除的情况
     *
     * @param response 返回的数据
     */
    private void handleDeleteAddress(Response response) {
        String status = response.getStatus();
        // Only status "1" closes the screen; any other status leaves it open with no message.
        if ("1".equals(status)) {
            // The toast still appears after finish, because finish only schedules the activity's
            // teardown.
            finish();
            ToastUtils.displayToast(this, "删除成功");
        }
    }

    /**
     * 删除地址
     */
    private void deleteAddress() {
        // Without an address, as in create mode, no request is sent; the delete action is hidden
        // in that mode anyway.
        if (mAddress != null) {
            String id = mAddress.getId();
            AjaxParams mParams = ParamsUtils.getUserAddressDeleteParams(this, id);
            RequestUtils mUtils = new RequestUtils(this, this,
                    Api.API_USER_ADDRESS_DELETE, mParams, RequestMethod.POST);
            mUtils.getData();
        }
    }

    /**
     * 选择了地区
     *
     * @param province 省
     * @param city     城市
     * @param area     区
     */
    @Override
    public void onProvinceCitySelected(AreaEntity province, AreaEntity city, AreaEntity area) {
        LogUtils.i(TAG, "province,city->" + province + "," + city);
        mProvince = province;
        mCity = city;
        mArea = area;

        // A province name containing "|" is cut at the first one, e.g. "A|B" becomes "A". The
        // label then joins province, city and area with single spaces, e.g. "A X Y".
        String name = mProvince.getRegion_name();
        if (name.contains("|")) {
            int index = name.indexOf("|");
            name = name.substring(0, index);
        }
        mCityTv.setText(name + " " + city.getRegion_name() + " " + area.getRegion_name());
    }
}
