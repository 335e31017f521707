/*
 * Binds a list of friend suggestions to rows that each show an avatar, a name and an add button,
 * and passes the chosen user id to a registered AddListener when add is pressed. The constructor
 * stores the list and builds the avatar display options once. getView reuses inflated rows through
 * a ViewHolder kept in the view tag and sets the state-dependent properties again on each bind.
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
import com.calberia.cangjiaquan.entity.FindFriend.FindFriendItem;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class FindFriendAdapter extends BaseAdapter{
	private Context mContext;
	private LayoutInflater mInflater;
	private List<FindFriendItem> mData;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mAvatarOptions;
	/**
	 * Optional; while it is null, pressing add does nothing.
	 */
	private AddListener mAgreeListener;

	public void setAgreeListener(AddListener listener){
		this.mAgreeListener = listener;
	}
	public FindFriendAdapter(Context context, List<FindFriendItem> data){
		this.mInflater = LayoutInflater.from(context);
		this.mContext = context;
		setData(data);
		
		mImageLoader = ImageLoader.getInstance();
		// The same default avatar covers loading, a missing URI and a failed load; RGB_565 stores
		// 2 bytes per pixel with no alpha, half the memory of ARGB_8888.
		mAvatarOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ig_profile_photo_default)
				.showImageOnLoading(R.drawable.ig_profile_photo_default)
				.showImageOnFail(R.drawable.ig_profile_photo_default)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
	
	private void setData(List<FindFriendItem> data) {
		if(data != null){
			// The caller's list is kept by reference, not copied; a null list becomes an empty
			// one, so getCount and getView never dereference null.
			this.mData = data;
		}else{
			this.mData = new ArrayList<FindFriendItem>();
		}
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final ViewHolder vh;
		
		if(view == null){
			view = mInflater.inflate(R.layout.lv_item_find_friend, null);
			
			vh = new ViewHolder();
			vh.head_iv = (RoundedImageView) view.findViewById(R.id.head_iv);
			vh.agree_tv = (CheckedTextView) view.findViewById(R.id.agree_tv);
			vh.name_tv = (TextView) view.findViewById(R.id.name_tv);
			view.setTag(vh);
		}else{
			vh = (ViewHolder) view.getTag();
		}
		
		final FindFriendItem item = mData.get(position);
		mImageLoader.displayImage(item.getPhoto()+"", vh.head_iv, mAvatarOptions);
		
		if(!CommonUtils.isNull(item.getName())){
			vh.name_tv.setText(""+item.getName());
		}else{
			vh.name_tv.setText(""+item.getNick());
		}
		
		// Friend flag "1" gives a checked, disabled button; a disabled view runs no click
		// listener, so a listener left over from a recycled row cannot fire.
		if("1".equals(item.getFriend())){//好友
			vh.agree_tv.setChecked(true);
			vh.agree_tv.setText("已添加");
			vh.agree_tv.setEnabled(false);
			// 8 on the sides against 12 for the add state, 5 above and below in both, each
			// converted through CommonUtils.dp2px.
			vh.agree_tv.setPadding(CommonUtils.dp2px(mContext, 8), CommonUtils.dp2px(mContext, 5), CommonUtils.dp2px(mContext, 8), CommonUtils.dp2px(mContext, 5));
		}else if("0".equals(item.getFriend())){//非好友
			vh.agree_tv.setChecked(false);
			vh.agree_tv.setText("添加");
			vh.agree_tv.setEnabled(true);
			vh.agree_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// item is captured per bind, so each listener reports the user id of the row
					// it was created for.
					if(mAgreeListener != null) mAgreeListener.onAdd(item.getUser_id());
				}
			});
			vh.agree_tv.setPadding(CommonUtils.dp2px(mContext, 12), CommonUtils.dp2px(mContext, 5), CommonUtils.dp2px(mContext, 12), CommonUtils.dp2px(mContext, 5));
		}
		return view;
	}
	
	private class ViewHolder{
		RoundedImageView head_iv;
		TextView name_tv;
		CheckedTextView agree_tv;
	}
	
	public interface AddListener{
		void onAdd(String user_id);
	}
}
