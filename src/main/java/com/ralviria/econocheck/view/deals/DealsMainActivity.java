/*
 * Hosts the deals category pages in a ViewPager with an AHBottomNavigation bar, and keeps the
 * pager, the bar and the toolbar title in step. Picking a bar tab moves the pager, stores the tab
 * in ECCApplication and sets the title, while swiping the pager selects the matching bar item. The
 * stored tab is applied again in onResume and by a delayed post from onCreate. Back and the menu
 * control both replace this screen with ECCMainActivity, and the location control opens
 * ECCLocationActivity, passing this class's name under "class".
 */
package com.ralviria.econocheck.view.deals;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ralviria.econocheck.R;
import com.ralviria.econocheck.adapters.DealsFragmentPageAdapter;
import com.ralviria.econocheck.fragments.deals.DealsCategoryFragment;
import com.ralviria.econocheck.view.ECCApplication;
import com.ralviria.econocheck.view.ECCLocationActivity;
import com.ralviria.econocheck.view.ECCMainActivity;
import com.gartefen.util.navigation.AHBottomNavigation;
import com.gartefen.view.RSApplication;

public class DealsMainActivity extends FragmentActivity {

    private ViewPager viewPager;
    private DealsFragmentPageAdapter adapter;
    private Window mainWindow;
    private TextView toolbarTitle;
    private AHBottomNavigation bottomNavigation;

    public void openMenu(View view) {
        // The menu control does the same as back, which opens ECCMainActivity and finishes this
        // screen.
        onBackPressed();
    }

    public void openLocation(View view) {
        Intent mainIntent = new Intent(this, ECCLocationActivity.class);
        // The class name is passed as a string, so it must match this class's package and name.
        mainIntent.putExtra("class", "com.ralviria.econocheck.view.deals.DealsMainActivity");
        startActivity(mainIntent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    @Override
    public void onBackPressed() {
        Intent mainIntent = new Intent(this, ECCMainActivity.class);
        startActivity(mainIntent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume moves the pager to the tab stored in ECCApplication, which onTabSelected
        // keeps up to date.
        viewPager.setCurrentItem(ECCApplication.getDealsLastActiveTab());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainWindow = getWindow();
        setContentView(R.layout.deals_activity_main);

        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);

        viewPager = (ViewPager) findViewById(R.id.main_viewpager);
        // savedInstanceState is handed to the adapter along with the fragment manager.
        adapter = new DealsFragmentPageAdapter(getSupportFragmentManager(), savedInstanceState);
        viewPager.setAdapter(adapter);

        AppBarLayout mainToolbarContainer = (AppBarLayout) findViewById(R.id.main_toolbar_container);

        bottomNavigation = (AHBottomNavigation) findViewById(R.id.bottom_navigation);
        bottomNavigation.setDefaultBackgroundColor(getResources().getColor(R.color.menu_background));
        bottomNavigation.setAccentColor(RSApplication.getPrimaryColorStd());
        bottomNavigation.setInactiveColor(getResources().getColor(R.color.menu_inactive));
        bottomNavigation.setNotificationBackgroundColor(getResources().getColor(R.color.menu_notification));

        bottomNavigation.setBehaviorTranslationEnabled(false);
        bottomNavigation.setForceTint(false);
        bottomNavigation.setForceTitlesDisplay(true);
        bottomNavigation.setColored(false);
        bottomNavigation.setTitleTextSize(36, 32);

        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {

                // The tab is stored first so that onResume and the delayed post in onCreate
                // restore this tab.
                ECCApplication.setDealsLastActiveTab(position);
                viewPager.setCurrentItem(position);
                toolbarTitle.setText(adapter.getItemTitle(position));

                View view = mainWindow.getCurrentFocus();

                // The cast assumes every page the adapter returns is a DealsCategoryFragment.
                DealsCategoryFragment timeline = (DealsCategoryFragment) adapter.getItem(position);

                if (view != null) {
                    // Any Error raised while hiding the keyboard is swallowed, so the tab switch
                    // still completes.
                    try {
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    } catch (Error error) { }
                }

                return true;
            }
        });

        ViewCompat.setElevation(mainToolbarContainer, 0);
        // Existing listeners are removed so that only the one added below reacts to page changes.
        viewPager.clearOnPageChangeListeners();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                // A swipe moves the bar's selection to the page now shown.
                bottomNavigation.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });

        // The bar's items come from the same adapter as the pages, so bar positions and page
        // positions line up.
        bottomNavigation.addItems(adapter.getBottomNavigationItems());

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Runs about 500 ms after creation, after onResume has applied the saved tab, and selects
        // that tab again. On a fresh start that is the adapter's primary tab.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(ECCApplication.getDealsLastActiveTab());
                bottomNavigation.setCurrentItem(ECCApplication.getDealsLastActiveTab());
            }
        }, 500);

        mainWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

}
