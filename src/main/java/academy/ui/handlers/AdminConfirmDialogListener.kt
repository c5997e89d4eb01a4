/*
 * Answers the remove-admin confirmation dialog on the coaches or admin screen. The dialog is
 * dismissed before removeAdmin runs, so it is already closed even if removal throws, and any other
 * button leaves it open.
 */
package academy.ui.handlers

import android.content.DialogInterface
import com.norvirex.academy.activity.CoachesOrAdminActivityKt
import com.norvirex.academy.model.Admin

/**
 * Only the positive button calls removeAdmin, passing the admin and its position. Negative just
 * closes the dialog.
 */
class AdminConfirmDialogListener(val coachesActivity: CoachesOrAdminActivityKt, val admin: Admin, val position: Int) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when(which) {
            DialogInterface.BUTTON_POSITIVE -> {
                dialog.dismiss()
                coachesActivity.removeAdmin(admin, position)
            }

            DialogInterface.BUTTON_NEGATIVE -> {
                dialog.dismiss()
            }
        }
    }
}
