/*
 * Receives the cropper's outcome for the profile picture on the profile-completion screen. On
 * success it records the cropped image's path on the activity and in the preference store, then
 * draws the image into the round profile view. The input-file and output-file errors each show a
 * long toast. Any other result only clears the activity's current selection.
 */
package academy.ui.handlers

import android.net.Uri
import android.widget.Toast
import app.common.AppUtils
import app.common.PrefKeys
import app.common.PreferenceStore
import app.permission.ImageCropper
import com.norvirex.academy.R
import com.norvirex.academy.activity.CompleteProfileActivity
import com.norvirex.android.view.CircleImageView
import java.io.File

class ProfileCropResultListener(val activity: CompleteProfileActivity) : ImageCropper.ImageUploadCallback {

    override fun onCropResult(result: ImageCropper.ImageUploadResult?, inputFile: File?, outputFile: File?, uri: Uri?) {
        // The selected file is cleared whatever the result.
        activity.currentSelectFile = null
        if (result == ImageCropper.ImageUploadResult.success) {
            // On success with a missing or empty uri, nothing is saved or shown.
            if (uri != null && !AppUtils.isEmpty(uri.toString())) {
                activity.pendingPath = uri.path
                val pref = PreferenceStore.getInstance(activity)
                // The cropped image's path is stored under profileImagePathKey as well as in the
                // activity.
                pref.putValue(PrefKeys.profileImagePathKey, activity.pendingPath)
                // The image is shown from the uri itself, not from the stored path.
                AppUtils.loadImageUri(activity, uri, activity.findViewById<CircleImageView>(R.id.imgProfilePicture), true, true)
            }
        } else if (result == ImageCropper.ImageUploadResult.error_illegal_input_file) {
            Toast.makeText(activity, "input file error", Toast.LENGTH_LONG).show()
        } else if (result == ImageCropper.ImageUploadResult.error_illegal_out_file) {
            Toast.makeText(activity, "output file error", Toast.LENGTH_LONG).show()
        }


    }

}
