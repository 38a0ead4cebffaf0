/*
 * Sets up a fixed five-page pager for the identity section: Dashboard, Monitoring, Recovery,
 * Credit Card and Contact Us, each with a bottom navigation item and icon. The constructor fills
 * imageMap and bottomNavigationItems in the same order, so one position indexes both. getItem
 * builds the page for a position and points the category pages at URLs from EconocheckAPI.
 */
package com.ralviria.econocheck.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ralviria.api.EconocheckAPI;
import com.ralviria.econocheck.R;
import com.ralviria.econocheck.fragments.identity.IdentityCategoryFragment;
import com.ralviria.econocheck.fragments.identity.IdentityDashboardFragment;
import com.gartefen.adapters.SmartFragmentStatePagerAdapter;
import com.gartefen.util.navigation.AHBottomNavigationItem;

import java.util.ArrayList;
import java.util.HashMap;

public class IdentityFragmentPageAdapter extends SmartFragmentStatePagerAdapter {
	HashMap<Integer, Integer> imageMap = new HashMap<>();
	ArrayList<AHBottomNavigationItem> bottomNavigationItems = new ArrayList<>();
	private FragmentManager _manager;
	private Bundle _savedInstanceState;


	public IdentityFragmentPageAdapter(FragmentManager fragmentManager, Bundle savedInstanceState) {
		super(fragmentManager);
		_manager = fragmentManager;
		_savedInstanceState = savedInstanceState;

		// add dashboard
		imageMap.put(0,R.drawable.dashboard);
		bottomNavigationItems.add(new AHBottomNavigationItem("Dashboard", R.drawable.dashboard));

		// add monitoring
		imageMap.put(1,R.drawable.monitor);
		bottomNavigationItems.add(new AHBottomNavigationItem("Monitoring", R.drawable.monitor));

		// add recovery
		imageMap.put(2,R.drawable.recovery);
		bottomNavigationItems.add(new AHBottomNavigationItem("Recovery", R.drawable.recovery));

		// add credit
		imageMap.put(3,R.drawable.credit_card);
		bottomNavigationItems.add(new AHBottomNavigationItem("Credit Card", R.drawable.credit_card));

		// add contact info
		imageMap.put(4,R.drawable.contact);
		bottomNavigationItems.add(new AHBottomNavigationItem("Contact Us", R.drawable.contact));
	}

	public ArrayList<AHBottomNavigationItem> getBottomNavigationItems() {
		return bottomNavigationItems;
	}

	public int getPrimaryIndex() {
		return 0;
	}

	@Override
	public int getCount() {
		// The count follows the navigation list, so each index here needs a matching getItem case
		// to get a page.
		return bottomNavigationItems.size();
	}

	public CharSequence getItemTitle(int position) {
		return bottomNavigationItems.get(position).getTitle(null);
	}

	public int getPageImage(int position) {

		// Unboxes the map value, so a position outside 0 to 4 finds null and throws
		// NullPointerException.
		return imageMap.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return null;
	}

	@Override
	public Fragment getItem(int position) {

		// No fragment is cached; each call builds a new one and fetches its URL at that moment.
		Fragment fragment = null;

		// Cases follow the constructor's order: category ids 3, 2 and 4 back Monitoring, Recovery
		// and Credit Card, and Contact Us uses the contact info URL.
		switch (position) {
			case 0:
				fragment = new IdentityDashboardFragment();
				break;
			case 1:
				IdentityCategoryFragment fragment2 = new IdentityCategoryFragment();
				fragment2.setIdentityURL(EconocheckAPI.getInstance().getCategoryURL("3"));
				fragment = fragment2;
				break;
			case 2:
				IdentityCategoryFragment fragment3 = new IdentityCategoryFragment();
				fragment3.setIdentityURL(EconocheckAPI.getInstance().getCategoryURL("2"));
				fragment = fragment3;
				break;
			case 3:
				IdentityCategoryFragment fragment4 = new IdentityCategoryFragment();
				fragment4.setIdentityURL(EconocheckAPI.getInstance().getCategoryURL("4"));
				fragment = fragment4;
				break;
			case 4:
				IdentityCategoryFragment fragment5 = new IdentityCategoryFragment();
				fragment5.setIdentityURL(EconocheckAPI.getInstance().getContactInfo());
				fragment = fragment5;
				break;
			default:
				// Positions outside 0 to 4 return null.
				break;
		}


		return fragment;



	}
}
