package com.u6u.merchant.bargain.hx.controller;

import android.content.Context;
import android.content.Intent;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.u6u.merchant.bargain.hx.utils.HXPreferenceUtils;

/**
 * 聊天SDK的帮助类：应用启动时初始化聊天，收到新消息而应用没有界面在前台时由通知器提醒。
 * 应用继承此类（BargainHXSDKHelper），创建一次并在启动时调用onInit。
 */
public abstract class HXSDKHelper {
	private static HXSDKHelper me = null;

	protected Context appContext = null;

	private HXNotifier notifier = null;

	/**
	 * 应用自己的新消息监听：前台界面各自监听消息，没有前台界面时由这里提醒
	 */
	private final EMEventListener eventListener = new EMEventListener() {
		@Override
		public void onEvent(EMNotifierEvent event) {
			if (event.getEvent() == EMNotifierEvent.Event.EventNewMessage && !hasForegroundActivities()) {
				getNotifier().onNewMsg((EMMessage) event.getData());
			}
		}
	};

	protected HXSDKHelper() {
		me = this;
	}

	/**
	 * 应用的帮助类实例（最后创建的那个）
	 */
	public static HXSDKHelper getInstance() {
		return me;
	}

	/**
	 * 应用启动时调用：消息提醒设置、通知器、聊天管理器（恢复上次登录的帐号），并开始接收消息事件
	 */
	public synchronized void onInit(Context context) {
		appContext = context.getApplicationContext();
		HXPreferenceUtils.init(appContext);
		notifier = new HXNotifier(appContext, this);
		EMChatManager.getInstance().init(appContext);
		notifyForRecevingEvents();
	}

	public HXNotifier getNotifier() {
		return notifier;
	}

	/**
	 * 应用准备好接收消息事件（启动时以及每次连上聊天服务器时）：注册应用自己的新消息监听，重复调用无妨
	 */
	public void notifyForRecevingEvents() {
		EMChatManager.getInstance().registerEventListener(eventListener,
				new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage });
	}

	/**
	 * 应用是否有界面在前台
	 */
	protected abstract boolean hasForegroundActivities();

	/**
	 * 点击新消息通知时打开的界面
	 */
	protected abstract Intent getNotificationIntent(EMMessage message);
}
