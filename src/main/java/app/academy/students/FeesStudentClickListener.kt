/*
 * Routes taps on the fees list of a FeesListFragment. A row tap opens the student's profile, and
 * an edit-icon tap opens the add-student screen with the tapped student. Both screens get the
 * fragment's academy and that student as extras, are started for a result under the fragment's
 * REFRESH code, and use the app's activity transition. A delete-icon tap shows a confirmation
 * dialog whose DeleteStudentListener gets the fragment, the student and its position.
 */
package app.academy.students

import android.content.Intent
import android.view.View
import app.common.AppUtils
import com.norvirex.academy.R
import com.norvirex.academy.activity.AddStudentActivityKt
import com.norvirex.academy.activity.StudentProfileActivityKt
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

/**
 * Rows are read from feesAdapter, and every screen opened here returns under REFRESH.
 */
class FeesStudentClickListener(private var fragment: FeesListFragment) : OnItemClickListener() {
    // Item click: opens the student profile
    override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The adapter argument is not used; the student comes from feesAdapter at the same
        // position, so both must hold the same rows in the same order.
        val student = fragment.feesAdapter!!.data[position]
        val intent = Intent(fragment.activity, StudentProfileActivityKt::class.java)
        intent.putExtra("extraAcademyDetails", fragment.academy)
        intent.putExtra("extraStudentDetails", student)
        fragment.startActivityForResult(intent, fragment.REFRESH)
        AppUtils.setActivityTransition(fragment.activity, true)
    }

    // Child view click: edit or delete
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // Read before the id check, so position must index data even for child views other than edit
        // and delete.
        val student = fragment.feesAdapter!!.data[position]
        // view is asserted non-null, and a child click on any other id does nothing beyond the
        // read above.
        if (view!!.id == R.id.ivEdit) {
            val intent = Intent(fragment.activity, AddStudentActivityKt::class.java)
            intent.putExtra("extraAcademyDetails", fragment.academy)
            intent.putExtra("extraStudentDetails", student)
            fragment.startActivityForResult(intent, fragment.REFRESH)
            AppUtils.setActivityTransition(fragment.activity, true)
        } else if (view.id == R.id.ivDelete) {
            // Unlike the student list, delete here targets the tapped student and its position,
            // and asks for confirmation first.
            val listener = DeleteStudentListener(fragment, student, position)
            AppUtils.showAlertDialog(fragment.activity, fragment.getString(R.string.delete),
                fragment.getString(R.string.delete_student_msg), fragment.getString(R.string.delete),
                fragment.getString(R.string.btn_cancel), listener, true)
        }
    }

}
