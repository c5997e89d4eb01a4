/*
 * Shows the end-date row lnrEndDate only while the spinner's first entry, position 0, is selected.
 * Any other entry hides it with GONE, so it takes no layout space.
 */
package academy.ui.handlers

import android.view.View
import android.widget.LinearLayout
import com.norvirex.academy.R
import com.norvirex.academy.activity.AddStudentActivityKt
import com.norvirex.android.spinner.MaterialSpinner

class EndDateVisibilityListener<T>(val activity: AddStudentActivityKt) : MaterialSpinner.OnItemSelectedListener<Any> {
    override fun onItemSelected(materialSpinner: MaterialSpinner?, position: Int, id: Long, item: Any?) {
        if (position == 0) {
            activity.findViewById<LinearLayout>(R.id.lnrEndDate).visibility = View.VISIBLE
        } else {
            activity.findViewById<LinearLayout>(R.id.lnrEndDate).visibility = View.GONE
        }
    }
}
