/*
 * Receives the cropper's result for the add-student photo. On success, the cropped image's path is
 * stored on the activity and the image is shown in the photo view. Input-file and output-file
 * errors each show their own toast.
 */
package academy.ui.handlers

import android.net.Uri
import android.widget.Toast
import app.common.AppUtils
import app.permission.ImageCropper.ImageUploadCallback
import app.permission.ImageCropper.ImageUploadResult
import com.norvirex.academy.R
import com.norvirex.academy.activity.AddStudentActivityKt
import com.norvirex.android.view.SquaredImageView
import java.io.File

class CropResultCallback(val activity: AddStudentActivityKt) : ImageUploadCallback {

    override fun onImageUploaded(result: ImageUploadResult?, inputFile: File?, outputFile: File?, fileUri: Uri?) {
        // The selected source file is cleared for every result, whether or not the crop succeeded.
        activity.photoFile = null
        if (result == ImageUploadResult.success) {
            // A success with a null or empty URI changes nothing on screen, and any other result
            // value is ignored.
            if (fileUri != null && !AppUtils.isEmpty(fileUri.toString())) {
                activity.photoPath = fileUri.path
                AppUtils.loadImageUri(activity, fileUri, activity.findViewById<SquaredImageView>(R.id.ivPhoto), true, true)
            }
        } else if (result == ImageUploadResult.error_illegal_input_file) {
            Toast.makeText(activity, "input file error", Toast.LENGTH_LONG).show()
        } else if (result == ImageUploadResult.error_illegal_out_file) {
            Toast.makeText(activity, "output file error", Toast.LENGTH_LONG).show()
        }
    }
}
