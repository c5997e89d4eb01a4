/*
 * Confirms deleting one batch on the batches screen and forwards the batch and its list position
 * to BatchesActivityKt.deleteBatch.
 */
package academy.ui.handlers

import android.content.DialogInterface
import com.norvirex.academy.activity.BatchesActivityKt
import com.norvirex.academy.model.Batch

/**
 * position is the batch's adapter index when the dialog was built and is passed unchanged to
 * deleteBatch.
 */
class BatchListDeleteDialogListener(private val activity : BatchesActivityKt, private val batch: Batch, private val position :Int) : DialogInterface.OnClickListener{
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (which) {
            // Only the positive button deletes. Negative just dismisses, and any other button is
            // ignored without dismissing.
            DialogInterface.BUTTON_POSITIVE -> {
                // dialog is nullable in the signature, so the !! throws if null is passed.
                dialog!!.dismiss()
                activity.deleteBatch(batch, position)
            }
            DialogInterface.BUTTON_NEGATIVE -> {
                dialog!!.dismiss()
            }
        }
    }
}
