/*
 * Chat model that also carries its message list, read from the "chatMessages" key of the same
 * response map it was built from.
 */
package com.gartefen.api.model;

import com.google.gson.internal.LinkedTreeMap;
import com.gartefen.view.RSApplication;

import java.util.ArrayList;
import java.util.TreeMap;

public class RSChatExpanded extends RSChat {
    public ArrayList<RSMessage> chatMessages;

    /**
     * Base fields are set first, then chatMessages is replaced with a new list, so a missing key
     * gives an empty list. Each entry must be a LinkedTreeMap even in this TreeMap variant. Every
     * message is passed to RSApplication's decryptChatMessage before it is added.
     */
    public static RSChatExpanded instanceFromDictionary(TreeMap<String, Object> objectMap){
        RSChatExpanded chat = new RSChatExpanded();
        setAttributesFromDictionary(objectMap, chat);

        chat.chatMessages = new ArrayList<RSMessage>();
        ArrayList messages = (ArrayList)objectMap.get("chatMessages");
        if(messages != null) {
            for (int i = 0; i < messages.size(); i++) {
                LinkedTreeMap<String, Object> message = (LinkedTreeMap<String, Object>) messages.get(i);
                RSMessage messageInstance = RSMessage.instanceFromLinkedDictionary(message);
                RSApplication.getInstance().decryptChatMessage(messageInstance);
                chat.chatMessages.add(messageInstance);
            }
        }

        return chat;
    }

    /**
     * Same steps as instanceFromDictionary; only the base setter that fills the chat fields
     * differs.
     */
    public static RSChatExpanded instanceFromLinkedDictionary(LinkedTreeMap<String, Object> objectMap){
        RSChatExpanded chat = new RSChatExpanded();
        setAttributesFromLinkedDictionary(objectMap,chat);

        chat.chatMessages = new ArrayList<RSMessage>();
        ArrayList messages = (ArrayList)objectMap.get("chatMessages");
        if(messages != null) {
            for (int i = 0; i < messages.size(); i++) {
                LinkedTreeMap<String, Object> message = (LinkedTreeMap<String, Object>) messages.get(i);
                RSMessage messageInstance = RSMessage.instanceFromLinkedDictionary(message);
                RSApplication.getInstance().decryptChatMessage(messageInstance);
                chat.chatMessages.add(messageInstance);
            }
        }
        return chat;
    }

}
