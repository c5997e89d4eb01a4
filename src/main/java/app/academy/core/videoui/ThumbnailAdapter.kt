/*
 * Binds each sampled Bitmap into imgThumb and shows imgSelected only on the row whose adapter
 * position equals selectedPosition. select redraws every row, so the old mark disappears when a
 * new frame is chosen.
 */
package app.academy.core.videoui

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.academy.R

/**
 * The frames sampled from a video, one of which is chosen as its thumbnail. select() marks the
 * chosen frame; a position outside the list leaves nothing chosen.
 */
class ThumbnailAdapter(context: Context?, layoutId: Int, data: ArrayList<Bitmap>) :
    BaseQuickAdapter<Bitmap, BaseViewHolder>(layoutId, data) {

    /**
     * -1 means nothing is chosen: selected returns null and no row position matches it.
     */
    private var selectedPosition = -1

    init {
        mContext = context
    }

    /** The chosen frame, or null when none is chosen. */
    val selected: Bitmap?
        get() = if (selectedPosition in 0 until data.size) data[selectedPosition] else null

    fun select(position: Int) {
        // Not range-checked; an out-of-range value simply marks no row.
        selectedPosition = position
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder, item: Bitmap) {
        helper.getView<ImageView>(R.id.imgThumb).setImageBitmap(item)
        helper.setVisible(R.id.imgSelected, helper.adapterPosition == selectedPosition)
    }
}
