/*
 * Supplies grid cells for reordering collections, each showing a collection photo and its "#order"
 * label. The constructor builds one square LayoutParams sized so four cells fit across, and every
 * newly inflated cell's image reuses that same object. mHidePosition names a cell to draw
 * invisible; it starts at -1, which matches no position.
 */
package com.calberia.cangjiaquan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.entity.CollectCollection;
import com.calberia.cangjiaquan.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView item拖拽，排序
 */
public class DragAdapter extends BaseAdapter {

	private List<CollectCollection> collectCollections;
	private ImageLoader imageLoader;
	private DisplayImageOptions mOptions;
	private final LayoutInflater mInflater;
	private RelativeLayout.LayoutParams mParams;
	// 隐藏的位置
	private int mHidePosition = -1;

	public DragAdapter(Context context, List<CollectCollection> collectCollections) {
		mInflater = LayoutInflater.from(context);
		setData(collectCollections);
		imageLoader = ImageLoader.getInstance();
		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_icon) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.default_icon) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.default_icon) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.build();

		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		// Splits four ways the width left after three 8dp gaps and a further 20dp. E.g. on a 1080
		// px screen where dp2px gives 24 and 60, this yields (1080 - 72 - 60) / 4 = 237 px.
		int w = (screenWidth - CommonUtils.dp2px(context, 8) * 3 - CommonUtils.dp2px(context, 20)) / 4;
		mParams = new RelativeLayout.LayoutParams(w, w);
	}

	/**
	 * A null list becomes an empty one, so getCount never sees null.
	 */
	public void setData(List<CollectCollection> collectCollections) {
		if (collectCollections != null) {
			this.collectCollections = collectCollections;
		} else {
			this.collectCollections = new ArrayList<CollectCollection>();
		}
	}

	@Override
	public int getCount() {
		return collectCollections.size();
	}

	@Override
	public Object getItem(int position) {
		return collectCollections.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.gv_item_auction_collections_sort, null);
			holder = new ViewHolder();
			holder.mImageView = (ImageView) convertView.findViewById(R.id.gv_iv);
			holder.mTextView = (TextView) convertView.findViewById(R.id.index_tv);
			convertView.setTag(holder);
			// Set only when the cell is inflated; recycled cells keep these params.
			holder.mImageView.setLayoutParams(mParams);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CollectCollection cc = collectCollections.get(position);
		imageLoader.displayImage(cc.getPhoto(), holder.mImageView, mOptions);

		// Shows the collection's own order value, not its position in the grid.
		holder.mTextView.setText("#" + cc.getOrder());

		// Only the cell at mHidePosition is made INVISIBLE. While the field is -1, no cell
		// matches.
		if (position == mHidePosition) {
			convertView.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView mImageView;
		TextView mTextView;
	}
}
