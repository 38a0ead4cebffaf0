/*
 * Checks how RSNotificationActivity routes a notification's type and id, or an app link, to a
 * screen. The routed helper opens the router and waits for it to finish. It reports the started
 * screen's simple class name with the name read from its first extra, or the latest toast when
 * nothing started.
 */
package com.gartefen.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.gartefen.R;
import com.gartefen.api.model.RSChat;
import com.gartefen.api.model.RSCoupon;
import com.gartefen.api.model.RSEvent;
import com.gartefen.api.model.RSStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.SignedInTest;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RSNotificationActivityTest extends SignedInTest {

    /** The screen the router opens and what it opens it on, or the warning it shows instead. */
    private static String routed(Intent intent) {
        Activity router = open(RSNotificationActivity.class, intent);
        await(router::isFinishing);
        Intent next = shadowOf(router).getNextStartedActivity();
        if (next == null) return ShadowToast.getTextOfLatestToast();
        // Takes the value under whichever key keySet yields first, so routed intents are expected
        // to carry a single item extra.
        Object item = next.getExtras().get(next.getExtras().keySet().iterator().next());
        // Each model type has its own name field; anything else is taken to be a link page, and
        // its webURL extra is shown instead.
        String name = item instanceof RSStore ? ((RSStore) item).storeName : item instanceof RSCoupon ? ((RSCoupon) item).couponTitle
                : item instanceof RSEvent ? ((RSEvent) item).eventTitle : item instanceof RSChat ? ((RSChat) item).toName : next.getStringExtra("webURL");
        // Keeps the class name after the last dot.
        return next.getComponent().getClassName().substring(next.getComponent().getClassName().lastIndexOf('.') + 1) + " " + name;
    }

    @Test
    public void theFirstItemFoundDecidesTheScreenAndType700GoesToTheMoodScreen() {
        List<String> screens = new ArrayList<>();
        // Type and id pairs; the last uses an id that no longer exists and ends in the warning
        // toast.
        for (String[] push : new String[][]{{"100", "10"}, {"100", "20"}, {"200", "9001"}, {"300", "601"}, {"400", "7001"}, {"500", "3"}, {"700", "11"}, {"200", "9999"}}) {
            screens.add(routed(new Intent(RuntimeEnvironment.getApplication(), RSNotificationActivity.class)
                    .putExtra("notificationType", push[0]).putExtra("notificationTypeId", push[1])));
        }
        // A store's notification holds its coupons too: the store comes first.
        assertEquals(asList("RSStoreExpandedActivity Corner Bistro", "RSStoreActivity Outfitters Depot", "RSCouponDetailActivity 10% off dinner",
                "RSEventActivity Jazz night", "RSMessageDetailActivity Corner Bistro", "RSNotificationLinkActivity https://econocheck.example/winter-savings",
                "RSMoodAddActivity Harbor Pizza", "This notification is no longer available."), screens);
    }

    @Test
    public void anAppLinkOpensWhatTheServerSaysItLeadsTo() {
        List<String> screens = new ArrayList<>();
        for (String link : asList("corner-bistro", "garlic-knots", "winter", "spring")) {
            // Each link is a browsable https view intent, resolved through the package manager so
            // the activity declared for it is used.
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://econocheck.example/go/" + link)).addCategory(Intent.CATEGORY_BROWSABLE);
            ResolveInfo app = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
            Activity shell = open(RSMainActivity.class, view.setClassName(app.activityInfo.packageName, app.activityInfo.name));
            // The shell passes the link to the router, so its first started activity is routed
            // again.
            screens.add(routed(shadowOf(shell).getNextStartedActivity()));
        }
        assertEquals(asList("RSStoreExpandedActivity Corner Bistro", "RSCouponDetailActivity Free garlic knots",
                "RSNotificationLinkActivity https://econocheck.example/winter-savings", "This link is no longer available."), screens);
    }

    @Test
    public void aTurnedShellDoesNotFollowItsAppLinkAgainAndALinkNoAppTakesLeavesThePageOpen() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://econocheck.example/go/winter"))
                .setClass(RuntimeEnvironment.getApplication(), RSMainActivity.class);
        // recreate builds a second shell from the same intent, yet only one router start may
        // result.
        Robolectric.buildActivity(RSMainActivity.class, view).setup().recreate();
        settle();
        List<String> opened = new ArrayList<>();
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) opened.add(next.getComponent().getClassName());
        assertEquals(asList(RSNotificationActivity.class.getName()), opened);

        Activity page = open(RSNotificationLinkActivity.class, new Intent(RuntimeEnvironment.getApplication(), RSNotificationLinkActivity.class)
                .putExtra("webURL", "https://econocheck.example/winter-savings"));
        WebView web = page.findViewById(R.id.webView);
        // checkActivities(true) makes a start with no matching activity throw, as on a device.
        // shouldOverrideUrlLoading must still return true, which keeps the page open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "skype:econocheck?call"));
    }
}
