/*
 * Handles the buttons of the delete-admin confirmation dialog. The positive button closes the
 * dialog and calls removeAdmin for the stored admin. The negative button only closes it, and any
 * other button does nothing.
 */
package academy.ui.handlers

import android.content.DialogInterface
import com.norvirex.academy.activity.AddCoachActivityKt
import com.norvirex.academy.activity.removeAdmin
import com.norvirex.academy.model.Admin

class AdminDeleteDialogListener(
        val activity: AddCoachActivityKt,
        val admin: Admin) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                dialog.dismiss()
                removeAdmin(activity, admin)
            }
            DialogInterface.BUTTON_NEGATIVE -> dialog.dismiss()
        }
    }
}
