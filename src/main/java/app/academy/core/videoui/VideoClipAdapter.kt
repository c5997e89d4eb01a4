/*
 * Binds each VideoAnalysisClipModelKt to a raw_video_clip row, showing the thumbnail from
 * clipThumbPath, the display name and a reformatted creation date. Only ivMenu is registered for
 * child clicks, and VideoClipClickListener handles those taps to open the clip's popup menu.
 */
package app.academy.core.videoui

import com.norvirex.academy.NorviRex
import com.norvirex.academy.R
import com.norvirex.academy.model.VideoAnalysisClipModelKt

import java.util.ArrayList

import app.common.AppUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class VideoClipAdapter(clips: ArrayList<VideoAnalysisClipModelKt>) : BaseQuickAdapter<VideoAnalysisClipModelKt, BaseViewHolder>(R.layout.raw_video_clip, clips) {

    init {
        val norviRex = NorviRex.getApp()
        if(!norviRex.isLoggedOut) {
            val norviRex = NorviRex.getApp()
            norviRex.currentUser.userId
        }
    }

    override fun convert(holder: BaseViewHolder, item: VideoAnalysisClipModelKt) {
        AppUtils.loadImage(
            mContext,
            item.clipThumbPath,
            holder.getView(R.id.imgMedia),
            true,
            true,
            -1,
            false,
            null,
            "",
            ""
        )
        // The row layout has an upload bar, but clips are always bound with it hidden.
        holder.setVisible(R.id.progressUpload, false)
        holder.setText(R.id.tvTitleVideo, item.clipDisplayName)

        val formattedDate =
            AppUtils.formatDate(item.createdDate, "yyyy-MM-dd'T'HH:mm:ss", "E, dd MMM, hh:mm a")

        holder.setText(R.id.tvDateTime, formattedDate)
        holder.addOnClickListener(R.id.ivMenu)
    }
}
