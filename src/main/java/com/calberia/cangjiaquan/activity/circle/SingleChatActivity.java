/*
 * A one-to-one chat screen that shows the conversation with the friend whose phone number comes in
 * the launching intent. Past messages come from the server, once at start and again on each
 * pull-to-refresh. Each batch is sorted by createdate and put at the top of the list, with time
 * headers. Typed text is sent through TideChatManager, and incoming messages arrive from a
 * broadcast receiver that keeps only those for this friend. Outgoing and incoming messages both go
 * through showMessage, which posts to mHandler; handleReceiveMessage then appends them to
 * mEntities, which is the list the adapter reads, and may ask mScrollHandler to scroll down.
 */
package com.calberia.cangjiaquan.activity.circle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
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
import com.calberia.cangjiaquan.activity.home.MainActivity;
import com.calberia.cangjiaquan.adapter.ChatAdapter;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.ChatEntity;
import com.calberia.cangjiaquan.entity.CircleInfo;
import com.calberia.cangjiaquan.entity.HistoryMessageEntity;
import com.calberia.cangjiaquan.entity.HistoryMessageEntity.HisMessage;
import com.calberia.cangjiaquan.entity.ReceiveMessage;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.entity.SingleSendMessage;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.ParamsUtils;
import com.calberia.cangjiaquan.net.RequestUtils;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.net.UrlAddress.RequestMethod;
import com.calberia.cangjiaquan.service.ChatService;
import com.calberia.cangjiaquan.utils.ActivitiesManager;
import com.calberia.cangjiaquan.utils.ChatUtils;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.GsonUtils;
import com.calberia.cangjiaquan.utils.LogUtils;
import com.calberia.cangjiaquan.utils.Preferences;
import com.calberia.cangjiaquan.utils.SingleChatUtils;
import com.calberia.cangjiaquan.utils.ToastUtils;
import com.calberia.cangjiaquan.view.ResizeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

import calberia.cms.chat.TideChatManager;

/**
 * 单聊页面
 * */
public class SingleChatActivity extends BaseFragmengActivity implements View.OnClickListener,RequestCompleteListener<BaseEntity>, ChatUtils.ChatInitListener, ResizeLayout.OnResizeListener, PullToRefreshBase.OnRefreshListener<ListView>{
	private static final String TAG = "SingleChatActivity";
	
	/**
	 * The what value for messages posted to mHandler that carry a new ChatEntity to append.
	 */
	private static final int CHAT_RECEIVE_MESSAGE = 2;
	
	private ImageView mBackImg;
	
	private TextView mTitleTv;
	
	private EditText mContentEdit;
	
	private Button mSendBtn;
	
	private PullToRefreshListView mListView;
	
	private ResizeLayout mRootLayout;
	
	private View mBlankLayout;
	
	private ChatAdapter mAdapter;//聊天的adapter
	
	private ChatUtils mChatUtils;
	
	/**
	 * Timestamp of the last time header added for a live message; it starts at 0, so the first
	 * live message always gets a header.
	 */
	private long mCurrentTime = 0;
	
	/**
	 * The adapter is built on this exact list, so it must be changed in place and followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<ChatEntity> mEntities = new ArrayList<ChatEntity>();
	
	/**
	 * Page value sent with the history request; -100 is used before any response, then it is
	 * replaced by the page the server returns.
	 */
	private int mPage = -100;
	
	private int mTotal = 0;
	
	/**
	 * Stays true until the first history batch is added, so only that batch jumps the list to the
	 * bottom; later pages keep the scroll position.
	 */
	private boolean mIsFirstIn = true;
	
	private String mUserId,mAccount;
	
	private IntentFilter mSingleChatFilter;
	
	private SingleChatReceiver mSingleChatReceiver;
	
	private String mFriendName;
	
	private String mFriendPhone;
	
	private TideChatManager mChatManager;
	
	/**
	 * Set true on down or move and false on up or cancel; while true, new messages do not
	 * auto-scroll the list.
	 */
	private boolean mIsOnTouch = false;//是否按住屏幕不放
	
	private void registerSingleChatReceiver(){
		// Passing CHAT_PERMISSION means only broadcasters holding that permission reach this
		// receiver.
		registerReceiver(mSingleChatReceiver, mSingleChatFilter, SingleChatUtils.CHAT_PERMISSION, null);
	}
	
	private void unregisterSingleChatReceiver(){
		// The field is nulled after unregistering because both onBackPressed and onDestroy call
		// this, and unregistering the same receiver twice throws IllegalArgumentException.
		if(mSingleChatReceiver != null){
			unregisterReceiver(mSingleChatReceiver);
			mSingleChatReceiver = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		unregisterSingleChatReceiver();
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//进入页面时隐藏软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_circle_chat);
		// init must run first, because the history request, the receiver registration and the
		// broadcast all use mFriendPhone, the adapter and the filter that it sets up.
		init();
		getHistoryMessage();
		registerSingleChatReceiver();
		// Broadcasts an empty message for this friend with clear_count_extra set to true.
		sendMessageNumReceiver("");
		handleService();
	}
	
	private void handleService() {
		// Looks the service up by its full class name, so this string must match ChatService's
		// package and name, or the service is started again.
		boolean isRunning = CommonUtils.isServiceWork(this,"com.calberia.cangjiaquan.service.ChatService");
		LogUtils.i(TAG,isRunning ? "ChatService is running" : "ChatService is not running");
		if(!isRunning){
			Intent intent = new Intent(this,ChatService.class);
			startService(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void init() {
		initData();
		mRootLayout = (ResizeLayout) findViewById(R.id.root_layout);
		mBackImg = (ImageView) findViewById(R.id.left_img);
		mBackImg.setVisibility(View.VISIBLE);
		mBackImg.setImageResource(R.drawable.back_white);
		mTitleTv = (TextView)findViewById(R.id.title_tv);
		mTitleTv.setText(mFriendName);
		mContentEdit = (EditText)findViewById(R.id.content_edit);
		mSendBtn = (Button)findViewById(R.id.send_btn);
		mListView = (PullToRefreshListView) findViewById(R.id.list_view);
		mBlankLayout = findViewById(R.id.blank_layout);
		initEvents();
		mAdapter = new ChatAdapter(this,mEntities);
		mAdapter.setFromSingleChat(true);
		mListView.setAdapter(mAdapter);
		
		mChatUtils = ChatUtils.getInstance(this);
		mChatManager = TideChatManager.getInstance();
		
		mSingleChatFilter = new IntentFilter();
		mSingleChatFilter.addAction("single_chat_action");
		// Only created here; it is registered later in onCreate.
		mSingleChatReceiver = new SingleChatReceiver();
	}

	private void initData() {
		Intent intent = getIntent();
		if(intent != null){
			mFriendName = intent.getStringExtra("title_extra");
			mFriendPhone = intent.getStringExtra("phone_extra");
		}
		mUserId = Preferences.getUserId(this);
		mAccount = Preferences.getPhone(this);
	}
	
	private void sendMessageNumReceiver(String message){
		Intent intent = new Intent("message_num_action");
		intent.putExtra("phone_extra", mFriendPhone);
		intent.putExtra("message_extra", message);
		intent.putExtra("clear_count_extra", true);
		sendBroadcast(intent, SingleChatUtils.CHAT_PERMISSION);
	}
	
	private void initEvents() {
		mRootLayout.setOnResizeListener(this);
		mBackImg.setOnClickListener(this);
		mSendBtn.setOnClickListener(this);
		mBlankLayout.setOnClickListener(this);
		mContentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// The send button is enabled only while the field holds at least one character.
				if(s != null && s.length() > 0){
					mSendBtn.setEnabled(true);
				}else{
					mSendBtn.setEnabled(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		mListView.setOnRefreshListener(this);
		mListView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				 switch (action) {
		            case MotionEvent.ACTION_DOWN:
		            	LogUtils.i(TAG, "action down");
		            	mIsOnTouch = true;
		            	break;

		            case MotionEvent.ACTION_UP:
		            	LogUtils.i(TAG, "action up");
		            	mIsOnTouch = false;
		                break;

		            case MotionEvent.ACTION_MOVE:
		            	LogUtils.i(TAG, "action move");
		            	mIsOnTouch = true;
		                break;

		            case MotionEvent.ACTION_CANCEL:
		            	LogUtils.i(TAG, "action cancel");
		            	mIsOnTouch = false;
		                break;
		            case MotionEvent.ACTION_SCROLL:
		            	LogUtils.i(TAG, "action scroll");
		            	break;
				 }
				 // Returning false leaves the event to the list, so scrolling still works; the
				 // listener only records whether a finger is down.
				 return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.blank_layout:
			mBlankLayout.setVisibility(View.GONE);
			CommonUtils.hideSoftKeybord(this);
			break;
		case R.id.send_btn:
			send();
			break;
		
		case R.id.left_img:
			 onBackPressed();
			 break;
		}
	}

	@Override
	public void onRequestCompleteListener(BaseEntity entity, int whichRequest) {
		// Only Response results are handled, and both history request ids share one handler.
		if (entity != null && (entity instanceof Response)){
			Response response = (Response) entity;
			switch (whichRequest) {
			case Api.API_CIRCLE_INFO:
				handleCircleInfoBack(response);
				break;
				
			case Api.API_CIRCLE_HISTORY_MESSAGE:
			case Api.API_SINGLE_HISTORY_MESSAGE:
				circleHistoryMessageBack(response);
			break;
			}
		}
	}

	@Override
	public void onRequestFailListener(Throwable t, int errorNo,String strMsg, int whichRequest) {
		// On any failure the refresh spinner is stopped, so a failed pull does not leave it
		// spinning.
		mListView.onRefreshComplete();
	}
	
	@Override
	public void OnResize(int w, int h, int oldw, int oldh) {
		// A scroll to the end is queued 100 ms later, after the layout has settled at its new
		// height.
		mScrollHandler.sendEmptyMessageDelayed(0, 100);
		LogUtils.i(TAG, "h,oldh->" + h + "," + oldh);
		// A taller layout means the soft keyboard closed. A shorter one means it opened, so the
		// blank overlay is shown, and tapping it hides the keyboard (see onClick).
		if(h > oldh){
			LogUtils.i(TAG, "键盘收起");
			mBlankLayout.setVisibility(View.GONE);
		}else{
			LogUtils.i(TAG, "键盘打开");
			mBlankLayout.setVisibility( View.VISIBLE);
		}
	}
	
	private void handleCircleInfoBack(Response response){
		CircleInfo circleInfo = (CircleInfo) response.getResult();
		if(circleInfo != null){
			mTitleTv.setText(circleInfo.getName() + "");
		}
	}
	
	/**
	 * ChatManager init login 
	 * */
	private void initChat() {
		// Starts chat setup only for a logged-in user whose chat was not already set up; the
		// result comes back through initChatSuccess or initChatFail.
		boolean isLogin = Preferences.isLogin(this);
		if(isLogin){
			boolean initInited = mChatUtils.getInitResult();
			if(initInited){
				LogUtils.i(TAG, "已经初始化过。。。");
			}else{
				LogUtils.i(TAG, "未初始化过，重新初始化。。。");
				mChatUtils.initChat(this);
			}
		}
	}
	
	@Override
	public void initChatSuccess() {

	}

	@Override
	public void initChatFail() {

	}
	
	private void send(){
		// Checks run in a set order: network, then chat setup, then non-empty text. If setup is
		// missing, it is started and this send is dropped, so the user must press send again.
		boolean isNetworkAvailable = CommonUtils.isNetworkAvailable(this);
		if(!isNetworkAvailable){
			ToastUtils.displayToast(this, "请检查您的网络连接");
			return;
		}
		boolean initInited = mChatUtils.getInitResult();
		if(!initInited){
			initChat();
			return;
		}
		String content = mContentEdit.getText().toString();
		if(CommonUtils.isNull(content)){
			ToastUtils.displayToast(this, "请输入聊天内容...");
			return;
		}
		JSONObject json = getMessageJson(content);
		// JSONObject.NULL.equals returns true for a null argument, so this stops the send when
		// getMessageJson failed to build the object.
		if(JSONObject.NULL.equals(json))return;
		boolean sended = mChatManager.SingleChat(mFriendPhone,json.toString());
		if(sended){
			LogUtils.i(TAG, "发送成功...");
			mContentEdit.setText("");
			ReceiveMessage receiveMessage = new ReceiveMessage();
			receiveMessage.setAvatar(Preferences.getPhoto(this));
			receiveMessage.setBody(content);
			receiveMessage.setUser(mUserId);
			receiveMessage.setFrom("我");
			receiveMessage.setTimestamp(String.valueOf(System.currentTimeMillis()));
			// On success the sent text is shown at once as the user's own message, with a
			// millisecond timestamp, and the payload is broadcast with the clear flag.
			showMessage(receiveMessage, true);
			sendMessageNumReceiver(json.toString());
		}else{
			LogUtils.i(TAG, "发送失败... 可能需要重新初始化");
		}
		
		LogUtils.i(TAG, "单聊 mFriendPhone,json->" + mFriendPhone + "," +json.toString());
		
		LogUtils.i(TAG, "send time->" + System.currentTimeMillis());
	}
	
	/**测试聊天性能*/
	public void testSend() {
		// Sends 100 numbered messages in a row and shows and broadcasts each one as send does, but
		// skips the network, setup and empty-text checks.
		for(int i = 0;i < 100;i++){
			JSONObject json = getMessageJson("tester，你好，" + i);
			if(JSONObject.NULL.equals(json))return;
			boolean sended = mChatManager.SingleChat(mFriendPhone,json.toString());
			if(sended){
				LogUtils.i(TAG, "发送成功...");
				mContentEdit.setText("");
				ReceiveMessage receiveMessage = new ReceiveMessage();
				receiveMessage.setAvatar(Preferences.getPhoto(this));
				receiveMessage.setBody("tester，你好，" + i);
				receiveMessage.setUser(mUserId);
				receiveMessage.setFrom("我");
				receiveMessage.setTimestamp(String.valueOf(System.currentTimeMillis()));
				showMessage(receiveMessage, true);
				sendMessageNumReceiver(json.toString());
			}else{
				LogUtils.i(TAG, "发送失败... 可能需要重新初始化");
			}
		}
	}
	
	public JSONObject getMessageJson(String content){
		SingleSendMessage sendMessage = new SingleSendMessage();
		sendMessage.setId(mUserId);
		sendMessage.setAvatar(Preferences.getPhoto(this));
		sendMessage.setMessage(content);
		sendMessage.setNick(Preferences.getNick(this));
		// The timestamp is in whole seconds, for example 125999 ms becomes "125".
		sendMessage.setTimestamp(System.currentTimeMillis() /1000 + "");
		// Serialised with Gson and then parsed into a JSONObject; on a JSONException the method
		// returns null.
		String json = GsonUtils.getInstance().toJson(sendMessage);
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	public void showMessage(ReceiveMessage receiveMessage, boolean isSelf) {
		// A null receiveMessage posts nothing. Otherwise the entity is typed as self or others and
		// handed to mHandler, so the list is changed on the main thread even when the call comes
		// from the receiver.
		Message message = Message.obtain();
		LogUtils.i(TAG, "showMessage receive message->" + receiveMessage);
		if(receiveMessage != null){
			ChatEntity chatEntity = new ChatEntity();
			chatEntity.setReceiveMessage(receiveMessage);
			chatEntity.setType(isSelf ? ChatEntity.TYPE_MESSAGE_SELF : ChatEntity.TYPE_MESSAGE_OTHERS);
			message.obj = chatEntity;
			message.what = CHAT_RECEIVE_MESSAGE;
			mHandler.sendMessage(message);
		}
	}
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CHAT_RECEIVE_MESSAGE:
				ChatEntity chatEntity =  (ChatEntity) msg.obj;
				handleReceiveMessage(chatEntity);
				int type = chatEntity.getType();
				if(type == ChatEntity.TYPE_MESSAGE_SELF){
					// For the user's own messages the input is cleared again once the entity is in
					// the list.
					mContentEdit.setText("");
				}
				break;

			default:
				break;
			}
		}
	};
	
	private Handler mScrollHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// Scrolling to position size(), one past the last index, brings the newest entry into
			// view.
			mListView.getRefreshableView().smoothScrollToPosition(mEntities.size());
			super.handleMessage(msg);
		};
	};
	
	private void handleReceiveMessage(ChatEntity chatEntity) {
		LogUtils.i(TAG, "接收到的消息->" + chatEntity);
		// The message timestamp is used if it parses as a long; otherwise, or when the message is
		// null, the current time is used.
		long  time = System.currentTimeMillis();
		ReceiveMessage message = chatEntity.getReceiveMessage();
		if(message != null){
			try {
				time = Long.parseLong(message.getTimestamp());
			} catch (Exception e) {
				time = System.currentTimeMillis();
			}
		}
		
		// A header is added when at least 90 000 ms have passed since the last one. For example,
		// with mCurrentTime at 100000, a message at 150000 gets no header, while one at 200000
		// gets a header and becomes the new mCurrentTime.
		if(time - mCurrentTime >= 90 * 1000){
			mCurrentTime = time;
			ChatEntity timeChatEntity = createTimeChatEntity(time);
			mEntities.add(timeChatEntity);
		}
		
		mEntities.add(chatEntity);
		mAdapter.notifyDataSetChanged();
		if(!mIsOnTouch){
			mScrollHandler.sendEmptyMessageDelayed(0, 100);
		}
	}
	
	/**
	 * Builds a list entry that shows only a time, not a message.
	 */
	private ChatEntity createTimeChatEntity(long time){
		ChatEntity chatEntity = new ChatEntity();
		chatEntity.setType(ChatEntity.TYPE_TIME);
		chatEntity.setTime(time);
		return chatEntity;
	}
	
	/**接口：取得单聊历史消息*/
	private void getHistoryMessage(){
		// Sends the current mPage and the friend's phone by POST with no progress dialog; the
		// result comes back to onRequestCompleteListener.
		AjaxParams params = ParamsUtils.getSingleHistoryMessageParams(mPage + "",mFriendPhone);
		RequestUtils requestUtils = new RequestUtils(this, this,
				Api.API_SINGLE_HISTORY_MESSAGE, params, RequestMethod.POST);
		requestUtils.setShowDialog(false);
		requestUtils.getData();
	}
	
	private void circleHistoryMessageBack(Response response){
		// The spinner is stopped before the result is read, so an empty or null result still ends
		// the refresh.
		mListView.onRefreshComplete();
		HistoryMessageEntity entity = (HistoryMessageEntity) response.getResult();
		if(entity != null){
			// The next pull-to-refresh asks for whatever page value the server returned here.
			mPage = entity.getPage();
			mTotal = entity.getTotal();
			ArrayList<HisMessage> hisMessages = entity.getList();
			if(hisMessages != null && !hisMessages.isEmpty()){
				addMessages(hisMessages);
			}
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		getHistoryMessage();
	}
	
	/**
	 * Compares createdate as strings, so numeric order holds only when they have the same length
	 * ("99" compares greater than "100"). A null or empty date on either side counts as equal.
	 */
	private Comparator<HisMessage> mChatEntityComparator = new Comparator<HistoryMessageEntity.HisMessage>() {

		@Override
		public int compare(HisMessage lhs, HisMessage rhs) {
			int compareTo = 0;
			if(lhs != null && rhs != null){
				String lhsCreateDate = lhs.getCreatedate();
				String rhsCreateDate = rhs.getCreatedate();
				if(!(CommonUtils.isNull(lhsCreateDate) || CommonUtils.isNull(rhsCreateDate))){
					compareTo = lhsCreateDate.compareTo(rhsCreateDate);
				}
			}
			return compareTo;
		}
	};

	/**添加历史消息*/
	private void addMessages(ArrayList<HisMessage> hisMessages) {
		if(hisMessages == null || hisMessages.isEmpty()){
			return;
		}
		
		// Sorted oldest first, so headers and messages are built in time order within the batch.
		Collections.sort(hisMessages, mChatEntityComparator);
		// Local to each batch and starting at 0, so the first message of every batch gets a
		// header, and header spacing does not carry over from mCurrentTime.
		long originTime = 0;
		ArrayList<ChatEntity> tempEntities = new ArrayList<ChatEntity>();
		String currentUserId = Preferences.getUserId(this);
		for(HisMessage message : hisMessages){
			long  time = System.currentTimeMillis();
			if(message != null){
				try {
					// createdate is in seconds and is turned into milliseconds here, for example
					// "125" becomes 125000.
					time = Long.parseLong(message.getCreatedate())*1000;
				} catch (Exception e) {
					time = System.currentTimeMillis();
				}
			}
			if(time - originTime >= 90 * 1000){
				originTime = time;
				ChatEntity timeChatEntity = createTimeChatEntity(time);
				tempEntities.add(timeChatEntity);
			}
			
			ChatEntity chatEntity = new ChatEntity();
			
			String userId = message.getUser_id();
			
			// A message counts as the user's own when its user_id equals the stored user id.
			if(currentUserId.equals(userId)){//是自己消息
				chatEntity.setType(ChatEntity.TYPE_MESSAGE_SELF);
			}else{//别人消息
				chatEntity.setType(ChatEntity.TYPE_MESSAGE_OTHERS);
			}
			
			ReceiveMessage receiveMessage = new ReceiveMessage();
			receiveMessage.setAvatar(message.getPhoto());
			receiveMessage.setBody(message.getBody());
			receiveMessage.setUser(message.getUser_id());
			receiveMessage.setTimestamp(message.getCreatedate());
			receiveMessage.setFrom(message.getNick());
			// Marked as history so the adapter can tell these apart from live messages.
			receiveMessage.setHistory(true);
			chatEntity.setReceiveMessage(receiveMessage);
			
			tempEntities.add(chatEntity);
		}
		
		if(mEntities == null){
			mEntities = new ArrayList<ChatEntity>();
		}
		
		// The batch is put at index 0 so older pages appear above what is shown. It is skipped
		// only when every new entry already equals one in the list.
		if (tempEntities != null && !tempEntities.isEmpty() && !mEntities.containsAll(tempEntities)) {
			mEntities.addAll(0,tempEntities);
		}
		mAdapter.notifyDataSetChanged();
		
		if(mIsFirstIn){
			mIsFirstIn = false;
			// The first batch jumps straight to the bottom without animation; later batches keep
			// the current position.
			mListView.getRefreshableView().setSelection(mEntities.size());
		}
	}

	/**
	 * Turns single-chat broadcasts for this friend into incoming messages; broadcasts for other
	 * phones, non-JSON payloads and payloads that fail to parse are ignored.
	 */
	private class SingleChatReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String phone = intent.getStringExtra("phone_extra");
			String message = intent.getStringExtra("message_extra");
			
			if("single_chat_action".equals(action)){
				LogUtils.i(TAG, "onReceive mFriendPhone,phone->"+mFriendPhone + "," + phone);
				if(CommonUtils.isNull(mFriendPhone) || !mFriendPhone.equals(phone)){//不是与该页面的藏友聊天
					LogUtils.i(TAG, "不是与该页面的藏友聊天...");
					return;
				}
				LogUtils.i(TAG, "收到消息phone,message->" + phone + "," + message);
				boolean jsonFormat = CommonUtils.isJsonFormat(message);
				if(!jsonFormat)return;
				SingleSendMessage sendMessage = GsonUtils.getInstance().fromJson(message, SingleSendMessage.class);
				if(sendMessage == null)return;
				ReceiveMessage receiveMessage = new ReceiveMessage();
				receiveMessage.setAvatar(sendMessage.getAvatar());
				receiveMessage.setUser(sendMessage.getId());
				receiveMessage.setBody(sendMessage.getMessage());
				receiveMessage.setFrom(sendMessage.getNick());
				receiveMessage.setTimestamp(sendMessage.getTimestamp());
				// Shown as the other side's message, with the sender's timestamp as sent.
				showMessage(receiveMessage, false);
				// The raw payload is broadcast again with the clear flag, since the message is
				// already on screen.
				sendMessageNumReceiver(message);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// The receiver is removed here, ahead of onDestroy, so no more messages are taken in once
		// the screen is leaving.
		super.onBackPressed();
		unregisterSingleChatReceiver();
		boolean mainExist = ActivitiesManager.getInstance().isMainExist();
		// When ActivitiesManager has no main screen, MainActivity is launched, so going back does
		// not leave the app with no screen.
		if(!mainExist){
			LogUtils.i(TAG, "MainActivity不存在，要重新打开...");
			CommonUtils.launchActivity(SingleChatActivity.this, MainActivity.class);
		}
	}

	/**
	 * Gives the current friend's phone to outside callers.
	 */
	public String getCurrentFriendPhone() {
		return mFriendPhone;
	}
	
	
}
