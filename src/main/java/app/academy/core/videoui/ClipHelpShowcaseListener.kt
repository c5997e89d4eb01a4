/*
 * Handles showcase taps for the clip help step, the last step of the sequence: the target view,
 * next and skip all end the showcase. The language label restarts the analyze help, not the clip
 * help, on the constructor's view.
 */
package app.academy.core.videoui

import android.view.View

import com.norvirex.academy.R
import com.norvirex.academy.videoanalysis.VideoAnalysisActivity
import com.norvirex.academy.videoanalysis.VideoAnalysisActivity.Companion.showAnalyzeHelp

import app.common.AppUtils
import app.showcase.OnShowcaseClickListener

/**
 * Works like AnalyzeHelpShowcaseListener, except that tapping the target view only ends the showcase.
 */
class ClipHelpShowcaseListener(private val activity: VideoAnalysisActivity, private val view: View) :
    OnShowcaseClickListener {
    override fun onShowcaseClick(id: Int, view: View?) {
        when (id) {
            R.id.tvShowCaseLanguage -> {
                AppUtils.toggleLanguage(activity)
                // Requires showcaseView to be set; the !! throws otherwise.
                activity.showcaseView!!.dismiss()
                activity.showAnalyzeHelp(this@ClipHelpShowcaseListener.view)
            }
            // Matched against the id of the constructor's view. The view argument of
            // onShowcaseClick is never read.
            this@ClipHelpShowcaseListener.view.id -> {
                activity.dismissShowcase()
            }
            R.id.btnNext -> {
                activity.dismissShowcase()
            }
            R.id.btnSkip -> {
                activity.dismissShowcase()
            }
        }
    }
}
