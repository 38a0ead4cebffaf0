package standin;

import android.app.Activity;
import android.app.Service;
import android.support.v4.app.FragmentActivity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartefen.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.ralviria.econocheck.view.ECCApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs a test under Robolectric against a fresh stand-in server on a free port, with the API
 * clients pointed at it, and opens the app's screens as the system would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0);
        System.setProperty(StandInServer.GARTEFEN_HOST, server.host());
        System.setProperty(StandInServer.ECONOCHECK_HOST, server.host());
        // A new app per test, as after a fresh start: no user kept from an earlier test.
        ECCApplication.setCurrentUser(null);
        ECCApplication.setInAuthorizaionWorkflow(false);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, as the app would while replies arrive. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("Timed out waiting for the app");
            step();
        }
    }

    /** Lets the app run for a moment: replies arrive, timers fire and screens lay out. */
    public static void settle() {
        for (int i = 0; i < 30; i++) {
            step();
        }
    }

    private static void step() {
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The map that the screen shows. */
    public static GoogleMap mapOf(Activity screen) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.mapview))
                .getMapAsync(ready -> map[0] = ready);
        settle();
        return map[0];
    }

    /** Opens a screen with this intent, as the system would, and lets it settle. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    public static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Opens the screen that this one starts, once it has. */
    public static Activity follow(Activity from) {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the next start of this service that the app asked for, as the system would. */
    public static void runStarted(Class<? extends Service> service) {
        Intent start;
        do start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (start.getComponent() == null || !start.getComponent().getClassName().equals(service.getName()));
        Robolectric.buildService(service, start).create().startCommand(0, 1);
    }

    /** The texts that a screen shows, a line each, with the hint of an empty field in brackets. */
    public static String texts(Activity screen) {
        StringBuilder texts = new StringBuilder();
        collectTexts(screen.getWindow().getDecorView(), texts, true);
        return texts.toString();
    }

    /** The shown texts under a view, a line each. */
    public static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        collectTexts(view, texts, false);
        return texts.toString();
    }

    private static void collectTexts(View view, StringBuilder texts, boolean hints) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) texts.append(text.getText()).append('\n');
            else if (hints && text.getHint() != null) texts.append('[').append(text.getHint()).append("]\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts, hints);
            }
        }
    }
}
