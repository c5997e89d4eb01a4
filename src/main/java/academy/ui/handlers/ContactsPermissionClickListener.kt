package academy.ui.handlers

import android.Manifest
import android.view.View
import com.norvirex.academy.R
import com.norvirex.academy.activity.AddCoachActivityKt

/**
 * Requests the contacts permission when the action button is clicked.
 */
class ContactsPermissionClickListener(val activity: AddCoachActivityKt) : View.OnClickListener {
    override fun onClick(v: View) {
        // Clicks on any view other than btnAction are ignored. The result arrives under
        // contactsRequestCode.
        if (v.id == R.id.btnAction) {
            activity.requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), activity.contactsRequestCode)
        }
    }
}
