/*
 * Lists finished auctions, one row per AuctionEnd, showing its photo, its name, and a line with
 * the lot total and how many sold. Rows are recycled through a holder stored as the view tag. The
 * list is the caller's own reference: change it, then call notifyDataSetChanged.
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
import com.calberia.cangjiaquan.entity.AuctionEnd;

import java.util.List;

public class AuctionEndAdapter extends BaseAdapter {
	
	private static final String TAG="AuctionEndAdapter";
	
	private Context mContext;
	/**
	 * Kept by reference. While null it counts as empty in getCount and getItem.
	 */
	private List<AuctionEnd> mAuctionEnds;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader = ImageLoader.getInstance() ;
	private DisplayImageOptions mOptions;
	
	public AuctionEndAdapter(Context context,List<AuctionEnd> auctionEnds) {
		mContext = context;
		mAuctionEnds = auctionEnds;
		mInflater = LayoutInflater.from(mContext);
		mOptions = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.default_icon) //设置图片在下载期间显示的图片
        .showImageForEmptyUri(R.drawable.default_icon)//设置图片Uri为空或是错误的时候显示的图片
        .showImageOnFail(R.drawable.default_icon)     //设置图片加载/解码过程中错误时候显示的图片
        .cacheInMemory(true)//设置下载的图片是否缓存在内存中
        .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
        .build();
	}

	@Override
	public int getCount() {
		return mAuctionEnds == null ? 0 : mAuctionEnds.size();
	}

	@Override
	public AuctionEnd getItem(int position) {
		return mAuctionEnds == null ? null : mAuctionEnds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		
		// Returns null without building a row when the list is null, empty, or no longer than
		// position.
		if (mAuctionEnds == null || mAuctionEnds.isEmpty() || mAuctionEnds.size() <= position) 
			return view;
		
		ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.auction_end_list_item, null);
			viewHolder.photoImg = (ImageView) convertView.findViewById(R.id.photo_img);
			viewHolder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
			viewHolder.totalCountTv = (TextView) convertView.findViewById(R.id.total_count_tv);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		AuctionEnd auctionEnd = mAuctionEnds.get(position);
		
		mImageLoader.displayImage(auctionEnd.getPhoto(), viewHolder.photoImg, mOptions);
		viewHolder.nameTv.setText(auctionEnd.getName());
		// "\\" in the source is a single backslash in the text. Total 12 and count 5 show as
		// "12个藏品 \ 5个成交".
		viewHolder.totalCountTv.setText(auctionEnd.getTotal() + "个藏品 \\ " + auctionEnd.getCount() + "个成交");
		
		return convertView;
	}
	
	private class ViewHolder{
		ImageView photoImg;
		TextView nameTv;
		TextView totalCountTv;
	}

}
