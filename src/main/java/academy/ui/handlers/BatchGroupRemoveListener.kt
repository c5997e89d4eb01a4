/*
 * Confirms removal of one group on the add-batch screen. The positive button removes the item at
 * the stored position from the group adapter's data and refreshes the list. The negative button
 * only closes the dialog.
 */
package academy.ui.handlers

import android.content.DialogInterface
import android.view.View
import android.widget.LinearLayout
import com.norvirex.academy.R
import com.norvirex.academy.activity.AddBatchActivityKt

class BatchGroupRemoveListener(val activity: AddBatchActivityKt, val position: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                dialog.dismiss()
                if (activity.groupAdapter != null && activity.groupAdapter!!.data != null) {
                    activity.groupAdapter!!.data!!.removeAt(position)
                }
                // While items remain, only the removed row is notified. Once the data is empty,
                // the whole data set is refreshed instead.
                if (activity.groupAdapter != null && activity.groupAdapter!!.data != null && activity.groupAdapter!!.data!!.size > 0) {
                    activity.groupAdapter?.notifyItemRemoved(position)
                } else {
                    activity.groupAdapter?.notifyDataSetChanged()
                }
                // When the activity's group list is null or empty, the add-group and coach
                // sections are shown again and the group section is hidden. This is the reverse of
                // what BatchDetailsCallback does when groups load.
                if (activity.groups == null || (activity.groups?.isEmpty() ?: true)) {
                    activity.findViewById<LinearLayout>(R.id.lnrGroupView).visibility = View.GONE
                    activity.findViewById<LinearLayout>(R.id.lnrAddGroupView).visibility = View.VISIBLE
                    activity.findViewById<LinearLayout>(R.id.lnrCoachView).visibility = View.VISIBLE
                }
            }
            DialogInterface.BUTTON_NEGATIVE -> dialog.dismiss()
        }
    }

}
