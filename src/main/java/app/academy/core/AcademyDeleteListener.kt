/*
 * Handles the buttons of an academy removal confirmation dialog. Negative only closes the dialog,
 * while positive closes it and passes the academy and its list position to
 * MainActivity.removeAcademy.
 */
package app.academy.core

import android.content.DialogInterface
import com.norvirex.academy.MainActivity
import com.norvirex.academy.model.Academy

class AcademyDeleteListener(private val activity: MainActivity, private val academy: Academy, private val position: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Any other button value, such as a neutral button, matches no branch and leaves the
        // dialog open.
        when (which) {
            DialogInterface.BUTTON_NEGATIVE -> dialog.dismiss();
            DialogInterface.BUTTON_POSITIVE -> {
                dialog.dismiss();
                MainActivity.removeAcademy(activity, academy, position)
            }
        }
    }
}
