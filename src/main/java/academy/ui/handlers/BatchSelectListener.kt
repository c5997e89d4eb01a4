/*
 * When a batch suggestion is tapped in the add-student screen, adds that batch as a chip to
 * chipsBatches and then asks for focus on the chip field's edit text again.
 */
package academy.ui.handlers

import android.view.View
import android.widget.AdapterView
import com.norvirex.academy.R
import com.norvirex.academy.activity.AddStudentActivityKt
import com.norvirex.academy.model.Batch
import com.norvirex.android.chips.ChipsView

class BatchSelectListener(val addStudentActivity: AddStudentActivityKt) : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        // isPhotoSelected is set true on every pick, as the code stands.
        addStudentActivity.isPhotoSelected = true
        // The picked item is cast to Batch?, so a null adapter passes null to addChip.
        addStudentActivity.findViewById<ChipsView>(R.id.chipsBatches).addChip(addStudentActivity.batchSuggestionAdapter?.getItem(position) as Batch?)
        addStudentActivity.findViewById<ChipsView>(R.id.chipsBatches).editText.requestFocus(addStudentActivity.findViewById<ChipsView>(R.id.chipsBatches).editText.text.length)
    }

}
