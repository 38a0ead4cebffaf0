/*
 * Inbox screen listing the user's chats. Every resume and every pull-to-refresh fetches the list
 * through a response wrapper, and onUserChatList passes the result to a section-less adapter.
 * While this screen is open it registers itself as the application's toast activity. Back restores
 * the previous one and asks the application to update the message count. The chat-detail and count
 * callbacks are left empty here.
 */
package com.gartefen.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.gartefen.R;
import com.gartefen.adapters.RSAdapter;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.model.RSChat;
import com.gartefen.api.model.RSChatExpanded;
import com.gartefen.api.model.RSMessageCount;
import com.gartefen.api.response.RSResponseChat;
import com.gartefen.api.response.RSResponseChatI;

import java.util.ArrayList;

public class RSMessagesActivity
        extends RSBaseActivity
            implements RSResponseChatI {

    private static final String VIEW_ID = "user_messages";

    private ProgressBar initialLoad;
    private RSResponseChat callback;

    private MaterialRefreshLayout refreshLayout;
    private RSAdapter adapter;
    private RecyclerView mListView;

    /**
     * Toast activity that was current before this screen took over. onBackPressed restores it.
     */
    private Activity pastActivity;

    /**
     * Restores the saved toast activity, so later toasts go to the screen being returned to, and
     * then refreshes the messages count.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        RSApplication.getInstance().setToastActivity(pastActivity);

        // Update the message count
        RSApplication.getInstance().updateMessagesCount();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One wrapper for the activity's lifetime, shared by the resume and refresh fetches.
        callback = new RSResponseChat(this);
        setContentView(R.layout.rs_activity_messages);
        setupToolbar("Messages");

        initialLoad = (ProgressBar) findViewById(R.id.inital_load_hot_deals);

        // Tints the spinner white; any exception from tinting is ignored so setup continues.
        try{initialLoad.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);} catch (Exception e) {}

        refreshLayout=(MaterialRefreshLayout)findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setWaveColor(RSApplication.getPrimaryColorStd());
        refreshLayout.setIsOverLay(false);
        refreshLayout.setWaveShow(true);
        refreshLayout.setShowProgressBg(false);
        // Pull-to-refresh refetches the whole chat list; the animation is stopped in
        // onUserChatList or onAPIErrorCallback.
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                GarteFenAPI.getInstance().getUserMessages(callback);
            }
        });

        // The current toast activity must be read before this screen replaces it, or the back
        // button has nothing to restore. A recreated screen finds its own old instance there and
        // takes over the one that instance saved.
        pastActivity = RSApplication.getInstance().getToastActivity();
        // Without this step a recreated screen would save its own old instance, and back would
        // restore that instance instead of the screen before it.
        if (pastActivity instanceof RSMessagesActivity) pastActivity = ((RSMessagesActivity) pastActivity).pastActivity;
        RSApplication.getInstance().setToastActivity(this);

        adapter = new RSAdapter(RSMessagesActivity.this);
        // List mode without section headers. The help flag is passed to the adapter as set and is
        // read only there.
        adapter.setUsesSections(false);
        adapter.setIsAskingForHelp(true);
        mListView = (RecyclerView) findViewById(R.id.hotDealsListView);
        mListView.setLayoutManager(new LinearLayoutManager(RSApplication.getInstance().getContext(), LinearLayoutManager.VERTICAL, false));
        mListView.setItemAnimator(new DefaultItemAnimator());
        mListView.setAdapter(adapter);
        mListView.setNestedScrollingEnabled(false);
        mListView.setHasFixedSize(false);
    }

    /**
     * Refetches on every resume, so returning from a conversation shows current chats.
     */
    @Override
    public void onResume() {
        super.onResume();
        initialLoad.setVisibility(View.VISIBLE);
        GarteFenAPI.getInstance().getUserMessages(callback);
    }

    /**
     * Hands the fetched chats to the adapter and stops both loading indicators.
     */
    @Override
    public void onUserChatList(ArrayList<RSChat> chats){
        adapter.addData(chats);
        refreshLayout.finishRefresh();
        initialLoad.setVisibility(View.GONE);
    }

    @Override
    public void onMessagesCount(RSMessageCount messageCount) {
        // do nothing
    }

    @Override
    public void onUserChatExpanded(RSChatExpanded chatExpanded){
        // do nothing
    }

    /**
     * Shows the error as a short toast on the application context and stops both the spinner and
     * the refresh animation.
     */
    @Override
    public void onAPIErrorCallback(String message) {
        Toast.makeText(RSApplication.getInstance(), message, Toast.LENGTH_SHORT).show();
        initialLoad.setVisibility(View.GONE);
        refreshLayout.finishRefresh();
    }
}
