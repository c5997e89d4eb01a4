/*
 * Routes taps on student list rows. The action depends on three fragment flags:
 * `isAttendanceFlow`, `isTakeOrViewAttendance` and `isEditMode`. Long taps and some plain taps
 * toggle a row's present mark in the adapter. `countPresent()` then decides whether edit mode
 * stays on and the options menu is rebuilt. Other taps open the edit, attendance-history or
 * profile screen for the tapped student. Those launches all use request code `RC_REFRESH_STUDENT`,
 * so their results come back to the fragment.
 */
package app.academy.students

import android.content.Intent
import android.view.View
import app.common.AppUtils
import com.norvirex.academy.R
import com.norvirex.academy.activity.AddStudentActivityKt
import com.norvirex.academy.activity.AttendanceHistoryActivityKt
import com.norvirex.academy.activity.StudentProfileActivityKt
import com.norvirex.academy.model.Student
import com.norvirex.android.view.Button
import com.norvirex.android.view.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

class StudentItemClickListener(
    private val fragment: StudentListFragment
) : OnItemClickListener() {

    // Child view click: edit or delete
    override fun onItemChildClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {

        // Read before the id check, so position must index data even when the delete branch does not
        // use the student.
        val student = fragment.adapter!!.data[position] as Student

        if (view.id == R.id.ivEdit) {

            val intent = Intent(fragment.activity, AddStudentActivityKt::class.java).apply {
                putExtra("extraAcademyDetails", fragment.academy)
                putExtra("extraStudentDetails", student)
                putExtra("extraBatchDetails", fragment.batch)
            }
            // The same request code is used by all three screen launches in this class.
            fragment.startActivityForResult(intent, fragment.RC_REFRESH_STUDENT)
            AppUtils.setActivityTransition(fragment.activity, true)

        } else if (view.id == R.id.ivDelete) {
            fragment.confirmDeleteStudents()
        }
    }

    // Long click: toggles selection outside the attendance flow
    override fun onItemLongClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {

        // The `!!` throws if the flag was never set. In the attendance flow a long tap does
        // nothing.
        if (!fragment.isAttendanceFlow!!) {

            fragment.adapter?.togglePresent(position)
            // Edit mode lasts while at least one row is marked. Example: unmarking the only marked
            // row gives a count of 0, which ends edit mode. `invalidateOptionsMenu` then rebuilds
            // the menu.
            fragment.isEditMode = fragment.countPresent() > 0
            fragment.activity?.invalidateOptionsMenu()
        }
    }

    // Item click
    override fun onSimpleItemClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {

        if (fragment.isAttendanceFlow!!) {

            if (fragment.isTakeOrViewAttendance!!) {

                fragment.adapter?.togglePresent(position)
                // `total` comes from the full `students` list, not the adapter rows. Example: 3
                // marked out of 10 students shows "(3/10)". A null or empty list shows nothing.
                val total = fragment.students?.size ?: 0
                fragment.requireView().findViewById<TextView>(R.id.tvCount).text =
                    if (total > 0) "(${fragment.countPresent()}/$total)" else ""
                // The Done button appears after the first toggle and stays visible.
                fragment.requireView().findViewById<Button>(R.id.btnDone).visibility =
                    View.VISIBLE

            } else {
                val student = fragment.adapter!!.data[position] as Student
                val intent = Intent(fragment.activity, AttendanceHistoryActivityKt::class.java).apply {
                    putExtra("extraAcademyDetails", fragment.academy)
                    putExtra("extraStudentDetails", student)
                }
                fragment.startActivityForResult(intent, fragment.RC_REFRESH_STUDENT)
                AppUtils.setActivityTransition(fragment.activity, true)
            }

        } else {

            // In edit mode a plain tap toggles the row's mark the same way a long tap does,
            // instead of opening the profile.
            if (fragment.isEditMode!!) {

                fragment.adapter?.togglePresent(position)
                fragment.isEditMode = fragment.countPresent() > 0
                fragment.activity?.invalidateOptionsMenu()

            } else {

                val student = fragment.adapter!!.data[position] as Student
                val intent = Intent(fragment.activity, StudentProfileActivityKt::class.java).apply {
                    putExtra("extraAcademyDetails", fragment.academy)
                    putExtra("extraStudentDetails", student)
                }
                fragment.startActivityForResult(intent, fragment.RC_REFRESH_STUDENT)
                AppUtils.setActivityTransition(fragment.activity, true)
            }
        }
    }
}
