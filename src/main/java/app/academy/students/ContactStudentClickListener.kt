/*
 * Handles taps on ContactFragment's student list. The edit icon opens AddStudentActivityKt, the
 * delete icon asks for confirmation through StudentRemoveListener, and a tap elsewhere on the row
 * opens StudentProfileActivityKt. Every path reads the student from studentAdapter by position and
 * passes the fragment's academy along with it.
 */
package app.academy.students

import android.content.Intent
import android.view.View
import com.norvirex.academy.R
import com.norvirex.academy.activity.AddStudentActivityKt
import com.norvirex.academy.activity.StudentProfileActivityKt
import app.common.AppUtils
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.BaseQuickAdapter

class ContactStudentClickListener(private val fragment: ContactFragment) : OnItemClickListener() {
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // The tapped position indexes the fragment adapter's list, and that adapter must already
        // be set.
        val student = fragment.run { this.studentAdapter!!.data[position] }
        // Only the edit and delete icons act here; taps on other child views do nothing.
        if (view?.id == R.id.ivEdit) {
            fragment.run {
                val intent = Intent(activity, AddStudentActivityKt::class.java)
                    .apply {
                        // These literal keys equal Constants.EXTRA_ACADEMY and
                        // Constants.EXTRA_STUDENT, so the receiving screens read them under those
                        // names.
                        putExtra("extraAcademyDetails", academy)
                        putExtra("extraStudentDetails", student)
                    }
                // The fragment's requestCode is reused, so the edit result comes back to this
                // fragment.
                startActivityForResult(intent, addStudentRequestCode)
                AppUtils.setActivityTransition(activity, true)
            }
        } else if (view?.id==R.id.ivDelete) {
            fragment.run {
                // Delete first asks for confirmation; the position goes along so the confirmed
                // removal targets this row.
                val deleteStudentListener = StudentRemoveListener(this, student, position)
                AppUtils.showAlertDialog(activity, getString(R.string.delete),
                    getString(R.string.delete_student_msg),
                    getString(R.string.delete), getString(R.string.btn_cancel),
                    deleteStudentListener, true)
            }
        }
    }

    /**
     * Opens the profile with the same academy and student extras as the edit screen.
     */
    override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Same precondition as the child click: studentAdapter must be set and the position in
        // range, or this throws.
        val student = fragment.run { this.studentAdapter!!.data[position] }
        fragment.run {
            val intent = Intent(activity, StudentProfileActivityKt::class.java)
                .apply {
                    putExtra("extraAcademyDetails", academy)
                    putExtra("extraStudentDetails", student)
                }
            // Shares addStudentRequestCode with the edit screen, so results from both screens
            // arrive under one code.
            startActivityForResult(intent, addStudentRequestCode)
            AppUtils.setActivityTransition(activity, true)
        }
    }
}
