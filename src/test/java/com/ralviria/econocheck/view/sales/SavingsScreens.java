package com.ralviria.econocheck.view.sales;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartefen.R;
import com.gartefen.events.RSApplicationStyleEvent;
import com.gartefen.events.RSApplicationStyleEventI;
import com.gartefen.view.RSApplication;
import com.google.gson.JsonObject;

import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicBoolean;

import standin.StandInTest;

import static org.junit.Assert.assertNotNull;

/**
 * Opens the savings screen as the main menu's savings tile does, for a signed-in GarteFen user,
 * and works its views as a user would: by the texts they show. The screen is tall, so that lists
 * lay out all their rows.
 */
@Config(qualifiers = "w360dp-h1500dp")
public abstract class SavingsScreens extends StandInTest {

    /** The server's GarteFen state, read and changed by the tests. */
    protected JsonObject garteFen() {
        return serverState().getAsJsonObject("garteFen");
    }

    protected JsonObject serverState() {
        try {
            java.lang.reflect.Field state = server.getClass().getDeclaredField("state");
            state.setAccessible(true);
            return (JsonObject) state.get(server);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    protected JsonObject user() {
        return garteFen().getAsJsonArray("users").get(0).getAsJsonObject();
    }

    protected JsonObject affiliate() {
        return garteFen().getAsJsonArray("applications").get(0).getAsJsonObject().getAsJsonObject("affiliate");
    }

    protected SalesMainActivity openSavings() {
        com.ralviria.econocheck.view.ECCApplication.setSavingsLastActiveTab(1);
        RSApplication.getInstance().setupUser("1001", "gf-key-1001");
        AtomicBoolean ready = new AtomicBoolean();
        RSApplication.getInstance().getApplicationStyle(new RSApplicationStyleEvent(new RSApplicationStyleEventI() {
            @Override
            public void onApplicationStyleReady(Boolean styleDeferred) {
                ready.set(true);
            }

            @Override
            public void onApplicationStyleError(String error) {
                throw new AssertionError(error);
            }
        }));
        await(ready::get);
        return open(SalesMainActivity.class);
    }

    /** Taps a tab of the bottom navigation and returns the page it shows. */
    protected static View tab(Activity savings, String title) {
        tap(savings.findViewById(R.id.bottom_navigation), title);
        return page(savings);
    }

    public static View page(Activity savings) {
        ViewPager pager = savings.findViewById(R.id.main_viewpager);
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    /** The shown text views under a view, a line each. */
    protected static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        collect(view, texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** The shown text view with this text. */
    protected static TextView find(View root, String text) {
        TextView found = search(root, text);
        assertNotNull("Not shown: " + text, found);
        return found;
    }

    private static TextView search(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = search(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the text, that is the nearest view around it that takes taps, and lets the app run. */
    public static void tap(View root, String text) {
        View view = find(root, text);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        settle();
    }

    /** Taps the heart of the list row that shows this text. */
    protected static void heart(View root, String text) {
        View row = rowWithHeart(root, text);
        assertNotNull("No row with a heart shows " + text, row);
        row.findViewById(R.id.favoriteButton).performClick();
        settle();
    }

    private static View rowWithHeart(View view, String text) {
        if (view.getParent() instanceof RecyclerView && view.findViewById(R.id.favoriteButton) != null && search(view, text) != null) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View row = rowWithHeart(((ViewGroup) view).getChildAt(i), text);
                if (row != null) return row;
            }
        }
        return null;
    }

    /** Pulls a pull-to-refresh list down with a finger, far enough to refresh it. */
    protected static void pull(View refreshLayout) {
        long now = SystemClock.uptimeMillis();
        float x = refreshLayout.getWidth() / 2f;
        float[] ys = {20, 60, 200, 400};
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            refreshLayout.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, MotionEvent.ACTION_MOVE, x, ys[i], 0));
        }
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, ys[ys.length - 1], 0));
        settle();
    }
}
