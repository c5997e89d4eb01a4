/*
 * Binds each Academy to a list row: the name fills the title, the edit and delete icons are
 * registered as child clicks, and the cover image is loaded into the media view.
 */
package app.academy.adapter

import android.view.View
import android.widget.ImageView
import app.common.AppUtils
import com.norvirex.academy.R
import com.norvirex.academy.model.Academy
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class AcademyAdapter(layoutResId: Int, data: ArrayList<Academy>) : BaseQuickAdapter<Academy, BaseViewHolder>(layoutResId, data) {

    override fun convert(holder: BaseViewHolder, item: Academy) {
        holder.setText(R.id.tvTitle, item.name)
        holder.addOnClickListener(R.id.ivEdit).addOnClickListener(R.id.ivDelete)

        // A null or empty cover skips the load call entirely.
        if (!item.cover.isNullOrEmpty()) {
            AppUtils.loadImage(mContext, item.cover, holder.getView<View>(R.id.imgMedia) as ImageView, true, true, -1, false, null, "l", "academy_app/")
        }
    }
}
