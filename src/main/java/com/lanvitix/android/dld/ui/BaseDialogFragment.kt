/*
 * Gives dialog fragments a Koin-injected event bus, resolved lazily on first use, without
 * registering them to it.
 */
package com.lanvitix.android.dld.ui

import androidx.fragment.app.DialogFragment

import com.hwangjr.rxbus.Bus

import org.koin.android.ext.android.inject

abstract class BaseDialogFragment : DialogFragment() {

    protected val bus: Bus by inject()
}
