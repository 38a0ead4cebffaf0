package standin;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralviria.econocheck.R;
import com.ralviria.econocheck.view.ECCLaunchActivity;
import com.ralviria.econocheck.view.ECCMainActivity;

import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps of the Econocheck screens as a user takes them, and what the stand-in now holds.
 */
public abstract class ECCTest extends StandInTest {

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

    /** Signs in from the username screen with the seed user's answers; returns the next screen. */
    public Activity signIn(Activity usernameScreen) {
        type(usernameScreen, R.id.username_input, "pmorgan");
        click(usernameScreen, R.id.validate_username_button);
        Activity question = follow(usernameScreen);
        String asked = ((TextView) question.findViewById(R.id.user_question_view)).getText().toString();
        type(question, R.id.question_answer, StandInServer.find(user().getAsJsonArray("questions"), "question", asked).get("answer").getAsString());
        click(question, R.id.validate_question_button);
        Activity password = follow(question);
        type(password, R.id.password_input, "Tulip-42");
        click(password, R.id.validate_password_button);
        return follow(password);
    }

    /** Starts the app from its launcher on a fresh install and signs in: the main menu. */
    public ECCMainActivity signIn() {
        Activity menu = signIn(follow(open(ECCLaunchActivity.class)));
        assertEquals(ECCMainActivity.class, menu.getClass());
        return menu(menu);
    }
}
