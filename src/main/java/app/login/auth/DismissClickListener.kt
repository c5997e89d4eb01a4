/*
 * Dialog button listener, shared as a single object, that dismisses the dialog only on the
 * positive button and ignores every other button.
 */
package app.login.auth

import android.content.DialogInterface

object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            dialog.dismiss()
        }
    }

}
