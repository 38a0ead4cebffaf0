/*
 * Shows the category list in a vertical RecyclerView and loads it from GarteFenAPI, with results
 * coming back through the RSResponseCategory receiver built in onCreate. Loading starts from three
 * places: a pull-to-refresh gesture, isCurrentView while the list is still empty, and checkUpdates
 * on resume or revisit once RSSyncManagementUtil reports an old enough sync under VIEW_ID. Fetches
 * started by isCurrentView and checkUpdates record a new sync time and show the spinner, while
 * pull-to-refresh does neither. onCategoriesCallback and onAPIErrorCallback both hide the spinner
 * and end the refresh animation.
 */
package com.gartefen.fragments

import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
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
import com.gartefen.api.model.RSCategory
import com.gartefen.api.model.RSStore
import com.gartefen.api.response.RSResponseCategory
import com.gartefen.api.response.RSResponseCategoryI
import com.gartefen.util.RSSyncManagementUtil
import com.gartefen.view.RSApplication

class RSCategoryFragment : RSDefaultFragment(), RSResponseCategoryI {

    private var mListView: RecyclerView? = null
    private var adapter: RSAdapter? = null

    /**
     * Built in onCreate, before any view exists, so every fetch started later hands its result
     * back to this fragment.
     */
    private var callback: RSResponseCategory? = null

    private var initialLoad: ProgressBar? = null
    private var refreshLayout: MaterialRefreshLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        callback = RSResponseCategory(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val mainView = inflater.inflate(R.layout.rs_fragment_categories, container, false)

        initialLoad = mainView.findViewById(R.id.inital_load_categories) as ProgressBar
        // Any exception while tinting the spinner is swallowed and its default colour stays; the
        // spinner is still hidden below.
        try {
            initialLoad!!.indeterminateDrawable.setColorFilter(RSApplication.getPrimaryColorStd(), PorterDuff.Mode.SRC_ATOP)
        } catch (e: Exception) {
        }

        // Stays hidden until isCurrentView or checkUpdates starts a fetch.
        initialLoad!!.visibility = View.GONE

        refreshLayout = mainView.findViewById(R.id.swipeRefreshLayout) as MaterialRefreshLayout
        refreshLayout!!.setWaveColor(RSApplication.getPrimaryColorStd())
        refreshLayout!!.setIsOverLay(false)
        refreshLayout!!.setWaveShow(true)
        refreshLayout!!.setShowProgressBg(false)
        // A manual pull only sends the request; the wave keeps running until the result or error
        // callback calls finishRefresh.
        refreshLayout!!.setMaterialRefreshListener(object : MaterialRefreshListener() {
            override fun onRefresh(materialRefreshLayout: MaterialRefreshLayout) {
                GarteFenAPI.getInstance().getCategories(callback)
            }
        })

        // The adapter is assigned after initialLoad and refreshLayout, so a non-null adapter in
        // isCurrentView means both of those views already exist.
        adapter = RSAdapter(activity)
        adapter!!.setParentActivity(PARENT_ACTIVITY)

        mListView = mainView.findViewById(R.id.categoryListView) as RecyclerView
        mListView!!.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mListView!!.itemAnimator = DefaultItemAnimator()
        mListView!!.adapter = adapter
        mListView!!.isNestedScrollingEnabled = false
        mListView!!.setHasFixedSize(false)

        Log.i("Categories", "Create")

        return mainView
    }

    override fun scrollToTop() {
        // Animates toward the top, then the offset call places item 0 flush with the top edge
        // right away.
        mListView!!.smoothScrollToPosition(0)
        (mListView!!.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, 0)
    }

    /**
     * Called when this page becomes visible; before onCreateView the adapter is null and nothing
     * happens. An empty list forces a fetch whatever the sync age, otherwise checkUpdates decides.
     */
    override fun isCurrentView() {
        if (adapter != null) {
            if (adapter!!.itemCount == 0) {
                GarteFenAPI.getInstance().getCategories(callback)
                RSSyncManagementUtil.saveViewSync(VIEW_ID)
                initialLoad!!.visibility = View.VISIBLE
            } else {
                checkUpdates()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        Log.i("Categories", "Resume")
        checkUpdates()
    }

    // Reloads the categories when the last sync is at least three hours old
    private fun checkUpdates() {
        val since = RSSyncManagementUtil.getTimeSinceSync(VIEW_ID)
        // For example, a value of 2 hours skips the reload while 3 or more triggers it; the null
        // check makes this a no-op while the views are not yet created.
        if ((since.hours >= 3) && refreshLayout != null) {
            initialLoad!!.visibility = View.VISIBLE
            GarteFenAPI.getInstance().getCategories(callback)
            // The time is saved when the request is sent, not when it succeeds, so a failed
            // request still counts as a sync for the next three hours.
            RSSyncManagementUtil.saveViewSync(VIEW_ID)
        }
    }

    override fun onCategoriesCallback(categories: ArrayList<RSCategory>) {
        // Results go to the adapter first, then both loading indicators are cleared.
        adapter!!.addData(categories)
        refreshLayout!!.finishRefresh()
        initialLoad!!.visibility = View.GONE
    }

    override fun onCategoryStoresCallback(stores: ArrayList<RSStore>) {
    }

    override fun onAPIErrorCallback(error: String) {
        // The toast uses the application instance as its context, so it does not depend on this
        // fragment still being attached.
        Toast.makeText(RSApplication.getInstance(), error, Toast.LENGTH_SHORT).show()
        initialLoad!!.visibility = View.GONE
        refreshLayout!!.finishRefresh()
    }

    companion object {
        /**
         * Handed to the adapter through setParentActivity in onCreateView.
         */
        const val PARENT_ACTIVITY = "com.ralviria.buytrybe.view.MainActivity"
        /**
         * Key under which RSSyncManagementUtil stores and reads this list's last sync time.
         */
        const val VIEW_ID = "category_view"
    }
}
