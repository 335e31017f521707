/*
 * Supplies the rows of a list of auction previews, one per Collect, each showing its photo, name
 * and start time. The list given to the constructor is stored as is and read again on each call.
 * getView reuses recycled rows through a ViewHolder kept in the view's tag, and it hands image
 * loading to the Universal Image Loader singleton.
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
import com.calberia.cangjiaquan.entity.Collect;

import java.util.List;

/**
 * 预展、拍场列表
 */
@Deprecated
public class AuctionPreviewAdapter extends BaseAdapter {

	private static final String TAG = "AuctionPreviewAdapter";

	private Context mContext;
	private List<Collect> mAuctions;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;

	public AuctionPreviewAdapter(Context ctx, List<Collect> auctions) {
		mImageLoader = ImageLoader.getInstance();
		mContext = ctx;
		mAuctions = auctions;
		mInflater = LayoutInflater.from(mContext);
		// These options are built once and shared by every row. The default icon is shown while an
		// image loads, for an empty URI and when loading fails, and images are cached both in
		// memory and on disk.
		mOptions = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.default_icon)
        .showImageForEmptyUri(R.drawable.default_icon)
        .showImageOnFail(R.drawable.default_icon)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .build();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return mAuctions == null ? 0 : mAuctions.size();
	}

	@Override
	public Collect getItem(int position) {
		return mAuctions == null ? null : mAuctions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// If there is no context or no data, or the position is past the end, this returns null
		// instead of a row.
		if (mContext == null || mAuctions == null || mAuctions.isEmpty()
				|| mAuctions.size() <= position) {
			return null;
		}
		ViewHolder holder;
		// The first use inflates the row and stores its child views in a holder set as the tag. A
		// recycled view gets its holder back from the tag, so findViewById is not called again.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.auction_preview_list_item,
					null);
			holder.photoImg = (ImageView) convertView.findViewById(R.id.photo_img);
			holder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.startTv = (TextView) convertView.findViewById(R.id.start_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Collect auction = mAuctions.get(position);
		String photo = auction.getPhoto();
		String name = auction.getName();
		String start = auction.getStart();
		
		holder.nameTv.setText("" + name);
		// The start value is followed by the word for "begins", so a start of "10:00" is shown as
		// "10:00 开始".
		holder.startTv.setText(start + " 开始");
		mImageLoader.displayImage("" + photo, holder.photoImg, mOptions);
		return convertView;
	}
	
	private class ViewHolder {
		
		ImageView photoImg;
		TextView nameTv;
		TextView startTv;
	}
	
	
}
