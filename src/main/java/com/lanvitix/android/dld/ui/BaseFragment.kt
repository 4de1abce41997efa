/*
 * Base for fragments that stay registered on the injected event bus from creation to destruction
 * and set themselves up through three hooks.
 */
package com.lanvitix.android.dld.ui

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.hwangjr.rxbus.Bus

import org.koin.android.ext.android.inject

abstract class BaseFragment : Fragment() {

    protected val bus: Bus by inject()

    protected abstract fun setViewListener()
    protected abstract fun setObserver()
    protected abstract fun init()

    /**
     * Observers are attached before listeners and init, so anything init triggers already has its
     * observer in place.
     */
    protected fun initFragment() {
        this.setObserver()
        this.setViewListener()
        this.init()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bus.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        bus.unregister(this)
    }
}
