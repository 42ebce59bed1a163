/*
 * Shows chat conversations as list rows: the peer's name, avatar and account tag, an unread count,
 * a preview of the last message, its time and a marker for a failed send. Profile data comes from
 * the user map cached by BusinessActivity.instance, keyed by the conversation's user name. When
 * that instance or the entry is missing, the raw id and the default portrait are shown instead.
 * Each row gets a badge on its avatar for the unread count. remove changes the shared list and
 * refreshes the rows at once, while setConversationList leaves the refresh to the caller.
 */
package com.u6u.merchant.bargain.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;
import com.jauker.widget.BadgeView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.u6u.merchant.bargain.BargainApplication;
import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.activity.BusinessActivity;
import com.u6u.merchant.bargain.domain.UserInfo;
import com.u6u.merchant.bargain.utils.SmileUtils;

import java.util.Date;
import java.util.List;

public class ConversationAdapter extends BaseAdapter {

    private Activity context;
    private LayoutInflater inflater;
	private List<EMConversation> conversationList = null;
	/**
	 * Shows the default portrait while loading and on failure, and caches in memory and on disk.
	 * RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888.
	 */
	private DisplayImageOptions options = null;

	public ConversationAdapter(Activity context, List<EMConversation> list) {
	    this.context = context;
		inflater = LayoutInflater.from(context);
		conversationList = list;
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon_portrait)
		.showImageOnFail(R.drawable.icon_portrait).cacheInMemory(true)
		.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * No refresh happens here; notifyDataSetChanged must follow.
	 */
	public void setConversationList(List<EMConversation> conversationList) {
		this.conversationList = conversationList;
	}

	/**
	 * Removes from the same list object the adapter was given, so the caller's list shrinks too.
	 */
	public void remove(EMConversation con) {
		this.conversationList.remove(con);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (conversationList != null ? conversationList.size() : 0);
	}

	@Override
	public EMConversation getItem(int position) {
		return conversationList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * An auth status of "2" wins over VIP: comType "1" gives the travel-agency icon and any other
	 * comType gives the company icon. Failing that, a non-blank member name gives the VIP icon.
	 * Otherwise the result is null and the row hides the tag.
	 */
	private Drawable getCustomTag(UserInfo info) {
		Drawable drawable = null;
		if (info.auth.status.equals("2")) {
			if (info.auth.comType.equals("1")) {
				drawable = context.getResources().getDrawable(R.drawable.icon_small_travel_agency);
			} else {
				drawable = context.getResources().getDrawable(R.drawable.icon_small_company);
			}
		} else if (info.vip.memberName != null && !info.vip.memberName.trim().equals("")) {
			drawable = context.getResources().getDrawable(R.drawable.icon_small_vip);
		}
		return drawable;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_conversation, parent, false);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.unreadLabel = (TextView) convertView.findViewById(R.id.unread_msg_number);
			holder.message = (TextView) convertView.findViewById(R.id.message);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.msgState = convertView.findViewById(R.id.msg_state);
			//显示未读消息
			holder.badgeView = new BadgeView(context);
			holder.badgeView.setTargetView(holder.avatar);
			holder.badgeView.setBadgeCount(0);
			holder.badgeView.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
			//标识用户状态
			holder.customerFlagView = (ImageView) convertView.findViewById(R.id.customer_flag);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 获取与此用户/群组的会话
		EMConversation conversation = getItem(position);
		String huanXinId = conversation.getUserName();
		// If the activity is gone or the user isn't cached yet, the raw id and the default
		// portrait are shown, with no tag.
		if (BusinessActivity.instance == null || BusinessActivity.instance.getCachedUserMap().get(huanXinId) == null) {
			holder.name.setText(huanXinId);
			holder.avatar.setImageResource(R.drawable.icon_portrait);
			holder.customerFlagView.setVisibility(View.GONE);
		}else {
			final UserInfo info = BusinessActivity.instance.getCachedUserMap().get(huanXinId);
			holder.name.setText(info.name);
			String face = info.face;
			// An empty or whitespace-only face falls back to the portrait. Otherwise the trimmed
			// path is appended to SERVER_HOSTS to form the image address.
			if (face == null || face.trim().equals("")) {
				holder.avatar.setImageResource(R.drawable.icon_portrait);
			} else {
				ImageLoader.getInstance().displayImage(BargainApplication.SERVER_HOSTS + face.trim(), holder.avatar, options);
			}
			Drawable drawable = getCustomTag(info);
			// Visibility is set in both branches because a recycled row may carry the previous
			// user's tag.
			if (drawable != null) {
				holder.customerFlagView.setVisibility(View.VISIBLE);
				holder.customerFlagView.setImageDrawable(drawable);
			}else {
				holder.customerFlagView.setVisibility(View.GONE);
			}
		}

		// 显示与此用户的消息未读数
		holder.unreadLabel.setVisibility(View.GONE);
		holder.badgeView.setBadgeCount(conversation.getUnreadMsgCount());

		// An empty conversation clears the preview, time and marker, which a recycled row could
		// otherwise keep.
		if (conversation.getMsgCount() != 0) {
			// 把最后一条消息的内容作为item的message内容
			EMMessage lastMessage = conversation.getLastMessage();
			holder.message.setText(SmileUtils.getSmiledText(context, getMessageDigest(lastMessage, context)), 
					TextView.BufferType.SPANNABLE);
			holder.time.setText(DateUtils.getTimestampString(new Date(lastMessage.getMsgTime())));
			// Only outgoing messages with FAIL status show the marker; failed incoming messages do
			// not.
			if (lastMessage.direct == EMMessage.Direct.SEND && lastMessage.status == EMMessage.Status.FAIL) {
				holder.msgState.setVisibility(View.VISIBLE);
			} else {
				holder.msgState.setVisibility(View.GONE);
			}
		} else {
			holder.message.setText("");
			holder.time.setText("");
			holder.msgState.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Only text messages produce a preview; any other type prints an error and returns "", so the
	 * row shows no message text.
	 */
	private String getMessageDigest(EMMessage message, Context context) {
		String digest = "";
		switch (message.getType()) {
		case TXT: // 文本消息
			TextMessageBody txtBody = (TextMessageBody) message.getBody();
			digest = txtBody.getMessage();
			break;
		default:
			System.err.println("error, unknow type");
			return "";
		}

		return digest;
	}

	private static class ViewHolder {
		TextView name;
		TextView unreadLabel;
		TextView message;
		TextView time;
		ImageView avatar;
		ImageView customerFlagView;
		View msgState;
		BadgeView badgeView;
	}
}
