/*
 * Binds a list of friend-request items into rows that show an avatar, a name, a comment line and a
 * status button. The item's state string sets the button's text, checked and enabled flags, and
 * padding. Only state "2" makes the button clickable, and a tap passes the item's friend value to
 * the registered AgreeListener. The constructor keeps the caller's list by reference and turns a
 * null list into an empty one, so count and lookups never see null. Avatars load through the
 * shared ImageLoader, which shows a default profile drawable while loading and for empty or failed
 * images.
 */
package com.calberia.cangjiaquan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.entity.FriendNew.FriendNewItem;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class NewCollectionFriendAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	private List<FriendNewItem> mData;
	private Context mContext;
	/**
	 * Set through setAgreeListener. While it is null, taps on the accept button do nothing.
	 */
	private AgreeListener mAgreeListener;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mAvatarOptions;
	
	/**
	 * This may be called before or after rows are bound, because the click handler reads the field
	 * at tap time instead of capturing it.
	 */
	public void setAgreeListener(AgreeListener l)
	{
		this.mAgreeListener = l;
	}
	
	public NewCollectionFriendAdapter(Context context, List<FriendNewItem> data)
	{
		this.mInflater = LayoutInflater.from(context);
		this.mContext = context;
		setData(data);
		mImageLoader = ImageLoader.getInstance();
		mAvatarOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ig_profile_photo_default)
				.showImageOnLoading(R.drawable.ig_profile_photo_default)
				.showImageOnFail(R.drawable.ig_profile_photo_default)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	
	private void setData(List<FriendNewItem> data)
	{
		if (data != null)
		{
			mData = data;
		}
		else
		{
			mData = new ArrayList<FriendNewItem>();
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
		// A new layout is inflated, and its child views are cached in a ViewHolder stored as the
		// tag, only when convertView is null. Recycled rows reuse the cached holder.
		ViewHolder holder = null;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.lv_item_new_collection_friend, null);
			holder = new ViewHolder();
			holder.head_iv = (RoundedImageView) convertView.findViewById(R.id.head_iv);
			holder.agree_tv = (CheckedTextView) convertView.findViewById(R.id.agree_tv);
			holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.comment_tv = (TextView) convertView.findViewById(R.id.comment_tv);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		final FriendNewItem item = mData.get(position);
		// Prefixing "" turns a null photo into the text "null", so the loader never receives a
		// null reference.
		mImageLoader.displayImage("" + item.getPhoto(), holder.head_iv, mAvatarOptions);
		holder.name_tv.setText("" + item.getName());
		// When CommonUtils.isNull judges the comment empty, a fixed placeholder text is shown
		// instead.
		if(CommonUtils.isNull(item.getComment()))
		{
			holder.comment_tv.setText("无附加信息");
		}
		else
		{
			holder.comment_tv.setText("" + item.getComment());
		}
		// Each state is compared as "0".equals(...), so a null state matches none of the branches
		// without throwing.
		if("0".equals(item.getState()))
		{
			holder.agree_tv.setChecked(true);
			holder.agree_tv.setText("等待验证");
			holder.agree_tv.setEnabled(false);
			// Padding is given in dp and converted per device by dp2px. Here it is 0 on all sides,
			// while state "1" uses 8 dp horizontal and 5 dp vertical, and state "2" uses 12 dp and
			// 5 dp.
			holder.agree_tv.setPadding(CommonUtils.dp2px(mContext, 0), CommonUtils.dp2px(mContext, 0), CommonUtils.dp2px(mContext, 0), CommonUtils.dp2px(mContext, 0));
		}
		else if("1".equals(item.getState()))
		{
			holder.agree_tv.setChecked(true);
			holder.agree_tv.setText("已添加");
			holder.agree_tv.setEnabled(false);
			holder.agree_tv.setPadding(CommonUtils.dp2px(mContext, 8), CommonUtils.dp2px(mContext, 5), CommonUtils.dp2px(mContext, 8), CommonUtils.dp2px(mContext, 5));
		}
		else if("2".equals(item.getState()))
		{
			holder.agree_tv.setChecked(false);
			holder.agree_tv.setText("接受");
			holder.agree_tv.setEnabled(true);
			// The anonymous listener captures this row's final item, so a tap reports the friend
			// of the item bound at that moment.
			holder.agree_tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v)
				{
					if(mAgreeListener != null)
					{
						mAgreeListener.onAgree(true, item.getFriend());
					}
				}
			});
			holder.agree_tv.setPadding(CommonUtils.dp2px(mContext, 12), CommonUtils.dp2px(mContext, 5), CommonUtils.dp2px(mContext, 12), CommonUtils.dp2px(mContext, 5));
		}
		return convertView;
	}
	
	/**
	 * Caches the four child views of one row so rebinding skips findViewById.
	 */
	private class ViewHolder
	{
		RoundedImageView head_iv;
		CheckedTextView agree_tv;
		TextView name_tv;
		TextView comment_tv;
	}
	
	/**
	 * Callback for the accept button. This adapter always passes agree as true and the item's
	 * friend value as account.
	 */
	public interface AgreeListener
	{
		void onAgree(boolean agree, String account);
	}

}
