/*
 * Shows one order's shipping details. onCreateView reads the order id and type from the arguments,
 * binds the views and posts a details request. The Response comes back through
 * onRequestCompleteListener, which routes it by request id to fill the views. Tapping pay_tv posts
 * a remind-deliver request; on status "1" the cached OrderPayInfo is marked reminded and setViews
 * disables the button. Any failed request shows its message as a toast.
 */
package com.calberia.cangjiaquan.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afinal.http.AjaxParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragment;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.OrderPayInfo;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.ParamsUtils;
import com.calberia.cangjiaquan.net.RequestUtils;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.net.UrlAddress.RequestMethod;
import com.calberia.cangjiaquan.utils.ToastUtils;

public class WaitSendOrderDetailFragment extends BaseFragment  implements View.OnClickListener,
        RequestCompleteListener<BaseEntity> {

    private static final String EXTRA_ORDER_ID = "extra_order_id";
    private static final String EXTRA_ORDER_TYPE = "extra_order_type";

    /**
     * Overwritten in initData, which falls back to 0, not 1, when the argument is missing.
     */
    private int mOrderType = 1;

    private Activity mActivity;
    private DisplayImageOptions mOptions;
    private ImageLoader mImageLoader = ImageLoader.getInstance();

    //订单id
    private String mOrderId;

    private View addressLayout;
    private TextView nameTv,mobileTv,addressTv,orderTitleTv,priceTv,payTv,orderNoTv,orderCreateTimeTv;
    private ImageView orderIv;

    /**
     * Last order details from the server; stays null until a details response succeeds, and
     * setViews does nothing while it is null.
     */
    private OrderPayInfo mOrderPayInfo;

    /**
     * Stores id and type in the arguments bundle, which the platform keeps when it recreates the
     * fragment, so initData can always read them back.
     */
    public static WaitSendOrderDetailFragment newInstance(String orderId,int orderType){
        WaitSendOrderDetailFragment pf = new WaitSendOrderDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_ORDER_ID,orderId);
        bundle.putInt(EXTRA_ORDER_TYPE,orderType);
        pf.setArguments(bundle);
        return pf;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        // The same default icon covers loading, an empty URI and failure; images are cached both
        // in memory and on disk.
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_icon)
                .showImageForEmptyUri(R.drawable.default_icon)
                .showImageOnFail(R.drawable.default_icon)
                .cacheInMemory(true).cacheOnDisk(true).build();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_wait_pay_order_detail, container, false);
        // Must run first because initViews checks mOrderType. initViews must come before
        // setListeners and the request, since the listener and setViews both use the bound views.
        initData();
        initViews(contentView);
        setListeners();
        orderDeliverInfo();
        return contentView;
    }

    private void initViews(View view){
        addressLayout = view.findViewById(R.id.receive_address_layout);
        nameTv = (TextView) view.findViewById(R.id.name_tv);
        mobileTv = (TextView) view.findViewById(R.id.mobile_tv);
        addressTv = (TextView) view.findViewById(R.id.address_tv);
        orderIv = (ImageView) view.findViewById(R.id.order_iv);
        orderTitleTv = (TextView) view.findViewById(R.id.order_title_tv);
        priceTv = (TextView) view.findViewById(R.id.price_tv);
        payTv = (TextView) view.findViewById(R.id.pay_tv);
        orderNoTv = (TextView) view.findViewById(R.id.order_no_tv);
        orderCreateTimeTv = (TextView) view.findViewById(R.id.order_create_time_tv);
        // Type 3 hides the bottom bar with INVISIBLE, so its space still stays in the layout.
        if(mOrderType == 3){
            view.findViewById(R.id.bottom_layout).setVisibility(View.INVISIBLE);
        }
        payTv.setText("提醒发货");
    }

    private void initData(){
        mOrderId = getArguments().getString(EXTRA_ORDER_ID);
        mOrderType = getArguments().getInt(EXTRA_ORDER_TYPE,0);
    }



    private void setListeners(){
        payTv.setOnClickListener(this);
    }

    /**
     * Copies mOrderPayInfo into the views; it is called again after every details or remind
     * response.
     */
    private void setViews(){
        if(mOrderPayInfo!=null){
            mImageLoader.displayImage(mOrderPayInfo.getPhoto(),orderIv, mOptions);
            nameTv.setText("收货人: "+mOrderPayInfo.getName());
            // Concatenating with "" turns each value into text; a null value shows as "null".
            mobileTv.setText(""+mOrderPayInfo.getPhone());
            addressTv.setText(""+mOrderPayInfo.getAddress());
            orderTitleTv.setText(""+mOrderPayInfo.getCollection());
            orderNoTv.setText(""+mOrderPayInfo.getOrder());
            try {
                orderCreateTimeTv.setText(""+mOrderPayInfo.getDate());
            }catch (Exception ex){
                ex.printStackTrace();
            }
            priceTv.setText(""+mOrderPayInfo.getPrice());
            // Only the string "1" marks the order as reminded; the button is then disabled and
            // relabelled so the reminder cannot be sent twice.
            if("1".equals(mOrderPayInfo.getRemind())){
                payTv.setEnabled(false);
                payTv.setText("已提醒");
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.pay_tv:
                remindDeliver();
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void loginStateChangeImpl(boolean isLoginSuccess) {

    }

    @Override
    public void refreshDataImpl(String dateTime) {

    }

    /**
     * Posts the order id to the details API; the result arrives in onRequestCompleteListener with
     * whichRequest set to API_ORDER_DELIVER_INFO.
     */
    private void orderDeliverInfo() {
        AjaxParams ajaxParams = ParamsUtils.getOrderDeliverInfoParams(mOrderId);
        RequestUtils requestUtils = new RequestUtils(mActivity, this,
                Api.API_ORDER_DELIVER_INFO,ajaxParams,RequestMethod.POST);
        requestUtils.getData();
    }

    /**
     * 提醒卖家发货
     */
    private void remindDeliver() {
        // Posts the order id to the remind API; the response is routed back under
        // API_REMIND_DELIVER.
        AjaxParams ajaxParams = ParamsUtils.getRemindDeliverParams(mOrderId);
        RequestUtils requestUtils = new RequestUtils(mActivity, this,
                Api.API_REMIND_DELIVER,ajaxParams,RequestMethod.POST);
        requestUtils.getData();
    }

    @Override
    public void onRequestCompleteListener(BaseEntity entity, int whichRequest) {
        // Entities that are not a Response are ignored, and request ids other than the two below
        // fall to default and do nothing.
        if(entity!=null && entity instanceof Response){
            Response response = (Response)entity;
            // whichRequest is the id given to RequestUtils: 61 for details, 104 for the reminder.
            switch (whichRequest) {
                case Api.API_ORDER_DELIVER_INFO://订单详情
                    handleOrderDetails(response);
                    break;
                case Api.API_REMIND_DELIVER://提醒发货
                    handleRemindDeliver(response);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onRequestFailListener(Throwable paramThrowable, int errorNo, String strMsg, int whichRequest) {
        // Shows the same toast for either request and leaves the button state unchanged.
        ToastUtils.displayToast(mActivity, strMsg);
    }


    private void handleOrderDetails(Response response){
        // Replaces the cached details only when the result is an OrderPayInfo; any other result
        // leaves the earlier data and views as they were.
        if(response!=null && response.getResult()!=null && response.getResult() instanceof OrderPayInfo){
            OrderPayInfo thisOrderPayInfo = (OrderPayInfo)response.getResult();
            mOrderPayInfo = thisOrderPayInfo;
            setViews();
        }
    }

    private void handleRemindDeliver(Response response){
        if(response!=null){
            // Status "1" counts as success; without cached details there is nothing to mark.
            // setViews runs in either case.
            if("1".equals(response.getStatus()) && mOrderPayInfo!=null){
                mOrderPayInfo.setRemind("1");
            }
            setViews();
        }
    }
}
