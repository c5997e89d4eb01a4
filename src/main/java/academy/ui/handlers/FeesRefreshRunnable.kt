/*
 * Runs a fees refresh for the activity, passing 0 as the second argument.
 */
package academy.ui.handlers

import com.norvirex.academy.activity.FeesActivityKt

class FeesRefreshRunnable(val activity: FeesActivityKt) : Runnable {

    override fun run() {
        FeesActivityKt.refreshFees(activity, 0)
    }

}
