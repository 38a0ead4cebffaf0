/*
 * Checks the savings screen against the server state that the base class exposes: which tabs and
 * coupon pages exist, and what search, coupons, favorites, local, categories and events show and
 * open. Each test opens the screen for the seeded user and moves through it by tapping the texts
 * it shows. Tests change server data through `garteFen()`, `user()` or `affiliate()` between
 * steps. The screen only shows those changes once it is opened again, refreshed by a pull, or
 * re-enters a tab whose data is old enough.
 */
package com.ralviria.econocheck.view.sales;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.gartefen.R;
import com.gartefen.util.navigation.AHBottomNavigation;
import com.gartefen.view.RSApplication;
import com.gartefen.view.RSCategoryActivity;
import com.gartefen.view.RSEventActivity;
import com.gartefen.view.RSFavoritesActivity;
import com.gartefen.view.RSStoreActivity;
import com.gartefen.view.RSStoreExpandedActivity;
import com.gartefen.view.RSUserRewardsActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SalesMainActivityTest extends SavingsScreens {

    /**
     * Reads each item's title in bottom navigation order, one per child view of the navigation, so
     * the list compares directly with the expected tab order.
     */
    private static List<String> tabTitles(Activity savings) {
        AHBottomNavigation navigation = savings.findViewById(R.id.bottom_navigation);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < navigation.getChildCount(); i++) titles.add(navigation.getItem(i).getTitle(savings));
        return titles;
    }

    @Test
    public void theTabsAndCouponPagesFollowTheAffiliatesFlags() {
        SalesMainActivity savings = openSavings();
        assertEquals(asList("Search", "Favorites", "Coupons", "Local", "Categories", "Events"), tabTitles(savings));
        assertTrue(texts(tab(savings, "Coupons")).startsWith("National\nLocal\n"));

        // The flags are changed in the server's affiliate, so a new screen is opened next for them
        // to take effect; the old screen keeps its six tabs.
        affiliate().addProperty("nationalCouponsEnabled", false);
        affiliate().addProperty("eventsEnabled", false);
        savings = openSavings();
        assertEquals(asList("Search", "Favorites", "Coupons", "Local", "Categories"), tabTitles(savings));
        String coupons = texts(tab(savings, "Coupons"));
        assertTrue(coupons, coupons.contains("Corner Bistro\n10% off dinner\n"));
        // With national coupons off, the Coupons page has no National page title and none of its
        // coupons, here the "$15 off $75" one.
        assertFalse(coupons, coupons.contains("National") || coupons.contains("$15 off $75"));
    }

    @Test
    public void searchListsWhatMatchesFromTwoCharacters() {
        View search = tab(openSavings(), "Search");
        EditText input = search.findViewById(R.id.search_text_input);

        // A single character does not search: the welcome hint stays and the result list has no
        // rows.
        input.setText("o");
        settle();
        assertEquals("Type the name of a store or a product to find coupons.\n", texts(search.findViewById(R.id.welcomeText)));
        assertEquals(0, ((RecyclerView) search.findViewById(R.id.searchListView)).getAdapter().getItemCount());

        input.setText("fr");
        // Results arrive after the typing settles, so the test waits for a "Free" row; both
        // coupons match "fr" through "Free", Harbor Pizza's row coming first.
        await(() -> texts(search).contains("Free"));
        assertEquals("Harbor Pizza\nFree garlic knots\nExpires 02/28/2027\nLocal Coupon\n"
                + "Outfitters Depot\nFree shipping online\nExpires 01/15/2027\nOnline Code\n", texts(search.findViewById(R.id.searchListView)));
        input.setText("ou");
        settle();
        // "ou" matches the store name rather than a coupon, so the list shows one store row for
        // Outfitters Depot with the number 2.
        assertEquals("Outfitters Depot\n2\n", texts(search.findViewById(R.id.searchListView)));

        input.setText("ouzo");
        settle();
        // A search with no match leaves the rows alone and reports through a toast that quotes the
        // typed text.
        assertEquals("Nothing was found for \"ouzo\".", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void couponsShowHighlightsTopFavoritesThenStoresCouponsAndAdsInPlace() {
        View coupons = tab(openSavings(), "Coupons");
        RecyclerView national = coupons.findViewById(R.id.hotDealsListView);
        // The ad at position 2 comes after the three leading rows: highlights, top favorites and
        // the "Daily Savings" title.
        assertTrue(texts(national), texts(national).startsWith("Featured\nFree shipping online\nOn orders of $50 or more.\nOutfitters Depot\n"
                + "Dinner rewards\nEarn points with every visit.\nCorner Bistro\nTop Favorites\n2\nSee all\nDaily Savings\n"
                + "Outfitters Depot\n2\nBrightside Cleaners\n1\nWeekly Circular\nOutfitters weekly circular\nThis week's deals on winter gear.\n"
                + "Outfitters Depot\n$15 off $75\n"));
        // A position past the leading rows counts from the top of the list.
        garteFen().getAsJsonArray("advertisements").get(0).getAsJsonObject().addProperty("position", 4);
        // A pull with a finger refreshes the list, so the changed ad position is read from the
        // server.
        pull(coupons.findViewById(R.id.swipeRefreshLayout));
        // With position 4 the rows count 0 highlights, 1 top favorites, 2 "Daily Savings", 3
        // Outfitters Depot, so the ad lands at 4, before Brightside Cleaners.
        assertTrue(texts(national), texts(national).contains("Daily Savings\nOutfitters Depot\n2\nWeekly Circular\nOutfitters weekly circular\n"
                + "This week's deals on winter gear.\nBrightside Cleaners\n"));

        tap(coupons, "Local");
        // The Local coupons page is the pager's second child; its list loads once the page is
        // shown, hence the wait for rows.
        RecyclerView local = ((ViewPager) coupons.findViewById(R.id.coupon_viewpager)).getChildAt(1).findViewById(R.id.hotDealsListView);
        await(() -> local.getAdapter().getItemCount() > 0);
        assertEquals("Suggest a merchant\nCorner Bistro\n10% off dinner\nExpires 03/31/2027\nLocal Coupon\n"
                + "Eat local week\nDine at a neighborhood spot.\nHarbor Pizza\nFree garlic knots\nExpires 02/28/2027\nLocal Coupon\n", texts(local));
    }

    @Test
    public void aHighlightWhoseCouponIsGoneSaysSoAndAnAdOpensItsLinkAsGiven() {
        // The ad's link is set before the screen opens, so the loaded ad carries it.
        garteFen().getAsJsonArray("advertisements").get(0).getAsJsonObject().addProperty("adRecordLink", "https://shop.example/Circular?ref=WinterAB");
        SalesMainActivity savings = openSavings();
        View coupons = tab(savings, "Coupons");
        // Coupon 9003 is removed only after the screen has loaded, so the highlight still shows it
        // and the tap below asks for a coupon the server no longer has.
        garteFen().getAsJsonArray("coupons").asList().removeIf(coupon -> coupon.getAsJsonObject().get("couponId").getAsString().equals("9003"));

        coupons.findViewById(R.id.highlightImage).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This coupon is no longer available.", ShadowToast.getTextOfLatestToast());
        // After that failed lookup the highlight's loading view is hidden again.
        assertEquals(View.GONE, coupons.findViewById(R.id.highlight_loading).getVisibility());

        tap(coupons, "Outfitters weekly circular");
        // The started view intent's data is the link exactly as given, query included.
        assertEquals("https://shop.example/Circular?ref=WinterAB", shadowOf(savings).getNextStartedActivity().getDataString());
    }

    @Test
    public void heartsAddFavoritesThatTheFavoritesTabListsAndRemoves() {
        SalesMainActivity savings = openSavings();
        View coupons = tab(savings, "Coupons");
        View national = coupons.findViewById(R.id.hotDealsListView);
        // The user already favors coupon 9002, so hearting "Free shipping online" appends 9003
        // after it.
        heart(national, "Free shipping online");
        assertEquals("[\"9002\",\"9003\"]", user().get("favoriteCoupons").toString());
        View favorites = tab(savings, "Favorites");
        assertEquals("Stores\nOutfitters Depot\n2\nCoupons\nOutfitters Depot\n$15 off $75\nExpires 01/31/2027\nCoupon Inside\n"
                + "Outfitters Depot\nFree shipping online\nExpires 01/15/2027\nOnline Code\n", texts(favorites));

        tab(savings, "Coupons");
        // Hearting a store row adds its id to `favoriteStores`: Brightside Cleaners is 21, after
        // 20 already there.
        heart(national, "Brightside Cleaners");
        assertEquals("[\"20\",\"21\"]", user().get("favoriteStores").toString());
        assertTrue(texts(tab(savings, "Favorites")).contains("Stores\nOutfitters Depot\n2\nBrightside Cleaners\n1\nCoupons\n"));

        // A heart on the Favorites tab removes the favorite, and the row leaves the list without a
        // refresh.
        heart(favorites, "$15 off $75");
        assertFalse(texts(favorites).contains("$15 off $75"));
        assertEquals("[\"9003\"]", user().get("favoriteCoupons").toString());

        tab(savings, "Coupons");
        // "See all" opens a separate favorites screen whose list shows the same rows as the tab.
        tap(national, "See all");
        Activity all = follow(savings);
        assertTrue(all instanceof RSFavoritesActivity);
        assertEquals(texts(favorites), texts(all.findViewById(R.id.hotDealsListView)));

        for (String item : new String[]{"Outfitters Depot", "Brightside Cleaners", "Free shipping online"}) heart(favorites, item);
        // Once every favorite is removed, a pull refreshes the tab to its empty-list hint.
        pull(favorites.findViewById(R.id.swipeRefreshLayout));
        assertEquals("Tap the heart next to coupons and stores to add them to your favorites.\n", texts(favorites));
    }

    @Test
    public void theFavoritesTabReloadsOnlyOnceItsDataIsThreeHoursOld() {
        SalesMainActivity savings = openSavings();
        View favorites = tab(savings, "Favorites");
        // The store is added on the server only, so the tab shows it only after a reload.
        user().getAsJsonArray("favoriteStores").add("21");
        lastSync("favorites_view", 2);
        // Leaving for another tab and coming back is what makes Favorites check the age of its
        // data.
        tab(savings, "Search");
        tab(savings, "Favorites");
        assertFalse(texts(favorites).contains("Brightside Cleaners"));

        lastSync("favorites_view", 3);
        tab(savings, "Search");
        tab(savings, "Favorites");
        assertTrue(texts(favorites).contains("Brightside Cleaners"));
    }

    @Test
    public void theCategoriesTabReloadsOnceItsDataIsThreeHoursOldThenWaitsAgain() {
        SalesMainActivity savings = openSavings();
        View categories = tab(savings, "Categories");
        // Marking the data just over three hours old makes the next return to Categories reload
        // it, which picks up "Repairs".
        lastSync("category_view", 3);
        garteFen().getAsJsonArray("categories").get(2).getAsJsonObject().addProperty("categoryName", "Repairs");
        tab(savings, "Local");
        tab(savings, "Categories");
        assertTrue(texts(categories).contains("Repairs"));

        garteFen().getAsJsonArray("categories").get(2).getAsJsonObject().addProperty("categoryName", "Cleaning");
        tab(savings, "Local");
        tab(savings, "Categories");
        // That reload restarted the three hours, so the later rename to "Cleaning" is not fetched.
        assertFalse(texts(categories).contains("Cleaning"));
    }

    @Test
    public void aClosedSavingsScreensSearchNoLongerSearchesWhatIsTyped() {
        SalesMainActivity savings = openSavings();
        // A second savings screen is built, its search list kept, then taken through pause, stop
        // and destroy.
        ActivityController<SalesMainActivity> closed = Robolectric.buildActivity(SalesMainActivity.class).setup();
        settle();
        RecyclerView closedList = tab(closed.get(), "Search").findViewById(R.id.searchListView);
        closed.pause().stop().destroy();

        ((EditText) tab(savings, "Search").findViewById(R.id.search_text_input)).setText("fr");
        settle();
        // Searching on the open screen loads nothing into the closed screen's list.
        assertEquals(0, closedList.getAdapter().getItemCount());
    }

    /**
     * Stores a sync time in the `rs_view_sync` preferences under the view's key, `hoursAgo` hours
     * plus one minute before now; for 3 that is 10,860,000 ms ago, just past the three-hour mark.
     * The long literal keeps the product in long arithmetic, and commit writes it before the next
     * tab switch reads it.
     */
    private void lastSync(String view, int hoursAgo) {
        RSApplication.getInstance().getSharedPreferences("rs_view_sync", Context.MODE_PRIVATE).edit()
                .putLong(view, System.currentTimeMillis() - hoursAgo * 3600_000L - 60_000L).commit();
    }

    @Test
    public void localShowsMerchantsAndOpensTheUsersRewardsWhichRefresh() {
        SalesMainActivity savings = openSavings();
        View local = tab(savings, "Local");
        // "Your rewards" comes first with the user's count of rewards, then each local merchant
        // with its category.
        assertEquals("Your rewards\n1\nCorner Bistro\nDining\nDine in - Takeout\nHarbor Pizza\nDining\n1\n", texts(local));

        tap(local, "Your rewards");
        Activity rewards = follow(savings);
        assertTrue(rewards instanceof RSUserRewardsActivity);
        View list = rewards.findViewById(R.id.hotDealsListView);
        assertEquals("Free slice\nHarbor Pizza\n", texts(list));

        // An unredeemed reward for store 10, Corner Bistro, is added on the server; the open
        // rewards screen shows it only after the pull.
        user().getAsJsonArray("rewards").add(JsonParser.parseString("{\"rewardId\": \"502\", \"storeId\": \"10\", \"userRewardRedeemed\": false}"));
        pull(rewards.findViewById(R.id.swipeRefreshLayout));
        assertEquals("Free slice\nHarbor Pizza\nDinner for two\nCorner Bistro\n", texts(list));
        // Once the refreshed list has rows, the refresh layout's second child is gone.
        assertEquals(View.GONE, ((ViewGroup) rewards.findViewById(R.id.swipeRefreshLayout)).getChildAt(1).getVisibility());
    }

    @Test
    public void categoriesOpenTheirStoresAndAStoreItsCouponsOrPage() {
        SalesMainActivity savings = openSavings();
        View categories = tab(savings, "Categories");
        // Each category shows its number of stores, for example Dining with 2.
        assertEquals("Dining\n2\nShopping\n1\nServices\n1\n", texts(categories));

        tap(categories, "Shopping");
        Activity shopping = follow(savings);
        assertTrue(shopping instanceof RSCategoryActivity);
        tap(shopping.findViewById(R.id.categoryStoresListView), "Outfitters Depot");
        Activity store = follow(shopping);
        // Outfitters Depot opens a store screen that lists its coupons.
        assertTrue(store instanceof RSStoreActivity);
        assertEquals("Outfitters Depot\n$15 off $75\nExpires 01/31/2027\nCoupon Inside\nOutfitters Depot\nFree shipping online\nExpires 01/15/2027\nOnline Code\n",
                texts(store.findViewById(R.id.hotDealsListView)));

        tap(categories, "Dining");
        Activity dining = follow(savings);
        assertEquals("Corner Bistro\nDining\nDine in - Takeout\nHarbor Pizza\nDining\n1\n", texts(dining.findViewById(R.id.categoryStoresListView)));
        tap(dining.findViewById(R.id.categoryStoresListView), "Corner Bistro");
        Activity page = follow(dining);
        // Corner Bistro, reached from Dining, opens the expanded store page with its description
        // instead.
        assertTrue(page instanceof RSStoreExpandedActivity);
        assertTrue(texts(page.findViewById(R.id.store_content)).contains("A neighborhood bistro with seasonal plates"));
    }

    @Test
    public void eventsAreSectionedByTimingAndOpenTheirPage() {
        // With every section on, Events is the sixth tab.
        SalesMainActivity savings = openSavings();
        View events = tab(savings, "Events");
        String shown = texts(events);
        // Events are grouped under "Today", "This Week" and "Coming Up", in that order, each
        // header above its events.
        assertTrue(shown, shown.startsWith("Today\nJazz night\n"));
        assertTrue(shown, shown.contains("\nThis Week\nFarmers market\n") && shown.contains("\nComing Up\nPizza festival\n"));
        // A refreshed list keeps one pinned section header.
        pull(events.findViewById(R.id.swipeRefreshLayout));
        assertEquals(1, ((RecyclerView) events.findViewById(R.id.favoritesListView)).getItemDecorationCount());

        tap(events, "Jazz night");
        Activity event = follow(savings);
        assertTrue(event instanceof RSEventActivity);
        // The event page fills in after it opens, so the app is let run before its texts are read.
        settle();
        String page = texts(event);
        assertTrue(page, page.contains("Jazz night\nToday, 7:00 PM - 10:00 PM\nLive jazz trio on the patio"));
        assertTrue(page, page.contains("Check in at the door for 10 points"));
        GoogleMap map = mapOf(event);
        // The map marks the event's place with the store's name.
        assertEquals("Corner Bistro", map.getMarkers().get(0).getTitle());

        event.findViewById(R.id.eventDescription).performClick();
        // Tapping the description starts a screen that gets the full text in the `moreDescription`
        // extra.
        assertTrue(shadowOf(event).getNextStartedActivity().getStringExtra("moreDescription").endsWith("bring a friend."));
        event.findViewById(R.id.external_link_container).performClick();
        assertEquals("https://cornerbistro.example/jazz", shadowOf(event).getNextStartedActivity().getDataString());
        tap(event.getWindow().getDecorView(), "Add to Calendar");
        Intent calendar = shadowOf(event).getNextStartedActivity();
        // "Add to Calendar" starts an insert intent that carries the event's title.
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals("Jazz night", calendar.getStringExtra(CalendarContract.Events.TITLE));
    }

}
