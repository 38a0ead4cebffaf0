/*
 * Callbacks a client implements to receive a list of chats, a message count, one expanded chat, or
 * an error message.
 */
package com.gartefen.api.response;

import com.gartefen.api.model.RSChat;
import com.gartefen.api.model.RSChatExpanded;
import com.gartefen.api.model.RSMessageCount;

import java.util.ArrayList;

public interface RSResponseChatI {

    public void onUserChatList(ArrayList<RSChat> chats);
    public void onMessagesCount(RSMessageCount messageCount);
    public void onUserChatExpanded(RSChatExpanded chatExpanded);
    public void onAPIErrorCallback(String error);
}
