/*
 * Shows a list of users with avatar, name and an add button, and forwards the row's user id to an
 * AddUserListener when add is pressed. getView reuses inflated rows through a ViewHolder in the
 * view tag. Each bind compares the row's user id with the logged-in id from Preferences to decide
 * whether the button is shown. It then sets selection, text and click listener from the friend
 * flag, so a recycled row carries no state from its previous user.
 */
package com.calberia.cangjiaquan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.entity.FocusUserList.FocusUser;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.Preferences;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class FocusUserListAdapter extends BaseAdapter{
	private static final String TAG = "FocusUserListAdapter";
	
	private Context mContext;
	/**
	 * May be null; getCount then reports 0 and getItem returns null. It is held by reference, so
	 * later changes to the caller's list show after a rebind.
	 */
	private ArrayList<FocusUser> mUsers;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mOptions;
	/**
	 * Public as well as settable through setOnAddUserListener; while it is null, add presses are
	 * ignored.
	 */
	public AddUserListener mListener;

	public FocusUserListAdapter(Context context, ArrayList<FocusUser> users) {
		
		mContext = context;
		mUsers = users;
		mInflater = LayoutInflater.from(mContext);
		
		mOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.ig_profile_photo_default)
					.showImageForEmptyUri(R.drawable.ig_profile_photo_default)
					.showImageOnFail(R.drawable.ig_profile_photo_default)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.build();
	}

	public void setOnAddUserListener(AddUserListener listener) {
		mListener = listener;
	}

	@Override
	public int getCount() {
		return mUsers == null ? 0 : mUsers.size();
	}

	@Override
	public Object getItem(int position) {
		return mUsers == null ? null : mUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Guard covers a null or empty list and a position at or beyond the size.
		if(mUsers == null || mUsers.isEmpty() || mUsers.size() <= position){
			return null;
		}
		
		final ViewHolder vh;
		
		if(view == null){
			vh = new ViewHolder();
			view = mInflater.inflate(R.layout.focus_user_list_item, null);
			
			vh.avatarImg = (RoundedImageView) view.findViewById(R.id.avatar_img);
			vh.nameTv = (TextView) view.findViewById(R.id.name_tv);
			vh.addTv = (TextView) view.findViewById(R.id.add_tv);
			
			view.setTag(vh);
		}else{
			vh = (ViewHolder) view.getTag();
		}
		
		FocusUser user = mUsers.get(position);
		mImageLoader.displayImage(user.getPhoto(), vh.avatarImg, mOptions);
		vh.nameTv.setText(user.getName()+"");
        
		final String userid = user.getUserid();
		String loginUserId = Preferences.getUserId(mContext);
		// The button is hidden only when both ids are present and equal, e.g. logged-in id "42" on
		// a row for "42"; if either id is missing the button stays visible.
		if(!CommonUtils.isNull(loginUserId) && 
				!CommonUtils.isNull(userid) && 
				loginUserId.equals(userid)){
			vh.addTv.setVisibility(View.GONE);
		}else{
			// Visibility is set in both branches because a recycled row may have been hidden for
			// the logged-in user.
			vh.addTv.setVisibility(View.VISIBLE);
		}
		
		String friend = user.getFriend();
		// Any other value, including null, falls to the add state.
		if(!CommonUtils.isNull(friend) && "1".equals(friend)){
			vh.addTv.setSelected(true);
			vh.addTv.setText("已添加");
			// a recycled row may still carry the add listener of another user
			vh.addTv.setOnClickListener(null);
		}else{
			vh.addTv.setSelected(false);
			vh.addTv.setText(" 添加 ");
			vh.addTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mListener != null){
						mListener.onAddUser(userid);
					}
				}
			});
		}
		
		return view;
	}
	
	public interface AddUserListener{
		public void onAddUser(String userid);
	}

	private class ViewHolder{
		RoundedImageView avatarImg;
		TextView nameTv;
		TextView addTv;
	}

}
