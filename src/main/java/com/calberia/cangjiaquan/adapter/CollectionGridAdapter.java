/*
 * Lays Collection items out as a grid built from list rows, with mColumnCount items per row and
 * each row a TileRow view. getCount turns the item total into a row count. getItem slices that
 * row's items out of data and pads the slots past the end with null. getView binds one TileView
 * per slot and hides the tiles whose slot is null.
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
import com.calberia.cangjiaquan.entity.Collection;
import com.calberia.cangjiaquan.view.TileRow;
import com.calberia.cangjiaquan.view.TileView;

import java.util.ArrayList;
import java.util.List;

public class CollectionGridAdapter extends BaseAdapter {
	private static final String TAG = "CollectionListAdapter";
	private List<Collection> data;

	private Context mContext;

	private LayoutInflater mInflater;

	/**
	 * Items per row; getRowCount, getItem and the TileRow built in getView all read it, which
	 * keeps rows and slices the same width.
	 */
	private int mColumnCount = 2;
	private DisplayImageOptions mOptions;
	private ImageLoader imageLoader;

	public CollectionGridAdapter(Context context, List<Collection> data) {
		this.mInflater = LayoutInflater.from(context);
		this.mContext = context;
		// Kept as passed and possibly null; getCount then reports no rows.
		this.data = data;
		this.imageLoader = ImageLoader.getInstance();
		// 初始化图片加载的属性设置
        this.mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_icon)
				.showImageForEmptyUri(R.drawable.default_icon)
				.showImageOnFail(R.drawable.default_icon).cacheInMemory(true)
				.cacheOnDisk(true).build();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : getRowCount(data.size());
	}

	/**
	 * 根据总数和列数计算行数
	 * 
	 * @param entryCount
	 * @return
	 */
	private int getRowCount(int entryCount) {
		// Ceiling division: 5 items at 2 columns give (5-1)/2+1 = 3 rows, 4 items give 2, and 0
		// gives 0.
		return entryCount == 0 ? 0 : (entryCount - 1) / mColumnCount + 1;
	}

	@Override
	public List<Collection> getItem(int pos) {
		List<Collection> resultList = new ArrayList<Collection>(mColumnCount);
		int starIndex = pos * mColumnCount;
		for (int i = 0; i < mColumnCount; i++) {
			resultList.add(createStarCard(data, starIndex));
			starIndex++;
		}
		return resultList;

	}

	/**
	 * 取出指定位置的藏品,越界时返回null
	 * 
	 * @param CollcetionList
	 * @param position
	 * @return
	 */
	private Collection createStarCard(List<Collection> CollcetionList,
			int position) {
		Collection starCard = null;
		if (CollcetionList != null && CollcetionList.size() > position) {
			return CollcetionList.get(position);
		}
		return starCard;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final List<Collection> itemData = getItem(position);
		// A recycled row is reused as it is, since every row already holds mColumnCount tiles;
		// only a first-time row is built.
		TileRow starTileRowView = (TileRow) convertView;
		if (starTileRowView == null) {
			starTileRowView = new TileRow(mContext, mColumnCount,
					R.layout.collection_adapter_item);
		}
		// Tells the row whether it is the last one, the only row whose slots can be null.
		starTileRowView.configureRow(position == getCount() - 1);

		int count = starTileRowView.getChildCount();
		for (int i = 0; i < count; i++) {
			TileView tileView = (TileView) starTileRowView.getChildAt(i);
			// Null slots are set to GONE so they take no space in the row.
			if (itemData.get(i) != null) {
				// Set visible again because a recycled row may have had this tile hidden.
				tileView.setVisibility(View.VISIBLE);
				ImageView compete_buy_iv1 = (ImageView) tileView
						.findViewById(R.id.compete_buy_iv1);
				TextView compete_buy_title_tv1 = (TextView) tileView
						.findViewById(R.id.compete_buy_title_tv1);
				TextView compete_price_tv1 = (TextView) tileView
						.findViewById(R.id.compete_price_tv1);
				TextView compete_collection_count_tv1 = (TextView) tileView
						.findViewById(R.id.compete_collection_count_tv1);
				imageLoader.displayImage("", compete_buy_iv1,
						mOptions);
				compete_buy_title_tv1.setText("ddddd");
				compete_price_tv1.setText("¥2222");
				compete_collection_count_tv1.setText("444");
			} else {
				tileView.setVisibility(View.GONE);
			}
		}
		return starTileRowView;
	}

}
