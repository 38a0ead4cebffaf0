/*
 * Shows events in a RecyclerView inside a pull-to-refresh layout and fetches them through
 * GarteFenAPI with an RSResponseEvent that reports back to onEventsCallback or onAPIErrorCallback.
 * The first fetch happens in isCurrentView while the adapter is empty. Later fetches come from a
 * pull, from onResume or isCurrentView once the sync recorded under VIEW_ID is at least 3 hours
 * old, or from an "update_events" local broadcast. onCreateView must run first, since it creates
 * the views, adapter and callback that these paths dereference. Results render either as a
 * highlight view on the primary color or as a sectioned list on white with pinned headers.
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
import com.gartefen.api.model.RSEvent
import com.gartefen.api.model.RSHighlightStackedView
import com.gartefen.api.response.RSResponseEvent
import com.gartefen.api.response.RSResponseEventI
import com.gartefen.util.RSSyncManagementUtil
import com.gartefen.view.RSApplication

import java.util.HashMap

class RSEventsFragment : RSDefaultFragment(),RSResponseEventI {

    companion object {

        /**
         * Key under which RSSyncManagementUtil stores and reads this view's last sync time.
         */
        const val VIEW_ID = "events_view"
        const val PARENT_ACTIVITY = "com.ralviria.buytrybe.view.MainActivity"
    }


    private var eventFragmentView: View? = null
    private var mListView: RecyclerView? = null
    private var adapter: RSAdapter? = null
    private var callback: RSResponseEvent?=null
    private var refreshLayout: MaterialRefreshLayout? = null
    private var initialLoad: ProgressBar?= null
    private var noStores: TextView? = null
    /**
     * One shared instance, so a later result can remove it before adding it again and it never
     * stacks.
     */
    private val sectionDecoration = PinnedSectionDecoration()

    /**
     * The smooth scroll starts an animation, and the offset call then jumps straight to item 0 at
     * offset 0; both need onCreateView to have set mListView.
     */
    override fun scrollToTop() {

        mListView!!.smoothScrollToPosition(0)

        (mListView!!.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0,0)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val mainView = inflater.inflate(R.layout.rs_fragment_events, container, false)
        this@RSEventsFragment.eventFragmentView = mainView

        initialLoad = mainView.findViewById(R.id.inital_load_favorites) as ProgressBar

        // If coloring the spinner throws, the empty catch keeps its default color.
        try {
            this.initialLoad!!.indeterminateDrawable.setColorFilter(RSApplication.getPrimaryColorStd(), PorterDuff.Mode.SRC_ATOP)
        } catch (e: Exception) {
        }

        // Stays hidden until isCurrentView starts the first fetch.
        this.initialLoad!!.visibility = View.GONE

        refreshLayout = mainView.findViewById(R.id.swipeRefreshLayout) as MaterialRefreshLayout
        refreshLayout!!.setWaveColor(RSApplication.getPrimaryColorStd())
        refreshLayout!!.setIsOverLay(false)
        refreshLayout!!.setWaveShow(true)
        refreshLayout!!.setShowProgressBg(false)
        refreshLayout!!.setMaterialRefreshListener(object : MaterialRefreshListener() {
            override fun onRefresh(materialRefreshLayout: MaterialRefreshLayout) {
                // callback is assigned further down in onCreateView, but a pull can only happen
                // after the view is returned, so it is set by then.
                GarteFenAPI.getInstance().getEvents(callback)
            }
        })

        // Listen for local "update_events" broadcasts
        val bManager = LocalBroadcastManager.getInstance(RSApplication.getInstance())
        val intentFilter = IntentFilter("update_events")
        // Paired with the unregister in onDestroyView, so each created view registers the receiver
        // once.
        bManager.registerReceiver(mMessageReceiver, intentFilter)

        adapter = RSAdapter(activity)
        adapter!!.setParentActivity(RSEventsFragment.PARENT_ACTIVITY)
        mListView = mainView.findViewById(R.id.favoritesListView) as RecyclerView
        mListView!!.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mListView!!.adapter = adapter

        callback = RSResponseEvent(this)
        noStores = mainView.findViewById(R.id.noStoresText) as TextView
        noStores!!.visibility = View.GONE

        return mainView
    }

    override fun onDestroyView() {
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).unregisterReceiver(mMessageReceiver)
        super.onDestroyView()
    }


    /**
     * An empty adapter means nothing has loaded yet: fetch, record the sync time, show the spinner
     * and mark the view loaded; otherwise only a stale sync triggers a fetch. Before onCreateView
     * the adapter is null and nothing happens.
     */
    override fun isCurrentView() {

        if (adapter != null) {
            if (adapter!!.itemCount == 0) {
                GarteFenAPI.getInstance().getEvents(callback)
                RSSyncManagementUtil.saveViewSync(RSEventsFragment.VIEW_ID)
                this.initialLoad!!.visibility = View.VISIBLE
                setHasBeenLoaded(true)
            } else {
                checkForUpdates()
            }
        }
    }

    override fun onResume() {

        super.onResume()

        checkForUpdates()

    }

    /**
     * A time since sync whose hours value is 2 does nothing; at 3 or more the refresh animation
     * starts, a request is sent and the sync time is saved at once, so a repeat call right after
     * does not send another request.
     */
    private fun checkForUpdates() {
        //If it's been long enough, make a new request
        val timeSinceSync = RSSyncManagementUtil.getTimeSinceSync(RSEventsFragment.VIEW_ID)

        if (timeSinceSync.hours >= 3 && this.refreshLayout != null) {
            this.refreshLayout!!.autoRefresh()
            GarteFenAPI.getInstance().getEvents(callback)
            RSSyncManagementUtil.saveViewSync(RSEventsFragment.VIEW_ID)
        }
    }


    override fun onEventsCallback(events : RSHighlightStackedView) {

        // Clearing first makes each response replace the previous contents.
        adapter!!.clearClean()

        if (events.highlights.size > 0) {
            adapter!!.setUsesSections(false)

            if (eventFragmentView != null) eventFragmentView!!.setBackgroundColor(RSApplication.getPrimaryColorStd())

            adapter!!.processHighlightView(events)

            // Drops pinned headers left from an earlier sectioned result.
            mListView!!.removeItemDecoration(sectionDecoration)

        } else {
            adapter!!.setUsesSections(true)

            if (eventFragmentView != null) eventFragmentView!!.setBackgroundColor(Color.WHITE)

            // Used as a set of timing strings: a header is added the first time a string appears.
            // Timings "Today", "Today", "Tomorrow" give a Today header with two events, then a
            // Tomorrow header with one; "Today", "Tomorrow", "Today" put the third event under the
            // Tomorrow header.
            val eventMap = HashMap<String, String>()
            for (i in 0 until events.events.size) {
                val event = events.events[i]

                if (!eventMap.containsKey(event.eventTimingString)) {
                    adapter!!.addSection(event.eventTimingString)
                    eventMap[event.eventTimingString] = ""
                }

                adapter!!.addDataItem(event)
            }
            // Removing before adding keeps exactly one decoration attached.
            mListView!!.removeItemDecoration(sectionDecoration)
            mListView!!.addItemDecoration(sectionDecoration)
            mListView!!.setItemAnimator(DefaultItemAnimator())
            mListView!!.isNestedScrollingEnabled = false
            mListView!!.setHasFixedSize(false)

            adapter!!.refresh()
        }

        this.refreshLayout!!.finishRefresh()
        this.initialLoad!!.visibility = View.GONE

        // The empty-list text follows events.events, in highlight mode as well.
        if (events.events.isEmpty()) this.noStores!!.visibility = View.VISIBLE else this.noStores!!.visibility = View.GONE
    }

    override fun onEventDetailCallback(event: RSEvent) {


    }

    override fun onAPIErrorCallback(error: String) {
        // Stops both loading indicators before showing the error text as a long toast.
        this.refreshLayout!!.finishRefresh()
        this.initialLoad!!.visibility = View.GONE
        Toast.makeText(RSApplication.getInstance(), error, Toast.LENGTH_LONG).show()
    }

    // Handler for received Intents for the "update_events" action
    private val mMessageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The action of the received intent
            val message = intent.action

            // Matches the action case-insensitively; the empty catch ignores failures such as a
            // missing refresh layout.
            if (message!!.equals("update_events", ignoreCase = true)) {
                // Trigger a refresh of the events list

                try {
                    this@RSEventsFragment.refreshLayout!!.autoRefresh()
                } catch (e: Exception) {
                }

            }
        }
    }

}
