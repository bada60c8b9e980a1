// Stand-in for the Easemob chat SDK: the chat configuration (the app key the app sets).
package com.easemob.chat;

public class EMChatConfig {
    private static final EMChatConfig INSTANCE = new EMChatConfig();

    public String APPKEY;

    public static EMChatConfig getInstance() {
        return INSTANCE;
    }
}
