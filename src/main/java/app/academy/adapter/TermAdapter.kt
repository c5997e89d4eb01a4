/*
 * Shows each Term as a read-only form row: the delete control and spinner are hidden, the inputs
 * are dimmed, the amount is disabled, and the dates, fees, days per week, duration and batch chips
 * are filled in.
 */
package app.academy.adapter

import android.os.Handler
import com.norvirex.academy.R
import com.norvirex.academy.model.Term
import com.norvirex.android.chips.ChipsView
import com.norvirex.android.view.EditText
import com.norvirex.android.view.TextView
import app.common.AppUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class TermAdapter(layoutResId: Int, data: ArrayList<Term>) : BaseQuickAdapter<Term, BaseViewHolder>(layoutResId, data) {

    override fun convert(holder: BaseViewHolder, item: Term?) {
        holder.setVisible(R.id.tvDelete, false)

        // Views are fetched with getView and accessed with ?., so a missing view is skipped.
        val tvStartDate = holder.getView<TextView>(R.id.tvStartDate)
        val tvEndDate = holder.getView<TextView>(R.id.tvEndDate)
        val edtAmount = holder.getView<EditText>(R.id.edtAmount)
        val edtDaysPerWeek = holder.getView<EditText>(R.id.edtDaysPerWeek)
        val chipsView = holder.getView<ChipsView>(R.id.chipsImage)
        val edtFeesDuration = holder.getView<EditText>(R.id.edtFeesDuration)
        holder.setVisible(R.id.edtFeesDuration, true)
        holder.setVisible(R.id.edtSpinner, false)

        edtAmount?.isEnabled = false
        edtAmount?.alpha = 0.3f
        tvStartDate?.alpha = 0.3f
        tvEndDate?.alpha = 0.3f
        edtDaysPerWeek?.alpha = 0.3f
        chipsView?.alpha = 0.3f
        edtFeesDuration?.alpha = 0.3f


        if (item != null) {
            // Dates stored as yyyy-MM-dd'T'HH:mm:ss are shown date-only, as yyyy-MM-dd.
            tvStartDate?.text = AppUtils.formatDate(item.startDate, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd")
            tvEndDate?.text = AppUtils.formatDate(item.endDate, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd")
            edtAmount?.setText(item.totalFees)
            edtDaysPerWeek?.setText(item.daysPerWeek)
            edtFeesDuration?.setText(item.feesDuration)

            // batches must be non-null; each entry becomes one chip, in list order.
            val list = item.batches!!
            for (i in 0 until list.size) {
                chipsView?.addChip(list[i])
            }
        }

        //disable the click after added chips
        val handler = Handler()
        // A Handler built without a looper posts to the binding thread's looper, and the task runs
        // 200 ms later.
        handler.postDelayed(ChipsLockTask(chipsView), 200 /*time in millis*/)
    }
}
