/*
 * Filters CoachListFragment's coach list as the search text changes, and acts only in
 * afterTextChanged. When the trimmed text has two or more characters, the adapter gets a new list
 * of the coaches whose name contains the query. Below that length it gets the full list back and
 * the clear icon is updated.
 */
package app.academy.students

import android.text.Editable
import android.text.TextWatcher
import android.widget.ImageView
import com.norvirex.academy.R
import com.norvirex.academy.model.AdapterInterface
import com.norvirex.academy.model.Coach
import com.norvirex.android.view.EditText
import java.util.Locale

internal class SearchTextWatcher(private val fragment: CoachListFragment) : TextWatcher {

    override fun afterTextChanged(editable: Editable) {
        val query = fragment.requireView().findViewById<EditText>(R.id.edtSearch).text.toString()
        // The length check uses the trimmed text, so " a " counts as too short, but the match
        // below uses the untrimmed text.
        if (query.trim().length >= 2) {
            if (fragment.adapter != null) {
                val search = fragment.requireView().findViewById<EditText>(R.id.edtSearch).text.toString()
                // Both sides are lowercased with the default locale, so matching ignores case; a
                // coach without a name is matched as an empty string.
                val lower = search.lowercase(Locale.getDefault())
                val filtered = java.util.ArrayList<Coach>()
                for (coach in fragment.coaches) {
                    val name = coach.name?.lowercase(Locale.getDefault()) ?: ""
                    if (name.contains(lower)) filtered.add(coach)
                }
                fragment.adapter?.setNewData(filtered as List<AdapterInterface>)
                fragment.adapter?.notifyDataSetChanged()
            }
        } else if (fragment.adapter != null) {
            fragment.adapter?.setNewData(fragment.coaches as List<AdapterInterface>)
            fragment.adapter?.notifyDataSetChanged()

            val edt = fragment.requireView().findViewById<EditText>(R.id.edtSearch)
            // The clear icon is set to enabled, then switched to disabled when the field is blank,
            // so a one-character query leaves it enabled.
            fragment.requireView().findViewById<ImageView>(R.id.imgClear).setImageResource(R.drawable.ic_clear_enabled)
            if (edt.text.toString().trim().isEmpty()) {
                fragment.requireView().findViewById<ImageView>(R.id.imgClear)
                    .setImageResource(R.drawable.ic_clear_disabled)
            }
        }
    }

    override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
    }
}
