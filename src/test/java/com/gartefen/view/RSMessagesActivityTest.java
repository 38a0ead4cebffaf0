/*
 * Covers the messages list, a chat, a new message from a store page, the unread badge and toast
 * ownership after a rotation. The helpers read laid-out RecyclerView rows, treat a bold chat name
 * as the unread marker and format today's date as the chat's day headers show it.
 */
package com.gartefen.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gartefen.R;
import com.gartefen.api.model.RSStore;
import com.gartefen.util.navigation.AHBottomNavigation;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import standin.SignedInTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class RSMessagesActivityTest extends SignedInTest {

    private static View row(Activity list, int position) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so callers
        // use only positions visible on screen.
        return ((RecyclerView) list.findViewById(R.id.hotDealsListView)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean bold(View row) {
        TextView name = row.findViewById(R.id.chatTo);
        // A null typeface counts as not bold, and only a style of exactly BOLD counts, so bold
        // italic would not.
        return name.getTypeface() != null && name.getTypeface().getStyle() == Typeface.BOLD;
    }

    private static String today() {
        // Locale.US keeps English day and month names whatever the machine's locale, matching the
        // compared header text.
        return LocalDate.now().format(DateTimeFormatter.ofPattern("EEEE, MMMM d, yyyy", Locale.US));
    }

    @Test
    public void theListShowsEachChatsLastMessageAndTheUnreadOneOpensGroupedByDay() {
        Activity list = open(RSMessagesActivity.class);
        assertTrue(texts(list).contains("Corner Bistro\nMar 4, 2025\nYou're booked for four at 7pm on Friday.\n"
                + "Harbor Pizza\nFeb 20, 2025\nYes, within 30 minutes.\n"));
        // Bold marks the unread chat; opening it and returning to a new list must clear the
        // marker.
        assertTrue(bold(row(list, 0)));
        assertFalse(bold(row(list, 1)));

        row(list, 0).findViewById(R.id.chatView).performClick();
        Activity chat = follow(list);
        // Messages are grouped under a header for each day, oldest first.
        assertTrue(texts(chat).startsWith("Corner Bistro\n"
                + "Monday, March 3, 2025\nDo you take reservations for Friday?\nWe do! How many guests?\n"
                + "Tuesday, March 4, 2025\nFour, around 7pm.\nYou're booked for four at 7pm on Friday.\n"));

        chat.finish();
        list = open(RSMessagesActivity.class);
        assertFalse(bold(row(list, 0)));
    }

    @Test
    public void aSentMessageSurvivesTheAppsEncryptionAndTheServerUnderTodaysDate() {
        Activity list = open(RSMessagesActivity.class);
        row(list, 1).findViewById(R.id.chatView).performClick();
        RSMessageDetailActivity chat = (RSMessageDetailActivity) follow(list);
        ((EditText) chat.findViewById(R.id.message_send_text)).setText("Can I order for pickup?");
        // sendMessage is called directly with a null view, so it must not use its argument.
        chat.sendMessage(null);
        await(() -> texts(chat).contains("Can I order for pickup?"));

        // The sent message starts a new day group, headed by today's date, after the earlier day's
        // last message.
        assertTrue(texts(chat).contains("Yes, within 30 minutes.\n" + today() + "\nCan I order for pickup?\n"));
        JsonArray messages = held("chats", "chatId", "7002").getAsJsonArray("messages");
        String kept = messages.get(messages.size() - 1).getAsJsonObject().get("message").getAsString();
        // The stored text must not contain the plain words, which shows it was encrypted before
        // reaching the server.
        assertFalse(kept.contains("pickup"));
    }

    @Test
    public void aNewMessageFromAStorePageStartsAChatWithTheStore() {
        // An id and a name are all the store needs for a new chat to start and be listed.
        RSStore store = new RSStore();
        store.storeId = "20";
        store.storeName = "Outfitters Depot";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RSMessageAddActivity.class).putExtra("store", store);
        Activity add = open(RSMessageAddActivity.class, intent);
        ((EditText) add.findViewById(R.id.referral_code)).setText("Do you have tents in stock?");
        add.findViewById(R.id.sendButton).performClick();
        await(add::isFinishing);

        assertEquals("Message sent - thanks!", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(open(RSMessagesActivity.class)).contains("Outfitters Depot\nJust now\nDo you have tents in stock?\n"));
    }

    @Test
    public void theUnreadCountShowsOnTheMoreTabAndItsMessagesLink() {
        Activity main = open(RSMainActivity.class);
        AHBottomNavigation tabs = main.findViewById(R.id.bottom_navigation);
        // Selects the last tab, More, whose badge and Messages link both show the unread count.
        tabs.setCurrentItem(tabs.getChildCount() - 1);
        settle();

        assertEquals("More\n1\n", texts(tabs.getChildAt(tabs.getChildCount() - 1)));
        assertTrue(texts(main).contains("Messages\n1\n"));
    }

    @Test
    public void backFromTheTurnedListHandsTheToastsBackToTheShell() {
        Activity main = open(RSMainActivity.class);
        ActivityController<RSMessagesActivity> list = Robolectric.buildActivity(RSMessagesActivity.class).setup();
        settle();
        // Recreating the list acts as a turn. Pressing back afterward must give toasts back to the
        // shell, not to the destroyed list.
        list.recreate();
        settle();
        list.get().onBackPressed();
        assertSame(main, RSApplication.getInstance().getToastActivity());
    }
}
