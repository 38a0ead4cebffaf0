/*
 * Signs in at a fixed Chelsea position, opens the health screen and checks how provider categories
 * become bottom tabs. Each tab lists its providers with address, phone and distance, or shows an
 * empty message with the 10-mile radius. Tapping a row opens the provider's full page.
 */
package com.ralviria.econocheck.view.health;

import android.app.Activity;

import com.gartefen.util.navigation.AHBottomNavigation;
import com.ralviria.econocheck.R;
import com.ralviria.econocheck.view.ECCMainActivity;

import org.junit.Test;

import standin.ECCTest;

import static org.junit.Assert.assertEquals;

public class HealthTest extends ECCTest {

    @Test
    public void eachProviderCategoryIsATabListingItsNearbyProviders() {
        deviceAt(40.7506, -73.9972);
        ECCMainActivity menu = signIn();
        tap(menu, "Health");
        Activity health = follow(menu);
        AHBottomNavigation tabs = health.findViewById(R.id.bottom_navigation);
        // The tab bar fills after the categories load, so the test waits for five items before
        // reading titles. The first tab's list is read without choosing it.
        await(() -> tabs.getChildCount() == 5);
        assertEquals("Baby & Birth", tabs.getItem(1).getTitle(health));
        assertEquals("Brooklyn Heights Acupuncture\n120 Montague St\nBrooklyn, NY 11201\n(718) 555-0146\n3.9 mi.\n",
                pageTexts(health, R.id.inital_load_hot_deals));
        tab(health, "Baby & Birth");
        assertEquals("No Baby & Birth providers within 10 miles.\n", pageTexts(health, R.id.inital_load_hot_deals));
        tab(health, "Primary Care");
        assertEquals("Chelsea Family Medicine\n305 W 25th St\nNew York, NY 10001\n(212) 555-0171\n0.3 mi.\n"
                + "Tribeca Primary Care\n55 Franklin St\nNew York, NY 10013\n(212) 555-0184\n2.3 mi.\n", pageTexts(health, R.id.inital_load_hot_deals));
        Activity provider = row(health, R.id.hotDealsListView, "Chelsea Family Medicine");
        assertEquals("Chelsea Family Medicine\nChelsea Family Medicine\nDr. Ana Ruiz, Family Medicine\n305 W 25th St\nNew York, NY 10001\n"
                + "(212) 555-0171\n0.3 mi.\nAccepting new patients. Evening hours on Tuesdays.\n", texts(provider));
    }
}
