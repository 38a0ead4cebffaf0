package com.ralviria.econocheck.view.sales;

import android.app.Activity;
import android.content.Intent;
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
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;

import standin.StandInTest;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opens the savings screen as the main menu's savings tile does, for a signed-in GarteFen user,
 * and works its views as a user would: by the texts they show. The screen is tall, so that lists
 * lay out all their rows.
 */
@Config(qualifiers = "w360dp-h1500dp")
public abstract class SavingsScreens extends StandInTest {

    /** The server's GarteFen state, read and changed by the tests. */
    protected JsonObject garteFen() {
        return server.state.getAsJsonObject("garteFen");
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

    /** The first shown view under this one, itself included, that passes the test. */
    private static View first(View view, Predicate<View> test) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (test.test(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = first(((ViewGroup) view).getChildAt(i), test);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        return view instanceof TextView && text.contentEquals(((TextView) view).getText());
    }

    /** The shown text view with this text. */
    protected static TextView find(View root, String text) {
        View found = first(root, view -> shows(view, text));
        assertNotNull("Not shown: " + text, found);
        return (TextView) found;
    }

    /** The nearest view around this one, up to the root, that takes taps. */
    private static View tappable(View root, View view) {
        for (View around = view; around != root.getParent(); around = (View) around.getParent()) {
            if (around.isClickable()) return around;
        }
        return null;
    }

    /** Taps the text, that is the nearest view around it that takes taps, and lets the app run. */
    protected static void tap(View root, String text) {
        View shown = first(root, view -> shows(view, text) && tappable(root, view) != null);
        assertNotNull("Nothing to tap shows " + text, shown);
        tappable(root, shown).performClick();
        settle();
    }

    /** Taps the heart of the list row that shows this text. */
    protected static void heart(View root, String text) {
        press(root, text, R.id.favoriteButton);
    }

    /** Taps the button with this id in the list row that shows this text. */
    protected static void press(View root, String text, int button) {
        View row = first(root, view -> view.getParent() instanceof RecyclerView && view.findViewById(button) != null
                && first(view, inner -> shows(inner, text)) != null);
        assertNotNull("No row with that button shows " + text, row);
        row.findViewById(button).performClick();
        settle();
    }

    /** Opens the screen that this one started last, keeping it so that it can be resumed later. */
    protected Activity next(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("No screen was started", next);
        try {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            screens.put(screen.get(), screen);
            settle();
            return screen.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private final Map<Activity, ActivityController<? extends Activity>> screens = new HashMap<>();

    /** The screen comes back to the front, as when the one it opened closes. */
    protected void resume(Activity screen) {
        screens.get(screen).pause().resume();
        settle();
    }

    /** The camera reads a code: the scanner screen's callback gets its text. The beep plays. */
    protected static void scan(Activity scanner, String text) throws ReflectiveOperationException {
        ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo(200, 0));
        Field callback = BarcodeView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        DecoratedBarcodeView camera = scanner.findViewById(R.id.zxing_barcode_scanner);
        ((BarcodeCallback) callback.get(camera.getBarcodeView()))
                .barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
        settle();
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
