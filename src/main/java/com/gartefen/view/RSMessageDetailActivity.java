/*
 * Conversation screen for one chat passed in the "chat" extra. On each resume it first ensures the
 * other party's store has been fetched by toId, then loads the chat's messages by chatId. The
 * messages are grouped under date section headers in the adapter, and the list scrolls to the last
 * item. Sending a reply posts the text and, on success, reloads the conversation; pull-to-refresh
 * reloads it as well. Three response wrappers route chat, send and store results into this
 * activity, which implements several callbacks it does not use. Any API error shows a toast and
 * stops both progress indicators.
 */
package com.gartefen.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.gartefen.R;
import com.gartefen.adapters.RSMessagesAdapter;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.model.RSChat;
import com.gartefen.api.model.RSChatExpanded;
import com.gartefen.api.model.RSCheckin;
import com.gartefen.api.model.RSMessage;
import com.gartefen.api.model.RSMessageCount;
import com.gartefen.api.model.RSSection;
import com.gartefen.api.model.RSStore;
import com.gartefen.api.model.RSStoreExpanded;
import com.gartefen.api.response.RSResponseBase;
import com.gartefen.api.response.RSResponseChat;
import com.gartefen.api.response.RSResponseChatI;
import com.gartefen.api.response.RSResponseStore;
import com.gartefen.api.response.RSResponseStoreI;
import com.gartefen.api.response.RSResponseVoid;
import com.gartefen.api.response.RSResponseVoidI;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class RSMessageDetailActivity
        extends RSBaseActivity
            implements RSResponseChatI, RSResponseVoidI, RSResponseStoreI {

    private static final String VIEW_ID = "user_messages_detail";
    /**
     * Extra key under which the launcher must put a parcelable RSChat. onCreate reads toName,
     * toImage, chatId and toId from it.
     */
    public static final String INTENT_DATA_CHAT = "chat";

    private ProgressBar initialLoad;
    private RSResponseChat callback;
    private RSResponseVoid callbackVoid;
    private RSResponseStore callbackStore;

    private MaterialRefreshLayout refreshLayout;
    private RSMessagesAdapter adapter;
    private RecyclerView mListView;

    private EditText messageInput;

    private RSChat chat;
    /**
     * Null until onStoreDetailCallback runs. onResume uses it to choose between fetching the store
     * and loading messages directly.
     */
    private RSStore store;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each wrapper is given this activity as its listener, so results return through the
        // matching interface methods below.
        callback = new RSResponseChat(this);
        callbackVoid = new RSResponseVoid(this);
        callbackStore = new RSResponseStore(this);
        setContentView(R.layout.rs_activity_message_detail);

        Intent intent = getIntent();
        chat = intent.getParcelableExtra(INTENT_DATA_CHAT);

        setupToolbar(chat.toName);

        initialLoad = (ProgressBar) findViewById(R.id.inital_load_hot_deals);

        try{initialLoad.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);} catch (Exception e) {}
        // The spinner starts hidden; onResume shows it just before the first fetch.
        initialLoad.setVisibility(View.GONE);

        refreshLayout=(MaterialRefreshLayout)findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setWaveColor(RSApplication.getPrimaryColorStd());
        refreshLayout.setIsOverLay(false);
        refreshLayout.setWaveShow(true);
        refreshLayout.setShowProgressBg(false);
        // Pull-to-refresh reloads the full conversation; onUserChatExpanded or onAPIErrorCallback
        // ends the refresh animation.
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                GarteFenAPI.getInstance().getUserMessage(chat.chatId, callback);
            }
        });

        ViewCompat.setElevation((FrameLayout) findViewById(R.id.message_send_container), 24);
        messageInput = (EditText) findViewById(R.id.message_send_text);

        adapter = new RSMessagesAdapter(RSMessageDetailActivity.this);
        // The adapter gets the chat partner's image here and the store object later, once
        // onStoreDetailCallback has it.
        adapter.setStoreImage(chat.toImage);
        mListView = (RecyclerView) findViewById(R.id.hotDealsListView);
        mListView.setLayoutManager(new LinearLayoutManager(RSApplication.getInstance().getContext(), LinearLayoutManager.VERTICAL, false));
        mListView.setItemAnimator(new DefaultItemAnimator());
        mListView.setAdapter(adapter);
        mListView.setNestedScrollingEnabled(false);
        mListView.setHasFixedSize(false);

        // Keeps the soft keyboard from opening when the window gains focus, even though the layout
        // contains a text field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * The spinner is shown before validation and hidden again only when the input is empty. After
     * a send, it stays visible until the reload in complete finishes or an error arrives. The
     * input is cleared only after the text has been passed to messageRespond.
     */
    public void sendMessage(View view){
        initialLoad.setVisibility(View.VISIBLE);
        String messageToSend = messageInput.getText().toString();
        if( messageToSend.length() >0 && !messageToSend.isEmpty()) {
            GarteFenAPI.getInstance().messageRespond(chat.chatId, messageInput.getText().toString(), callbackVoid);
            hideKeyboard();
            messageInput.setText("");
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
            builder.setMessage("Please include a message");
            builder.setCancelable(true);

            builder.setPositiveButton(
                    "Okay",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
            initialLoad.setVisibility(View.GONE);
        }
    }

    /**
     * Only a true flag triggers the toast and the reload of messages, so a new reply appears after
     * the server has accepted it.
     */
    @Override
    public void complete(Boolean success){
        if(success){
            RSApplication.getInstance().toastSuccess(this, "Message sent!");
            initialLoad.setVisibility(View.VISIBLE);
            GarteFenAPI.getInstance().getUserMessage(chat.chatId, callback);
        }
    }

    /**
     * View-taking overload, usable as a layout click handler for dismissing the keyboard.
     */
    public void hideKeyboard(View view) {
        hideKeyboard();
    }

    public void hideKeyboard() {
        View focus = getCurrentFocus();
        // Only hide when a view has focus:
        if(focus != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Runs on every return to the screen. The first time, store is still null, so the store is
     * generated from chat.toId and its callback then loads the messages. Later resumes load the
     * messages directly.
     */
    @Override
    public void onResume() {
        super.onResume();
        initialLoad.setVisibility(View.VISIBLE);
        if(store != null){
            GarteFenAPI.getInstance().getUserMessage(chat.chatId, callback);
        } else {
            GarteFenAPI.getInstance().generateStore(chat.toId, callbackStore);
        }
    }

    @Override
    public void onUserChatList(ArrayList<RSChat> chats) {
        // do nothing
    }

    @Override
    public void onMessagesCount(RSMessageCount messageCount) {
        // do nothing
    }

    /**
     * Rebuilds the list from scratch. Messages are grouped by timeIndex in a LinkedHashMap, which
     * keeps the order in which each index first appears, and each group opens with a section built
     * from its first message's formatted date. For timeIndex values 3, 5, 3 the adapter receives
     * section(3), m1, m3, section(5), m2.
     */
    @Override
    public void onUserChatExpanded(RSChatExpanded chatExpanded) {
        adapter.clearClean();

        LinkedHashMap<Integer, ArrayList<RSResponseBase>> map = new LinkedHashMap<>();
        for(RSMessage chat: chatExpanded.chatMessages) {
            if(map.containsKey(chat.timeIndex)){
                ArrayList<RSResponseBase> mapArray = map.get(chat.timeIndex);
                mapArray.add(chat);
            } else {
                RSSection section = new RSSection(chat.creationDateFormatted);
                ArrayList<RSResponseBase> mapArray = new ArrayList<>();
                mapArray.add(section);
                mapArray.add(chat);
                map.put(chat.timeIndex, mapArray);
            }
        }
        for(Map.Entry<Integer, ArrayList<RSResponseBase>> entry : map.entrySet()){
            ArrayList<RSResponseBase> mapArray = entry.getValue();
            for(RSResponseBase item : mapArray){
                adapter.addDataItem(item);
            }
        }

        // Data is only rendered after all items are added; then both progress indicators are
        // stopped.
        adapter.refresh();
        refreshLayout.finishRefresh();
        initialLoad.setVisibility(View.GONE);

        // go to end
        Handler handler = new Handler();
        // Scrolls to the last item after 500 ms instead of at once, giving the refreshed list time
        // to lay out its new items.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mListView.scrollToPosition(adapter.getItemCount() -1);
            }
        }, 500);
    }

    @Override
    public void onStoreCallback(ArrayList<RSStore> store) {
        // do nothing
    }

    /**
     * Stores the result so later resumes skip this fetch, hands it to the adapter, and then starts
     * the message load that onResume deferred.
     */
    @Override
    public void onStoreDetailCallback(RSStore store) {
        this.store = store;
        adapter.setStore(store);
        GarteFenAPI.getInstance().getUserMessage(chat.chatId, callback);
    }

    @Override
    public void onStoreExpandedDetailCallback(RSStoreExpanded store) {
        // do nothing
    }

    @Override
    public void optInSuccess() {
        // do nothing
    }

    @Override
    public void optOutSuccess() {
        // do nothing
    }

    @Override
    public void completeCheckin(RSCheckin checkinResponse) {
        // do nothing
    }

    /**
     * Clears both the spinner and any pull-to-refresh animation, whichever request failed.
     */
    @Override
    public void onAPIErrorCallback(String message) {
        Toast.makeText(RSApplication.getInstance(), message, Toast.LENGTH_SHORT).show();
        initialLoad.setVisibility(View.GONE);
        refreshLayout.finishRefresh();
    }
}
