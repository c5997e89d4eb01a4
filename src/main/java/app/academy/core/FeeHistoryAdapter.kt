/*
 * Binds one fee payment record into each list row. The paid date is reparsed from a
 * yyyy-MM-dd'T'HH:mm:ss timestamp into dd/MM/yyyy, and the amount gets the rupees string as a
 * prefix. Payment mode, receiver and note are shown as plain text.
 */
package app.academy.core

import app.common.AppUtils
import com.norvirex.academy.R
import com.norvirex.academy.model.History
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class FeeHistoryAdapter(layoutId:Int,histories: ArrayList<History>) :BaseQuickAdapter<History, BaseViewHolder>(layoutId,histories) {
    override fun convert(helper: BaseViewHolder, item: History?) {
        var feeDate= AppUtils.formatDate(item?.feesPaidDate, "yyyy-MM-dd'T'HH:mm:ss", "dd/MM/yyyy")
        helper.setText(R.id.tvPaymentDate,feeDate)
        helper.setText(R.id.tvAmount,mContext.getString(R.string.rupees)+item?.fees)
        helper.setText(R.id.tvPaymentMode,item?.modeOfPayment)
        helper.setText(R.id.tvReceivedBy,item?.paymentReceiverName)
        helper.setText(R.id.tvComment,item?.note)
        // A null or empty note hides the comment view.
        helper.setVisible(R.id.tvComment,!item?.note.isNullOrEmpty())

    }
}
