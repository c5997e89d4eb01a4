package app.academy.core

import app.common.AppUtils
import com.norvirex.academy.R
import com.norvirex.academy.model.History

class FeeHistoryAdapter(layoutId:Int,historysData: ArrayList<History>) :g.g.a.a.a.b<History, g.g.a.a.a.d>(layoutId,historysData) {
    override fun d(helper: g.g.a.a.a.d, item: History?) {
        // Reformats the server timestamp to day/month/year for display. The time of day is
        // dropped.
        var feeDate= AppUtils.formatDate(item?.feesPaidDate, "yyyy-MM-dd'T'HH:mm:ss", "dd/MM/yyyy")
        helper.f(R.id.tvPaymentDate,feeDate)
        helper.f(R.id.tvAmount,o.getString(R.string.rupees)+item?.fees)
        helper.f(R.id.tvPaymentMode,item?.modeOfPayment)
        helper.f(R.id.tvReceivedBy,item?.paymentReceiverName)
        helper.f(R.id.tvComment,item?.note)
        // The comment row is shown only when the payment has a note.
        helper.e(R.id.tvComment,!item?.note.isNullOrEmpty())

    }
}
