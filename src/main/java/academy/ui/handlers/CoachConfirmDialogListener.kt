/*
 * Handles the buttons of a remove-coach confirmation. Positive dismisses the dialog and asks
 * CoachesOrAdminActivityKt to remove the given coach at its position. Negative only dismisses, and
 * any other button does nothing.
 */
package academy.ui.handlers

import android.content.DialogInterface
import com.norvirex.academy.activity.CoachesOrAdminActivityKt
import com.norvirex.academy.model.Coach

class CoachConfirmDialogListener(val activity: CoachesOrAdminActivityKt, val coach: Coach,
                                 val position: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                dialog!!.dismiss()
                activity.removeCoach(coach, position)
            }
            DialogInterface.BUTTON_NEGATIVE -> {
                dialog!!.dismiss()
            }
        }
    }
}
