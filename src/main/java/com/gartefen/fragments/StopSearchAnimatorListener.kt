/*
 * Listener that stopSearch attaches to the search frame's slide-out animation; only the end
 * callback acts, setting the frame to GONE, while the other callbacks do nothing.
 */
package com.gartefen.fragments

import android.animation.Animator
import android.view.View

/**
 * Hides the search frame once its closing animation ends.
 */
internal class StopSearchAnimatorListener(private val fragment: RSSearchFragment) : Animator.AnimatorListener {

    override fun onAnimationStart(animator: Animator) {

    }

    override fun onAnimationEnd(animator: Animator) {
        fragment.searchSuperFrame!!.visibility = View.GONE
    }

    override fun onAnimationCancel(animator: Animator) {

    }

    override fun onAnimationRepeat(animator: Animator) {

    }
}
