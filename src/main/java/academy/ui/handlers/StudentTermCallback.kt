/*
 * Handles the reply to the end-student-term request for AddStudentActivityKt. On error it shows
 * the message and closes the loading dialog. On success it appends the activity's term to
 * extraTerms and creates or refreshes the term list in rvTerms. It then empties the batch chips
 * and the total-fees field, hides the add-another-term link and closes the loading dialog last.
 */
package academy.ui.handlers

import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.academy.adapter.TermAdapter
import app.common.AppUtils
import com.norvirex.academy.R
import com.norvirex.academy.activity.AddStudentActivityKt
import com.norvirex.academy.api.CallbackAdapter
import com.norvirex.academy.api.response.BaseResponse
import com.norvirex.academy.api.response.ErrorResponse
import com.norvirex.android.chips.ChipsView
import com.norvirex.android.view.EditText
import com.norvirex.android.view.TextView
import com.orhanobut.logger.Logger

class StudentTermCallback(val activity: AddStudentActivityKt) : CallbackAdapter() {

    override fun onApiResponse(errorResponse: ErrorResponse?, baseResponse: BaseResponse?) {
        if (errorResponse != null) {
            Logger.d("err $errorResponse")
            AppUtils.showToast(activity, errorResponse.message, Toast.LENGTH_LONG, false)
            AppUtils.dismissDialog(activity.loadingDialog)
            return
        }
        Logger.d("endStudentTerm " + baseResponse!!.data.toString())
        // If extraTerms is null the term is not added, but creating the adapter below still needs
        // extraTerms to be non-null.
        if (activity.extraTerms != null)
            activity.extraTerms!!.add(activity.term!!)
        // The adapter is built and bound to rvTerms only on the first successful reply; after
        // that, each reply just calls notifyDataSetChanged.
        if (activity.termAdapter == null) {
            activity.termAdapter = TermAdapter(R.layout.raw_student_term, activity.extraTerms!!)
            val rvTerms = activity.findViewById<RecyclerView>(R.id.rvTerms)
            rvTerms.adapter = activity.termAdapter
        } else {
            activity.termAdapter!!.notifyDataSetChanged()
        }
        // term and its batches must both be non-null here. The chips are cleared once per batch,
        // so an empty batches list leaves them untouched.
        activity.term?.batches!!.let {
            for (i in 0 until it.size) {
                val chips = activity.findViewById<ChipsView>(R.id.chipsBatches)
                chips.chips.clear()
                chips.onChipsChanged(true)
            }
        }
        activity.findViewById<EditText>(R.id.edtTotalFees).setText("")
        val tvAddAnotherTerm = activity.findViewById<TextView>(R.id.tvAddAnotherTerm)
        tvAddAnotherTerm.visibility = View.GONE
        AppUtils.dismissDialog(activity.loadingDialog)

    }
}
