/*
 * Receives the result of ImagePicker. A non-empty path is stored as the activity's
 * currentSelectFile and then handed to imageCropper for a fixed-size square crop. An empty path
 * and a picker error both show the same error toast.
 */
package academy.ui.handlers

import android.widget.Toast
import app.common.AppUtils
import app.permission.ImagePicker
import com.norvirex.academy.activity.CompleteProfileActivity
import com.orhanobut.logger.Logger
import java.io.File

class ProfileImageSelectListener(val activity: CompleteProfileActivity) : ImagePicker.ImageSelectCallback {

    override fun onImageSelected(file: String) {
        if (!AppUtils.isEmpty(file)) {
            // The file is stored on the activity before cropping, and the same stored File is what
            // crop receives below.
            activity.currentSelectFile = File(file)
            Logger.e("mCurrentSelectFile ", "- " + activity.currentSelectFile)
            // imageCropper must already be set when an image arrives, or this throws.
            val cropper = activity.imageCropper!!
            // square 800x800 crop of the selected image
            cropper.outputX = 800
            cropper.outputY = 800
            cropper.aspectX = 1
            cropper.aspectY = 1
            cropper.scale = true
            cropper.crop(activity.currentSelectFile)
        } else {
            // An empty path is treated exactly like onSelectError.
            Toast.makeText(activity, "select image file error", Toast.LENGTH_LONG).show()
        }
    }

    override fun onSelectError() {
        Toast.makeText(activity, "select image file error", Toast.LENGTH_LONG).show()
    }
}
