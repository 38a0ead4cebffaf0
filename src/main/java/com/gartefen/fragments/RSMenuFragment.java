package com.gartefen.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartefen.R;
import com.gartefen.view.RSApplication;
import com.gartefen.view.RSHelpActivity;
import com.gartefen.view.RSMessagesActivity;
import com.gartefen.view.RSQuickCheckinActivity;
import com.gartefen.view.RSReferralCodeActivity;
import com.gartefen.view.RSSettingsActivity;
import com.gartefen.view.RSShareToEarnActivity;

/**
 * The "More" tab: links to the account screens, the unread messages count beside Messages, and
 * Logout, which sends the "logout" broadcast.
 */
public class RSMenuFragment extends RSDefaultFragment {

    private TextView messagesBadge;

    private final BroadcastReceiver messagesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showMessagesCount();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rs_fragment_menu, container, false);
        LinearLayout menu = (LinearLayout) view.findViewById(R.id.menu_list);

        addLink(inflater, menu, "Settings", RSSettingsActivity.class);
        messagesBadge = addLink(inflater, menu, "Messages", RSMessagesActivity.class);
        addLink(inflater, menu, "Share to Earn", RSShareToEarnActivity.class);
        addLink(inflater, menu, "Referral Code", RSReferralCodeActivity.class);
        addLink(inflater, menu, "Quick Check-In", RSQuickCheckinActivity.class);
        addLink(inflater, menu, "Help", RSHelpActivity.class);
        addLink(inflater, menu, "Logout", null);

        LocalBroadcastManager.getInstance(RSApplication.getInstance()).registerReceiver(messagesReceiver, new IntentFilter("update_messages_count"));
        showMessagesCount();
        return view;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).unregisterReceiver(messagesReceiver);
        super.onDestroyView();
    }

    private void showMessagesCount() {
        int unread = RSApplication.getInstance().getMessagesUnreadCount();
        messagesBadge.setText(Integer.toString(unread));
        messagesBadge.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * A row that opens the screen, or, without one, logs out. Returns the row's badge.
     */
    private TextView addLink(LayoutInflater inflater, LinearLayout menu, String title, final Class<?> screen) {
        View row = inflater.inflate(R.layout.rs_adapter_link_in_list, menu, false);
        ((TextView) row.findViewById(R.id.link_title)).setText(title);
        TextView badge = (TextView) row.findViewById(R.id.link_badge);
        badge.setVisibility(View.GONE);
        row.findViewById(R.id.link_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (screen == null) {
                    LocalBroadcastManager.getInstance(RSApplication.getInstance()).sendBroadcast(new Intent("logout"));
                    return;
                }
                startActivity(new Intent(getActivity(), screen));
                getActivity().overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);
            }
        });
        menu.addView(row);
        return badge;
    }
}
