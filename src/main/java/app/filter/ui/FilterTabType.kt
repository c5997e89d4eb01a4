/*
 * Four fixed constants; a tab reads one to choose its list.
 */
package app.filter.ui

/**
 * The kind of list a FilterListFragment tab shows; FilterActivity passes it in the "filterType" argument.
 */
enum class FilterTabType {
    BATCH, FEES, COACH, GROUP
}
