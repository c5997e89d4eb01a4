/*
 * Shows FilterModel rows as a list with a check mark and acts as a SectionIndexer, so a
 * fast-scroll index bar can jump to the first name for each leading letter. In multi-select mode a
 * row's check comes from item.isCheck; otherwise only the row at selectedPosition is checked.
 * getSections rebuilds sectionPositions, so it must run before getPositionForSection, and the two
 * lists stay index-aligned. selectedIds reads the adapter data to build the checked ids.
 */
package app.filter.ui

import android.content.Context
import android.widget.SectionIndexer
import com.norvirex.academy.R
import com.norvirex.academy.model.FilterModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import java.util.Locale

class FilterAdapter(
    context: Context,
    layoutResId: Int,
    val items: ArrayList<FilterModel>,
    private var multiSelect: Boolean
) : BaseQuickAdapter<FilterModel, BaseViewHolder>(layoutResId, items), SectionIndexer {
    /**
     * Index of the first item for each section, filled by getSections; null until then, so
     * getPositionForSection throws if called first.
     */
    private var sectionPositions: ArrayList<Int>? = null
    var selectedPosition = 0
    var showCheckIcon = true
    override fun convert(holder: BaseViewHolder, item: FilterModel) {
        holder.setText(R.id.txtFilterTitle, item.name)

        if (multiSelect) {
            if (item.isCheck) {
                holder.setChecked(R.id.txtFilterCheck, true)
            } else {
                holder.setChecked(R.id.txtFilterCheck, false)
            }
        } else {
            // Single-select compares the row's adapter position, so the check follows the row
            // position, not the item.
            if (selectedPosition == holder.getAdapterPosition()) {
                holder.setChecked(R.id.txtFilterCheck, true)
            } else {
                holder.setChecked(R.id.txtFilterCheck, false)
            }
        }

        if (showCheckIcon) {
            holder.setVisible(R.id.txtFilterCheck, true)

        }else{
            holder.setVisible(R.id.txtFilterCheck, false)
        }
    }

    override fun getSections(): Array<String> {
        val sections: MutableList<String> = ArrayList(26)
        sectionPositions = ArrayList(26)
        for (i in items.indices) {
            // A null name throws here; an empty name adds no section.
            if (items.get(i).name!!.isNotEmpty()) {
                // Section letter is the upper-cased first character of the name
                val section = items.get(i).name!![0].toString().uppercase(Locale.getDefault())
                // Sections follow list order, so on a sorted list names Apple, avocado, Banana
                // give sections A, B at positions 0 and 2.
                if (!sections.contains(section)) {
                    sections.add(section)
                    sectionPositions!!.add(i)
                }
            }
        }
        return sections.toTypedArray()
    }

    override fun getPositionForSection(sectionIndex: Int): Int {
        return sectionPositions!![sectionIndex]
    }

    override fun getSectionForPosition(position: Int): Int {
        // Every position reports section 0.
        return 0
    }

    // Comma-separated ids of the checked items, or "" when none is checked
    val selectedIds: String
        get() {
            val sb = StringBuilder()
            for (i in data.indices) {
                if (data.get(i).isCheck) {
                    sb.append("" + data.get(i).id)
                    sb.append(",")
                }
            }
            // Nothing was appended, so there is no trailing comma to drop.
            if (sb.toString().trim { it <= ' ' }.isEmpty()) {
                return ""
            }
            // Drops the trailing comma, e.g. "3,7," becomes "3,7".
            sb.replace(sb.length - 1, sb.length, "")
            return sb.toString()
        }
}
