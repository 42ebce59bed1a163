/*
 * One-to-one chat screen built on the Easemob chat SDK. The peer id and optional customer profile
 * come from the launching intent, and saved state overrides them; the screen then opens that
 * peer's conversation and shows it through MessageAdapter. From onResume to onStop it listens for
 * new, offline, delivery and read events and is registered with BargainHXSDKHelper. Messages from
 * the peer refresh the list, while messages from other senders go to the notifier. Pull-to-refresh
 * pages older messages from the local database, and the bottom bar stores trimmed text messages in
 * the conversation.
 */
package com.u6u.merchant.bargain.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.u6u.merchant.bargain.BargainHXSDKHelper;
import com.u6u.merchant.bargain.BaseActivity;
import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.adapter.MessageAdapter;
import com.u6u.merchant.bargain.domain.UserInfo;
import com.u6u.merchant.bargain.http.BaseHttpTool;
import com.u6u.merchant.bargain.hx.controller.HXSDKHelper;
import com.u6u.merchant.bargain.utils.DisplayUtils;
import com.u6u.merchant.bargain.utils.LogUtils;
import com.u6u.merchant.bargain.widget.TopMenuBar;

import java.util.List;

/**
 * 聊天页面
 * 
 */
public class ChatActivity extends BaseActivity implements EMEventListener {
	public static final int CHATTYPE_GROUP = 2;
	public static final int CHATTYPE_SINGLE = 1;

	/**
	 * Set in onCreate and cleared in the onDestroy of the screen that holds it, so it is null
	 * whenever no chat screen exists.
	 */
	public static ChatActivity instance = null;

	// 消息列表控件
	private ListView messageListView;
	// 消息适配器
	private MessageAdapter adapter;
	// 剪切板控件
	private ClipboardManager clipboard;
	// 整个会话Conversation
	private EMConversation conversation;
	// 系统键盘管理器
	private InputMethodManager manager;
	// 最后一次点击的时间戳
	private long lastClickTime = 0;
	// 消息是否正在加载
	private boolean isMessageLoading;
	// 消息每次加载数量
	private final int pagesize = 20;
	/**
	 * Cleared once a page of older messages comes back empty or shorter than pagesize; after that,
	 * pull-to-refresh only shows the no-more-messages tip.
	 */
	private boolean haveMoreData = true;
	// 聊天对象用户ID
	private String toChatUserId;
	// 用户信息
	private UserInfo userInfo;
	// 标题栏
	private TopMenuBar topMenuBar = null;
	// 消息输入框
	private EditText messageView = null;
	// 消息发送按钮
	private Button sendButton = null;
	// 取代下拉刷新
	private SwipeRefreshLayout swipeRefreshLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = ChatActivity.class.getSimpleName();
		setContentView(R.layout.activity_chat);
		instance = this;

		// Intent extras are read first, so the saved-state checks below win whenever the bundle
		// carries the same keys.
		if (getIntent() != null && getIntent().hasExtra("userId")) {
			toChatUserId = getIntent().getStringExtra("userId");
		}

		if (getIntent() != null && getIntent().hasExtra("userInfo")) {//获取顾客信息.
			userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
		}

		if (savedInstanceState != null && savedInstanceState.containsKey("userId")) {
			toChatUserId = savedInstanceState.getString("userId");
		}
		
		if (savedInstanceState != null && savedInstanceState.containsKey("userInfo")) {
			userInfo = (UserInfo) savedInstanceState.getSerializable("userInfo");
		}

		clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// The peer id and userInfo must already be set here, because the title bar and the message
		// list both read them.
		initTitleBar();
		initMessageListView();
		initBottomBar();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The event listener is detached between onStop and this point, so the list is refreshed
		// here instead of relying on events.
		if (adapter != null) {
			adapter.refresh();
		}

		((BargainHXSDKHelper) BargainHXSDKHelper.getInstance()).pushActivity(this);

		// Only these four events are requested; onEvent handles each one and ignores anything
		// else.
		EMChatManager.getInstance().registerEventListener(this,
				new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage, EMNotifierEvent.Event.EventOfflineMessage,
						EMNotifierEvent.Event.EventDeliveryAck, EMNotifierEvent.Event.EventReadAck });
	}

	@Override
	protected void onStop() {
		EMChatManager.getInstance().unregisterEventListener(this);
		((BargainHXSDKHelper) BargainHXSDKHelper.getInstance()).popActivity(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A newer chat screen may already have taken instance.
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The window's views see the event first, and onTouchEvent gets only what they leave
		// unconsumed; unlike the default Activity version, onUserInteraction is not called.
		return getWindow().superDispatchTouchEvent(ev) ? true : onTouchEvent(ev);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		LogUtils.debug(TAG, "聊天界面已打开，点击通知栏进入onNewIntent方法");
		String userId = intent.getStringExtra("userId");

		// The same peer keeps this screen as it is; a different peer finishes it and starts a
		// fresh one from the new intent. super.onNewIntent does not replace getIntent().
		if (toChatUserId.equals(userId)) {
			super.onNewIntent(intent);
		} else {
			finish();
			startActivity(intent);
		}
	}

	/**
	 * 获取用户的标签
	 * 
	 * @param userInfo
	 * @return
	 */
	private Drawable getCustomTag(UserInfo userInfo) {
		// Badge choice: auth status "2" picks the travel-agency icon when comType is "1" and the
		// company icon otherwise; failing that, a non-blank VIP memberName picks the VIP icon. A
		// null profile or none of these gives null.
		Drawable tag = null;
		if (userInfo != null) {
			if (userInfo.auth.status.equals("2")) {
				if (userInfo.auth.comType.equals("1")) {
					tag = context.getResources().getDrawable(R.drawable.icon_travel_agency);
				} else {
					tag = context.getResources().getDrawable(R.drawable.icon_company);
				}
			} else if (userInfo.vip.memberName != null && !userInfo.vip.memberName.trim().equals("")) {
				tag = context.getResources().getDrawable(R.drawable.icon_vip);
			}
		}
		return tag;
	}

	/**
	 * 初始化标题栏
	 */
	@Override
	protected void initTitleBar() {
		topMenuBar = (TopMenuBar) findViewById(R.id.top_title_bar);

		Drawable customTag = getCustomTag(userInfo);
		if (customTag != null) {
			// setCompoundDrawables draws with the drawable's existing bounds, so without this line
			// the badge would have zero size.
			customTag.setBounds(0, 0, customTag.getIntrinsicWidth(), customTag.getIntrinsicHeight());
		}
		// A null tag clears any right-hand drawable on the title.
		topMenuBar.getTitle().setCompoundDrawables(null, null, customTag, null);// 设置标签
		
		// Without a profile the title falls back to the raw peer id.
		topMenuBar.setTitle(userInfo != null ? userInfo.name : toChatUserId);// 聊天对象

		Button titleLeftButton = topMenuBar.getLeftButton();
		Drawable titleLeftDrawable = getResources().getDrawable(R.drawable.selector_icon_top_back);
		titleLeftDrawable.setBounds(0, 0, titleLeftDrawable.getIntrinsicWidth(), titleLeftDrawable.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(titleLeftDrawable, null, null, null);
		// The click reaches onClick under the id title_btn_left, which calls back().
		titleLeftButton.setOnClickListener(this);// 返回前一个界面

		topMenuBar.hideRightButton();// 不存在任何其它附加功能,直接无条件隐藏
	}

	/**
	 * 初始化消息列表
	 */
	private void initMessageListView() {
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.chat_swipe_layout);
		messageListView = (ListView) findViewById(R.id.message_list_id);

		// 关闭ListView的OverScroll功能
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD) {
			messageListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}

		// 设置刷新动画图标颜色
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);

		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {// 刷新消息列表
				// The Handler is created in onRefresh, on the UI thread, so after the one-second
				// delay the load runs on that thread too.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// Older messages load only when the first row is visible, no load is
						// running and more data may exist; any other case, including a load
						// already in progress, shows the tip.
						if (messageListView.getFirstVisiblePosition() == 0 && !isMessageLoading && haveMoreData) {
							isMessageLoading = true;

							List<EMMessage> messages;
							try {
								// The oldest message currently in the adapter is the anchor, and
								// up to pagesize messages before it are loaded into the
								// conversation. Any exception stops the spinner and clears the
								// loading flag.
								messages = conversation.loadMoreMsgFromDB(adapter.getItem(0).getMsgId(), pagesize);
							} catch (Exception e) {
								swipeRefreshLayout.setRefreshing(false);
								isMessageLoading = false;
								return;
							}

							if (messages.size() > 0) {
								adapter.notifyDataSetChanged();
								// The index is the newest message of the loaded page; with 20
								// loaded it is 19.
								adapter.refreshSeekTo(messages.size() - 1);

								// A short page means the database has no more; for example, 7 of
								// 20 ends paging.
								if (messages.size() != pagesize) {
									haveMoreData = false;
								}
							} else {
								haveMoreData = false;
							}

							isMessageLoading = false;
						} else {
							showTipMsg("没有更多的消息了");
						}

						// This stops the spinner on every path except the exception path, which
						// stops it before returning.
						swipeRefreshLayout.setRefreshing(false);
					}
				}, 1000);
			}
		});

		onConversationInit();
		onListViewCreation();
	}

	/**
	 * 初始化会话对象
	 */
	protected void onConversationInit() {
		// The conversation is keyed by the peer id as a single chat, and opening it clears its
		// unread count.
		conversation = EMChatManager.getInstance().getConversationByType(toChatUserId, EMConversation.EMConversationType.Chat);
		conversation.markAllMessagesAsRead();// 设置当前会话未读数为0
		final List<EMMessage> msgs = conversation.getAllMessages();// 获取会话中的消息
		int msgCount = msgs != null ? msgs.size() : 0;
		// If memory holds fewer messages than the database and less than a page, one page is
		// preloaded before the first message in memory, or from a null anchor when memory is
		// empty. Example: 3 in memory and 50 in total loads up to 20 more.
		if (msgCount < conversation.getAllMsgCount() && msgCount < pagesize) {
			String msgId = null;
			if (msgs != null && msgs.size() > 0) {
				msgId = msgs.get(0).getMsgId();
			}
			conversation.loadMoreMsgFromDB(msgId, pagesize);
		}
	}

	/**
	 * 初始化消息列表
	 */
	protected void onListViewCreation() {
		// The adapter gets the peer's face value, or null when there is no profile.
		adapter = new MessageAdapter(ChatActivity.this, toChatUserId, userInfo == null ? null : userInfo.face);
		messageListView.setAdapter(adapter);
		adapter.refreshSelectLast();

		messageListView.setOnTouchListener(new View.OnTouchListener() {//隐藏键盘
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				// Returning false lets the list still scroll and handle the touch after the
				// keyboard is hidden.
				return false;
			}
		});
	}

	/**
	 * 初始化底部信息栏
	 */
	protected void initBottomBar() {
		// The 40dp base height is converted to pixels once for the text watcher below.
		final int minEdittextHeight = DisplayUtils.dip2px(context, 40);

		messageView = (EditText) findViewById(R.id.chat_message);
		messageView.setOnClickListener(this);
		messageView.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		messageView.setHorizontallyScrolling(false);
		messageView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The field grows 30 pixels per extra line and is capped at three lines: one line
				// keeps the minimum, and three or more add 60.
				int lineCount = messageView.getLineCount() > 3 ? 3 : messageView.getLineCount();
				messageView.setHeight(minEdittextHeight + (lineCount - 1) * 30);

				String message = messageView.getText().toString();
				// Send is enabled only for non-blank text, so clearing the field after sending
				// disables it again.
				if (message == null || message.trim().equals("")) {
					sendButton.setEnabled(false);
				} else {
					sendButton.setEnabled(true);
				}
			}
		});

		sendButton = (Button) findViewById(R.id.send_button);
		sendButton.setOnClickListener(this);
	}

	/**
	 * 发送失败后重新发送消息
	 * 
	 * @param resendPos
	 */
	public void resendMessage(int resendPos) {
		// resendPos indexes the conversation's messages; setting the status back to CREATE returns
		// the failed message to its initial state before the list refreshes at that position.
		EMMessage msg = conversation.getMessage(resendPos);
		msg.status = EMMessage.Status.CREATE;
		adapter.refreshSeekTo(resendPos);
	}

	/**
	 * 隐藏系统键盘
	 */
	private void hideKeyboard() {// 隐藏输入框
		// The input manager needs a focused view's window token, so nothing happens when no view
		// has focus.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * 新消息监听器回调方法
	 */
	@Override
	public void onEvent(EMNotifierEvent event) {
		// The helpers below post to the UI thread through runOnUiThread, so this method does not
		// touch views directly.
		switch (event.getEvent()) {
		case EventNewMessage:
			EMMessage message = (EMMessage) event.getData();
			String username = message.getFrom();

			// Only messages from the current peer update this list; others are passed to the
			// notifier's onNewMsg.
			if (username.equals(toChatUserId)) {
				refreshUIWithNewMessage();
				HXSDKHelper.getInstance().getNotifier().viberateAndPlayTone(message);
			} else {
				HXSDKHelper.getInstance().getNotifier().onNewMsg(message);
			}
			break;
		case EventReadAck:
			refreshUI();
			break;
		case EventDeliveryAck:
			refreshUI();
			break;
		case EventOfflineMessage:
			refreshUI();
			break;
		default:
			break;
		}
	}

	/**
	 * 仅刷新列表
	 */
	private void refreshUI() {
		if (adapter != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adapter.refresh();
				}
			});
		}
	}

	/**
	 * 刷新并选中列表最后一条数据
	 */
	private void refreshUIWithNewMessage() {
		if (adapter != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adapter.refreshSelectLast();
				}
			});
		}
	}

	/**
	 * 发送文本消息
	 * 
	 * @param content
	 *            消息内容
	 */
	public void sendTextMessage(String content) {
		// A text message to the peer is built, carrying the logged-in user's name in the "nick"
		// attribute, stored in the conversation and shown as the last row. This method does not
		// itself start delivery.
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.setChatType(EMMessage.ChatType.Chat);
		TextMessageBody txtBody = new TextMessageBody(content);
		message.addBody(txtBody);// 设置消息body
		message.setReceipt(toChatUserId);// 设置对方聊天id
		message.setAttribute("nick", BaseHttpTool.getSingleton().getLoginInfo(context).info.name);//设置自己的昵称

		conversation.addMessage(message);// 保存消息
		adapter.refreshSelectLast();
		// Clearing the field fires afterTextChanged, which resets the height and disables the send
		// button.
		messageView.setText("");

		setResult(RESULT_OK);// 设置结果为OK
	}

	@Override
	public void onClick(View v) {//防止快速点击
		// Clicks on any view within 500 ms of the last accepted click are ignored.
		if (System.currentTimeMillis() - lastClickTime >= 500) {
			lastClickTime = System.currentTimeMillis();

			switch (v.getId()) {
			case R.id.title_btn_left:
				back();
				break;
			case R.id.chat_message:
				// Tapping the input field scrolls the list to its last row.
				messageListView.setSelection(messageListView.getCount() - 1);
				break;
			case R.id.send_button:
				// Blank input is ignored, and the text is sent trimmed.
				if (messageView.getText().toString().trim().length() > 0) {
					sendTextMessage(messageView.getText().toString().trim());
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 获取消息列表控件
	 * 
	 * @return
	 */
	public ListView getListView() {
		return messageListView;
	}

	/**
	 * 获取建立会话的用户ID
	 * 
	 * @return
	 */
	public String getToChatUsername() {
		return toChatUserId;
	}
}
