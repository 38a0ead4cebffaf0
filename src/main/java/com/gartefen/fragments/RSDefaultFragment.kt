/*
 * Base fragment giving subclasses a loaded flag, hooks for isCurrentView and scrollToTop that do
 * nothing unless overridden, and an error dialog that shows one message at a time.
 */
package com.gartefen.fragments

import android.content.DialogInterface
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog

open class RSDefaultFragment() : Fragment() {

    private var _hasBeenLoaded: Boolean? = false
    /**
     * Throws if setHasBeenLoaded was given null.
     */
    fun hasBeenLoaded(): Boolean { return _hasBeenLoaded!! }
    fun setHasBeenLoaded(hasBeenLoaded: Boolean?) { _hasBeenLoaded = hasBeenLoaded }

    open fun isCurrentView() { }

    /**
     * Dialogs open only while this is exactly false, so null blocks them as well.
     */
    private var showingError: Boolean? = false
    /**
     * At most one error dialog at a time; further errors are dropped until it is closed.
     */
    fun showError(error: String) {
        if (showingError == false) {
            showingError = true

            // Needs the fragment to be attached, since context!! throws otherwise.
            val builder: AlertDialog.Builder = AlertDialog.Builder(context!!)
            builder.setMessage(error)
            builder.setCancelable(true)
            builder.setPositiveButton("Okay", object: DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, id: Int) {
                    dialog.cancel()
                    // Both the button and a cancel reset the flag, letting the next error show.
                    showingError = false
                }
            })
            builder.setOnCancelListener(object: DialogInterface.OnCancelListener {
                override fun onCancel(dialog: DialogInterface) {
                    showingError = false
                }
            })

            val alert: AlertDialog = builder.create()
            alert.show()
        }
    }

    open fun scrollToTop() {

    }
}
