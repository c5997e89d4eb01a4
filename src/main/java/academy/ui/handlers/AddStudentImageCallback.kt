/*
 * Takes the path returned by the image picker on the add-student screen, stores it as the
 * activity's photo file and sends it to the activity's cropper for a square crop. If the path is
 * empty or the picker reports an error, the callback only shows a toast.
 */
package academy.ui.handlers

import android.widget.Toast
import app.common.AppUtils
import com.orhanobut.logger.Logger
import app.permission.ImagePicker.ImageSelectCallback
import com.norvirex.academy.activity.AddStudentActivityKt
import java.io.File

class AddStudentImageCallback(val activity: AddStudentActivityKt) : ImageSelectCallback {

    override fun onImageSelected(file: String) {
        if (!AppUtils.isEmpty(file)) {
            activity.photoFile = File(file)
            Logger.e("mCurrentSelectFile ", "- " + activity.photoFile)
            val cropper = activity.imageCropper
            // The cropper is asked for an 800 by 800 output with a fixed 1:1 ratio. The cropper
            // must already be set on the activity, because the force unwrap throws on null.
            cropper!!.outputWidth = 800
            cropper.outputHeight = 800
            cropper.aspectX = 1
            cropper.aspectY = 1
            cropper.fixedAspect = true
            cropper.crop(activity.photoFile)
        } else {
            Toast.makeText(activity, "select image file error", Toast.LENGTH_LONG).show()
        }
    }

    override fun onImageSelectError() {
        Toast.makeText(activity, "select image file error", Toast.LENGTH_LONG).show()
    }
}
