/*
 * Shows a grid of square thumbnails from an array of photo paths or URLs, loading each one into
 * its cell through the Universal Image Loader singleton. The constructor fixes the array and the
 * display options. getView reuses cells through a ViewHolder tag, turns local paths into file
 * URIs, and gives each thumbnail a click handler. That handler reads the item stored by
 * setHomeItem only when tapped, and opens an auction or collection detail screen based on that
 * item's type, so setHomeItem can be called before or after the grid binds.
 */
package com.calberia.cangjiaquan.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.auction.AuctionCollectionDetailActivity;
import com.calberia.cangjiaquan.activity.collection.CollectionDetailActivity;
import com.calberia.cangjiaquan.album.PreviewActivity;
import com.calberia.cangjiaquan.entity.Home;
import com.calberia.cangjiaquan.utils.CommonUtils;

import java.util.ArrayList;

public class SquarePhotosGridAdapter extends BaseAdapter {

	private static final String TAG = "SquarePhotosGridAdapter";
	
	/**
	 * Assigned only in the constructor; a null array gives a count of 0 and getItem returns null.
	 */
	private String[] mThumbPhotos; // 缩略图
	private Context mContext;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	
	/**
	 * Every thumbnail opens the detail screen of this one item. Until it is set, taps do nothing.
	 */
	public void setHomeItem(Home.HomeItem homeItem) {
		this.mHomeItem = homeItem;
	}

	private Home.HomeItem mHomeItem;
	
	public SquarePhotosGridAdapter(Context context,String[] photoInfos) {
		mThumbPhotos=photoInfos;
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mImageLoader = ImageLoader.getInstance();
		// default_icon shows for an empty URI, while loading and on failure. RGB_565 uses 2 bytes
		// per pixel instead of the 4 of ARGB_8888. Images are cached on disk and rotated according
		// to their EXIF data.
		mOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_icon)
				.showImageOnLoading(R.drawable.default_icon)
				.showImageOnFail(R.drawable.default_icon).cacheOnDisc(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	@Override
	public int getCount() {
		return mThumbPhotos==null?0:mThumbPhotos.length;
	}

	@Override
	public Object getItem(int position) {
		return mThumbPhotos==null?null:mThumbPhotos[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(mThumbPhotos!=null&&mThumbPhotos.length>0&&mThumbPhotos.length>position){
			// The view is inflated once per recycled cell, and its holder is kept as the tag so
			// later binds skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.square_photos_grid_item, null);
				holder.photoImg = (ImageView)convertView.findViewById(R.id.photo_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			String photoStr=mThumbPhotos[position];
			if(!photoStr.startsWith("http")){
				photoStr="file://"+photoStr;
			}
			
			mImageLoader.displayImage(photoStr, holder.photoImg, mOptions);
			// A fresh listener is set on each bind so a recycled cell carries no handler from
			// earlier use; every cell opens the same item whatever its position.
			holder.photoImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mHomeItem!=null){
						String type = mHomeItem.getType();
						if(!CommonUtils.isNull(type)){
							// Type "1" opens the auction detail with the collection id, the
							// auction id and from_success set to true. Any other type that
							// CommonUtils.isNull does not reject opens the collection detail by
							// id.
							if("1".equals(type)){
								Bundle bundle = new Bundle();
								bundle.putString("collection_id", mHomeItem.getId());
								bundle.putString("auction_id", mHomeItem.getAuction());
								bundle.putBoolean("from_success", true);
								CommonUtils.launchActivity(mContext, AuctionCollectionDetailActivity.class, bundle);
							}else{
								CollectionDetailActivity.startActivity(mContext, mHomeItem.getId());
							}
						}
					}
				}
			});
			
			return convertView;
		}
		return null;
	}
	
	

	private class ViewHolder {
		public ImageView photoImg;
	}
	
	/**
	 * Copies every path into an ArrayList for selected_path_extra and starts the previewer at the
	 * given position with show_del false.
	 */
	private void launchPreview(int position){
		ArrayList<String> selectedPath=new ArrayList<String>();
		for(String photoPath:mThumbPhotos){
			selectedPath.add(photoPath);
		}
		Intent intent=new Intent(mContext,PreviewActivity.class);
		intent.putExtra("selected_path_extra", selectedPath);
		intent.putExtra("position_extra", position);
		intent.putExtra("show_del", false );
		mContext.startActivity(intent);
	}
}
