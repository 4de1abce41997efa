/*
 * Plays enter and exit animations on a view from XML animation resources, and the calls share no
 * state. Each method makes the view visible before it starts, so a hidden view can be drawn while
 * it animates. The exit methods, fadeOut, moveOutBot and moveOutTop, set the view to GONE when the
 * animation ends, and the entry methods leave it visible.
 */
package com.lanvitix.android.dld.common.manager

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.lanvitix.android.dld.R

object AnimationAdder {
    fun fadeIn(view: View) {
        view.visibility = View.VISIBLE
        val animation = AnimationUtils.loadAnimation(view.context, R.anim.fade_in)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {}

            override fun onAnimationStart(animation: Animation) {}
        })
        view.startAnimation(animation)
    }

    fun fadeOut(view: View) {
        // The view is made visible first so that a view that is already GONE still plays the fade
        // instead of staying invisible.
        view.visibility = View.VISIBLE
        val animation = AnimationUtils.loadAnimation(view.context, R.anim.fade_out)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {}

            // A view animation does not keep its final frame, so without this the view would show
            // again at full opacity once the fade finished.
            override fun onAnimationEnd(animation: Animation) {
                view.visibility = View.GONE
            }

            override fun onAnimationStart(animation: Animation) {}
        })
        view.startAnimation(animation)
    }

    fun moveInBot(view: View) {
        view.visibility = View.VISIBLE
        // With no end listener, the view stays VISIBLE in its laid-out position once the slide
        // finishes.
        val animation = AnimationUtils.loadAnimation(view.context, R.anim.move_inbot)
        view.startAnimation(animation)
    }

    fun moveOutBot(view: View) {
        view.visibility = View.VISIBLE
        val animation = AnimationUtils.loadAnimation(view.context, R.anim.move_outbot)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                view.visibility = View.GONE
            }

            override fun onAnimationStart(animation: Animation) {}
        })
        view.startAnimation(animation)
    }

    fun moveInTop(view: View) {
        view.visibility = View.VISIBLE
        val animation = AnimationUtils.loadAnimation(view.context, R.anim.move_intop)
        view.startAnimation(animation)
    }

    fun moveOutTop(view: View) {
        view.visibility = View.VISIBLE
        val animation = AnimationUtils.loadAnimation(view.context, R.anim.move_outtop)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                view.visibility = View.GONE
            }

            override fun onAnimationStart(animation: Animation) {}
        })
        view.startAnimation(animation)
    }
}
