/*
 * Handles the buttons of a confirm dialog about an academy: positive dismisses the dialog and asks
 * the activity to remove the given academy, negative only dismisses it, and any other button does
 * nothing.
 */
package academy.ui.handlers

import android.content.DialogInterface
import com.norvirex.academy.activity.AddAcademyActivityKt
import com.norvirex.academy.model.Academy

class AcademyConfirmListener(val addAcademyActivity: AddAcademyActivityKt, val academy: Academy) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when(which) {
            DialogInterface.BUTTON_POSITIVE -> {
                dialog.dismiss()
                // The dialog is dismissed first, so it is already closed while the removal runs.
                AddAcademyActivityKt.removeAcademy(addAcademyActivity, academy)
            }

            DialogInterface.BUTTON_NEGATIVE -> {
                dialog.dismiss()
            }
        }
    }
}
