/*
 * Lists Collect entries as compact preview rows: an image, the name, and the start value followed
 * by a fixed suffix. As with the other collect adapter, a null list becomes an empty one. Images
 * are cached in memory and on disk, with default_icon as the loading, empty and failure
 * placeholder. Rows have no click handling here.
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

import java.util.ArrayList;
import java.util.List;

public class SearchPreviewAdapter extends BaseAdapter
{

	private LayoutInflater mInflater;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mOptions;
	private List<Collect> mData;
	private Context mContext;

	public SearchPreviewAdapter(Context context, List<Collect> data)
	{
		this.mInflater = LayoutInflater.from(context);
		this.mContext = context;
		setData(data);
		mOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_icon)
		.showImageForEmptyUri(R.drawable.default_icon)
		.showImageOnFail(R.drawable.default_icon).cacheInMemory(true)
		.cacheOnDisk(true).build();

	}

	private void setData(List<Collect> data)
	{
		if (data != null)
		{
			mData = data;
		} else
		{
			mData = new ArrayList<Collect>();
		}
	}

	@Override
	public int getCount()
	{
		return mData.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mData.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A layout is inflated and its holder is cached in the tag only when convertView is null.
		// Recycled rows reuse that holder.
		ViewHolderChild holderChild = null;
		if (convertView == null)
		{
			holderChild = new ViewHolderChild();
			convertView = mInflater.inflate(R.layout.auction_preview_list_item, null);
			holderChild.photoImg = (ImageView) convertView.findViewById(R.id.photo_img);
			holderChild.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
			holderChild.startTv = (TextView) convertView.findViewById(R.id.start_tv);
			convertView.setTag(holderChild);
		} else
		{
			holderChild = (ViewHolderChild) convertView.getTag();
		}
		Collect collect = mData.get(position);
		String photo = collect.getPhoto();
		String name = collect.getName();
		String start = collect.getStart();
		// Concatenation keeps setText from getting null. For example, a null name shows as "null"
		// and a null start shows as "null" before the suffix.
		holderChild.nameTv.setText(name + "");
		holderChild.startTv.setText(start + " 开始");
		// The start value is shown as it is, with no date reformatting. Photo goes through the
		// same "" prefix, so the loader always gets a non-null string.
		mImageLoader.displayImage(photo + "", holderChild.photoImg, mOptions);
		return convertView;
	}

	private class ViewHolderChild
	{
		ImageView photoImg;
		TextView nameTv;
		TextView startTv;
	}

}
