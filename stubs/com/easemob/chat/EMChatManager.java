// Stand-in for the Easemob chat service (no network): an in-memory service. login records the user
// (any non-empty name and password), logout ends the session. Conversations are kept per user,
// keyed by the other user's name. sendMessage files the message in the sender's conversation with
// its receiver and in the receiver's conversation with the sender. Callbacks run on the main looper.
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class EMChatManager {
    private static final EMChatManager INSTANCE = new EMChatManager();

    private final Map<String, Hashtable<String, EMConversation>> conversationsByUser = new HashMap<>();
    private String user;

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    public synchronized void login(String username, String password, final EMCallBack callBack) {
        final boolean ok = username != null && username.length() > 0 && password != null && password.length() > 0;
        if (ok) {
            user = username;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    callBack.onSuccess();
                } else {
                    callBack.onError(-1, "username or password is empty");
                }
            }
        });
    }

    public synchronized void logout() {
        user = null;
    }

    /** Conversations live in memory, so there is nothing to load. */
    public void loadAllConversations() {
    }

    /** The conversations of the user logged in (empty when nobody is). */
    public synchronized Hashtable<String, EMConversation> getAllConversations() {
        return user == null ? new Hashtable<String, EMConversation>() : conversations(user);
    }

    public synchronized EMConversation getConversation(String username) {
        return conversation(user == null ? "" : user, username);
    }

    public void sendMessage(final EMMessage message, final EMCallBack callBack) {
        final String error;
        synchronized (this) {
            if (user == null) {
                error = "not logged in";
            } else if (message.getTo() == null) {
                error = "no receiver";
            } else {
                error = null;
                message.from = user;
                conversation(user, message.getTo()).addMessage(message);
                conversation(message.getTo(), user).addMessage(message);
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callBack.onSuccess();
                } else {
                    callBack.onError(-1, error);
                }
            }
        });
    }

    synchronized String currentUser() {
        return user;
    }

    private Hashtable<String, EMConversation> conversations(String owner) {
        Hashtable<String, EMConversation> table = conversationsByUser.get(owner);
        if (table == null) {
            table = new Hashtable<>();
            conversationsByUser.put(owner, table);
        }
        return table;
    }

    private EMConversation conversation(String owner, String other) {
        EMConversation c = conversations(owner).get(other);
        if (c == null) {
            c = new EMConversation();
            conversations(owner).put(other, c);
        }
        return c;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
