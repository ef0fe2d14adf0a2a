/*
 * Stand-in for Rong Cloud IMLib's message: its content in the private chat with the target (the
 * other user, whoever sent it) and who sent it. Only private chats are here.
 */
package io.rong.imlib.model;

public class Message {

    private final String targetId;
    private final MessageContent content;
    private String senderUserId;

    private Message(String targetId, MessageContent content) {
        this.targetId = targetId;
        this.content = content;
    }

    /**
     * The type argument is ignored in this stub, unlike Rong IMLib, whose Message records its
     * conversation type.
     */
    public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
        return new Message(targetId, content);
    }

    public String getTargetId() {
        return targetId;
    }

    public MessageContent getContent() {
        return content;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }
}
