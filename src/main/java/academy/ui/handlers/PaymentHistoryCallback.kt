/*
 * Fills the payment history screen from the server reply to a student payment-history request. The
 * reply's JSON is parsed with Gson into PaymentHistoryData and stored on the host. The total due
 * is then shown, and the history list is either hidden or bound to a new FeeHistoryAdapter. On an
 * error the callback only logs, so the screen keeps its current state.
 */
package academy.ui.handlers

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.academy.core.FeeHistoryAdapter
import com.norvirex.academy.R
import com.norvirex.academy.activity.PaymentHistoryActivityKt
import com.norvirex.academy.api.CallbackAdapter
import com.norvirex.academy.api.response.BaseResponse
import com.norvirex.academy.api.response.ErrorResponse
import com.norvirex.academy.model.PaymentHistoryData
import com.google.gson.Gson
import com.orhanobut.logger.Logger
import org.json.JSONException

class PaymentHistoryCallback(private val activity: PaymentHistoryActivityKt) : CallbackAdapter() {
    override fun onApiResponse(error: ErrorResponse?, response: BaseResponse?) {
        if (error != null) {
            Logger.d("getStudentPaymentHistory err $error")
            return
        }
        val json = response?.jsonObject
        Logger.d("getStudentPaymentHistory JSON $json")
        try {
            val gson = Gson()
            // If the response or its jsonObject is null, json.toString() gives "null" and Gson
            // returns null, so both due fields below fall back to 0.
            activity.paymentHistoryData = gson.fromJson(json.toString(), PaymentHistoryData::class.java)
            // The total due is the current term due plus the previous term due, with each counted
            // as 0 when missing. For example, 1200 and 300 give a label of the rupee string
            // followed by 1500.
            activity.findViewById<TextView>(R.id.tvTotalDue).text =
                    activity.getString(R.string.rupees) +
                            (((activity.paymentHistoryData?.currentTermDue ?: 0) + (activity.paymentHistoryData?.previousTermDue ?: 0)).toString())
            val history = activity.paymentHistoryData?.history
            // A missing or empty history hides the list section and returns before any adapter is
            // created. Any adapter assigned on an earlier reply stays on the host and on the
            // RecyclerView.
            if (history.isNullOrEmpty()) {
                activity.findViewById<LinearLayout>(R.id.lnrHistory).visibility = View.GONE
                return
            }

            activity.findViewById<LinearLayout>(R.id.lnrHistory).visibility = View.VISIBLE

            // The history was checked as non-empty above, so the !! holds unless
            // paymentHistoryData changes in between.
            activity.adapter = FeeHistoryAdapter(R.layout.raw_payment_history, activity.paymentHistoryData?.history!!)
            activity.findViewById<RecyclerView>(R.id.rvHistory).adapter = activity.adapter

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
