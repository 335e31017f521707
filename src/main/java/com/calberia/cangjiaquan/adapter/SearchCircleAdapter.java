/*
 * Lists circles found by a search as rows of photo and name, and a tap on a row opens that
 * circle's chat. One DisplayImageOptions is built in the constructor and shared by every row. It
 * uses the default icon while loading, for an empty URL and on failure, and it caches in memory
 * and on disk.
 */
package com.calberia.cangjiaquan.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.calberia.cangjiaquan.activity.circle.CircleChatActivity;
import com.calberia.cangjiaquan.entity.CircleList;

import java.util.ArrayList;
import java.util.List;

/**
 * Circles found by the search: photo and name. A tap opens the circle's chat with the same
 * extras CircleFragment passes (title_extra, id_extra, node_extra).
 */
public class SearchCircleAdapter extends BaseAdapter {

	/**
	 * The chat Intent is started from this context without FLAG_ACTIVITY_NEW_TASK, so it must be
	 * an Activity context.
	 */
	private Context mContext;
	private LayoutInflater mInflater;
	private List<CircleList.CircleItem> mData;
	private DisplayImageOptions mOptions;

	public SearchCircleAdapter(Context context, List<CircleList.CircleItem> data) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mData = data != null ? data : new ArrayList<CircleList.CircleItem>();
		// RGB_565 uses two bytes per pixel instead of four, which halves bitmap memory but drops
		// the alpha channel.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_icon)
				.showImageForEmptyUri(R.drawable.default_icon)
				.showImageOnFail(R.drawable.default_icon)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public CircleList.CircleItem getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.lv_item_search_circle, parent, false);
			holder = new ViewHolder();
			holder.circleImg = (ImageView) convertView.findViewById(R.id.circle_img);
			holder.nameTv = (TextView) convertView.findViewById(R.id.circle_name_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final CircleList.CircleItem item = mData.get(position);
		ImageLoader.getInstance().displayImage(item.getPhoto(), holder.circleImg, mOptions);
		// Appending "" turns a null name into the text "null" instead of passing null to setText.
		holder.nameTv.setText(item.getName() + "");
		// A new listener replaces the old one on every bind, so a recycled row opens the circle it
		// now shows and not the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CircleChatActivity.class);
				intent.putExtra("title_extra", item.getName());
				intent.putExtra("id_extra", item.getCircleid());
				intent.putExtra("node_extra", item.getNode());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		ImageView circleImg;
		TextView nameTv;
	}
}
