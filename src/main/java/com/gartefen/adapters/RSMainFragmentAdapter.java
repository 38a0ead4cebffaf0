/*
 * Builds the main bottom-navigation tabs once, in the constructor, from the current affiliate's
 * feature flags, and serves the matching fragments to a pager. generateMaps fills three parallel
 * structures at the same index: the tab name, a prebuilt fragment and the navigation item. A
 * position therefore means the same tab in all three. The index getters let the hosting screen
 * find the coupon, rewards, more and start tabs.
 */
package com.gartefen.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.gartefen.R;
import com.gartefen.fragments.RSCategoryFragment;
import com.gartefen.fragments.RSCouponsNationalFragment;
import com.gartefen.fragments.RSDefaultFragment;
import com.gartefen.fragments.RSEventsFragment;
import com.gartefen.fragments.RSMenuFragment;
import com.gartefen.fragments.RSRewardsFragment;
import com.gartefen.fragments.RSSearchFragment;
import com.gartefen.util.navigation.AHBottomNavigationItem;
import com.gartefen.view.RSApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class RSMainFragmentAdapter extends SmartFragmentStatePagerAdapter {

    private FragmentManager _manager;

    /**
     * Maps each position to its tab name, which getItemTitle reads.
     */
    HashMap<Integer, String> nameMap = new HashMap<Integer, String>();
    HashMap<Integer, RSDefaultFragment> fragmentMap = new HashMap<Integer,RSDefaultFragment>();

    ArrayList<AHBottomNavigationItem> bottomNavigationItems = new ArrayList<AHBottomNavigationItem>();

    /**
     * After generateMaps, count is the index of the last tab ("More"), not the number of tabs.
     */
    int count = 0;
    /**
     * rewardsIndex and couponIndex stay 0 when their feature is off, which is the same value as
     * the Search tab.
     */
    int rewardsIndex = 0;
    int primaryIndex = 0;
    int couponIndex = 0;

    public RSMainFragmentAdapter(FragmentManager fm) {
        super(fm);
        generateMaps();


    }

    public ArrayList<AHBottomNavigationItem> getBottomNavigationItems() {
        return bottomNavigationItems;
    }

    public int getRewardsIndex() {
        return rewardsIndex;
    }
    public int getMoreIndex() {
        return count;
    }

    public int getPrimaryIndex() {
        return primaryIndex;
    }

    public int getCouponIndex() {
        return couponIndex;
    }

    private void generateMaps() {
        // Tabs are appended in a fixed order: Search, Coupons, Local, Events, Categories, More.
        // For example, coupons off, rewards and events on, and categories off gives Search 0,
        // Local 1, Events 2 and More 3, so count is 3, rewardsIndex is 1 and primaryIndex is 1.
        // The list is never cleared, so running this twice would duplicate the navigation items.
        count = 0;
        nameMap.put(count,"Search");
        fragmentMap.put(count, new RSSearchFragment());
        bottomNavigationItems.add(new AHBottomNavigationItem("Search", R.drawable.search));

        if(RSApplication.getInstance().getCurrentAffiliate().nationalCouponsEnabled ||
                RSApplication.getInstance().getCurrentAffiliate().localCouponsEnabled
                ) {
            count++;

            nameMap.put(count,"Coupons");
            fragmentMap.put(count, new RSCouponsNationalFragment());
            bottomNavigationItems.add(new AHBottomNavigationItem("Coupons", R.drawable.cutting_coupon));
            // primaryIndex takes the first enabled tab after Search. The checks against 0 stop
            // later tabs from overwriting it.
            if(primaryIndex == 0)
                primaryIndex = count;
            couponIndex = count;
        }

        if(RSApplication.getInstance().getCurrentAffiliate().rewardsEnabled) {
            count++;
            rewardsIndex = count;
            nameMap.put(count,"Local");
            fragmentMap.put(count, new RSRewardsFragment());
            bottomNavigationItems.add(new AHBottomNavigationItem("Local", R.drawable.nearby));
            if(primaryIndex == 0)
                primaryIndex = count;
        }

        if(RSApplication.getInstance().getCurrentAffiliate().eventsEnabled) {
            count++;
            nameMap.put(count,"Events");
            fragmentMap.put(count, new RSEventsFragment());
            bottomNavigationItems.add(new AHBottomNavigationItem("Events", R.drawable.calendar));
            if(primaryIndex == 0)
                primaryIndex = count;
        }

        if(RSApplication.getInstance().getCurrentAffiliate().categoriesEnabled) {
            count++;
            nameMap.put(count,"Categories");
            fragmentMap.put(count, new RSCategoryFragment());
            bottomNavigationItems.add(new AHBottomNavigationItem("Categories", R.drawable.category));

            if(primaryIndex == 0)
                primaryIndex = count;
        }

        count++;
        nameMap.put(count,"More");
        fragmentMap.put(count, new RSMenuFragment());
        bottomNavigationItems.add(new AHBottomNavigationItem("More", R.drawable.slide));
        // With every feature off, only Search and More exist, so the fallback value 1 points at
        // More.
        if(primaryIndex == 0)
            primaryIndex = 1;
    }

    @Override
    public int getCount() {
        // count is the last index, so adding 1 gives the number of tabs.
        return count+1;
    }

    public CharSequence getItemTitle(int position) {
        return nameMap.get(position);
    }


    @Override
    public CharSequence getPageTitle(int position) {
           // Gives the pager no titles. Tab names come from getItemTitle and the navigation items
           // instead.
           return null;
    }

    @Override
    public Fragment getItem(int position) {

        RSDefaultFragment fragment;
        // A registered fragment is used first. Otherwise the instance prebuilt in fragmentMap is
        // registered and returned, so each position keeps the fragment built by generateMaps.
        fragment = (RSDefaultFragment) getRegisteredFragment(position);
        if(fragment == null) {
            fragment = fragmentMap.get(position);
            setRegisteredFragment(fragment,position);
        }
        return fragment;
    }



}
