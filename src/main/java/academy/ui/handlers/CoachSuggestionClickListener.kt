/*
 * Adds the coach at the clicked suggestion position in coachAdapter as a chip in the chipsInput
 * view; if coachAdapter is null, null is passed to addChip instead.
 */
package academy.ui.handlers

import android.view.View
import android.widget.AdapterView
import com.norvirex.academy.R
import com.norvirex.academy.activity.AddBatchActivityKt
import com.norvirex.academy.model.Coach
import com.norvirex.android.chips.ChipsView

class CoachSuggestionClickListener(val activity: AddBatchActivityKt) : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        val chipsView = activity.findViewById<ChipsView>(R.id.chipsInput)
        chipsView.addChip(activity.coachAdapter?.getItem(position) as Coach?)
    }
}
