/*
 * Binds each VideoAnalysisModelKt to a raw_video_analysis row, using the isUploaded flag to choose
 * between a remote thumbnail and a local thumbnail file. Uploaded videos hide the progress bar and
 * show the delete icon, while the others show upload progress. The views tvOptions,
 * btnViewAnalysis and ivDelete are registered for child clicks, so the owning screen receives
 * those taps through the adapter's child click listener.
 */
package app.academy.core.videoui

import android.widget.ProgressBar

import com.norvirex.academy.NorviRex
import com.norvirex.academy.R
import com.norvirex.academy.model.VideoAnalysisModelKt

import java.io.File
import java.util.ArrayList

import app.common.AppUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class VideoAnalysisAdapter(videos: ArrayList<VideoAnalysisModelKt>) :
    BaseQuickAdapter<VideoAnalysisModelKt, BaseViewHolder>(R.layout.raw_video_analysis, videos) {

    init {
        val norviRex = NorviRex.getApp()
        if (!norviRex.isLoggedOut) {
            val norviRex = NorviRex.getApp()
            norviRex.currentUser.userId
        }
    }

    override fun convert(holder: BaseViewHolder, item: VideoAnalysisModelKt) {
        // isUploaded is compared with 1, so any other value, including 0, is treated as not yet
        // uploaded.
        if (item.isUploaded == 1) {
            AppUtils.loadImage(
                mContext,
                item.videoThumbPath,
                holder.getView(R.id.imgMedia),
                true,
                true,
                -1,
                false,
                null,
                "",
                ""
            )
            holder.setVisible(R.id.progressUpload, false)
        } else {
            // Here the URL argument is empty and the thumbnail comes as a File built from
            // videoThumbPath, with the flag before it set to true.
            AppUtils.loadImage(
                mContext, "",
                holder.getView(R.id.imgMedia),
                true,
                true,
                -1,
                true,
                File(item.videoThumbPath),
                "",
                ""
            )
            holder.setVisible(R.id.progressUpload, true)
            // The bar shows for a video not yet uploaded; its value is taken from the model's
            // uploadProgress on every bind.
            holder.getView<ProgressBar>(R.id.progressUpload).progress = item.uploadProgress
        }

        holder.setText(R.id.tvTitleVideo, item.videoDisplayName)

        // createdDate is parsed as date and time without a zone, then rewritten as short weekday,
        // day, month name and 12-hour time with an AM/PM marker.
        val formattedDate =
            AppUtils.formatDate(item.createdDate, "yyyy-MM-dd'T'HH:mm:ss", "E, dd MMM, hh:mm a")

        holder.setText(R.id.tvDateTime, formattedDate)
        // The analysis button appears only when hasClip equals 1.
        holder.setVisible(R.id.btnViewAnalysis, item.hasClip == 1)
        holder.addOnClickListener(R.id.tvOptions)
        holder.addOnClickListener(R.id.btnViewAnalysis)
        // Only a video on the server can be deleted there.
        holder.setVisible(R.id.ivDelete, item.isUploaded == 1)
        holder.addOnClickListener(R.id.ivDelete)
    }
}
