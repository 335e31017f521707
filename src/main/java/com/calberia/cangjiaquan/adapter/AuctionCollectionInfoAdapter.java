/*
 * Backs a list with mixed rows for an auction lot's detail screen. Each entity's getType picks one
 * of six row layouts: a header with photo and prices, a collapsible description, a collapsible
 * closing-info block, a single image, a horizontal strip of sibling lots, or a load-more button.
 * getView first inflates or recovers a holder for that type, then binds the matching part of the
 * entity. Taps go to three optional listeners the host sets. setCurrentCollectId decides which
 * sibling thumbnail gets the red frame.
 */
package com.calberia.cangjiaquan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.entity.Auction;
import com.calberia.cangjiaquan.entity.AuctionCollectionInfoEntity;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.LogUtils;

import java.util.ArrayList;

public class AuctionCollectionInfoAdapter extends BaseAdapter {

	private static final String TAG = "AuctionCollectionInfoAdapter";
	private Context mContext;
	/**
	 * Held by reference and not copied, so changes the caller makes to this list appear after
	 * notifyDataSetChanged. Each entry's getType must be in 0..5 to match getViewTypeCount.
	 */
	private ArrayList<AuctionCollectionInfoEntity> mEntities;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader = ImageLoader.getInstance() ;
	/**
	 * Built once in the constructor and shared by every image load in every row type.
	 */
	private DisplayImageOptions mOptions;
	/**
	 * Screen width in pixels, read once in the constructor. The same-auction strip divides it to
	 * size its square thumbnails.
	 */
	private int mScreenWidth;
	

	/**
	 * Called when the load-more row's text is tapped; while null the tap does nothing.
	 */
	public LoadMoreListener mLoadMoreListener;

	/**
	 * Id of the lot being viewed. A same-auction thumbnail whose Auction id equals it gets a red
	 * frame. It starts as a non-null value, so equals can be called on it before any id is set.
	 */
	private String mCurrentCollectId = "";

	/**
	 * Receives the id of a tapped same-auction thumbnail. While null, taps are only logged.
	 */
	public OnSameAuctionListener mSameAuctionListener;

	/**
	 * Read only while a same-auction row is bound, so the host must call notifyDataSetChanged for
	 * a new id to show.
	 */
	public void setCurrentCollectId(String collectId) {
		mCurrentCollectId = collectId;
	}
	
	public void setOnLoadMoreListener(LoadMoreListener listener) {
		mLoadMoreListener = listener;
	}
	
	public void setOnImageClickListener(OnImageClickListener listener) {
		mImageClickListener = listener;
	}
	
	public void setOnSameAuctionListener(OnSameAuctionListener listener) {
		mSameAuctionListener = listener;
	}

	/**
	 * Receives the position stored on the tapped image's entity; ignored while null.
	 */
	public OnImageClickListener mImageClickListener;
	
	public AuctionCollectionInfoAdapter(Context context,ArrayList<AuctionCollectionInfoEntity> entities) {
		mContext = context;
		mEntities = entities;
		mInflater = LayoutInflater.from(mContext);
		mOptions = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.default_icon) //设置图片在下载期间显示的图片
        .showImageForEmptyUri(R.drawable.default_icon)//设置图片Uri为空或是错误的时候显示的图片
        .showImageOnFail(R.drawable.default_icon)     //设置图片加载/解码过程中错误时候显示的图片
        .cacheInMemory(true)//设置下载的图片是否缓存在内存中
        .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
        .build();
        mScreenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list never asks for any row.
		return mEntities == null ? 0 : mEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return mEntities == null ? null : mEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		// The entity's own type picks the layout. ListView only offers a convertView built for the
		// same type, and that is what lets the else branch below cast the tag to the matching
		// holder.
		return mEntities == null ? 0 : mEntities.get(position).getType();
	}
	
	@Override
	public int getViewTypeCount() {
		// Every value getItemViewType returns must be below this count, so it has to grow with any
		// new row type.
		return 6;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderTop viewHolderTop = null;
        ViewHolderDesc viewHolderDesc = null;
        ViewHolderImg viewHolderImg = null;
        ViewHolderLoadMore viewHolderLoadMore = null;
        ViewHolderSameAuction viewHolderSameAuction = null;
        ViewHolderCompleteDesc viewHolderCompleteDesc = null;
        
        // view types: 0 top, 1 desc, 2 image, 3 load more, 4 same auction, 5 complete desc
        int type = getItemViewType(position);
        // First use of a slot: inflate the type's layout, find its children once, and keep them in
        // a holder stored as the view's tag.
        if(convertView==null){
        	switch (type) {
        	case 0:
        		viewHolderTop = new ViewHolderTop();
                convertView = mInflater.inflate(R.layout.auction_collection_info_top_type, null);
                viewHolderTop.topImg = (ImageView) convertView.findViewById(R.id.top_img);
                viewHolderTop.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
                viewHolderTop.bidPriceTv = (TextView) convertView.findViewById(R.id.bid_price_tv);
                viewHolderTop.valueTv = (TextView) convertView.findViewById(R.id.value_tv);
                convertView.setTag(viewHolderTop);
        		break;
        	case 2:
        		viewHolderImg = new ViewHolderImg();
                convertView = mInflater.inflate(R.layout.collection_info_imgs_type, null);
                viewHolderImg.descImg = (ImageView) convertView.findViewById(R.id.desc_img);
                convertView.setTag(viewHolderImg);
        		break;
        	case 1:
        		viewHolderDesc = new ViewHolderDesc();
                convertView = mInflater.inflate(R.layout.collection_info_desc_type, null);
                viewHolderDesc.descLayout = (RelativeLayout) convertView.findViewById(R.id.desc_layout);
                viewHolderDesc.descArrowImg = (ImageView) convertView.findViewById(R.id.desc_arrow_img);
                viewHolderDesc.descTv = (TextView) convertView.findViewById(R.id.desc_tv);
                viewHolderDesc.descLabelTv = (TextView) convertView.findViewById(R.id.desc_label_tv);
                convertView.setTag(viewHolderDesc);
        		break;
        	case 5:
            		viewHolderCompleteDesc = new ViewHolderCompleteDesc();
                    convertView = mInflater.inflate(R.layout.collection_info_complete_desc_type, null);
                    viewHolderCompleteDesc.descLayout = (RelativeLayout) convertView.findViewById(R.id.desc_layout);
                    viewHolderCompleteDesc.descArrowImg = (ImageView) convertView.findViewById(R.id.desc_arrow_img);
                    viewHolderCompleteDesc.descTv = (TextView) convertView.findViewById(R.id.desc_tv);
                    viewHolderCompleteDesc.descLabelTv = (TextView) convertView.findViewById(R.id.desc_label_tv);
                    convertView.setTag(viewHolderCompleteDesc);
            	break;
        		
        	case 4:
        		viewHolderSameAuction = new ViewHolderSameAuction();
                convertView = mInflater.inflate(R.layout.auction_collection_same_auction_type, null);
                viewHolderSameAuction.sameAuctionHsv = (HorizontalScrollView) convertView.findViewById(R.id.same_auction_hsv);
                viewHolderSameAuction.sameAuctionLayout = (RelativeLayout) convertView.findViewById(R.id.same_auction_layout);
                viewHolderSameAuction.sameAuctionContainer = (LinearLayout) convertView.findViewById(R.id.same_auction_container);
                convertView.setTag(viewHolderSameAuction);
        		break;
        	
			case 3:
				viewHolderLoadMore = new ViewHolderLoadMore();
				convertView = mInflater.inflate(R.layout.collection_info_load_more_type, null);
				viewHolderLoadMore.loadMoreTv = (TextView) convertView.findViewById(R.id.load_more_tv);
				convertView.setTag(viewHolderLoadMore);
				break;

			default:
				break;
			}
        }else{
        	// Recycled view: its tag is the holder created for this same type, so each cast
        	// matches.
        	switch (type) {
        	case 0:
        		viewHolderTop = (ViewHolderTop) convertView.getTag();
        		break;
        	case 2:
        		viewHolderImg = (ViewHolderImg) convertView.getTag();
        		break;
        	case 1:
        		viewHolderDesc = (ViewHolderDesc) convertView.getTag();
        		break;
        	case 5:
        		viewHolderCompleteDesc = (ViewHolderCompleteDesc) convertView.getTag();
        		break;
        	case 4:
        		viewHolderSameAuction = (ViewHolderSameAuction) convertView.getTag();
        		break;
			case 3:
				viewHolderLoadMore = (ViewHolderLoadMore) convertView.getTag();
				break;
			default:
				break;
			}
        }
        
        // Bind step: each case reads only the part of the entity that its type carries.
        AuctionCollectionInfoEntity entity = mEntities.get(position);
        switch (type) {
		case 0:
			AuctionCollectionInfoEntity.CollectionTop top = entity.getCollectionTop();
			mImageLoader.displayImage(top.getPhoto(), viewHolderTop.topImg, mOptions);
			viewHolderTop.nameTv.setText(top.getName());
			
			String bidPrice = top.getBid();
			// Falls back to the estimate when CommonUtils.isNull reports no bid. For example, with
			// no bid and a value of 3000, both price lines read "¥3000".
			viewHolderTop.bidPriceTv.setText("¥" + (CommonUtils.isNull(bidPrice) ? top.getValue() : bidPrice));
			
			viewHolderTop.valueTv.setText("¥" + top.getValue());
			
			break;
		case 2:
			AuctionCollectionInfoEntity.CollectionImg img = entity.getCollectionImg();
			String imgUrl = img.getImage().getPhoto();
			// The position comes from the image entity, not the row index. It is captured as final
			// so the listener reports which image of the set was tapped.
			final int collectionImgPos = img.getPosition();
			mImageLoader.displayImage(imgUrl, viewHolderImg.descImg, mOptions);
			// The listener is replaced on every bind, so a recycled row never reports the image it
			// showed before.
			viewHolderImg.descImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mImageClickListener != null) {
						mImageClickListener.onImageClick(collectionImgPos);
					}
				}
			});
			break;
		case 1:
			AuctionCollectionInfoEntity.CollectionDesc desc = entity.getCollectionDesc();
			// Copied into a final local so the click listener can reach this row's views.
			final ViewHolderDesc holderDesc = viewHolderDesc;
			viewHolderDesc.descLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Visibility is flipped first and the arrow is then chosen from the new state,
					// so arrow_open shows exactly while the text is expanded.
					holderDesc.descTv.setVisibility(holderDesc.descTv.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
					holderDesc.descArrowImg.setImageResource(holderDesc.descTv.getVisibility() == View.VISIBLE ? R.drawable.arrow_open : R.drawable.arrow_close);
				}
			});
			
			viewHolderDesc.descLabelTv.setText("拍品介绍");
			// Appending "" hands fromHtml a String even when getDesc returns null. fromHtml
			// renders the HTML markup as styled text.
			viewHolderDesc.descTv.setText(Html.fromHtml(desc.getDesc() + ""));
			break;
		case 5:
			AuctionCollectionInfoEntity.CompleteDesc completeDesc = entity.getCompleteDesc();
			final ViewHolderCompleteDesc holderCompleteDesc = viewHolderCompleteDesc;
			viewHolderCompleteDesc.descLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					holderCompleteDesc.descTv.setVisibility(holderCompleteDesc.descTv.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
					holderCompleteDesc.descArrowImg.setImageResource(holderCompleteDesc.descTv.getVisibility() == View.VISIBLE ? R.drawable.arrow_open : R.drawable.arrow_close);
				}
			});
			
			viewHolderCompleteDesc.descLabelTv.setText("成交信息");
			// Bound the same way as the description row, but from the closing-info text.
			viewHolderCompleteDesc.descTv.setText(Html.fromHtml(completeDesc.getComplete() + ""));
			break;
		case 4:
			
			// A recycled strip still holds the thumbnails from its last binding. Clearing it first
			// keeps them from piling up.
			viewHolderSameAuction.sameAuctionContainer.removeAllViews();
			
			// Sizes four thumbnails across the screen after subtracting 40 px and 12 dp, with
			// integer division dropping the remainder. With a width of 1080 and 12 dp equal to 36
			// px: (1080 - 40 - 36) / 4 = 251 px square.
			int imgWidth = (mScreenWidth - 40 -CommonUtils.dp2px(mContext, 12)) / 4;
			RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(imgWidth, imgWidth);
			// The frame in the strip uses the same square as the image inside it, plus an 8 dp gap
			// on its right.
			LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(imgWidth, imgWidth);
			containerParams.setMargins(0, 0, CommonUtils.dp2px(mContext, 8), 0);
			
			ArrayList<Auction> auctions = entity.getCollections();
			int index = 0;
			for (Auction auction : auctions) {
				index++;
				RelativeLayout rl = new RelativeLayout(mContext);
				
				// The current lot's frame is red and the others white. The 5 px padding below lets
				// that background show as a border around the image.
				if (mCurrentCollectId.equals(auction.getId())) 
					rl.setBackgroundColor(Color.parseColor("#e85357"));
				else
					rl.setBackgroundColor(Color.parseColor("#ffffff"));
				
				rl.setPadding(5, 5, 5, 5);
				
				ImageView iv = new ImageView(mContext);
				rl.addView(iv, imgParams);
				
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				
				// Appending "" gives displayImage a String even if getPhoto returns null.
				mImageLoader.displayImage(auction.getPhoto() + "", iv, mOptions);
				
				LinearLayout indexLayout = (LinearLayout) mInflater.inflate(R.layout.index_tv_layout, null);
				TextView indexTv = (TextView) indexLayout.findViewById(R.id.index_tv);
				// Shows the lot's sort number, e.g. sort 7 gives "#7".
				indexTv.setText("#" + auction.getSort());
				
				rl.addView(indexLayout);
				
				// The Auction is stored on the frame's tag, and the listener reads the tapped lot
				// back from the clicked view.
				rl.setTag(auction);
				rl.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Auction auction = (Auction) v.getTag();
						if (auction != null) {
							LogUtils.i(TAG,"auction->" + auction);
							if (mSameAuctionListener != null) 
								mSameAuctionListener.onSameAuctionClick(auction.getId());
						}
					}
				});
				
				viewHolderSameAuction.sameAuctionContainer.addView(rl, containerParams);
			}
			break;
		case 3:
			// Only forwards the tap. Fetching and appending more entities is up to the listener.
			viewHolderLoadMore.loadMoreTv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mLoadMoreListener != null) {
						mLoadMoreListener.onLoadMore();
					}
				}
			});
			break;
		default:
			break;
		}
        return convertView;
	}
	
	public interface LoadMoreListener {
		void onLoadMore();
	}
	
	public static interface OnSameAuctionListener {
		void onSameAuctionClick(String auctionId);
	}
	
	public static interface OnImageClickListener {
		void onImageClick(int position);
	}
	
	public class ViewHolderLoadMore {
		public TextView loadMoreTv;
	}
	
	public static class ViewHolderTop {
		public ImageView topImg;
		TextView nameTv;
		TextView bidPriceTv;
		TextView valueTv; 
	}
	
	public static class ViewHolderImg {
		public ImageView descImg;
	}
	
	public static class ViewHolderDesc {
		RelativeLayout descLayout;
		ImageView descArrowImg;
		TextView descTv;
		TextView descLabelTv;
	}
	
	public static class ViewHolderCompleteDesc {
		RelativeLayout descLayout;
		ImageView descArrowImg;
		TextView descTv;
		TextView descLabelTv;
	}

	public static class ViewHolderSameAuction {
		HorizontalScrollView sameAuctionHsv;
		RelativeLayout sameAuctionLayout;
		LinearLayout sameAuctionContainer;
	}
}
