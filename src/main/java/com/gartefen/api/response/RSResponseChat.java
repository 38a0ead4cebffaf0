/*
 * Forwards chat results to the RSResponseChatI listener given at construction. Each public method
 * here has the same name and argument as the listener callback it calls, and completeError maps to
 * onAPIErrorCallback. Values pass through unchanged, and a null listener makes every call throw
 * NullPointerException.
 */
package com.gartefen.api.response;

import com.gartefen.api.model.RSChat;
import com.gartefen.api.model.RSChatExpanded;
import com.gartefen.api.model.RSMessageCount;

import java.util.ArrayList;

public class RSResponseChat implements RSResponseI {

    private RSResponseChatI responseInterface;

    public RSResponseChat(RSResponseChatI callbackInterface) {
        responseInterface = callbackInterface;
    }

    public void onUserChatList(ArrayList<RSChat> chats) {
        responseInterface.onUserChatList(chats);
    }
    public void onMessagesCount(RSMessageCount messageCount) {
        responseInterface.onMessagesCount(messageCount);
    }
    public void onUserChatExpanded(RSChatExpanded chatExpanded) { responseInterface.onUserChatExpanded(chatExpanded);}
    @Override
    public void completeError(String error) {
        responseInterface.onAPIErrorCallback(error);
    }
}
