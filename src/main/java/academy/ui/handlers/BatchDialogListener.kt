/*
 * Handles the remove-batch confirmation dialog. The positive button closes the dialog and has the
 * activity remove the batch given at construction. The negative button only closes the dialog, and
 * any other button does nothing.
 */
package academy.ui.handlers

import android.content.DialogInterface
import com.norvirex.academy.activity.AddBatchActivityKt
import com.norvirex.academy.model.Batch

class BatchDialogListener(val activity: AddBatchActivityKt, val batch: Batch) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                dialog.dismiss()
                activity.removeBatch(batch)
            }
            DialogInterface.BUTTON_NEGATIVE -> dialog.dismiss()
        }
    }

}
