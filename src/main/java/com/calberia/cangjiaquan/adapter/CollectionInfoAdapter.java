/*
 * Adapts a list of CollectionInfoEntity rows for a ListView that shows one collection's details.
 * Each entity's type code picks one of seven row layouts: a top summary with prices, an expandable
 * HTML description, a single image, a load-more button, a strip of follower avatars, a circle
 * header label, or a circle item. getView first inflates a layout or reuses a recycled one, then
 * fills it from the entity. Each layout's view holder is stored in its view tag. Clicks go to the
 * two listener fields or open other activities, and those fields and mCollectionId are read only
 * when a click happens, so they may be set at any time after construction.
 */
package com.calberia.cangjiaquan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.collection.FocusedUserListActivity;
import com.calberia.cangjiaquan.activity.friends.FriendInfoActivity;
import com.calberia.cangjiaquan.entity.Circle;
import com.calberia.cangjiaquan.entity.CollectionInfoEntity;
import com.calberia.cangjiaquan.entity.User;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.LogUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class CollectionInfoAdapter extends BaseAdapter {
	private static final String TAG = "CollectionInfoAdapter";
	private Context mContext;
	private ArrayList<CollectionInfoEntity> mEntities;
	private LayoutInflater mInflater;
	/**
	 * Public and also assignable through the setter; a null value makes image taps do nothing.
	 */
	public OnImageClickListener mImageClickListener;
	public LoadMoreListener mLoadMoreListener;

	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mOptions;
	/**
	 * Needed only by the follower row's click handler; until it is set, tapping that row opens
	 * nothing.
	 */
	private String mCollectionId;
	private DisplayImageOptions mAvatarOptions;
	/**
	 * Pixel sizes are read once at construction and are used for the image-fit test and the avatar
	 * size.
	 */
	private int mScreenWidth;
	private int mScreenHeight;

	public CollectionInfoAdapter(Context pContext,
			ArrayList<CollectionInfoEntity> pEntities) {
		mContext = pContext;
		mEntities = pEntities;
		mInflater = LayoutInflater.from(mContext);
		// Uses the same placeholder for loading, empty URI and failure, and caches in memory and
		// on disk; mAvatarOptions below differs only in its placeholder.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_icon)
				.showImageForEmptyUri(R.drawable.default_icon)
				.showImageOnFail(R.drawable.default_icon).cacheInMemory(true)
				.cacheOnDisk(true).build();
		mAvatarOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ig_profile_photo_default)
				.showImageForEmptyUri(R.drawable.ig_profile_photo_default)
				.showImageOnFail(R.drawable.ig_profile_photo_default)
				.cacheInMemory(true).cacheOnDisk(true).build();
		mScreenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		mScreenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
	}

	public void setCollectionId(String collectionId) {
		this.mCollectionId = collectionId;
	}

	public void setOnLoadMoreListener(LoadMoreListener loadMoreListener) {
		this.mLoadMoreListener = loadMoreListener;
	}

	public void setOnImageClickListener(OnImageClickListener pImageClickListener) {
		this.mImageClickListener = pImageClickListener;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView never asks getView for a row.
		return mEntities == null ? 0 : mEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return mEntities == null ? null : mEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids are not stable across inserts or removals.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// The entity's own type code is the view type, and Android requires it to be at least 0
		// and below getViewTypeCount.
		return mEntities == null ? 0 : mEntities.get(position).getType();
	}

	@Override
	public int getViewTypeCount() {
		// Reports 8 view types, while getView handles the codes 0 through 6.
		return 8;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolderTop vhTop = null;
		ViewHolderDesc vhDesc = null;
		ViewHolderImg vhImg = null;
		ViewHolderLoadMore vhLoadMore = null;
		ViewHolderFocusUsers vhFocusUsers = null;
		ViewHolderCircle vhCircle = null;
		ViewHolderCircleLabel vhCircleLabel = null;
		int type = getItemViewType(position);
		// A new view is inflated with a null parent, and its holder is stored as the tag so later
		// binds can skip findViewById.
		if (convertView == null) {
			switch (type) {
			case 0:
				vhTop = new ViewHolderTop();
				convertView = mInflater.inflate(R.layout.collection_info_top_type, null);
				vhTop.topImg = (ImageView) convertView.findViewById(R.id.top_img);
				vhTop.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
				vhTop.priceTv = (TextView) convertView.findViewById(R.id.price_tv);
				vhTop.fixedPriceLabelTv = (TextView) convertView.findViewById(R.id.fixed_price_label_tv);
				vhTop.fixedPriceTv = (TextView) convertView.findViewById(R.id.fixed_price_tv);
				convertView.setTag(vhTop);
				break;
			case 1:
				vhDesc = new ViewHolderDesc();
				convertView = mInflater.inflate(R.layout.collection_info_desc_type, null);
				vhDesc.descLayout = (RelativeLayout) convertView.findViewById(R.id.desc_layout);
				vhDesc.descArrowImg = (ImageView) convertView.findViewById(R.id.desc_arrow_img);
				vhDesc.descTv = (TextView) convertView.findViewById(R.id.desc_tv);
				convertView.setTag(vhDesc);
				break;
			case 2:
				vhImg = new ViewHolderImg();
				convertView = mInflater.inflate(R.layout.collection_info_imgs_type, null);
				vhImg.descImg = (ImageView) convertView.findViewById(R.id.desc_img);
				convertView.setTag(vhImg);
				break;
			case 3:
				vhLoadMore = new ViewHolderLoadMore();
				convertView = mInflater.inflate(R.layout.collection_info_load_more_type, null);
				vhLoadMore.loadMoreTv = (TextView) convertView.findViewById(R.id.load_more_tv);
				convertView.setTag(vhLoadMore);
				break;
			case 4:
				vhFocusUsers = new ViewHolderFocusUsers();
				convertView = mInflater.inflate(R.layout.collection_info_focus_users_type, null);
				vhFocusUsers.focusUserLayout = (RelativeLayout) convertView.findViewById(R.id.focused_user_layout);
				vhFocusUsers.focusNumsTv = (TextView) convertView.findViewById(R.id.focus_nums_tv);
				vhFocusUsers.focusUserContainer = (LinearLayout) convertView.findViewById(R.id.focus_users_container);
				convertView.setTag(vhFocusUsers);
				break;
			case 5:
				vhCircleLabel = new ViewHolderCircleLabel();
				convertView = mInflater.inflate(R.layout.collection_info_circle_label, null);
				convertView.setTag(vhCircleLabel);
				break;
			case 6:
				vhCircle = new ViewHolderCircle();
				convertView = mInflater.inflate(R.layout.collection_info_cirle_item_type, null);
				vhCircle.circleItemLayout = (LinearLayout) convertView.findViewById(R.id.circle_item_layout);
				vhCircle.circleImg = (ImageView) convertView.findViewById(R.id.circle_img);
				vhCircle.circleNameTv = (TextView) convertView.findViewById(R.id.circle_name_tv);
				vhCircle.circleCommentTv = (TextView) convertView.findViewById(R.id.circle_comment_tv);
				vhCircle.focusAttendTv = (TextView) convertView.findViewById(R.id.focus_attend_tv);
				convertView.setTag(vhCircle);
				break;
			}
		} else {
			// The cast is sound only because ListView recycles a view for a position of the same
			// view type, so the tag holds this type's holder.
			switch (type) {
			case 0:
				vhTop = (ViewHolderTop) convertView.getTag();
				break;
			case 1:
				vhDesc = (ViewHolderDesc) convertView.getTag();
				break;
			case 2:
				vhImg = (ViewHolderImg) convertView.getTag();
				break;
			case 3:
				vhLoadMore = (ViewHolderLoadMore) convertView.getTag();
				break;
			case 4:
				vhFocusUsers = (ViewHolderFocusUsers) convertView.getTag();
				break;
			case 5:
				vhCircleLabel = (ViewHolderCircleLabel) convertView.getTag();
				break;
			case 6:
				vhCircle = (ViewHolderCircle) convertView.getTag();
				break;
			}
		}

		// Reaching here means getCount was above zero, so mEntities is non-null.
		final CollectionInfoEntity entity = mEntities.get(position);
		switch (type) {
		case 0:
			CollectionInfoEntity.CollectionTop collectionTop = entity.getCollectionTop();
			mImageLoader.displayImage(collectionTop.getPhoto(), vhTop.topImg, mOptions);
			vhTop.nameTv.setText(collectionTop.getName());
			// Prices are shown with a yuan sign and the raw string, without reformatting.
			vhTop.priceTv.setText("¥" + collectionTop.getPrice());
			String fixedPrice = collectionTop.getFixed_price();
			collectionTop.getIs_fixed_price();
			float price = 0;
			// A fixed price that is null or not a number throws, is caught, and leaves price at 0,
			// which hides the fixed-price label and value. For example, "abc" hides them and
			// "120.5" shows "¥120.5".
			try {
				price = Float.parseFloat(fixedPrice);
			} catch (Exception e) {
			}
			if (price > 0) {
				// Both visibility branches must be set, because a recycled row may still show
				// state from another entity.
				vhTop.fixedPriceLabelTv.setVisibility(View.VISIBLE);
				vhTop.fixedPriceTv.setVisibility(View.VISIBLE);
				vhTop.fixedPriceTv.setText("¥" + fixedPrice);
			} else {
				vhTop.fixedPriceLabelTv.setVisibility(View.GONE);
				vhTop.fixedPriceTv.setVisibility(View.GONE);
			}
			break;
		case 1:
			final CollectionInfoEntity.CollectionDesc collectionDesc = entity.getCollectionDesc();
			// A final copy of the holder lets the click listener reach it, and the listener is
			// replaced on every bind.
			final ViewHolderDesc holderDesc = vhDesc;
			vhDesc.descLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The visibility is toggled first and then read back, so the arrow shows
					// "open" exactly when the text is now visible.
					holderDesc.descTv.setVisibility(holderDesc.descTv.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
					holderDesc.descArrowImg.setImageResource(holderDesc.descTv.getVisibility() == View.VISIBLE ? R.drawable.arrow_open : R.drawable.arrow_close);
				}
			});
			// Concatenating with an empty string makes sure fromHtml receives a String even when
			// getDesc returns null.
			vhDesc.descTv.setText(Html.fromHtml(collectionDesc.getDesc() + ""));
			break;
		case 2:
			final CollectionInfoEntity.CollectionImg collectionImg = entity.getCollectionImg();
			String photo = collectionImg.getImage().getPhoto();
			// This is the image's own position, taken from CollectionImg, not the list position,
			// and it is what the image listener receives.
			final int collectionImgPos = collectionImg.getPosition();
			final ViewHolderImg imageHolder = vhImg;
			mImageLoader.displayImage(photo, vhImg.descImg, mOptions, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// A recycled bitmap cannot be measured, so layout changes are made only for a
					// live bitmap.
					if (loadedImage != null && !loadedImage.isRecycled()) {
						int imageWidth = loadedImage.getWidth();
						// Integer division makes this true only when the image is at least twice
						// the screen width. With a 1080 px screen, a 2160 px image gives 2 and is
						// centred at its own size with FIT_CENTER. A 1500 px image gives 1 and is
						// stretched to full width with FIT_XY.
						if (imageWidth / mScreenWidth > 1) {
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							params.gravity = Gravity.CENTER_HORIZONTAL;
							imageHolder.descImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
							imageHolder.descImg.setLayoutParams(params);
						} else {
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							params.gravity = Gravity.CENTER_HORIZONTAL;
							imageHolder.descImg.setScaleType(ImageView.ScaleType.FIT_XY);
							imageHolder.descImg.setLayoutParams(params);
						}
					}
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
			
			vhImg.descImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mImageClickListener != null) {
						mImageClickListener.onImageClick(collectionImgPos);
					}
				}
			});
			break;
		case 3:
			vhLoadMore.loadMoreTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mLoadMoreListener != null) {
						mLoadMoreListener.onLoadMore();
					}
				}
			});
			break;
		case 4:
			vhFocusUsers.focusUserLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The click is ignored until a collection id that CommonUtils.isNull accepts
					// has been set.
					if (!CommonUtils.isNull(mCollectionId)) {
						LogUtils.i(TAG, "collectionId->" + mCollectionId);
						FocusedUserListActivity.startActivity(mContext, mCollectionId);
					}
				}
			});
			// A recycled row may still hold avatars from an earlier bind, so the container is
			// emptied before adding new ones.
			vhFocusUsers.focusUserContainer.removeAllViews();
			CollectionInfoEntity.FocusUsers focusUsers = entity.getFocusUsers();
			vhFocusUsers.focusNumsTv.setText(focusUsers.getFocus());
			ArrayList<User> users = focusUsers.getFocusUsers();
			// Seven avatars share the width left after subtracting 72 px and 12 dp. For example,
			// on a 1080 px screen where 12 dp is 36 px, the result is (1080 - 72 - 36) / 7 = 138
			// px per square avatar.
			int width = (mScreenWidth - 72 - CommonUtils.dp2px(mContext, 12)) / 7;
			for (final User user : users) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
				// A 12 px right margin separates the avatars.
				params.setMargins(0, 0, 12, 0);
				final RoundedImageView userImageView = new RoundedImageView(mContext);
				userImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				userImageView.setOval(true);
				// The user is stored on the view's tag and read back in the click handler, which
				// opens the friend page only when the user has a non-empty id.
				userImageView.setTag(user);
				mImageLoader.displayImage(user.getAvatar(), userImageView, mAvatarOptions);
				vhFocusUsers.focusUserContainer.addView(userImageView, params);
				userImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						User user = (User) userImageView.getTag();
						if (user != null) {
							String userid = user.getUserid();
							if (!CommonUtils.isNull(userid)) {
								LogUtils.i(TAG, "user->" + user);
								FriendInfoActivity.startActivity(mContext, userid, user.getUser_name());
							}
						}
					}
				});
			}
			break;
		// The label row shows only its inflated layout and binds nothing.
		case 5:
			break;
		case 6:
			final Circle circle = entity.getCircle();
			mImageLoader.displayImage(circle.getPhoto(), vhCircle.circleImg, mOptions);
			vhCircle.circleNameTv.setText(circle.getCircle_name());
			vhCircle.circleCommentTv.setText(circle.getComments());
			// Joins the participant count and the collection count with fixed Chinese labels,
			// separated by a single backslash, since "\\" is one character.
			vhCircle.focusAttendTv.setText(circle.getPeoples() + "人参与 \\ " + circle.getFocus_num() + "件藏品");
			vhCircle.circleItemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping a circle row only logs the circle and does not navigate.
					LogUtils.i(TAG, "circle->" + circle);
				}
			});
			break;
		}
		return convertView;
	}

	/**
	 * Each holder caches the child views of one row layout so rebinding avoids repeated lookups.
	 */
	public static class ViewHolderTop {
		public ImageView topImg;
		TextView nameTv;
		TextView priceTv;
		TextView fixedPriceLabelTv;
		TextView fixedPriceTv;
	}

	public static class ViewHolderDesc {
		TextView descTv;
		ImageView descArrowImg;
		RelativeLayout descLayout;
	}

	public static class ViewHolderImg {
		public ImageView descImg;
	}

	public class ViewHolderLoadMore {
		public TextView loadMoreTv;
	}

	public static class ViewHolderFocusUsers {
		RelativeLayout focusUserLayout;
		TextView focusNumsTv;
		LinearLayout focusUserContainer;
	}

	/**
	 * Empty because the label layout has no views to bind.
	 */
	public static class ViewHolderCircleLabel {
	}

	public static class ViewHolderCircle {
		public ImageView circleImg;
		LinearLayout circleItemLayout;
		TextView circleNameTv;
		TextView circleCommentTv;
		TextView focusAttendTv;
	}

	/**
	 * Receives the image's position within the collection's images, not the ListView position.
	 */
	public interface OnImageClickListener {
		public void onImageClick(int position);
	}

	/**
	 * Called on each tap of the load-more row; the adapter does not track whether a load is
	 * already in progress.
	 */
	public interface LoadMoreListener {
		public void onLoadMore();
	}

}
