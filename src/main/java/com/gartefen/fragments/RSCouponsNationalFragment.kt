/*
 * Shows the national coupons list in a RecyclerView backed by RSAdapter, fetching it through
 * GarteFenAPI with an RSResponseCoupon built around this fragment. Data loads on the first view
 * creation, when isCurrentView finds an empty adapter, on pull-to-refresh, and on resume or
 * isCurrentView once RSSyncManagementUtil reports the last sync as old enough. Results arrive in
 * onCouponsCallback and failures in onAPIErrorCallback, and both hide the spinner and end the
 * refresh wave. A local broadcast receiver, registered from onCreate to onDestroy, keeps favourite
 * flags in the adapter current.
 */
package com.gartefen.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast

import com.cjj.MaterialRefreshLayout
import com.cjj.MaterialRefreshListener
import com.gartefen.R
import com.gartefen.adapters.RSAdapter
import com.gartefen.api.GarteFenAPI
import com.gartefen.api.model.RSCoupon
import com.gartefen.api.model.RSHighlightStackedView
import com.gartefen.api.model.RSLinkInList
import com.gartefen.api.model.RSStackedView
import com.gartefen.api.response.RSResponseCoupon
import com.gartefen.api.response.RSResponseCouponI
import com.gartefen.util.RSSyncManagementUtil
import com.gartefen.view.RSApplication

class RSCouponsNationalFragment : RSDefaultFragment(), RSResponseCouponI {

    companion object {
        const val VIEW_ID: String = "coupons_national"
        const val PARENT_ACTIVITY = "com.gartefen.fragments.RSCouponsFragment"
    }

    private var couponNationalFragment: View? = null
    private var adapter: RSAdapter? = null
    private var mListView: RecyclerView? = null
    private var initialLoad: ProgressBar? = null
    private var callback: RSResponseCoupon? = null
    private var refreshLayout: MaterialRefreshLayout? = null

    override fun scrollToTop() {
        // Requires onCreateView to have run, since both calls dereference mListView with !!; the
        // smooth scroll starts the animation and scrollToPositionWithOffset then jumps straight to
        // the first item at offset 0.
        mListView!!.smoothScrollToPosition(0)
        (mListView!!.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        callback = RSResponseCoupon(this)

        // The receiver is tied to the fragment's lifetime rather than its view, so it can fire
        // while adapter is null, which onReceive checks for.
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).registerReceiver(mMessageReceiver,
                IntentFilter("update_favorite_coupon"))
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).unregisterReceiver(mMessageReceiver)
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val mainView = inflater.inflate(R.layout.rs_fragment_coupons_national, container, false)
        couponNationalFragment = mainView
        initialLoad = mainView.findViewById(R.id.inital_load_hot_deals) as ProgressBar
        try {
            // Any exception while tinting the spinner is swallowed, leaving its default colour.
            initialLoad?.indeterminateDrawable?.setColorFilter(RSApplication.getPrimaryColorStd(), PorterDuff.Mode.SRC_ATOP);
        } catch (ex: Exception) {

        }
        // Hidden until loadData makes it visible for an actual request.
        initialLoad?.visibility = View.GONE

        refreshLayout = mainView.findViewById(R.id.swipeRefreshLayout) as MaterialRefreshLayout
        refreshLayout?.setWaveColor(RSApplication.getPrimaryColorStd())
        refreshLayout?.setIsOverLay(false)
        refreshLayout?.setWaveShow(true)
        refreshLayout?.setShowProgressBg(false)
        refreshLayout?.setMaterialRefreshListener(object : MaterialRefreshListener() {
            override fun onRefresh(materialRefreshLayout: MaterialRefreshLayout) {
                // Pull-to-refresh fetches directly, without recording a sync time or showing the
                // spinner; the callbacks call finishRefresh to end the wave.
                GarteFenAPI.getInstance().getCoupons(callback)
            }
        })

        adapter = RSAdapter(activity)
        adapter?.setParentActivity(RSCouponsNationalFragment.PARENT_ACTIVITY)
        mListView = mainView.findViewById(R.id.hotDealsListView) as RecyclerView
        mListView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mListView?.itemAnimator = DefaultItemAnimator()
        mListView?.adapter = adapter!!
        mListView?.isNestedScrollingEnabled = false
        mListView?.setHasFixedSize(false)

        // The flag lives on the fragment instance, so a recreated view on the same fragment does
        // not refetch; stale data is then handled by checkUpdates in onResume.
        if (!hasBeenLoaded()) {
            loadData()
            setHasBeenLoaded(true)
        }

        return mainView
    }


    override fun isCurrentView() {
        // Before onCreateView the adapter is null and nothing happens.
        if (adapter != null) {
            if (adapter!!.itemCount == 0) {
                loadData()
                setHasBeenLoaded(true)
            } else {
                checkUpdates()
            }
        }
    }

    private fun loadData() {
        GarteFenAPI.getInstance().getCoupons(callback)
        // The sync time is saved right after the request is issued, so a request that later fails
        // still counts as a sync for checkUpdates.
        RSSyncManagementUtil.saveViewSync(VIEW_ID)
        // Uses !!, so this must not run before onCreateView has set initialLoad.
        initialLoad!!.visibility = View.VISIBLE
    }

    // Reloads once the last sync of this view is at least 3 hours old
    private fun checkUpdates() {
        val since = RSSyncManagementUtil.getTimeSinceSync(VIEW_ID)
        // The refreshLayout check keeps loadData, which needs initialLoad, from running before the
        // view exists.
        if (since.hours >= 3 && refreshLayout != null) {
            loadData()
        }
    }

    override fun onResume() {
        super.onResume()
        checkUpdates()
    }

    /**
     * Property initializers run at construction, so this object exists before onCreate registers
     * it.
     */
    private val mMessageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val message = intent.action
            if (message!!.equals("update_favorite_coupon", ignoreCase = true) && adapter != null) {
                val couponId = intent.getStringExtra("couponId")
                val isFavorite = intent.getBooleanExtra("isFavorite", false)
                adapter!!.updateFavoriteCoupon(couponId, isFavorite)
            }
        }
    }

    override fun onCouponsCallback(couponsReturn: RSStackedView) {
        // Assumes every stacked view passed here is an RSHighlightStackedView; any other type
        // throws ClassCastException.
        adapter!!.processHighlightView(couponsReturn as RSHighlightStackedView)
        // Any highlight turns the whole fragment background to the primary colour, e.g. one
        // highlight gives the primary colour and zero gives white.
        if (couponsReturn.highlights.size > 0) {
            couponNationalFragment?.setBackgroundColor(RSApplication.getPrimaryColorStd())
        } else {
            couponNationalFragment?.setBackgroundColor(Color.WHITE)
        }
        // A "Suggest a merchant" link is appended after the processed coupons, so it comes after
        // them in the adapter's items.
        val rsLinkInList = RSLinkInList()
        rsLinkInList.linkTitle = "Suggest a merchant"
        adapter!!.addDataItem(rsLinkInList)
        refreshLayout!!.finishRefresh()
        initialLoad!!.visibility = View.GONE
    }

    override fun onCouponDetailCallback(coupon: RSCoupon) {

    }

    override fun onCouponForStoreCallback(content: RSStackedView) {
    }

    override fun onAPIErrorCallback(error: String) {
        // The application instance is used as the Toast context, so no attached activity is needed
        // for the message.
        Toast.makeText(RSApplication.getInstance(), error, Toast.LENGTH_SHORT).show()
        initialLoad!!.visibility = View.GONE
        refreshLayout!!.finishRefresh()
    }

    override fun onAddCouponCallback(success: Boolean?) {
    }

    override fun onShareURLCallback(shareURL: String) {
    }
}
