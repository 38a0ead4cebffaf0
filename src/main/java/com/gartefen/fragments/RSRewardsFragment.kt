/*
 * Shows a list of local merchant offers, fetched with GarteFenAPI.getLocalMerchants through an
 * RSResponseReward callback that reports back into onLocalMerchantsListView or onAPIErrorCallback.
 * A fetch starts on pull-to-refresh, on a local "update_rewards" broadcast, from isCurrentView
 * when the adapter is empty, and from checkUpdates when the sync stored under VIEW_ID is three or
 * more hours old. The views are bound in onCreateView, and the result callbacks dereference them
 * with !!, so they need that step to have run. When results arrive, the adapter is filled, a "Your
 * rewards" link is added if the app reports a positive rewards count, the loading indicators stop,
 * and an "update_rewards_count" broadcast goes out.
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
import android.widget.TextView
import android.widget.Toast

import com.cjj.MaterialRefreshLayout
import com.cjj.MaterialRefreshListener
import com.gartefen.R
import com.gartefen.adapters.PinnedSectionDecoration
import com.gartefen.adapters.RSAdapter
import com.gartefen.api.GarteFenAPI
import com.gartefen.api.model.RSHighlightStackedView
import com.gartefen.api.model.RSLinkInList
import com.gartefen.api.model.RSReward
import com.gartefen.api.model.RSRewardCode
import com.gartefen.api.model.RSUserRewardsView
import com.gartefen.api.response.RSResponseReward
import com.gartefen.api.response.RSResponseRewardI
import com.gartefen.util.RSSyncManagementUtil
import com.gartefen.view.RSApplication

/**
 * Implements RSResponseRewardI so the RSResponseReward built in onCreate can deliver API results
 * here; only the merchant-list and error callbacks do any work.
 */
class RSRewardsFragment: RSDefaultFragment(), RSResponseRewardI {

    private var mListView: RecyclerView? = null

    //////////////MATERIAL//////////////
    private var refreshLayout: MaterialRefreshLayout? = null

    /////LOADING ANIMATION//////////
    private var initialLoad: ProgressBar? = null
    private var noMerchantOffers: TextView? = null

    /////VAR FOR CALLBACK///////////
    private var callback: RSResponseReward? = null

    private var adapter: RSAdapter? = null

    private var rewardFramgmentView: View? = null

    override fun scrollToTop() {
        // The smooth scroll only starts an animation, so the next call jumps straight to position
        // 0 with zero offset; mListView must already exist from onCreateView.
        this.mListView!!.smoothScrollToPosition(0)
        val llm = this.mListView!!.layoutManager as LinearLayoutManager
        llm.scrollToPositionWithOffset(0, 0)
    }


    // Handle receiver
    private val mMessageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val message = intent.action
            // The action is matched without regard to case, and any exception thrown while
            // starting the fetch is caught and ignored, so a broadcast cannot crash the fragment.
            if (message!!.equals("update_rewards", ignoreCase = true)) {
                try {
                    GarteFenAPI.getInstance().getLocalMerchants(callback)
                } catch (e: Exception) {

                }

            }
        }
    }



    //OBJECT FUNCTIONS
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //SETUP

        callback = RSResponseReward(this)
        // Registered in onCreate and unregistered in onDestroy, so refresh broadcasts reach the
        // fragment for its whole lifetime, not only while its view exists.
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).registerReceiver(
                mMessageReceiver, IntentFilter("update_rewards"))
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).unregisterReceiver(mMessageReceiver)
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rewardFramgmentView = inflater.inflate(R.layout.rs_fragment_rewards, container, false)


        //SETUP LOADING ANIMATION
        this.initialLoad = rewardFramgmentView!!.findViewById<View>(R.id.inital_load_hot_deals) as ProgressBar
        this.noMerchantOffers = rewardFramgmentView!!.findViewById<View>(R.id.noMerchantOffers) as TextView

        try {
            // If tinting the spinner throws, including when the primary color is null, the spinner
            // keeps its default look.
            this.initialLoad!!.indeterminateDrawable.setColorFilter(RSApplication.getPrimaryColorStd()!!, PorterDuff.Mode.SRC_ATOP)
        } catch(e: Exception) {

        }

        // Hidden until isCurrentView or checkUpdates starts a fetch; both result callbacks hide it
        // again.
        this.initialLoad!!.visibility = View.GONE


        this.refreshLayout = rewardFramgmentView!!.findViewById<View>(R.id.swipeRefreshLayout) as MaterialRefreshLayout
        this.refreshLayout!!.setWaveColor(RSApplication.getPrimaryColorStd()!!)
        this.refreshLayout!!.setIsOverLay(false)
        this.refreshLayout!!.setWaveShow(true)
        this.refreshLayout!!.setShowProgressBg(false)

        // Pull-to-refresh refetches, and both callbacks call finishRefresh to stop the wave
        // animation.
        this.refreshLayout!!.setMaterialRefreshListener(object : MaterialRefreshListener() {
            override fun onRefresh(materialRefreshLayout: MaterialRefreshLayout) {
                GarteFenAPI.getInstance().getLocalMerchants(callback)
            }
        })


        this.adapter = RSAdapter(activity)

        // Passes this class's fully qualified name, taken from the companion constant.
        this.adapter!!.setParentActivity(PARENT_ACTIVITY)
        this.adapter!!.setUsesSections(false)
        this.adapter!!.setIsLinkReward(true)


        //////////HOT DEALS/////////////////
        this.mListView = rewardFramgmentView!!.findViewById<View>(R.id.hotDealsListView) as RecyclerView

        this.mListView!!.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        this.mListView!!.addItemDecoration(PinnedSectionDecoration())
        this.mListView!!.itemAnimator = DefaultItemAnimator()
        this.mListView!!.adapter = this.adapter

        this.mListView!!.isNestedScrollingEnabled = false
        this.mListView!!.setHasFixedSize(false)
        return rewardFramgmentView
    }

    /**
     * Does nothing before onCreateView has created the adapter. An empty adapter means a first
     * load, which records the sync time so later staleness checks are measured from now. Otherwise
     * the list is refetched only if it is stale.
     */
    override fun isCurrentView() {
        if (this.adapter != null) {
            if (this.adapter!!.itemCount == 0) {
                GarteFenAPI.getInstance().getLocalMerchants(callback)
                RSSyncManagementUtil.saveViewSync(VIEW_ID)
                this.initialLoad!!.visibility = View.VISIBLE
                setHasBeenLoaded(true)
            } else {
                checkUpdates()
            }
        }
    }


    /**
     * For example, a sync whose hours value is 2 triggers nothing, while 3 or more refetches and
     * resets the sync time. A non-null refreshLayout implies onCreateView has run, so initialLoad
     * is also set.
     */
    private fun checkUpdates() {
        val ts = RSSyncManagementUtil.getTimeSinceSync(VIEW_ID)
        if (ts.hours >= 3) {
            if (this.refreshLayout != null) {
                this.initialLoad!!.visibility = View.VISIBLE
                GarteFenAPI.getInstance().getLocalMerchants(callback)
                RSSyncManagementUtil.saveViewSync(VIEW_ID)
            }
        }
    }
    /**
     * Checks for staleness on every resume, not only on the first load.
     */
    override fun onResume() {
        super.onResume()

        checkUpdates()
    }

    override fun onLocalMerchantsListView(stores: RSHighlightStackedView) {
        // The adapter takes the highlight view first, so the rewards link added below goes into
        // data that is already in place.
        this.adapter!!.processHighlightView(stores)

        if (stores.highlights.size > 0) {
            if (this.rewardFramgmentView != null) {
                this.rewardFramgmentView!!.setBackgroundColor(RSApplication.getPrimaryColorStd()!!)
            }
        } else {
            if (this.rewardFramgmentView != null) {
                this.rewardFramgmentView!!.setBackgroundColor(Color.WHITE)
            }
        }

        // For example, with a rewards count of 4 and at least one highlight, a link with badge 4
        // is inserted at index 1. With no highlights it goes at index 0.
        if (RSApplication.getInstance().rewardsCount > 0) {
            val item = RSLinkInList()
            item.linkTitle = "Your rewards"
            item.badgeCount = RSApplication.getInstance().rewardsCount
            if (stores.highlights.size > 0) {
                this.adapter!!.addDataItemAtIndex(item,1)
            } else {
                this.adapter!!.addDataItemAtIndex(item,0)
            }
        }

        refreshLayout!!.finishRefresh()
        this.initialLoad!!.visibility = View.GONE

        // The empty-state text depends only on the stores list; highlights alone do not hide it.
        if (stores.stores.isEmpty()) {
            this.noMerchantOffers!!.visibility = View.VISIBLE
        } else {
            this.noMerchantOffers!!.visibility = View.GONE
        }

        // Notifies other local receivers that the rewards count may have changed.
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).sendBroadcast(Intent("update_rewards_count"))
    }

    /**
     * Hides the spinner and ends the refresh so a failed pull-to-refresh does not keep animating.
     */
    override fun onAPIErrorCallback(error: String) {
        Toast.makeText(RSApplication.getInstance(), error, Toast.LENGTH_SHORT).show()
        this.initialLoad!!.visibility = View.GONE
        refreshLayout!!.finishRefresh()
    }

    /**
     * The other RSResponseRewardI callbacks are left empty; this screen acts only on merchant
     * lists and errors.
     */
    override fun onReward(reward: RSReward) {

    }

    override fun onUserRewards(rewards: RSUserRewardsView) {

    }

    override fun onRewardCount(rewardCount: Int) {

    }

    override fun onRewardCode(rewardCode: RSRewardCode) {

    }

    companion object {
        const val PARENT_ACTIVITY = "com.gartefen.fragments.RSRewardsFragment"
        /**
         * Key under which RSSyncManagementUtil stores and reads this screen's last sync time.
         */
        const val VIEW_ID = "your_rewards"
    }


}
