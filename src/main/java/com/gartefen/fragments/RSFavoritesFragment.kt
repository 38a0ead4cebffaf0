/*
 * Shows the user's favorite coupons and stores in a sectioned RecyclerView under a pull-to-refresh
 * layout, and acts as its own API listener. Each fetch calls GarteFenAPI.getFavorites with an
 * RSResponseFavorite wrapping this fragment, and the result returns through onFavoriteCallback,
 * which fills the adapter, or through onAPIErrorCallback, which shows a toast. Fetches are started
 * by the pull gesture, by local broadcasts that report a new favorite, by the first display of an
 * empty list, and by a check of sync age of three hours or more. The fetch paths dereference views
 * created in onCreateView and the callback set in onCreateView's predecessor onCreate, so both
 * must have run first.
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
import com.gartefen.adapters.PinnedSectionDecoration
import com.gartefen.adapters.RSAdapter
import com.gartefen.api.GarteFenAPI
import com.gartefen.api.model.RSStackedView
import com.gartefen.api.response.RSResponseFavorite
import com.gartefen.api.response.RSResponseFavoriteI
import com.gartefen.util.RSSyncManagementUtil
import com.gartefen.view.RSApplication

class RSFavoritesFragment : RSDefaultFragment(), RSResponseFavoriteI {

    private var mListView: RecyclerView? = null
    private var callback: RSResponseFavorite? = null
    private var refreshLayout: MaterialRefreshLayout? = null
    private var adapter: RSAdapter? = null
    private var favoritesText: TextView? = null
    private var initialLoad: ProgressBar? = null

    /**
     * The animated scroll starts first, then scrollToPositionWithOffset jumps so item 0 sits flush
     * at the top; the cast holds because onCreateView always installs a LinearLayoutManager.
     */
    override fun scrollToTop() {
        mListView!!.smoothScrollToPosition(0)
        val layoutManager1 = mListView!!.layoutManager as LinearLayoutManager
        layoutManager1.scrollToPositionWithOffset(0, 0)
    }

    /**
     * Reloads the whole list only when isFavorite is true; a removal, or a missing extra that
     * defaults to false, causes no fetch here. The adapter check skips broadcasts that arrive
     * before onCreateView has built the views that reloadData needs.
     */
    private val mMessageReceiver = object : BroadcastReceiver() {

        // Called when the BroadcastReceiver gets an Intent it's registered to receive
        override fun onReceive(context: Context, intent: Intent) {
            // Both registered filters match on action, so every delivered intent carries one of
            // the two action names.
            val message = intent.action!!
            if (message.equals("update_favorite_coupon", ignoreCase = true)) {
                if (adapter != null) {
                    val couponId = intent.getStringExtra("couponId")
                    val isFavortite = intent.getBooleanExtra("isFavorite", false)
                    if (isFavortite) {
                        reloadData()
                    }
                }
            } else if (message.equals("update_favorite_store", ignoreCase = true)) {
                if (adapter != null) {
                    val storeId = intent.getStringExtra("storeId")
                    val isFavortite = intent.getBooleanExtra("isFavorite", false)
                    if (isFavortite) {
                        reloadData()
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every getFavorites call in this class passes this same callback, so all results land in
        // this fragment's callback methods.
        callback = RSResponseFavorite(this)

        // One receiver is registered under two filters; the single unregisterReceiver call in
        // onDestroy removes both registrations.
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).registerReceiver(mMessageReceiver,
                IntentFilter("update_favorite_coupon"))
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).registerReceiver(mMessageReceiver,
                IntentFilter("update_favorite_store"))
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).unregisterReceiver(mMessageReceiver)
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.rs_fragment_favorites, container, false)
        initialLoad = view.findViewById<View>(R.id.inital_load_favorites) as ProgressBar
        // Any exception while tinting is caught and ignored, so the spinner keeps its default
        // color and view creation goes on.
        try {
            initialLoad!!.indeterminateDrawable
                    .setColorFilter(RSApplication.getPrimaryColorStd(),
                            PorterDuff.Mode.SRC_ATOP)
        } catch (e: Exception) {
        }

        // The spinner stays hidden until isCurrentView starts the first load.
        initialLoad!!.visibility = View.GONE

        refreshLayout = view.findViewById<View>(R.id.swipeRefreshLayout) as MaterialRefreshLayout
        refreshLayout!!.setWaveColor(RSApplication.getPrimaryColorStd())
        refreshLayout!!.setIsOverLay(false)
        refreshLayout!!.setWaveShow(true)
        refreshLayout!!.setShowProgressBg(false)

        // The refresh indicator started by the pull stays up until onFavoriteCallback or
        // onAPIErrorCallback calls finishRefresh.
        refreshLayout!!.setMaterialRefreshListener(object : MaterialRefreshListener() {
            override fun onRefresh(materialRefreshLayout: MaterialRefreshLayout) {
                GarteFenAPI.getInstance().getFavorites(callback)
            }
        })
        favoritesText = view.findViewById<View>(R.id.noFavorites) as TextView
        favoritesText!!.visibility = View.GONE

        // The string passed to setParentActivity is the same value as PARENT_ACTIVITY; sections
        // enabled here are drawn with the PinnedSectionDecoration added below.
        adapter = RSAdapter(activity)
        adapter!!.setParentActivity("com.ralviria.buytrybe.view.MainActivity")
        adapter!!.setUsesSections(true)
        adapter!!.setIsForceStoreFavorites(true)
        adapter!!.setRemoveFromView(true)

        mListView = view.findViewById<View>(R.id.favoritesListView) as RecyclerView
        mListView!!.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        mListView!!.addItemDecoration(PinnedSectionDecoration())
        mListView!!.itemAnimator = DefaultItemAnimator()
        mListView!!.adapter = adapter!!
        mListView!!.isNestedScrollingEnabled = false
        // The list's size may change with each result, so RecyclerView is not told its size is
        // fixed.
        mListView!!.setHasFixedSize(false)

        return view
    }

    /**
     * Shows the refresh animation and then fetches; refreshLayout must already exist, which the
     * receiver's adapter check ensures.
     */
    fun reloadData() {
        refreshLayout!!.autoRefresh()
        GarteFenAPI.getInstance().getFavorites(callback)

    }

    /**
     * An empty adapter is treated as a first load: fetch, record the sync time, show the spinner
     * and mark the fragment loaded. Otherwise only the three-hour age check runs, so with items
     * present and ts.hours at 1 nothing happens.
     */
    override fun isCurrentView() {
        if (adapter != null) {
            if (adapter!!.itemCount == 0) {
                GarteFenAPI.getInstance().getFavorites(callback)
                RSSyncManagementUtil.saveViewSync(RSFavoritesFragment.VIEW_ID)
                initialLoad!!.visibility = View.VISIBLE
                setHasBeenLoaded(true)
            } else {
                checkForUpdate()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        checkForUpdate()
    }

    // Refreshes the favorites when the last sync is at least three hours old
    private fun checkForUpdate() {
        val ts = RSSyncManagementUtil.getTimeSinceSync(RSFavoritesFragment.VIEW_ID)
        // With ts.hours at 2 nothing happens; at 3 or more a fetch runs. The sync time is saved
        // when the fetch starts, not when it succeeds, so a failed fetch still restarts the
        // three-hour wait. A null refreshLayout skips the check before the view exists.
        if (ts.hours >= 3 && refreshLayout != null) {
            refreshLayout!!.autoRefresh()
            GarteFenAPI.getInstance().getFavorites(callback)
            RSSyncManagementUtil.saveViewSync(RSFavoritesFragment.VIEW_ID)
        }
    }

    override fun onFavoriteCallback(favorites: RSStackedView) {
        // The empty message shows only when both lists are empty; one coupon and zero stores keeps
        // it hidden.
        if (favorites.coupons.size == 0 && favorites.stores.size == 0) {
            favoritesText!!.visibility = View.VISIBLE
        } else {
            favoritesText!!.visibility = View.GONE
        }

        adapter!!.processMobileView(favorites)
        mListView!!.requestLayout()
        // Stopping both indicators here covers the pull, reload and first-load paths alike.
        refreshLayout!!.finishRefresh()
        initialLoad!!.visibility = View.GONE
    }

    /**
     * The empty message is hidden so a failed fetch is not shown as having no favorites.
     */
    override fun onAPIErrorCallback(error: String) {
        Toast.makeText(RSApplication.getInstance(), error, Toast.LENGTH_SHORT).show()
        initialLoad!!.visibility = View.GONE
        refreshLayout!!.finishRefresh()
        favoritesText!!.visibility = View.GONE
    }

    /**
     * These add and delete results are not used on this screen; changes reach it through the local
     * broadcasts instead.
     */
    override fun onFavoriteStoreAddCallback(success: Boolean?) {
        // do nothing
    }

    override fun onFavoriteStoreDeleteCallback(success: Boolean?) {
        // do nothing
    }

    override fun onFavoriteCouponAddCallback(success: Boolean?) {
        // do nothing
    }

    override fun onFavoriteCouponDeleteCallback(success: Boolean?) {
        // do nothing
    }

    companion object {

        const val PARENT_ACTIVITY = "com.ralviria.buytrybe.view.MainActivity"
        /**
         * Key under which RSSyncManagementUtil stores and reads this screen's last sync time.
         */
        const val VIEW_ID = "favorites_view"
        const val FAVORITES_LIST_PERSIST = "favorites_list"
    }

}
