/*
 * Serves as the click listener of the end-term confirmation dialog on the add-student screen. The
 * dialog is dismissed before endStudentTerm runs, and other buttons are ignored.
 */
package academy.ui.handlers

import android.content.DialogInterface
import com.norvirex.academy.activity.AddStudentActivityKt

/**
 * Confirms ending a student's term. The positive button ends it and the negative button only
 * closes the dialog.
 */
class EndTermDialogListener(val activity: AddStudentActivityKt) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                dialog.dismiss()
                activity.endStudentTerm()
            }
            DialogInterface.BUTTON_NEGATIVE -> dialog.dismiss()
        }
    }
}
