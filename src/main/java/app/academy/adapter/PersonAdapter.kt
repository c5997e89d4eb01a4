/*
 * Lists people of any AdapterInterface type, such as students and coaches, in one row layout, with
 * the note and edit/delete controls switched by two adapter-wide flags. The attendance helpers
 * change isPresent on Student and Coach items in place and then rebind every row, while convert
 * draws the selection marks from isSelected.
 */
package app.academy.adapter

import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import app.common.AppUtils
import com.norvirex.academy.R
import com.norvirex.academy.model.AdapterInterface
import com.norvirex.academy.model.Coach
import com.norvirex.academy.model.Student
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * The covariant list is cast only to satisfy the base class's parameter type.
 */
class PersonAdapter(layoutResId: Int, data: ArrayList<out AdapterInterface>) : BaseQuickAdapter<AdapterInterface, BaseViewHolder>(layoutResId, data as List<AdapterInterface>?) {

    /**
     * Both flags are read on every bind, so rows already on screen change only after the adapter
     * is notified.
     */
    var showNote: Boolean = false
    var showEditDelete: Boolean = false

    override fun convert(holder: BaseViewHolder, item: AdapterInterface) {
        holder.setText(R.id.tvTitle, item.name)
        holder.setText(R.id.tvNote, item.note)
        holder.addOnClickListener(R.id.ivEdit)
        holder.addOnClickListener(R.id.ivDelete)
        holder.setVisible(R.id.lnrEditDelete, showEditDelete)
        holder.setVisible(R.id.tvNote, showNote)

        if (!item.avatarPhoto.isNullOrEmpty()) {
            AppUtils.loadImage(mContext, item.avatarPhoto, holder.getView<View>(R.id.imgIcon) as ImageView, true, true, -1, false, null, "s", "academy_app/")
        }

        val rowColor = if (holder.adapterPosition % 2 == 0) R.color.gray_f7f7f7 else R.color.light_divider
        holder.setBackgroundColor(R.id.layHeader, ContextCompat.getColor(mContext, rowColor))

        // Both selection views are set in each branch, so a reused row never keeps the previous
        // person's selection state.
        if (item.isSelected) {
            holder.itemView.findViewById<View>(R.id.imgSelected).visibility = View.VISIBLE
            holder.itemView.findViewById<View>(R.id.cvSelectedBackground).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<View>(R.id.imgSelected).visibility = View.GONE
            holder.itemView.findViewById<View>(R.id.cvSelectedBackground).visibility = View.GONE
        }
    }

    fun selectAll() {
        for (item in data) {
            if (item is Student) {
                item.isPresent = 1
            } else if (item is Coach) {
                item.isPresent = 1
            }
        }
        // notifyDataSetChanged rebinds all rows rather than only the changed ones.
        notifyDataSetChanged()
    }

    /**
     * Flips attendance: 0 becomes 1, and any other value, 1 or otherwise, becomes 0; items that
     * are neither Student nor Coach are left unchanged.
     */
    fun togglePresent(position: Int) {
        val item = data[position]
        if (item is Student) {
            item.isPresent = if (item.isPresent == 0) 1 else 0
        } else if (item is Coach) {
            item.isPresent = if (item.isPresent == 0) 1 else 0
        }

        notifyDataSetChanged()
    }

    fun deselectAll() {
        for (item in data) {
            if (item is Student) {
                item.isPresent = 0
            } else if (item is Coach) {
                item.isPresent = 0
            }
        }
        notifyDataSetChanged()
    }

}
