package standin;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartefen.adapters.SmartFragmentStatePagerAdapter;
import com.google.gson.JsonObject;
import com.ralviria.econocheck.R;
import com.ralviria.econocheck.view.ECCApplication;
import com.ralviria.econocheck.view.ECCLaunchActivity;
import com.ralviria.econocheck.view.ECCMainActivity;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps of the Econocheck screens as a user takes them, and what the stand-in now holds.
 */
public abstract class ECCTest extends StandInTest {

    /** The tabs last chosen start as on a fresh start of the app. */
    @Before
    public void resetTabs() {
        ECCApplication.setDealsLastActiveTab(0);
        ECCApplication.setSavingsLastActiveTab(1);
        ECCApplication.setIdentityLastActiveTab(0);
        ECCApplication.setHealthLastActiveTab(0);
    }

    /** The stand-in's Econocheck state. */
    protected JsonObject data() {
        return server.state.getAsJsonObject("econocheck");
    }

    protected JsonObject user() {
        return StandInServer.find(data().getAsJsonArray("users"), "username", "pmorgan");
    }

    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** Clicks a view and lets the replies arrive. */
    public static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        settle();
    }

    /** Types into a field and clicks the button that sends it. */
    public static void enter(Activity screen, int field, String text, int button) {
        type(screen, field, text);
        click(screen, button);
    }

    /** Clicks the visible button or text with this label. */
    public static void press(Activity screen, String label) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.isShown() && view.hasOnClickListeners()) {
                view.performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("No " + label + " in " + texts(screen));
    }

    /** The message of the dialog shown last, once it is there. */
    public static String dialog() {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.dismiss();
        ShadowAlertDialog.reset();
        return message;
    }

    /** The main menu once its tiles and session check have arrived. */
    public static ECCMainActivity menu(Activity screen) {
        ECCMainActivity menu = (ECCMainActivity) screen;
        await(() -> menu.findViewById(R.id.menu_loader).getVisibility() == View.GONE);
        settle();
        return menu;
    }

    /** Presses the menu tile with this title. */
    public static void tap(ECCMainActivity menu, String title) {
        GridView grid = menu.findViewById(R.id.gridView);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            if (title.contentEquals(((TextView) tile.findViewById(R.id.menu_title)).getText())) {
                long now = SystemClock.uptimeMillis();
                tile.findViewById(R.id.menu_icon_background).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
                settle();
                return;
            }
        }
        throw new AssertionError("No tile " + title + " in " + texts(menu));
    }

    /** Opens the screen that this one starts once the server has answered. */
    public static Activity next(Activity from) {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        return follow(from);
    }

    /** The device reports this location, and the app may read it. */
    public static void deviceAt(double latitude, double longitude) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).simulateLocation(fix);
    }

    /** Taps the bottom navigation's tab with this title. */
    public static void tab(Activity screen, String title) {
        ArrayList<View> found = new ArrayList<>();
        screen.findViewById(R.id.bottom_navigation).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        View item = found.get(0);
        while (!item.hasOnClickListeners()) item = (View) item.getParent();
        item.performClick();
        settle();
    }

    /** The page that the tabs screen shows, once it is there. */
    public static View page(Activity screen) {
        ViewPager pager = screen.findViewById(R.id.main_viewpager);
        await(() -> pager.getAdapter() != null && ((SmartFragmentStatePagerAdapter) pager.getAdapter()).getRegisteredFragment(pager.getCurrentItem()) != null);
        return ((SmartFragmentStatePagerAdapter) pager.getAdapter()).getRegisteredFragment(pager.getCurrentItem()).getView();
    }

    /** The texts that the current page shows once its loader has gone, a line each. */
    public static String pageTexts(Activity screen, int loader) {
        View page = page(screen);
        await(() -> !page.findViewById(loader).isShown());
        settle();
        return texts(page);
    }

    /** Clicks the row of the current page's list that shows this text; returns the screen it opens. */
    public static Activity row(Activity screen, int listId, String text) {
        ListView list = page(screen).findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                list.getChildAt(i).performClick();
                return follow(screen);
            }
        }
        throw new AssertionError("No row " + text + " in " + texts(screen));
    }

    /** A page of the stand-in as a web view would get it with these headers. */
    public static String fetch(String url, Map<String, String> headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        headers.forEach(connection::setRequestProperty);
        try (InputStream body = connection.getInputStream()) {
            return new String(body.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Signs in from the username screen with the seed user's answers; returns the next screen. */
    public Activity signIn(Activity usernameScreen) {
        enter(usernameScreen, R.id.username_input, "pmorgan", R.id.validate_username_button);
        Activity question = next(usernameScreen);
        String asked = ((TextView) question.findViewById(R.id.user_question_view)).getText().toString();
        enter(question, R.id.question_answer, StandInServer.find(user().getAsJsonArray("questions"), "question", asked).get("answer").getAsString(), R.id.validate_question_button);
        Activity password = next(question);
        enter(password, R.id.password_input, "Tulip-42", R.id.validate_password_button);
        return next(password);
    }

    /** Starts the app from its launcher on a fresh install and signs in: the main menu. */
    public ECCMainActivity signIn() {
        Activity menu = signIn(follow(open(ECCLaunchActivity.class)));
        assertEquals(ECCMainActivity.class, menu.getClass());
        return menu(menu);
    }
}
