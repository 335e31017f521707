/*
 * Shows a grid of collected items. Each cell has a photo, a name, a price, an estimate and a
 * 1-based index. A long press on any cell puts the whole adapter into delete mode, which shows a
 * delete icon on every cell. Tapping an icon removes that item from the backing list and refreshes
 * the grid. Tapping a cell opens the item's detail screen. Delete mode lasts until the host calls
 * cancelDelMode.
 */
package com.calberia.cangjiaquan.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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

public class AuctionDetailGridAdapter extends BaseAdapter{
	private static final String TAG = "AuctionDetailGridAdapter";
	private LayoutInflater mInflater;
	private List<CollectCollection> data;
	private Context mContext;

	public AuctionDetailGridAdapter(Context context, List<CollectCollection> data){
		mInflater = LayoutInflater.from(context);
		this.mContext = context;
		setData(data);
		imageLoader = ImageLoader.getInstance();
		mOptions = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.default_icon)
        .showImageForEmptyUri(R.drawable.default_icon)//设置图片Uri为空或是错误的时候显示的图片
        .showImageOnFail(R.drawable.default_icon)     //设置图片加载/解码过程中错误时候显示的图片
        .cacheInMemory(true)//设置下载的图片是否缓存在内存中
        .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
        .build();
	}
	
	/**
	 * A null list becomes a new empty list, so getCount and getItem never see null. A non-null
	 * list is kept by reference, so deletions made here also shrink the caller's list. Nothing is
	 * refreshed here; after replacing data, call notifyDataSetChanged.
	 */
	public void setData(List<CollectCollection> data) {
		if (data != null) {
			this.data = data;
		} else {
			this.data = new ArrayList<CollectCollection>();
		}
	}
	
	/**
	 * One flag shared by every cell. toDelMode and cancelDelMode flip it and rebind all visible
	 * cells through notifyDataSetChanged.
	 */
	private boolean isDelMode;
	public boolean isDelMode() {
		return isDelMode;
	}

	public void toDelMode() {
		isDelMode = true;
		notifyDataSetChanged();
	}
	
	public void cancelDelMode() {
		isDelMode = false;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	private ImageLoader imageLoader;
	private DisplayImageOptions mOptions;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView != null){
			viewHolder = (ViewHolder) convertView.getTag();
		}else{
			viewHolder = new ViewHolder(); 
			convertView = mInflater.inflate(R.layout.gv_item_auction_add, null);
			
			viewHolder.gv_item_layout = convertView.findViewById(R.id.gv_item_layout);
			
			viewHolder.auction_iv1 = (ImageView) convertView.findViewById(R.id.auction_iv1);
			viewHolder.auction_title_tv1 = (TextView) convertView.findViewById(R.id.auction_title_tv1);
			viewHolder.auction_price_tv1 = (TextView) convertView.findViewById(R.id.auction_price_tv1);
			viewHolder.auction_evaluate_tv1 = (TextView) convertView.findViewById(R.id.auction_evaluate_tv1);
			viewHolder.index_tv = (TextView) convertView.findViewById(R.id.index_tv);
			viewHolder.del_iv = (ImageView) convertView.findViewById(R.id.del_iv);
			
			convertView.setTag(viewHolder);
		}
		
		final CollectCollection collectionLeft = data.get(position);
		imageLoader.displayImage(collectionLeft.getPhoto(), viewHolder.auction_iv1,mOptions);
    	viewHolder.auction_title_tv1.setText(collectionLeft.getName()+ "");
    	
    	// Uses the start price when one is present, otherwise the price. An item with no start
    	// price therefore shows the same figure on both price lines.
    	if(!CommonUtils.isNull(collectionLeft.getStart_price()))
    		viewHolder.auction_price_tv1.setText("¥" + collectionLeft.getStart_price());
    	else
    		viewHolder.auction_price_tv1.setText("¥" + collectionLeft.getPrice());
    	
    	viewHolder.auction_evaluate_tv1.setText("估价: ¥"+collectionLeft.getPrice());
    	
		// Numbered from the row position rather than stored on the item, so cells after a deleted
		// one renumber.
		viewHolder.index_tv.setText("#" + (position + 1));
		
		// INVISIBLE rather than GONE keeps the icon's space, so the cell layout does not shift
		// when the mode changes.
		if (isDelMode) 
			viewHolder.del_iv.setVisibility(View.VISIBLE);
		else 
			viewHolder.del_iv.setVisibility(View.INVISIBLE);
		
		viewHolder.gv_item_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item is converted and its id is passed as "collection_id". If convert
				// returns null, the tap does nothing.
				Collection collectionLeft2 =  Collection.convert(collectionLeft);
				if (collectionLeft2 != null) {
					LogUtils.i(TAG,"left collection->" + collectionLeft2);
					Bundle bundle = new Bundle();
					bundle.putString("collection_id", collectionLeft2.getId());
					CommonUtils.launchActivity(mContext,CollectionDetailActivity.class, bundle);
				}
			}
		});
		viewHolder.gv_item_layout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				toDelMode();
				// Returning true consumes the long press, so the click listener does not
				// run when the finger lifts.
				return true;
			}
		});
		
		viewHolder.del_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// List.remove(Object) removes the first element equal to the bound item, not this
				// position. If items are equal under equals, the earliest one is removed.
				data.remove(collectionLeft);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
	
	private class ViewHolder {
		View gv_item_layout;
		ImageView auction_iv1;
		TextView auction_title_tv1;
		TextView auction_price_tv1;
		TextView auction_evaluate_tv1;
		TextView index_tv;
		ImageView del_iv;
	}

}
