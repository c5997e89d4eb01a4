/*
 * Binds each Student to a contact row showing the name, an optional batch name, a due amount shown
 * only when positive, and a photo when one is set.
 */
package app.academy.adapter

import android.view.View
import android.widget.ImageView
import app.common.AppUtils
import com.norvirex.academy.R
import com.norvirex.academy.model.Student
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class StudentAdapter(layoutResId: Int, data: ArrayList<Student>) : BaseQuickAdapter<Student, BaseViewHolder>(layoutResId, data) {

    override fun convert(holder: BaseViewHolder, item: Student) {
        holder.setText(R.id.tvName, item.name)
        holder.setText(R.id.tvBatchName, item.batchName)
        // A null, empty or whitespace-only batch name hides the label.
        holder.setVisible(R.id.tvBatchName, !item.batchName.isNullOrBlank())
        // For a due of 500 the label reads as a minus sign, the rupees string, then 500; it is
        // shown only while the amount's toInt() is above zero.
        holder.setText(R.id.tvDue, "-" + mContext.getString(R.string.rupees) + item.dueAmount)
        holder.setVisible(R.id.tvDue, item.dueAmount!!.toInt() > 0)
        // The row's edit and delete icons reach ContactStudentClickListener as child clicks.
        holder.addOnClickListener(R.id.ivEdit)
        holder.addOnClickListener(R.id.ivDelete)

        val photo = item.photo

        if (!photo.isNullOrEmpty()) {
            AppUtils.loadImage(mContext, photo, holder.getView<View>(R.id.imgStudent) as ImageView, true, true, -1, false, null, "s", "academy_app/")
        }
    }
}
