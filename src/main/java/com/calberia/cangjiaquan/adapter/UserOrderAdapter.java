/*
 * Renders a buyer's order list in which each order's state string selects one of five row styles:
 * awaiting payment, awaiting shipment, awaiting receipt, finished and returned. getItemViewType
 * maps the state to a code, and getView dispatches to the builder for that code. Each builder
 * inflates its layout once per recycled row, keeps the child views in a holder stored as the view
 * tag, then fills in status text, title, price and photo. Click handlers are reattached on every
 * bind, so they capture the current order and open the payment-confirmation, shipment or receipt
 * screen for its order id.
 */
package com.calberia.cangjiaquan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.user.MakeSureOrderDetailAcitvity;
import com.calberia.cangjiaquan.activity.user.WaitReceiveActivity;
import com.calberia.cangjiaquan.activity.user.WaitSendActivity;
import com.calberia.cangjiaquan.entity.UserOrder;
import com.calberia.cangjiaquan.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class UserOrderAdapter extends BaseAdapter {

	private static final String TAG = "UserOrderAdapter";

	/**
	 * View-type codes returned by getItemViewType. ListView recycles rows per code, so each code
	 * must keep producing one layout and holder class.
	 */
	private static final int TYPE_WAIT_PAY = 0;// "待支付";
	private static final int TYPE_WAIT_SEND = 1;// "待发货";
	private static final int TYPE_WAIT_RECEIVE = 2;// "待收货";
	private static final int TYPE_FINISHED = 3;// "已完成";
	private static final int TYPE_RETURN = 4;// "退回";

	private List<UserOrder> mData;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Taken from the loader's singleton, so its memory and disk caches are shared with every other
	 * user of that instance.
	 */
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mOptions;

	/**
	 * A null list is swapped for an empty one by setData, so getCount and the builders never meet
	 * a null mData.
	 */
	public UserOrderAdapter(Context context, List<UserOrder> lists) {
		this.mInflater = LayoutInflater.from(context);
		mContext = context;
		setData(lists);
		// Loaded photos are cached in memory and on disk; default_icon shows while loading, for an
		// empty URI and on failure.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_icon)
				.showImageForEmptyUri(R.drawable.default_icon)
				.showImageOnFail(R.drawable.default_icon).cacheInMemory(true)
				.cacheOnDisk(true).build();
	}

	/**
	 * The caller's list is kept by reference, not copied. This method does not call
	 * notifyDataSetChanged, so a caller replacing the data of a visible list has to call it.
	 */
	public void setData(List<UserOrder> data) {
		if (data != null) {
			this.mData = data;
		} else {
			mData = new ArrayList<UserOrder>();
		}
	}

	@Override
	public int getCount() {
		return this.mData.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		UserOrder order = this.mData.get(position);
		String state = order.getState();
		int type = TYPE_WAIT_PAY;
		// State "3" maps to TYPE_RETURN (4) and "4" maps to TYPE_FINISHED (3), so these two codes
		// differ from their state strings. Any other state, null included (for example "7"), falls
		// back to TYPE_WAIT_PAY.
		if ("0".equals(state)) {// 待支付
			type = TYPE_WAIT_PAY;
		} else if ("1".equals(state)) {// 待发货
			type = TYPE_WAIT_SEND;
		} else if ("2".equals(state)) {// 待收货
			type = TYPE_WAIT_RECEIVE;
		}else if("3".equals(state)){
			type = TYPE_RETURN;
		}else if("4".equals(state)){
			type = TYPE_FINISHED;
		}
		return type;
	}

	/**
	 * 一共五种样式
	 */
	@Override
	public int getViewTypeCount() {
		// The codes 0 to 4 all stay below this count, which ListView requires of every value
		// getItemViewType returns.
		return 6;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// ListView recycles by the same type, so any convertView handed to a builder was made by
		// that same builder, and the cast of its tag to that builder's holder class matches.
		int type = getItemViewType(position);
		// Every code getItemViewType can return has a case here, so convertView is always replaced
		// by a filled row.
		switch (type) {
		case TYPE_WAIT_PAY:
			convertView = getWaitPayView(position, convertView);
			break;
		case TYPE_WAIT_SEND:
			convertView = getWaitSendView(position, convertView);
			break;
		case TYPE_WAIT_RECEIVE:
			convertView = getWaitReceiveView(position, convertView);
			break;
		case TYPE_FINISHED:
			convertView = getFinishedView(position, convertView);
			break;
		case TYPE_RETURN:
			convertView = getReturnView(position,convertView);
			break;
		}
		return convertView;
	}

	/**
	 * 待支付的样式
	 * 
	 * @param position
	 * @param convertView
	 * @return
	 */
	private View getWaitPayView(int position, View convertView) {
		ViewHolderWaitPay holder;

		// Inflating with a null parent means the layout params on the item XML's root are not
		// applied. Storing the holder saves the five lookups on later binds.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.lv_item_buyer_wait_pay,
					null);
			holder = new ViewHolderWaitPay();
			holder.order_status_tv = (TextView) convertView
					.findViewById(R.id.order_status_tv);
			holder.order_iv = (ImageView) convertView
					.findViewById(R.id.order_iv);
			holder.order_title_tv = (TextView) convertView
					.findViewById(R.id.order_title_tv);
			holder.price_tv = (TextView) convertView
					.findViewById(R.id.price_tv);
			holder.pay_tv = (TextView) convertView
					.findViewById(R.id.pay_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderWaitPay) convertView.getTag();
		}
		final UserOrder userOrder = this.mData.get(position);
		// Concatenating with "" turns a null desc or name into the text "null" rather than
		// throwing. A price of 120 shows as " ¥120".
		holder.order_status_tv.setText("" + userOrder.getDesc());// 状态描述
		holder.order_title_tv.setText("" + userOrder.getName());// 名称
		holder.price_tv.setText(" ¥" + userOrder.getPrice());// 价格

		// An empty photo string falls to default_icon through showImageForEmptyUri.
		mImageLoader.displayImage("" + userOrder.getPhoto(), holder.order_iv, mOptions);
		
		// The pay button and the whole row both open the payment-confirmation screen for this
		// order id. They are set on every bind so a recycled row never opens the order it showed
		// before.
		holder.pay_tv.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LogUtils.i(TAG, "待支付orderId->"+userOrder.getOrderid());
				MakeSureOrderDetailAcitvity.startActivity(mContext, userOrder.getOrderid());
			}
		});

		convertView.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtils.i(TAG, "待支付orderId->"+userOrder.getOrderid());
				MakeSureOrderDetailAcitvity.startActivity(mContext, userOrder.getOrderid());
			}
		});

		return convertView;
	}

	/**
	 * 待发货的样式
	 * 
	 * @param position
	 * @param convertView
	 * @return
	 */
	private View getWaitSendView(final int position, View convertView) {
		ViewHolderWaitSend holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.lv_item_buyer_wait_send,
					null);
			holder = new ViewHolderWaitSend();
			holder.order_status_tv = (TextView) convertView
					.findViewById(R.id.order_status_tv);
			holder.order_iv = (ImageView) convertView
					.findViewById(R.id.order_iv);
			holder.order_title_tv = (TextView) convertView
					.findViewById(R.id.order_title_tv);
			holder.price_tv = (TextView) convertView
					.findViewById(R.id.price_tv);
			holder.remind_send_tv = (TextView) convertView
					.findViewById(R.id.remind_send_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderWaitSend) convertView.getTag();
		}
		final UserOrder userOrder = this.mData.get(position);
		holder.order_status_tv.setText("" + userOrder.getDesc());
		holder.order_title_tv.setText("" + userOrder.getName());
		holder.price_tv.setText(" ¥" + userOrder.getPrice());

		mImageLoader.displayImage("" + userOrder.getPhoto(), holder.order_iv, mOptions);

		// The remind button and the row both open WaitSendActivity with 1 for this order;
		// getFinishedView opens the same screen with 3.
		holder.remind_send_tv.setOnClickListener( new View.OnClickListener() {

					@Override
					public void onClick(View v) {//待发货
						LogUtils.i(TAG, "待发货orderId->"+userOrder.getOrderid());
						WaitSendActivity.startActivity(mContext, userOrder.getOrderid(),1);
					}
				});
		
		convertView.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {//待发货
				LogUtils.i(TAG, "待发货orderId->"+userOrder.getOrderid());
				WaitSendActivity.startActivity(mContext, userOrder.getOrderid(),1);
			}
		});

		return convertView;
	}
	
	/**
	 * 已完成的样式
	 * @param position
	 * @param convertView
	 * @return
	 */
	private View getFinishedView(final int position, View convertView) {
		// Finished orders reuse the awaiting-shipment layout and holder. Because recycling is per
		// type, a TYPE_FINISHED row only ever receives views made here, never ones from
		// getWaitSendView.
		ViewHolderWaitSend holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.lv_item_buyer_wait_send,
					null);
			holder = new ViewHolderWaitSend();
			holder.order_status_tv = (TextView) convertView
					.findViewById(R.id.order_status_tv);
			holder.order_iv = (ImageView) convertView
					.findViewById(R.id.order_iv);
			holder.order_title_tv = (TextView) convertView
					.findViewById(R.id.order_title_tv);
			holder.price_tv = (TextView) convertView
					.findViewById(R.id.price_tv);
			holder.remind_send_tv = (TextView) convertView
					.findViewById(R.id.remind_send_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderWaitSend) convertView.getTag();
		}
		final UserOrder userOrder = this.mData.get(position);
		holder.order_status_tv.setText("" + userOrder.getDesc());
		holder.order_title_tv.setText("" + userOrder.getName());
		holder.price_tv.setText(" ¥" + userOrder.getPrice());

		mImageLoader.displayImage("" + userOrder.getPhoto(), holder.order_iv, mOptions);

		holder.remind_send_tv.setOnClickListener( new View.OnClickListener() {

					@Override
					public void onClick(View v) {//已完成
						LogUtils.i(TAG, "orderId->"+userOrder.getOrderid());
						// Passes 3 where awaiting-shipment rows pass 1, so finished orders reach
						// the same screen with a different third argument.
						WaitSendActivity.startActivity(mContext, userOrder.getOrderid(),3);
					}
				});
        
		convertView.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {//已完成
				LogUtils.i(TAG, "orderId->"+userOrder.getOrderid());
				WaitSendActivity.startActivity(mContext, userOrder.getOrderid(),3);
			}
		});
		return convertView;
	}

	/**
	 * 待收货的样式
	 * 
	 * @param position
	 * @param convertView
	 * @return
	 */
	private View getWaitReceiveView(int position, View convertView) {
		ViewHolderWaitReceive holder;

		// Receipt rows have two action buttons, so their holder caches six views.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.lv_item_buyer_wait_receive, null);
			holder = new ViewHolderWaitReceive();
			holder.order_status_tv = (TextView) convertView
					.findViewById(R.id.order_status_tv);
			holder.order_iv = (ImageView) convertView
					.findViewById(R.id.order_iv);
			holder.order_title_tv = (TextView) convertView
					.findViewById(R.id.order_title_tv);
			holder.price_tv = (TextView) convertView
					.findViewById(R.id.price_tv);
			holder.look_wuliu_tv = (TextView) convertView
					.findViewById(R.id.look_wuliu_tv);
			holder.make_sure_received_tv = (TextView) convertView
					.findViewById(R.id.make_sure_received_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderWaitReceive) convertView.getTag();
		}
		
		final UserOrder userOrder = this.mData.get(position);
		holder.order_status_tv.setText("" + userOrder.getDesc());// 状态描述
		holder.order_title_tv.setText("" + userOrder.getName());// 名称
		holder.price_tv.setText(" ¥" + userOrder.getPrice());// 价格

		mImageLoader.displayImage("" + userOrder.getPhoto(), holder.order_iv, mOptions);

		holder.look_wuliu_tv.setOnClickListener( new View.OnClickListener() {

					@Override
					public void onClick(View v) {// 查看物流
							
					}
				});

		// Confirming receipt and tapping the row both open WaitReceiveActivity for this order id.
		// The listeners capture the final userOrder of this bind.
		holder.make_sure_received_tv.setOnClickListener( new View.OnClickListener() {

					@Override
					public void onClick(View v) {// 确认收货
						LogUtils.i(TAG, "orderId->"+userOrder.getOrderid());
							
						WaitReceiveActivity.startActivity(mContext, userOrder.getOrderid());
					}
				});
		
		convertView.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {// 确认收货
				LogUtils.i(TAG, "orderId->"+userOrder.getOrderid());
				
				WaitReceiveActivity.startActivity(mContext, userOrder.getOrderid());
			}
		});

		return convertView;
	}
	
	/**
	 * 退回的样式
	 * @param position
	 * @param convertView
	 * @return
	 */
	private View getReturnView(int position, View convertView) {
		ViewHolderReturn holder;

		if (convertView == null) {
			// Returned orders have their own layout and holder, whose extra views include
			// money_destioation_tv and return_price_tv.
			convertView = mInflater.inflate(R.layout.lv_item_buyer_return,
					null);
			holder = new ViewHolderReturn();
			holder.order_status_tv = (TextView) convertView
					.findViewById(R.id.order_status_tv);
			holder.order_iv = (ImageView) convertView
					.findViewById(R.id.order_iv);
			holder.order_title_tv = (TextView) convertView
					.findViewById(R.id.order_title_tv);
			holder.price_tv = (TextView) convertView
					.findViewById(R.id.price_tv);
			holder.money_destioation_tv = (TextView) convertView
					.findViewById(R.id.money_destioation_tv);
			holder.returnPriceTv = (TextView) convertView.findViewById(R.id.return_price_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderReturn) convertView.getTag();
		}
		final UserOrder userOrder = this.mData.get(position);
		holder.order_status_tv.setText("" + userOrder.getDesc());// 状态描述
		holder.order_title_tv.setText("" + userOrder.getName());// 名称
		holder.price_tv.setText(" ¥" + userOrder.getPrice());// 价格

		// The photo goes through the same options as the other rows, so a missing or failed image
		// shows default_icon.
		mImageLoader.displayImage("" + userOrder.getPhoto(), holder.order_iv, mOptions);
         
		holder.money_destioation_tv.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
			}
		});
		return convertView;
	}

	/**
	 * Holder for awaiting-payment rows, stored as the row's tag and read back on reuse.
	 */
	private class ViewHolderWaitPay {
		TextView order_status_tv;
		TextView order_title_tv;
		TextView price_tv;
		ImageView order_iv;
		TextView pay_tv;
	}

	/**
	 * 代发货的ViewHolder
	 * 
	 *
	 */
	private class ViewHolderWaitSend {
		TextView order_status_tv;
		TextView order_title_tv;
		TextView price_tv;
		ImageView order_iv;
		TextView remind_send_tv;
	}

	/**
	 * Holder for awaiting-receipt rows, with the look_wuliu_tv and make_sure_received_tv buttons
	 * next to the common fields.
	 */
	private class ViewHolderWaitReceive {
		TextView order_status_tv;
		TextView order_title_tv;
		TextView price_tv;
		ImageView order_iv;
		TextView look_wuliu_tv;
		TextView make_sure_received_tv;
	}
	
	/**
	 * Holder for returned rows; it adds money_destioation_tv and returnPriceTv to the common four
	 * views.
	 */
	private class ViewHolderReturn {
		TextView order_status_tv;
		TextView order_title_tv;
		TextView price_tv;
		ImageView order_iv;
		TextView money_destioation_tv;
		TextView returnPriceTv;
	}

}
