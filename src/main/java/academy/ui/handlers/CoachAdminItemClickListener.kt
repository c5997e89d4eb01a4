/*
 * Routes taps on rows of the coaches-or-admins list. The activity's isAdmin flag decides whether
 * the row at a position is read from the activity's adapter as an Admin or as a Coach. Edit taps
 * and plain row taps open AddCoachActivityKt for a result, passing the academy and that record,
 * and admins also get extraIsAdmin. Delete taps show a confirmation dialog whose listener receives
 * the record and its position.
 */
package academy.ui.handlers

import android.content.Intent
import android.view.View
import app.common.AppUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.academy.R
import com.norvirex.academy.activity.AddCoachActivityKt
import com.norvirex.academy.activity.CoachesOrAdminActivityKt
import com.norvirex.academy.model.Admin
import com.norvirex.academy.model.Coach

class CoachAdminItemClickListener(private val activity: CoachesOrAdminActivityKt) : OnItemClickListener() {
    /**
     * Handles taps on child views inside a row; only the ivEdit and ivDelete ids act, and any
     * other id falls through with no effect.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        if (activity.isAdmin) {
            // The cast requires every adapter item to match the isAdmin flag; an item of the other
            // type would throw ClassCastException here.
            val admin = activity.adapter!!.data[position] as Admin
            when (view!!.id) {
                R.id.ivEdit -> {
                    val intent = Intent(activity, AddCoachActivityKt::class.java)
                    intent.putExtra("extraAcademyDetails", activity.academy)
                    intent.putExtra("extraAdminDetails", admin)
                    intent.putExtra("extraIsAdmin", true)
                    // Started for a result with the request code the activity supplies, and the
                    // activity transition is applied right after the start.
                    activity.startActivityForResult(intent, activity.getRequestCode())
                    AppUtils.setActivityTransition(activity, true)
                }
                R.id.ivDelete -> {
                    // The admin and its list position are given to AdminConfirmDialogListener,
                    // which is passed to the dialog as its button listener.
                    val adminListener = AdminConfirmDialogListener(activity, admin, position)
                    AppUtils.showAlertDialog(activity, activity?.getString(R.string.delete)
                        , activity?.getString(R.string.delete_admin_msg)
                        , activity?.getString(R.string.delete)
                        , activity?.getString(R.string.btn_cancel)
                        , adminListener, true)
                }
            }
        } else {
            val coach = activity.adapter!!.data[position] as Coach
            when (view!!.id) {
                R.id.ivEdit -> {
                    val intent = Intent(activity, AddCoachActivityKt::class.java)
                    intent.putExtra("extraAcademyDetails", activity.academy)
                    // Unlike the admin branch, no extraIsAdmin extra is set, so the edit screen
                    // receives only the academy and the coach.
                    intent.putExtra("extraCoachDetails", coach)
                    activity.startActivityForResult(intent, activity.getRequestCode())
                    AppUtils.setActivityTransition(activity, true)
                }
                R.id.ivDelete -> {
                    val coachListener = CoachConfirmDialogListener(activity, coach, position)
                    AppUtils.showAlertDialog(activity, activity?.getString(R.string.delete)
                        , activity?.getString(R.string.delete_coach_msg)
                        , activity?.getString(R.string.delete)
                        , activity?.getString(R.string.btn_cancel)
                        , coachListener, true)
                }
            }

        }
    }

    /**
     * A tap on the row body does the same as an ivEdit tap in onItemChildClick, opening the edit
     * screen for the admin or coach at that position.
     */
    override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (activity.isAdmin) {
            val admin = activity.adapter!!.data[position] as Admin
            val intent = Intent(activity, AddCoachActivityKt::class.java)
            intent.putExtra("extraAcademyDetails", activity.academy)
            intent.putExtra("extraAdminDetails", admin)
            intent.putExtra("extraIsAdmin", true)
            activity.startActivityForResult(intent, activity.getRequestCode())
            AppUtils.setActivityTransition(activity, true)
        } else {
            val coach = activity.adapter!!.data[position] as Coach
            val intent = Intent(activity, AddCoachActivityKt::class.java)
            intent.putExtra("extraAcademyDetails", activity.academy)
            intent.putExtra("extraCoachDetails", coach)
            activity.startActivityForResult(intent, activity.getRequestCode())
            AppUtils.setActivityTransition(activity, true)
        }
    }
}
