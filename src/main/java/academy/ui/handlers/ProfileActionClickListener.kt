/*
 * On any click, whatever view was clicked, opens the photo picker for CompleteProfileActivity.
 */
package academy.ui.handlers

import android.view.View
import com.norvirex.academy.activity.CompleteProfileActivity

class ProfileActionClickListener(val activity: CompleteProfileActivity) : View.OnClickListener {

    override fun onClick(view: View?) {
        CompleteProfileActivity.openPhotoPicker(activity)
    }
}
