/*
 * Supplies the five deal category pages for a pager with bottom navigation. The constructor builds
 * the navigation items and a position-to-icon map in the same order, Nearby through Travel at
 * positions 0 to 4. getItem creates a DealsCategoryFragment whose category is the title at that
 * position.
 */
package com.ralviria.econocheck.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ralviria.econocheck.R;
import com.ralviria.econocheck.fragments.deals.DealsCategoryFragment;
import com.gartefen.adapters.SmartFragmentStatePagerAdapter;
import com.gartefen.util.navigation.AHBottomNavigationItem;

import java.util.ArrayList;
import java.util.HashMap;

public class DealsFragmentPageAdapter extends SmartFragmentStatePagerAdapter {

    private FragmentManager _manager;
    private Bundle _savedInstanceState;

    /**
     * Keys 0 to 4 match the indices of bottomNavigationItems, so getPageImage and getItemTitle
     * describe the same page for a given position.
     */
    HashMap<Integer, Integer> imageMap = new HashMap<Integer, Integer>();
    ArrayList<AHBottomNavigationItem> bottomNavigationItems = new ArrayList<AHBottomNavigationItem>();



    public DealsFragmentPageAdapter(FragmentManager fragmentManager, Bundle savedInstanceState)  {
        super(fragmentManager);

        _manager = fragmentManager;
        _savedInstanceState = savedInstanceState;

        this.bottomNavigationItems.add(new AHBottomNavigationItem("Nearby", R.drawable.nearby));
        this.imageMap.put(0, R.drawable.nearby);

        this.bottomNavigationItems.add(new AHBottomNavigationItem("Dining", R.drawable.dining));
        this.imageMap.put(1, R.drawable.dining);

        this.bottomNavigationItems.add(new AHBottomNavigationItem("Shopping", R.drawable.mall));
        this.imageMap.put(2, R.drawable.mall);

        this.bottomNavigationItems.add(new AHBottomNavigationItem("Events", R.drawable.events));
        this.imageMap.put(3, R.drawable.events);

        this.bottomNavigationItems.add(new AHBottomNavigationItem("Travel", R.drawable.travel));
        this.imageMap.put(4, R.drawable.travel);
    }

    public ArrayList<AHBottomNavigationItem> getBottomNavigationItems() {
        return bottomNavigationItems;
    }

    public  int getPrimaryIndex() {
        return 0;
    }

    @Override
    public int getCount() {
        // Fixed at the five items added in the constructor; a new item also needs this count
        // raised, or the pager won't show it.
        return 5;
    }

    public CharSequence getItemTitle(int position) {
        return this.bottomNavigationItems.get(position).getTitle(null);
    }

    public int getPageImage(int position) {
        // A position outside 0 to 4 has no key, so get returns null and intValue throws
        // NullPointerException.
        return imageMap.get(position).intValue();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

    @Override
    public Fragment getItem(int position) {
        // Every call builds a new fragment whose category is the title at that position, so
        // position 1 yields a Dining fragment.
        DealsCategoryFragment detailFragment  = new DealsCategoryFragment();
        String category = this.bottomNavigationItems.get(position).getTitle(null);
        detailFragment.setCategory(category);

        return detailFragment;
    }
}
