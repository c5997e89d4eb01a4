/*
 * Handles the buttons of the delete-batch confirmation dialog. The positive button closes the
 * dialog and calls removeBatch with the stored batch and row position. The negative button only
 * closes it.
 */
package academy.ui.handlers

import android.content.DialogInterface
import com.norvirex.academy.activity.AttendanceActivityKt
import com.norvirex.academy.model.Batch

class BatchDeleteDialogListener(
        val activity: AttendanceActivityKt,
        val batch: Batch,
        val position: Int) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                dialog.dismiss()
                activity.removeBatch(batch, position)
            }

            DialogInterface.BUTTON_NEGATIVE -> dialog.dismiss()
        }
    }
}
