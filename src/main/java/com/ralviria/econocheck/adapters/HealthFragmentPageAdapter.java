/*
 * Builds one pager page and one bottom navigation item for each health category, in the list's
 * order. The constructor fills the icon map and the navigation items by position. getItem creates
 * a HealthCategoryFragment for the category's key, and titles come from each category's value.
 */
package com.ralviria.econocheck.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ralviria.api.model.ECCKeyValuePairView;
import com.ralviria.econocheck.R;
import com.ralviria.econocheck.fragments.health.HealthCategoryFragment;
import com.gartefen.adapters.SmartFragmentStatePagerAdapter;
import com.gartefen.util.navigation.AHBottomNavigationItem;

import java.util.ArrayList;
import java.util.HashMap;

public class HealthFragmentPageAdapter extends SmartFragmentStatePagerAdapter {
	HashMap<Integer, Integer> imageMap = new HashMap<>();
	ArrayList<AHBottomNavigationItem> bottomNavigationItems = new ArrayList<>();
	private ArrayList<ECCKeyValuePairView> _categories;


	private int[] imageResId = {
			R.drawable.health_ac,
			R.drawable.health_bb,
			R.drawable.health_ct,
			R.drawable.health_he,
			R.drawable.health_pc
	};

	public HealthFragmentPageAdapter(FragmentManager fragmentManager, ArrayList<ECCKeyValuePairView> categories) {
		super(fragmentManager);
		_categories = categories;

		int i = 0;
		// i tracks the page position so that imageMap keys line up with bottomNavigationItems
		// indices.
		for(ECCKeyValuePairView pairView : categories){

			int image = getPageImage(pairView);
			imageMap.put(i, image);
			bottomNavigationItems.add(new AHBottomNavigationItem(pairView.value, image));
			i++;
		}
	}

	public ArrayList<AHBottomNavigationItem> getBottomNavigationItems() {
		return bottomNavigationItems;
	}

	public int getPrimaryIndex() {
		return 0;
	}

	@Override
	public int getCount() {
		return _categories.size();
	}

	public CharSequence getItemTitle(int position) {

		ECCKeyValuePairView item = _categories.get(position);
		return item.value;
	}

	// Maps a category key to its tab icon; unknown keys use the first icon
	public int getPageImage(ECCKeyValuePairView item) {

		// The key must not be null, since equalsIgnoreCase is called on it; matching ignores case,
		// so ac and AC both give the first icon.
		int resource_id = 0;

		if (item.key.equalsIgnoreCase("AC")) {
			resource_id = imageResId[0];
		}else if (item.key.equalsIgnoreCase("BB")) {
			resource_id = imageResId[1];
		}else if (item.key.equalsIgnoreCase("CT")) {
			resource_id = imageResId[2];
		}else if (item.key.equalsIgnoreCase("HE")) {
			resource_id = imageResId[3];
		}else if (item.key.equalsIgnoreCase("PC")) {
			resource_id = imageResId[4];
		}else
		{
			resource_id = imageResId[0];
		}

		return resource_id;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Returns null, so tab labels come from getItemTitle and the navigation items instead.
		return null;
	}

	@Override
	public Fragment getItem(int position) {

		// A new fragment is made on each call, carrying only the category key.
		HealthCategoryFragment detailFragment = new HealthCategoryFragment();
		ECCKeyValuePairView item = _categories.get(position);

		detailFragment.setCategory(item.key);

		return detailFragment;


	}

}
