/*
 * Takes the cropper's result for the academy form. On success with a non-empty uri, it records the
 * path and an upload flag for either the logo or the cover and shows the image in ivLogo or
 * ivBanner. Each of the two file errors shows its own toast.
 */
package academy.ui.handlers

import android.net.Uri
import android.widget.Toast
import app.common.AppUtils
import app.permission.ImageCropper
import com.norvirex.academy.R
import com.norvirex.academy.activity.AddAcademyActivityKt
import java.io.File

/**
 * Handles the crop result. isPickingLogo decides whether it becomes the logo or the cover,
 * matching the branch ImageSelectCallback took.
 */
class CropResultListener(private val academyActivity : AddAcademyActivityKt) : ImageCropper.ImageUploadCallback {
    override fun onUploadResult(result: ImageCropper.ImageUploadResult?, sourceFile: File?, outputFile: File?, uri: Uri?) {
        // tempFile, which ImageSelectCallback sets before cropping, is cleared on every result,
        // errors included.
        academyActivity.tempFile = null
        // Result values other than success and the two file errors are ignored with no message.
        if (result == ImageCropper.ImageUploadResult.success) {
            if (uri != null && !AppUtils.isEmpty(uri.toString()) ) {
                if (academyActivity.isPickingLogo) {
                    academyActivity.isLogoEnabled = true
                    // uri.path is stored rather than the whole uri string, so mediaPath holds only
                    // the path part; the cover branch stores coverPath the same way.
                    academyActivity.mediaPath = uri.path
                    AppUtils.loadImageUri(
                        academyActivity,
                        uri,
                        academyActivity.findViewById(R.id.ivLogo),
                        true,
                        true
                    )
                } else {
                    academyActivity.shouldUploadCover = true
                    academyActivity.coverPath = uri.path
                    AppUtils.loadImageUri(
                        academyActivity,
                        uri,
                        academyActivity.findViewById(R.id.ivBanner),
                        true,
                        true
                    )
                }
            }
        } else if (result == ImageCropper.ImageUploadResult.error_illegal_input_file) {
            Toast.makeText(academyActivity, "input file error", Toast.LENGTH_LONG).show()
        } else if (result == ImageCropper.ImageUploadResult.error_illegal_out_file) {
            Toast.makeText(academyActivity, "output file error", Toast.LENGTH_LONG).show()
        }
    }
}
