/*
 * Shows the identity pages as tabs. One IdentityFragmentPageAdapter, built in onCreate, supplies
 * the pages, their bottom-navigation items and the tab titles. The remembered tab is read from and
 * written to ECCApplication's identity slot.
 */
package com.ralviria.econocheck.view.identity;

import android.os.Bundle;

import com.ralviria.econocheck.adapters.IdentityFragmentPageAdapter;
import com.ralviria.econocheck.view.ECCApplication;
import com.ralviria.econocheck.view.ECCTabsActivity;

/**
 * The identity services: the dashboard, then the monitoring, recovery, credit card and contact
 * pages.
 */
public class IdentityMainActivity extends ECCTabsActivity {

    private IdentityFragmentPageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned right after super.onCreate because getTabTitle dereferences this field.
        adapter = new IdentityFragmentPageAdapter(getSupportFragmentManager(), savedInstanceState);
        showTabs(adapter, adapter.getBottomNavigationItems());
    }

    @Override
    protected int getLastActiveTab() {
        return ECCApplication.getIdentityLastActiveTab();
    }

    @Override
    protected void setLastActiveTab(int tab) {
        ECCApplication.setIdentityLastActiveTab(tab);
    }

    @Override
    protected CharSequence getTabTitle(int position) {
        return adapter.getItemTitle(position);
    }
}
