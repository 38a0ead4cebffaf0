/*
 * Builds the sales section's pager tabs once, at construction: Search and Favorites always, then
 * Coupons, Local, Categories and Events only when the current affiliate enables them. generateMaps
 * fills the fragment, name and icon maps and the navigation list under the same position, and next
 * counts the tabs added. getItem serves the fragment instances made there and registers each on
 * first use.
 */
package com.ralviria.econocheck.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ralviria.econocheck.R;
import com.ralviria.econocheck.view.ECCApplication;
import com.gartefen.adapters.SmartFragmentStatePagerAdapter;
import com.gartefen.fragments.RSCategoryFragment;
import com.gartefen.fragments.RSCouponsFragment;
import com.gartefen.fragments.RSDefaultFragment;
import com.gartefen.fragments.RSEventsFragment;
import com.gartefen.fragments.RSFavoritesFragment;
import com.gartefen.fragments.RSRewardsFragment;
import com.gartefen.fragments.RSSearchKeyboardFragment;
import com.gartefen.util.navigation.AHBottomNavigationItem;

import java.util.ArrayList;
import java.util.HashMap;

public class SaleFragmentPageAdapter extends SmartFragmentStatePagerAdapter {
	HashMap<Integer, String> nameMap = new HashMap<>();
	HashMap<Integer, Integer> imageMap = new HashMap<>();
	ArrayList<AHBottomNavigationItem> bottomNavigationItems = new ArrayList<>();
	/**
	 * Next free position while tabs are being built; afterwards, the tab count.
	 */
	private int next = 0;
	private FragmentManager _manager;
	private Bundle _savedInstanceState;

	HashMap<Integer, RSDefaultFragment> fragmentMap = new HashMap<Integer, RSDefaultFragment>();

	public SaleFragmentPageAdapter(FragmentManager fragmentManager, Bundle savedInstanceState) {
		super(fragmentManager);
		_manager = fragmentManager;
		_savedInstanceState = savedInstanceState;

		generateMaps();
	}

	public ArrayList<AHBottomNavigationItem> getBottomNavigationItems(){
		return bottomNavigationItems;
	}

	public int getPrimaryIndex(){
		// Index 2 is the first tab after Search and Favorites: Coupons when enabled, or else the
		// next enabled tab.
		return 2;
	}

	/**
	 * Affiliate flags are read only here, so a later change to them leaves the tabs as they are
	 * until a new adapter is made.
	 */
	private void generateMaps()
	{
		fragmentMap.put(0, new RSSearchKeyboardFragment());
		nameMap.put(0, "Search");
		imageMap.put(0, R.drawable.tab_search);
		bottomNavigationItems.add(new AHBottomNavigationItem("Search", R.drawable.tab_search));


		fragmentMap.put(1, new RSFavoritesFragment());
		nameMap.put(1, "Favorites");
		imageMap.put(1, R.drawable.tab_favorite);
		bottomNavigationItems.add(new AHBottomNavigationItem("Favorites", R.drawable.tab_favorite));

		// Optional tabs are packed after the fixed two. For example, with coupons off, rewards and
		// categories on and events off, Local is 2, Categories is 3 and getCount returns 4.
		next = 2;

		// Either coupon flag alone is enough to add the Coupons tab.
		if (ECCApplication.getInstance().getCurrentAffiliate().nationalCouponsEnabled || ECCApplication.getInstance().getCurrentAffiliate().localCouponsEnabled)
		{
			fragmentMap.put(next, new RSCouponsFragment());
			nameMap.put(next, "Coupons");
			imageMap.put(next, R.drawable.cutting_coupon);
			bottomNavigationItems.add(new AHBottomNavigationItem("Coupons", R.drawable.cutting_coupon));

			next++;
		}

		if (ECCApplication.getInstance().getCurrentAffiliate().rewardsEnabled) {
			fragmentMap.put(next, new RSRewardsFragment());
			nameMap.put(next, "Local");
			imageMap.put(next, R.drawable.nearby);
			bottomNavigationItems.add(new AHBottomNavigationItem("Local", R.drawable.nearby));


			next++;
		}

		if (ECCApplication.getInstance().getCurrentAffiliate().categoriesEnabled) {
			fragmentMap.put(next, new RSCategoryFragment());
			nameMap.put(next, "Categories");
			imageMap.put(next, R.drawable.category);
			bottomNavigationItems.add(new AHBottomNavigationItem("Categories", R.drawable.category));

			next++;
		}

		if (ECCApplication.getInstance().getCurrentAffiliate().eventsEnabled) {
			fragmentMap.put(next, new RSEventsFragment());
			nameMap.put(next, "Events");
			imageMap.put(next, R.drawable.calendar);
			bottomNavigationItems.add(new AHBottomNavigationItem("Events", R.drawable.calendar));

			next++;
		}
	}

	@Override
	public int getCount() {
		return next;
	}

	public CharSequence getItemTitle(int position) {

		return nameMap.get(position);
	}

	public int getPageImage(int position) {

		return imageMap.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return null;
	}

	@Override
	public Fragment getItem(int position) {

		// A registered fragment is used first; otherwise the instance built in generateMaps is
		// registered and returned, so each position keeps one fragment object.
		RSDefaultFragment fragment = (RSDefaultFragment) getRegisteredFragment(position);
		if (fragment == null) {
			fragment = fragmentMap.get(position);
			setRegisteredFragment(fragment, position);
		}

		return fragment;
	}
}
