/*
 * Routes taps on the batch help showcase in the coaches-or-admin screen. The language button
 * switches the app language, closes the showcase and shows it again for the same view. A tap on
 * that view, Next or Skip closes it, and other ids are ignored.
 */
package academy.ui.handlers

import android.view.View
import app.common.AppUtils
import app.showcase.OnShowcaseClickListener
import com.norvirex.academy.R
import com.norvirex.academy.activity.CoachesOrAdminActivityKt

class ShowCaseListener(val coachesActivity: CoachesOrAdminActivityKt, val view: View) : OnShowcaseClickListener {

    override fun onShowcaseClick(id: Int, showCaseView: View?) {
        when {
            id == R.id.tvShowCaseLanguage -> {
                //change language
                AppUtils.toggleLanguage(coachesActivity)
                // The !! needs the showcase to exist when the language button is tapped.
                coachesActivity.batchHelpShowcase!!.dismiss()
                coachesActivity.showBatchHelp(view)
            }
            // Branches are checked in order, so if view.id matched a button id the earlier branch
            // would win.
            id == view.id -> coachesActivity.dismissBatchHelp()

            //skip others
            id == R.id.btnNext -> coachesActivity.dismissBatchHelp()
            id == R.id.btnSkip -> coachesActivity.dismissBatchHelp()
        }
    }
}
