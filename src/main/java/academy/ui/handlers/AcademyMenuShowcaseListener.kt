/*
 * Handles clicks on the first menu showcase step. The language control toggles the language and
 * restarts the showcase on the same view. A click on the target view, next or skip moves the
 * showcase to the second row of rvList. Other ids are ignored.
 */
package academy.ui.handlers

import android.view.View
import app.common.AppUtils
import app.showcase.OnShowcaseClickListener
import com.norvirex.academy.R
import com.norvirex.academy.activity.AcademyMenuActivityKt
import com.norvirex.academy.activity.restartShowcase
import com.norvirex.academy.activity.showShowcaseOn
import kotlinx.android.synthetic.main.activity_academy_menu.*

class AcademyMenuShowcaseListener(val activity: AcademyMenuActivityKt,
                                  val view: View) : OnShowcaseClickListener {

    override fun onShowcaseClick(id: Int, view: android.view.View) {
        // Handle what should happen when user clicks on next or finish
        if (id == R.id.tvShowCaseLanguage) {
            AppUtils.toggleLanguage(activity)
            activity.showcaseView!!.dismiss()
            restartShowcase(activity, this.view)
        } else {
            when (id) {
                // The second row is looked up only at click time, and findViewByPosition(1) gives
                // null if that row is not currently laid out.
                this.view.id, R.id.btnNext, R.id.btnSkip -> {
                    // Now show ShowcaseView on another menu item
                    showShowcaseOn(activity, activity.rvList.layoutManager!!.findViewByPosition(1))
                }
            }
        }
    }
}
