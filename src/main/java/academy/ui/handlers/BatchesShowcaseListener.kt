/*
 * Handles taps in the batches screen's showcase. The language option switches the app language,
 * closes the current showcase and shows the add-student help again. The target view, Next and Skip
 * all just dismiss it, and any other identifier is ignored.
 */
package academy.ui.handlers

import android.view.View
import com.norvirex.academy.R
import com.norvirex.academy.activity.BatchesActivityKt
import app.common.AppUtils
import app.showcase.OnShowcaseClickListener

class BatchesShowcaseListener(
    private val activity: BatchesActivityKt,
    private val view: View
) : OnShowcaseClickListener {
    override fun onShowcaseClick(identifier: Int, view: View) {
        if (identifier == R.id.tvShowCaseLanguage) {
            AppUtils.toggleLanguage(activity)
            activity.showCaseView!!.dismiss()
            // Uses the view given to the constructor, not the clicked view parameter that shadows
            // it.
            activity.showAddStudentHelp(
                this.view
            )
        } else if (identifier == this.view.id) {
            activity.dismissShowCase()
        } else if (identifier == R.id.btnNext) {
            activity.dismissShowCase()
        } else if (identifier == R.id.btnSkip) {
            activity.dismissShowCase()
        }
    }
}
