/*
 * Runnable that, when run, selects page 0 on the batch-wise students screen.
 */
package academy.ui.handlers

import com.norvirex.academy.activity.BatchWiseStudentsActivityKt
import com.norvirex.academy.activity.selectPage

class StudentsLoadRunnable(val activity: BatchWiseStudentsActivityKt) : Runnable {
    override fun run() {
        activity.selectPage(activity, 0)
    }
}
