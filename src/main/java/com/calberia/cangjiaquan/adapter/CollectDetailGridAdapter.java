/*
 * Shows a read-only grid of CollectCollection items, one entry per row, with image, name, start
 * price and estimated price; there is no selection or upload tile. getView binds each entry into a
 * new or recycled view. A tap on the item body converts the entry with Collection.convert and
 * opens CollectionDetailActivity with the converted item's id. setData swaps the backing list
 * without notifying, so the grid shows a new list only after notifyDataSetChanged.
 */
package com.calberia.cangjiaquan.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.collection.CollectionDetailActivity;
import com.calberia.cangjiaquan.entity.CollectCollection;
import com.calberia.cangjiaquan.entity.Collection;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class CollectDetailGridAdapter extends BaseAdapter {

	private static final String TAG = "CollectionListAdapter";
	private List<CollectCollection> data;

	private Context mContext;

	private LayoutInflater mInflater;
	private DisplayImageOptions mOptions;
	private ImageLoader imageLoader;

	public CollectDetailGridAdapter(Context context, List<CollectCollection> data) {
		this.mInflater = LayoutInflater.from(context);
		this.mContext = context;
		setData(data);
		this.imageLoader = ImageLoader.getInstance();
		// 初始化图片加载的属性设置
        this.mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_icon)
				.showImageForEmptyUri(R.drawable.default_icon)
				.showImageOnFail(R.drawable.default_icon).cacheInMemory(true)
				.cacheOnDisk(true).build();
	}

	/**
	 * A null list becomes an empty one so getCount returns 0 instead of failing.
	 */
	public void setData(List<CollectCollection> dataList) {
		if (dataList != null) {
			this.data = dataList;
		} else {
			this.data = new ArrayList<CollectCollection>();
		}
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int pos) {
		return data.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The position serves as the id.
		return pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated and its child views cached in a ViewHolder kept in the tag;
		// recycled rows reuse that holder.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.collection_adapter_item,
					null);
			viewHolder.compleLeftLayout = convertView
					.findViewById(R.id.compete_left_layout);
			viewHolder.compete_buy_iv1 = (ImageView) convertView
					.findViewById(R.id.compete_buy_iv1);
			viewHolder.compete_buy_title_tv1 = (TextView) convertView
					.findViewById(R.id.compete_buy_title_tv1);
			viewHolder.compete_price_tv1 = (TextView) convertView
					.findViewById(R.id.compete_price_tv1);
			viewHolder.compete_attention_iv1 = (ImageView) convertView
					.findViewById(R.id.compete_attention_iv1);
			viewHolder.compete_collection_count_tv1 = (TextView) convertView
					.findViewById(R.id.compete_collection_count_tv1);
			viewHolder.del_iv = (ImageView) convertView
					.findViewById(R.id.del_iv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		CollectCollection collectionLeft;
		// Entries are used without a null check, so every element of data must be non-null.
		collectionLeft = data.get(position);
		// The entry is stored on the layout so the click handler reads the item the row shows now,
		// even after recycling.
		viewHolder.compleLeftLayout.setTag(collectionLeft);
			imageLoader.displayImage(collectionLeft.getPhoto(),
					viewHolder.compete_buy_iv1, mOptions);
			viewHolder.compete_buy_title_tv1.setText("" + collectionLeft.getName());
			viewHolder.compete_price_tv1.setText("¥" + collectionLeft.getStart_price());
			// The second price line carries the estimate label (估价) and shows getPrice, while the
			// line above shows the start price.
			viewHolder.compete_collection_count_tv1.setText("估价:¥" + collectionLeft.getPrice());
			// Hidden on every bind, so no recycled row shows the attention icon.
			viewHolder.compete_attention_iv1.setVisibility(View.GONE);

		viewHolder.compleLeftLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CollectCollection collectionTemp = (CollectCollection) v.getTag();
				// The tag is converted to a Collection only to read its id; when convert yields
				// null, the tap opens nothing.
				Collection collection = Collection.convert(collectionTemp);
				if (collection != null) {
					LogUtils.i(TAG, "left collection->" + collection);
					Bundle bundle = new Bundle();
			        bundle.putString("collection_id", collection.getId());
			        CommonUtils.launchActivity(mContext, CollectionDetailActivity.class, bundle);
				}

			}
		});
		return convertView;
	}

	private class ViewHolder {
		/**
		 * 藏品图片
		 */
		ImageView compete_buy_iv1;
		/**
		 * 藏品名字
		 */
		TextView compete_buy_title_tv1;
		/**
		 * 起拍价
		 */
		TextView compete_price_tv1;
		/**
		 * 估价
		 */
		TextView compete_collection_count_tv1;
		/**
		 * 藏品左侧布局
		 */
		View compleLeftLayout;
		/**
		 * 关注标志
		 */
		ImageView compete_attention_iv1;
		ImageView del_iv;
	}

	
}
