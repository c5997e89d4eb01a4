/*
 * Handles the buttons of the delete-coach confirmation dialog. The positive button closes the
 * dialog and calls removeCoach for the stored coach. The negative button only closes it, and any
 * other button does nothing.
 */
package academy.ui.handlers

import android.content.DialogInterface
import com.norvirex.academy.activity.AddCoachActivityKt
import com.norvirex.academy.activity.removeCoach
import com.norvirex.academy.model.Coach

class CoachDeleteDialogListener(
        val activity: AddCoachActivityKt,
        val coach: Coach) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                dialog.dismiss()
                removeCoach(activity, coach)
            }
            DialogInterface.BUTTON_NEGATIVE -> dialog.dismiss()
        }
    }
}
