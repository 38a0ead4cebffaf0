/*
 * Shows the savings pages as tabs from one SaleFragmentPageAdapter, which supplies the pages, the
 * bottom-navigation items and the titles. The remembered tab lives in ECCApplication's savings
 * slot. Creation also registers this activity for the toolkit's toasts, and it refreshes the
 * rewards count when the current affiliate has rewards enabled.
 */
package com.ralviria.econocheck.view.sales;

import android.os.Bundle;

import com.gartefen.fragments.RSDefaultFragment;
import com.gartefen.view.RSApplication;
import com.ralviria.econocheck.adapters.SaleFragmentPageAdapter;
import com.ralviria.econocheck.view.ECCApplication;
import com.ralviria.econocheck.view.ECCTabsActivity;

/**
 * The savings service: the toolkit's search, favorites, coupons, local, categories and events
 * tabs, as the affiliate turns them on.
 */
public class SalesMainActivity extends ECCTabsActivity {

    private SaleFragmentPageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This activity is registered before the tabs are built, so the toolkit has an activity to
        // show toasts on.
        RSApplication.getInstance().setToastActivity(this);
        adapter = new SaleFragmentPageAdapter(getSupportFragmentManager(), savedInstanceState);
        showTabs(adapter, adapter.getBottomNavigationItems());
        if (RSApplication.getInstance().getCurrentAffiliate().rewardsEnabled) {
            RSApplication.getInstance().updateRewardsCount();
        }
    }

    /**
     * Each shown page is cast to RSDefaultFragment, so every page the adapter returns must extend
     * it or this throws ClassCastException.
     */
    @Override
    protected void onTabShown(int position) {
        ((RSDefaultFragment) adapter.getItem(position)).isCurrentView();
    }

    @Override
    protected int getLastActiveTab() {
        return ECCApplication.getSavingsLastActiveTab();
    }

    @Override
    protected void setLastActiveTab(int tab) {
        ECCApplication.setSavingsLastActiveTab(tab);
    }

    @Override
    protected CharSequence getTabTitle(int position) {
        return adapter.getItemTitle(position);
    }
}
