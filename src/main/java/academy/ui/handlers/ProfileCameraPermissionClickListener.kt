/*
 * Click handler for the camera-permission prompt on the profile-completion screen. Its positive
 * button asks Android for the camera permission on behalf of that activity.
 */
package academy.ui.handlers

import android.Manifest
import android.view.View
import androidx.core.app.ActivityCompat
import com.norvirex.academy.R
import com.norvirex.academy.activity.CompleteProfileActivity

class ProfileCameraPermissionClickListener(val activity: CompleteProfileActivity) : View.OnClickListener {
    override fun onClick(view: View) {

        // Any other view id matches no branch, so those taps do nothing.
        when (view.id) {
            R.id.btnPositive -> {
                // Only the positive button asks for the camera permission. The result comes back
                // under the activity's cameraRequestCode.
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), activity.cameraRequestCode)
            }

        }
    }
}
