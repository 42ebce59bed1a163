/*
 * Renders a one-to-one chat conversation from the chat library as a list of text bubbles. The
 * constructor resolves the conversation, the user's own avatar from the login session and a first
 * snapshot of messages. refresh re-reads that snapshot and marks everything read, and the select
 * and seek variants then scroll the ChatActivity's list. While binding, a sent message that is not
 * done, failed or in progress is handed to the library for sending, and its callback redraws on
 * the main thread so the row shows the new status.
 */
package com.u6u.merchant.bargain.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.u6u.merchant.bargain.BargainApplication;
import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.activity.ChatActivity;
import com.u6u.merchant.bargain.domain.SessionInfo;
import com.u6u.merchant.bargain.http.BaseHttpTool;
import com.u6u.merchant.bargain.utils.SmileUtils;

import java.util.Date;
import java.util.List;

/**
 * 聊天消息列表：对方的消息在左（item_received_message），自己发的在右（item_sent_message）。
 * 新建的待发消息在显示时发出，失败的消息点击状态图标重发。
 */
public class MessageAdapter extends BaseAdapter {

	/**
	 * These values double as view types, so rows are only recycled into rows of the same direction
	 * and a reused convertView always has the layout that matches the message.
	 */
	private static final int MESSAGE_TYPE_RECV_TXT = 0;
	private static final int MESSAGE_TYPE_SENT_TXT = 1;

	/** 相隔不到30秒的消息不再显示时间 */
	private static final long TIMESTAMP_INTERVAL = 30 * 1000;

	private Activity activity;
	private LayoutInflater inflater;
	private EMConversation conversation;
	/** 当前显示的消息，refresh时从会话中重新取 */
	private EMMessage[] messages = new EMMessage[0];
	/** 对方头像 */
	private String toChatUserFace;
	/** 自己的头像 */
	private String myFace;
	/**
	 * Shows the default portrait while loading or on failure, caches in memory and on disk, and
	 * decodes as RGB_565, which uses two bytes per pixel instead of four.
	 */
	private DisplayImageOptions options = null;

	public MessageAdapter(Activity activity, String username, String face) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
		this.conversation = EMChatManager.getInstance().getConversationByType(username, EMConversation.EMConversationType.Chat);
		this.toChatUserFace = face;
		SessionInfo session = BaseHttpTool.getSingleton().getLoginInfo(activity);
		// With no stored login, myFace stays null and the user's own messages fall back to the
		// default portrait.
		this.myFace = session != null ? session.info.face : null;
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_portrait)
				.showImageOnFail(R.drawable.icon_portrait).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		refreshMessages();
	}

	/**
	 * 重新取会话中的消息；取过的消息即为已读
	 */
	private void refreshMessages() {
		List<EMMessage> list = conversation.getAllMessages();
		// The array is a copy, so messages arriving later appear only after the next refresh.
		messages = list.toArray(new EMMessage[list.size()]);
		conversation.markAllMessagesAsRead();
	}

	/**
	 * 刷新列表
	 */
	public void refresh() {
		refreshMessages();
		notifyDataSetChanged();
	}

	/**
	 * 刷新并选中最后一条消息
	 */
	public void refreshSelectLast() {
		refresh();
		if (messages.length > 0) {
			((ChatActivity) activity).getListView().setSelection(messages.length - 1);
		}
	}

	/**
	 * 刷新并定位到给定位置
	 * 
	 * @param position
	 */
	public void refreshSeekTo(int position) {
		refresh();
		((ChatActivity) activity).getListView().setSelection(position);
	}

	@Override
	public int getCount() {
		return messages.length;
	}

	@Override
	public EMMessage getItem(int position) {
		return position >= 0 && position < messages.length ? messages[position] : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_TXT : MESSAGE_TYPE_SENT_TXT;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final EMMessage message = getItem(position);
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(message.direct == EMMessage.Direct.RECEIVE ? R.layout.item_received_message
					: R.layout.item_sent_message, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 第一条消息以及与上一条相隔较久的消息显示时间
		EMMessage prevMessage = getItem(position - 1);
		// Position 0 asks for row -1, which getItem maps to null, so the first message always
		// shows its time. Example: messages 20000 ms apart stay under 30000 and hide the second
		// timestamp, while 45000 ms apart show it. Math.abs keeps the rule symmetric if times are
		// out of order.
		if (prevMessage != null && Math.abs(message.getMsgTime() - prevMessage.getMsgTime()) < TIMESTAMP_INTERVAL) {
			holder.timestamp.setVisibility(View.GONE);
		} else {
			holder.timestamp.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
			holder.timestamp.setVisibility(View.VISIBLE);
		}

		String face = message.direct == EMMessage.Direct.RECEIVE ? toChatUserFace : myFace;
		if (face == null || face.trim().equals("")) {
			holder.head.setImageResource(R.drawable.icon_portrait);
		} else {
			ImageLoader.getInstance().displayImage(BargainApplication.SERVER_HOSTS + face.trim(), holder.head, options);
		}

		// The cast assumes every message carries a text body; only the two text view types exist.
		TextMessageBody txtBody = (TextMessageBody) message.getBody();
		holder.content.setText(SmileUtils.getSmiledText(activity, txtBody.getMessage()), TextView.BufferType.SPANNABLE);

		// sending and status exist only in the sent layout, so they are touched only for SEND
		// messages.
		if (message.direct == EMMessage.Direct.SEND) {
			switch (message.status) {
			case SUCCESS:
				holder.sending.setVisibility(View.GONE);
				holder.status.setVisibility(View.GONE);
				break;
			case FAIL:
				holder.sending.setVisibility(View.GONE);
				holder.status.setVisibility(View.VISIBLE);
				// The listener passes this row's position to ChatActivity.resendMessage.
				holder.status.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((ChatActivity) activity).resendMessage(position);
					}
				});
				break;
			case INPROGRESS:
				holder.sending.setVisibility(View.VISIBLE);
				holder.status.setVisibility(View.GONE);
				break;
			default:
				// Any other status starts a send from here, so a new message is sent the first
				// time its row is drawn.
				sendMsgInBackground(message, holder);
				break;
			}
		}
		return convertView;
	}

	/**
	 * 发送消息，结束后刷新该行的状态
	 */
	private void sendMsgInBackground(final EMMessage message, ViewHolder holder) {
		holder.status.setVisibility(View.GONE);
		holder.sending.setVisibility(View.VISIBLE);
		// Success and error both just redraw, since each row reads the current status from the
		// message on bind.
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				updateSendedView();
			}

			@Override
			public void onError(int code, String error) {
				updateSendedView();
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	private void updateSendedView() {
		// The send callback may arrive on another thread, and list views must be updated on the
		// main thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	static final class ViewHolder {
		TextView timestamp;
		ImageView head;
		TextView content;
		ProgressBar sending;
		ImageView status;

		public ViewHolder(View v) {
			timestamp = (TextView) v.findViewById(R.id.timestamp);
			head = (ImageView) v.findViewById(R.id.iv_userhead);
			content = (TextView) v.findViewById(R.id.tv_chatcontent);
			// 以下只在发出的消息行中存在
			sending = (ProgressBar) v.findViewById(R.id.pb_sending);
			status = (ImageView) v.findViewById(R.id.msg_status);
		}
	}
}
