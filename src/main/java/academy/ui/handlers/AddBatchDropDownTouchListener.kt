/*
 * Opens an AutoCompleteTextView's suggestion list on every touch event, including moves and lifts,
 * not only the first press.
 */
package academy.ui.handlers

import android.view.MotionEvent
import android.view.View
import android.widget.AutoCompleteTextView

class AddBatchDropDownTouchListener : View.OnTouchListener {

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        (v as AutoCompleteTextView).showDropDown()
        // Returning false leaves the touch unconsumed, so normal focus and cursor handling still
        // run.
        return false
    }
}
