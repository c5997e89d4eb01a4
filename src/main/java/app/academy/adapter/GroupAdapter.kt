/*
 * Shows each Group's name and registers its edit and delete icons as child clicks, so taps on them
 * reach the item-child click listener.
 */
package app.academy.adapter

import com.norvirex.academy.R
import com.norvirex.academy.model.Group
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class GroupAdapter(layoutResId: Int, data: ArrayList<Group>) : BaseQuickAdapter<Group, BaseViewHolder>(layoutResId, data) {

    override fun convert(holder: BaseViewHolder, item: Group) {
        holder.setText(R.id.tvTitle, item.groupName)
        holder.addOnClickListener(R.id.ivEdit)
        holder.addOnClickListener(R.id.ivDelete)
    }
}
