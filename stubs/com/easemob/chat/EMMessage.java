// Stand-in for the Easemob chat SDK: a chat message (sender, receiver, text body, attributes).
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;

/**
 * Chat message whose sender is the chat manager's logged-in user at creation, overwritten with
 * that user when sent.
 */
public class EMMessage {
    public enum Type {
        TXT
    }

    final Type type;
    final Map<String, Object> attributes = new HashMap<>();
    private TextMessageBody body;
    String from;
    private String to;

    private EMMessage(Type type, String from) {
        this.type = type;
        this.from = from;
    }

    /** The sender is the user logged in now. */
    public static EMMessage createSendMessage(Type type) {
        return new EMMessage(type, EMChatManager.getInstance().currentUser());
    }

    public void addBody(TextMessageBody body) {
        this.body = body;
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public void setAttribute(String name, int value) {
        attributes.put(name, value);
    }

    public void setReceipt(String to) {
        this.to = to;
    }

    public TextMessageBody getBody() {
        return body;
    }

    public String getTo() {
        return to;
    }

    public String getFrom() {
        return from;
    }
}
