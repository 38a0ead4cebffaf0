/*
 * Asks for the provider categories on create, then builds the pager adapter from them and hands it
 * to showTabs, with the saved tab kept in ECCApplication. Errors and ACTION messages both show as
 * a dialog, and the providers callback is not used by this screen.
 */
package com.ralviria.econocheck.view.health;

import android.app.AlertDialog;
import android.os.Bundle;

import com.ralviria.api.EconocheckAPI;
import com.ralviria.api.model.ECCActionView;
import com.ralviria.api.model.ECCHealthProviders;
import com.ralviria.api.model.ECCKeyValuePairView;
import com.ralviria.api.response.ECCAPIResponseHealth;
import com.ralviria.api.response.ECCAPIResponseHealthI;
import com.ralviria.econocheck.adapters.HealthFragmentPageAdapter;
import com.ralviria.econocheck.view.ECCApplication;
import com.ralviria.econocheck.view.ECCTabsActivity;

import java.util.ArrayList;

/**
 * The health providers, a tab for each provider category that the server gives.
 */
public class HealthMainActivity extends ECCTabsActivity implements ECCAPIResponseHealthI {

    /**
     * Null until the categories arrive; getTabTitle runs only from the tab listener, which
     * showTabs attaches after this is set.
     */
    private HealthFragmentPageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EconocheckAPI.getInstance().getProviderCategories(new ECCAPIResponseHealth(this));
    }

    @Override
    public void onProviderCategoriesCallback(ArrayList<ECCKeyValuePairView> categories) {
        adapter = new HealthFragmentPageAdapter(getSupportFragmentManager(), categories);
        showTabs(adapter, adapter.getBottomNavigationItems());
    }

    @Override
    protected int getLastActiveTab() {
        return ECCApplication.getHealthLastActiveTab();
    }

    @Override
    protected void setLastActiveTab(int tab) {
        ECCApplication.setHealthLastActiveTab(tab);
    }

    @Override
    protected CharSequence getTabTitle(int position) {
        return adapter.getItemTitle(position);
    }

    @Override
    public void onProvidersCallback(ECCHealthProviders providers) {
    }

    @Override
    public void onAPIActionCallback(ECCActionView action) {
        onAPIErrorCallback(action.userMessage);
    }

    @Override
    public void onAPIErrorCallback(String error) {
        // There is no spinner to hide here; when the categories fail, showTabs never runs and the
        // screen stays without pages.
        new AlertDialog.Builder(this).setTitle("Error").setMessage(error).setPositiveButton("Okay", null).show();
    }
}
