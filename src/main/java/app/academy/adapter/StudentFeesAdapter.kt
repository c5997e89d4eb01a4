package app.academy.adapter

import app.common.AppUtils
import com.norvirex.academy.R
import com.norvirex.academy.model.Student
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class StudentFeesAdapter(layoutResId: Int, data: ArrayList<Student>) : BaseQuickAdapter<Student, BaseViewHolder>(layoutResId, data) {

    /**
     * true shows the due amount with the fees duration; false shows the total fees with the
     * payment date.
     */
    var showDue = true

    override fun convert(holder: BaseViewHolder, item: Student?) {
        holder.setText(R.id.tvName, item?.studentName)
        holder.setText(R.id.tvBatchName, item?.batchName)
        holder.setText(R.id.tvFeesDuration, item?.feesDuration)
        holder.setText(R.id.tvDueAmount, mContext.getString(R.string.rupees) + if (showDue) item?.dueAmount else item?.totalFees)
        holder.setVisible(R.id.tvFeesDuration, showDue)
        holder.setVisible(R.id.tvPaymentDate, !showDue)
        // Edit and delete reach FeesStudentClickListener.onItemChildClick.
        holder.addOnClickListener(R.id.ivEdit)
        holder.addOnClickListener(R.id.ivDelete)
        // A non-blank date is parsed as yyyy-MM-dd'T'HH:mm:ss and shown as dd/MM/yyyy. A blank one
        // clears the text, so a reused row shows no date of the student bound before.
        if (!item?.paymentDate.isNullOrBlank()) {
            holder.setText(R.id.tvPaymentDate, AppUtils.formatDate(item?.paymentDate, "yyyy-MM-dd'T'HH:mm:ss", "dd/MM/yyyy"))
        } else {
            holder.setText(R.id.tvPaymentDate, "")
        }
    }
}
