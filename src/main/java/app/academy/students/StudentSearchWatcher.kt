/*
 * Filters the student list as the search field changes; only `afterTextChanged` does any work. A
 * trimmed query of two or more characters replaces the adapter data with students whose names
 * contain the lowercase field text. A shorter query restores the full `students` list and updates
 * the clear icon. `fragment.students` is never changed here, so it remains the source for both
 * filtering and restoring.
 */
package app.academy.students

import android.text.Editable
import android.text.TextWatcher
import android.widget.ImageView
import com.norvirex.academy.R
import com.norvirex.academy.model.AdapterInterface
import com.norvirex.academy.model.Student
import com.norvirex.android.view.EditText
import java.util.Locale

class StudentSearchWatcher(
    private val fragment: StudentListFragment
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(editable: Editable) {

        val edtSearch = fragment.requireView().findViewById<EditText>(R.id.edtSearch)
        val query = edtSearch.text.toString()

        // Filter only once the trimmed query has at least two characters
        if (query.trim { it <= ' ' }.length >= 2) {

            // Example: "ab" filters. "a" or "  a " restores the full list, because their trimmed
            // length is under two.
            if (fragment.adapter != null) {

                // Matching uses the whole lowercase field text, not the trimmed query.
                val strSearchText = fragment.requireView().findViewById<EditText>(R.id.edtSearch)
                    .text.toString().lowercase(Locale.getDefault())

                val filteredList = ArrayList<Student>()

                // Students with a null name fail the `== true` check and are left out.
                fragment.students!!.forEach { student ->

                    if (student.name
                            ?.lowercase(Locale.getDefault())
                            ?.contains(strSearchText) == true
                    ) {
                        filteredList.add(student)
                    }
                }

                // Only the adapter's rows change; `fragment.students` keeps every student for
                // later searches.
                fragment.adapter?.setNewData(filteredList as List<AdapterInterface>)
                fragment.adapter?.notifyDataSetChanged()
            }

        } else {

            fragment.adapter?.apply {

                setNewData(fragment.students as List<AdapterInterface>)
                notifyDataSetChanged()

                // The clear icon shows as enabled for a one-character query. It switches to
                // disabled once the field is blank. Queries of two or more characters leave it as
                // it was.
                fragment.requireView().findViewById<ImageView>(R.id.imgClear)
                    .setImageResource(R.drawable.ic_clear_enabled)

                val text = fragment.requireView().findViewById<EditText>(R.id.edtSearch)
                    .text.toString()

                if (text.trim { it <= ' ' }.isEmpty()) {

                    fragment.requireView().findViewById<ImageView>(R.id.imgClear)
                        .setImageResource(R.drawable.ic_clear_disabled)
                }
            }
        }
    }
}
