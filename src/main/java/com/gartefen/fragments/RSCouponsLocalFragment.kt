/*
 * Shows a pull-to-refresh list of local coupons fetched through GarteFenAPI, with this fragment
 * receiving the results through an RSResponseCoupon wrapper that is built in onCreate. A request
 * starts from loadData or from a pull. onCouponsCallback then feeds the returned RSStackedView
 * into RSAdapter and toggles the loading and empty views, while onAPIErrorCallback shows a toast
 * and stops both spinners. A local broadcast receiver, registered in onCreate and removed in
 * onDestroy, patches favorite state in the adapter. The list reloads when the adapter is empty as
 * the view becomes current, or when the last recorded sync for VIEW_ID is three or more hours old.
 */
package com.gartefen.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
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
import android.widget.TextView
import android.widget.Toast

import com.cjj.MaterialRefreshLayout
import com.cjj.MaterialRefreshListener
import com.gartefen.R
import com.gartefen.adapters.RSAdapter
import com.gartefen.api.GarteFenAPI
import com.gartefen.api.model.RSCoupon
import com.gartefen.api.model.RSLinkInList
import com.gartefen.api.model.RSStackedView
import com.gartefen.api.response.RSResponseCoupon
import com.gartefen.api.response.RSResponseCouponI
import com.gartefen.util.RSSyncManagementUtil
import com.gartefen.view.RSApplication

class RSCouponsLocalFragment : RSDefaultFragment(), RSResponseCouponI {

    /**
     * Built in onCreate, before onCreateView can trigger the first request, and passed to every
     * getLocalCoupons call.
     */
    private var callback: RSResponseCoupon? = null
    private var adapter: RSAdapter? = null
    private var initialLoad: ProgressBar? = null
    private var mListView: RecyclerView? = null
    private var noMerchantOffers: TextView? = null
    private var refreshLayout: MaterialRefreshLayout? = null

    /**
     * Our Broadcast Receiver. Updates the favorite state of a coupon in the Adapter
     * when a favorite change is broadcast.
     */
    private val mMessageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Get extra data included in the Intent
            val message = intent.action

            if (message!!.equals("update_favorite_coupon", ignoreCase = true)) {
                // Broadcasts that arrive before onCreateView has built the adapter are dropped. A
                // missing isFavorite extra counts as false.
                if (adapter != null) {
                    val couponId = intent.getStringExtra("couponId")
                    val isFavorite = intent.getBooleanExtra("isFavorite", false)

                    adapter!!.updateFavoriteCoupon(couponId, isFavorite)
                }
            }

        }
    }

    override fun scrollToTop() {
        // After the smooth scroll starts, the direct jump puts item 0 at offset 0. The cast relies
        // on the LinearLayoutManager set in onCreateView.
        mListView!!.smoothScrollToPosition(0)
        val llm = mListView!!.layoutManager as LinearLayoutManager
        llm.scrollToPositionWithOffset(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        callback = RSResponseCoupon(this)

        // The receiver is registered through the application instance for the whole fragment
        // lifetime, so favorite updates still reach the adapter while the view is torn down.
        val bm = LocalBroadcastManager.getInstance(RSApplication.getInstance())
        bm.registerReceiver(mMessageReceiver, IntentFilter("update_favorite_coupon"))

    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).unregisterReceiver(mMessageReceiver)
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.rs_fragment_coupons_local, container, false)

        initialLoad = rootView.findViewById(R.id.inital_load_hot_deals) as ProgressBar
        noMerchantOffers = rootView.findViewById(R.id.noMerchantOffers) as TextView

        try {
            // If tinting fails, the error is swallowed and view creation goes on with the default
            // spinner colour.
            initialLoad!!.indeterminateDrawable.setColorFilter(RSApplication.getPrimaryColorStd(), PorterDuff.Mode.SRC_ATOP)
        } catch (e: Exception) {

        }

        // Stays hidden until loadData shows it; both callbacks hide it again.
        initialLoad!!.visibility = View.GONE

        refreshLayout = rootView.findViewById(R.id.swipeRefreshLayout) as MaterialRefreshLayout

        refreshLayout!!.setWaveColor(RSApplication.getPrimaryColorStd())
        refreshLayout!!.setIsOverLay(false)
        refreshLayout!!.setWaveShow(true)
        refreshLayout!!.setShowProgressBg(false)

        refreshLayout!!.setMaterialRefreshListener(object : MaterialRefreshListener() {
            override fun onRefresh(materialRefreshLayout: MaterialRefreshLayout) {
                GarteFenAPI.getInstance().getLocalCoupons(callback)
            }
        })

        adapter = RSAdapter(activity)
        adapter!!.setParentActivity(PARENT_ACTIVITY)
        adapter!!.setUsesSections(false)


        mListView = rootView.findViewById(R.id.hotDealsListView) as RecyclerView

        val mLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        mListView!!.layoutManager = mLayoutManager
        mListView!!.itemAnimator = DefaultItemAnimator()

        mListView!!.adapter = adapter
        mListView!!.isNestedScrollingEnabled = false

        mListView!!.setHasFixedSize(false)

        // Only the first view creation fetches; a recreated view relies on isCurrentView or
        // checkUpdates to reload.
        if (!hasBeenLoaded()) {
            loadData()

            setHasBeenLoaded(true)
        }

        return rootView
    }

    /**
     * A null adapter means no view exists yet, so nothing happens.
     */
    override fun isCurrentView() {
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
        GarteFenAPI.getInstance().getLocalCoupons(callback)

        // The sync time is stored when the request is sent, not when it succeeds, and checkUpdates
        // measures staleness from it.
        RSSyncManagementUtil.saveViewSync(VIEW_ID)

        initialLoad!!.visibility = View.VISIBLE
    }

    private fun checkUpdates() {
        val timeSinceSync = RSSyncManagementUtil.getTimeSinceSync(VIEW_ID)

        // Reload when the last sync is at least three hours old
        if (timeSinceSync.hours >= 3) {
            // A non-null refreshLayout shows the view exists, which loadData needs for
            // initialLoad. With hours at 2 nothing reloads; at 3 or more it does.
            if (refreshLayout != null) {
                loadData()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Every resume runs the staleness check.
        checkUpdates()
    }

    override fun onCouponsCallback(couponsReturn: RSStackedView) {
        adapter!!.processMobileView(couponsReturn)

        val addMerchantLink = RSLinkInList()
        addMerchantLink.linkTitle = "Suggest a merchant"

        // The link is inserted after processMobileView, so it sits above the coupons at position
        // 0.
        adapter!!.addDataItemAtIndex(addMerchantLink, 0)

        // Runs for both pull and initial loads; finishing when no pull is active is expected by
        // this code.
        refreshLayout!!.finishRefresh()

        initialLoad!!.visibility = View.GONE

        // Emptiness is judged from the response's coupons, because the adapter always holds the
        // inserted link.
        if (couponsReturn.coupons.size == 0) {

            // show the no-offers message
            noMerchantOffers!!.visibility = View.VISIBLE

        } else {
            // hide the no-offers message
            noMerchantOffers!!.visibility = View.GONE
        }
    }

    /**
     * Required by RSResponseCouponI; this screen takes no action on these responses.
     */
    override fun onCouponDetailCallback(coupon: RSCoupon) {

    }

    override fun onCouponForStoreCallback(content: RSStackedView) {

    }

    override fun onAddCouponCallback(success: Boolean?) {

    }

    override fun onShareURLCallback(shareURL: String) {

    }

    /**
     * Stops both indicators so a failed pull or initial load doesn't keep spinning; the list keeps
     * its previous contents.
     */
    override fun onAPIErrorCallback(error: String) {
        Toast.makeText(RSApplication.getInstance(), error, Toast.LENGTH_SHORT).show()

        initialLoad!!.visibility = View.GONE
        refreshLayout!!.finishRefresh()
    }

    companion object {

        /**
         * VIEW_ID is the key that loadData and checkUpdates share in RSSyncManagementUtil.
         */
        const val PARENT_ACTIVITY = "com.gartefen.fragments.RSCouponsFragment"
        const val VIEW_ID = "coupons_local"
    }

}
