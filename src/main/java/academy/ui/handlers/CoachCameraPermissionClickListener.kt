/*
 * Handles clicks on the camera permission prompt of the add-coach screen. It requests CAMERA
 * through ActivityCompat so the answer reaches AddCoachActivityKt. Clicks on any other view id do
 * nothing.
 */
package academy.ui.handlers

import android.Manifest
import android.view.View
import androidx.core.app.ActivityCompat
import com.norvirex.academy.R
import com.norvirex.academy.activity.AddCoachActivityKt

class CoachCameraPermissionClickListener(
        val activity: AddCoachActivityKt) : View.OnClickListener {

    override fun onClick(view: View) {
        // Only the dialog's positive button asks for camera permission, tagged with
        // cameraRequestCode.
        if (view.id == R.id.btnPositive) {
            // Request camera permission
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA),
                    activity.cameraRequestCode)
        }
    }
}
