/*
 * Binds each AcademyMenu to a row by showing its title and, when media is set, loading that image
 * into the menu icon; no child-view clicks are registered here.
 */
package app.academy.adapter

import android.view.View
import android.widget.ImageView
import app.common.AppUtils
import com.norvirex.academy.R
import com.norvirex.academy.model.AcademyMenu
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class AcademyMenuAdapter(layoutResId: Int, data: ArrayList<AcademyMenu>) : BaseQuickAdapter<AcademyMenu, BaseViewHolder>(layoutResId, data) {

    override fun convert(holder: BaseViewHolder, item: AcademyMenu) {
        holder.setText(R.id.tvTitle, item.title)

        if (!item.media.isNullOrEmpty()) {
            // The last two arguments are empty strings here, where the academy and person rows
            // pass other values.
            AppUtils.loadImage(mContext, item.media, holder.getView<View>(R.id.imgMenu) as ImageView, true, true, -1, false, null, "", "")
        }
    }
}
