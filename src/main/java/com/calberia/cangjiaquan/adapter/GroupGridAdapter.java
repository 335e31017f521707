/*
 * Fills a member grid where each cell shows an avatar and a name, plus tiles tagged "add" or
 * "minus" that are drawn from local drawables. Edit mode, toggled through setEditMode, shows a
 * delete icon on untagged member cells, and pressing that icon hands the member's id to the
 * DeleteListener. Cells are recycled through a ViewHolder in the view tag, so each bind sets
 * image, name and delete visibility again.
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
import com.calberia.cangjiaquan.entity.CircleInfo;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class GroupGridAdapter extends BaseAdapter{
	private static final String TAG = "GroupGridAdapter";
	
	private Context mContext;
	private LayoutInflater mInflater;
	private List<CircleInfo.CircleInfoUser> mUsers;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mOptions;
	/**
	 * Public; writing it directly changes nothing on screen until the grid rebinds, which
	 * setEditMode forces.
	 */
	public boolean mIsEditMode = false;
	private DeleteListener mListener;

	public GroupGridAdapter(Context context, List<CircleInfo.CircleInfoUser> users) {
		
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

	public void setOnDeleteListener(DeleteListener listener) {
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
		if(mUsers == null || mUsers.isEmpty() || mUsers.size() <= position){
			return null;
		}
		
		final ViewHolder vh;
		
		if(view == null){
			vh = new ViewHolder();
			view = mInflater.inflate(R.layout.group_info_grid_item, null);
			
			vh.avatarImg = (RoundedImageView) view.findViewById(R.id.avatar_img);
			vh.deleteImg = (ImageView) view.findViewById(R.id.delete_img);
			// Runs only when a cell is inflated, so a recycled cell is not enlarged a second time.
			CommonUtils.enlargeTouchArea(vh.deleteImg, 15);
			vh.nameTv = (TextView) view.findViewById(R.id.name_tv);

			view.setTag(vh);
		}else{
			vh = (ViewHolder) view.getTag();
		}
		
		final CircleInfo.CircleInfoUser user = mUsers.get(position);
		String tag = user.getTag();
		// Action tiles use local drawables and load nothing through the image loader; any pending
		// load for a recycled cell is cancelled first.
		mImageLoader.cancelDisplayTask(vh.avatarImg);
		if("add".equals(tag)){
			vh.avatarImg.setImageResource(R.drawable.ic_group_add);
		}else if("minus".equals(tag)){
			vh.avatarImg.setImageResource(R.drawable.ic_group_minus);
		}else{
			// Untagged cells load the member photo and fall back to the default avatar for an
			// empty URI or a failed load.
			mImageLoader.displayImage(user.getPhoto(), vh.avatarImg, mOptions);
		}
        
        String name = user.getName();
        // A missing name shows as empty text rather than the name left over from a recycled cell.
        vh.nameTv.setText(CommonUtils.isNull(name) ? "" : name);
        
        // Shown only in edit mode and only for untagged cells: in edit mode an "add" tile stays
        // GONE while a member cell shows its icon.
        vh.deleteImg.setVisibility((mIsEditMode && CommonUtils.isNull(tag)) ? View.VISIBLE : View.GONE);
        // Attached to every cell but reachable only where the icon is visible; user is captured
        // per bind, so the listener reports this cell's id.
        vh.deleteImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mListener != null){
					mListener.onDeleteFriend(user.getId());
				}
			}
		});
		
		return view;
	}

	public void setEditMode(boolean isEditMode) {
		this.mIsEditMode = isEditMode;
		// Rebinding the visible cells applies the new delete visibility at once.
		notifyDataSetChanged();
	}
	
	public interface DeleteListener{
		public void onDeleteFriend(String userid);
	}
	private class ViewHolder{
		RoundedImageView avatarImg;
		ImageView deleteImg;
		TextView nameTv;
	}
}
