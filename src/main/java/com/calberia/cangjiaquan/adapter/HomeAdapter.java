package com.calberia.cangjiaquan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.auction.AuctionCollectionDetailActivity;
import com.calberia.cangjiaquan.activity.collection.CollectionDetailActivity;
import com.calberia.cangjiaquan.activity.friends.FriendInfoActivity;
import com.calberia.cangjiaquan.entity.Home;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends BaseAdapter {

	private Context mContext;

	private LayoutInflater mInflater;

	private static final String TAG = "SquareAdapter";

	private ImageLoader mImageLoader;

	private DisplayImageOptions mOptions;
	
	private DisplayImageOptions mAvatarOptions;

	private List<Home.HomeItem> mData;

	public HomeAdapter(Context context, List<Home.HomeItem> data) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		mImageLoader = ImageLoader.getInstance();
		
		mAvatarOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ig_profile_photo_default)
		.showImageOnLoading(R.drawable.ig_profile_photo_default)
		.showImageOnFail(R.drawable.ig_profile_photo_default)
		.cacheOnDisc(true).considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		mOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_icon)
				.showImageOnLoading(R.drawable.default_icon)
				.showImageOnFail(R.drawable.default_icon).cacheOnDisc(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		setData(data);
	}

	private void setData(List<Home.HomeItem> data) {
		if (data != null) {
			this.mData = data;
		} else {
			this.mData = new ArrayList<Home.HomeItem>();
		}
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData == null ? null : mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private class Type {
		public static final int TYPE_3567890 = 0;
		public static final int TYPE_1 = 1;
		public static final int TYPE_24 = 2;
	}

	// Picks the layout from the number of comma-separated photos.
	@Override
	public int getItemViewType(int position) {
		int type = Type.TYPE_3567890;

		Home.HomeItem item = mData.get(position);
		String photos = item.getPhoto();
		if (!CommonUtils.isNull(photos)) {
			String[] photosArray = photos.split(",");
			if (photosArray.length == 1) {
				type = Type.TYPE_1;
			} else if (photosArray.length == 2 || photosArray.length == 4) {
				type = Type.TYPE_24;
			} else if (photosArray.length == 3) {
				
			} else if (photosArray.length >= 5) {
				
			}
		}

		return type;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);
		switch (viewType) {
		case Type.TYPE_3567890:
			convertView = getView567890(position, convertView, parent);
			break;
		case Type.TYPE_1:
			convertView = getView1(position, convertView, parent);
			break;
		case Type.TYPE_24:
			convertView = getView24(position, convertView, parent);
			break;

		default:
			break;
		}
		
		return convertView;
	}

	private View getView567890(int position, View convertView, ViewGroup parent) {
		ViewHolder567890 holder = null;

		if (convertView == null) {
			holder = new ViewHolder567890();
			convertView = mInflater.inflate(R.layout.lv_item_home_3567890, null);
			holder.photosGrid = (MyGridView) convertView
					.findViewById(R.id.photos_grid);
			holder.avatar_img = (ImageView) convertView
					.findViewById(R.id.avatar_img);
			holder.user_name_tv = (TextView) convertView
					.findViewById(R.id.user_name_tv);
			holder.title_tv = (TextView) convertView
					.findViewById(R.id.title_tv);
			holder.time_tv = (TextView) convertView
					.findViewById(R.id.time_tv);

			holder.attributes_tv = (TextView) convertView
					.findViewById(R.id.attributes_tv);
			holder.desc_tv = (TextView) convertView
					.findViewById(R.id.desc_tv);
			
			holder.auction_layout = convertView
					.findViewById(R.id.auction_layout);
			holder.auction_desc_tv = (TextView) convertView
					.findViewById(R.id.auction_desc_tv);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder567890) convertView.getTag();
		}

		final Home.HomeItem item = mData.get(position);
		mImageLoader.displayImage(item.getAvatar(), holder.avatar_img, mAvatarOptions);
		
		holder.user_name_tv.setText(""+item.getNickname());
		holder.avatar_img.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toFriendInfo(item.getUser(), item.getNickname());
			}
		});
		holder.user_name_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toFriendInfo(item.getUser(), item.getNickname());
			}
		});
		
		holder.title_tv.setText(""+item.getTitle());
		holder.time_tv.setText(""+item.getCreatedate());
		
		if (CommonUtils.isNull(item.getAttribute())) {
			holder.attributes_tv.setVisibility(View.GONE);
		} else {
			holder.attributes_tv.setVisibility(View.VISIBLE);
		}
		holder.attributes_tv.setText(""+item.getAttribute());
		String type = item.getType();
		if ("1".equals(type)) {
			holder.auction_layout.setVisibility(View.VISIBLE);
			holder.desc_tv.setVisibility(View.GONE);
			holder.auction_desc_tv.setText(""+item.getSummary());
			if (CommonUtils.isNull(item.getSummary())) {
				holder.auction_layout.setVisibility(View.GONE);
			}
		} else {
			holder.auction_layout.setVisibility(View.GONE);
			holder.desc_tv.setVisibility(View.VISIBLE);
			holder.desc_tv.setText(""+item.getSummary());
			if (CommonUtils.isNull(item.getSummary())) {
				holder.desc_tv.setVisibility(View.GONE);
			}
		}
		
		String[] photos = getPhotos(item.getPhoto());
		if (photos != null && photos.length > 0) {
			holder.photosGrid.setVisibility(View.VISIBLE);
			SquarePhotosGridAdapter adapter = new SquarePhotosGridAdapter(
					mContext, photos);
			adapter.setHomeItem(item);
			holder.photosGrid.setAdapter(adapter);
		}else {
			holder.photosGrid.setVisibility(View.GONE);
		}
		
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String type = item.getType();
				if (!CommonUtils.isNull(type)) {
					if ("1".equals(type)) {
						Bundle extras = new Bundle();
						extras.putString("collection_id", item.getId());
						extras.putString("auction_id", item.getAuction());
						extras.putBoolean("from_success", true);
						CommonUtils.launchActivity(mContext,
								AuctionCollectionDetailActivity.class, extras);
					} else {
						CollectionDetailActivity.startActivity(mContext, item.getId());
					}
				}
			}
		});

		return convertView;
	}

	private class ViewHolder567890 {
		private MyGridView photosGrid;
		private ImageView avatar_img;
		private TextView user_name_tv;
		private TextView title_tv;
		private TextView time_tv;
		private TextView attributes_tv;
		private TextView desc_tv;
		private View auction_layout;
		private TextView auction_desc_tv;
	}

	private View getView24(int position, View convertView, ViewGroup parent) {
		ViewHolder24 holder = null;

		if (convertView == null) {
			holder = new ViewHolder24();
			convertView = mInflater.inflate(R.layout.lv_item_home_24, null);
			holder.photosGrid = (MyGridView) convertView
					.findViewById(R.id.photos_grid);
			holder.avatar_img = (ImageView) convertView
					.findViewById(R.id.avatar_img);
			holder.user_name_tv = (TextView) convertView
					.findViewById(R.id.user_name_tv);
			holder.title_tv = (TextView) convertView
					.findViewById(R.id.title_tv);
			holder.time_tv = (TextView) convertView
					.findViewById(R.id.time_tv);
			
			holder.attributes_tv = (TextView) convertView
					.findViewById(R.id.attributes_tv);
			holder.desc_tv = (TextView) convertView
					.findViewById(R.id.desc_tv);
			
			holder.auction_layout = convertView
					.findViewById(R.id.auction_layout);
			holder.auction_desc_tv = (TextView) convertView
					.findViewById(R.id.auction_desc_tv);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder24) convertView.getTag();
		}

		final Home.HomeItem item = mData.get(position);
		mImageLoader.displayImage(item.getAvatar(), holder.avatar_img, mAvatarOptions);
		
		holder.user_name_tv.setText(""+item.getNickname());
		holder.avatar_img.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toFriendInfo(item.getUser(), item.getNickname());
			}
		});
		holder.user_name_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toFriendInfo(item.getUser(), item.getNickname());
			}
		});
		
		holder.title_tv.setText(""+item.getTitle());
		holder.time_tv.setText(""+item.getCreatedate());
		
		if (CommonUtils.isNull(item.getAttribute())) {
			holder.attributes_tv.setVisibility(View.GONE);
		} else {
			holder.attributes_tv.setVisibility(View.VISIBLE);
		}
		holder.attributes_tv.setText(""+item.getAttribute());
		String type = item.getType();
		if ("1".equals(type)) {
			holder.auction_layout.setVisibility(View.VISIBLE);
			holder.desc_tv.setVisibility(View.GONE);
			holder.auction_desc_tv.setText(""+item.getSummary());
			if (CommonUtils.isNull(item.getSummary())) {
				holder.auction_layout.setVisibility(View.GONE);
			}
		} else {
			holder.auction_layout.setVisibility(View.GONE);
			holder.desc_tv.setVisibility(View.VISIBLE);
			holder.desc_tv.setText(""+item.getSummary());
			if (CommonUtils.isNull(item.getSummary())) {
				holder.desc_tv.setVisibility(View.GONE);
			}
		}
		
		String[] photos = getPhotos(item.getPhoto());
		if (photos != null && photos.length > 0) {
			holder.photosGrid.setVisibility(View.VISIBLE);
			SquarePhotosGridAdapter24 adapter = new SquarePhotosGridAdapter24(
					mContext, photos);
			adapter.setHomeItem(item);
			holder.photosGrid.setAdapter(adapter);
		}else {
			holder.photosGrid.setVisibility(View.GONE);
		}
		
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String type = item.getType();
				if (!CommonUtils.isNull(type)) {
					if ("1".equals(type)) {
						Bundle extras = new Bundle();
						extras.putString("collection_id", item.getId());
						extras.putString("auction_id", item.getAuction());
						extras.putBoolean("from_success", true);
						CommonUtils.launchActivity(mContext,
								AuctionCollectionDetailActivity.class, extras);
					} else {
						CollectionDetailActivity.startActivity(mContext, item.getId());
					}
				}
			}
		});

		return convertView;
	}

	private class ViewHolder24 {
		private MyGridView photosGrid;
		private ImageView avatar_img;
		private TextView user_name_tv;
		private TextView title_tv;
		private TextView time_tv;
		private TextView attributes_tv;
		private TextView desc_tv;
		private View auction_layout;
		private TextView auction_desc_tv;
	}

	private View getView1(int position, View convertView, ViewGroup parent) {
		ViewHolder1 holder = null;

		if (convertView == null) {
			holder = new ViewHolder1();
			convertView = mInflater.inflate(R.layout.lv_item_home_1, null);
			holder.item_iv = (ImageView) convertView.findViewById(R.id.item_iv);
			holder.avatar_img = (ImageView) convertView
					.findViewById(R.id.avatar_img);
			holder.user_name_tv = (TextView) convertView
					.findViewById(R.id.user_name_tv);
			holder.title_tv = (TextView) convertView
					.findViewById(R.id.title_tv);
			holder.time_tv = (TextView) convertView
					.findViewById(R.id.time_tv);
			
			holder.attributes_tv = (TextView) convertView
					.findViewById(R.id.attributes_tv);
			holder.desc_tv = (TextView) convertView
					.findViewById(R.id.desc_tv);
			
			holder.auction_layout = convertView
					.findViewById(R.id.auction_layout);
			holder.auction_desc_tv = (TextView) convertView
					.findViewById(R.id.auction_desc_tv);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder1) convertView.getTag();
		}

		final Home.HomeItem item = mData.get(position);
		
		mImageLoader.displayImage(item.getAvatar(), holder.avatar_img, mAvatarOptions);
		holder.user_name_tv.setText(""+item.getNickname());
		holder.avatar_img.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toFriendInfo(item.getUser(), item.getNickname());
			}
		});
		holder.user_name_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toFriendInfo(item.getUser(), item.getNickname());
			}
		});
		
		holder.title_tv.setText(""+item.getTitle());
		holder.time_tv.setText(""+item.getCreatedate());
		holder.attributes_tv.setText(""+item.getAttribute());
		
		if (CommonUtils.isNull(item.getAttribute())) {
			holder.attributes_tv.setVisibility(View.GONE);
		} else {
			holder.attributes_tv.setVisibility(View.VISIBLE);
		}
		holder.attributes_tv.setText(""+item.getAttribute());
		String type = item.getType();
		if ("1".equals(type)) {
			holder.auction_layout.setVisibility(View.VISIBLE);
			holder.desc_tv.setVisibility(View.GONE);
			holder.auction_desc_tv.setText(""+item.getSummary());
			if (CommonUtils.isNull(item.getSummary())) {
				holder.auction_layout.setVisibility(View.GONE);
			}
		} else {
			holder.auction_layout.setVisibility(View.GONE);
			holder.desc_tv.setVisibility(View.VISIBLE);
			holder.desc_tv.setText(""+item.getSummary());
			if (CommonUtils.isNull(item.getSummary())) {
				holder.desc_tv.setVisibility(View.GONE);
			}
		}
		
		mImageLoader.displayImage(item.getPhoto(), holder.item_iv,mOptions);
		holder.item_iv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String type = item.getType();
				if (!CommonUtils.isNull(type)) {
					if ("1".equals(type)) {
						Bundle extras = new Bundle();
						extras.putString("collection_id", item.getId());
						extras.putString("auction_id", item.getAuction());
						extras.putBoolean("from_success", true);
						CommonUtils.launchActivity(mContext,
								AuctionCollectionDetailActivity.class, extras);
					} else {
						CollectionDetailActivity.startActivity(mContext, item.getId());
					}
				} 
			}
		});
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String type = item.getType();
				if (!CommonUtils.isNull(type)) {
					if ("1".equals(type)) {
						Bundle extras = new Bundle();
						extras.putString("collection_id", item.getId());
						extras.putString("auction_id", item.getAuction());
						extras.putBoolean("from_success", true);
						CommonUtils.launchActivity(mContext,
								AuctionCollectionDetailActivity.class, extras);
					} else {
						CollectionDetailActivity.startActivity(mContext, item.getId());
					}
				}
				
			}
		});

		return convertView;
	}

	private class ViewHolder1 {
		private ImageView item_iv;
		private ImageView avatar_img;
		private TextView user_name_tv;
		private TextView title_tv;
		private TextView time_tv;
		private TextView attributes_tv;
		private TextView desc_tv;
		private View auction_layout;
		private TextView auction_desc_tv;
	}
	
	private String[] getPhotos(String photos) {
		String[] values = null;
		if (!CommonUtils.isNull(photos)) {
			values = photos.split(",");
			if (values == null || values.length <= 0) {
				values = null;
			}
		}
		return values;
	}
	
	private void toFriendInfo(String userId, String userName) {
		FriendInfoActivity.startActivity(mContext, userId, userName);
	}

}
