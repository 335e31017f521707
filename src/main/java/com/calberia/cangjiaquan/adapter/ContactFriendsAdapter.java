/*
 * Lists address-book friends, each row showing a name, an avatar image view and an add button.
 * Tapping the add button only passes the row's user id to the registered AddFriendListener. The
 * button's "已添加"/"添加" state comes from mAddedIds, which the caller replaces through
 * setAddedIdsList; that call also redraws the list.
 */
package com.calberia.cangjiaquan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.entity.FriendAllList;
import com.calberia.cangjiaquan.utils.LogUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录 adapter
 */
public class ContactFriendsAdapter extends BaseAdapter {

	private static final String TAG = "ContactFriendsAdapter";

	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private List<FriendAllList.FriendAll> mItems;
	private LayoutInflater mInflater;
	private Context mContext;
	private DisplayImageOptions mOptions;
	// store added friend's userId
	private ArrayList<String> mAddedIds = new ArrayList<String>();
	
	/**
	 * Stays null until setOnAddFriendListener is called, and taps on the add button do nothing
	 * while it is null.
	 */
	private AddFriendListener mListener;

	public void setOnAddFriendListener(AddFriendListener listener){
		this.mListener = listener;
	}
	
	public interface AddFriendListener{
		void onAddFriend(String userId);
	}
	
	public ContactFriendsAdapter(Context context,
			List<FriendAllList.FriendAll> items) {
		this.mContext = context;
		this.mItems = items;
		this.mInflater = LayoutInflater.from(mContext);

		this.mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ig_profile_photo_default)
				// 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.ig_profile_photo_default) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.ig_profile_photo_default) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.build();
	}

	@Override
	public int getCount() {
		// A null item list counts as empty.
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems == null ? null : mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Returns early when the list is null or empty, or when it has no item at this position.
		if (mItems == null || mItems.isEmpty() || mItems.size() <= position) {
			return null;
		}

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.contact_friends_list_item,
					null);

			holder.avatarImg = (RoundedImageView) convertView
					.findViewById(R.id.avatar_img);
			holder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);

			holder.addChk = (CheckedTextView) convertView
					.findViewById(R.id.add_tv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final FriendAllList.FriendAll item = mItems.get(position);
		mImageLoader.displayImage("", holder.avatarImg, mOptions);

		holder.nameTv.setText(item.getName());

		// Reattached on every bind, so the captured item matches the row's current position after
		// recycling.
		holder.addChk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LogUtils.i(TAG, "item clicked->" + String.valueOf(item));
				
				if(mListener != null){
					mListener.onAddFriend(item.getUser_id());
				}
			}
		});
		
		// A null or empty added list marks every row "添加". Otherwise each row looks up its user id
		// with contains, which scans the whole list on every bind; setSelected drives the button's
		// selected state.
		if(mAddedIds == null || mAddedIds.isEmpty()){
			holder.addChk.setSelected(false);
			holder.addChk.setText("添加");
		} else {
			if(mAddedIds.contains(item.getUser_id())){
				holder.addChk.setSelected(true);
				holder.addChk.setText("已添加");
			} else {
				holder.addChk.setSelected(false);
				holder.addChk.setText("添加");
			}
		}

		return convertView;
	}

	private class ViewHolder {
		public RoundedImageView avatarImg;
		public TextView nameTv;
		public CheckedTextView addChk;
	}

	/**
	 * Replaces the whole added-id list and redraws the visible rows, so each new add must come
	 * with the full list.
	 */
	public void setAddedIdsList(ArrayList<String> addedIds) {
		this.mAddedIds = addedIds;
		
		notifyDataSetChanged();
	}
}
