/*
 * Shows the students of one batch in a three-column grid and serves both batch management and
 * attendance, chosen by intent extras read in onViewCreated. loadStudents is the single fetch
 * path: it enqueues getStudentList with the current filters and the date shown, replaces or
 * appends to students, then updates the adapter, paging, counters, menu and empty view. Paging,
 * pull-to-refresh, date picks, filter results and returns from child screens all end in
 * loadStudents. Filter lists come through StudentListFilterCallback, and removals go through
 * StudentListRemoveCallback, which reloads the list the same way.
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

import com.norvirex.academy.NorviRex
import com.norvirex.academy.R
import com.norvirex.academy.activity.BatchWiseStudentsActivityKt
import com.norvirex.academy.api.ApiCallManager
import com.norvirex.academy.api.CallbackAdapter
import com.norvirex.academy.api.response.BaseResponse
import com.norvirex.academy.api.response.ErrorResponse
import com.norvirex.academy.filter.FilterActivity
import com.norvirex.academy.model.AdapterInterface
import com.norvirex.academy.model.Academy
import com.norvirex.academy.model.Batch
import com.norvirex.academy.model.FilterModel
import com.norvirex.academy.model.Student
import com.norvirex.android.view.TextView

import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_list.*

import academy.ui.handlers.StudentAttendanceClickListener
import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * The students of one batch (first tab of BatchWiseStudentsActivityKt), the twin of CoachListFragment.
 * Outside the attendance flow: search, group/coach filter, long-press selection and removal from the
 * batch, add a student, edit the batch. In the attendance flow: the day's present flags, which a tap
 * toggles, and Done sends (or, when viewing, a tap opens the student's attendance history).
 * Handlers (StudentAttendanceClickListener, StudentItemClickListener, ...) read the fields below.
 */
class StudentListFragment : Fragment(),
    BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, DateTimePicker.PickerCallback {

    private val filterRequestCode = 501
    @JvmField val refreshRequestCode = 5
    @JvmField val batchRequestCode = 3
    /**
     * RC_REFRESH_STUDENT is the same value as refreshRequestCode under another name, so a result
     * started with either reloads the list.
     */
    val RC_REFRESH_STUDENT = refreshRequestCode
    @JvmField var adapter: PersonAdapter? = null
    /**
     * The adapter holds this same list (except while a search shows a filtered copy).
     */
    @JvmField val students = ArrayList<Student>()
    var progressDialog: Dialog? = null
    @JvmField var academy: Academy? = null
    @JvmField var batch: Batch? = null
    /**
     * These Boolean? flags are read with !! throughout, so they must never be set to null.
     */
    @JvmField var isAttendanceFlow: Boolean? = false
    @JvmField var isTakeOrViewAttendance: Boolean? = false
    /**
     * isEditMode switches the options menu between the filter action and the delete action;
     * StudentListRemoveCallback clears it after a removal.
     */
    var isEditMode: Boolean? = false
    /**
     * Reset to false, with the Select all label restored, after every successful load.
     */
    @JvmField var allSelected = false
    var groupFilters = ArrayList<FilterModel>()
    var coachFilters = ArrayList<FilterModel>()
    /**
     * Comma-joined ids passed to getStudentList; null means no filter of that kind.
     */
    private var groupIds: String? = null
    private var coachIds: String? = null
    /**
     * Number of checked groups plus checked coaches, shown on the filter icon's badge.
     */
    private var filterCount = 0
    private var filterCountView: TextView? = null
    /**
     * Stays false until the first successful load, so the filter action is hidden before then.
     */
    private var hasFilterMenu = false
    /**
     * Set by any reply, error included; it gates paging and the delayed reload after a child
     * screen returns.
     */
    private var hasLoaded = false
    /**
     * True while a page request is in flight, so onLoadMoreRequested does not start a second one.
     */
    private var loadingMore = false
    /**
     * The last successful reply, whose page supplies nextPage and datetime for the following page
     * request.
     */
    private var lastResponse: BaseResponse? = null

    companion object {
        /**
         * Static form for callers that use a static call; it only counts on the given fragment.
         */
        @JvmStatic
        fun countPresent(fragment: StudentListFragment): Int = fragment.countPresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed for onCreateOptionsMenu to be called, which adds the filter and delete actions.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // rvList and the other view names come from the activity_list layout through Kotlin
        // synthetic imports, so they are only valid between onViewCreated and onDestroyView.
        rvList.layoutManager = GridLayoutManager(activity, 3)

        // Setup extras come from the host activity's intent, not from fragment arguments; absent
        // booleans default to false.
        val intent = activity?.intent
        if (intent != null && intent.hasExtra("extraAcademyDetails")) {
            academy = intent.extras?.get("extraAcademyDetails") as Academy?
        }
        if (intent != null && intent.hasExtra("extraBatchDetails")) {
            batch = intent.extras?.get("extraBatchDetails") as Batch?
        }
        isAttendanceFlow = intent?.getBooleanExtra("extraIsAttendanceFlow", false) ?: false
        isTakeOrViewAttendance = intent?.getBooleanExtra("extraIsTakeOrViewAttendance", false) ?: false

        // The same buttons carry different labels per mode: Done in the attendance flow, add new
        // student otherwise, with Cancel relabelled as edit batch only outside the attendance
        // flow.
        btnDone.text = getString(if (isAttendanceFlow!!) R.string.btn_done else R.string.btn_add_new_student)
        if (isAttendanceFlow!!) {
            tvCount.visibility = View.VISIBLE
            tvDate.visibility = View.VISIBLE
            tvSelectAll.visibility = if (isTakeOrViewAttendance!!) View.VISIBLE else View.GONE
            // The note's string resource takes the word "student" as its format argument.
            tvNote.text = getString(if (isTakeOrViewAttendance!!) R.string.hint_date_select else R.string.hint_view_attendance_history, "student")
            tvNote.visibility = View.VISIBLE
            // The date starts as today in dd/MM/yyyy, and loadStudents converts that text to
            // yyyy-MM-dd, so the two patterns must stay in step.
            tvDate.text = AppUtils.getCurrentDate("dd/MM/yyyy")
            btnCancel.visibility = View.GONE
        } else {
            layoutBottom.visibility = View.VISIBLE
            btnCancel.visibility = View.VISIBLE
            btnCancel.text = getString(R.string.edit_batch)
        }
        viewSearch.visibility = View.VISIBLE

        swipeLayout.setOnRefreshListener(this)
        swipeLayout.setColorSchemeResources(R.color.colorPrimary, R.color.green_background_color, R.color.orange_dark, R.color.blue)
        tvContactNote.text = AppUtils.createHighlightedText(activity, getString(R.string.contact_norvirex_msg),
            getString(R.string.cric_contact), ContextCompat.getColor(requireActivity(), R.color.win_team), 1.0f)

        // One StudentAttendanceClickListener class serves six views told apart by the index passed
        // in, so this numbering must match what that class expects.
        btnEmptyViewAction.setOnClickListener(StudentAttendanceClickListener(0, this))
        btnDone.setOnClickListener(StudentAttendanceClickListener(1, this))
        btnCancel.setOnClickListener(StudentAttendanceClickListener(2, this))
        tvSelectAll.setOnClickListener(StudentAttendanceClickListener(3, this))
        tvDate.setOnClickListener(StudentAttendanceClickListener(4, this))
        tvContactNote.setOnClickListener(StudentAttendanceClickListener(5, this))
        // Row taps reach StudentItemClickListener as an item touch listener on rvList rather than
        // through the adapter.
        rvList.addOnItemTouchListener(StudentItemClickListener(this))
        // Clearing the field through imgClear also fires StudentSearchWatcher, with an empty
        // string.
        edtSearch.addTextChangedListener(StudentSearchWatcher(this))
        imgClear.setOnClickListener { edtSearch.setText("") }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_filter, menu)
        // The filter action uses a custom action view, so its click is set on the inner rtlFilter
        // layout instead of going through onOptionsItemSelected.
        val filterActionView = menu.findItem(R.id.action_filter)?.actionView
        filterCountView = filterActionView?.findViewById(R.id.txtCount)
        filterActionView?.findViewById<RelativeLayout>(R.id.rtlFilter)?.setOnClickListener {
            // The filter lists are fetched until the batch has given some; then they are reused.
            if (groupFilters.isNotEmpty() || coachFilters.isNotEmpty()) {
                openFilter()
            } else {
                val dialog = AppUtils.showLoadingDialog(activity, true)
                val call = NorviRex.apiClient.getBatchFilterData(AppUtils.getAndroidId(activity),
                    NorviRex.getApp().accessToken2, batch?.batchId ?: -1)
                // Tagged getBatchFilterData so onStop can cancel it by that tag.
                ApiCallManager.enqueue("getBatchFilterData", call, StudentListFilterCallback(this, dialog))
            }
        }
        // invalidateOptionsMenu rebuilds the menu and its badge view, so the stored count is
        // applied again each time.
        setFilterCount(filterCount)
        // Edit mode shows only delete; otherwise the filter shows once a load has succeeded.
        menu.findItem(R.id.action_filter)?.isVisible = !isEditMode!! && hasFilterMenu
        menu.findItem(R.id.action_delete)?.isVisible = isEditMode!!
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_delete) {
            confirmDeleteStudents()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStop() {
        // Only the filter request is cancelled on stop; the student list request runs until the
        // view is destroyed.
        ApiCallManager.cancelCall("getBatchFilterData")
        super.onStop()
    }

    override fun onDestroyView() {
        // The student list request is dropped with the views it would fill.
        ApiCallManager.cancelCall("getStudentList")
        super.onDestroyView()
    }

    /** The filters chosen for the next load (group ids and coach ids, comma separated). */
    fun setFilterValues(groupIds: String?, coachIds: String?) {
        this.groupIds = groupIds
        this.coachIds = coachIds
    }

    /**
     * A null page loads the list afresh; a page appends it. In the attendance flow the present flags are
     * those of the date shown.
     */
    fun loadStudents(nextPage: Long?, datetime: Long?, reset: Boolean) {
        progressBar.visibility = View.VISIBLE
        // A non-null page marks a paging request, which onLoadMoreRequested checks before asking
        // for another.
        loadingMore = nextPage != null
        // Outside the attendance flow no date is sent, and an empty formatted date is sent as null
        // too; dd/MM/yyyy text from tvDate becomes yyyy-MM-dd.
        val date = if (isAttendanceFlow!!) AppUtils.formatDate(tvDate.text.toString(), "dd/MM/yyyy", "yyyy-MM-dd") else null
        // Filters and date are read at call time, so setFilterValues or a date change must happen
        // before this call for it to apply.
        val call = NorviRex.apiClient.getStudentList(AppUtils.getAndroidId(activity), NorviRex.getApp().accessToken2,
            academy?.academyId ?: -1, batch?.batchId ?: -1, null, null, coachIds, groupIds,
            if (date.isNullOrEmpty()) null else date, nextPage, datetime, 300)

        // onDestroyView cancels this request by the getStudentList tag.
        ApiCallManager.enqueue("getStudentList", call, object : CallbackAdapter() {
            override fun onApiResponse(error: ErrorResponse?, result: BaseResponse?) {
                // The reply (a cancelled call's too) can arrive after the fragment is detached,
                // when its views are gone, so it is dropped then.
                if (!isAdded) return
                // These resets run on error too, so both spinners stop and paging is unblocked
                // whatever the outcome.
                swipeLayout.isRefreshing = false
                progressBar.visibility = View.GONE
                hasLoaded = true
                loadingMore = false
                if (error != null) {
                    // An error shows the empty view with the server message but keeps students and
                    // lastResponse from before.
                    showEmptyState(true, error.message)
                    return
                }
                lastResponse = result
                val jsonArray = result?.jsonArray
                val gson = Gson()
                // A fresh load clears first; a page request appends, so earlier pages stay on
                // screen.
                if (nextPage == null) {
                    students.clear()
                }
                for (i in 0 until (jsonArray?.length() ?: 0)) {
                    // Each element is turned back into a JSON string and parsed by Gson into a
                    // Student.
                    students.add(gson.fromJson(jsonArray!!.optJSONObject(i).toString(), Student::class.java))
                }
                // The first reply builds the adapter around the students list itself; later
                // replies hand that same list back through setNewData.
                if (adapter == null) {
                    adapter = PersonAdapter(R.layout.raw_item_list, students)
                    adapter!!.showNote = isAttendanceFlow!!
                    adapter!!.setEnableLoadMore(true)
                    rvList.adapter = adapter
                    adapter!!.setOnLoadMoreListener(this@StudentListFragment, rvList)
                } else {
                    adapter!!.setNewData(students as List<AdapterInterface>)
                    // Only a reset re-enables paging, which loadMoreEnd may have turned off after
                    // the last page.
                    if (reset) adapter!!.setEnableLoadMore(true)
                }
                // With no page info or no next page, paging is ended; otherwise the load-more
                // footer goes back to idle for the next request.
                if (result == null || !result.hasPage() || !result.page.hasNextPage()) {
                    adapter!!.loadMoreEnd(true)
                } else {
                    adapter!!.loadMoreComplete()
                }

                allSelected = false
                tvSelectAll.text = getString(R.string.select_all)
                // Present over total, e.g. 3 of 10 marked gives "(3/10)"; blank when the list is
                // empty or outside the attendance flow.
                tvCount.text = if (students.isEmpty() || !isAttendanceFlow!!) "" else "(" + countPresent() + "/" + students.size + ")"
                hasFilterMenu = true
                // Rebuilds the menu so the filter action appears now that hasFilterMenu is true.
                activity?.invalidateOptionsMenu()
                showEmptyState(students.isEmpty(), getString(R.string.empty_batch_students_msg))
                if (students.isNotEmpty()) {
                    // Delayed 500 ms before the first cell is looked up with findViewByPosition;
                    // the cast needs the host to be BatchWiseStudentsActivityKt, and any exception
                    // is only printed.
                    Handler().postDelayed({
                        try {
                            (activity as BatchWiseStudentsActivityKt).checkIsDisplayAttendanceHelp(rvList.layoutManager!!.findViewByPosition(0))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }, 500)
                }
            }
        })
    }

    override fun onRefresh() {
        loadStudents(null, null, true)
    }

    override fun onLoadMoreRequested() {
        // Pages only after a first reply, with no page request in flight and a last reply that
        // names a next page, passing that page's nextPage and datetime; otherwise paging is ended.
        if (!loadingMore && hasLoaded && lastResponse != null && lastResponse!!.hasPage() && lastResponse!!.page.hasNextPage()) {
            loadStudents(lastResponse!!.page.nextPage, lastResponse!!.page.datetime, false)
        } else {
            adapter?.loadMoreEnd(true)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == refreshRequestCode) {
            // The reload waits 700 ms and is skipped if no load has ever replied.
            Handler().postDelayed({
                if (hasLoaded) loadStudents(null, null, true)
            }, 700)
        } else if (requestCode == filterRequestCode && data != null) {
            // The filter screen returns both lists with their checked flags, which replace the
            // stored ones; a missing extra gives an empty list, so the next menu tap fetches
            // afresh.
            groupFilters = data.getParcelableArrayListExtra<FilterModel>("extraGroupsDetails") ?: ArrayList()
            coachFilters = data.getParcelableArrayListExtra<FilterModel>("extraCoachDetails") ?: ArrayList()
            // collectFilterIds adds to filterCount, so it is zeroed before both calls; e.g. two
            // groups and one coach checked give a badge of 3.
            filterCount = 0
            groupIds = collectFilterIds(groupFilters)
            coachIds = collectFilterIds(coachFilters)
            setFilterCount(filterCount)
            activity?.invalidateOptionsMenu()
            loadStudents(null, null, true)
        } else if (requestCode == batchRequestCode && data != null) {
            // A removed batch closes this screen with RESULT_OK; an edited one renames it.
            if (data.getBooleanExtra("isDelete", false)) {
                activity?.setResult(Activity.RESULT_OK)
                activity?.finish()
            } else if (data.hasExtra("extraBatchDetails")) {
                batch = data.extras?.get("extraBatchDetails") as Batch?
                if (batch != null) activity?.title = batch!!.batchName
            }
        }
    }

    // Counts the checked filters into filterCount and joins their ids, e.g. "4,7"; null when none
    private fun collectFilterIds(filters: ArrayList<FilterModel>): String? {
        var ids: String? = null
        for (filter in filters) {
            if (filter.isCheck) {
                // Counted only for checked entries, so the badge matches the ids sent.
                filterCount++
                ids = if (ids == null) filter.id else ids + "," + filter.id
            }
        }
        return ids
    }

    private fun setFilterCount(count: Int) {
        // A zero count hides the badge instead of showing 0.
        filterCountView?.visibility = if (count == 0) View.GONE else View.VISIBLE
        filterCountView?.text = count.toString()
    }

    fun openFilter() {
        val intent = Intent(activity, FilterActivity::class.java)
        // The current lists, checked flags included, are passed so the filter screen starts from
        // the present choices.
        intent.putExtra("extraGroupsDetails", groupFilters)
        intent.putExtra("extraCoachDetails", coachFilters)
        startActivityForResult(intent, filterRequestCode)
        activity?.overridePendingTransition(R.anim.activity_in, R.anim.activity_out)
    }

    /** Asks, then removes the selected (long-pressed) students from the batch. */
    fun confirmDeleteStudents() {
        // Selection reuses isPresent: rows with isPresent 1 are the chosen ones, joined into ids
        // such as "12,15".
        val ids = students.filter { it.isPresent == 1 }.joinToString(",") { it.studentId.toString() }
        if (ids.isEmpty()) {
            AppUtils.showToast(activity, getString(R.string.msg_batch_empty_selection), 1, false)
            return
        }
        // Only the positive button sends the request; any other button just closes the dialog.
        val listener = DialogInterface.OnClickListener { dialog, which ->
            dialog.dismiss()
            if (which == DialogInterface.BUTTON_POSITIVE) {
                val call = NorviRex.apiClient.removeStudentFromBatch(AppUtils.getAndroidId(activity),
                    NorviRex.getApp().accessToken2, ids, academy?.academyId ?: -1, batch?.batchId ?: -1)
                // Stored on the field so StudentListRemoveCallback can close it.
                progressDialog = AppUtils.showLoadingDialog(activity, true)
                ApiCallManager.enqueue("removeStudentFromBatch", call, StudentListRemoveCallback(this))
            }
        }
        AppUtils.showAlertDialog(activity, getString(R.string.delete), getString(R.string.delete_students_msg),
            getString(R.string.delete), getString(R.string.btn_cancel), listener, true)
    }

    // Number of students marked present (in the attendance flow) or selected (otherwise)
    fun countPresent(): Int = students.count { it.isPresent == 1 }

    /**
     * Looks a view up in the fragment's root; null before onCreateView or after the view is gone.
     */
    fun findCachedView(id: Int): View? = view?.findViewById(id)

    /**
     * true shows the empty view; the attendance header stays so that another date can be picked.
     */
    private fun showEmptyState(state: Boolean, msg: String?) {
        // In the attendance flow the header is shown in both states.
        lnrHeader.visibility = if (isAttendanceFlow!!) View.VISIBLE else View.GONE
        if (!state) {
            viewEmpty.visibility = View.GONE
            tvContactNote.visibility = View.GONE
            swipeLayout.visibility = View.VISIBLE
            layoutBottom.visibility = View.VISIBLE
            // In the attendance flow Done appears once a student is marked (StudentItemClickListener).
            btnDone.visibility = if (isAttendanceFlow!!) View.GONE else View.VISIBLE
        } else {
            viewEmpty.visibility = View.VISIBLE
            tvContactNote.visibility = if (isAttendanceFlow!!) View.GONE else View.VISIBLE
            swipeLayout.visibility = View.INVISIBLE
            btnDone.visibility = View.GONE
            ivEmptyViewImage.visibility = View.VISIBLE
            ivEmptyViewImage.setImageResource(R.drawable.student_blankstate_icon)
            tvEmptyViewDetail.visibility = View.GONE
            btnEmptyViewAction.text = getString(R.string.btn_add)
            // The add action in the empty view is offered only outside the attendance flow.
            btnEmptyViewAction.visibility = if (isAttendanceFlow!!) View.GONE else View.VISIBLE
            tvEmptyViewTitle.text = msg
        }
    }

    override fun onDateSelected(date: String?) {
        // The picked text replaces tvDate's, so it must be dd/MM/yyyy for loadStudents to convert
        // it; the list then reloads for that day.
        tvDate.text = date
        loadStudents(null, null, true)
    }

    /**
     * Only whole-date picks are used; date-time and time callbacks do nothing.
     */
    override fun onDateTimeSelected(dateTime: String?) {
    }

    override fun onTimeSelected(time: String?) {
    }
}
