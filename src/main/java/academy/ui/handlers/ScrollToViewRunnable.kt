/*
 * Runnable that scrolls the profile's nestedScrollView so the given view's top offset, read when
 * it runs, is at the top.
 */
package academy.ui.handlers

import android.view.View
import com.norvirex.academy.activity.StudentProfileActivityKt
import kotlinx.android.synthetic.main.activity_student_profile.*

class ScrollToViewRunnable(val activity: StudentProfileActivityKt,
                           val view: View) : Runnable {
    override fun run() {
        activity.nestedScrollView.scrollTo(0, view.top)
    }
}
