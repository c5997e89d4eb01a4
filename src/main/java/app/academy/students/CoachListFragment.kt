/*
 * Shows the coaches of one academy batch in a three-column grid, loaded page by page from
 * getCoachesList. It works either as a plain list with done and edit buttons or, in the attendance
 * flow, with a date, a present count and select-all. Swipe refresh, a date pick, a filter result
 * and load-more all fetch through loadCoaches: reset true replaces the rows and false appends a
 * page. lastResponse, hasLoaded and loadingMore together decide whether a further page may be
 * requested. Filters chosen in FilterActivity come back through onActivityResult and are turned
 * into comma-joined id strings for the request. After a non-empty load, one-time guides for
 * attendance and then the filter icon are shown, with PreferenceStore flags recording that each
 * was shown.
 */
package app.academy.students

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.academy.adapter.PersonAdapter
import app.common.AppUtils
import app.common.DateTimePicker
import app.common.PreferenceStore
import app.showcase.OnShowcaseClickListener
import app.showcase.ShowcaseView

import com.norvirex.academy.NorviRex
import com.norvirex.academy.R
import com.norvirex.academy.api.ApiCallManager
import com.norvirex.academy.api.CallbackAdapter
import com.norvirex.academy.api.response.BaseResponse
import com.norvirex.academy.api.response.ErrorResponse
import com.norvirex.academy.filter.FilterActivity
import com.norvirex.academy.model.AdapterInterface
import com.norvirex.academy.model.Academy
import com.norvirex.academy.model.Batch
import com.norvirex.academy.model.Coach
import com.norvirex.academy.model.FilterModel
import com.norvirex.android.view.TextView

import com.google.gson.Gson
import com.orhanobut.logger.Logger

import kotlinx.android.synthetic.main.activity_list.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import academy.ui.handlers.AttendanceClickListener
import com.chad.library.adapter.base.BaseQuickAdapter

class CoachListFragment : Fragment(),
    BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, DateTimePicker.PickerCallback {
    /**
     * Matched in onActivityResult to take the chosen group and coach filters from FilterActivity.
     */
    private val filterRequestCode = 501
    /**
     * A RESULT_OK with this code reloads from the first page after 700 ms, but only once a first
     * load has finished.
     */
    @JvmField val refreshRequestCode = 5
    /**
     * A RESULT_OK with this code either finishes the host with RESULT_OK, when isDelete is true,
     * or takes an updated batch and its title.
     */
    @JvmField val deleteRequestCode = 3
    /**
     * Stays null until the first successful reply, and loadCoaches treats null as the first load
     * that builds the grid.
     */
    @JvmField var adapter: PersonAdapter? = null
    /**
     * Holds the coaches handed to PersonAdapter, and is the source for select-all, countSelected
     * and the "(n/total)" text.
     */
    @JvmField val coaches = ArrayList<Coach>()
    /**
     * Set while the remove request started by confirmRemoveStudents is running.
     */
    var progressDialog: Dialog? = null
    @JvmField var academy: Academy? = null
    @JvmField var batch: Batch? = null
    /**
     * Rebuilt from zero on each filter result, since collectFilterIds only adds to it.
     */
    private var filterCount: Int = 0
    private var filterCountView: TextView? = null
    /**
     * The filter menu item shows only when this is true and delete mode is off. A successful load
     * sets it and an error clears it.
     */
    private var hasFilterMenu = false
    private var filterActionView: View? = null

    @JvmField var isAttendanceFlow: Boolean = false
    var isTakeOrViewAttendance: Boolean = false

    /**
     * When true the menu shows the delete item and hides the filter item.
     */
    var isDeleteMode: Boolean = false
    var groupFilters: ArrayList<FilterModel> = ArrayList()
    var coachFilters: ArrayList<FilterModel> = ArrayList()
    /** The checked filter ids sent with getCoachesList, e.g. "4,9"; null for no filter. */
    private var groupFilterIds: String? = null
    private var coachFilterIds: String? = null
    /**
     * Set after the first reply, error or success, and guards load-more and the delayed refresh.
     */
    private var hasLoaded = false
    /**
     * True while a next-page request is out, so onLoadMoreRequested sends no second one. Every
     * handled reply clears it.
     */
    private var loadingMore = false
    /**
     * The last successful reply, whose page supplies nextPage and datetime for the following
     * request.
     */
    private var lastResponse: BaseResponse? = null
    /**
     * Flipped by select-all and set back to false after each successful load.
     */
    @JvmField var allSelected = false
    /**
     * The guide now on screen, dismissed before a new one replaces it.
     */
    private var showcase: ShowcaseView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this the fragment's onCreateOptionsMenu is not called, so no filter or delete
        // item appears.
        setHasOptionsMenu(true)
    }

    /** A view of this fragment by id (AttendanceClickListener). */
    fun findCachedView(id: Int): View? = view?.findViewById(id)

    /**
     * Runs again after each invalidateOptionsMenu, so the badge and item visibility are rebuilt
     * from the fields each time.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_filter, menu)

        val item = menu.findItem(R.id.action_filter)
        filterActionView = item?.actionView
        // The badge view is kept so setFilterCount can change it after the menu exists.
        filterCountView = filterActionView?.findViewById<View>(R.id.txtCount) as TextView
        filterActionView?.findViewById<RelativeLayout>(R.id.rtlFilter)?.setOnClickListener {
            // Filter data is fetched from the server only when either list is still empty,
            // otherwise FilterActivity opens with what is held.
            if (groupFilters.isNotEmpty() && coachFilters.isNotEmpty()) {
                openFilter()
            } else {
                if (NorviRex.getApp().user != null) {
                    val dialog = AppUtils.showLoadingDialog(activity, true)
                    val call = NorviRex.apiClient.getBatchFilterData(
                        AppUtils.getAndroidId(this@CoachListFragment.activity),
                        NorviRex.getApp().accessToken2,
                        batch?.batchId ?: -1
                    )
                    ApiCallManager.enqueue("getBatchFilterData", call, BatchFilterCallback(this, dialog))
                }
            }
        }

        // Re-applies the held count, because the rebuilt menu starts with a fresh badge.
        setFilterCount(filterCount)
        val filterItem = menu.findItem(R.id.action_filter)
        // Before the first successful load hasFilterMenu is false, so the filter item stays
        // hidden.
        filterItem?.isVisible = !isDeleteMode && hasFilterMenu

        val remove = menu.findItem(R.id.action_delete)
        remove?.isVisible = isDeleteMode
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.activity_list, container, false)
    }

    override fun onDestroyView() {
        // The coach list request is dropped with the views it would fill.
        ApiCallManager.cancelCall("getCoachesList")
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Coaches are laid out three per row.
        rvList.layoutManager = GridLayoutManager(activity, 3)

        // Each extra is read only if the host intent carries it. Otherwise academy and batch stay
        // null and both flags stay false.
        if (activity?.intent != null && activity?.intent!!.hasExtra("extraAcademyDetails")) {
            academy = activity?.intent!!.extras?.get("extraAcademyDetails") as Academy?
        }

        if (activity?.intent != null && activity?.intent!!.hasExtra("extraBatchDetails")) {
            batch = activity?.intent!!.extras?.get("extraBatchDetails") as Batch?
        }

        if (activity?.intent != null && activity?.intent!!.hasExtra("extraIsAttendanceFlow")) {
            isAttendanceFlow = activity?.intent!!.getBooleanExtra("extraIsAttendanceFlow", false)
        }

        if (activity?.intent != null && activity?.intent!!.hasExtra("extraIsTakeOrViewAttendance")) {
            isTakeOrViewAttendance =
                activity?.intent!!.getBooleanExtra("extraIsTakeOrViewAttendance", false)
        }

        btnDone.text = getString(if (isAttendanceFlow) R.string.btn_done else R.string.btn_add_new_student)

        // Taking or viewing attendance shows select-all, while viewing history hides it. Both show
        // the count and the date.
        if (isAttendanceFlow) {
            if (isTakeOrViewAttendance) {
                tvCount.visibility = View.VISIBLE
                tvSelectAll.visibility = View.VISIBLE
                tvDate.visibility = View.VISIBLE
                tvNote.text = getString(R.string.hint_date_select, "coach")
            } else {
                tvNote.text = getString(R.string.hint_view_attendance_history, "coach")
                tvCount.visibility = View.VISIBLE
                tvSelectAll.visibility = View.GONE
                tvDate.visibility = View.VISIBLE
            }

            tvNote.visibility = View.VISIBLE
            // Defaults to today in dd/MM/yyyy, the format loadCoaches converts before sending.
            tvDate.text = AppUtils.getCurrentDate("dd/MM/yyyy")
            btnCancel.visibility = View.GONE
            viewSearch.visibility = View.VISIBLE
        } else {
            layoutBottom.visibility = View.VISIBLE
            btnCancel.visibility = View.VISIBLE
            btnCancel.text = getString(R.string.edit_batch)
        }

        swipeLayout.setOnRefreshListener(this)
        swipeLayout.setColorSchemeResources(R.color.colorPrimary, R.color.green_background_color, R.color.orange_dark, R.color.blue)

        tvContactNote.text = AppUtils.createHighlightedText(activity, getString(R.string.contact_norvirex_msg),
            getString(R.string.cric_contact), ContextCompat.getColor(activity!!, R.color.win_team), 1.0f)

        btnEmptyViewAction.setOnClickListener {
            openFilter()
        }

        // In the attendance flow the tap goes to AttendanceClickListener with 1. Otherwise it
        // needs at least one coach with isPresent 1 before it finishes the host.
        btnDone.setOnClickListener {
            if (isAttendanceFlow) {
                AttendanceClickListener(1, this@CoachListFragment).onClick(it)
            } else {
                if (countSelected() == 0) {
                    AppUtils.showShortToast(activity, getString(R.string.msg_batch_empty_selection))
                    return@setOnClickListener
                }
                activity?.finish()
            }
        }

        btnCancel.setOnClickListener {
            activity?.finish()
        }

        tvSelectAll.setOnClickListener {
            allSelected = !allSelected

            adapter?.let {
                // Coaches with status "removed" keep their isPresent value. map is used only for
                // its side effect.
                coaches.map {
                    if (it.status != "removed") {
                        it.isPresent = if (allSelected) 1 else 0
                    }
                }

                tvSelectAll.text = getString(if (allSelected) R.string.unselect_all else R.string.select_all)
                // For example, with 5 coaches where one is removed and not present, select-all
                // gives "(4/5)".
                tvCount.text =  if (coaches.isEmpty()) "" else "(" + countSelected() + "/" + coaches.size + ")"
                adapter?.setNewData(coaches as List<AdapterInterface>)
                // As AttendanceClickListener case 3: Done shows once all are selected.
                if (allSelected) btnDone.visibility = View.VISIBLE
            }
        }

        // Taps on grid items are handled by CoachClickListener.
        rvList.addOnItemTouchListener(CoachClickListener(this))

        tvDate.setOnClickListener {
            // The chosen date comes back through onDateSelected.
            DateTimePicker.pickDate(requireActivity(), this@CoachListFragment, "dd/MM/yyyy", false, true, false)
        }

        tvContactNote.setOnClickListener {
            AttendanceClickListener(5, this@CoachListFragment).onClick(it)
        }

        edtSearch.addTextChangedListener(SearchTextWatcher(this))

    }

    override fun onStop() {
        // Drops any requests under these two tags when the fragment stops.
        ApiCallManager.cancelCall("getCoachList")
        ApiCallManager.cancelCall("getAcademyList")
        super.onStop()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The delete item first asks for confirmation, and super still runs afterwards.
        if (item.itemId == R.id.action_delete) {
            confirmRemoveStudents()
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * On confirm, sends removeStudentFromBatch with an empty string and the academy and batch ids
     * (-1 when absent). It shows progressDialog while CoachListRemoveCallback handles the reply.
     * Cancel only closes the dialog.
     */
    fun confirmRemoveStudents() {
        val listener = DialogInterface.OnClickListener { dialog, which ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    dialog.dismiss()
                    val call = NorviRex.apiClient.removeStudentFromBatch(
                        AppUtils.getAndroidId(activity),
                        NorviRex.getApp().accessToken2, "", academy?.academyId ?: -1, batch?.batchId ?: -1
                    )
                    progressDialog = AppUtils.showLoadingDialog(this@CoachListFragment.activity, true)
                    ApiCallManager.enqueue("removeAcademy", call, CoachListRemoveCallback(this@CoachListFragment))
                }
                DialogInterface.BUTTON_NEGATIVE -> {
                    dialog.dismiss()
                }
            }
        }

        AppUtils.showAlertDialog(activity, getString(R.string.delete), getString(R.string.delete_students_msg),
            getString(R.string.delete), getString(R.string.btn_cancel), listener, true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK is ignored for all three request codes.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == refreshRequestCode) {
                // Waits 700 ms and then reloads from the first page, skipped if no load has
                // finished yet.
                Handler().postDelayed({
                    if (hasLoaded) {
                        loadCoaches(null, null, true)
                    }
                }, 700)
                // Returns so the refresh result is not checked against the other codes.
                return
            }
            if (requestCode == filterRequestCode) {
                if (data != null) {
                    // Reset first because collectFilterIds adds to filterCount. For example, 2
                    // checked groups and 1 checked coach give 3.
                    filterCount = 0
                    // Both extras must be present in the returned intent, as !! throws otherwise.
                    groupFilters = data.getParcelableArrayListExtra<FilterModel>("extraGroupsDetails")!!
                    coachFilters = data.getParcelableArrayListExtra<FilterModel>("extraCoachDetails")!!
                    groupFilterIds = collectFilterIds(groupFilters)
                    coachFilterIds = collectFilterIds(coachFilters)

                    if (filterCount > 0) {
                        setFilterCount(filterCount)
                    } else {
                        setFilterCount(0)
                    }

                    // Rebuilding the menu lets onCreateOptionsMenu re-apply the badge and
                    // visibility.
                    activity?.invalidateOptionsMenu()
                    loadCoaches(null, null, true)
                }
            }

            if (requestCode == deleteRequestCode && data != null) {
                if (data.hasExtra("isDelete") && data.getBooleanExtra("isDelete", false)) {
                    activity?.setResult(Activity.RESULT_OK)
                    activity?.finish()
                } else if (data.hasExtra("extraBatchDetails")) {
                    // A returned batch replaces the current one and sets the host title to its
                    // name.
                    batch = data.extras?.get("extraBatchDetails") as Batch?
                    if (batch != null) activity?.title = batch!!.batchName
                }
            }
        }
    }

    override fun onRefresh() {
        // A pull-to-refresh reloads from the first page and replaces the rows.
        loadCoaches(null, null, true)
    }

    /**
     * Another page is requested only when no load is in progress, a first load has finished, and
     * the last response carries a page with a next page. Otherwise adapter.loadMoreEnd(true) runs 1500 ms
     * later, and only if a first load has finished.
     */
    override fun onLoadMoreRequested() {
        Logger.d("onLoadMoreRequested")
        if (!loadingMore && hasLoaded && lastResponse != null && lastResponse!!.hasPage()
            && lastResponse!!.page.hasNextPage()) {
            loadingMore = true
            loadCoaches(lastResponse!!.page.nextPage,
                lastResponse!!.page.datetime, false)
            return
        }

        Handler().postDelayed({
            if (hasLoaded)
                adapter!!.loadMoreEnd(true)
        }, 1500)
    }

    /**
     * A null nextPage and datetime request the first page, while later pages pass the values from
     * lastResponse. reset true replaces the rows and false appends them. Each request asks for a
     * page size of 300 and sends the filter id strings as they are, null when nothing is checked.
     */
    fun loadCoaches(nextPage: Long?, datetime: Long?, reset: Boolean) {

        progressBar.visibility = View.VISIBLE
        // Turns the shown dd/MM/yyyy date into yyyy-MM-dd. "-1" is sent when the result is null or
        // empty.
        val searchDate = AppUtils.formatDate(tvDate.text.toString(), "dd/MM/yyyy", "yyyy-MM-dd")

        val call = NorviRex.apiClient.getCoachesList(
            AppUtils.getAndroidId(this@CoachListFragment.activity),
            NorviRex.getApp().accessToken2, academy?.academyId ?: -1,
            batch?.batchId ?: -1, if (searchDate.isNullOrEmpty()) "-1" else searchDate, groupFilterIds, coachFilterIds, nextPage, datetime,
            300
        )

        // This tag is the one onDestroyView cancels.
        ApiCallManager.enqueue("getCoachesList", call, object : CallbackAdapter() {
            override fun onApiResponse(error: ErrorResponse?, result: BaseResponse?) {
                // The reply (a cancelled call's too) can arrive after the fragment is detached,
                // when its views are gone, so it is dropped then.
                if (!isAdded) return
                // Stops the pull-to-refresh spinner whatever the outcome.
                swipeLayout.isRefreshing = false
                if (error != null) {
                    // Marking hasLoaded even on error lets a later load-more fall through to
                    // loadMoreEnd instead of waiting forever.
                    hasLoaded = true
                    loadingMore = false
                    Logger.d("getCoachesList err $error")
                    progressBar.visibility = View.GONE
                    // A later page's error fails only the load-more row, so the shown coaches stay.
                    if (nextPage == null) showEmptyState(true, error.message) else adapter?.loadMoreFail()
                    // After an error the filter item is hidden until a load succeeds.
                    hasFilterMenu = false
                    activity?.invalidateOptionsMenu()
                    return
                }

                lastResponse = result
                progressBar.visibility = View.GONE
                // success update UI
                val jsonArray: JSONArray? = result?.jsonArray
                Logger.d("getCoachesList JSON $jsonArray")
                // An empty first load or reset still goes on, so the empty state shows. A null
                // array or an empty later page leaves the current rows, counts and empty state as
                // they were. Only the spinner is hidden and lastResponse is replaced.
                if (jsonArray != null && (jsonArray.length() > 0 || adapter == null || reset)) {
                    try {
                        val coachesList: ArrayList<Coach> = ArrayList()
                        val gson = Gson()
                        if (jsonArray.length() > 0) {
                            for (index in 0 until jsonArray.length()) {
                                // Each array entry is parsed into a Coach by Gson from its JSON
                                // text.
                                val json: JSONObject = jsonArray.optJSONObject(index)
                                val coach = gson.fromJson(
                                    json.toString(),
                                    Coach::class.java
                                )
                                coachesList.add(coach)
                            }
                        }
                        // The first successful reply builds the adapter, turns on load-more and
                        // registers this fragment as its listener on rvList.
                        if (adapter == null) {
                            coaches.addAll(coachesList)
                            adapter = PersonAdapter(
                                R.layout.raw_item_list,
                                coaches
                            )
                            adapter!!.showNote = isAttendanceFlow
                            adapter!!.setEnableLoadMore(true)
                            rvList.adapter = adapter
                            adapter!!.setOnLoadMoreListener(
                                this@CoachListFragment,
                                rvList
                            )
                            // A reply with no page info has no further pages, so the load-more
                            // footer is ended at once.
                            if (lastResponse != null && !lastResponse!!.hasPage())
                                adapter!!.loadMoreEnd(true)
                        } else {
                            if (reset) {
                                // A reset clears both the adapter data and coaches before
                                // refilling them from this reply.
                                adapter!!.data.clear()
                                coaches.clear()
                                coaches.addAll(coachesList)
                                adapter!!.setNewData(coaches as List<AdapterInterface>)
                                adapter!!.setEnableLoadMore(true)
                            } else {
                                // Appends a later page, and loadMoreComplete lets the adapter ask
                                // for the next one.
                                adapter!!.addData(coachesList)
                                adapter!!.loadMoreComplete()
                            }
                        }

                        hasLoaded = true
                        loadingMore = false

                        if (coaches.size == 0) {
                            // An empty list shows the empty state with the no-coach message.
                            showEmptyState(coaches.isEmpty(), getString(R.string.empty_coach_msg))
                        } else {
                            // The 500 ms delay gives the first item time to be laid out, and
                            // findViewByPosition(0) may still return null.
                            Handler().postDelayed({
                                try {
                                    showAttendanceHelp(rvList.layoutManager!!.findViewByPosition(0))
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }, 500)
                            showEmptyState(false, "")
                        }

                        // A nextPage of 0 marks the last page, so the load-more footer is closed.
                        if (lastResponse != null && lastResponse!!.hasPage() && lastResponse!!.page.nextPage.compareTo(0) == 0) {
                            adapter!!.loadMoreEnd(true)
                            adapter!!.loadMoreComplete()
                        }

                        // Shows zero selected, such as "(0/12)". In the attendance flow it is then
                        // recounted from the isPresent values in the reply.
                        tvCount.text = if (coaches.isEmpty()) "" else "(0/" + coaches.size + ")"
                        hasFilterMenu = true
                        allSelected = false
                        tvSelectAll.text = getString(R.string.select_all)
                        activity?.invalidateOptionsMenu()
                        if (isAttendanceFlow) {
                            tvCount.text = if (coaches.isEmpty()) "" else "(" + countSelected() + "/" + coaches.size + ")"
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }

    // Adds the checked filters to filterCount and returns their ids joined by commas
    fun collectFilterIds(filters: ArrayList<FilterModel>?): String? {
        // Returns null when no filter is checked. For example, checked ids 4 and 9 give "4,9", and
        // filterCount rises by 2, so callers reset filterCount first.
        var ids: String? = null
        if (filters != null && filters.isNotEmpty()) {
            for (i in filters.indices) {
                if (filters[i].isCheck) {
                    filterCount++
                    ids = if (!AppUtils.isEmpty(ids)) ids + "," + filters[i].id else filters[i].id
                }
            }
        }
        return ids
    }

    fun openFilter() {
        // Sends the held filter lists, and the edited lists come back to onActivityResult under
        // filterRequestCode.
        val fireIntent = Intent(activity, FilterActivity::class.java)
        fireIntent.putExtra("extraGroupsDetails", groupFilters)
        fireIntent.putExtra("extraCoachDetails", coachFilters)
        startActivityForResult(fireIntent, filterRequestCode)
        activity?.overridePendingTransition(R.anim.activity_in, R.anim.activity_out)
    }

    override fun onDateSelected(curDate: String?) {
        // The new date replaces the shown one and the list reloads from the first page for it.
        tvDate.text = curDate
        loadCoaches(null, null, true)
    }

    /**
     * PickerCallback requires this; only date picks change the list here.
     */
    override fun onDateTimeSelected(dateTime: String?) {

    }

    override fun onTimeSelected(time: String?) {

    }

    /**
     * true shows the empty view and hides the grid, and false does the reverse. In the attendance
     * flow the header stays visible either way.
     */
    private fun showEmptyState(state: Boolean, msg: String?) {
        if (!state) {
            viewEmpty.visibility = View.GONE
            tvContactNote.visibility = View.GONE

            swipeLayout.visibility = View.VISIBLE
            layoutBottom.visibility = View.VISIBLE

            // In the attendance flow Done stays hidden until select-all or a tap handler shows it
            // again.
            btnDone.visibility = if (isAttendanceFlow) View.GONE else View.VISIBLE
            lnrHeader.visibility = if (isAttendanceFlow) View.VISIBLE else View.GONE
            btnDone.text = getString(if (isAttendanceFlow) R.string.present else R.string.btn_add_new_student)
        } else {
            viewEmpty.visibility = View.VISIBLE
            tvContactNote.visibility = if (isAttendanceFlow) View.GONE else View.VISIBLE

            // INVISIBLE keeps the grid's space in the layout while the empty view shows.
            swipeLayout.visibility = View.INVISIBLE
            btnDone.visibility = View.GONE
            lnrHeader.visibility = if (isAttendanceFlow) View.VISIBLE else View.GONE
            ivEmptyViewImage.visibility = View.VISIBLE
            tvEmptyViewDetail.visibility = View.GONE

            ivEmptyViewImage.setImageResource(R.drawable.student_blankstate_icon)
            btnEmptyViewAction.text = getString(R.string.btn_add)
            btnEmptyViewAction.visibility = if (isAttendanceFlow) View.GONE else View.VISIBLE
            tvEmptyViewTitle.text = msg
        }
    }

    // Number of coaches marked present (isPresent == 1)
    fun countSelected(): Int {
        var count = 0
        // Removed coaches are counted too when they are marked present.
        for (i in 0 until coaches.size) {
            if (coaches[i].isPresent!! == 1)
                count++
        }
        return count
    }

    private fun dismissShowcase() {
        if (showcase != null) showcase!!.dismiss()
    }

    /**
     * In the attendance flow the attendance guide shows once, and any other case goes on to the
     * filter guide check. The flag is stored when the guide is built.
     */
    fun showAttendanceHelp(view: View?) {
        val pref: PreferenceStore = PreferenceStore.getInstance(activity)
        val attendanceHelpShown = pref.getBoolean("pref_kay_add_attendance_help", false)

        if (!attendanceHelpShown && isAttendanceFlow) {
            try {
                Handler().postDelayed({ showAttendanceShowcase(view) }, 100)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else {
            showFilterHelp()
        }
    }

    /**
     * Shows the filter guide 100 ms later unless its flag says it was already shown.
     */
    fun showFilterHelp() {
        val pref: PreferenceStore = PreferenceStore.getInstance(activity)
        val filterHelpShown = pref.getBoolean("pref_kay_add_filter_help", false)

        if (filterHelpShown) {
            return
        }

        try {
            Handler().postDelayed({ this.showFilterShowcase() }, 100)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The badge hides at zero and shows the number otherwise. It does nothing before the menu has
     * created the badge view.
     */
    fun setFilterCount(count: Int) {
        if (filterCountView != null) {
            if (count == 0) {
                filterCountView!!.visibility = View.GONE
            } else {
                filterCountView!!.visibility = View.VISIBLE
                filterCountView!!.text = count.toString()
            }
        }
    }

    fun showFilterShowcase() {
        // Nothing is shown until the menu has created the filter action view.
        if (filterActionView == null) return

        try {
            val pref: PreferenceStore = PreferenceStore.getInstance(activity)
            // The flag is written before the guide is built, so a failure further on still counts
            // it as shown.
            pref.putValue("pref_kay_add_filter_help", true)

            if (showcase != null) showcase!!.dismiss()
            showcase = ShowcaseView(activity, filterActionView!!)
            showcase!!.shape = 0
            showcase!!.setTitle(AppUtils.getLocalizedString(activity, R.string.filters))
            showcase!!.setDescription(
                AppUtils.getLocalizedString(
                    activity,
                    R.string.filters_help
                )
            )
            showcase!!.setLanguageText(AppUtils.getLocalizedString(activity, R.string.guide_language))
            // Taps on the language text and on the filter icon both go to showcaseListener.
            showcase!!.addListener(R.id.tvShowCaseLanguage, showcaseListener)
            showcase!!.addListenerForId(filterActionView!!.id, showcaseListener)
            showcase!!.setNextVisible(true)
            showcase!!.setSkipVisible(true)
            showcase!!.innerPadding = AppUtils.dpToPx(activity, 4)
            showcase!!.initialize()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun showAttendanceShowcase(view: View?) {

        // Returns when the first grid item was not laid out, and in that case the flag stays
        // unwritten.
        if (view == null) return
        try {
            val pref: PreferenceStore = PreferenceStore.getInstance(activity)
            pref.putValue("pref_kay_add_attendance_help", true)

            if (showcase != null) showcase!!.dismiss()
            showcase = ShowcaseView(activity, view)
            showcase!!.shape = 1
            showcase!!.setTitle(AppUtils.getLocalizedString(activity, R.string.take_attendance))
            showcase!!.setDescription(AppUtils.getLocalizedString(activity, R.string.take_attendance_help))
            showcase!!.setLanguageText(AppUtils.getLocalizedString(activity, R.string.guide_language))
            showcase!!.addListener(R.id.tvShowCaseLanguage, showcaseListener)
            showcase!!.innerPadding = AppUtils.dpToPx(activity, -4)
            showcase!!.initialize()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The language text toggles the language and re-shows the same guide. A tap on the first grid
     * item goes on to the filter guide. The filter icon and skip close the guide, and next closes
     * it and then checks the filter guide.
     */
    private val showcaseListener = OnShowcaseClickListener { id, v ->
        if (id == R.id.tvShowCaseLanguage) {
            AppUtils.toggleLanguage(activity)
            dismissShowcase()
            // Re-show the same guide after the language change
            if (v.id == filterActionView!!.id) {
                showFilterShowcase()
            } else {
                showAttendanceShowcase(v)
            }
        } else {

            val lm = rvList.layoutManager
            if (lm != null) {
                val itemView = lm.findViewByPosition(0)
                // Matching the first item's id means the attendance guide was tapped, so the
                // filter guide follows.
                if (itemView != null && id == itemView.id) {
                    showFilterHelp()
                    return@OnShowcaseClickListener
                }
            }

            if (filterActionView != null && id == filterActionView!!.id) {
                dismissShowcase()
            } else if (id == R.id.btnNext) {
                dismissShowcase()
                showFilterHelp()
            } else if (id == R.id.btnSkip) {
                dismissShowcase()
            }
        }

    }

    companion object {
        /** countSelected for Java callers (AttendanceClickListener). */
        @JvmStatic
        fun countSelected(fragment: CoachListFragment): Int = fragment.countSelected()
    }
}
