// Stand-in for RongCloud's Conversation: a chat with one target, as RongIM.startConversation opens it.
package io.rong.imlib.model;

public class Conversation {
	public enum ConversationType {
		PRIVATE
	}

	private final ConversationType conversationType;
	private final String targetId;
	private final String conversationTitle;

	public Conversation(ConversationType type, String targetId, String title) {
		this.conversationType = type;
		this.targetId = targetId;
		this.conversationTitle = title;
	}

	public ConversationType getConversationType() {
		return conversationType;
	}

	public String getTargetId() {
		return targetId;
	}

}
