package app.academy.core

import android.graphics.Bitmap

/**
 * The bitmap is null when the dialog's cancel button was used.
 */
interface ThumbnailSelectionListener {
    /**
     * @param filePath file path of video file
     * @param thumbnail selected thumbnail bitmap
     * @param videoTitle thumbnail name
     */
    fun onThumbnailSelected(filePath: String?, thumbnail: Bitmap?, videoTitle: String?)
}
