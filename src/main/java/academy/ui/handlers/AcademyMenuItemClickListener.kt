/*
 * Opens the screen that matches the type of a tapped academy menu row, and passes the host
 * activity's current academy under "extraAcademyDetails". The listener reads the tapped item from
 * the host's adapter data and compares its type string with seven fixed values. For the matching
 * value it builds an explicit intent, starts the activity and then applies the shared forward
 * transition through AppUtils. The host must have its adapter set before any click arrives.
 */
package academy.ui.handlers

import android.content.Intent
import android.view.View
import app.common.AppUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.academy.activity.AcademyMenuActivityKt
import com.norvirex.academy.activity.AttendanceActivityKt
import com.norvirex.academy.activity.BatchesActivityKt
import com.norvirex.academy.activity.CoachesOrAdminActivityKt
import com.norvirex.academy.activity.FeesActivityKt
import com.norvirex.academy.activity.StudentsActivityKt
import com.norvirex.academy.model.AcademyMenu
import com.norvirex.academy.videoanalysis.VideoAnalysisActivity

class AcademyMenuItemClickListener(private val activity: AcademyMenuActivityKt) : OnItemClickListener() {
    override fun onSimpleItemClick(baseAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The adapter is dereferenced with !!, so a click before the host assigns it throws. A
        // null item, or a type not among the listed strings, matches no branch, and the tap does
        // nothing.
        val menuItem = activity.adapter!!.data[position] as AcademyMenu?
        when (menuItem?.type) {
            "ATTENDANCE" -> {
                val attendanceIntent = Intent(activity, AttendanceActivityKt::class.java)
                attendanceIntent.putExtra("extraAcademyDetails", activity.academy)
                activity.startActivity(attendanceIntent)
                AppUtils.setActivityTransition(activity, true)
            }
            "STUDENT" -> {
                val studentIntent = Intent(activity, StudentsActivityKt::class.java)
                studentIntent.putExtra("extraAcademyDetails", activity.academy)
                activity.startActivity(studentIntent)
                AppUtils.setActivityTransition(activity, true)
            }
            "VIDEO_ANALYSIS" -> {
                val videoAnalysisIntent = Intent(activity, VideoAnalysisActivity::class.java)
                videoAnalysisIntent.putExtra("extraAcademyDetails", activity.academy)
                // Apart from ADMIN, this is the only branch that also sets "extraIsAdmin" to true.
                videoAnalysisIntent.putExtra("extraIsAdmin", true)
                activity.startActivity(videoAnalysisIntent)
                AppUtils.setActivityTransition(activity, true)
            }
            "ADMIN" -> {
                // ADMIN and COACH start the same CoachesOrAdminActivityKt. The only difference in
                // their intents is the "extraIsAdmin" extra that this branch adds.
                val adminIntent = Intent(activity, CoachesOrAdminActivityKt::class.java)
                adminIntent.putExtra("extraAcademyDetails", activity.academy)
                adminIntent.putExtra("extraIsAdmin", true)
                activity.startActivity(adminIntent)
                AppUtils.setActivityTransition(activity, true)
            }
            "FEES" -> {
                val feesIntent = Intent(activity, FeesActivityKt::class.java)
                feesIntent.putExtra("extraAcademyDetails", activity.academy)
                activity.startActivity(feesIntent)
                AppUtils.setActivityTransition(activity, true)
            }
            "BATCH" -> {
                val batchIntent = Intent(activity, BatchesActivityKt::class.java)
                batchIntent.putExtra("extraAcademyDetails", activity.academy)
                activity.startActivity(batchIntent)
                AppUtils.setActivityTransition(activity, true)
            }
            "COACH" -> {
                // The target is the same as for ADMIN, but this intent has no "extraIsAdmin"
                // extra.
                val coachIntent = Intent(activity, CoachesOrAdminActivityKt::class.java)
                coachIntent.putExtra("extraAcademyDetails", activity.academy)
                activity.startActivity(coachIntent)
                AppUtils.setActivityTransition(activity, true)
            }
        }
    }

}
