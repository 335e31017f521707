/*
 * Runs the chat screen for one circle: it loads paged history over POST requests, turns it into
 * list entries with time separators, and then subscribes to the circle's live channel through
 * TideChatManager. All entries live in mEntities, which backs ChatAdapter; history batches go in
 * at the top and live messages at the bottom. Subscription starts only after the first history
 * response, a request failure or a send tap, and mSubMessage keeps the first two from doing it
 * twice. Live messages come in through messageDeal and showMessage and reach the list through
 * mHandler. Sending turns a SendMessage into JSON and hands it to TideChatManager.CircleChat.
 */
package com.calberia.cangjiaquan.activity.circle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afinal.http.AjaxParams;
import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshListView;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;
import com.calberia.cangjiaquan.adapter.ChatAdapter;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.ChatEntity;
import com.calberia.cangjiaquan.entity.CircleInfo;
import com.calberia.cangjiaquan.entity.HistoryMessageEntity;
import com.calberia.cangjiaquan.entity.ReceiveMessage;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.entity.SendMessage;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.ParamsUtils;
import com.calberia.cangjiaquan.net.RequestUtils;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.net.UrlAddress.RequestMethod;
import com.calberia.cangjiaquan.utils.ChatUtils;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.GsonUtils;
import com.calberia.cangjiaquan.utils.LogUtils;
import com.calberia.cangjiaquan.utils.Preferences;
import com.calberia.cangjiaquan.utils.ToastUtils;
import com.calberia.cangjiaquan.view.ResizeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

import calberia.cms.chat.TideChatManager;
import calberia.cms.view.ShowMessage;

public class CircleChatActivity extends BaseFragmengActivity implements
		View.OnClickListener, RequestCompleteListener<BaseEntity>,
		ChatUtils.ChatInitListener, ShowMessage, ResizeLayout.OnResizeListener,PullToRefreshBase.OnRefreshListener<ListView>{

	private static final String TAG = "CircleChatActivity";
	private ResizeLayout mRootLayout;

	private Button mSendBtn;// 发送按钮

	private TextView mTitleTv;// 标题文字

	private ImageView mBackImg;// 返回按钮
	
	private ImageView mGroupImg;//群组图片，点击查看群组

	private EditText mContentEdit;// 输入框

	private PullToRefreshListView mListView;// 聊天列表

	private String mUserId;// 用户id

	private String mAccount;// 用户账户

	private ChatAdapter mAdapter;

	private String mNode;// 频道号

	private String mCircleId;// 圈子id

	private String mCircleName;// 圈子name

	private ChatUtils mChatUtils;// 即时通信工具类
	
	private TideChatManager mChatManager;//即时通信管理器

	/**
	 * The what code that mHandler handles, set by showMessage on each message it posts.
	 */
	private static final int CHAT_RECEIVE_MESSAGE = 2;// 接收消息

	private Handler mHandler;
	
	/**
	 * Time of the last separator added for live messages; starting at 0 means the first live
	 * message with a normal epoch-millisecond timestamp gets one.
	 */
	private long mCurrentTime = 0;

	private ArrayList<ChatEntity> mEntities = new ArrayList<ChatEntity>();

	/**
	 * Page value sent with the next history request; "-1" is sent first, and each response then
	 * replaces it with the page the server returns.
	 */
	private int mPage = -1;

	private int mTotal = 0;

	/**
	 * Set once subscription has been started from the history response, a request failure or
	 * send(), so those paths don't call initChat again.
	 */
	private boolean mSubMessage = false;

	//空白区域，点击事件
	private View mBlankLayout;
	
	/**
	 * 滚动到底部
	 */
	private Handler mScrollHandler = new Handler(){
		// Posted with a 100 ms delay after the list changes or the layout resizes, then
		// smooth-scrolls to the bottom of the list.
		public void handleMessage(Message msg) {
			mListView.getRefreshableView()
					.smoothScrollToPosition(mEntities.size());
			super.handleMessage(msg);
		}
	};
	
	private boolean mIsFirstIn = true;//第一次进来
	
	/**
	 * Compares createdate as strings; null messages or null or empty dates compare equal, and
	 * because Collections.sort is stable those keep their relative order.
	 */
	private Comparator<HistoryMessageEntity.HisMessage> mChatEntityComparator = new Comparator<HistoryMessageEntity.HisMessage>() {
		@Override
		public int compare(HistoryMessageEntity.HisMessage para1, HistoryMessageEntity.HisMessage para2) {
			// 按时间升序排序
			int result = 0;
			if (para1 == null || para2 == null) {
				return 0;
			}
			String time1 = para1.getCreatedate();
			String time2 = para2.getCreatedate();
			if (CommonUtils.isNull(time1) || CommonUtils.isNull(time2)) {
				return 0;
			}
			result = time1.compareTo(time2);
			return result;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_circle_chat);
		
		
		
		// Created in onCreate, so handleMessage runs on the main thread whichever thread calls
		// showMessage, and all changes to mEntities from live messages happen there.
		this.mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 更新UI
				super.handleMessage(msg);
				switch (msg.what) {
				case CHAT_RECEIVE_MESSAGE:
					ChatEntity chatEntity = (ChatEntity) msg.obj;
					handleReceiveMessage(chatEntity);
					int type = chatEntity.getType();
					// The input is cleared only when the server echoes our own message back, so
					// text stays in the box if the send never comes back.
					if (type == ChatEntity.TYPE_MESSAGE_SELF) {//自己发送的消息，清空输入框的内容
						mContentEdit.setText("");
					}
					break;
				}
			}
		};
		
		// init must run before the history request because the response handler uses mListView,
		// mAdapter and mChatUtils.
		init();
		
		getHistoryMessage();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on each return to the foreground, for example back from GroupInfoActivity, so the
		// title shows the server's current circle name.
		getCircleInfo();
		
	}
	
	/**
	 * 初始化
	 */
	private void init() {
		// Must come first: the title below and every request use mCircleName, mCircleId and mNode
		// from the intent.
		initData();

		mRootLayout = (ResizeLayout) findViewById(R.id.root_layout);

		mBackImg = (ImageView) findViewById(R.id.left_img);
		mBackImg.setVisibility(View.VISIBLE);
		mBackImg.setImageResource(R.drawable.back_white);

		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mTitleTv.setText(mCircleName);
		
		mGroupImg = (ImageView) findViewById(R.id.right_img);
		mGroupImg.setVisibility(View.VISIBLE);
		mGroupImg.setImageResource(R.drawable.ic_group);

		mContentEdit = (EditText) findViewById(R.id.content_edit);
		mSendBtn = (Button) findViewById(R.id.send_btn);

		mListView = (PullToRefreshListView) findViewById(R.id.list_view);
		
		mBlankLayout = findViewById(R.id.blank_layout);

		initEvents();

		mAdapter = new ChatAdapter(this, mEntities);
		mAdapter.setFromGroupChat(true);
		mListView.setAdapter(mAdapter);

		// initChat and send read the chat init state from this instance.
		mChatUtils = ChatUtils.getInstance(this);
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			mCircleName = intent.getStringExtra("title_extra");
			mCircleId = intent.getStringExtra("id_extra");
			mNode = intent.getStringExtra("node_extra");
		}

		mUserId = Preferences.getUserId(this);

		mAccount = Preferences.getPhone(this);
	}

	private void initEvents() {
		mRootLayout.setOnResizeListener(this);
		mBackImg.setOnClickListener(this);
		mSendBtn.setOnClickListener(this);
		mGroupImg.setOnClickListener(this);

		mBlankLayout.setOnClickListener(this);
		
		mContentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The send button is enabled only while the input has at least one character.
				if (s != null && s.length() > 0) {
					mSendBtn.setEnabled(true);
				} else {// 输入字数为空，为无效状态
					mSendBtn.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mListView.setOnRefreshListener(this);
	}
	
	/**
	 * 获取圈子信息
	 */
	private void getCircleInfo(){
		AjaxParams params = ParamsUtils.getCircleInfoParams(mCircleId);

		// This activity is both the context and the listener, so the result arrives in
		// onRequestCompleteListener with whichRequest API_CIRCLE_INFO.
		RequestUtils utils = new RequestUtils(this, this,
				Api.API_CIRCLE_INFO, params,
				RequestMethod.POST);
		utils.setShowDialog(false);
		utils.getData();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_btn:
			send();
			break;
		case R.id.left_img:
			finish();
			break;
		case R.id.blank_layout://空白区域，隐藏键盘和空白区域
			mBlankLayout.setVisibility(View.GONE);
			CommonUtils.hideSoftKeybord(this);
			break;
		case R.id.right_img:
			//群组信息
			GroupInfoActivity.startActivity(this, mCircleId);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestCompleteListener(BaseEntity t, int whichRequest) {

		// Results that are not a Response are ignored; the single-chat history id is handled the
		// same way as circle history.
		if (t != null && t instanceof Response) {
			Response mResponse = (Response) t;
			switch (whichRequest) {
			case Api.API_CIRCLE_HISTORY_MESSAGE:
			case Api.API_SINGLE_HISTORY_MESSAGE:
				circleHistoryMessageBack(mResponse);
				break;
			case Api.API_CIRCLE_INFO:
				handleCircleInfoBack(mResponse);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Any failed request, history or circle info, ends the pull-to-refresh spinner and starts the
	 * subscription if it hasn't started, so live chat still works when history fails.
	 */
	@Override
	public void onRequestFailListener(Throwable e, int errorNo, String strMsg,
			int whichRequest) {
		mListView.onRefreshComplete();
		if (!mSubMessage) {
			mSubMessage = true;
			initChat();
		}
	}

	@Override
	public void OnResize(int w, int h, int oldw, int oldh) {
		// Scrolls to the bottom after each resize; a taller layout is read as the keyboard
		// closing, and any other change, equal height included, as it opening, which shows the
		// blank overlay that hides the keyboard when tapped.
		mScrollHandler.sendEmptyMessageDelayed(0, 100);
		
		LogUtils.i(TAG, "h,oldh->"+h+","+oldh);
		if(h>oldh){
			LogUtils.i(TAG, "键盘收起");
			mBlankLayout.setVisibility(View.GONE);
		}else{
			LogUtils.i(TAG, "键盘打开");
			mBlankLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 处理圈子信息返回结果
	 * @param response
	 */
	private void handleCircleInfoBack(Response response){
		// Assumes the parsed result for this request is a CircleInfo.
		CircleInfo circleInfo = (CircleInfo) response.getResult();
		if(circleInfo!=null){
			mTitleTv.setText(circleInfo.getName()+"");
		}
	}

	// ////////////////////////////////////聊天 订阅所需代码//////////////////////////////////////////////////////////
	/**
	 * 初始化聊天
	 */
	private void initChat() {
		// When not logged in nothing happens and mChatManager stays null, so the next send tap
		// tries again.
		boolean isLogin = Preferences.isLogin(this);
		if (isLogin) {
			// If chat is not yet initialised, initChat is passed this as the listener, and
			// initChatSuccess then subscribes.
			boolean initResult = mChatUtils.getInitResult();
			if (initResult) {// 已经初始化过
				LogUtils.i(TAG, "已经初始化过。。。");
				subMessage();
			} else {
				LogUtils.i(TAG, "未初始化过，重新初始化。。。");
				mChatUtils.initChat(this);
			}
		}
	}

	/**
	 * 订阅消息
	 */
	public void subMessage() {

		// Registers this activity as the callback, so incoming messages arrive in messageDeal; if
		// subMessage throws, the error is only printed and mChatManager is still set.
		mChatManager = TideChatManager.getInstance();
		
		mChatManager.setCallBack(this);
		
		try {
			// 订阅频道消息
			LogUtils.i(TAG, "subMessage mNode->"+mNode);
			mChatManager.subMessage(mNode);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initChatFail() {

	}

	@Override
	public void initChatSuccess() {
		subMessage();
	}


	/**
	 * 发送消息
	 */
	private void send() {
	
		boolean isInit = mChatUtils.getInitResult();
		// When the chat isn't initialized or not yet subscribed, pressing send only starts that.
		// This message isn't sent, and the text stays in the input box.
		if (!isInit || null == mChatManager) {// 未初始化
			mSubMessage = true;
			initChat();
		} else {
			String content = mContentEdit.getText().toString();
			if (CommonUtils.isNull(content)) {
				ToastUtils.displayToast(this, "请输入聊天内容...");
				return;
			}
			
			JSONObject messageJson = getMessageJson(content);
			// org.json's NULL.equals returns true for null, so when getMessageJson fails and
			// returns null nothing is sent.
			if (!JSONObject.NULL.equals(messageJson)) {
				LogUtils.i(TAG, "群聊 json->" + messageJson.toString());
				// The input is not cleared here; see the echo handling in mHandler.
				mChatManager.CircleChat(messageJson, mNode);//圈子聊天
				LogUtils.i(TAG, "send time->"+System.currentTimeMillis());
			}
		}
	}

	/**
	 * 获取消息JSON
	 * 
	 * @param content
	 * @return
	 */
	public JSONObject getMessageJson(String content) {
		SendMessage message = new SendMessage();
		message.setPhone(Preferences.getNick(this));
		message.setUser(mUserId);
		message.setAvatar(Preferences.getPhoto(this));
		message.setBody(content);
		message.setCircle_id(mCircleId);

		// Serialised with Gson and parsed back because CircleChat takes a JSONObject; on a
		// JSONException the method returns null.
		String messageStr = GsonUtils.getInstance().toJson(message);
		JSONObject object = null;
		try {
			object = new JSONObject(messageStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return object;
	}

	@Override
	public void messageDeal(JSONObject msgJson, int type) {
		if (msgJson != null && !JSONObject.NULL.equals(msgJson)) {
			LogUtils.i(TAG, "type,receive message->"+type+","+msgJson.toString());
			// Only message types 5 and 6 reach showMessage; every other type is ignored.
			switch (type) {
			case 5:// 圈子聊天消息格式
			case 6:// 圈子聊天消息格式
				showMessage(msgJson,type);
				break;
			default:
				break;
			}
		}

	}

	@Override
	public void singleMessage(String from, String body) {
	}

	public void showMessage(JSONObject msg,int type) {
		
		// When the message parses to null or is a duplicate, this pooled Message is never sent.
		Message message = Message.obtain();
		
		ReceiveMessage receiveMessage = GsonUtils.getInstance().fromJson(
				msg.toString(), ReceiveMessage.class);
		LogUtils.i(TAG, "showMessage receive message->" + receiveMessage);
		if (receiveMessage != null) {
			if(isMessageExist(receiveMessage)){
				return;
			}
			ChatEntity chatEntity = new ChatEntity();
			chatEntity.setReceiveMessage(receiveMessage);
			
			String userId = receiveMessage.getUser();
			// The sender id decides the entry type; a self message also makes mHandler clear the
			// input.
			if (mUserId.equals(userId)) {// 接收自己发送的信息
				chatEntity.setType(ChatEntity.TYPE_MESSAGE_SELF);
			}else{
				chatEntity.setType(ChatEntity.TYPE_MESSAGE_OTHERS);
			}
			message.obj = chatEntity;
			message.what = CHAT_RECEIVE_MESSAGE;
			
			mHandler.sendMessage(message);
		}

	}
	
	/**
	 * 判断是否已经存在了消息
	 * @param newMessage
	 * @return
	 */
	private boolean isMessageExist(ReceiveMessage newMessage){
		// Checks only the last entry: it counts as a duplicate when that entry is from history and
		// has the same body. Example: history ends with "hi"; a live "hi" is dropped; after a live
		// "ok", another "hi" is kept because the last entry is no longer history.
		boolean isExist = false;
		if(mEntities == null || mEntities.isEmpty()){
			return isExist;
		}
		
		ChatEntity lastChatEntity = mEntities.get(mEntities.size()-1);
		// A time separator at the end has no ReceiveMessage, so nothing matches and the message is
		// kept.
		ReceiveMessage lastMessage = lastChatEntity.getReceiveMessage();
		
		//比较消息内容
		if(lastMessage != null && newMessage.getBody().equals(lastMessage.getBody()) && lastMessage.isHistory()){
			isExist = true;
		}
		
		return isExist;
	}

	/**
	 * 处理接收到的聊天消息
	 * @param chatEntity
	 */
	private void handleReceiveMessage(ChatEntity chatEntity) {
		LogUtils.i(TAG, "接收到的消息->"+chatEntity);
		
		// Falls back to now when the timestamp is missing or not a number; the live timestamp is
		// used as-is, while history dates are multiplied by 1000.
		long time = System.currentTimeMillis();
		ReceiveMessage receiveMessage = chatEntity.getReceiveMessage();
		if(receiveMessage!=null){
			try {
				time = Long.parseLong(receiveMessage.getTimestamp());
			} catch (Exception e) {
				time = System.currentTimeMillis();
			}
		}
		
		// 900 * 100 = 90,000 ms. Example: last separator at 1,000,000; a message at 1,050,000 (gap
		// 50,000) gets none; one at 1,095,000 (gap 95,000) gets a separator and moves
		// mCurrentTime.
		if(time-mCurrentTime>=900 * 100){//距离上一条超过1.5分钟
			mCurrentTime = time;
			ChatEntity timeChatEntity = createTimeChatEntity(time);
			mEntities.add(timeChatEntity);
		}
		
		mEntities.add(chatEntity);
		mAdapter.notifyDataSetChanged();

		mScrollHandler.sendEmptyMessageDelayed(0, 100);// 滚动到底部
	}
	
	/**
	 * 创建时间信息实体
	 * @param currentTime
	 * @return
	 */
	private ChatEntity createTimeChatEntity(long currentTime){
		ChatEntity chatEntity = new ChatEntity();
		chatEntity.setType(ChatEntity.TYPE_TIME);
		chatEntity.setTime(currentTime);
		return chatEntity;
	}

	//////////////////////////////////// 圈子历史消息记录//////////////////////////////////////////////////////////

	/**
	 * 获取圈子消息历史消息
	 */
	private void getHistoryMessage() {
		// The page goes as a string, "-1" on the first call, then whatever the last response
		// returned.
		AjaxParams params = ParamsUtils.getCircleHistoryMessageParams(
				mPage + "", mCircleId);

		RequestUtils utils = new RequestUtils(this, this,
				Api.API_CIRCLE_HISTORY_MESSAGE, params,
				RequestMethod.POST);
		utils.setShowDialog(false);
		utils.getData();
	}

	/**
	 * 处理圈子历史消息
	 * @param rMessage
	 */
	private void circleHistoryMessageBack(Response rMessage) {
		// Ends the pull-to-refresh spinner whether or not the response has a result.
		mListView.onRefreshComplete();
		HistoryMessageEntity entity = (HistoryMessageEntity) rMessage
				.getResult();
		if (entity != null) {
			mPage = entity.getPage();
			mTotal = entity.getTotal();
			ArrayList<HistoryMessageEntity.HisMessage> messages = entity.getList();
			if(messages!=null && !messages.isEmpty()){
				addMessages(messages);
			}

			// Subscribing waits for the first history response, or the first send tap, so that
			// live messages are added after the history. Later pages don't subscribe again.
			if (!mSubMessage) {
				mSubMessage = true;
				initChat();
			}
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Requests the page held in mPage; addMessages puts the returned messages at the top of
		// the list.
		getHistoryMessage();
	}

	/**
	 * 添加消息
	 * @param hisMessages
	 */
	private void addMessages(ArrayList<HistoryMessageEntity.HisMessage> hisMessages) {
		if(hisMessages==null || hisMessages.isEmpty()){
			return;
		}
		//对时间进行排序
		Collections.sort(hisMessages, mChatEntityComparator);

		// Starts at 0 for every batch, so each batch begins with a separator; it is separate from
		// mCurrentTime and ignores entries already in the list.
		long originTime = 0;
		long time =0;

		ArrayList<ChatEntity> tempEntities = new ArrayList<ChatEntity>();

		String currentUserId = Preferences.getUserId(this);
		String userId;
		for (HistoryMessageEntity.HisMessage hisMessage : hisMessages) {
			time = System.currentTimeMillis();
			if(hisMessage!=null){
				try {
					// createdate is taken as seconds and turned into milliseconds; unparsable
					// values use now.
					time = Long.parseLong(hisMessage.getCreatedate())*1000;
				} catch (Exception e) {
					time = System.currentTimeMillis();
				}
			}
			// Example: createdate "1000" gives 1,000,000 ms and a separator; "1060" (gap 60,000)
			// gets none; "1100" (gap 100,000 from 1,000,000) gets one.
			if(time-originTime>=900 * 100){//创建时间与上一条超过1.5分钟
				originTime = time;
				ChatEntity timeChatEntity = createTimeChatEntity(time);
				tempEntities.add(timeChatEntity);
			}
			
			ChatEntity chatEntity = new ChatEntity();

			userId = hisMessage.getUser_id();
			// The user id is read again from Preferences here, not taken from mUserId.
			if(currentUserId.equals(userId)){
				chatEntity.setType(ChatEntity.TYPE_MESSAGE_SELF);
			}else{
				chatEntity.setType(ChatEntity.TYPE_MESSAGE_OTHERS);
			}
			
			ReceiveMessage receiveMessage = new ReceiveMessage();
			receiveMessage.setAvatar(hisMessage.getPhoto());
			receiveMessage.setBody(hisMessage.getBody());
			receiveMessage.setUser(hisMessage.getUser_id());
			receiveMessage.setTimestamp(hisMessage.getCreatedate());
			receiveMessage.setFrom(hisMessage.getNick());
			// Marks the entry as history so isMessageExist can drop a live copy of the last
			// history message.
			receiveMessage.setHistory(true);

			chatEntity.setReceiveMessage(receiveMessage);
			tempEntities.add(chatEntity);
		}
		
		if (mEntities == null) {
			mEntities = new ArrayList<ChatEntity>();
		}

		// The whole batch goes in at index 0 unless every one of its entries is already in the
		// list by ChatEntity.equals.
		if (tempEntities != null && !tempEntities.isEmpty() && !mEntities.containsAll(tempEntities)) {
			mEntities.addAll(0, tempEntities);
		}

		mAdapter.notifyDataSetChanged();
		
		// Only the first batch jumps the list to the end; later pages don't call setSelection.
		if(mIsFirstIn){
			mIsFirstIn = false;
			mListView.getRefreshableView().setSelection(mEntities.size())  ;
		}
	}

}
