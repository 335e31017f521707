package com.calberia.cangjiaquan.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afinal.http.AjaxParams;
import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshListView;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragment;
import com.calberia.cangjiaquan.activity.auction.AuctioningChatActivity;
import com.calberia.cangjiaquan.activity.circle.SingleChatActivity;
import com.calberia.cangjiaquan.adapter.MessageListAdapter;
import com.calberia.cangjiaquan.entity.Auction;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.MessageList;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.entity.SingleSendMessage;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.ParamsUtils;
import com.calberia.cangjiaquan.net.RequestUtils;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.net.UrlAddress.RequestMethod;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.GsonUtils;
import com.calberia.cangjiaquan.utils.LogUtils;
import com.calberia.cangjiaquan.utils.SingleChatUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class FriendsMessageFragment extends BaseFragment implements
		RequestCompleteListener<BaseEntity>, PullToRefreshBase.OnRefreshListener<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener,AdapterView.OnItemClickListener {

	private static final String TAG = "FriendsMessageFragment";
	/**消息记录集合*/
	private ArrayList<MessageList.Message> mMessages = new ArrayList<MessageList.Message>();
	private MessageListAdapter mAdapter;
	private PullToRefreshListView mListView;
	private Activity mActivity;
	private int mPage = 1;
	/** 空白提示布局 */
	private View mEmptyView;
	/**消息数目广播*/
	private MessageNumReceiver mMessageNumReceiver;
	private IntentFilter mMessageNumFilter;
	/**消息排序器*/
	private Comparator<MessageList.Message> mMessageComparator= new Comparator<MessageList.Message>() {

		@Override
		public int compare(MessageList.Message entity1,
				MessageList.Message entity2) {
			int res = 0;
			if(null == entity1||null == entity2   )
				return res;
			long timestamp1= entity1.getTimeStamp();   
			long timestamp2 = entity2.getTimeStamp(); 
			if( timestamp1> timestamp2)   
			{   
				res = -1 ;//timestamp1大于timestamp2，降序排序 
			}   
			else if( timestamp1== timestamp2)   
			{   
				res = 0 ;//大家的timestamp都相同   
			}   
			else   
			{   
				res = 1 ;//timestamp1小于timestamp2   
			}
			return res;
		}
	};
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		registerMessageNumReceiver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_friends_message,
				container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initDisplay();
		LogUtils.i(TAG, "onActivityCreated");
	}

	@Override
	public void onResume() {
		LogUtils.i(TAG, "onResume");
		super.onResume();
		mPage = 1;
		getMessagList();
	}

	/** 初始化布局 */
	private void initViews(View view) {
		mListView = (PullToRefreshListView) view.findViewById(R.id.list_view);
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		
		mEmptyView = LayoutInflater.from(mActivity).inflate(
				R.layout.empty_layout, null);
		((TextView) mEmptyView.findViewById(R.id.empty_tv)).setText("您还没有聊天消息");
		((ImageView) mEmptyView.findViewById(R.id.empty_img))
				.setImageResource(R.drawable.ic_message_empty);
		mListView.getRefreshableView().setEmptyView(mEmptyView);

		initEvents();
	}

	/** 初始化事件 */
	private void initEvents() {
		mListView.setOnRefreshListener(this);
		mListView.setOnLastItemVisibleListener(this);
		mListView.setOnItemClickListener(this);
	}

	/**
	 * 初始化显示数据
	 */
	private void initDisplay() {
		mAdapter = new MessageListAdapter(mActivity, mMessages);
		mListView.setAdapter(mAdapter);
	}
	
	/**
	 * 获取消息记录
	 */
	private void getMessagList() {
		AjaxParams params = ParamsUtils.getMessageListParams(String.valueOf(mPage));
		RequestUtils requestUtils = new RequestUtils(mActivity, this,
				Api.API_MESSAGE_LIST, params,
				RequestMethod.POST);
		requestUtils.getData();
	}

	@Override
	public void loginStateChangeImpl(boolean isLogin) {
		//登录状态改变
		if (isLogin) {
			getMessagList();
		} else {
			mMessages.clear();
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void refreshDataImpl(String page) {
		//消息列表数据刷新
		if(FriendsMessageFragment.class.getSimpleName().equals(page)){
			mPage = 1;
			getMessagList();
		}
	}
	
	@Override
	public void onRequestCompleteListener(BaseEntity entity, int whichRequest) {
		if (null == entity || !(entity instanceof Response))
			return;
		Response response = (Response) entity;
		switch (whichRequest) {
		//拉取消息
		case Api.API_MESSAGE_LIST:
			handleMessageBack(response);
			break;
		}
	}

	@Override
	public void onRequestFailListener(Throwable t, int errorNo, String strMsg,
			int whichRequest) {
		mListView.onRefreshComplete();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		mPage = 1;
		getMessagList();
	}

	@Override
	public void onLastItemVisible() {
		getMessagList();
	}
	/**
	 * 处理返回消息
	 * @param response 响应实体
	 */
	private void handleMessageBack(Response response) {
		mListView.onRefreshComplete();
		MessageList messageList = (MessageList) response.getResult();
		if(null != messageList){
		ArrayList<MessageList.Message> list = messageList.getList();
		if(null == list||list.isEmpty()) return;
		if(mPage<=1){
			mMessages.clear();
		}
		mMessages.addAll(list);
		mAdapter.notifyDataSetChanged();
		mPage++;
		if(list.size()<20){
			mListView.onLoadComplete(false);
		}else{
			mListView.onLoadComplete(true);
		}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		 MessageList.Message message=(MessageList.Message) ((Adapter)parent.getAdapter()).getItem(position);
		 if(null != message){
			 String type=message.getType();
			 if(!CommonUtils.isNull(type)){
				
				 if("5".equals(type)){
					 //单聊
					 launchSingleGroupChat(message);
				 }else if("6".equals(type)){
					 //团聊
					 launchSingleGroupChat(message);
				 }else {
					//竞拍文聊
					launchAuctionChat(message);
				 }
			 	}
		 }
	}
	/**直接启动单聊团聊Activity*/
	private void launchSingleGroupChat(MessageList.Message message){
		Intent intent = new Intent(mActivity, SingleChatActivity.class);
		intent.putExtra("title_extra",message.getName());
		intent.putExtra("phone_extra",message.getPhone());
		mActivity.startActivity(intent);
	}
	/**直接启动竞拍文聊Activity*/
	private void launchAuctionChat(MessageList.Message message){
		Auction auction= new Auction();
		auction.setId(message.getId());
		auction.setName(message.getName());
		auction.setJid(message.getNode());
		
		Bundle bundle = new Bundle();
		bundle.putSerializable("auction", auction);

		CommonUtils.launchActivity(mActivity,
				AuctioningChatActivity.class, bundle);
	}
	
	/**注册消息数目广播接收器*/
	private void registerMessageNumReceiver() {
		mMessageNumReceiver = new MessageNumReceiver();
		mMessageNumFilter = new IntentFilter();
		mMessageNumFilter.addAction("message_num_action");
		mActivity.registerReceiver(mMessageNumReceiver, mMessageNumFilter, SingleChatUtils.CHAT_PERMISSION, null);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		unregisterMessageNumReceiver();
	}

	/**反注册消息数目广播接收器*/
	private void unregisterMessageNumReceiver() {
		if (null != mMessageNumReceiver) {
			mActivity.unregisterReceiver(mMessageNumReceiver);
		}
	}

	
	
	/**更新消息数目*/
	private void updateNumDisplay(String phone,boolean isClear,String message) {
		if (null == mAdapter||null == mMessages ||mMessages.isEmpty()|| CommonUtils.isNull(phone))
			return;
		for (Iterator<MessageList.Message> lterator = mMessages.iterator(); lterator
				.hasNext();) {
			MessageList.Message item = lterator.next();
			String jid = item.getPhone();
			if (phone.equals(jid)) {
				if(!isClear){
				int count = 0;
				try {
					count =Integer.parseInt(item.getCount())+1;
				} catch (Exception e) {
				}
				item.setCount(count+"");
				//设置最后一条消息内容
				if(CommonUtils.isJsonFormat(message)){
					SingleSendMessage singleSendMessage=GsonUtils.getInstance().fromJson(message, SingleSendMessage.class);
					if(null !=singleSendMessage){
						item.setBody(singleSendMessage.getMessage());
						item.setCreatedate(CommonUtils.parseCurrentTime(System.currentTimeMillis()));
						item.setTimeStamp(System.currentTimeMillis());
					}
				}
				}else{
					//设置最后一条消息内容
					if(CommonUtils.isJsonFormat(message)){
						SingleSendMessage singleSendMessage=GsonUtils.getInstance().fromJson(message, SingleSendMessage.class);
						if(null !=singleSendMessage){
							item.setBody(singleSendMessage.getMessage());
							item.setCreatedate(CommonUtils.parseCurrentTime(System.currentTimeMillis()));
							item.setTimeStamp(System.currentTimeMillis());
						}
					}
					item.setCount("0");
				}
				Collections.sort(mMessages,mMessageComparator);
				mAdapter.notifyDataSetChanged();
				return;
			}
		}
	}

	/**消息通知广播接收器*/
	private class MessageNumReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String phone = intent.getStringExtra("phone_extra");
			String message = intent.getStringExtra("message_extra");
			boolean isClear=intent.getBooleanExtra("clear_count_extra", false);
			if ("message_num_action".equals(action)) {
				// 新消息通知
				LogUtils.i(TAG, "MESSAGE_NUM_ACTION，phone->" + phone);
				updateNumDisplay(phone,isClear,message);
			}
		}
	}
}
