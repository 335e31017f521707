/*
 * Lets a seller confirm shipment of one order. The order id comes from the intent, and on create
 * the screen requests that order's delivery details and fills the order, receiver, title, price
 * and picture views from the returned OrderPayInfo. Tapping the confirm text posts the entered
 * logistics company and tracking number. A status-1 reply broadcasts a refresh tagged with
 * TradeOrderFragment's class name, sets RESULT_OK for the caller that started this screen for a
 * result, and closes it. Both requests report back to this activity and are told apart by their
 * Api constant.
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.OrderPayInfo;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.fragment.TradeOrderFragment;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.ParamsUtils;
import com.calberia.cangjiaquan.net.RequestUtils;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.net.UrlAddress.RequestMethod;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.ToastUtils;

public class SellerWaitSendActivity extends BaseFragmengActivity implements RequestCompleteListener<BaseEntity>, View.OnClickListener {

    // Intent Extra
    private static final String EXTRA_ORDER_ID = "extra_order_id";
    // 订单编号
    private String mOrderId;
    // 上一页
    private ImageView backIv;
    // 头部标题
    private TextView titleTv;
    // 物流公司名称
    private EditText logisticsNameEt;
    // 物流编号
    private EditText logisticsNoEt;
    // 确认发货按钮
    private TextView sureTv;
    private TextView orderNoTv;
    private TextView orderCreatTimeTv;
    private TextView orderReceiverNameTv;
    private TextView orderReceiverPhoneTv;
    private TextView orderReceiverAddressTv;
    private ImageView orderIv;
    private TextView orderTitleTv;
    private TextView priceTv;

    /**
     * Callers pass their own request code so they can get the RESULT_OK set after a confirmed
     * shipment in onActivityResult.
     */
    public static void startActivityForResult(int requestCode, Activity activity, String order) {
        Intent mIntent = new Intent(activity, SellerWaitSendActivity.class);
        mIntent.putExtra(EXTRA_ORDER_ID, order);
        activity.startActivityForResult(mIntent, requestCode);
    }

    // ImageLoader对象
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    // DisplayImageOptions参数
    private DisplayImageOptions mOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_wait_send_order_detail);
        initViews();
        initData();
        setListeners();

        // Runs after initData, so mOrderId has already been read from the intent when the detail
        // request is built.
        orderDeliverInfo();
    }

    private void initViews() {
        backIv = (ImageView) findViewById(R.id.left_img);
        backIv.setVisibility(View.VISIBLE);
        titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText("确认发货");
        logisticsNameEt = (EditText) findViewById(R.id.logistics_name_et);
        logisticsNoEt = (EditText) findViewById(R.id.logistics_no_et);
        orderNoTv = (TextView) findViewById(R.id.order_no_tv);
        orderCreatTimeTv = (TextView) findViewById(R.id.order_create_time_tv);
        orderReceiverNameTv = (TextView) findViewById(R.id.order_receiver_tv);
        orderReceiverPhoneTv = (TextView) findViewById(R.id.order_receiver_phone_tv);
        orderReceiverAddressTv = (TextView) findViewById(R.id.order_receiver_address_tv);
        orderIv = (ImageView) findViewById(R.id.order_iv);
        orderTitleTv = (TextView) findViewById(R.id.order_title_tv);
        priceTv = (TextView) findViewById(R.id.price_tv);
        sureTv = (TextView) findViewById(R.id.sure_tv);

    }

    // 初始化数据
    private void initData() {
        mOrderId = getIntent().getStringExtra(EXTRA_ORDER_ID);
        // default_icon is used while loading, for an empty URI and on failure, and pictures are
        // cached in memory and on disk.
        mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_icon).showImageForEmptyUri(R.drawable.default_icon).showImageOnFail(R.drawable.default_icon).cacheInMemory(true).cacheOnDisk(true).build();
    }

    private void setListeners() {
        backIv.setOnClickListener(this);
        sureTv.setOnClickListener(this);
    }

    // 绑定订单信息
    private void setViews(OrderPayInfo mOrderInfo) {
        // Prefixing an empty string turns each value into text; a null field shows as "null".
        orderNoTv.setText("" + mOrderInfo.getOrder());
        orderCreatTimeTv.setText("" + mOrderInfo.getDate());
        orderReceiverNameTv.setText("" + mOrderInfo.getName());
        orderReceiverPhoneTv.setText("" + mOrderInfo.getPhone());
        orderReceiverAddressTv.setText("" + mOrderInfo.getAddress());
        orderTitleTv.setText("" + mOrderInfo.getCollection());
        priceTv.setText("¥" + mOrderInfo.getPrice());
        // The photo value is turned into a string the same way before it is handed to ImageLoader.
        mImageLoader.displayImage("" + mOrderInfo.getPhoto(), orderIv, mOptions);
    }

    /**
     * 卖出订单详情
     */
    private void orderDeliverInfo() {
        AjaxParams params = ParamsUtils.getOrderDeliverInfoParams(mOrderId);
        RequestUtils requestUtils = new RequestUtils(this, this,
                Api.API_ORDER_DELIVER_INFO, params, RequestMethod.POST);
        requestUtils.getData();
    }

    /**
     * 卖家确认发货
     */
    private void sellerDeliverCollection() {
        String name = logisticsNameEt.getText().toString();
        String no = logisticsNoEt.getText().toString();
        // The company name is checked before the tracking number; each empty field stops with its
        // own prompt.
        if (CommonUtils.isNull(name)) {
            ToastUtils.displayToast(this, "请输入物流公司名称!");
            return;
        }
        if (CommonUtils.isNull(no)) {
            ToastUtils.displayToast(this, "请输入物流单号!");
            return;
        }
        AjaxParams params = ParamsUtils.getSellerDeliverCollectionParams(mOrderId, name, no);
        RequestUtils requestUtils = new RequestUtils(this, this,
                Api.API_SELLER_DELIVER_COLLECTION, params, RequestMethod.POST);
        requestUtils.getData();
    }

    @Override
    public void onRequestCompleteListener(BaseEntity t, int whichRequest) {
        if (null == t || !(t instanceof Response)) {
            return;
        }
        Response response = (Response) t;
        switch (whichRequest) {
            case Api.API_ORDER_DELIVER_INFO:// 订单详情
                handleOrderDetails(response);
                break;

            case Api.API_SELLER_DELIVER_COLLECTION:// 确认发货
                handleSellerDeliverCollection(response);
                break;
            default:
                break;
        }
    }


    @Override
    public void onRequestFailListener(Throwable t, int errorNo, String strMsg, int whichRequest) {
        // A failure of either request only shows the error message, and the screen stays open.
        ToastUtils.displayToast(this, strMsg);
    }

    /**
     * 获取订单详情数据
     *
     * @param response
     */
    private void handleOrderDetails(Response response) {
        if (response == null) {
            return;
        }
        Object obj = response.getResult();
        // A result of any other type leaves the views with their layout defaults.
        if (null != obj && (obj instanceof OrderPayInfo)) {
            OrderPayInfo mOrderInfo = (OrderPayInfo) obj;
            setViews(mOrderInfo);
        }
    }

    /**
     * 确认发货
     *
     * @param response
     */
    private void handleSellerDeliverCollection(Response response) {
        if (response != null) {
            // Only status "1" counts as shipped; any other status shows the server message (a null
            // message shows as "null") and the screen stays.
            if ("1".equals(response.getStatus())) {
                // 发送广播
                CommonUtils.sendRefreshDataBroadcast(this, TradeOrderFragment.class.getName());
                // RESULT_OK is set before finish so that it reaches the caller of
                // startActivityForResult.
                setResult(RESULT_OK);
                finish();
            } else {
                ToastUtils.displayToast(this, response.getMessage() + "");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sure_tv:
                sellerDeliverCollection();
                break;
            case R.id.left_img:
                onBackPressed();
                break;

            default:
                break;
        }
    }
}
