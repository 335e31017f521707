package com.calberia.cangjiaquan.album.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.entity.BucketEntity;

import java.util.ArrayList;

/**
 * List of photo albums (buckets): the newest photo of each and its name.
 */
public class BucketListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<BucketEntity> mBuckets;
	private DisplayImageOptions mOptions;

	public BucketListAdapter(Context context, ArrayList<BucketEntity> buckets) {
		mInflater = LayoutInflater.from(context);
		mBuckets = buckets;
		// The default icon shows while loading, for an empty URI and on failure. The cache is
		// memory-only, the EXIF orientation is applied, and RGB_565 halves bitmap memory.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_icon)
				.showImageForEmptyUri(R.drawable.default_icon)
				.showImageOnFail(R.drawable.default_icon)
				.cacheInMemory(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, though getItem and getView still expect a list.
		return mBuckets == null ? 0 : mBuckets.size();
	}

	@Override
	public BucketEntity getItem(int position) {
		return mBuckets.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.lv_item_bucket, parent, false);
			holder = new ViewHolder();
			holder.previewImg = (ImageView) convertView.findViewById(R.id.bucket_preview_img);
			holder.nameTv = (TextView) convertView.findViewById(R.id.bucket_name_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BucketEntity bucket = mBuckets.get(position);
		ImageLoader.getInstance().displayImage("file://" + bucket.getPreviewPath(),
				holder.previewImg, mOptions);
		holder.nameTv.setText(bucket.getBucketName());
		return convertView;
	}

	private static class ViewHolder {
		ImageView previewImg;
		TextView nameTv;
	}
}
