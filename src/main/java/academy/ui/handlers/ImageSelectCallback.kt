/*
 * Turns a picked image path into a crop session. A non-empty path is kept in the activity's
 * tempFile, and the activity's mediaHelper is set to an 800 by 800 output with a fixed 1:1 aspect.
 * The file is then wrapped in a uri, passed to MediaUtils.cropOf and started from whichever
 * Activity or Fragment hosts the helper. The cover branch sets maxZoom and outputQuality, which
 * the logo branch leaves unset. An empty path or a picker error shows the same toast.
 */
package academy.ui.handlers

import android.app.Activity
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import app.common.AppUtils
import com.orhanobut.logger.Logger
import app.permission.ImagePicker
import app.util.MediaUtils
import com.norvirex.academy.activity.AddAcademyActivityKt
import com.theartofdev.edmodo.cropper.CropImageView
import java.io.File

/**
 * Receives the picked image path and opens a square crop. isPickingLogo picks one of two crop
 * setups, and CropResultListener routes the result by the same flag.
 */
class ImageSelectCallback(private val academyActivity : AddAcademyActivityKt) : ImagePicker.ImageSelectCallback {

    /**
     * A picker failure shows the same message as an empty path does in onImageSelected.
     */
    override fun onError() {
        Toast.makeText(academyActivity, "select image file error", Toast.LENGTH_LONG).show()
    }

    override fun onImageSelected(file: String) {
        val guidelines = CropImageView.Guidelines.ON
        val cropShape = CropImageView.CropShape.RECTANGLE
        if (!AppUtils.isEmpty(file)) {
            // The path is kept on the activity so the uri below can be built from it;
            // CropResultListener clears it when the crop result arrives.
            academyActivity.tempFile = File(file)
            Logger.e("mCurrentSelectFile "  , "- "+academyActivity.tempFile);
            // These size and aspect settings are applied to the shared mediaHelper the same way
            // before the logo and cover branches split.
            academyActivity.mediaHelper!!.outputWidth = 800
            academyActivity.mediaHelper!!.outputHeight = 800
            academyActivity.mediaHelper!!.aspectX = 1
            academyActivity.mediaHelper!!.aspectY = 1
            academyActivity.mediaHelper!!.fixAspectRatio = true
            // isPickingLogo false means the cover is being picked; this branch sets more crop
            // options than the logo branch below, which sets only guidelines, shape and the
            // progress bar.
            if (!academyActivity.isPickingLogo) {
                val uri: Uri
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(
                        academyActivity.mediaHelper!!.context(),
                        academyActivity.mediaHelper!!.context().applicationContext.packageName + ".provider",
                        academyActivity.tempFile!!
                    )
                } else {
                    uri = Uri.fromFile(academyActivity.tempFile)
                }
                when {
                    // The host type picks the start call: an Activity host starts the crop
                    // directly, a Fragment host also needs the context, and a host of any other
                    // type starts no crop at all.
                    academyActivity.mediaHelper!!.host is Activity -> {
                        MediaUtils.cropOf(uri).apply {
                            options.guidelines = guidelines
                            options.cropShape = cropShape
                            options.showProgressBar = true
                            options.maxZoom = 8
                            options.outputQuality = 3
                            options.showProgressBar = true
                        }
                            .start(academyActivity.mediaHelper!!.host as Activity)

                    }
                    // The Fragment variant does not set guidelines, so only a crop started from an
                    // Activity host gets Guidelines.ON.
                    academyActivity.mediaHelper!!.host is Fragment -> {
                        MediaUtils.cropOf(uri).apply {
                            options.cropShape = cropShape
                            options.showProgressBar = false
                            options.showProgressBar = true
                            options.maxZoom = 8
                            options.outputQuality = 3
                            options.showProgressBar = true
                        }
                            .start(
                                academyActivity.mediaHelper!!.context(),
                                academyActivity.mediaHelper!!.host as Fragment
                            )
                    }
                }
            } else {
                val uri: Uri
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(
                        academyActivity.mediaHelper!!.context(),
                        academyActivity.mediaHelper!!.context().applicationContext.packageName + ".provider",
                        academyActivity.tempFile!!
                    )
                } else {
                    uri = Uri.fromFile(academyActivity.tempFile)
                }
                when {
                    academyActivity.mediaHelper!!.host is Activity -> {
                        MediaUtils.cropOf(uri).apply {
                            options.guidelines = guidelines
                            options.cropShape = cropShape
                            options.showProgressBar = true
                        }
                            .start(academyActivity.mediaHelper!!.host as Activity)

                    }
                    academyActivity.mediaHelper!!.host is Fragment -> {
                        MediaUtils.cropOf(uri).apply {
                            options.cropShape = cropShape
                            options.showProgressBar = true
                        }
                            .start(
                                academyActivity.mediaHelper!!.context(),
                                academyActivity.mediaHelper!!.host as Fragment
                            )
                    }
                }
            }
        } else {
            // An empty path leaves tempFile unchanged and starts no crop.
            Toast.makeText(academyActivity, "select image file error", Toast.LENGTH_LONG).show()
        }
    }
}
