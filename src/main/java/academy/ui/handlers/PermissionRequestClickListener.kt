/*
 * When btnPositive is clicked, requests the given permissions under requestCode, and the answer
 * reaches the activity's onRequestPermissionsResult with that code; clicks on other views are
 * ignored.
 */
package academy.ui.handlers

import android.view.View
import com.norvirex.academy.R
import com.norvirex.academy.activity.CompleteProfileActivity

class PermissionRequestClickListener(val activity: CompleteProfileActivity,
                                     val selectedPermissions: ArrayList<String>,
                                     val requestCode: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnPositive -> {
                activity.requestPermissions(selectedPermissions.toTypedArray(), requestCode)
            }
        }
    }
}
