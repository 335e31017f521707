/*
 * Lists Collect entries as rows with an image, a name, a count-and-people line and a start-to-end
 * date range. Tapping a row opens CollectDetailActivity for that entry's id. The constructor keeps
 * the caller's list by reference and replaces a null list with an empty one. Images are cached in
 * memory and on disk, and default_icon is shown while loading and for empty or failed images.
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
import com.calberia.cangjiaquan.activity.auction.CollectDetailActivity;
import com.calberia.cangjiaquan.entity.Collect;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.DateStyle;
import com.calberia.cangjiaquan.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchCollectAdapter extends BaseAdapter
{

	private LayoutInflater mInflater;
	/**
	 * Shared singleton, so its caches are common to every adapter that uses it.
	 */
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mOptions;
	private List<Collect> mData;
	private Context mContext;

	public SearchCollectAdapter(Context context, List<Collect> data)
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
		// A layout is inflated and its holder is built only for a new row. Recycled rows take the
		// holder from their tag.
		ViewHolderChild holderChild = null;
		if (convertView == null)
		{
			convertView = mInflater.inflate(
					R.layout.lv_item_auction_collect_child, null);
			holderChild = new ViewHolderChild();
			holderChild.auction_iv = (ImageView) convertView.findViewById(R.id.auction_iv);
			holderChild.auction_name_tv = (TextView) convertView.findViewById(R.id.auction_name_tv);
			holderChild.collections_and_people_tv = (TextView) convertView.findViewById(R.id.collections_and_people_tv);
			holderChild.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
			convertView.setTag(holderChild);
		} else
		{
			holderChild = (ViewHolderChild) convertView.getTag();
		}
		final Collect collect = mData.get(position);
		mImageLoader.displayImage(collect.getPhoto(), holderChild.auction_iv,
				mOptions);
		holderChild.auction_name_tv.setText(collect.getName());
		// Count and people are each turned into strings with "" and fill the two placeholders of
		// the collect_collections_people format resource.
		holderChild.collections_and_people_tv.setText(mContext.getResources().getString(R.string.collect_collections_people, "" + collect.getCount(), "" + collect.getPeople()));
		// The start and end strings are reformatted by DateUtil.StringToString into the
		// YYYY_MM_DD_EN style, then fill the two placeholders of collect_time.
		String started = DateUtil.StringToString(collect.getStart(),
				DateStyle.YYYY_MM_DD_EN);
		String ended = DateUtil.StringToString(collect.getEnd(),
				DateStyle.YYYY_MM_DD_EN);
		holderChild.time_tv.setText(mContext.getResources().getString(
				R.string.collect_time, started, ended));
		// The click listener is set again on every bind, so a recycled row opens the collect it
		// now shows and not the one it held before.
		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Navigation happens only when the collect has an id that CommonUtils.isNull
				// reports as present.
				if(collect != null && !CommonUtils.isNull(collect.getId()))
				{
					CollectDetailActivity.startActivity(mContext, collect.getId());
				}
			}
		});
		return convertView;
	}

	private class ViewHolderChild
	{
		ImageView auction_iv;
		TextView auction_name_tv;
		TextView collections_and_people_tv;
		TextView time_tv;
	}

}
