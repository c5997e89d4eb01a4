/*
 * When a suggestion in the chips input's dropdown is tapped, adds the adapter item at that
 * position as a chip in the activity's chipsInput view, then requests focus on that view's text
 * field, passing the field's current text length.
 */
package academy.ui.handlers

import android.view.View
import android.widget.AdapterView
import com.norvirex.academy.R
import com.norvirex.academy.activity.AddGroupActivityKt
import app.academy.adapter.CoachAdapter
import com.norvirex.android.chips.ChipsView

class ChipsItemClickListener(private val activity: AddGroupActivityKt, private val suggestionAdapter: CoachAdapter) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        // The ChipsView is looked up by id on each call instead of being held as a field.
        activity.findViewById<ChipsView>(R.id.chipsInput).addChip(suggestionAdapter.getItem(position));
        activity.findViewById<ChipsView>(R.id.chipsInput).editText.requestFocus(activity.findViewById<ChipsView>(R.id.chipsInput).editText.text.length)
    }
}
