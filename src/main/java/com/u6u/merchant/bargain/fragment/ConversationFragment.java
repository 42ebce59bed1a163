package com.u6u.merchant.bargain.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.activity.ChatActivity;
import com.u6u.merchant.bargain.adapter.ConversationAdapter;
import com.u6u.merchant.bargain.domain.UserInfo;
import com.u6u.merchant.bargain.http.BaseHttpTool;
import com.u6u.merchant.bargain.http.response.GetUsersByLoginResult;
import com.u6u.merchant.bargain.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat conversations, newest first. The customers' names and faces are fetched once per chat
 * user name (the customer's login) and kept in the user map that ConversationAdapter reads through
 * BusinessActivity.
 */
public class ConversationFragment extends Fragment
{
	/**
	 * The adapter is built on this list instance, so it is only cleared and refilled.
	 */
	private List<EMConversation> conversationList = new ArrayList<EMConversation>();
	private ListView conversationListView = null;
	private ConversationAdapter conversationAdapter = null;

	private RelativeLayout emptyLayout = null;

	/**
	 * Customers by chat user name.
	 */
	private Map<String, UserInfo> userMap = new HashMap<String, UserInfo>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_message, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		emptyLayout = (RelativeLayout) getView().findViewById(R.id.empty_layout);
		conversationListView = (ListView) getView().findViewById(R.id.conversation_list_view);
		conversationAdapter = new ConversationAdapter(getActivity(), conversationList);
		conversationListView.setAdapter(conversationAdapter);
		conversationListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				String userName = conversationAdapter.getItem(position).getUserName();
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				intent.putExtra("userId", userName);
				intent.putExtra("userInfo", userMap.get(userName));
				startActivity(intent);
			}
		});

		refresh();
	}

	/**
	 * Reloads the conversations from the chat manager and fetches the customers not yet known.
	 */
	public void refresh()
	{
		conversationList.clear();
		conversationList.addAll(loadConversationsWithRecentChat());
		conversationAdapter.notifyDataSetChanged();
		showList();

		List<String> logins = new ArrayList<String>();
		for (EMConversation conversation : conversationList)
		{
			if (!userMap.containsKey(conversation.getUserName()))
			{
				logins.add(conversation.getUserName());
			}
		}
		if (logins.size() > 0 && CommonUtils.isNetworkAvailable(getActivity()))
		{
			loadUserInfo(logins);
		}
	}

	public Map<String, UserInfo> getUserMap()
	{
		return userMap;
	}

	private void showList()
	{
		conversationListView.setVisibility(conversationList.size() > 0 ? View.VISIBLE : View.GONE);
		emptyLayout.setVisibility(conversationList.size() > 0 ? View.GONE : View.VISIBLE);
	}

	/**
	 * Conversations that hold messages, the one with the latest message first.
	 */
	private List<EMConversation> loadConversationsWithRecentChat()
	{
		List<EMConversation> list = new ArrayList<EMConversation>();
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values())
		{
			if (conversation.getAllMessages().size() != 0)
			{
				list.add(conversation);
			}
		}
		Collections.sort(list, new Comparator<EMConversation>()
		{
			@Override
			public int compare(EMConversation c1, EMConversation c2)
			{
				long t1 = c1.getLastMessage().getMsgTime();
				long t2 = c2.getLastMessage().getMsgTime();
				return t1 == t2 ? 0 : (t2 > t1 ? 1 : -1);
			}
		});
		return list;
	}

	private void loadUserInfo(final List<String> logins)
	{
		// Taken once here: the fragment may be detached, and getActivity() null, before the
		// answer comes.
		final Activity activity = getActivity();
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				final GetUsersByLoginResult result = BaseHttpTool.getSingleton().getUsersByLogin(activity, logins);

				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (result != null && result.status == 1 && result.data != null)
						{
							for (UserInfo info : result.data)
							{
								userMap.put(info.login, info);
							}
							conversationAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		}).start();
	}
}
