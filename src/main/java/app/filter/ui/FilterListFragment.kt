/*
 * One tab of a filter screen: it reads the tab type and tab index from its arguments, takes the
 * matching list from the host FilterActivity, moves checked items to the top, and shows the list
 * in an index fast-scroll RecyclerView through a multi-select FilterAdapter. The list is reordered
 * in place and is the same object the activity holds, so toggling a row writes isCheck straight
 * into the activity's data. On setup and after each toggle, the activity's tab icon is set from
 * whether any id is selected. onCreateView must inflate the layout before onActivityCreated looks
 * up its views.
 */
package app.filter.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import app.common.AppUtils
import com.norvirex.academy.R
import com.norvirex.academy.filter.FilterActivity
import com.norvirex.academy.model.FilterModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import `in`.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView

class FilterListFragment : Fragment() {
    var adapter: FilterAdapter? = null
    /**
     * Tab index, passed back to FilterActivity.updateTabIcon.
     */
    var position = 0
    var filterType: FilterTabType? = null
    /**
     * After onActivityCreated this is the same list object the activity holds for this tab.
     */
    var filterItems = arrayListOf<FilterModel>()
    /**
     * The message, image and detail views are only touched when show is true.
     */
    fun showEmptyView(show: Boolean, message: String) {
        if (!show) {
            requireView().findViewById<View>(R.id.viewEmpty).visibility = View.GONE
        } else {
            requireView().findViewById<View>(R.id.viewEmpty).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.ivEmptyViewImage).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.ivEmptyViewImage)
                .setImageResource(R.drawable.batches_icon)
            requireView().findViewById<TextView>(R.id.tvEmptyViewTitle).text = message
            requireView().findViewById<TextView>(R.id.tvEmptyViewDetail).visibility = View.GONE
        }
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<IndexFastScrollRecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(activity)
        // Throws if there are no arguments or the host is not a FilterActivity.
        filterType = arguments!!.getSerializable("filterType") as FilterTabType
        position = arguments!!.getInt("position")
        filterItems = arrayListOf()

        when (filterType) {
            FilterTabType.BATCH -> {
                val batchFilterList = (activity as FilterActivity).batchDetails
                // A null or empty list is replaced by a new empty list in the activity, so the
                // fragment and activity still share one list.
                if (batchFilterList != null && batchFilterList.isNotEmpty()) {
                    batchFilterList.sortWith(FilterNameComparator)

                    // Move checked items to the top, each part sorted by name
                    val checkedList = arrayListOf<FilterModel>()

                    // The loop walks backward so removeAt(i) only shifts items already visited;
                    // e.g. [A✓, B, C✓] gives checkedList [C, A] and leaves [B].
                    var i = batchFilterList.size

                    while (--i >= 0) {
                        if (batchFilterList[i].isCheck) {
                            checkedList.add(batchFilterList[i])
                            batchFilterList.removeAt(i)
                        }
                    }

                    // The backward walk collects checked items in reverse, so they are sorted
                    // again: [C, A] becomes [A, C], and adding the unchecked ones gives [A, C, B].
                    checkedList.sortWith(FilterNameComparator)

                    checkedList.addAll(batchFilterList)

                    // Clearing and refilling keeps the same list object, so the activity sees the
                    // new order.
                    batchFilterList.clear()
                    batchFilterList.addAll(checkedList)

                    filterItems = batchFilterList
                } else {
                    (activity as FilterActivity).batchDetails = arrayListOf()
                    filterItems = (activity as FilterActivity).batchDetails!!
                }
            }
            // Same steps as the batch tab, on the fees list.
            FilterTabType.FEES -> {
                val feesFilterList = (activity as FilterActivity).feesDetails
                if (feesFilterList != null && feesFilterList.isNotEmpty()) {
                    feesFilterList.sortWith(FilterNameComparator)

                    // Move checked items to the top, each part sorted by name
                    val checkedList = arrayListOf<FilterModel>()

                    var i = feesFilterList.size

                    while (--i >= 0) {
                        if (feesFilterList[i].isCheck) {
                            checkedList.add(feesFilterList[i])
                            feesFilterList.removeAt(i)
                        }
                    }

                    checkedList.sortWith(FilterNameComparator)

                    checkedList.addAll(feesFilterList)

                    feesFilterList.clear()
                    feesFilterList.addAll(checkedList)

                    filterItems = feesFilterList
                } else {
                    (activity as FilterActivity).feesDetails = arrayListOf()
                    filterItems = (activity as FilterActivity).feesDetails!!
                }
            }
            // Same steps as the batch tab, on the coach list.
            FilterTabType.COACH -> {
                val coachFilterList = (activity as FilterActivity).coachDetails
                if (coachFilterList != null && coachFilterList.isNotEmpty()) {
                    coachFilterList.sortWith(FilterNameComparator)

                    // Move checked items to the top, each part sorted by name
                    val checkedList = arrayListOf<FilterModel>()

                    var i = coachFilterList.size

                    while (--i >= 0) {
                        if (coachFilterList[i].isCheck) {
                            checkedList.add(coachFilterList[i])
                            coachFilterList.removeAt(i)
                        }
                    }

                    checkedList.sortWith(FilterNameComparator)

                    checkedList.addAll(coachFilterList)

                    coachFilterList.clear()
                    coachFilterList.addAll(checkedList)

                    filterItems = coachFilterList
                } else {
                    (activity as FilterActivity).coachDetails = arrayListOf()
                    filterItems = (activity as FilterActivity).coachDetails!!
                }
            }
            // Same steps as the batch tab, on the groups list.
            FilterTabType.GROUP -> {
                val groupFilterTab = (activity as FilterActivity).groupsDetails
                if (groupFilterTab != null && groupFilterTab.isNotEmpty()) {
                    groupFilterTab.sortWith(FilterNameComparator)

                    // Move checked items to the top, each part sorted by name
                    val checkedList = arrayListOf<FilterModel>()

                    var i = groupFilterTab.size

                    while (--i >= 0) {
                        if (groupFilterTab[i].isCheck) {
                            checkedList.add(groupFilterTab[i])
                            groupFilterTab.removeAt(i)
                        }
                    }

                    checkedList.sortWith(FilterNameComparator)

                    checkedList.addAll(groupFilterTab)

                    groupFilterTab.clear()
                    groupFilterTab.addAll(checkedList)

                    filterItems = groupFilterTab
                } else {
                    (activity as FilterActivity).groupsDetails = arrayListOf()
                    filterItems = (activity as FilterActivity).groupsDetails!!
                }
            }
            else -> {}
        }


        // An empty tab hides the index bar, shows the no-data message and turns the tab icon off.
        if (filterItems.size == 0) {
            requireView().findViewById<IndexFastScrollRecyclerView>(R.id.recyclerView)
                .setIndexBarVisibility(false)
            showEmptyView(true, getString(R.string.error_no_data_found))
            (activity as FilterActivity).updateTabIcon(position, false)
        }

        if (filterItems.size > 0) {
            showEmptyView(false, "")
            requireView().findViewById<IndexFastScrollRecyclerView>(R.id.recyclerView)
                .visibility = View.VISIBLE
            // multiSelect is true, so each row's check comes from isCheck, not selectedPosition.
            adapter = FilterAdapter(
                activity!!,
                R.layout.raw_filter,
                filterItems,
                true
            )
            requireView().findViewById<IndexFastScrollRecyclerView>(R.id.recyclerView)
                .setIndexbarHighLateTextColor(getString(R.string.bar_highlate_text_color))
            requireView().findViewById<IndexFastScrollRecyclerView>(R.id.recyclerView)
                .setIndexBarHighLateTextVisibility(true)
            requireView().findViewById<IndexFastScrollRecyclerView>(R.id.recyclerView)
                .setIndexBarTextColor(getString(R.string.bar_text_color))
            requireView().findViewById<IndexFastScrollRecyclerView>(R.id.recyclerView)
                .setIndexBarColor(getString(R.string.index_bar_color))

            // Lists under 25 items get no index bar, e.g. 24 items show none and 25 show one.
            if (filterItems.size < 25) {
                requireView().findViewById<IndexFastScrollRecyclerView>(R.id.recyclerView)
                    .setIndexBarVisibility(false)
            }

            requireView().findViewById<IndexFastScrollRecyclerView>(R.id.recyclerView)
                .adapter = adapter

            // The adapter library's click listener is added as an item touch listener;
            // clickedPosition indexes the adapter data.
            requireView().findViewById<IndexFastScrollRecyclerView>(R.id.recyclerView)
                .addOnItemTouchListener(object : OnItemClickListener() {
                    override fun onSimpleItemClick(
                        quickAdapter: BaseQuickAdapter<*, *>,
                        view: View,
                        clickedPosition: Int,
                    ) {
                        // Flips the check on the shared model, so the activity's list changes too.
                        adapter!!.data[clickedPosition].isCheck =
                            !adapter!!.data[clickedPosition].isCheck

                        // selectedPosition only affects single-select drawing and does not change
                        // what this multi-select adapter shows.
                        adapter!!.selectedPosition = clickedPosition

                        // A full rebind redraws every row's check state.
                        adapter!!.notifyDataSetChanged()

                        (activity as FilterActivity).updateTabIcon(position, !AppUtils.isEmpty(adapter!!.selectedIds))
                    }
                })

            (activity as FilterActivity).updateTabIcon(position, !AppUtils.isEmpty(adapter!!.selectedIds))
        }
    }

    /**
     * Inflates the layout that holds the recyclerView and empty-view ids looked up in
     * onActivityCreated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.filter_fragment, container, false)
    }
}
