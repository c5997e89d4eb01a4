package app.academy.core.videoui

import com.norvirex.academy.NorviRex
import com.norvirex.academy.R
import com.norvirex.academy.model.VideoAnalysisClipModelKt

import java.util.ArrayList

import app.common.AppUtils
import g.g.a.a.a.b
import g.g.a.a.a.d

/**
 * Binds raw_video_clip rows. Every clip is shown as uploaded, with its thumbnail loaded from
 * clipThumbPath.
 */
class VideoClipAdapter(sampleArraylist: ArrayList<VideoAnalysisClipModelKt>) : b<VideoAnalysisClipModelKt, d>(R.layout.raw_video_clip, sampleArraylist) {

    init {
        val norviRex = NorviRex.getApp()
        if(!norviRex.isLoggedOut) {
            val norviRex = NorviRex.getApp()
            norviRex.currentUser.userId
        }
    }

    override fun d(holder: d, item: VideoAnalysisClipModelKt) {
        AppUtils.loadImage(
            o,
            item.clipThumbPath,
            holder.b(R.id.imgMedia),
            true,
            true,
            -1,
            false,
            null,
            "",
            ""
        )
        holder.e(R.id.progressUpload, false)
        holder.f(R.id.tvTitleVideo, item.clipDisplayName)

        // Reads the stored timestamp in the yyyy-MM-dd'T'HH:mm:ss pattern and shows weekday, day,
        // month and 12-hour time.
        val formattedDate =
            AppUtils.formatDate(item.createdDate, "yyyy-MM-dd'T'HH:mm:ss", "E, dd MMM, hh:mm a")

        holder.f(R.id.tvDateTime, formattedDate)
        holder.a(R.id.ivMenu)
    }
}
