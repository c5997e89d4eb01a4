/*
 * Runnable that tells the students screen to load its first tab fragment when it runs.
 */
package academy.ui.handlers

import com.norvirex.academy.activity.StudentsActivityKt

/**
 * Always requests page 0 of the students list, never a later page.
 */
class StudentsTabLoadRunnable(private val activity : StudentsActivityKt) : Runnable{
    override fun run() {
        activity.loadTabFragment(0)
    }
}
