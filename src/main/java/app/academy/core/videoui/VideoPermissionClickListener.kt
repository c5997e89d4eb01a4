package app.academy.core.videoui

import android.view.View
import com.norvirex.academy.R
import com.norvirex.academy.videoanalysis.VideoAnalysisActivity

class VideoPermissionClickListener(val activity: VideoAnalysisActivity, val permissions: ArrayList<String>) : View.OnClickListener {
    /**
     * Only the positive button requests the permissions. It uses activity.WRITE_EXTERNAL_STORAGE_REQUEST_CODE so
     * the activity can match the result. Other clicks do nothing.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnPositive -> {
                activity.requestPermissions(permissions.toTypedArray(), activity.WRITE_EXTERNAL_STORAGE_REQUEST_CODE)
            }
        }
    }
}
