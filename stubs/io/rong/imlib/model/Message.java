/* Stand-in for the Rong Cloud IM client (io.rong.imlib.model): a received message. */
package io.rong.imlib.model;

public class Message {

    private final Conversation.ConversationType conversationType;
    private final String targetId;
    private final MessageContent content;

    public Message(Conversation.ConversationType conversationType, String targetId,
            MessageContent content) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.content = content;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    /** The user or group the conversation is with. */
    public String getTargetId() {
        return targetId;
    }

    public MessageContent getContent() {
        return content;
    }
}
