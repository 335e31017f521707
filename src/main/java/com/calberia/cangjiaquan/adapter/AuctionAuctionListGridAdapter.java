/*
 * Shows the lots of one auction session as a numbered grid: photo, name, optional bid price,
 * valuation, a delegation button and a status image. Two caller-set flags, mFromEnd and
 * mFromAuctioning, change each cell. The ended mode always hides the delegation button, while the
 * in-progress mode hides it only for certain status values. Clicking the button hands the lot id
 * and its bid to OnAuctionDelegationListener. Clicking elsewhere in the cell opens
 * AuctionCollectionDetailActivity with the lot id and the session id given to the constructor.
 */
package com.calberia.cangjiaquan.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.auction.AuctionCollectionDetailActivity;
import com.calberia.cangjiaquan.entity.AuctionEntity;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.LogUtils;

import java.util.List;

public class AuctionAuctionListGridAdapter extends BaseAdapter {
	private static final String TAG = "AuctionAuctionListGridAdapter";

	private Context mContext;
	private LayoutInflater mInflater;

	private List<AuctionEntity> mAuctionEntities;

	/**
	 * Session id from the constructor, sent unchanged as auction_id from every cell's click.
	 */
	private String mAuctionId;

	private OnAuctionDelegationListener mListener;
	
	/**
	 * Shared ImageLoader singleton; photos are drawn through mOptions, while status images use the
	 * loader's default options.
	 */
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mOptions;
	
	
	/**
	 * 由竞拍结束的拍卖品列表启动当前列表
	 */
	private boolean mFromEnd = false;
	
	/**
	 * 由竞拍中的拍卖品列表启动当前列表
	 */
	private boolean mFromAuctioning = false;

	
	public boolean isFromEnd() {
		return mFromEnd;
	}

	public void setFromEnd(boolean fromEnd) {
		this.mFromEnd = fromEnd;
	}

	public boolean isFromAuctioning() {
		return mFromAuctioning;
	}

	public void setFromAuctioning(boolean fromAuctioning) {
		this.mFromAuctioning = fromAuctioning;
	}

	public void setOnAuctionDelegationListener(OnAuctionDelegationListener listener) {
		this.mListener = listener;
	}

	public AuctionAuctionListGridAdapter(Context context,
			List<AuctionEntity> entities, String auctionId) {
		mContext = context;
		mAuctionEntities = entities;
		mAuctionId = auctionId;
		mInflater = LayoutInflater.from(mContext);
		// Options are built once and reused for every photo: the same default icon covers loading,
		// an empty URI and a failed load, and results are cached in memory and on disk.
		mOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_icon)
		.showImageForEmptyUri(R.drawable.default_icon)
		.showImageOnFail(R.drawable.default_icon).cacheInMemory(true)
		.cacheOnDisk(true).build();
	}

	@Override
	public int getCount() {
		return mAuctionEntities == null ? 0 : mAuctionEntities.size();
	}

	@Override
	public AuctionEntity getItem(int position) {
		return mAuctionEntities == null ? null : mAuctionEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View rootView = null;

		// Cells are only bound when position falls inside the list.
		if (mAuctionEntities != null && !mAuctionEntities.isEmpty()
				&& mAuctionEntities.size() > position) {

			// A fresh cell is inflated once with its views cached in the tag; recycled cells reuse
			// the holder.
			if (convertView == null) {
				holder = new ViewHolder();
				rootView = mInflater.inflate(
						R.layout.auction_auction_list_grid_item, null);

				holder.indexTv = (TextView) rootView
						.findViewById(R.id.index_tv);
				holder.photoImg = (ImageView) rootView
						.findViewById(R.id.photo_img);

				holder.titleTv = (TextView) rootView
						.findViewById(R.id.title_tv);

				holder.statusImg = (ImageView) rootView
						.findViewById(R.id.status_img);

				holder.bidPriceTv = (TextView) rootView
						.findViewById(R.id.bid_price_tv);

				holder.valuePriceTv = (TextView) rootView
						.findViewById(R.id.value_price_tv);

				holder.delegationTv = (TextView) rootView
						.findViewById(R.id.delegation_tv);

				rootView.setTag(holder);
			} else {
				rootView = convertView;
				holder = (ViewHolder) rootView.getTag();
			}

			final AuctionEntity entity = mAuctionEntities.get(position);

			// The index is one-based: position 0 shows #1 and position 9 shows #10.
			holder.indexTv.setText("#" + (position + 1));

			mImageLoader.displayImage(entity.getPhoto(), holder.photoImg, mOptions);

			holder.titleTv.setText(entity.getName() + "");
			String bidPrice=entity.getBid();
			// The bid line is hidden when CommonUtils.isNull reports the bid empty; otherwise it
			// is shown with a yen sign, so a bid of 300 reads ¥300. Visibility is set both ways
			// for recycled cells.
			if(CommonUtils.isNull(bidPrice)){
				holder.bidPriceTv.setVisibility(View.GONE);
			}else{
				holder.bidPriceTv.setVisibility(View.VISIBLE);
				holder.bidPriceTv.setText("¥" + entity.getBid() + "");
			}
			

			holder.valuePriceTv.setText("估价:¥" + entity.getValue() + "");
			String depute=entity.getDepute();
			// A non-empty delegated amount puts the button in its selected state with the amount
			// after the label, for example 500 gives 已委托:¥ 500; otherwise the plain 委托出价 label is
			// shown.
			if(!CommonUtils.isNull(depute)){
				holder.delegationTv.setSelected(true);
				holder.delegationTv.setText("已委托:¥ "+entity.getDepute() + "");
			}else{
				holder.delegationTv.setSelected(false);
				holder.delegationTv.setText("委托出价");
			}
			// Ended mode: the button is hidden, and the status image appears only when the status
			// string is non-empty.
			if(mFromEnd){/*从竞拍结束的拍卖品列表启动*/
				holder.delegationTv.setVisibility(View.GONE);
				String statusValue =entity.getState();
				String statusImg = entity.getState_image();
				if (!CommonUtils.isNull(statusValue)) {
					holder.statusImg.setVisibility(View.VISIBLE);
					mImageLoader.displayImage(statusImg,holder.statusImg);
				} else {
					holder.statusImg.setVisibility(View.GONE);
				}
			}
			// In-progress mode: with a non-empty status the image is shown, and the button is
			// hidden for the four listed status values and shown for any other.
			if(mFromAuctioning){
				String statusValue =entity.getState();
				String statusImg = entity.getState_image();
				if (!CommonUtils.isNull(statusValue)) {
					holder.statusImg.setVisibility(View.VISIBLE);
					if("已成交".equals(statusValue)||"已流拍".equals(statusValue)||"竞购中".equals(statusValue)||"未成交".equals(statusValue)){
						holder.delegationTv.setVisibility(View.GONE);
					}else{
						holder.delegationTv.setVisibility(View.VISIBLE);
					}
					mImageLoader.displayImage(statusImg,holder.statusImg);
				} else {/*没有任何出价的拍品，显示委托出价，状态图不显示*/
					holder.delegationTv.setVisibility(View.VISIBLE);
					holder.statusImg.setVisibility(View.GONE);
				}
			}
		
			
			// Both click listeners are rebound on each bind so they capture the entity now at this
			// position.
			holder.delegationTv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					LogUtils.i(TAG, "委托出价 clicked...");
					if(mListener!=null){
						// The second argument is the lot's current bid from getBid, which may be
						// empty.
						mListener.onDelegation(entity.getId(),entity.getBid());
					}
				}
			});
			
			// A click anywhere else in the cell opens the lot detail; the Bundle keys
			// collection_id and auction_id are what the detail screen receives.
			rootView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {//collection_id	收藏ID			auction_id	拍卖专场ID
					LogUtils.i(TAG, "整体item clicked..."+" entity->"+ entity);
					String collectionId=entity.getId();
					String auctionId=mAuctionId;
					LogUtils.i(TAG, "collectionId,auctionId->"+collectionId+","+auctionId);
					Bundle bundle = new Bundle();
					bundle.putString("collection_id", collectionId);
					bundle.putString("auction_id",auctionId);
					CommonUtils.launchActivity(mContext, AuctionCollectionDetailActivity.class, bundle);
					
				}
			});
		}

		return rootView;
	}

	private class ViewHolder {
		TextView indexTv;
		ImageView photoImg;
		TextView titleTv;
		ImageView statusImg;
		TextView bidPriceTv;
		TextView valuePriceTv;
		TextView delegationTv;
	}
	
	/**
	 * Callback for the delegation button; it receives the lot id and the value of getBid.
	 */
	public interface OnAuctionDelegationListener{
		
		/**
		 * 用户委托出价时调用该回调
		 * @param collectionId
		 * @param delegationPrice
		 */
		public void onDelegation(String collectionId,String delegationPrice); 
	}
}
