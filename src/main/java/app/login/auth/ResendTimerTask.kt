/*
 * When the timer fires on its background thread, this task switches to the UI thread to call
 * VerificationActivity.setTimerState with true, because Android views may only be changed on that
 * thread.
 */
package app.login.auth

import com.norvirex.academy.login.VerificationActivity
import java.util.TimerTask

class ResendTimerTask(private val activity: VerificationActivity) : TimerTask() {
    override fun run() {
        activity.runOnUiThread { VerificationActivity.setTimerState(activity, true) }
    }
}
