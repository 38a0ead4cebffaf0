/*
 * Main screen activity that waits for the application style to load, then builds a swipeable tab
 * pager with a bottom navigation bar, shows message and reward badges, handles home-screen
 * shortcuts and store links, and runs voice search. Control runs from onCreate, which asks for the
 * style with this activity as listener, to onApplicationStyleReady, which calls createView.
 * createView registers the broadcast receiver, wires the tabs through initMenu, runs any waiting
 * shortcut action and then sets viewHasBeenCreated. Voice search shares state across startSearch,
 * stopSearch and the permission methods: speech, isListening, pendingRequest, searchFragment and
 * systemMusicVolume. startSearch mutes the music stream, and stopSearch sets it back to the saved
 * volume.
 */
package com.gartefen.view

import android.annotation.TargetApi
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.PorterDuff
import android.graphics.drawable.Icon
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.view.ViewPager
import android.util.Log
import android.view.View
import android.view.Window
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ProgressBar

import com.facebook.login.LoginManager
import com.gartefen.R
import com.gartefen.adapters.RSMainFragmentAdapter
import com.gartefen.api.model.RSStore
import com.gartefen.events.RSApplicationStyleEvent
import com.gartefen.events.RSApplicationStyleEventI
import com.gartefen.fragments.RSDefaultFragment
import com.gartefen.fragments.RSSearchFragment
import com.gartefen.util.navigation.AHBottomNavigation

import java.util.Arrays
import java.util.Locale

/**
 * The activity is its own listener for both the style request and the speech recognizer, so
 * recognizer callbacks arrive directly on the methods below.
 */
class RSMainActivity : RSFragmentActivity(), RSApplicationStyleEventI, RecognitionListener {

    /** Broadcast receivers */
    private val mMessageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            // Broadcast action
            val message = intent.action

            // Throws if the broadcast carries no action, because of the non-null assertion.
            if (message!!.equals("update_rewards_count", ignoreCase = true)) {
                // Any exception while setting the badge is discarded, so a failed update leaves
                // the rewards badge as it was.
                try {
                    // A count of zero clears the badge with an empty string, and any other count
                    // is shown as decimal text, for example 5 becomes "5".
                    if (RSApplication.getInstance().getRewardsCount() == 0) {
                        bottomNavigation!!.setNotification("", adapter!!.getRewardsIndex())
                    } else {
                        val numberString = Integer.toString(RSApplication.getInstance().getRewardsCount())
                        bottomNavigation!!.setNotification(numberString, adapter!!.getRewardsIndex())
                    }
                } catch (e: Exception) {
                }
            } else if (message.equals("sent_suggestion", ignoreCase = true)) {
                showAlert("Suggestion sent - thanks!")
            } else if (message.equals("sent_feedback", ignoreCase = true)) {
                showAlert("Feedback sent - thanks!")
            } else if (message.equals("search_stop", ignoreCase = true)) {
                stopSearch()
            } else if (message.equals("search_start", ignoreCase = true)) {
                startSearch()
            } else if (message.equals("search_stop_keyboard", ignoreCase = true)) {
                // The user switched from voice to typing, so the recognizer is torn down before
                // the fragment changes to text entry.
                stopSearch()
                if (searchFragment != null) {
                    searchFragment!!.textSearch()
                }
            } else if (message.equals("search_use_keyboard", ignoreCase = true)) {
                if (searchFragment != null) {
                    searchFragment!!.textSearch()
                }
            } else if (message.equals("update_messages_count", ignoreCase = true)) {
                // The more tab shows the unread count only when messages exist and some are
                // unread. For example, 4 messages with 0 unread clears the badge, and 4 with 2
                // unread shows "2".
                if (RSApplication.getInstance().getMessagesCount() > 0) {
                    if (RSApplication.getInstance().getMessagesUnreadCount() > 0) {
                        bottomNavigation!!.setNotification(Integer.toString(RSApplication.getInstance().getMessagesUnreadCount()), adapter!!.getMoreIndex())
                    } else {
                        bottomNavigation!!.setNotification("", adapter!!.getMoreIndex())
                    }
                } else {
                    bottomNavigation!!.setNotification("", adapter!!.getMoreIndex())
                }
            } else if (message.equals("logout", ignoreCase = true)) {
                logout()
            }
        }
    }
    /**
     * Built in onCreate with this activity as listener and handed to getApplicationStyle, which
     * leads to onApplicationStyleReady or onApplicationStyleError.
     */
    internal var callback: RSApplicationStyleEvent? = null
    private var viewPager: ViewPager? = null
    private var bottomNavigation: AHBottomNavigation? = null
    /**
     * Last tab chosen, compared in onTabSelected to tell a repeat tap from a switch. It starts at
     * 1.
     */
    private var currentPosition = 1
    /**
     * Stays false until createView finishes, and processDeepLinks uses it to decide whether a
     * shortcut action runs at once or waits for createView.
     */
    private var viewHasBeenCreated: Boolean? = false
    /**
     * Store built from the launch intent extras in onCreate, opened by initMenu once the tabs
     * exist.
     */
    private var storeFromLink: RSStore? = null
    private var loadingContainer: FrameLayout? = null
    private var loadingContainerProgress: ProgressBar? = null
    private var mainWindow: Window? = null
    /**
     * Shortcut action waiting for processAction, which clears it after one use.
     */
    private var action: String? = null
    private var adapter: RSMainFragmentAdapter? = null
    /**
     * Music volume to restore after a search has muted the stream. It is read in createView and
     * raised in onTabSelected if the user turned the volume up.
     */
    private var systemMusicVolume: Int = 0
    private var searchFragment: RSSearchFragment? = null
    private var speech: SpeechRecognizer? = null
    private var recognizerIntent: Intent? = null
    /**
     * Set false while speech availability is checked or refused, and true once audio permission is
     * granted.
     */
    private var speechEnabled: Boolean? = null
    /**
     * Keeps startListening from being called again while a recognizer is already listening.
     * stopSearch resets it when the recognizer is destroyed.
     */
    private var isListening: Boolean? = false

    /**
     * True while a speech check or permission request is in progress, which blocks re-entry into
     * isSpeechRecognitionActivityPresented. The immediate paths or onRequestPermissionsResult set
     * it back to false.
     */
    private var pendingRequest: Boolean = false

    /** Logout app */
    fun logout() {
        RSApplication.getInstance().logout()
        LoginManager.getInstance().logOut()
        val mainIntent = Intent(this, RSApplication.getInstance().getLoginClass())
        startActivity(mainIntent)
        finish()
    }

    /** Show message box to the user */
    fun showAlert(message: String) {
        RSApplication.getInstance().toastSuccess(this, message)
    }

    /**
     * Back sends the user to the home screen instead of finishing, so this activity stays alive in
     * its task.
     */
    override fun onBackPressed() {
        val startMain = Intent(Intent.ACTION_MAIN)
        startMain.addCategory(Intent.CATEGORY_HOME)
        startMain.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(startMain)
    }

    /** When activity has been initialized for the first time */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.rs_activity_main)

        // A storeId extra means the activity was opened for a store. Name and image are copied
        // from their own extras and may be null.
        val storeId = intent.getStringExtra("storeId")
        storeFromLink = null
        if (storeId != null) {
            storeFromLink = RSStore()
            storeFromLink!!.storeId = storeId
            storeFromLink!!.storeName = intent.getStringExtra("storeName")
            storeFromLink!!.storeThumbImageURL = intent.getStringExtra("storeImage")
        }

        mainWindow = window
        loadingContainer = findViewById(R.id.main_loading_container) as FrameLayout
        loadingContainerProgress = findViewById(R.id.main_loading_bar) as ProgressBar
        loadingContainerProgress!!.indeterminateDrawable.setColorFilter(-0x3f3f40, PorterDuff.Mode.SRC_ATOP)

        // Get application style
        callback = RSApplicationStyleEvent(this)
        // The pager and tabs are not created here. They appear in createView once this request
        // succeeds.
        RSApplication.getInstance().getApplicationStyle(callback)

        // Initialize application wide toast support
        RSApplication.getInstance().setToastActivity(this)

        // Hide keyboard
        window.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        createShortcuts()
    }

    /**
     * Publishes two dynamic shortcuts that relaunch this activity with a SHORTCUT_INTENT extra. It
     * does nothing below API 25 or while shortcut rate limiting is active.
     */
    @TargetApi(Build.VERSION_CODES.N_MR1)
    private fun createShortcuts() {
        // Shortcuts
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            val manager = getSystemService(ShortcutManager::class.java)
            if (manager!!.isRateLimitingActive == false) {
                // The extra carries the shortcut id, which processDeepLinks later reads back into
                // action.
                val favoritesIntent = Intent(RSApplication.getInstance().getContext(), RSMainActivity::class.java)
                favoritesIntent.putExtra(RSMainActivity.SHORTCUT_INTENT, RSMainActivity.SHORTCUT_INTENT_FAVORITE)
                favoritesIntent.action = Intent.ACTION_MAIN

                val searchIntent = Intent(RSApplication.getInstance().getContext(), RSMainActivity::class.java)
                searchIntent.putExtra(RSMainActivity.SHORTCUT_INTENT, RSMainActivity.SHORTCUT_INTENT_SEARCH)
                searchIntent.action = Intent.ACTION_MAIN

                val favoritesShortcut = ShortcutInfo.Builder(this, RSMainActivity.SHORTCUT_INTENT_FAVORITE)
                        .setShortLabel("Favorites")
                        .setLongLabel("View Favorites")
                        .setDisabledMessage("Login to use")
                        .setIcon(Icon.createWithResource(this, R.drawable.shortcut_favorite))
                        .setIntent(favoritesIntent)
                        .build()

                val searchShortcut = ShortcutInfo.Builder(this, RSMainActivity.SHORTCUT_INTENT_SEARCH)
                        .setShortLabel("Search")
                        .setLongLabel("Quick Search")
                        .setDisabledMessage("Login to use")
                        .setIcon(Icon.createWithResource(this, R.drawable.shortcut_search))
                        .setIntent(searchIntent)
                        .build()

                // Setting the list replaces all dynamic shortcuts, so calling this on every
                // onCreate does not add duplicates.
                manager!!.dynamicShortcuts = Arrays.asList(favoritesShortcut, searchShortcut)

            }

        }
    }

    /**
     * Acts only when the superclass reports false. A null result from the superclass also skips
     * both checks, because null == false is false.
     */
    override fun processDeepLinks(intent: Intent): Boolean? {

        var result = super.processDeepLinks(intent)

        if (result == false) {
            if (intent.hasExtra(RSMainActivity.SHORTCUT_INTENT)) {
                action = intent.getStringExtra(RSMainActivity.SHORTCUT_INTENT)
                // If the view exists the action runs now. Otherwise createView runs it through
                // processAction.
                if (viewHasBeenCreated!!) {
                    processAction()
                }
            }

            val storeId = intent.getStringExtra(RSStoreExpandedActivity.STORE_HOME_ICON_ID)
            // A missing or empty id opens no store. Before the view exists initMenu opens it.
            if (storeId != null && storeId!!.isNotEmpty() == true && viewHasBeenCreated!!) {
                // Store details come from the home-icon extras of the incoming intent and open
                // straight into the store screen.
                val store = RSStore()
                store.storeId = storeId
                store.storeName = intent.getStringExtra(RSStoreExpandedActivity.STORE_HOME_ICON_NAME)
                store.storeThumbImageURL = intent.getStringExtra(RSStoreExpandedActivity.STORE_HOME_ICON_IMAGE)

                val i = Intent(this, RSStoreExpandedActivity::class.java)
                i.putExtra("store", store)
                startActivity(i)
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left)
            }
        }

        return false
    }

    /** Application style loaded: build the view and fade out the loading screen */
    override fun onApplicationStyleReady(styleDeferred: Boolean?) {

        // The view is built first so that the pager is in place under the overlay as it fades over
        // 600 ms.
        createView()

        val fadeOut = AlphaAnimation(1f, 0f)
        fadeOut.duration = 600
        fadeOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}

            // The overlay is set to GONE at the end because an AlphaAnimation without fillAfter
            // snaps the view back to full opacity when it finishes.
            override fun onAnimationEnd(animation: Animation) {
                loadingContainer!!.visibility = View.GONE
                loadingContainerProgress!!.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })

        loadingContainer!!.startAnimation(fadeOut)
    }

    /** Error loading application style */
    override fun onApplicationStyleError(error: String) {
        // Only a message is shown. createView is not called, so the loading overlay stays.
        RSApplication.getInstance().showError("Cannot connect - please check your wireless connection.", this)
    }


    /** Create and display view */
    private fun createView() {
        // Create receivers
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).registerReceiver(mMessageReceiver, IntentFilter("update_rewards_count"))
        // Each call adds the same receiver for one more action, and the single unregister in
        // onDestroy removes it from all of them.
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).registerReceiver(mMessageReceiver, IntentFilter("update_messages_count"))
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).registerReceiver(mMessageReceiver, IntentFilter("sent_feedback"))
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).registerReceiver(mMessageReceiver, IntentFilter("sent_suggestion"))
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).registerReceiver(mMessageReceiver, IntentFilter("logout"))

        // Search
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).registerReceiver(mMessageReceiver, IntentFilter("search_stop"))
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).registerReceiver(mMessageReceiver, IntentFilter("search_stop_keyboard"))
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).registerReceiver(mMessageReceiver, IntentFilter("search_start"))
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).registerReceiver(mMessageReceiver, IntentFilter("search_use_keyboard"))

        // Getting audio manager
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Getting system music volume
        systemMusicVolume = audioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC)

        // This reading is the baseline volume that tab switches and stopSearch restore after
        // startSearch mutes the stream.
        Log.i("Search", "System Music Volume: " + systemMusicVolume)

        // Initialize viewpager
        viewPager = findViewById(R.id.main_viewpager) as ViewPager

        // Initialize navigation
        bottomNavigation = findViewById(R.id.bottom_navigation) as AHBottomNavigation
        bottomNavigation!!.setDefaultBackgroundColor(ContextCompat.getColor(this, R.color.menu_background))
        bottomNavigation!!.setAccentColor(RSApplication.getPrimaryColorStd())
        bottomNavigation!!.setInactiveColor(ContextCompat.getColor(this, R.color.menu_inactive))
        bottomNavigation!!.setNotificationBackgroundColor(ContextCompat.getColor(this, R.color.menu_notification))
        bottomNavigation!!.setBehaviorTranslationEnabled(false)
        bottomNavigation!!.setForceTint(false)
        bottomNavigation!!.setForceTitlesDisplay(true)
        bottomNavigation!!.setColored(false)
        bottomNavigation!!.setTitleTextSize(40f, 32f)
        // A repeat tap is a tap on the tab that is already current while wasSelected is true, and
        // it scrolls that fragment to the top. For example, tapping tab 2 twice scrolls, while
        // tapping 2 after 1 only switches.
        bottomNavigation!!.setOnTabSelectedListener(object : AHBottomNavigation.OnTabSelectedListener {
            override fun onTabSelected(position: Int, wasSelected: Boolean): Boolean {
                // Is this the same view?
                var sameView: Boolean = false
                if (currentPosition == position && wasSelected) {
                    sameView = true
                }

                currentPosition = position

                viewPager!!.setCurrentItem(position)
                // Focus is read so that the keyboard can be hidden for the focused view when
                // leaving the search tab.
                val viewCurrentFocus = mainWindow!!.currentFocus

                // Current View
                val currentView = adapter!!.getItem(position) as RSDefaultFragment

                // Are we on the current view?
                currentView.isCurrentView()

                // Call onto view to display
                if (sameView) {
                    currentView.scrollToTop()
                }

                Log.i("Current", "Current View: " + currentView)
                // Index 0 is the search tab, and the cast requires the adapter's first fragment to
                // be an RSSearchFragment. Arriving there starts the speech availability and
                // permission check.
                if (position == 0) {
                    searchFragment = currentView as RSSearchFragment
                    isSpeechRecognitionActivityPresented()
                } else {
                    // Leaving any tab other than search stops voice search. Only an Error thrown
                    // while hiding the keyboard is caught here, not an Exception.
                    stopSearch()
                    if (viewCurrentFocus != null) {
                        try {
                            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            inputMethodManager.hideSoftInputFromWindow(viewCurrentFocus.windowToken, 0)
                        } catch (e: Error) {
                        }

                    }

                    // The larger of the saved and current volume is restored. For example, saved 5
                    // and current 8 keeps 8, while current 0 after a search mute sets it back to
                    // 5.
                    val systemMusicVolumeS = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                    if (systemMusicVolumeS > systemMusicVolume) {
                        systemMusicVolume = systemMusicVolumeS
                    }
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, systemMusicVolume, 0)
                }
                return true
            }
        })

        // Swiping pages keeps the bottom bar in step, just as tab taps move the pager. Earlier
        // listeners are cleared first.
        viewPager!!.clearOnPageChangeListeners()
        viewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                bottomNavigation!!.setCurrentItem(position)
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        window.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        // initMenu needs the pager and bottomNavigation set up above.
        initMenu()

        if (RSApplication.getInstance().getCurrentAffiliate().rewardsEnabled) {
            RSApplication.getInstance().updateRewardsCount()
        }

        RSApplication.getInstance().updateMessagesCount()

        // Runs a shortcut action saved by processDeepLinks before the view existed.
        // viewHasBeenCreated is set only after this call.
        processAction()

        viewHasBeenCreated = true
    }

    /**
     * The tab change is posted 200 ms later on a main-thread Handler. Favorite selects tab 1, and
     * search selects tab 0 and then starts listening. action is cleared at once, so it runs a
     * single time, and unknown values are dropped.
     */
    private fun processAction() {
        if (action != null) {
            if (action!!.equals(SHORTCUT_INTENT_FAVORITE, ignoreCase = true)) {
                val handler = Handler()
                handler.postDelayed({
                    bottomNavigation!!.setCurrentItem(1)
                }, 200)
            } else if (action!!.equals(SHORTCUT_INTENT_SEARCH, ignoreCase = true)) {
                val handler = Handler()
                handler.postDelayed({
                    bottomNavigation!!.setCurrentItem(0)
                    startSearch()
                }, 200)
            }
            action = null
        }
    }

    /** Setup menu */
    private fun initMenu() {
        // The adapter supplies both the pager fragments and the bottom bar items, so the two share
        // tab indexes. An offscreen limit of 3 keeps up to three pages on each side alive.
        adapter = RSMainFragmentAdapter(supportFragmentManager)
        bottomNavigation!!.addItems(adapter!!.getBottomNavigationItems())

        viewPager!!.adapter = adapter
        viewPager!!.offscreenPageLimit = 3
        bottomNavigation!!.restoreBottomNavigation(true)

        // A store opened from a link selects the rewards tab and then opens the store screen.
        // Otherwise the primary tab is shown.
        if (storeFromLink != null) {
            viewPager!!.currentItem = adapter!!.getRewardsIndex()
            bottomNavigation!!.setCurrentItem(adapter!!.getRewardsIndex(), false)
            val i = Intent(this, RSStoreExpandedActivity::class.java)
            i.putExtra("store", storeFromLink as Parcelable)
            startActivity(i)
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left)
        } else {
            viewPager!!.currentItem = adapter!!.getPrimaryIndex()
            bottomNavigation!!.setCurrentItem(adapter!!.getPrimaryIndex(), false)
        }
    }

    /** Check if speech recognition activity is presented */
    private fun isSpeechRecognitionActivityPresented() {
        // The permission is requested either way, whether or not a rationale is due.
        // pendingRequest stays true until onRequestPermissionsResult.
        if (!pendingRequest) {
            speechEnabled = false
            pendingRequest = true

            if (SpeechRecognizer.isRecognitionAvailable(this)) {
                if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    // Check if we should show an explanation
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.RECORD_AUDIO)) {
                        ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.RECORD_AUDIO), MY_PERMISSIONS_REQUEST_RECORD_AUDIO)
                    } else {
                        // No explanation needed, we can request the permission.
                        ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.RECORD_AUDIO), MY_PERMISSIONS_REQUEST_RECORD_AUDIO)
                    }
                } else {
                    // This branch follows the outer check finding the permission granted, so
                    // search starts at once and pendingRequest is cleared.
                    if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                        startSearch()
                        pendingRequest = false

                    } else {
                        ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.RECORD_AUDIO), MY_PERMISSIONS_REQUEST_RECORD_AUDIO)
                    }
                }
            } else {
                // Without a recognition service on the device, the fragment falls back to typed
                // search.
                speechEnabled = false

                if (searchFragment != null) {
                    searchFragment!!.disableSpeech()
                }
                searchFragment!!.textSearch()
                pendingRequest = false
            }
        }
    }

    /** Request permission to use this */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // pendingRequest is cleared first, so the next visit to the search tab can check again. An
        // empty grantResults, as when the request is cancelled, counts as denied.
        pendingRequest = false
        when (requestCode) {
            MY_PERMISSIONS_REQUEST_RECORD_AUDIO -> {
                if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    speechEnabled = true
                    startSearch()

                    if (searchFragment != null) {
                        searchFragment!!.enableSpeech()
                    }
                } else {
                    speechEnabled = false
                    if (searchFragment != null) {
                        searchFragment!!.disableSpeech()
                    }
                    searchFragment!!.textSearch()
                }
            }
        }
    }

    /** Start search */
    fun startSearch() {

        // The music stream is muted for every search and restored by stopSearch. The recognizer
        // and its intent are created on first use and reused until stopSearch destroys them. The
        // intent asks for English free-form speech, at most 3 results and 1000 ms silence and
        // minimum-length limits.
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0)

        if (speech == null) {
            speech = SpeechRecognizer.createSpeechRecognizer(this)
            speech!!.setRecognitionListener(this)

            recognizerIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            recognizerIntent!!.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.ENGLISH)
            recognizerIntent!!.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "free_form")
            recognizerIntent!!.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, this.javaClass.`package`.name)

            recognizerIntent!!.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3)
            recognizerIntent!!.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 1000)
            recognizerIntent!!.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, 1000)
            recognizerIntent!!.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 1000)
        }

        // An already listening recognizer is not restarted, so repeated search_start broadcasts do
        // not call startListening twice.
        if (isListening == false) {
            isListening = true
            speech!!.startListening(recognizerIntent)
            Log.i("Search", "Start Listening")
        }

        // The fragment is notified on every call, even when listening was already running.
        if (searchFragment != null) {
            searchFragment!!.startSearch()
        }
    }

    override fun onResume() {
        super.onResume()
        Log.i("Search", "Resume")
    }

    /**
     * Stopping on pause tears down the recognizer and restores the volume while the activity is
     * not in front.
     */
    override fun onPause() {
        super.onPause()
        Log.i("Search", "Pause")
        stopSearch()
    }

    /**
     * One call removes the receiver from every action registered in createView.
     */
    override fun onDestroy() {
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).unregisterReceiver(mMessageReceiver)
        super.onDestroy()
    }

    /**
     * Recognizer progress is forwarded so the search fragment can update its display.
     */
    override fun onBeginningOfSpeech() {
        if (searchFragment != null) {
            searchFragment!!.onBeginningOfSpeech()
        }
    }

    override fun onBufferReceived(buffer: ByteArray) {

    }

    override fun onEndOfSpeech() {
        Log.i("Search", "End of Speech")
    }

    override fun onError(errorCode: Int) {

    }

    override fun onEvent(eventType: Int, params: Bundle) {

    }

    override fun onPartialResults(results: Bundle) {

    }

    override fun onReadyForSpeech(params: Bundle) {
        if (searchFragment != null) {
            searchFragment!!.onReadyForSpeech()
        }

        Log.i("Search", "Ready")
    }

    /**
     * Up to 3 candidate phrases, as limited by EXTRA_MAX_RESULTS, go to the fragment. stopSearch
     * then destroys the recognizer and restores the volume.
     */
    override fun onResults(results: Bundle) {
        Log.i("Search", "Results")
        val matches = results
                .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
        searchFragment!!.setSearchMatch(matches)
        stopSearch()
    }

    override fun onRmsChanged(rmsdB: Float) {

    }

    /**
     * The recognizer is stopped, cancelled, destroyed and set to null, so the next startSearch
     * creates a new one. The fragment is told to stop even when no recognizer existed.
     */
    private fun stopSearch() {
        // Only a search started by startSearch has a recognizer and a muted stream to set back.
        val muted = speech != null
        if (speech != null) {
            speech!!.stopListening()
            speech!!.cancel()
            speech!!.destroy()
            speech = null
            isListening = false
        }

        if (searchFragment != null) {
            searchFragment!!.stopSearch()
        }

        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        if (muted) audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, systemMusicVolume, 0)
    }

    companion object {

        /**
         * Request code that onRequestPermissionsResult matches for the audio permission.
         */
        const val MY_PERMISSIONS_REQUEST_RECORD_AUDIO = 100
        /**
         * Extra key written by createShortcuts and read by processDeepLinks.
         */
        const val SHORTCUT_INTENT = "intent_shortcut"
        /**
         * These values serve both as shortcut ids and as the action strings that processAction
         * compares.
         */
        const val SHORTCUT_INTENT_FAVORITE = "intent_favorite"
        const val SHORTCUT_INTENT_SEARCH = "intent_search"

    }
}
