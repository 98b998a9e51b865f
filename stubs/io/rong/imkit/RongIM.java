// Stand-in for RongCloud's RongIM (IMKit). No chat service is reached: connect accepts the tokens
// the server stand-in issues ("RC:" + userId), and the other calls keep what they are told.
package io.rong.imkit;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

public class RongIM {
	public interface OnReceiveMessageListener {
		void onReceived(Message message, int left);
	}

	private static final RongIM instance = new RongIM();

	private String connectedUserId;
	private boolean disconnected;
	private boolean userInfoAttached;
	private UserInfo currentUserInfo;
	private OnReceiveMessageListener receiveMessageListener;
	private int conversationListStarts;
	private final List<Conversation> startedConversations = new ArrayList<Conversation>();

	public static RongIM getInstance() {
		return instance;
	}

	/** Answers later on the main thread: the user the token names, or TOKEN_INCORRECT. */
	public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (token != null && token.startsWith("RC:") && token.length() > 3) {
					instance.connectedUserId = token.substring(3);
					instance.disconnected = false;
					callback.onSuccess(instance.connectedUserId);
				} else {
					callback.onError(RongIMClient.ErrorCode.TOKEN_INCORRECT);
				}
			}
		});
	}

	/**
	 * Only forgets the connected user; the real SDK closes its server connection.
	 */
	public void disconnect() {
		connectedUserId = null;
		disconnected = true;
	}

	public void setUserInfoAttachedState(boolean attached) {
		userInfoAttached = attached;
	}

	public void setCurrentUserInfo(UserInfo userInfo) {
		currentUserInfo = userInfo;
	}

	/**
	 * The listener is only kept and never called here, while the real SDK calls it for each
	 * incoming message.
	 */
	public void setReceiveMessageListener(OnReceiveMessageListener listener) {
		receiveMessageListener = listener;
	}

	/** Opening the chat screens is the real SDK's own UI; here the request is only kept. */
	public void startConversationList(Context context) {
		conversationListStarts++;
	}

	public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
		startedConversations.add(new Conversation(type, targetId, title));
	}

	public String getConnectedUserId() {
		return connectedUserId;
	}




	public OnReceiveMessageListener getReceiveMessageListener() {
		return receiveMessageListener;
	}

	public int getConversationListStarts() {
		return conversationListStarts;
	}

	public List<Conversation> getStartedConversations() {
		return startedConversations;
	}
}
