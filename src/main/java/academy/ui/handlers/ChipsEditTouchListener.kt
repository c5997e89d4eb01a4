/*
 * Opens the suggestion drop-down of a ChipsEditText on every touch, and returns false so the
 * view's own touch handling, such as focus and cursor placement, still runs.
 */
package academy.ui.handlers

import android.view.MotionEvent
import android.view.View
import com.norvirex.android.chips.views.ChipsEditText

class ChipsEditTouchListener : View.OnTouchListener {
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        (view as ChipsEditText).showDropDown()
        return false
    }
}
