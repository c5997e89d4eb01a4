/*
 * Routes taps and long presses on CoachListFragment's coach list. What a tap does depends on the
 * fragment's isAttendanceFlow, isTakeOrViewAttendance and isDeleteMode flags. In the attendance
 * flow a tap either toggles a coach's mark and updates the count, or opens that coach's attendance
 * history. Outside it, a long press, or a tap in delete mode, toggles selection and refreshes the
 * options menu. The edit and delete icons open the add screen or the remove confirmation.
 */
package app.academy.students

import android.content.Intent
import android.view.View
import app.common.AppUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.SimpleClickListener
import com.norvirex.academy.R
import com.norvirex.academy.activity.AddStudentActivityKt
import com.norvirex.academy.activity.AttendanceHistoryActivityKt
import com.norvirex.academy.model.Coach
import com.norvirex.android.view.Button
import com.norvirex.android.view.TextView

internal class CoachClickListener(private val fragment: CoachListFragment) : SimpleClickListener() {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The coach is read from the adapter's current data, which can be a search-filtered list,
        // so position matches the visible rows.
        val coach = fragment.adapter!!.data[position] as Coach
        when (view.id) {
            R.id.ivEdit -> {
                val intent = Intent(fragment.activity, AddStudentActivityKt::class.java)
                intent.putExtra("extraAcademyDetails", fragment.academy)
                intent.putExtra("extraStudentDetails", coach)
                intent.putExtra("extraBatchDetails", fragment.batch)
                // The result returns to the fragment under refreshRequestCode, and the transition
                // is applied after launching.
                fragment.startActivityForResult(intent, fragment.refreshRequestCode)
                AppUtils.setActivityTransition(fragment.activity, true)
                return
            }

            R.id.ivDelete -> {
                fragment.confirmRemoveStudents()
                return
            }

            // A tap on the row itself marks the coach or opens the history, as a child tap does.
            else -> onItemChildClick(adapter, view, position)
        }
    }

    override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Long-press selection is turned off in the attendance flow; isAttendanceFlow must be set,
        // or the !! throws.
        if (fragment.isAttendanceFlow!!) return
        fragment.adapter?.togglePresent(position)
        // Delete mode stays on while at least one coach is selected and ends when the last one is
        // cleared; invalidateOptionsMenu rebuilds the menu for the new mode.
        fragment.isDeleteMode = fragment.countSelected() > 0
        fragment.activity?.invalidateOptionsMenu()
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (fragment.isAttendanceFlow!!) {
            if (fragment.isTakeOrViewAttendance!!) {
                fragment.adapter?.togglePresent(position)
                val tvCount = fragment.requireView().findViewById<TextView>(R.id.tvCount)
                val coaches = fragment.coaches
                // Shows selected over total; for example, 3 of 10 marked gives "(3/10)", and an
                // empty or null coach list clears the text.
                val countText = if (coaches != null && coaches.isNotEmpty()) {
                    "(${fragment.countSelected()}/${coaches.size})"
                } else {
                    ""
                }
                tvCount.text = countText

                val btnDone = fragment.requireView().findViewById<Button>(R.id.btnDone)
                // The Done button appears after the first toggle and is not hidden again here.
                btnDone.visibility = View.VISIBLE
            } else {
                val coach = fragment.adapter!!.data[position] as Coach
                val intent = Intent(fragment.activity, AttendanceHistoryActivityKt::class.java)
                intent.putExtra("extraAcademyDetails", fragment.academy)
                intent.putExtra("extraCoachDetails", coach)
                fragment.startActivityForResult(intent, fragment.refreshRequestCode)
                AppUtils.setActivityTransition(fragment.activity, true)
            }
        } else {
            if (fragment.isDeleteMode!!) {
                fragment.adapter?.togglePresent(position)
                fragment.isDeleteMode = fragment.countSelected() > 0
                fragment.activity?.invalidateOptionsMenu()
            } else {
                val coach = fragment.adapter!!.data[position] as Coach
            }
        }
    }
}
