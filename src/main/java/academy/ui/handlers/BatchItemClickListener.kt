/*
 * Routes taps in the batch list. A row tap opens that batch's student list, the edit icon opens
 * the batch editor, and the delete icon shows a confirmation whose handler gets the batch and its
 * position. Both screens get the academy and batch as extras and are started with the same
 * requestCodeAddBatch.
 */
package academy.ui.handlers

import android.content.Intent
import android.view.View
import com.norvirex.academy.R
import com.norvirex.academy.activity.AddBatchActivityKt
import com.norvirex.academy.activity.BatchWiseStudentsActivityKt
import com.norvirex.academy.activity.BatchesActivityKt
import com.norvirex.academy.model.Batch
import app.common.AppUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

class BatchItemClickListener(private val activity: BatchesActivityKt) : OnItemClickListener() {
    override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Reads the item from the activity's adapter, not the parameter; position must index its
        // data, and a null adapter throws.
        val batch = activity.adapter?.data!![position] as Batch
        val intent = Intent(activity, BatchWiseStudentsActivityKt::class.java)
        intent.putExtra("extraAcademyDetails", activity.academy)
        intent.putExtra("extraBatchDetails", batch)
        activity.startActivityForResult(intent, activity.requestCodeAddBatch)
        AppUtils.setActivityTransition(activity, true)
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
        // The batch is looked up before the view id is checked, so any child click needs a valid
        // position.
        val batch = activity.adapter?.data!![position] as Batch
        if (view.id == R.id.ivEdit) {
            val intent = Intent(activity, AddBatchActivityKt::class.java)
            intent.putExtra("extraAcademyDetails", activity.academy)
            intent.putExtra("extraBatchDetails", batch)
            activity.startActivityForResult(intent, activity.requestCodeAddBatch)
            AppUtils.setActivityTransition(activity, true)
        } else if (view.id == R.id.ivDelete) {
            // The final argument is passed as true; the delete itself is left to
            // BatchListDeleteDialogListener.
            AppUtils.showAlertDialog(
                activity, activity.getString(R.string.delete), activity.getString(R.string.delete_batch_msg), activity.getString(R.string.delete), activity.getString(R.string.btn_cancel),
                BatchListDeleteDialogListener(activity, batch, position), true)
        }
    }
}
