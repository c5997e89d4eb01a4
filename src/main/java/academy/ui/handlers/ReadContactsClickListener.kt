/*
 * Asks for the READ_CONTACTS permission when btnAction is clicked, passing the activity's request
 * code so the result can be matched; clicks on other views are ignored.
 */
package academy.ui.handlers

import android.Manifest
import android.view.View
import com.norvirex.academy.R
import com.norvirex.academy.activity.AddStudentActivityKt

class ReadContactsClickListener(val addStudentActivity: AddStudentActivityKt) : View.OnClickListener {

    override fun onClick(view: View) {
        when(view.id) {
            R.id.btnAction -> {
                addStudentActivity.requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), addStudentActivity.requestContactsPermission)
            }
        }
    }
}
