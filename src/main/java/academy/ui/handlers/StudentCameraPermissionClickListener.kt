/*
 * Click handler for the camera-permission prompt on the add-student screen. Its positive button
 * requests the camera permission for that activity.
 */
package academy.ui.handlers

import android.Manifest
import android.view.View
import androidx.core.app.ActivityCompat
import com.norvirex.academy.R
import com.norvirex.academy.activity.AddStudentActivityKt

class StudentCameraPermissionClickListener(val activity: AddStudentActivityKt) : View.OnClickListener {
    /**
     * A null view throws at the !! before any id check.
     */
    override fun onClick(v: View?) {
        // Only the positive button requests the permission. The result comes back under
        // requestCameraPermission.
        if (v!!.id == R.id.btnPositive) {
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), activity.requestCameraPermission)
        }
    }
}
