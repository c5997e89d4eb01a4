/*
 * Runnable that, when it runs, stops a chips view from taking clicks or text.
 */
package app.academy.adapter

import com.norvirex.android.chips.ChipsView

/**
 * Locks a ChipsView against further input by disabling clicks and its edit field. A null view
 * makes it a no-op.
 */
class ChipsLockTask(val chipsView: ChipsView?) : Runnable {

    override fun run() {
        chipsView?.isClickable = false
        chipsView?.getEditText()?.isEnabled = false
    }
}
