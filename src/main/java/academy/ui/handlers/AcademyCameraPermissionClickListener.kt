/*
 * Handles clicks on the camera permission prompt of the add-academy screen. It passes the activity
 * itself to PermissionUtils, so the permission answer returns to that activity.
 */
package academy.ui.handlers

import android.Manifest
import android.view.View
import app.compat.PermissionUtils
import com.norvirex.academy.R
import com.norvirex.academy.activity.AddAcademyActivityKt

/**
 * Only btnPositive requests the camera permission, and the result arrives under
 * academyActivity.cameraRequestCode. Other clicks do nothing.
 */
class AcademyCameraPermissionClickListener(private val academyActivity : AddAcademyActivityKt) : View.OnClickListener{
    override fun onClick(view: View?) {
        // A null view throws NullPointerException here through the !! operator.
        when (view!!.getId()) {
            R.id.btnPositive -> {
                PermissionUtils.requestPermissions(academyActivity
                    , arrayOf(Manifest.permission.CAMERA), academyActivity.cameraRequestCode);
            }
        }
    }
}
