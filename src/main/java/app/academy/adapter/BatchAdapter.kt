/*
 * Binds each Batch to a row with its name and alternating background shading, leaving edit and
 * delete to reach the item-child click listener.
 */
package app.academy.adapter

import androidx.core.content.ContextCompat
import com.norvirex.academy.R
import com.norvirex.academy.model.Batch
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class BatchAdapter(layoutResId: Int, data: ArrayList<Batch>) : BaseQuickAdapter<Batch, BaseViewHolder>(layoutResId, data) {

    override fun convert(holder: BaseViewHolder, item: Batch) {
        holder.setText(R.id.tvTitle, item.batchName)

        // The icon is hidden; the edit/delete icons are shown and their clicks registered.
        holder.setVisible(R.id.frmIcon, false)
        holder.setVisible(R.id.lnrEditDelete, true)
        holder.addOnClickListener(R.id.ivEdit)
        holder.addOnClickListener(R.id.ivDelete)

        // Shading follows adapter position: even positions such as 0 or 2 get gray_f7f7f7, and odd
        // ones such as 1 or 3 get light_divider.
        val rowColor = if (holder.adapterPosition % 2 == 0) R.color.gray_f7f7f7 else R.color.light_divider
        holder.setBackgroundColor(R.id.layHeader, ContextCompat.getColor(mContext, rowColor))
    }
}
