/*
 * Shows an AutoCompleteTextView's dropdown on any touch and returns false so the view still
 * handles the touch itself.
 */
package academy.ui.handlers

import android.view.MotionEvent
import android.view.View
import android.widget.AutoCompleteTextView

class DropDownTouchListener : View.OnTouchListener {
    override fun onTouch(view: View?, motionEvent: MotionEvent?): Boolean {
        (view as AutoCompleteTextView).showDropDown()
        return false
    }

}
