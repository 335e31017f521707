/*
 * Shows a seller's orders as rows with a status description, order number, image, title and price.
 * getItemViewType maps the state strings "0" to "4" onto five type constants. getView sends every
 * type to getWaitSendView, which inflates one shared layout. Only rows in state "1" reveal a
 * layout whose button starts SellerWaitSendActivity for a result, which requires the adapter's
 * Context to be an Activity. setData replaces the list reference without notifying, so callers
 * must call notifyDataSetChanged afterwards to refresh.
 */
package com.calberia.cangjiaquan.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.user.SellerWaitSendActivity;
import com.calberia.cangjiaquan.activity.user.TradeOrderActivity;
import com.calberia.cangjiaquan.entity.SellerOrder;
import com.calberia.cangjiaquan.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class SellerOrderAdapter extends BaseAdapter
{

	/**
	 * These values serve as view-type ids, so each must stay below the number returned by
	 * getViewTypeCount.
	 */
	private static final int TYPE_WAIT_PAY = 0;
	private static final int TYPE_WAIT_SEND = 1;
	private static final int TYPE_SENDED = 2;
	private static final int TYPE_WAIT_RECEIVE = 3;
	private static final int TYPE_RETURN = 4;

	private LayoutInflater mInflater;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mOptions;
	private List<SellerOrder> mData;
	private Context mContext;

	public SellerOrderAdapter(Context context, List<SellerOrder> data)
	{
		this.mInflater = LayoutInflater.from(context);
		this.mContext = context;
		setData(data);
		mOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_icon)
		.showImageForEmptyUri(R.drawable.default_icon)
		.showImageOnFail(R.drawable.default_icon).cacheInMemory(true)
		.cacheOnDisk(true).build();

	}

	/**
	 * A null list becomes an empty list. The list is not copied, so later changes the caller makes
	 * to it show up here after a refresh.
	 */
	public void setData(List<SellerOrder> data)
	{
		if (data != null)
		{
			mData = data;
		} else
		{
			mData = new ArrayList<SellerOrder>();
		}
	}

	@Override
	public int getCount()
	{

		return mData.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mData.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * For example, state "3" gives TYPE_WAIT_RECEIVE (3). A null, empty or unrecognised state such
	 * as "7" falls through to TYPE_WAIT_PAY (0).
	 */
	@Override
	public int getItemViewType(int position)
	{
		SellerOrder sellerOrder = mData.get(position);
		if (sellerOrder != null
				&& !CommonUtils.isNull(sellerOrder.getState()))
		{
			String status = sellerOrder.getState();
			if ("0".equals(status))
			{
				return TYPE_WAIT_PAY;
			} else if ("1".equals(status))
			{
				return TYPE_WAIT_SEND;
			} else if ("2".equals(status))
			{
				return TYPE_SENDED;
			} else if ("3".equals(status))
			{
				return TYPE_WAIT_RECEIVE;
			} else if ("4".equals(status))
			{
				return TYPE_RETURN;
			}
		}
		return TYPE_WAIT_PAY;
	}

	/**
	 * ListView keeps a separate recycle pool for each type, and every value from getItemViewType
	 * must be below this count. The largest value returned here is 4.
	 */
	@Override
	public int getViewTypeCount()
	{
		return 6;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Every case and the fallback call the same builder, so all rows use one layout whatever
		// their type.
		int type = getItemViewType(position);
		switch (type) {
		case TYPE_WAIT_PAY:
			return getWaitSendView(position, convertView);
		case TYPE_WAIT_SEND:
			return getWaitSendView(position, convertView);
		case TYPE_SENDED:
			return getWaitSendView(position, convertView);
		case TYPE_WAIT_RECEIVE:
			return getWaitSendView(position, convertView);
		case TYPE_RETURN:
			return getWaitSendView(position, convertView);
		default:
			break;
		}
		return getWaitSendView(position, convertView);
	}
	
	private View getWaitSendView(int position, View convertView)
	{
		// A layout is inflated and its holder is built only when convertView is null. Recycled
		// rows take the holder from their tag.
		ViewHolderWaitSend holderWaitSend = null;
		if (convertView == null)
		{
			convertView = mInflater.inflate(
					R.layout.lv_item_seller_items, null);
			holderWaitSend = new ViewHolderWaitSend();
			holderWaitSend.order_status_tv = (TextView) convertView.findViewById(R.id.order_status_tv);
			holderWaitSend.orderIdTv = (TextView) convertView.findViewById(R.id.order_id_tv);
			holderWaitSend.order_iv = (ImageView) convertView.findViewById(R.id.order_iv);
			holderWaitSend.order_title_tv = (TextView) convertView.findViewById(R.id.order_title_tv);
			holderWaitSend.price_tv = (TextView) convertView.findViewById(R.id.price_tv);
			holderWaitSend.remindSendLayout = (LinearLayout) convertView.findViewById(R.id.remind_send_layout);
			holderWaitSend.remind_send_tv = (TextView) convertView.findViewById(R.id.remind_send_tv);
			convertView.setTag(holderWaitSend);
		} else
		{
			holderWaitSend = (ViewHolderWaitSend) convertView.getTag();
		}
		final SellerOrder sellerOrder = mData.get(position);		
		holderWaitSend.order_status_tv.setText("" + sellerOrder.getDesc());
		
		String orderId = sellerOrder.getOrderid();
		// The order number text is set only when CommonUtils.isNull reports the id as present.
		if(!CommonUtils.isNull(orderId))
		{
			holderWaitSend.orderIdTv.setText("订单编号：" + orderId);
		}
		String status = sellerOrder.getState();
		
		// The send prompt appears only for state "1", which is the state that getItemViewType maps
		// to TYPE_WAIT_SEND.
		if("1".equals(status))
		{
			holderWaitSend.remindSendLayout.setVisibility(View.VISIBLE);
		}else
		{
			holderWaitSend.remindSendLayout.setVisibility(View.GONE);
		}
		holderWaitSend.order_title_tv.setText("" + sellerOrder.getName());
		// The price is appended after a currency sign with no number formatting, so it appears
		// exactly as getPrice returns it.
		holderWaitSend.price_tv.setText(" ¥" + sellerOrder.getPrice());
		mImageLoader.displayImage(""+sellerOrder.getPhoto(), holderWaitSend.order_iv, mOptions);
		holderWaitSend.remind_send_tv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The cast to Activity throws ClassCastException if the adapter was built with a
				// non-Activity Context. The result goes back to that Activity, tagged with
				// TradeOrderActivity.REQUEST_CODE_SEND.
				SellerWaitSendActivity.startActivityForResult(TradeOrderActivity.REQUEST_CODE_SEND, (Activity)mContext, sellerOrder.getOrderid());
			}
		});
		return convertView;
	}
	
	/**
	 * Builds the same row as getWaitSendView, and also makes a tap anywhere on the row open the
	 * same send screen.
	 */
	private View getSendedView(int position, View convertView)
	{
		ViewHolderWaitSend holderWaitSend = null;
		if (convertView == null)
		{
			convertView = mInflater.inflate(
					R.layout.lv_item_seller_items, null);
			holderWaitSend = new ViewHolderWaitSend();
			holderWaitSend.order_status_tv = (TextView) convertView.findViewById(R.id.order_status_tv);
			holderWaitSend.orderIdTv = (TextView) convertView.findViewById(R.id.order_id_tv);
			holderWaitSend.order_iv = (ImageView) convertView.findViewById(R.id.order_iv);
			holderWaitSend.order_title_tv = (TextView) convertView.findViewById(R.id.order_title_tv);
			holderWaitSend.price_tv = (TextView) convertView.findViewById(R.id.price_tv);
			holderWaitSend.remindSendLayout = (LinearLayout) convertView.findViewById(R.id.remind_send_layout);
			holderWaitSend.remind_send_tv = (TextView) convertView.findViewById(R.id.remind_send_tv);
			convertView.setTag(holderWaitSend);
		} else
		{
			holderWaitSend = (ViewHolderWaitSend) convertView.getTag();
		}
		final SellerOrder sellerOrder = mData.get(position);		
		holderWaitSend.order_status_tv.setText("" + sellerOrder.getDesc());
		
		String orderId = sellerOrder.getOrderid();
		if(!CommonUtils.isNull(orderId))
		{
			holderWaitSend.orderIdTv.setText("订单编号：" + orderId);
		}
		String status = sellerOrder.getState();
		
		if("1".equals(status))
		{
			holderWaitSend.remindSendLayout.setVisibility(View.VISIBLE);
		}else
		{
			holderWaitSend.remindSendLayout.setVisibility(View.GONE);
		}
		holderWaitSend.order_title_tv.setText("" + sellerOrder.getName());
		holderWaitSend.price_tv.setText(" ¥" + sellerOrder.getPrice());
		mImageLoader.displayImage(""+sellerOrder.getPhoto(), holderWaitSend.order_iv, mOptions);
		holderWaitSend.remind_send_tv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SellerWaitSendActivity.startActivityForResult(TradeOrderActivity.REQUEST_CODE_SEND, (Activity)mContext, sellerOrder.getOrderid());
			}
		});
		// A tap on the whole row starts the same activity, with the same request code and order
		// id, as the send button.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SellerWaitSendActivity.startActivityForResult(TradeOrderActivity.REQUEST_CODE_SEND, (Activity)mContext, sellerOrder.getOrderid());
			}
		});
		return convertView;
	}

	/**
	 * A single holder type serves both row builders, because they inflate the same layout and look
	 * up the same seven views.
	 */
	private class ViewHolderWaitSend
	{
		TextView order_status_tv;
		TextView orderIdTv;
		ImageView order_iv;
		TextView order_title_tv;
		TextView price_tv;
		LinearLayout remindSendLayout;
		TextView remind_send_tv;
	}

}
