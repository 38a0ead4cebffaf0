/*
 * Opens each display screen with an explicit intent that carries its extras, then compares the
 * visible texts, joined line by line, with what was passed in. The web screen is also checked for
 * the URL it loaded and for how it handles a phone link. The photo viewer is checked for its page
 * counter, and the barcode screen for an image fetched from the server.
 */
package com.gartefen.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.gartefen.R;
import com.gartefen.api.RSNetworkImageView;
import com.gartefen.api.model.RSPhoto;
import com.gartefen.api.model.RSStoreHours;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;

import standin.StandInTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens that show what they are handed: a web page, a long text, hours, photos, a barcode. */
public class RSViewersTest extends StandInTest {

    /**
     * An explicit intent on the application context, to which each test adds the extras its screen
     * reads.
     */
    private static Intent to(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    @Test
    public void eachViewerShowsWhatItIsHanded() {
        Activity web = open(RSWebViewActivity.class, to(RSWebViewActivity.class)
                .putExtra("webURL", "https://ads.adserver.example/spring").putExtra("pageTitle", "Spring Sale"));
        assertEquals("Spring Sale\n", texts(web));
        WebView page = web.findViewById(R.id.webViewGeneric);
        assertEquals("https://ads.adserver.example/spring", shadowOf(page).getLastLoadedUrl());
        // A phone link in the page goes to the dialer.
        WebResourceRequest tap = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse("tel:5551234") : null);
        // The proxy answers getUrl with a tel URI and returns null for every other method, so the
        // client judges only the URL. Returning true means it handled the link itself, which it
        // does by starting the dialer intent checked next.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, tap));
        assertEquals("tel:5551234", shadowOf(web).getNextStartedActivity().getDataString());

        Activity more = open(RSMoreTextActivity.class, to(RSMoreTextActivity.class)
                .putExtra("moreTitle", "Jazz Night").putExtra("moreDescription", "Live jazz every Thursday from 8pm."));
        assertEquals("Jazz Night\nLive jazz every Thursday from 8pm.\n", texts(more));

        ArrayList<RSStoreHours> hours = new ArrayList<>();
        // Only humanReadableTime is set, and the screen lists these strings under its heading in
        // the order given.
        for (String day : new String[]{"Monday 9:00 AM - 5:00 PM", "Saturday Closed"}) {
            RSStoreHours hour = new RSStoreHours();
            hour.humanReadableTime = day;
            hours.add(hour);
        }
        assertEquals("Merchant Hours\nMonday 9:00 AM - 5:00 PM\nSaturday Closed\n", texts(open(RSStoreHoursActivity.class, to(RSStoreHoursActivity.class).putParcelableArrayListExtra("hours", hours))));

        ArrayList<RSPhoto> photos = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            RSPhoto photo = new RSPhoto();
            photo.index = i;
            // Gives photoTypeId the values 300, 301 and 302 for index 0 to 2.
            photo.photoTypeId = "30" + i;
            photos.add(photo);
        }
        Activity viewer = open(RSFullScreenImageAdapter.class, to(RSFullScreenImageAdapter.class).putParcelableArrayListExtra("photos", photos));
        // The counter is one-based: item 0 shows 1 of 3, and moving to item 2 shows 3 of 3.
        assertEquals("Photos\n1 of 3\n", texts(viewer));
        ((ViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(2);
        assertEquals("Photos\n3 of 3\n", texts(viewer));

        Activity barcode = open(RSBarcodeActivity.class, to(RSBarcodeActivity.class)
                .putExtra("barcode", "http://" + server.host() + "/v2.3/generate/qr/PAT42"));
        await(() -> ((RSNetworkImageView) barcode.findViewById(R.id.redeemCodeImage)).getBitmapImage() != null);
        assertEquals("Barcode\n", texts(barcode));
    }
}
