/*
 * Routes taps on a showcase overlay over VideoAnalysisActivity by the clicked element's id. The
 * language label restarts the analyze help. A tap on the highlighted view looks for the on-screen
 * row of the first video with clips and passes its btnViewAnalysis to showClipHelpIfNeeded, which
 * chains to the next help step. Next and skip end the showcase, and unknown ids are ignored.
 */
package app.academy.core.videoui

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.norvirex.academy.R
import com.norvirex.academy.videoanalysis.VideoAnalysisActivity
import com.norvirex.academy.videoanalysis.VideoAnalysisActivity.Companion.showAnalyzeHelp

import app.common.AppUtils
import app.showcase.OnShowcaseClickListener

/**
 * Showcase clicks on the video list screen. A tap on the target view moves on to the clip help
 * step.
 */
class AnalyzeHelpShowcaseListener(private val activity: VideoAnalysisActivity, private val view: View) :
    OnShowcaseClickListener {
    override fun onShowcaseClick(id: Int, view: View?) {
        when (id) {
            // Toggling the language closes the current showcase and restarts the analyze help on
            // the same target view.
            R.id.tvShowCaseLanguage -> {
                AppUtils.toggleLanguage(activity)
                // Requires showcaseView to be set when the language label is tapped; the !! throws
                // otherwise.
                activity.showcaseView!!.dismiss()
                activity.showAnalyzeHelp(this@AnalyzeHelpShowcaseListener.view)
            }
            // Matched against the id of the view given at construction, not the view argument.
            // Branches are tried in order, so an earlier matching id wins.
            this@AnalyzeHelpShowcaseListener.view.id -> {
                // Only the first video that has clips is looked at
                var viewHolder: View? = null
                // The dataset index is used as the adapter position in rvVideoAnalysis, so both
                // must list the videos in the same order.
                for ((index, datum) in activity.videoDataset.withIndex()) {
                    if (datum.hasClip == 1) {
                        val recyclerView = activity.findViewById<RecyclerView>(R.id.rvVideoAnalysis)
                        // findViewByPosition only returns rows that are currently laid out, so a
                        // video with clips that is scrolled off screen also gives null.
                        viewHolder = recyclerView.layoutManager?.findViewByPosition(index)?.findViewById<View>(
                            R.id.btnViewAnalysis
                        )
                        break
                    }
                }
                // If no video has hasClip equal to 1, or the row lookup gives null, the showcase
                // simply ends.
                if (viewHolder != null) {
                    activity.showClipHelpIfNeeded(viewHolder)
                } else {
                    activity.dismissShowcase()
                }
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
