/*
 * Base for the tabbed service screens. A subclass calls showTabs once its adapter and items exist,
 * and it supplies the saved tab and a title for each position. Choosing a tab stores it, moves the
 * pager, retitles the bar and calls onTabShown, while swiping the pager moves the bottom
 * navigation. Leaving through back or the location button starts another screen and finishes this
 * one.
 */
package com.ralviria.econocheck.view;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gartefen.util.navigation.AHBottomNavigation;
import com.gartefen.util.navigation.AHBottomNavigationItem;
import com.gartefen.view.RSApplication;
import com.ralviria.econocheck.R;

import java.util.ArrayList;

/**
 * A service's home screen, as the deals screen is: pages in a ViewPager under a title bar, a
 * bottom navigation that mirrors the pager, and the tab last chosen restored. Back returns to the
 * main menu.
 */
public abstract class ECCTabsActivity extends FragmentActivity {

    /**
     * Set in onCreate, so subclasses may use these only after super.onCreate has run.
     */
    protected ViewPager viewPager;
    protected AHBottomNavigation bottomNavigation;
    private TextView toolbarTitle;

    protected abstract int getLastActiveTab();

    protected abstract void setLastActiveTab(int tab);

    protected abstract CharSequence getTabTitle(int position);

    /**
     * Called once a tab's page is shown, so the page can load what it lacks.
     */
    protected void onTabShown(int position) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every tabbed screen uses this one layout, which must hold toolbar_title, main_viewpager
        // and bottom_navigation.
        setContentView(R.layout.deals_activity_main);

        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        viewPager = (ViewPager) findViewById(R.id.main_viewpager);

        bottomNavigation = (AHBottomNavigation) findViewById(R.id.bottom_navigation);
        bottomNavigation.setDefaultBackgroundColor(getResources().getColor(R.color.menu_background));
        bottomNavigation.setAccentColor(RSApplication.getPrimaryColorStd());
        bottomNavigation.setInactiveColor(getResources().getColor(R.color.menu_inactive));
        bottomNavigation.setNotificationBackgroundColor(getResources().getColor(R.color.menu_notification));
        bottomNavigation.setBehaviorTranslationEnabled(false);
        bottomNavigation.setForceTitlesDisplay(true);
        bottomNavigation.setTitleTextSize(36, 32);
    }

    /**
     * Shows the pages, on the tab last chosen.
     */
    protected void showTabs(PagerAdapter adapter, ArrayList<AHBottomNavigationItem> items) {
        viewPager.setAdapter(adapter);
        bottomNavigation.addItems(items);
        // The listener does not check wasSelected, so a reselection that the navigation reports
        // runs the same four steps, onTabShown included.
        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                setLastActiveTab(position);
                viewPager.setCurrentItem(position);
                toolbarTitle.setText(getTabTitle(position));
                onTabShown(position);
                return true;
            }
        });
        // Cleared first so a second showTabs call does not stack another page listener.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                bottomNavigation.setCurrentItem(position);
            }
        });
        // Clamped to the last page when fewer pages exist now than when the tab was saved: a saved
        // tab of 4 with 3 pages gives min(4, 2) = 2.
        int tab = Math.min(getLastActiveTab(), adapter.getCount() - 1);
        bottomNavigation.setCurrentItem(tab);
    }

    public void openMenu(View view) {
        // The menu button behaves exactly as back does.
        onBackPressed();
    }

    public void openLocation(View view) {
        Intent mainIntent = new Intent(this, ECCLocationActivity.class);
        // This screen's runtime class name, for example that of HealthMainActivity, goes as the
        // extra "class"; the screen then finishes, so it is not left waiting underneath.
        mainIntent.putExtra("class", getClass().getName());
        startActivity(mainIntent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Starts the main menu instead of popping the back stack and then finishes, so back cannot
        // return to this screen.
        startActivity(new Intent(this, ECCMainActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }
}
