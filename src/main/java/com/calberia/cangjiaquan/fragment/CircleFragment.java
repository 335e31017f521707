/*
 * Shows the circles home screen with two sections that fold open and shut: circles the user
 * created and circles the user joined. Each section is filled from its own POST request, whose
 * result comes back through onRequestCompleteListener and is routed by request id. Both requests
 * are sent after the activity is created, on pull-to-refresh, on login, and when refreshDataImpl
 * names this class; logging out clears both sections. Each result is cached in a field, so tapping
 * a section header can rebuild its rows without a new request. Tapping a row opens the circle chat
 * screen for that circle.
 */
package com.calberia.cangjiaquan.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshScrollView;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragment;
import com.calberia.cangjiaquan.activity.circle.CircleChatActivity;
import com.calberia.cangjiaquan.activity.friends.ContactSelectActivity;
import com.calberia.cangjiaquan.activity.home.MainActivity;
import com.calberia.cangjiaquan.activity.home.SearchActivity;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.CircleList;
import com.calberia.cangjiaquan.entity.Photo;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.RequestUtils;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.net.UrlAddress.RequestMethod;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.LogUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

/**
 * Acts as the click listener, request-result listener and pull-to-refresh listener for its own
 * views, so the switches below dispatch on either a view id or a request id.
 */
public class CircleFragment extends BaseFragment implements View.OnClickListener,
		RequestCompleteListener<BaseEntity>, PullToRefreshBase.OnRefreshListener<ScrollView> {

	private final static String TAG = "CircleFragment";

	/**
	 * Host activity saved in onAttach; it is the context for requests, inflation and launches, and
	 * is cast to MainActivity for the private-message icon.
	 */
	private Activity mActivity;

	// 圈子首页顶部标题区域
	private RelativeLayout mTitleLayout;

	private TextView mTitleTv;

	// 圈子首页左上角搜索图标
	private ImageView mSearchImg;

	// 圈子首页右上角私信图标
	private ImageView mPrivateImg;

	// 创建新圈子
	private LinearLayout mCreateCircleLayout;

	// 可下拉刷新的ScrollView
	private PullToRefreshScrollView mScrollView;

	/**
	 * 我的圈子
	 */
	// 我的圈子item区域
	private LinearLayout mCircleItemLayout;

	// 我的圈子数量
	private TextView mCircleCountTv;

	// 我的圈子容器
	private LinearLayout mCircleContainer;

	/**
	 * 我参与的圈子
	 */
	// 我参与的圈子item区域
	private LinearLayout mPartItemLayout;

	// 我参与的圈子数量
	private TextView mPartCountTv;

	// 我参与的圈子容器
	private LinearLayout mPartContainer;

	/**
	 * 推荐的圈子，不显示
	 */
	// 推荐的圈子item区域
	private LinearLayout mInterestItemLayout;

	// 推荐的圈子容器
	private LinearLayout mInterestContainer;

	/**
	 * 我创建的圈子数据
	 */
	private CircleList mCircleMine;

	/**
	 * 我参与的圈子数据
	 */
	private CircleList mCircleParticipate;

	private ImageLoader mImageLoader = ImageLoader.getInstance();

	/**
	 * Built in initData during onViewCreated, which runs before onActivityCreated sends the
	 * requests, so it exists before any row is displayed.
	 */
	private DisplayImageOptions mOptions;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_circle, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Views must be bound before initData and before any request result arrives, because the
		// result handlers write straight into these fields.
		initViews(view);
		initData();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Requests start here rather than in onCreateView so the views bound in onViewCreated
		// already exist when responses are applied.
		circleMine();
		circleParticipate();
	}

	/**
	 * Binds the shared title bar ids left_img and right_img as the search and private-message
	 * icons, and finds each section's header, count label and container.
	 */
	private void initViews(View view) {
		mTitleLayout = (RelativeLayout) view.findViewById(R.id.title_layout);
		mTitleTv = (TextView) view.findViewById(R.id.title_tv);
		mTitleTv.setText(R.string.collection_circle);
		mTitleTv.setTextColor(Color.parseColor("#ffffff"));
		mSearchImg = (ImageView) view.findViewById(R.id.left_img);
		mSearchImg.setImageResource(R.drawable.ic_search_white);
		mSearchImg.setVisibility(View.VISIBLE);
		mPrivateImg = (ImageView) view.findViewById(R.id.right_img);
		mPrivateImg.setImageResource(R.drawable.ic_private);
		mPrivateImg.setVisibility(View.VISIBLE);
		mCreateCircleLayout = (LinearLayout) view
				.findViewById(R.id.create_circle_layout);
		mScrollView = (PullToRefreshScrollView) view
				.findViewById(R.id.scrollview);
		// Only pull-down refresh is enabled; there is no load-more at the bottom.
		mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mCircleItemLayout = (LinearLayout) view
				.findViewById(R.id.my_circle_item_layout);
		mCircleCountTv = (TextView) view.findViewById(R.id.my_circle_count_tv);
		mCircleContainer = (LinearLayout) view
				.findViewById(R.id.my_circle_container);
		mPartItemLayout = (LinearLayout) view
				.findViewById(R.id.my_part_circle_item_layout);
		mPartCountTv = (TextView) view.findViewById(R.id.my_part_circle_count_tv);
		mPartContainer = (LinearLayout) view
				.findViewById(R.id.part_circle_container);
		mInterestItemLayout = (LinearLayout) view
				.findViewById(R.id.interest_circle_item_layout);
		mInterestItemLayout.setVisibility(View.GONE);
		mInterestContainer = (LinearLayout) view
				.findViewById(R.id.interest_circle_container);

		// Must run after every view above is found, since it sets a listener on each of them.
		initEvents();
	}

	private void initData() {
		// Uses the same default avatar while loading, for an empty URI and on failure; memory and
		// disk caching mean rows rebuilt on each header toggle do not download images again.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ig_profile_photo_default)
				.showImageForEmptyUri(R.drawable.ig_profile_photo_default)
				.showImageOnFail(R.drawable.ig_profile_photo_default)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	private void initEvents() {
		mSearchImg.setOnClickListener(this);
		mPrivateImg.setOnClickListener(this);
		mCreateCircleLayout.setOnClickListener(this);
		mCircleItemLayout.setOnClickListener(this);
		mPartItemLayout.setOnClickListener(this);
		mInterestItemLayout.setOnClickListener(this);
		mScrollView.setOnRefreshListener(this);
	}

	/**
	 * 我的圈子列表接口
	 */
	private void circleMine() {
		// A new RequestUtils is created per call with this fragment as listener; the result is
		// told apart from the participate request only by the Api id passed here.
		RequestUtils requestUtils = new RequestUtils(mActivity, this, Api.API_CIRCLE_MINE, RequestMethod.POST);
		requestUtils.getData();
	}

	/**
	 * 我参与的圈子列表接口
	 */
	private void circleParticipate() {
		RequestUtils requestUtils = new RequestUtils(mActivity, this, Api.API_CIRCLE_PARTICIPATE, RequestMethod.POST);
		requestUtils.getData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 添加新圈子
		case R.id.create_circle_layout:
			CommonUtils.launchActivity(mActivity, ContactSelectActivity.class);
			break;
		// 我创建的圈子
		case R.id.my_circle_item_layout:
			// Toggles the section: if it is open, the rows are dropped and it is hidden; otherwise
			// the rows are rebuilt from the cached mCircleMine, and nothing happens if that cache
			// is still null.
			if (mCircleContainer.getVisibility() == View.VISIBLE) {
				mCircleContainer.removeAllViews();
				mCircleContainer.setVisibility(View.GONE);
			} else {
				circleMineDisplay();
			}
			break;
		// 我参与的圈子
		case R.id.my_part_circle_item_layout:
			if (mPartContainer.getVisibility() == View.VISIBLE) {
				mPartContainer.removeAllViews();
				mPartContainer.setVisibility(View.GONE);
			} else {
				circleParticipateDisplay();
			}
			break;
		// 圈子首页左上角搜索图标
		case R.id.left_img:
			CommonUtils.launchActivity(mActivity, SearchActivity.class);
			break;
		// 圈子首页右上角私信图标
		case R.id.right_img:
			((MainActivity) mActivity).handlePrivateImg();
			break;
		}
	}

	@Override
	public void loginStateChangeImpl(boolean isLogin) {
		// Logging in reloads both sections; logging out clears the caches and views so the
		// previous user's circles are not shown.
		if (isLogin) {
			circleMine();
			circleParticipate();
		} else {
			resetDisplay();
		}
	}

	@Override
	public void refreshDataImpl(String page) {
		// Reacts only when the page name equals this class's simple name, "CircleFragment";
		// refresh requests for other pages are ignored.
		if (CircleFragment.class.getSimpleName().equals(page)) {
			circleMine();
			circleParticipate();
		}
	}

	@Override
	public void onRequestCompleteListener(BaseEntity entity, int whichRequest) {
		// Only Response results are handled; anything else, including null, is dropped without
		// touching the views.
		if (null != entity && entity instanceof Response) {
			Response response = (Response) entity;
			switch (whichRequest) {
			// 我的圈子列表返回数据
			case Api.API_CIRCLE_MINE:
				circleMineBack(response);
				break;
			// 我参与的圈子列表返回数据
			case Api.API_CIRCLE_PARTICIPATE:
				circleParticipateBack(response);
				break;
			}
		}
	}

	@Override
	public void onRequestFailListener(Throwable t, int errorNo, String strMsg,
			int whichRequest) {
		// Stops the refresh indicator and shows the failed section as empty with " (0)", but
		// leaves the cached list in place, so tapping the header afterwards redraws the previously
		// loaded rows.
		mScrollView.onRefreshComplete();
		switch (whichRequest) {
		// 我创建的圈子
		case Api.API_CIRCLE_MINE:
			mCircleContainer.removeAllViews();
			mCircleContainer.setVisibility(View.GONE);
			mCircleCountTv.setText(" (0)");
			break;
		// 我参与的圈子
		case Api.API_CIRCLE_PARTICIPATE:
			mPartContainer.removeAllViews();
			mPartContainer.setVisibility(View.GONE);
			mPartCountTv.setText(" (0)");
			break;
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Both lists are reloaded on pull; the first of the two callbacks to arrive ends the
		// refresh indicator.
		circleMine();
		circleParticipate();
	}

	/**
	 * 我创建的圈子列表返回数据
	 * 
	 * @param response
	 */
	private void circleMineBack(Response response) {
		// Ends the pull-to-refresh indicator whether or not the result carries a list.
		mScrollView.onRefreshComplete();
		CircleList circleList = (CircleList) response.getResult();
		// A null result empties the section but does not clear mCircleMine, so the last good data
		// can still be shown from the header toggle.
		if (null == circleList) {
			mCircleContainer.removeAllViews();
			mCircleContainer.setVisibility(View.GONE);
			mCircleCountTv.setText(" (0)");
		} else {
			mCircleMine = circleList;
			circleMineDisplay();
		}
	}

	/**
	 * 填充我创建的圈子列表数据
	 */
	private void circleMineDisplay() {
		// With no cached data this does nothing, so the section keeps whatever state it is in.
		if (null != mCircleMine) {
			LogUtils.i(TAG, "circleMine->" + mCircleMine);
			List<CircleList.CircleItem> circleItems = mCircleMine.getList();
			// Existing rows are removed before adding, so repeated refreshes never duplicate rows;
			// for example, three items give the label " (3)" and three rows, while an empty or
			// null list hides the section with " (0)".
			if (null != circleItems && !circleItems.isEmpty()) {
				mCircleContainer.removeAllViews();
				mCircleContainer.setVisibility(View.VISIBLE);
				mCircleCountTv.setText(" (" + circleItems.size() + ")");
				for (final CircleList.CircleItem circleItem : circleItems) {
					LinearLayout itemLayout = (LinearLayout) LayoutInflater
							.from(mActivity).inflate(R.layout.circle_item_layout, null);
					RoundedImageView headImg = (RoundedImageView) itemLayout.findViewById(R.id.head_img);
					TextView nameTv = (TextView) itemLayout.findViewById(R.id.name_tv);
					String photo = circleItem.getPhoto();
					// When the item has no photo, displayImage is skipped, so the avatar keeps
					// whatever drawable the row layout defines rather than the mOptions
					// placeholder.
					if (!CommonUtils.isNull(photo)) {
						mImageLoader.displayImage(photo, headImg, mOptions);
					}
					// The string concatenation makes a null name appear as the text "null" rather
					// than throwing.
					nameTv.setText(circleItem.getName() + "");
					// circleItem is final in the loop, so each row's listener captures its own
					// item.
					itemLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							LogUtils.i(TAG, "click circle item->" + String.valueOf(circleItem));
							launchCircleChat(circleItem);
						}
					});
					mCircleContainer.addView(itemLayout);
				}
			} else {
				mCircleContainer.removeAllViews();
				mCircleContainer.setVisibility(View.GONE);
				mCircleCountTv.setText(" (0)");
			}
		}
	}

	/**
	 * 我参与的圈子列表返回数据
	 * 
	 * @param response
	 */
	private void circleParticipateBack(Response response) {
		// Mirrors circleMineBack for the joined-circles section, using the participate fields and
		// views.
		mScrollView.onRefreshComplete();
		CircleList circleList = (CircleList) response.getResult();
		if (null == circleList) {
			mPartContainer.removeAllViews();
			mPartContainer.setVisibility(View.GONE);
			mPartCountTv.setText(" (0)");
		} else {
			mCircleParticipate = circleList;
			circleParticipateDisplay();
		}
	}

	/**
	 * 填充我参与的圈子列表数据
	 */
	private void circleParticipateDisplay() {
		// Same steps as circleMineDisplay, applied to mCircleParticipate, mPartContainer and
		// mPartCountTv.
		if (null != mCircleParticipate) {
			LogUtils.i(TAG, "mCircleParticipate->" + mCircleParticipate);
			List<CircleList.CircleItem> circleItems = mCircleParticipate.getList();
			if (null != circleItems && !circleItems.isEmpty()) {
				mPartContainer.removeAllViews();
				mPartContainer.setVisibility(View.VISIBLE);
				mPartCountTv.setText(" (" + circleItems.size() + ")");
				for (final CircleList.CircleItem circleItem : circleItems) {
					LinearLayout itemLayout = (LinearLayout) LayoutInflater
							.from(mActivity).inflate(R.layout.circle_item_layout, null);
					RoundedImageView headImg = (RoundedImageView) itemLayout.findViewById(R.id.head_img);
					TextView nameTv = (TextView) itemLayout.findViewById(R.id.name_tv);
					String photo = circleItem.getPhoto();
					if (!CommonUtils.isNull(photo)) {
						mImageLoader.displayImage(photo, headImg, mOptions);
					}
					nameTv.setText(circleItem.getName() + "");
					itemLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							LogUtils.i(TAG, "part click circle item->" + circleItem);
							launchCircleChat(circleItem);
						}
					});
					mPartContainer.addView(itemLayout);
				}
			} else {
				mPartContainer.removeAllViews();
				mPartContainer.setVisibility(View.GONE);
				mPartCountTv.setText(" (0)");
			}
		}
	}

	/**
	 * Clears the caches as well as the views, so after logout the header toggles stay empty until
	 * new data is loaded.
	 */
	private void resetDisplay() {
		mCircleMine = null;
		mCircleParticipate = null;
		mCircleContainer.removeAllViews();
		mCircleContainer.setVisibility(View.GONE);
		mCircleCountTv.setText(" (0)");
		mPartContainer.removeAllViews();
		mPartContainer.setVisibility(View.GONE);
		mPartCountTv.setText(" (0)");
	}

	/**
	 * 跳转到聊天页面
	 * 
	 * @param circleItem
	 *            圈子（名称、ID、节点）
	 */
	private void launchCircleChat(CircleList.CircleItem circleItem) {
		// The chat screen receives the circle's name, id and node as extras and is started from
		// the host activity.
		Intent intent = new Intent(mActivity, CircleChatActivity.class);
		intent.putExtra("title_extra", circleItem.getName());
		intent.putExtra("id_extra", circleItem.getCircleid());
		intent.putExtra("node_extra", circleItem.getNode());
		mActivity.startActivity(intent);
	}

	/**
	 * Fills a grid of nine image views, head_img0 to head_img8 inside the given container, with
	 * the photos in list order. Each used slot is made visible, and slots past the photo count are
	 * left as they are. A null or empty list changes nothing.
	 */
	private void circleAvatarDisplay(LinearLayout container, List<Photo> photos) {
		if (null != photos && !photos.isEmpty()) {
			ImageView[] avatars = new ImageView[9];
			avatars[0] = (ImageView) container.findViewById(R.id.head_img0);
			avatars[1] = (ImageView) container.findViewById(R.id.head_img1);
			avatars[2] = (ImageView) container.findViewById(R.id.head_img2);
			avatars[3] = (ImageView) container.findViewById(R.id.head_img3);
			avatars[4] = (ImageView) container.findViewById(R.id.head_img4);
			avatars[5] = (ImageView) container.findViewById(R.id.head_img5);
			avatars[6] = (ImageView) container.findViewById(R.id.head_img6);
			avatars[7] = (ImageView) container.findViewById(R.id.head_img7);
			avatars[8] = (ImageView) container.findViewById(R.id.head_img8);
			int size = photos.size();
			// Photo i goes to slot i; for example, four photos fill head_img0 to head_img3.
			for (int index = 0; index < size; index ++) {
				avatars[index].setVisibility(View.VISIBLE);
				mImageLoader.displayImage(photos.get(index).getPhoto(), avatars[index], mOptions);
			}
		}
	}
}
