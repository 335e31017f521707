/*
 * Binds a list of chat entries to list rows and picks one of seven row layouts from each entry's
 * own type: own message, others' message, own bid, others' bid, new collection, robot notice and
 * time divider. On first use, getView inflates a layout and keeps a holder in the view's tag; on
 * reuse it reads the holder back, then fills it from the entry's ReceiveMessage or
 * AuctionCollection. The setters for group chat, single chat and auction id change how names show
 * and what a collection tap launches, so they should be called before rows are drawn. Avatar taps
 * open a friend profile, and collection taps open the collection detail screen.
 */
package com.calberia.cangjiaquan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.auction.AuctionCollectionDetailActivity;
import com.calberia.cangjiaquan.activity.friends.FriendInfoActivity;
import com.calberia.cangjiaquan.entity.AuctionCollection;
import com.calberia.cangjiaquan.entity.ChatEntity;
import com.calberia.cangjiaquan.entity.ReceiveMessage;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.LogUtils;

import java.util.ArrayList;

public class ChatAdapter extends BaseAdapter {
	private static final String TAG = "ChatAdapter";
	private Context mContext;
	/**
	 * The constructor replaces this empty list with the caller's list itself, so later edits to
	 * that list show up here after notifyDataSetChanged.
	 */
	private ArrayList<ChatEntity> mEntities = new ArrayList<ChatEntity>();
	private ImageLoader mImageLoader;
	/**
	 * mRobotOptions shows the robot icon while loading, for an empty URI and on failure; mOptions
	 * does the same with the default profile photo. Both cache in memory and on disk.
	 */
	private DisplayImageOptions mOptions, mRobotOptions;
	private boolean mFromGroupChat = false, mFromSingleChat = false;
	/**
	 * Stays null unless setAuctionId is called, and is read only when a collection row is tapped.
	 */
	private String mAuctionId;
	private LayoutInflater mInflater;

	public ChatAdapter(Context context, ArrayList<ChatEntity> entities) {
		mImageLoader = ImageLoader.getInstance();
		this.mContext = context;
		mEntities = entities;
		mInflater = LayoutInflater.from(mContext);
		mRobotOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_chat_host)
				.showImageForEmptyUri(R.drawable.ic_chat_host)
				.showImageOnFail(R.drawable.ic_chat_host).cacheInMemory(true)
				.cacheOnDisk(true).build();

		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ig_profile_photo_default)
				.showImageForEmptyUri(R.drawable.ig_profile_photo_default)
				.showImageOnFail(R.drawable.ig_profile_photo_default)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	/**
	 * Read at tap time, not bind time, so a later call changes where already drawn collection rows
	 * lead.
	 */
	public void setAuctionId(String auctionId) {
		this.mAuctionId = auctionId;
	}

	/**
	 * When true, others' messages show the brand for anonymous senders and the nickname otherwise;
	 * when false they show only the brand.
	 */
	public void setFromGroupChat(boolean fromGroupChat) {
		this.mFromGroupChat = fromGroupChat;
	}

	/**
	 * When true, own message rows hide the name but keep its space (INVISIBLE, not GONE).
	 */
	public void setFromSingleChat(boolean fromSingeChat) {
		this.mFromSingleChat = fromSingeChat;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return null == mEntities ? 0 : mEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return null == mEntities ? null : mEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// ListView requires this value to lie between 0 and getViewTypeCount() - 1, so every
		// ChatEntity type constant must stay below 15.
		return null == mEntities ? 0 : mEntities.get(position).getType();
	}

	@Override
	public int getViewTypeCount() {
		// Only an upper bound for the type values; seven types are laid out below.
		return 15;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Nothing to bind for an empty list or an out-of-range position, so null is returned.
		if (null == mEntities || mEntities.isEmpty()) {
			return null;
		}
		if (mEntities.size() <= position) {
			return null;
		}
		ViewHolderSelf selfHolder = null;
		ViewHolderOthers othersHolder = null;
		ViewHolderBidSelf bidSelfHolder = null;
		ViewHolderBidOthers bidOthersHolder = null;
		ViewHolderCollection collectionViewHolder = null;
		ViewHolderRobot robotViewHolder = null;
		ViewHolderTime timeViewHolder = null;
		// The type picks both the layout and the holder class; ListView hands back only views made
		// for the same type, so the getTag casts below match.
		int type = getItemViewType(position);
		if (null == view) {
			switch (type) {
			case ChatEntity.TYPE_MESSAGE_SELF:// 自己发言
				selfHolder = new ViewHolderSelf();
				view = mInflater.inflate(R.layout.chat_self_type, null);
				selfHolder.avatarImg = (ImageView) view
						.findViewById(R.id.avatar_img);
				selfHolder.messageTv = (TextView) view.findViewById(R.id.msg_tv);
				selfHolder.nameTv = (TextView) view.findViewById(R.id.name_tv);
				view.setTag(selfHolder);
				break;
			case ChatEntity.TYPE_MESSAGE_OTHERS:// 别人发言
				othersHolder = new ViewHolderOthers();
				view = mInflater.inflate(R.layout.chat_others_type, null);
				othersHolder.avatarImg = (ImageView) view
						.findViewById(R.id.avatar_img);
				othersHolder.messageTv = (TextView) view.findViewById(R.id.msg_tv);
				othersHolder.nameTv = (TextView) view.findViewById(R.id.name_tv);
				view.setTag(othersHolder);
				break;
			case ChatEntity.TYPE_BID_SELF:// 自己出价
				bidSelfHolder = new ViewHolderBidSelf();
				// Uses the same layout as own messages but its own holder class and type, so own
				// bids and own messages never share a recycled row.
				view = mInflater.inflate(R.layout.chat_self_type, null);
				bidSelfHolder.avatarImg = (ImageView) view
						.findViewById(R.id.avatar_img);
				bidSelfHolder.messageTv = (TextView) view
						.findViewById(R.id.msg_tv);
				bidSelfHolder.nameTv = (TextView) view.findViewById(R.id.name_tv);
				view.setTag(bidSelfHolder);
				break;
			case ChatEntity.TYPE_BID_OTHERS:// 别人出价
				bidOthersHolder = new ViewHolderBidOthers();
				view = mInflater.inflate(R.layout.chat_others_type, null);
				bidOthersHolder.avatarImg = (ImageView) view
						.findViewById(R.id.avatar_img);
				bidOthersHolder.messageTv = (TextView) view
						.findViewById(R.id.msg_tv);
				bidOthersHolder.nameTv = (TextView) view.findViewById(R.id.name_tv);
				view.setTag(bidOthersHolder);
				break;
			case ChatEntity.TYPE_COLLECTION:// 新增藏品直播
				collectionViewHolder = new ViewHolderCollection();
				view = mInflater.inflate(R.layout.chat_collection_type, null);
				collectionViewHolder.itemLayout = (LinearLayout) view
						.findViewById(R.id.item_layout);
				collectionViewHolder.photoImg = (ImageView) view
						.findViewById(R.id.photo_img);
				collectionViewHolder.nameTv = (TextView) view
						.findViewById(R.id.name_tv);
				collectionViewHolder.summaryTv = (TextView) view
						.findViewById(R.id.summary_tv);
				collectionViewHolder.bidTv = (TextView) view
						.findViewById(R.id.bid_tv);
				collectionViewHolder.tradePriceLayout = (LinearLayout) view
						.findViewById(R.id.trade_price_layout);
				collectionViewHolder.tradePriceTv = (TextView) view
						.findViewById(R.id.trade_price_tv);
				collectionViewHolder.descTv = (TextView) view
						.findViewById(R.id.desc_tv);
				view.setTag(collectionViewHolder);
				break;
			case ChatEntity.TYPE_ROBOT:// 机器人通知
				robotViewHolder = new ViewHolderRobot();
				view = mInflater.inflate(R.layout.chat_others_type, null);
				robotViewHolder.avatarImg = (ImageView) view
						.findViewById(R.id.avatar_img);
				robotViewHolder.messageTv = (TextView) view
						.findViewById(R.id.msg_tv);
				robotViewHolder.nameTv = (TextView) view.findViewById(R.id.name_tv);
				view.setTag(robotViewHolder);
				break;
			case ChatEntity.TYPE_TIME:
				timeViewHolder = new ViewHolderTime();
				view = mInflater.inflate(R.layout.type_time_layout, null);
				timeViewHolder.timeTv = (TextView) view.findViewById(R.id.time_tv);
				view.setTag(timeViewHolder);
				break;
			default:
				break;
			}
		} else {
			// Reused view: its holder was stored in the tag when it was first inflated.
			switch (type) {
			case ChatEntity.TYPE_MESSAGE_SELF:// 自己发言
				selfHolder = (ViewHolderSelf) view.getTag();
				break;
			case ChatEntity.TYPE_MESSAGE_OTHERS:// 别人发言
				othersHolder = (ViewHolderOthers) view.getTag();
				break;
			case ChatEntity.TYPE_BID_SELF:// 自己出价
				bidSelfHolder = (ViewHolderBidSelf) view.getTag();
				break;
			case ChatEntity.TYPE_BID_OTHERS:// 别人出价
				bidOthersHolder = (ViewHolderBidOthers) view.getTag();
				break;
			case ChatEntity.TYPE_COLLECTION:// 新增藏品直播
				collectionViewHolder = (ViewHolderCollection) view.getTag();
				break;
			case ChatEntity.TYPE_ROBOT:// 机器人
				robotViewHolder = (ViewHolderRobot) view.getTag();
				break;
			case ChatEntity.TYPE_TIME:
				timeViewHolder = (ViewHolderTime) view.getTag();
				break;
			default:
				break;
			}
		}
		ChatEntity entity = mEntities.get(position);
		ReceiveMessage message = entity.getReceiveMessage();
		// Captured as finals for the click listeners. With no message, user is empty and anonymity
		// is "1", and either one alone keeps the profile from opening.
		final String user = (message == null ? "" : message.getUser());
		final String anonymity = (message == null ? "1" : message
				.getAnonymity());
		switch (type) {
		case ChatEntity.TYPE_MESSAGE_SELF:// 自己发言
			String content = message.getBody();
			String avatar = message.getAvatar();
			// In single chat, own messages carry no name.
			if (mFromSingleChat) {
				selfHolder.nameTv.setVisibility(View.INVISIBLE);
			}
			selfHolder.messageTv.setText(content);
			selfHolder.messageTv.setTextColor(Color.parseColor("#ff646464"));
			mImageLoader.displayImage(avatar, selfHolder.avatarImg, mOptions);
			// A new listener is set on every bind, so a reused row opens the profile of the entry
			// it now shows, not the old one.
			selfHolder.avatarImg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the profile only for a real, non-anonymous user: user "42" with
					// anonymity "0" opens; an empty user, "-1", "0" or anonymity "1" does nothing.
					if (!CommonUtils.isNull(user) && !"-1".equals(user)
							&& !"0".equals(user) && !"1".equals(anonymity)) {
						FriendInfoActivity.startActivity(
								ChatAdapter.this.mContext, user, "");
					}
				}
			});
			break;
		case ChatEntity.TYPE_MESSAGE_OTHERS:// 别人发言
		 String brand = "";
			// Group chat example: anonymity "1" shows the brand; any other value shows the
			// nickname.
			if (mFromGroupChat) {
				String nick = message.getNick();
				brand = message.getBrand();
				othersHolder.nameTv.setText("1".equals(anonymity) ? brand
						: nick);
			} else {
				brand = message.getBrand();
				// Outside group chat only the brand is shown, and the name slot is hidden but
				// keeps its space when the brand is empty.
				othersHolder.nameTv.setVisibility(CommonUtils.isNull(brand) ? View.INVISIBLE : View.VISIBLE);
				othersHolder.nameTv.setText(brand);
			}

			 content = message.getBody();
			othersHolder.messageTv.setText(content);
			othersHolder.messageTv.setTextColor(Color.parseColor("#ff646464"));
			mImageLoader.displayImage(message.getAvatar(),
					othersHolder.avatarImg, mOptions);
			othersHolder.avatarImg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!CommonUtils.isNull(user) && !"-1".equals(user)
							&& !"0".equals(user) && !"1".equals(anonymity)) {
						FriendInfoActivity.startActivity(
								ChatAdapter.this.mContext, user, "");
					}
				}
			});
			break;
		case ChatEntity.TYPE_BID_SELF:// 自己出价
			// The three-character label is prepended, e.g. price "500" becomes "出价：500", and
			// initMessageDisplay then colours only "500".
			String price_self = message.getPrice();
			 price_self = "出价：" + price_self;
			bidSelfHolder.messageTv.setText(price_self);
			// This spanned text replaces the plain text set just above.
			initMessageDisplay(price_self, bidSelfHolder.messageTv);
			// The base colour applies to the label; the red span still overrides it on the price
			// part.
			bidSelfHolder.messageTv.setTextColor(Color.parseColor("#ff646464"));
			mImageLoader.displayImage(message.getAvatar(),
					bidSelfHolder.avatarImg, mOptions);
			bidSelfHolder.avatarImg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!CommonUtils.isNull(user) && !"-1".equals(user)
							&& !"0".equals(user) && !"1".equals(anonymity)) {
						FriendInfoActivity.startActivity(
								ChatAdapter.this.mContext, user, "");
					}
				}
			});
			break;
		case ChatEntity.TYPE_BID_OTHERS:// 别人出价
			String nick = message.getNick();
			String brand_other = message.getBrand();
			// Unlike others' messages, bid rows always choose brand or nickname by anonymity,
			// whether or not this is a group chat.
			bidOthersHolder.nameTv.setText("1".equals(anonymity) ? brand_other
					: nick);
			String price = message.getPrice();
			price = "出价：" + price;
			bidOthersHolder.messageTv.setText(price);
			initMessageDisplay(price, bidOthersHolder.messageTv);
			bidOthersHolder.messageTv.setTextColor(Color.parseColor("#ff646464"));
			mImageLoader.displayImage(message.getAvatar(),
					bidOthersHolder.avatarImg, mOptions);
			bidOthersHolder.avatarImg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!CommonUtils.isNull(user) && !"-1".equals(user)
							&& !"0".equals(user) && !"1".equals(anonymity)) {
						FriendInfoActivity.startActivity(
								ChatAdapter.this.mContext, user, "");
					}
				}
			});
			break;
		case ChatEntity.TYPE_COLLECTION:// 新增藏品直播
			final AuctionCollection collection = entity.getCollection();
			if (null != collection) {
				collectionViewHolder.nameTv.setText(collection.getTitle());
				collectionViewHolder.summaryTv.setText(collection.getSummary());
				// Concatenating with "" turns whatever getStart returns into text.
				collectionViewHolder.bidTv.setText("" + collection.getStart());
				// No display options are passed here, so the loader's defaults apply to collection
				// photos.
				mImageLoader.displayImage("" + collection.getPhoto(),
						collectionViewHolder.photoImg);
				collectionViewHolder.itemLayout
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								LogUtils.i(TAG, "item->" + collection);
								// Uses the collection captured for this bind, so a reused row
								// opens the collection it shows now.
								launchAuctionCollectionDetail(collection);
							}
						});
				String type_of_collection = collection.getType();
				// Type "4" switches to the trade price layout: the summary moves from summaryTv to
				// descTv and the trade price box is shown.
				if (!CommonUtils.isNull(type_of_collection)
						&& "4".equals(type_of_collection)) {
					collectionViewHolder.summaryTv.setVisibility(View.GONE);
					collectionViewHolder.tradePriceLayout
							.setVisibility(View.VISIBLE);
					String trade_price = collection.getTrade_price();
					// A missing price or "0" shows placeholder text instead of a number.
					if (CommonUtils.isNull(trade_price)
							|| "0".equals(trade_price)) {
						collectionViewHolder.tradePriceTv
								.setText("暂无");
					} else {
						collectionViewHolder.tradePriceTv.setText(trade_price);
					}
					collectionViewHolder.descTv.setVisibility(View.VISIBLE);
					collectionViewHolder.descTv.setText(collection.getSummary());
				} else {
					// Every other type restores the plain layout; this is needed because a reused
					// row may have been switched to the type "4" layout before.
					collectionViewHolder.summaryTv.setVisibility(View.VISIBLE);
					collectionViewHolder.tradePriceLayout
							.setVisibility(View.GONE);
					collectionViewHolder.descTv.setVisibility(View.GONE);
				}
			}
			break;
		case ChatEntity.TYPE_ROBOT:// 机器人通知
			// Robot rows show the sender's "from" field as the name and use the robot icon
			// options; their avatar gets no click listener.
			robotViewHolder.nameTv.setText(message.getFrom());
			content = message.getBody();
			robotViewHolder.messageTv.setText(content);
			robotViewHolder.messageTv.setTextColor(Color.parseColor("#ff646464"));
			mImageLoader.displayImage(message.getAvatar(),
					robotViewHolder.avatarImg, mRobotOptions);
			break;
		case ChatEntity.TYPE_TIME:
			// The divider text comes from the entry's own time, not from a message.
			timeViewHolder.timeTv.setText(CommonUtils.parseChatTime(entity.getTime()));
			break;
		default:
			break;
		}
		return view;
	}

	/**
	 * Holders keep findViewById results so reused rows skip the lookups; the four message holders
	 * have the same fields but stay separate classes, one per view type.
	 */
	private class ViewHolderSelf {
		ImageView avatarImg;
		TextView messageTv, nameTv;
	}

	private class ViewHolderOthers {
		ImageView avatarImg;
		TextView messageTv, nameTv;
	}

	private class ViewHolderBidSelf {
		ImageView avatarImg;
		TextView messageTv, nameTv;
	}

	private class ViewHolderBidOthers {
		ImageView avatarImg;
		TextView messageTv, nameTv;
	}

	private class ViewHolderCollection {
		ImageView photoImg, avatarImg;
		TextView nameTv, summaryTv, bidTv, tradePriceTv, descTv;
		LinearLayout tradePriceLayout, itemLayout;
	}

	private class ViewHolderRobot {
		ImageView avatarImg;
		TextView messageTv, nameTv;
	}

	private class ViewHolderTime {
		TextView timeTv;
	}

	// 价格变色
	private void initMessageDisplay(String body, TextView mContent) {
		// Red starts at index 3, right after the label. Both callers prepend a three-character
		// label, so body always has at least 3 characters, and a null price becomes the text
		// "null".
		SpannableStringBuilder builder = new SpannableStringBuilder(body);
		ForegroundColorSpan redSpan = new ForegroundColorSpan(
				Color.parseColor("#e85357"));

		// EXCLUSIVE_INCLUSIVE means text appended at the end would also be red, while text
		// inserted at index 3 would not.
		builder.setSpan(redSpan, 3, body.length(),
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		mContent.setText(builder);

	}

	private void launchAuctionCollectionDetail(
			AuctionCollection collection) {
		// The collection id comes from the collection itself and the auction id from setAuctionId,
		// so it may be null if that setter was never called.
		String collectionId = collection.getCollection();
		String auctionId = mAuctionId;
		LogUtils.i(TAG, "collectionId,auctionId->" + collectionId + ","
				+ auctionId);
		Bundle args = new Bundle();
		args.putString("collection_id", collectionId);
		args.putString("auction_id", auctionId);
		CommonUtils.launchActivity(mContext,
				AuctionCollectionDetailActivity.class, args);
	}
}
