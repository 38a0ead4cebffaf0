/*
 * Serves as an activity base that records the running subclass with RSApplication, tints the
 * status bar and the recents entry, and routes incoming links to RSNotificationActivity. Links
 * arrive three ways: the launching intent's data, a later intent through onNewIntent, and a
 * referral held in GarteFenAPI. All three pass through displayLink, which puts the link into the
 * "referral" extra.
 */
package com.gartefen.view

import android.app.ActivityManager
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.WindowManager

import com.gartefen.R
import com.gartefen.api.GarteFenAPI

open class RSFragmentActivity : RSAppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        try {
            // javaClass is the runtime class, so a subclass registers itself rather than
            // RSFragmentActivity; any failure while storing it is swallowed.
            val notificationClass = javaClass
            RSApplication.getInstance().notificationClass = notificationClass
        } catch (e: Exception) {
            // ignore
        }

        val window = window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = RSApplication.getPrimaryColorStd()
            // The launcher bitmap and the dark primary color label this task in the recents
            // screen.
            val bm = BitmapFactory.decodeResource(resources, R.drawable.ic_launcher)
            val taskDesc = ActivityManager.TaskDescription(RSApplication.getApplicationTitle(),
                    bm, RSApplication.getPrimaryColorDarkStd())
            setTaskDescription(taskDesc)
        }

        // A recreated activity has handled its intent's link already.
        if (savedInstanceState == null) processDeepLinks(intent)
        // The stored referral is opened once and then cleared, so a later onCreate does not show
        // it again; an empty string is neither shown nor cleared.
        if (GarteFenAPI.getInstance().pendingRefferal != null) {
            if (GarteFenAPI.getInstance().pendingRefferal.isNotEmpty()) {
                displayLink(GarteFenAPI.getInstance().pendingRefferal)
                GarteFenAPI.getInstance().pendingRefferal = null
            }
        }
        RSApplication.getInstance().handleLocationOn()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && RSApplication.getInstance().supportsLigthNavigation()) {
            window.navigationBarColor = ContextCompat.getColor(this, R.color.white)
            // Assigning systemUiVisibility replaces any flags set earlier rather than adding to
            // them.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        processDeepLinks(intent)
    }

    open fun processDeepLinks(intent: Intent): Boolean? {
        // process possible deeplinking
        val appLinkData: Uri? = intent.data
        if (appLinkData != null) {
            displayLink(appLinkData.toString())
            return true
        }
        return false
    }

    private fun displayLink(link:String){
        val notificationIntent = Intent(this, RSNotificationActivity::class.java)
        notificationIntent.putExtra("referral", link)
        startActivity(notificationIntent)
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left)
    }
}
