/*
 * Shows an AutoCompleteTextView's suggestions on every touch event. For any other view type, the
 * unchecked cast throws ClassCastException.
 */
package academy.ui.handlers

import android.view.MotionEvent
import android.view.View
import android.widget.AutoCompleteTextView

class AddStudentDropDownTouchListener : View.OnTouchListener {
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        (view as AutoCompleteTextView).showDropDown()
        // Returning false leaves the touch unconsumed, so normal field handling still runs.
        return false
    }
}
