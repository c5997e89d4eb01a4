/*
 * Handles clicks in the attendance screen's batch list. The edit icon opens AddBatchActivityKt for
 * a result, passing the academy and the batch. The delete icon asks for confirmation through
 * BatchDeleteDialogListener, which later removes the batch at that position. A plain row click
 * opens BatchWiseStudentsActivityKt in attendance mode.
 */
package academy.ui.handlers

import android.content.Intent
import android.view.View
import app.common.AppUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.academy.R
import com.norvirex.academy.activity.AddBatchActivityKt
import com.norvirex.academy.activity.AttendanceActivityKt
import com.norvirex.academy.activity.BatchWiseStudentsActivityKt
import com.norvirex.academy.model.Batch

class AttendanceBatchClickListener(val activity: AttendanceActivityKt) :
        OnItemClickListener() {

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The batch is read from activity.batchAdapter's data rather than the adapter argument, so
        // position must index that list.
        val batchDetails = activity.batchAdapter!!.data.get(position) as Batch
        if (view.id == R.id.ivEdit) {
            val batchIntent = Intent(activity, AddBatchActivityKt::class.java)
            batchIntent.putExtra("extraAcademyDetails", activity.academy)
            batchIntent.putExtra("extraBatchDetails", batchDetails)
            // The edit screen's result returns under activity.addBatchRequestCode.
            activity.startActivityForResult(batchIntent, activity.addBatchRequestCode)
            AppUtils.setActivityTransition(activity, true)
        } else if (view.id == R.id.ivDelete) {
            // The row position travels with the batch so the later removal can drop that same row.
            val listener = BatchDeleteDialogListener(activity, batchDetails, position)
            AppUtils.showAlertDialog(activity, activity.getString(R.string.delete),
                    activity.getString(R.string.delete_batch_msg), activity.getString(
                    R.string.delete), activity.getString(R.string.btn_cancel),
                    listener, true)
        }
    }

    override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val batchDetails = activity.batchAdapter!!.data.get(position) as Batch
        val intent = Intent(activity, BatchWiseStudentsActivityKt::class.java)
        intent.putExtra("extraAcademyDetails", activity.academy)
        intent.putExtra("extraIsAttendanceFlow", true)
        // The activity's isFirstLoad value is passed as the take-or-view-attendance flag.
        intent.putExtra("extraIsTakeOrViewAttendance", activity.isFirstLoad)
        intent.putExtra("extraBatchDetails", batchDetails)
        activity.startActivity(intent)
        AppUtils.setActivityTransition(activity, true)
    }
}
