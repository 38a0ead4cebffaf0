/*
 * Drives the deals screen through a signed-in session and checks four things: what each tab lists,
 * what a deal's detail and map show, whether the chosen tab survives a trip to the location
 * screen, and how each redemption method is carried out. The private helpers build on one another.
 * deals() reaches the settled screen, and detail() switches tab, reads the list and opens a row.
 * The tests then read texts, icons, markers and started intents. Several tests edit data() between
 * steps, and the later assertions show the screen picked up those edits, so the served answers
 * follow that data.
 */
package com.ralviria.econocheck.view.deals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.ralviria.econocheck.R;
import com.ralviria.econocheck.view.ECCMainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowGeocoder;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import standin.ECCTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DealsTest extends ECCTest {

    /**
     * The deals screen, signed in with the device in Chelsea, once it has settled on its first
     * tab. The device has no geocoder, so the server places the map's markers.
     */
    private Activity deals() {
        ShadowGeocoder.setIsPresent(false);
        deviceAt(40.7506, -73.9972);
        ECCMainActivity menu = signIn();
        tap(menu, "Deals");
        Activity deals = follow(menu);
        // Settling twice lets work that the first pass schedules also run before the screen is
        // handed to a test.
        settle();
        settle();
        return deals;
    }

    /**
     * Returns the drawable resource id that the redemption-method icon of a row was created from,
     * so a test can tell the mobile icon from the print icon without comparing bitmaps. The row is
     * a child index of the ListView, so it counts only rows that are currently laid out.
     */
    private static int methodIcon(Activity deals, int row) {
        ListView list = page(deals).findViewById(R.id.hotDealsListView);
        ImageView icon = list.getChildAt(row).findViewById(R.id.redemption_method);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /**
     * Reads the page texts before looking up the row, so the tap comes after the tab's list has
     * been read; the text itself is discarded. Returns the opened screen only once its deal view
     * is displayed.
     */
    private static Activity detail(Activity deals, String tab, String merchant) {
        tab(deals, tab);
        pageTexts(deals, R.id.inital_load_hot_deals);
        Activity detail = row(deals, R.id.hotDealsListView, merchant);
        await(() -> detail.findViewById(R.id.deal_view).isShown());
        return detail;
    }

    /**
     * Fakes a downward drag: a press at y 20, then moves every 20 pixels from 40 to 600 (29
     * moves), then a release at 600, all with one timestamp. A drag this long is enough for the
     * layout to report refreshing, which the test asserts right after.
     */
    private static void pullDown(View view) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 40; y <= 600; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    /** Draws a frame of the screen at the present time, as the display would. */
    private static void drawFrame(View window, Bitmap frame) {
        // The private mAttachInfo and mDrawingTime fields are set by reflection because animations
        // read the drawing time while drawing; without the update each frame would carry the same
        // stale time and the spinner would not advance. A missing field surfaces as
        // IllegalStateException, so the test fails at once.
        try {
            Field attachInfo = View.class.getDeclaredField("mAttachInfo");
            attachInfo.setAccessible(true);
            Object info = attachInfo.get(window);
            Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
            drawingTime.setAccessible(true);
            drawingTime.setLong(info, SystemClock.uptimeMillis());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        window.draw(new Canvas(frame));
    }

    @Test
    public void eachTabListsItsNearbyDealsAndPullingReloads() {
        Activity deals = deals();
        // Only the leading three deals are checked, nearest first (0.2, 0.4 and 0.8 miles), across
        // several categories.
        assertTrue(pageTexts(deals, R.id.inital_load_hot_deals).startsWith("Two tickets for the price of one\nEmpire Comedy Club\n0.2 miles away\n"
                + "20% off your dinner bill\nChelsea Noodle Bar\n0.4 miles away\n$10 off orders over $50\nFlatiron Books\n0.8 miles away\n"));

        tab(deals, "Dining");
        // The second line of the screen's texts is the selected tab's title.
        assertEquals("Dining", texts(deals).split("\n")[1]);
        assertEquals("20% off your dinner bill\nChelsea Noodle Bar\n0.4 miles away\nBuy one bagel, get one free\nHudson Bagel Co.\n2.3 miles away\n",
                pageTexts(deals, R.id.inital_load_hot_deals));
        // Row 0 is Chelsea Noodle Bar and row 1 is Hudson Bagel Co., in the list order just
        // asserted.
        assertEquals(R.drawable.mobile, methodIcon(deals, 0));
        assertEquals(R.drawable.print, methodIcon(deals, 1));

        // Copies the second served deal, gives it a new id and merchant, and appends it, so Penn
        // Station Pizza can only appear through a fresh load after the pull. deepCopy keeps these
        // edits off the original entry.
        JsonObject pizza = data().getAsJsonArray("deals").get(1).getAsJsonObject().deepCopy();
        pizza.addProperty("discountID", "D-103");
        pizza.addProperty("entertainmentTitle", "Penn Station Pizza");
        data().getAsJsonArray("deals").add(pizza);
        SwipeRefreshLayout refresh = page(deals).findViewById(R.id.swipeRefreshLayout);
        pullDown(refresh);
        assertTrue(refresh.isRefreshing());
        View window = deals.getWindow().getDecorView();
        // The bitmap has the decor view's size, so each draw covers the whole window.
        Bitmap frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        // The spinner's animation runs as the screen draws; its end asks for the reload.
        await(() -> {
            drawFrame(window, frame);
            return !refresh.isRefreshing();
        });
        assertTrue(pageTexts(deals, R.id.inital_load_hot_deals).contains("Penn Station Pizza"));

        tab(deals, "Travel");
        // The Travel tab has no deals in range, so the page shows its empty message with the
        // 10-mile radius instead of rows.
        assertEquals("No Travel deals within 10 miles.\n", pageTexts(deals, R.id.inital_load_hot_deals));
    }

    @Test
    public void aDealShowsItsDetailAndAMarkerAtItsAddress() {
        Activity detail = detail(deals(), "Dining", "Chelsea Noodle Bar");
        String texts = texts(detail);
        assertTrue(texts, texts.contains("20% off your dinner bill\nDine-in only. Not valid on holidays.\nRedeem Now\n"
                + "Chelsea Noodle Bar\n210 W 23rd St\nNew York NY, 10011\n"));
        GoogleMap map = mapOf(detail);
        await(() -> map.getMarkers().size() == 1);
        Marker marker = map.getMarkers().get(0);
        assertEquals("Chelsea Noodle Bar", marker.getTitle());
        assertEquals(40.7448, marker.getPosition().latitude, 1e-9);
        assertEquals(-73.9960, marker.getPosition().longitude, 1e-9);
        // The marker takes the deal's coordinates, and the camera zooms to 16 on it.
        assertEquals(16, map.getCameraPosition().zoom, 0);
    }

    @Test
    public void theMarkerFollowsTheDetailWhenTheListedCopyIsOld() {
        Activity deals = deals();
        tab(deals, "Dining");
        pageTexts(deals, R.id.inital_load_hot_deals);
        // The list has already loaded, and only then are this deal's address and coordinates
        // changed. The row still holds the old copy, so a marker at the new coordinates shows the
        // detail screen fetched the deal again rather than reusing the row's data.
        JsonObject noodles = data().getAsJsonArray("deals").get(0).getAsJsonObject();
        noodles.addProperty("address", "88 Hudson St");
        noodles.addProperty("zip", "10013");
        noodles.addProperty("latitude", "40.7188");
        noodles.addProperty("longitude", "-74.0083");
        Activity detail = row(deals, R.id.hotDealsListView, "Chelsea Noodle Bar");
        GoogleMap map = mapOf(detail);
        await(() -> map.getMarkers().size() == 1);
        assertEquals(40.7188, map.getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(-74.0083, map.getMarkers().get(0).getPosition().longitude, 1e-9);
    }

    @Test
    public void theTabChosenStaysAfterTheLocationScreen() {
        Activity deals = deals();
        tab(deals, "Dining");
        press(deals, "Location");
        Activity location = follow(deals);
        press(location, "Use current location");
        Activity again = follow(location);
        settle();
        settle();
        assertEquals("Dining", texts(again).split("\n")[1]);
        // Dining is item 1 of the pager, so the returned screen reopened on the tab chosen before
        // leaving.
        assertEquals(1, ((ViewPager) again.findViewById(R.id.main_viewpager)).getCurrentItem());
    }

    @Test
    public void dealsRedeemByTheirMethodAndOnlyWhenRedeemable() {
        Activity deals = deals();
        Activity detail = detail(deals, "Shopping", "Flatiron Books");
        // The website and print methods each start an activity with their own URL rather than
        // issuing a code.
        press(detail, "Visit Website to Redeem");
        assertEquals("http://www.flatironbooks.example/members", shadowOf(detail).getNextStartedActivity().getDataString());
        detail = detail(deals, "Dining", "Hudson Bagel Co.");
        press(detail, "Print to Redeem");
        assertEquals("https://print.econocheck.example/deals", shadowOf(detail).getNextStartedActivity().getDataString());

        detail = detail(deals, "Dining", "Chelsea Noodle Bar");
        press(detail, "Redeem Now");
        // Redeem Now first asks for confirmation; the positive button leads on to the redeem
        // screen.
        AlertDialog ready = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ready to Redeem?", shadowOf(ready).getTitle().toString());
        ready.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Activity redeem = follow(detail);
        await(() -> !redeem.findViewById(R.id.redeem_loading).isShown());
        // The issued code expires one day after today in MM/dd/yyyy form, so the expected text is
        // built from the current date.
        String expires = LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("MM/dd/yyyy"));
        assertTrue(texts(redeem), texts(redeem).contains("Chelsea Noodle Bar\n20% off your dinner bill\nD101-0001\nExpires " + expires + "\n(212) 555-0141\n"));
        // The server records the redemption against the signed-in customer and the deal's id.
        JsonObject issued = data().getAsJsonArray("redemptions").get(0).getAsJsonObject();
        assertEquals("C-100", issued.get("customerId").getAsString());
        assertEquals("D-101", issued.get("discountId").getAsString());

        detail = detail(deals, "Shopping", "Atlantic Outfitters");
        // This deal still shows its detail but hides the redeem button.
        assertTrue(texts(detail).contains("15% off outdoor gear"));
        assertFalse(detail.findViewById(R.id.redeem_button).isShown());
    }
}
