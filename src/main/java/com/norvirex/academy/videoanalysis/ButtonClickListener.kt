/*
 * Click handler that acts on an activity passed in as target, chosen by an action code. Code 0
 * triggers the start button's own click. Code 1 opens player selection for a result once storage
 * permission is available.
 */
package com.norvirex.academy.videoanalysis

import android.content.Intent
import android.view.View

import com.norvirex.academy.videoanalysis.VideoAnalysisActivity.Companion.checkStoragePermissions

import kotlinx.android.synthetic.main.activity_video_analysis_acivity.*

class ButtonClickListener(val action: Int, val target: Any) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (action) {
            0 -> {
                (target as VideoAnalysisActivity).btnStartVideo.callOnClick()
            }
            1 -> {
                // A false result means the permission dialog is showing, and
                // onRequestPermissionsResult opens player selection later instead.
                if ((target as VideoAnalysisActivity).checkStoragePermissions()) {
                    val intent =
                        Intent(target, SelectPlayersActivity::class.java)
                    intent.putExtra(
                        "extraAcademyDetails",
                        target.academyDetail
                    )
                    target.startActivityForResult(intent, target.selectPlayersRequestCode)
                }
            }

            else -> {
                // Any other action code throws a NullPointerException on click.
                throw NullPointerException()
            }
        }

    }
}
