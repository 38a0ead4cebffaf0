/*
 * Runs a search screen that takes queries from a text field or from speech, sends them to the API
 * and lists the results in a RecyclerView. Each edit stores the text in the application's
 * searchString and broadcasts "search_speech". The fragment's own receiver picks that up and calls
 * trySearch, whose RSResponseSearch callback delivers results to onSearchCallback or
 * onAPIErrorCallback. A speech overlay (searchSuperFrame) is shown by startSearch and slid away by
 * stopSearch, with searchIsVisible tracking it and StopSearchAnimatorListener hiding it at the
 * end. The receiver is registered in onCreate but relies on adapter and welcomeText, which exist
 * only after onCreateView.
 */
package com.gartefen.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v4.view.ViewCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.gartefen.R
import com.gartefen.adapters.RSAdapter
import com.gartefen.api.GarteFenAPI
import com.gartefen.api.model.RSAffiliate
import com.gartefen.api.model.RSStackedView
import com.gartefen.api.response.RSResponseSearch
import com.gartefen.api.response.RSResponseSearchI
import com.gartefen.util.RSSyncManagementUtil
import com.gartefen.view.RSApplication

import pl.bclogic.pulsator4droid.library.PulsatorLayout

/**
 * RSSearchFragment Class
 * Full height modal search bar. Will display a searchresponse in full in a modal.
 */
class RSSearchFragment : RSDefaultFragment(), RSResponseSearchI {

    /**
     * Root view of the layout; stopSearch uses its measured height as the y target that slides the
     * overlay out.
     */
    var searchFragment: View? = null
    /**
     * True from the first startSearch in speech mode until stopSearch, so the pulse is started and
     * stopped once per cycle; the scroll listener dereferences it with !!, so it must stay
     * non-null.
     */
    internal var searchIsVisible: Boolean? = false
    internal var searchContainer: FrameLayout? = null
    /**
     * Public so StopSearchAnimatorListener can set it to GONE when the slide-out ends.
     */
    var searchSuperFrame: FrameLayout? = null
    internal var welcomeText: TextView? = null
    internal var loadSearch: ProgressBar? = null
    internal var searchKeyboardContainer: FrameLayout? = null
    internal var searchMic: ImageView? = null
    internal var micPulse: PulsatorLayout? = null
    internal var searchTitle: TextView? = null

    internal var mListView: RecyclerView? = null
    private var adapter: RSAdapter? = null
    internal var searchStartBtn: ImageButton? = null
    internal var searchClearBtn: ImageButton? = null
    internal var searchTextInput: EditText? = null
    internal var searchView: FrameLayout? = null
    /**
     * Built in onCreate from this fragment and passed to every API search made by trySearch.
     */
    private var callback: RSResponseSearch? = null

    /**
     * In-memory copy of the persisted "keyboardOnly" preference; when true, startSearch hides the
     * speech overlay instead of showing it.
     */
    internal var _keyboardOnly = false

    /**
     * One receiver serves both actions; actions are compared ignoring case, and the text watcher
     * below is a sender of both.
     */
    private val mMessageReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            val message = intent.action

            // The registered filters match on action, so any intent that arrives here carries one.
            if (message!!.equals("search_speech", ignoreCase = true)) {
                trySearch()
            } else if (message.equals("search_speech_clear", ignoreCase = true)) {
                // Text was emptied: results are cleared and the welcome text returns.
                adapter!!.clearClean()
                welcomeText!!.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Try search
     * Submit string to view search on the api
     */
    private fun trySearch() {
        // The query comes from the application object, not the text field. With "a", the length
        // check clears the results; with "ab", a request is sent.
        val searchString = RSApplication.getInstance().searchString
        // Any exception, including a null view field hit by !!, is swallowed, so the search is
        // silently skipped.
        try {
            if (searchString != null) {
                if (RSApplication.getInstance().searchString.length >= 2) {

                    showProgress(true)

                    // The reply arrives later through callback; the progress bar is hidden again
                    // in onSearchCallback or onAPIErrorCallback.
                    GarteFenAPI.getInstance().searchStoresAndCoupons(RSApplication.getInstance().searchString, callback)

                    welcomeText!!.visibility = View.GONE
                } else {
                    adapter!!.clearClean()
                    welcomeText!!.visibility = View.VISIBLE
                }
            }
        } catch (e: Exception) {
        }

    }

    /**
     * The offset call afterwards places the first row flush with the top.
     */
    override fun scrollToTop() {
        mListView!!.smoothScrollToPosition(0)
        (mListView!!.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, 0)
    }


    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        callback = RSResponseSearch(this)

        // The same receiver is registered twice with separate filters; the single unregister in
        // onDestroy removes both. Registration here keeps it alive for the fragment's whole
        // lifetime, not just the view's.
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).registerReceiver(mMessageReceiver, IntentFilter("search_speech"))
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).registerReceiver(mMessageReceiver, IntentFilter("search_speech_clear"))
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).unregisterReceiver(mMessageReceiver)
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val mainView = inflater.inflate(R.layout.rs_fragment_search, container, false)
        searchFragment = mainView

        // A new adapter is made on every view creation, so results from a previous view are not
        // kept.
        adapter = RSAdapter(activity)
        adapter!!.setParentActivity(PARENT_ACTIVITY)

        mListView = mainView.findViewById<View>(R.id.searchListView) as RecyclerView
        mListView!!.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        mListView!!.itemAnimator = DefaultItemAnimator()
        mListView!!.adapter = adapter
        mListView!!.isNestedScrollingEnabled = false
        mListView!!.setHasFixedSize(false)

        searchView = mainView.findViewById<View>(R.id.search_view) as FrameLayout
        ViewCompat.setElevation(searchView!!, 0f)

        searchTextInput = mainView.findViewById<View>(R.id.search_text_input) as EditText

        searchStartBtn = mainView.findViewById<View>(R.id.search_start_btn) as ImageButton

        // On Lollipop and newer the background is tinted with a color filter; older versions wrap
        // the drawable, tint it, unwrap it and set it back.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            searchStartBtn!!.background.setColorFilter(RSApplication.getPrimaryColorStd(), PorterDuff.Mode.SRC_IN)
        } else {
            //noinspection deprecation,deprecation
            var wrapDrawable = DrawableCompat.wrap(searchStartBtn!!.background)
            DrawableCompat.setTint(wrapDrawable, RSApplication.getPrimaryColorStd())
            wrapDrawable = DrawableCompat.unwrap<Drawable>(wrapDrawable)
            //noinspection deprecation,deprecation
            searchStartBtn!!.setBackgroundDrawable(wrapDrawable)
        }

        // Hides the keyboard before restartSearch switches to speech mode and broadcasts
        // "search_start".
        searchStartBtn!!.setOnClickListener { it ->
            searchTextInput!!.clearFocus()
            val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(mListView!!.windowToken, 0)
            restartSearch()
        }

        searchClearBtn = mainView.findViewById<View>(R.id.search_clear_btn) as ImageButton
        searchClearBtn!!.visibility = View.GONE
        // setText("") fires the text watcher, which broadcasts the clear action and hides this
        // button; stopSearch then closes the speech overlay.
        searchClearBtn!!.setOnClickListener { it ->
            searchTextInput!!.setText("")
            stopSearch()
        }

        searchTextInput!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            // Every edit triggers a broadcast, without debounce; the two-character minimum in
            // trySearch filters short input. Typing "ab" sends two "search_speech" broadcasts, and
            // only the second queries the API. Emptying the field leaves searchString holding its
            // last non-empty value.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.toString().length == 0) {
                    LocalBroadcastManager.getInstance(RSApplication.getInstance()).sendBroadcast(Intent("search_speech_clear"))
                    searchClearBtn!!.visibility = View.GONE
                } else {
                    RSApplication.getInstance().searchString = s.toString()
                    LocalBroadcastManager.getInstance(RSApplication.getInstance()).sendBroadcast(Intent("search_speech"))
                    searchClearBtn!!.visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })
        // Gaining focus calls stopSearch, so the speech overlay closes when the user starts
        // typing.
        searchTextInput!!.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                stopSearch()
            }
        }
        mListView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Only downward scrolls of more than 10 pixels in one event hide the keyboard;
                // while the overlay is showing they also broadcast "search_stop".
                if (dy > 10) {
                    val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(mListView!!.windowToken, 0)
                    if (searchIsVisible!!) {
                        LocalBroadcastManager.getInstance(RSApplication.getInstance().context).sendBroadcast(Intent("search_stop"))
                    }
                }
            }
        })

        welcomeText = mainView.findViewById<View>(R.id.welcomeText) as TextView
        loadSearch = mainView.findViewById<View>(R.id.load_search) as ProgressBar
        try {
            // If tinting fails, the progress bar keeps its default color.
            loadSearch!!.indeterminateDrawable.setColorFilter(RSApplication.getPrimaryColorStd(), PorterDuff.Mode.SRC_ATOP)
        } catch (e: Exception) {
        }

        loadSearch!!.visibility = View.GONE
        searchSuperFrame = mainView.findViewById<View>(R.id.search_super_frame) as FrameLayout
        searchSuperFrame!!.translationY = mainView.measuredHeight.toFloat()
        searchContainer = mainView.findViewById<View>(R.id.search_container) as FrameLayout
        ViewCompat.setElevation(searchContainer!!, 1f)
        searchKeyboardContainer = mainView.findViewById<View>(R.id.search_keyboard_container) as FrameLayout
        val searchCancel = mainView.findViewById<View>(R.id.search_cancel) as ImageView
        // The cancel icon reaches stopSearch through closeSearch.
        searchCancel.setOnClickListener { closeSearch(null) }
        ViewCompat.setElevation(searchCancel, 1f)

        // The image and the label both switch to keyboard-only mode and broadcast
        // "search_stop_keyboard".
        mainView.findViewById<View>(R.id.search_keyboard_image).setOnClickListener {
            useKeyboard()
        }
        mainView.findViewById<View>(R.id.search_keyboard_label).setOnClickListener {
            useKeyboard()
        }
        searchMic = mainView.findViewById<View>(R.id.search_mic) as ImageView
        micPulse = mainView.findViewById<View>(R.id.mic_pulse) as PulsatorLayout
        searchTitle = mainView.findViewById<View>(R.id.search_title) as TextView

        // Four rings on a 5000 ms linear cycle, colored with the primary dark color darkened by
        // 0.25.
        micPulse!!.count = 4
        micPulse!!.duration = 5000
        micPulse!!.setColor(
                RSAffiliate.darken(RSApplication.getPrimaryColorDarkStd(), 0.25))
        micPulse!!.setInterpolator(PulsatorLayout.INTERP_LINEAR)

        searchSuperFrame!!.animate().y(mainView.measuredHeight.toFloat()).start()

        // Same preference file that setKeyboardOnly writes; a missing key means speech mode.
        val storeSettings = RSApplication.getInstance().getSharedPreferences(
                RSApplication.getInstance().packageName + "_searchSettings", Context.MODE_PRIVATE)
        _keyboardOnly = storeSettings.getBoolean("keyboardOnly", false)

        return mainView
    }

    /**
     * Focuses the field, forces the soft keyboard open and puts the caret after the existing text.
     */
    fun textSearch() {
        val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        searchTextInput!!.requestFocus()
        imm.showSoftInput(searchTextInput, InputMethodManager.SHOW_FORCED)
        val pos = searchTextInput!!.text.length
        searchTextInput!!.setSelection(pos)
    }

    /**
     * Hides the overlay and the start button and persists keyboard-only mode; enableSpeech
     * reverses all three.
     */
    fun disableSpeech() {
        searchSuperFrame!!.visibility = View.GONE
        searchStartBtn!!.visibility = View.GONE

        setKeyboardOnly(true)
    }

    fun enableSpeech() {
        searchSuperFrame!!.visibility = View.VISIBLE
        searchStartBtn!!.visibility = View.VISIBLE

        setKeyboardOnly(false)
    }

    /**
     * Updates the field at once; apply() writes the preference asynchronously.
     */
    private fun setKeyboardOnly(keyboardOnly: Boolean) {
        _keyboardOnly = keyboardOnly
        val storeSettings = RSApplication.getInstance().getSharedPreferences(
                RSApplication.getInstance().packageName + "_searchSettings",
                Context.MODE_PRIVATE)

        val editor = storeSettings.edit()
        editor.putBoolean("keyboardOnly", _keyboardOnly)
        editor.apply()
    }

    private fun useKeyboard() {
        setKeyboardOnly(true)

        LocalBroadcastManager.getInstance(RSApplication.getInstance()).sendBroadcast(Intent("search_stop_keyboard"))
    }

    /**
     * Persists speech mode before asking, by broadcast, for listening to begin.
     */
    private fun restartSearch() {
        setKeyboardOnly(false)

        LocalBroadcastManager.getInstance(RSApplication.getInstance()).sendBroadcast(Intent("search_start"))
    }

    //Match first result to search string
    fun setSearchMatch(matches: ArrayList<String>?) {
        if (matches != null) {
            if (matches!!.size > 0) {
                searchTextInput!!.setText(matches!![0])
                val pos = searchTextInput!!.text.length
                searchTextInput!!.setSelection(pos)
            }
        }
    }

    //Start the search
    fun startSearch() {
        // In keyboard-only mode the overlay is hidden. Otherwise title, pulse and flag are set
        // only on the first call of a cycle, while the overlay is reset to translationY 0 and
        // shown on every call.
        if (_keyboardOnly) {
            searchSuperFrame!!.visibility = View.GONE
        } else {
            if (searchIsVisible == false) {
                searchTitle!!.text = "Listening..."

                micPulse!!.start()
                Log.i("Search", "Show Search")
                searchIsVisible = true
            }

            searchSuperFrame!!.translationY = 0f
            searchSuperFrame!!.visibility = View.VISIBLE
        }
    }

    fun onBeginningOfSpeech() {

    }

    //Show the mic as active
    fun onReadyForSpeech() {
        // Switches the mic image to its active drawable.
        searchMic!!.setImageResource(R.drawable.vs_micbtn_on)
    }

    //Close the modal search
    private fun closeSearch(view: View?) {
        // The view argument is not used.
        stopSearch()
    }

    //Stop the search
    fun stopSearch() {

        // Does nothing unless the overlay is showing. A failure to hide the keyboard, such as a
        // null activity, is swallowed.
        if (searchIsVisible == true) {
            micPulse!!.stop()

            try {
                val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(mListView!!.windowToken, 0)
            } catch (e: Exception) {
            }

            // The slide-out starts 100 ms later, but the flag is cleared at once, so a second call
            // in that gap posts no second animation.
            val handler = Handler()
            handler.postDelayed({
                // Slide the search frame out and hide it once the animation ends
                searchSuperFrame!!.animate()
                        .y(searchFragment!!.measuredHeight.toFloat())
                        .setListener(StopSearchAnimatorListener(this))
                        .start()
            }, 100)
            searchIsVisible = false
        }
    }

    /**
     * Show the progress circle when its loading
     */
    private fun showProgress(show: Boolean) {
        loadSearch!!.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Process the search response and populate results
     */
    override fun onSearchCallback(searchResults: RSStackedView?) {

        // Old rows are always cleared. The length check reads the current searchString, not the
        // query the request was sent with, and the progress bar is hidden in every case.
        adapter!!.clear()

        if (searchResults != null && RSApplication.getInstance().searchString.length >= 2) {
            adapter!!.processSearchView(searchResults)
        }

        showProgress(false)
    }

    override fun onAPIErrorCallback(error: String) {
        showProgress(false)
        // The API's error text is shown to the user as is.
        Toast.makeText(activity, error, Toast.LENGTH_LONG).show()
    }

    override fun onResume() {
        super.onResume()

        checkUpdates()
    }

    /**
     * Nothing happens before onCreateView creates the adapter. An empty list triggers a search and
     * marks the view loaded; otherwise the sync age decides.
     */
    override fun isCurrentView() {
        if (adapter != null) {
            if (adapter!!.itemCount == 0) {
                trySearch()
                setHasBeenLoaded(true)
            } else {
                checkUpdates()
            }
        }
    }

    /**
     * Handle the syncing views sinces
     */
    private fun checkUpdates() {
        // When the time since this view's last sync reaches 3 hours, the search is re-run and the
        // sync time saved; otherwise nothing happens.
        val rsTimeSince = RSSyncManagementUtil.getTimeSinceSync(VIEW_ID)

        if (rsTimeSince.hours >= 3) {
            trySearch()

            RSSyncManagementUtil.saveViewSync(VIEW_ID)
        }
    }

    /**
     * VIEW_ID keys the sync tracking in checkUpdates; PARENT_ACTIVITY is passed to the adapter.
     */
    companion object {

        const val PARENT_ACTIVITY = "com.ralviria.buytrybe.view.MainActivity"

        const val VIEW_ID = "search_view"
    }
}
