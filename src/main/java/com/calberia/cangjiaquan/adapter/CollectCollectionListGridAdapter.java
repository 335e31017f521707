/*
 * Backs a grid where the user picks collection items by ticking them, with one data entry per row.
 * A null entry shows as an upload tile, and a tap on it goes to UploadCollectionListener. A real
 * entry shows image and name plus a checkbox, whose state each bind derives from the caller's
 * mSelectedCollections list; onClick passes box taps to the registered OnItemClickListener. The
 * first price line shows the start price and the second the price, both with a ¥ prefix, and the
 * attention icon is hidden. Tapping the item body opens CollectionDetailActivity with the item's
 * id.
 */
package com.calberia.cangjiaquan.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.collection.CollectionDetailActivity;
import com.calberia.cangjiaquan.entity.Collection;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CollectCollectionListGridAdapter extends BaseAdapter implements View.OnClickListener {
	private static final String TAG = "CollectionListAdapter";
	/**
	 * Never null once setData has run; the list is the caller's own, so later changes to it show
	 * after notifyDataSetChanged.
	 */
	private List<Collection> data;

	private Context mContext;

	private LayoutInflater mInflater;

	private OnItemClickListener mOnItemClickListener;
	
	/**
	 * The caller's list, held by reference: setAlreadyExistCollections removes entries from it,
	 * and each bind reads it to decide the tick.
	 */
	private ArrayList<Collection> mSelectedCollections;

	private DisplayImageOptions mOptions;
	private ImageLoader imageLoader;
	
	/**
	 * Filled from the comma-separated ids in setAlreadyExistCollections and emptied again before
	 * that call returns.
	 */
	private  ArrayList<String> alreadyExistCollections = new ArrayList<>();

	public CollectCollectionListGridAdapter(Context context, List<Collection> data,ArrayList<Collection> selectedCollections) {
		this.mInflater = LayoutInflater.from(context);
		this.mContext = context;
		setData(data);
		this.mSelectedCollections = selectedCollections;
		this.imageLoader = ImageLoader.getInstance();
		// 初始化图片加载的属性设置
        this.mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_icon)
				.showImageForEmptyUri(R.drawable.default_icon)
				.showImageOnFail(R.drawable.default_icon).cacheInMemory(true)
				.cacheOnDisk(true).build();
	}

	/**
	 * 上传藏品点击事件监听器
	 */
	public interface UploadCollectionListener {
		public void onUploadCollection();
	}

	/**
	 * Receives taps on the upload tile that null entries show; while it is unset those taps are
	 * only logged.
	 */
	public UploadCollectionListener mListener;

	public void setOnUploadCollectionListener(UploadCollectionListener listener) {
		this.mListener = listener;
	}

	/**
	 * 点击事件接口,主要用来处理选中藏品逻辑,在具体调用该Adapter的页面的,实现这个接口,并且调用setOnItemClickListener注册,
	 * 根据不同的数据状态(在具体页面根据情况判定),来处理状态
	 */
	public interface OnItemClickListener {
		public void onItemClick(CheckBox buttonView, Collection collection,
				boolean isChecked);
	}

	/**
	 * 注册选中藏品状态事件
	 * @param listener
	 */
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.mOnItemClickListener = listener;
	}

	/**
	 * 设置数据
	 * @param dataList
	 */
	public void setData(List<Collection> dataList) {
		// Replacing null with an empty list keeps getCount at 0 instead of failing.
		if (dataList != null) {
			this.data = dataList;
		} else {
			this.data = new ArrayList<Collection>();
		}
	}

	/**
	 * Removes from the selected list each item whose id is in the comma-separated ids, then
	 * rebinds the grid. For example, ids "3,5" against selected items 3 and 4 leaves item 4.
	 * Nothing happens when CommonUtils.isEmail(ids) returns true.
	 */
	public void setAlreadyExistCollections(String ids){
		if(!CommonUtils.isEmail(ids)){
			alreadyExistCollections.clear();
			String[] strs = ids.split(",");
			for (String string : strs) {
				alreadyExistCollections.add(string);
			}
			// Removing through the iterator avoids a ConcurrentModificationException while
			// scanning the same list.
			for (Iterator<Collection> iterator = mSelectedCollections.iterator(); iterator.hasNext();) {
				Collection collection = iterator.next();
				if(alreadyExistCollections.contains(collection.getId())){
					iterator.remove();
				}
			}
			notifyDataSetChanged();
			alreadyExistCollections.clear();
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
		// The id is just the position, so it does not identify an item across reorders.
		return pos;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// First use inflates the item layout and caches its child views in a ViewHolder stored as
		// the tag; recycled rows take the holder back from the tag.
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
			viewHolder.compete_collection_count_tv1 = (TextView) convertView
					.findViewById(R.id.compete_collection_count_tv1);
			viewHolder.emptyLayout = convertView
					.findViewById(R.id.empty_grid_layout);
			viewHolder.selectChk = (CheckBox) convertView
					.findViewById(R.id.select_chk);
			viewHolder.compete_attention_iv1 = (ImageView) convertView
					.findViewById(R.id.compete_attention_iv1);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Collection collectionLeft;
		collectionLeft = data.get(position);
		// Tagging before the null check gives the body's click handler the current entry,
		// including on recycled rows.
		viewHolder.compleLeftLayout.setTag(collectionLeft);
		// Null entries stand for the upload tile, so the item layout is hidden and the empty
		// layout shown.
		if (collectionLeft == null) {
			viewHolder.emptyLayout.setVisibility(View.VISIBLE);
			viewHolder.compleLeftLayout.setVisibility(View.GONE);

			viewHolder.emptyLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 到上传藏品界面
					LogUtils.i(TAG, "到上传藏品界面");
					if (mListener != null) {
						mListener.onUploadCollection();
					}
				}

			});

		} else {
			viewHolder.emptyLayout.setVisibility(View.GONE);
			viewHolder.compleLeftLayout.setVisibility(View.VISIBLE);
			imageLoader.displayImage(collectionLeft.getImg(),
					viewHolder.compete_buy_iv1, mOptions);
			viewHolder.compete_buy_title_tv1.setText("" + collectionLeft.getName());
			// This line shows the start price, and the count line below shows the price.
			viewHolder.compete_price_tv1.setText("¥" + collectionLeft.getStart_price());
			// Hidden on every bind, so a recycled row never shows it.
			viewHolder.compete_attention_iv1.setVisibility(View.GONE);
			viewHolder.compete_collection_count_tv1.setText("¥" + collectionLeft.getPrice());
			viewHolder.selectChk.setVisibility(View.VISIBLE);
			viewHolder.selectChk.setTag(collectionLeft);
			viewHolder.selectChk.setOnClickListener(this);
			// Re-derived on every bind because a recycled checkbox still carries the previous
			// row's state.
			if (isInSelectedDataList(collectionLeft)) {
				viewHolder.selectChk.setChecked(true);
			} else {
				viewHolder.selectChk.setChecked(false);
			}
			// An id in alreadyExistCollections overrides the selected list and leaves the box
			// unticked.
			if (alreadyExistCollections.contains(collectionLeft.getId())) {
				viewHolder.selectChk.setChecked(false);
			}
		}

		// The handler reads the entry from the tag rather than capturing it, so one recycled row
		// always opens the item it currently shows.
		viewHolder.compleLeftLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Collection collection = (Collection) v.getTag();
				if (collection != null) {
					LogUtils.i(TAG, "left collection->" + collection);
					Bundle bundle = new Bundle();
			        bundle.putString("collection_id", collection.getId());
			        CommonUtils.launchActivity(mContext, CollectionDetailActivity.class, bundle);
				} else {
					LogUtils.i(TAG, "empty collection");
				}

			}
		});
		return convertView;
	}

	/**
	 * 检查这个藏品是否被选中
	 * @param compareSelectedCollection
	 * @return
	 */
	private boolean isInSelectedDataList(Collection compareSelectedCollection) {
		// Matches by id only; a null list means nothing is selected.
		if (mSelectedCollections != null) {
			for (int i = 0; i < mSelectedCollections.size(); i++) {
				if (mSelectedCollections.get(i).getId()
						.equals(compareSelectedCollection.getId())) {
					return true;
				}
			}
		}
		return false;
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
		 * 价格
		 */
		TextView compete_collection_count_tv1;
		/**
		 * 藏品左侧布局
		 */
		View compleLeftLayout;
		/**
		 * 上传藏品界面
		 */
		View emptyLayout;
		/**
		 * 藏品是否已被选择
		 */
		CheckBox selectChk;
		/**
		 * Attention icon; getView hides it for every real entry.
		 */
		ImageView compete_attention_iv1;
	}

	/**
	 * Receives checkbox taps; the box has already toggled, so isChecked() is the new state, which
	 * goes to the listener together with the entry from the box's tag.
	 */
	@Override
	public void onClick(View v) {
		if (v instanceof CheckBox) {
			CheckBox buttonView = (CheckBox) v;
			Collection collection = (Collection) buttonView.getTag();
			if (data != null) {
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(buttonView, collection,
							buttonView.isChecked());
				}
			}

		}
		
	}

	

}
