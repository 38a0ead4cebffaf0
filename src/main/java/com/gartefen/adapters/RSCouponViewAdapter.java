/*
 * Supplies the pages of a coupon view pager from the current affiliate's coupon flags, with one
 * page for each enabled feed, national and local. getCount, getItemTitle and getItem each re-read
 * RSApplication.getInstance().getCurrentAffiliate() on every call, so all three must see the same
 * flags for the page count, titles and fragments to line up. Fragments are built lazily and kept
 * through the base class's registered-fragment methods.
 */
package com.gartefen.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.gartefen.fragments.RSCouponsLocalFragment;
import com.gartefen.fragments.RSCouponsNationalFragment;
import com.gartefen.fragments.RSDefaultFragment;
import com.gartefen.view.RSApplication;

public class RSCouponViewAdapter extends SmartFragmentStatePagerAdapter {

    private FragmentManager _manager;
    private Bundle _savedInstanceState;

    public RSCouponViewAdapter(FragmentManager fm, Bundle savedInstanceState) {
        super(fm);
        this._manager = fm;
        this._savedInstanceState = savedInstanceState;

    }

    @Override
    public int getCount() {

        // Each enabled feed adds one page. For example, national on and local off gives 1, both on
        // gives 2, and neither gives 0, so the pager shows no pages.
        int count = 0;
        if(RSApplication.getInstance().getCurrentAffiliate().nationalCouponsEnabled)
            count++;
        if(RSApplication.getInstance().getCurrentAffiliate().localCouponsEnabled)
            count++;
        return count;
    }

    public CharSequence getItemTitle(int position) {

        // With both feeds, national is at position 0 and local at position 1. With a single feed,
        // every position gets that feed's own label. The final return covers the case where no
        // flag is set.
        if (RSApplication.getInstance().getCurrentAffiliate().bothNationalAndLocal()) {
                switch (position) {
                case 0:
                    return "National";
                case 1:
                    return "Local";
                default:
                    return "National";
            }
        }
        else if(RSApplication.getInstance().getCurrentAffiliate().localCouponsEnabled) {
            switch (position) {

                case 0:
                    return "Local Deals";
                default:
                    return "Local Deals";
            }
        }
        else if(RSApplication.getInstance().getCurrentAffiliate().nationalCouponsEnabled)
        {
            switch (position) {

           case 0:
                    return "Hot Deals";
                default:
                    return "Hot Deals";
            }
        }

        return "National";
    }


        @Override
        public CharSequence getPageTitle(int position) {
            // Pager tab titles come straight from getItemTitle.
            return getItemTitle(position);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {

        RSDefaultFragment fragment;
        // A fragment already registered for this position is reused. Only when none is found is a
        // new one built and registered, so each page keeps a single instance.
        fragment = (RSDefaultFragment) getRegisteredFragment(position);
        if(fragment == null) {
            if (RSApplication.getInstance().getCurrentAffiliate().bothNationalAndLocal()) {
                switch (position) {
                    case 0:
                        fragment = new RSCouponsNationalFragment();
                        break;
                    case 1:
                        fragment = new RSCouponsLocalFragment();
                        break;
                    default:
                        break;
                }
            } else if (RSApplication.getInstance().getCurrentAffiliate().nationalCouponsEnabled) {
                fragment = new RSCouponsNationalFragment();
            } else if (RSApplication.getInstance().getCurrentAffiliate().localCouponsEnabled) {
                fragment = new RSCouponsLocalFragment();
            }
            setRegisteredFragment(fragment,position);
        }
           return fragment;



        }
    }
