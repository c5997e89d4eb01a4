/*
 * Orders FilterModel by name, case-sensitive; null models or names throw.
 */
package app.filter.ui

import com.norvirex.academy.model.FilterModel

object FilterNameComparator : Comparator<FilterModel> {
    override fun compare(first: FilterModel?, second: FilterModel?): Int {
        return first!!.name!!.compareTo(second!!.name!!)
    }
}
