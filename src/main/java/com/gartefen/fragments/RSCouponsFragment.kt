/*
 * Hosts the coupon pages in a ViewPager fed by RSCouponViewAdapter, and adds a styled TabLayout
 * only when the current affiliate is both national and local; otherwise the tabs are hidden and
 * the pager stands alone. Each tab gets a custom TextView whose colour marks the selection, white
 * when selected and white_50 otherwise. Selecting a tab, or a call to isCurrentView from the host,
 * tells the visible page's RSDefaultFragment that it is now current so it can load its data.
 */
package com.gartefen.fragments

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.gartefen.R
import com.gartefen.adapters.RSCouponViewAdapter
import com.gartefen.adapters.TabLayoutOnPageChangeListener
import com.gartefen.view.RSApplication

class RSCouponsFragment : RSDefaultFragment() {

    private var viewPager: ViewPager? = null
    private var adapter: RSCouponViewAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.rs_fragment_coupons, container, false)

        viewPager = view.findViewById(R.id.coupon_viewpager) as ViewPager

        // Uses the child fragment manager because the pages are nested inside this fragment.
        adapter = RSCouponViewAdapter(childFragmentManager, savedInstanceState)
        viewPager!!.adapter = adapter

        val tabLayout = view.findViewById(R.id.main_tabbar) as TabLayout
        // A null from bothNationalAndLocal throws here.
        val isNationalAndLocal = RSApplication.getInstance()
                .getCurrentAffiliate()
                .bothNationalAndLocal()!!

        if (isNationalAndLocal) {
            tabLayout.setBackgroundColor(RSApplication.getPrimaryColorStd())
            tabLayout.setupWithViewPager(viewPager)
            tabLayout.tabGravity = TabLayout.GRAVITY_FILL
            tabLayout.tabMode = TabLayout.MODE_FIXED
            // Each selection also notifies the chosen page, so that page can load or refresh
            // itself.
            tabLayout.setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab) {

                }

                override fun onTabUnselected(tab: TabLayout.Tab) {
                    // Relies on the custom TextView that the loop below puts on every tab.
                    val tv = tab.customView as TextView
                    tv.setTextColor(resources.getColor(R.color.white_50))
                }

                override fun onTabSelected(tab: TabLayout.Tab) {
                    viewPager!!.currentItem = tab.position
                    val curr = (adapter!!.getItem(tab.position) as RSDefaultFragment)
                    curr.isCurrentView()
                    val tv = tab.customView as TextView
                    tv.setTextColor(resources.getColor(R.color.white))
                }
            })

            val numTabs = tabLayout.tabCount
            // Only index 1 starts dimmed, which matches the pager opening on page 0; any further
            // tabs would start white.
            for (i in 0..numTabs - 1) {
                val t = tabLayout.getTabAt(i)!!
                val tv = TextView(context)
                tv.gravity = Gravity.CENTER_HORIZONTAL
                tv.textSize = 16f
                tv.text = t.text
                tv.setTextColor(resources.getColor(R.color.white))
                if (i == 1) {
                    tv.setTextColor(resources.getColor(R.color.white_50))
                }
                t.customView = tv
            }
        } else {
            tabLayout.visibility = View.GONE
        }

        // Clearing first leaves exactly one page listener, the TabLayoutOnPageChangeListener added
        // next, even if the pager already had others.
        viewPager!!.clearOnPageChangeListeners()
        viewPager!!.addOnPageChangeListener(TabLayoutOnPageChangeListener(tabLayout))

        return view
    }

    override fun isCurrentView() {

        val isNationalAndLocal = RSApplication.getInstance()
                .getCurrentAffiliate()
                .bothNationalAndLocal()!!

        // Before onCreateView the adapter is null, and when the tabs are hidden nothing is
        // forwarded.
        if (isNationalAndLocal && adapter != null) {
            (adapter!!.getItem(viewPager!!.currentItem) as RSDefaultFragment).isCurrentView()
        }

    }
}
