/*
 * Walks the savings screens of the embedded store library: a local store's page, a coupon's page,
 * check-ins by scanned code, events, quick check-in, rewards and mood messages. The checks cover
 * shown text, started intents and what the test server stores. Most tests reach a page through
 * openSavings(), a tab and a tapped row, then step on to the screen each tap opens with next().
 * Server state is read back through user() after actions, so assertions cover both what the screen
 * shows and what was stored.
 */
package com.ralviria.econocheck.view.sales;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.gartefen.R;
import com.gartefen.api.RSNetworkImageView;
import com.gartefen.api.model.RSChat;
import com.gartefen.api.model.RSCheckin;
import com.gartefen.api.model.RSCoupon;
import com.gartefen.api.model.RSMessage;
import com.gartefen.view.RSApplication;
import com.gartefen.view.RSBarcodeActivity;
import com.gartefen.view.RSCheckinActivity;
import com.gartefen.view.RSCouponDetailActivity;
import com.gartefen.view.RSEventActivity;
import com.gartefen.view.RSFullScreenImageAdapter;
import com.gartefen.view.RSMessageDetailActivity;
import com.gartefen.view.RSMoodAddActivity;
import com.gartefen.view.RSMoreTextActivity;
import com.gartefen.view.RSNotificationLinkActivity;
import com.gartefen.view.RSQRCodeActivity;
import com.gartefen.view.RSQuickCheckinActivity;
import com.gartefen.view.RSRewardCheckActivity;
import com.gartefen.view.RSShoppingViewActivity;
import com.gartefen.view.RSStoreActivity;
import com.gartefen.view.RSStoreExpandedActivity;
import com.gartefen.view.RSStoreHoursActivity;
import com.google.gson.JsonObject;
import com.ralviria.econocheck.model.ECCUser;
import com.ralviria.econocheck.view.ECCApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DetailPagesTest extends SavingsScreens {

    /**
     * Holds the savings screen opened by a helper or test, so later steps can read its pages, as
     * the reward test does with page(savings).
     */
    private Activity savings;

    /** The store page of a local store, as the Local tab opens it. */
    private Activity storePage(String store) {
        savings = openSavings();
        tap(tab(savings, "Local"), store);
        return next(savings);
    }

    /**
     * Takes the next intent the screen started. A later call returns the following one, so each
     * tap that starts something is checked right after it.
     */
    private static Intent started(Activity screen) {
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void aLocalStorePageShowsTheStoreAndLeadsOn() throws Exception {
        ECCApplication.setCurrentUser(new ECCUser());
        RSApplication.getInstance().updateLocation(40.7306, -73.9866);
        Activity page = storePage("Corner Bistro");
        String shown = texts(page);
        assertTrue(shown, shown.startsWith("EconoCheck\nA neighborhood bistro with seasonal plates"));
        // The hours line reads Open Now or Open Today depending on the current time, so the
        // pattern accepts either.
        assertTrue(shown, shown.matches("(?s).*\nOpen (Now|Today): 7:00 AM - 11:00 PM\nSee our menu\nCorner Bistro\n12 Park Avenue\nNew York NY, 10016\n0.7 mi\n2 min drive\n.*"));
        assertTrue(shown, shown.contains("\nCoupons\nCorner Bistro\n10% off dinner\n") && shown.contains("\nEvents\nJazz night\n"));
        assertTrue(shown, shown.contains("\nPhotos\nFollow\nFacebook\nInstagram\n"));
        assertTrue(shown, shown.contains("\nMessages\nYou\nMar 4, 2025\nYou're booked for four at 7pm on Friday.\nPhotos\n"));
        assertEquals("Corner Bistro", mapOf(page).getMarkers().get(0).getTitle());
        // Both the cover and icon views must hold a bitmap, showing their network images loaded.
        for (int image : new int[]{R.id.cover_image, R.id.icon_image}) {
            assertNotNull(((RSNetworkImageView) page.findViewById(image)).getBitmapImage());
        }

        tap(page.findViewById(R.id.contact_bar), "(212) 555-0110");
        // Each contact action starts its own URI: tel: from the phone text, map directions to the
        // store's coordinates and name, and the website.
        assertEquals("tel:(212) 555-0110", started(page).getDataString());
        tap(page.findViewById(R.id.contact_bar), "Directions");
        assertEquals("http://maps.google.com/maps?daddr=40.7411,-73.9897 (Corner Bistro)", started(page).getDataString());
        tap(page.findViewById(R.id.contact_bar), "Website");
        assertEquals("https://cornerbistro.example", started(page).getDataString());
        tap(page.findViewById(R.id.message_list), "You're booked for four at 7pm on Friday.");
        assertTrue(texts(next(page)).contains("Do you take reservations for Friday?"));
        tap(page.findViewById(R.id.store_detail_social_list), "Instagram");
        assertEquals("https://instagram.example/cornerbistro", started(page).getDataString());
        tap(page.findViewById(R.id.menu_container), "See our menu");
        assertEquals("https://cornerbistro.example/menu", started(page).getDataString());

        page.findViewById(R.id.hours_container).performClick();
        Activity hours = next(page);
        assertTrue(hours instanceof RSStoreHoursActivity);
        assertTrue(texts(hours), texts(hours).contains("Monday: 7:00 AM - 11:00 PM\nTuesday: 7:00 AM - 11:00 PM\n"));

        ((ViewGroup) page.findViewById(R.id.photoScroll)).getChildAt(1).performClick();
        // Tapping the second photo (index 1) opens the full-screen viewer at 2 of 3.
        Activity photos = next(page);
        assertTrue(photos instanceof RSFullScreenImageAdapter);
        assertEquals("2 of 3\n", texts(photos.findViewById(R.id.current_count)));
        ViewGroup pager = photos.findViewById(R.id.pager);
        // Waits until the pager holds all three pages and none of them still shows its loading
        // view.
        await(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).findViewById(R.id.inital_load_image).getVisibility() != View.GONE) return false;
            }
            return pager.getChildCount() == 3;
        });

        page.findViewById(R.id.favoriteButton).performClick();
        settle();
        // Favoriting appends this store's id 10 after the id already stored.
        assertEquals("[\"20\",\"10\"]", user().get("favoriteStores").toString());
        tap(page.getWindow().getDecorView(), "Share");
        Intent share = started(page);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text is the store name, a line of text, and a link on the test server's host.
        assertEquals("Corner Bistro\nHave a look at Corner Bistro on EconoCheck Savings.\nhttp://" + server.host() + "/v2.3/share/store-10-1",
                share.getStringExtra(Intent.EXTRA_TEXT));
        tap(page.getWindow().getDecorView(), "Add Shortcut");
        ShortcutManager shortcuts = page.getSystemService(ShortcutManager.class);
        // Add Shortcut pins a shortcut labelled with the store name.
        assertEquals("Corner Bistro", shortcuts.getPinnedShortcuts().get(0).getShortLabel().toString());
    }

    @Test
    public void aRewardUpdateReloadsTheOpenStorePageOnceAndNotAClosedOne() {
        savings = openSavings();
        tap(tab(savings, "Local"), "Corner Bistro");
        // The page is built from the intent the Local tab started, so the test drives its
        // lifecycle through the controller.
        ActivityController<RSStoreExpandedActivity> page = Robolectric.buildActivity(RSStoreExpandedActivity.class, started(savings)).setup();
        settle();
        LocalBroadcastManager rewards = LocalBroadcastManager.getInstance(RSApplication.getInstance());
        rewards.sendBroadcast(new Intent("update_rewards"));
        settle();
        // After the update_rewards broadcast the photo strip still holds three photos, so the
        // reload did not add a second set.
        assertEquals(3, ((ViewGroup) page.get().findViewById(R.id.photoScroll)).getChildCount());

        // Once closed, the page no longer starts loading its store again.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        View loading = page.get().findViewById(R.id.inital_load_store_detail);
        // Pause, stop and destroy run in the order the system uses when closing a page.
        page.pause().stop().destroy();
        rewards.sendBroadcast(new Intent("new_reward"));
        settle();
        assertEquals(View.GONE, loading.getVisibility());
    }

    /** A coupon's page, as the Coupons tab's national list opens it. */
    private Activity couponPage(String coupon) {
        savings = openSavings();
        // The tap is narrowed to the list, so a matching title elsewhere on the tab is not tapped.
        tap(tab(savings, "Coupons").findViewById(R.id.hotDealsListView), coupon);
        return next(savings);
    }

    @Test
    public void aCouponPageShowsTheCouponAndItsStore() throws Exception {
        Activity page = couponPage("$15 off $75");
        assertTrue(page instanceof RSCouponDetailActivity);
        String shown = texts(page);
        assertTrue(shown, shown.startsWith("Outfitters Depot\nYour EconoCheck savings\n$15 off $75\nExpires 01/31/2027\nLimitations: In stores only."));
        assertTrue(shown, shown.contains("\nOUT15\n") && shown.contains("\nMore Outfitters Depot offers\nNearby locations\n"
                + "40 East 14th Street New York NY, 10003\n200 Atlantic Avenue Brooklyn NY, 11201\n"));

        // The limitation text opens a full-text screen, and the code area opens a barcode screen,
        // which is awaited until its loading bar is gone.
        page.findViewById(R.id.couponLimitation).performClick();
        Activity limitations = next(page);
        assertTrue(limitations instanceof RSMoreTextActivity);
        assertTrue(texts(limitations).endsWith("can't be combined with other offers.\n"));
        page.findViewById(R.id.redeemCodeContainer).performClick();
        Activity barcode = next(page);
        assertTrue(barcode instanceof RSBarcodeActivity);
        await(() -> barcode.findViewById(R.id.couponLoadingBar).getVisibility() == View.GONE);
        tap(page.findViewById(R.id.storeMoreContainer), "More Outfitters Depot offers");
        Activity more = next(page);
        assertTrue(more instanceof RSStoreActivity);
        assertTrue(texts(more).contains("Free shipping online"));
        tap(page.findViewById(R.id.nearbyLocations), "200 Atlantic Avenue Brooklyn NY, 11201");
        // The geo URI carries the location's coordinates with its address, percent-encoded, as the
        // query.
        assertEquals("geo:40.6889,-73.993?q=200%20Atlantic%20Avenue%20Brooklyn%20NY%2C%2011201", started(page).getDataString());

        tap(page.getWindow().getDecorView(), "Favorite");
        assertEquals("[]", user().get("favoriteCoupons").toString());
        tap(page.getWindow().getDecorView(), "Share");
        assertEquals("$15 off $75\nSave with this Outfitters Depot coupon on EconoCheck Savings.\nhttp://" + server.host() + "/v2.3/share/coupon-9002-1",
                started(page).getStringExtra(Intent.EXTRA_TEXT));
        tap(page.getWindow().getDecorView(), "Print");
        // Print loads a printable page into the web view; its URL is fetched directly to check the
        // coupon's title and code.
        String printed = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        try (InputStream in = new URL(printed).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("<h2>$15 off $75</h2><p>Code: OUT15</p>"));
        }
    }

    @Test
    public void aCouponsCodeIsCopiedToShopOnlineOrShownToRedeemInStore() {
        Activity page = couponPage("Free shipping online");
        assertTrue(texts(page), texts(page).contains("Online only - use this code at checkout\nSHIPFREE\n"));
        // The online coupon's shop button copies its code to the clipboard before opening the shop
        // page.
        tap(page.getWindow().getDecorView(), "Shop Outfitters Depot");
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("SHIPFREE", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Activity shop = next(page);
        assertTrue(shop instanceof RSShoppingViewActivity);
        assertEquals("https://outfitters.example/shop/shipping", shadowOf((WebView) shop.findViewById(R.id.webViewGeneric)).getLastLoadedUrl());
        tap(shop.getWindow().getDecorView(), "Savings");
        View sheet = shop.findViewById(R.id.availableCoupons);
        assertEquals("Coupon Inside\n$15 off $75\nExpires 01/31/2027\nCopy\nOnline Code\nFree shipping online\nExpires 01/15/2027\nCopy\n", texts(sheet));
        // Choosing a coupon in the Savings sheet copies that coupon's code and closes the modal.
        press(sheet, "$15 off $75", R.id.shopButton);
        assertEquals("OUT15", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(View.GONE, shop.findViewById(R.id.modal_dialog).getVisibility());

        Activity store = storePage("Corner Bistro");
        tap(store.findViewById(R.id.store_detail_coupon_list), "10% off dinner");
        page = next(store);
        // An in-store coupon keeps its code hidden until Redeem Now. That tap also records a
        // couponRedeemed metric with the coupon's id 9001.
        assertFalse(texts(page).contains("BISTRO10"));
        tap(page.getWindow().getDecorView(), "Redeem Now!");
        assertTrue(texts(page).contains("\nBISTRO10\n"));
        assertTrue(user().get("metrics").toString().contains("{\"metricName\":\"couponRedeemed\",\"metricValue\":\"9001\"}"));
    }

    /**
     * Reads the latest dialog's text through the platform's message view id.
     */
    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void aCheckInByTheStoresCodeUnlocksARewardOnceADay() throws Exception {
        Activity page = storePage("Corner Bistro");
        // With no visit recorded yet, the page has no mood prompt.
        assertFalse(texts(page).contains("How Was Your Visit?"));
        tap(page.getWindow().getDecorView(), "Check In");
        Activity checkin = next(page);
        assertTrue(checkin instanceof RSCheckinActivity);
        View answer = checkin.findViewById(R.id.background_view);
        assertEquals("Scan to check in\nScan the code at the counter of Corner Bistro to check in.\nScan QR Code\n", texts(answer));
        tap(answer, "Scan QR Code");
        Activity camera = next(checkin);
        assertTrue(camera instanceof RSQRCodeActivity);
        // Scanning the store's counter code finishes the camera screen; resuming the check-in
        // screen then shows the unlocked reward.
        scan(camera, "CB-COUNTER-10");
        assertTrue(camera.isFinishing());
        resume(checkin);
        assertEquals("Reward unlocked!\nYour visit to Corner Bistro unlocked Free dessert.\n", texts(answer));

        // The last visit shows as today's date in US MMM d, yyyy form, and the mood prompt now
        // appears.
        String visit = LocalDate.now().format(DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US));
        assertTrue(texts(page), texts(page).contains("\nRewards\n1\nTotal visits\n" + visit + "\nLast visit\nFree dessert\nRedeem\nDinner for two\n200\nHow Was Your Visit?\n"));

        // A second check-in the same day is refused with a dialog, and no second check-in is
        // stored.
        tap(page.getWindow().getDecorView(), "Check In");
        next(page);
        assertEquals("You already checked in at Corner Bistro today. Come back tomorrow!", dialogMessage());
        assertEquals(1, user().getAsJsonArray("checkins").size());
    }

    @Test
    public void anEventTakesItsCodeAndTheEventsListFollows() throws Exception {
        savings = openSavings();
        View events = tab(savings, "Events");
        tap(events, "Jazz night");
        Activity event = next(savings);
        tap(event.getWindow().getDecorView(), "Check in at the door for 10 points");
        Activity camera = next(event);
        assertTrue(camera instanceof RSQRCodeActivity);
        // Scanning the event's code records event 601 and credits 10 points to the store.
        scan(camera, "EVT-601-JAZZ");
        resume(event);
        assertTrue(texts(event), texts(event).contains("\nYou're checked in at Jazz night. 10 points at Corner Bistro. You unlocked Free dessert!\n"));
        assertEquals("[\"601\"]", user().get("eventCheckins").toString());

        // Reopening the event shows it as checked in, and tapping that line only brings up a
        // toast.
        tap(events, "Jazz night");
        Activity again = next(savings);
        assertTrue(texts(again), texts(again).contains("\nYou checked in - thanks for coming!\n"));
        tap(again.getWindow().getDecorView(), "You checked in - thanks for coming!");
        assertEquals("Already Checked In - Thanks!", ShadowToast.getTextOfLatestToast());
    }

    /** The quick check-in screen reads a code; returns what it opens. */
    private static Intent quickCheckin(String code) throws Exception {
        Activity scanner = open(RSQuickCheckinActivity.class);
        scan(scanner, code);
        assertTrue(scanner.isFinishing());
        return started(scanner);
    }

    @Test
    public void aQuickCheckinOpensWhatTheCodeBelongsTo() throws Exception {
        savings = openSavings();
        // Each code leads to a different target with its own extra: a store page with the check-in
        // answer, an event, a coupon, a chat, or a notification link.
        Intent store = quickCheckin("HP-DOOR-11");
        assertEquals(RSStoreExpandedActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("Your visit to Harbor Pizza unlocked Free slice.", ((RSCheckin) store.getParcelableExtra("checkin")).answerMessage);
        Intent event = quickCheckin("EVT-601-JAZZ");
        assertEquals(RSEventActivity.class.getName(), event.getComponent().getClassName());
        assertTrue(((RSCheckin) event.getParcelableExtra("checkin")).hasNewReward);
        Intent coupon = quickCheckin("CPN-9003");
        assertEquals("Free shipping online", ((RSCoupon) coupon.getParcelableExtra("coupon")).couponTitle);
        Intent message = quickCheckin("MSG-7001");
        assertEquals(RSMessageDetailActivity.class.getName(), message.getComponent().getClassName());
        assertEquals("7001", ((RSChat) message.getParcelableExtra("chat")).chatId);
        Intent link = quickCheckin("LNK-WINTER");
        assertEquals(RSNotificationLinkActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("https://outfitters.example/winter", link.getStringExtra("webURL"));

        // A repeat store code on the same day and an unknown code each end in a toast.
        Activity scanner = open(RSQuickCheckinActivity.class);
        scan(scanner, "HP-DOOR-11");
        assertEquals("You already checked in at Harbor Pizza today. Come back tomorrow!", ShadowToast.getTextOfLatestToast());
        scan(open(RSQuickCheckinActivity.class), "ABC-123");
        assertEquals("This code doesn't belong to any store or event.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRewardIsRedeemedWithTheServersCodeOnce() {
        Activity page = storePage("Harbor Pizza");
        // The savings page is kept so its list can be checked after the redemption.
        View local = page(savings);
        await(() -> texts(page).contains("\nFree slice\nRedeem\n"));
        tap(page.findViewById(R.id.store_detail_reward_list), "Free slice");
        Activity reward = next(page);
        assertTrue(reward instanceof RSRewardCheckActivity);
        // The reward screen shows a server-issued code of R511- plus four digits. The redemption
        // must use the same code the server stored for the reward.
        assertTrue(texts(reward), texts(reward).matches("Reward\nFree slice\nCheese or pepperoni.\nR511-\\d{4}\nRedeem\n"));
        String code = user().getAsJsonArray("rewardCodes").get(0).getAsJsonObject().get("code").getAsString();
        tap(reward.getWindow().getDecorView(), "Redeem");
        assertTrue(reward.isFinishing());
        JsonObject redemption = user().getAsJsonArray("redemptions").get(0).getAsJsonObject();
        assertEquals(code, redemption.get("code").getAsString());
        assertEquals("Reward Redeemed!", ShadowToast.getTextOfLatestToast());
        resume(page);
        // The reward now shows as redeemed: a check instead of the button.
        ViewGroup rewards = page.findViewById(R.id.store_detail_reward_list);
        assertEquals("Free slice\n", texts(rewards));
        assertEquals(View.VISIBLE, rewards.getChildAt(0).findViewById(R.id.reward_image).getVisibility());
        // With this reward redeemed, no rewards remain counted.
        assertEquals(0, RSApplication.getInstance().getRewardsCount());
        assertTrue(texts(local), texts(local).endsWith("\nHarbor Pizza\nDining\n"));

        tap(page.findViewById(R.id.store_detail_reward_list), "Free slice");
        // The redeemed reward opens again without a code or button and says it can't be redeemed.
        assertEquals("Reward\nFree slice\nCheese or pepperoni.\nThis reward can't be redeemed yet.\n", texts(next(page)));
    }

    @Test
    public void aMoodAboutTodaysVisitIsRecordedWithTheServer() {
        // A check-in for store 10 dated today is stored first, which is what brings up the mood
        // prompt on the store page.
        JsonObject visit = new JsonObject();
        visit.addProperty("storeId", "10");
        visit.addProperty("date", LocalDate.now().toString());
        user().getAsJsonArray("checkins").add(visit);
        Activity page = storePage("Corner Bistro");
        tap(page.getWindow().getDecorView(), "How Was Your Visit?");
        Activity mood = next(page);
        assertTrue(mood instanceof RSMoodAddActivity);
        tap(mood.getWindow().getDecorView(), "Great");
        ((EditText) mood.findViewById(R.id.referral_code)).setText("Lovely patio");
        tap(mood.getWindow().getDecorView(), "Send");

        assertTrue(mood.isFinishing());
        assertEquals("Message sent - thanks!", ShadowToast.getTextOfLatestToast());
        JsonObject recorded = user().getAsJsonArray("moods").get(0).getAsJsonObject();
        assertEquals("10", recorded.get("storeId").getAsString());
        // Great is stored as mood 3.
        assertEquals(3, recorded.get("mood").getAsInt());
        // The stored text only reads as typed after going through decryptChatMessage.
        RSMessage message = new RSMessage();
        message.message = recorded.get("message").getAsString();
        RSApplication.getInstance().decryptChatMessage(message);
        assertEquals("Lovely patio", message.message);
        // Once the mood is sent, the page drops its prompt.
        assertFalse(texts(page).contains("How Was Your Visit?"));
    }
}
