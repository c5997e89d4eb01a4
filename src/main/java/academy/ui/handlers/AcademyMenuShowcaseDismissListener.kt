/*
 * Handles clicks on a menu showcase step. The language control toggles the app language, dismisses
 * the current showcase and shows it again on the same target view. A click on the target view,
 * next or skip closes the showcase.
 */
package academy.ui.handlers

import android.view.View
import app.common.AppUtils
import app.showcase.OnShowcaseClickListener
import com.norvirex.academy.R
import com.norvirex.academy.activity.AcademyMenuActivityKt
import com.norvirex.academy.activity.showShowcaseOn

class AcademyMenuShowcaseDismissListener(val activity: AcademyMenuActivityKt,
                                         val view: View) : OnShowcaseClickListener {

    override fun onShowcaseClick(id: Int, view: android.view.View) {
        // Handle what should happen when user clicks on next or finish
        if (id == R.id.tvShowCaseLanguage) {
            AppUtils.toggleLanguage(activity)
            activity.showcaseView!!.dismiss()
            showShowcaseOn(activity, this.view)
        } else {
            // Any id not listed here is ignored.
            when (id) {
                this.view.id, R.id.btnNext, R.id.btnSkip -> {
                    activity.dismissShowcase()
                }
            }
        }
    }
}
