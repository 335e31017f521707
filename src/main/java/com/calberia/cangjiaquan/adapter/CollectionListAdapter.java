/*
 * Shows collection entries two per list row. getCount halves the item count, rounding up, and
 * getView maps row p to items 2p (left) and 2p+1 (right), binding each into one half of a recycled
 * row through a ViewHolder. Each half carries its Collection as a view tag, and its click listener
 * reads that tag and opens CollectionDetailActivity with the item's id under "collection_id". The
 * square image size is worked out once, in the constructor, from the screen width. setData only
 * swaps the list reference, so the caller must refresh the adapter afterward.
 */
package com.calberia.cangjiaquan.adapter;

import android.content.Context;
import android.os.Bundle;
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
import com.calberia.cangjiaquan.activity.collection.CollectionDetailActivity;
import com.calberia.cangjiaquan.entity.Collection;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏列表 adapter
 */
public class CollectionListAdapter extends BaseAdapter {

	private static final String TAG = "CollectionListAdapter";

	private List<Collection> data;

	private LayoutInflater mInflater;

	private ImageLoader imageLoader;

	private DisplayImageOptions mOptions;

	private Context mContext;

	/**
	 * Side length in pixels of both square images in a row, sized so two fit side by side with
	 * three gaps.
	 */
	private int collectionIvWidth;

	public CollectionListAdapter(Context context, List<Collection> data) {
		this.mInflater = LayoutInflater.from(context);
		this.mContext = context;
		setData(data);
		this.imageLoader = ImageLoader.getInstance();
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		// The two images share the width left after three 10dp gaps; e.g. on a 1080 px screen
		// where dp2px gives 30, this yields (1080 - 90) / 2 = 495 px.
		collectionIvWidth = (screenWidth - CommonUtils.dp2px(context, 10) * 3) / 2;
		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_icon) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.default_icon) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.default_icon) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.build();
	}

	/**
	 * A null list becomes an empty one, so getCount and getView never have to check for null.
	 */
	public void setData(List<Collection> data) {
		if (data != null) {
			this.data = data;
		} else {
			this.data = new ArrayList<Collection>();
		}

	}

	@Override
	public int getCount() {
		int size = data.size();
		// Rounds up so an odd last item still gets a row: 5 items give 5 / 2 + 1 = 3 rows, and the
		// last row holds only item 4.
		return size % 2 == 0 ? size / 2 : size / 2 + 1;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The image sizing below runs only when a row is inflated, since recycled views keep
			// the layout params set here.
			convertView = mInflater.inflate(R.layout.lv_item_compete_buy, null);
			holder.top_block_view = convertView.findViewById(R.id.top_block_view);
			holder.compleLeftLayout = convertView.findViewById(R.id.compete_left_layout);
			holder.compete_buy_iv1 = (ImageView) convertView.findViewById(R.id.compete_buy_iv1);
			holder.fixed_price_tv1 = (TextView) convertView.findViewById(R.id.fixed_price_tv1);
			holder.compete_buy_title_tv1 = (TextView) convertView.findViewById(R.id.compete_buy_title_tv1);
			holder.compete_price_tv1 = (TextView) convertView.findViewById(R.id.compete_price_tv1);
			holder.compete_collection_count_tv1 = (TextView) convertView.findViewById(R.id.compete_collection_count_tv1);
			holder.compete_right_layout = convertView.findViewById(R.id.compete_right_layout);
			holder.compete_buy_iv2 = (ImageView) convertView.findViewById(R.id.compete_buy_iv2);
			holder.fixed_price_tv2 = (TextView) convertView.findViewById(R.id.fixed_price_tv2);
			holder.compete_buy_title_tv2 = (TextView) convertView.findViewById(R.id.compete_buy_title_tv2);
			holder.compete_price_tv2 = (TextView) convertView.findViewById(R.id.compete_price_tv2);
			holder.compete_collection_count_tv2 = (TextView) convertView.findViewById(R.id.compete_collection_count_tv2);

			// These casts require both image views to sit directly in RelativeLayouts. Width and
			// height both take collectionIvWidth, so the images are square.
			RelativeLayout.LayoutParams lp1 = (android.widget.RelativeLayout.LayoutParams) holder.compete_buy_iv1
					.getLayoutParams();
			RelativeLayout.LayoutParams lp2 = (android.widget.RelativeLayout.LayoutParams) holder.compete_buy_iv2
					.getLayoutParams();
			lp1.width = collectionIvWidth;
			lp1.height = collectionIvWidth;

			lp2.width = collectionIvWidth;
			lp2.height = collectionIvWidth;

			holder.compete_buy_iv1.setLayoutParams(lp1);
			holder.compete_buy_iv2.setLayoutParams(lp2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Other rows must reset the spacer to GONE, because a recycled first row still has it
		// visible.
		if (position == 0) {
			holder.top_block_view.setVisibility(View.VISIBLE);
		} else {
			holder.top_block_view.setVisibility(View.GONE);
		}

		// This index is always in range, because getCount ensures position * 2 < data.size() for
		// every row it reports.
		final Collection collectionLeft = data.get(position * 2);
		// The tag is rewritten on every bind, so a click on a recycled row opens the item the row
		// now shows, not an earlier one.
		holder.compleLeftLayout.setTag(collectionLeft);

		Collection collectionRight = null;
		// Only the last row of an odd-sized list lacks a right item.
		if (position * 2 + 1 < data.size()) {
			collectionRight = data.get(position * 2 + 1);
		}

		if (collectionRight == null) {
			// INVISIBLE, unlike GONE, keeps the empty right half's space in the layout.
			holder.compete_right_layout.setVisibility(View.INVISIBLE);
		} else {
			holder.compete_right_layout.setVisibility(View.VISIBLE);
			String imageUrl = collectionRight.getImg();
			// Falls back to the photo field when CommonUtils.isNull reports the img field empty.
			if (CommonUtils.isNull(imageUrl)) {
				imageUrl = collectionRight.getPhoto();
			}
			imageLoader.displayImage(imageUrl, holder.compete_buy_iv2, mOptions);
			holder.compete_buy_title_tv2.setText(collectionRight.getName() + "");
			holder.compete_price_tv2.setText("¥" + collectionRight.getPrice());
			holder.compete_collection_count_tv2.setText(collectionRight.getFocus() + "");

			holder.compete_right_layout.setTag(collectionRight);
			// 有一口价的时候才显示
			String fixed_price = collectionRight.getFixed_price();// 一口价
			float fixed_price_flot = 0;
			try {
				// A null or non-numeric fixed price throws here; the exception is swallowed and
				// the value stays 0, which hides the label. E.g. "0" or "abc" hides it, while
				// "120" shows "一口价：¥ 120".
				fixed_price_flot = Float.parseFloat(fixed_price);
			} catch (Exception e) {

			}
			holder.fixed_price_tv2.setVisibility(fixed_price_flot > 0 ? View.VISIBLE : View.GONE);
			holder.fixed_price_tv2.setText("一口价：¥ " + fixed_price);
		}

		String imageUrl = collectionLeft.getImg();
		if (CommonUtils.isNull(imageUrl)) {
			imageUrl = collectionLeft.getPhoto();
		}
		imageLoader.displayImage(imageUrl, holder.compete_buy_iv1, mOptions);
		holder.compete_buy_title_tv1.setText(collectionLeft.getName() + "");
		holder.compete_price_tv1.setText("¥" + collectionLeft.getPrice());
		holder.compete_collection_count_tv1.setText(collectionLeft.getFocus() + "");

		// 有一口价的时候才显示
		String fixed_price = collectionLeft.getFixed_price();// 一口价
		float fixed_price_flot = 0;
		try {
			fixed_price_flot = Float.parseFloat(fixed_price);
		} catch (Exception e) {

		}
		holder.fixed_price_tv1.setVisibility(fixed_price_flot > 0 ? View.VISIBLE : View.GONE);
		holder.fixed_price_tv1.setText("一口价：¥ " + fixed_price);

		// Listeners are reattached on every bind. They read the clicked view's tag rather than
		// capturing collectionLeft, so the row's current item is used.
		holder.compleLeftLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Collection tagObj = (Collection) v.getTag();
				if (tagObj != null) {
					LogUtils.i(TAG, "left collection->" + tagObj);

					Bundle b = new Bundle();
					b.putString("collection_id", tagObj.getId());
					CommonUtils.launchActivity(mContext, CollectionDetailActivity.class, b);
				}

			}
		});

		holder.compete_right_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Collection tagObj = (Collection) v.getTag();
				if (tagObj != null) {
					LogUtils.i(TAG, "right collection->" + tagObj);
					Bundle b = new Bundle();
					b.putString("collection_id", tagObj.getId());
					CommonUtils.launchActivity(mContext, CollectionDetailActivity.class, b);
				}
			}
		});

		return convertView;

	}

	/**
	 * Caches both halves' subviews for one row, so findViewById runs only when the row is first
	 * inflated.
	 */
	private class ViewHolder {
		View top_block_view;
		View compleLeftLayout;
		ImageView compete_buy_iv1;
		TextView compete_buy_title_tv1;
		TextView compete_price_tv1;
		TextView compete_collection_count_tv1;
		TextView fixed_price_tv1;

		View compete_right_layout;
		ImageView compete_buy_iv2;
		TextView compete_buy_title_tv2;
		TextView compete_price_tv2;
		TextView compete_collection_count_tv2;
		TextView fixed_price_tv2;
	}
}
