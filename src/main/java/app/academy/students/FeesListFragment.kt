/*
 * Shows one academy's students with either pending or received fees, fetched from the API 25 at a
 * time, with a load-more footer and a total in the header. loadFees picks one of two endpoints by
 * pendingFees and queues the call under a fixed tag. Its callback builds the adapter on the first
 * reply, replaces rows on a refresh, or appends a later page. response keeps the last reply's page
 * cursor, which onLoadMoreRequested reads to ask for the next page. pendingFees and the search and
 * sort fields are read on every call, and pendingFees also picks the header texts in
 * onViewCreated, so it must be set before the view is created.
 */
package app.academy.students

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.academy.adapter.StudentFeesAdapter
import app.common.AppUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.norvirex.academy.NorviRex
import com.norvirex.academy.R
import com.norvirex.academy.activity.FeesActivityKt
import com.norvirex.academy.api.ApiCallManager
import com.norvirex.academy.api.CallbackAdapter
import com.norvirex.academy.api.response.BaseResponse
import com.norvirex.academy.api.response.ErrorResponse
import com.norvirex.academy.model.Academy
import com.norvirex.academy.model.Student
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.fees_list_fragment.view.*
import org.json.JSONException
import retrofit2.Call
import academy.ui.handlers.FeesListClickListener

/**
 * Acts as its own load-more and swipe-refresh listener, but onViewCreated turns swipe off, so the
 * gesture never reaches onRefresh.
 */
class FeesListFragment : Fragment(), BaseQuickAdapter.RequestLoadMoreListener,
    SwipeRefreshLayout.OnRefreshListener {

    /**
     * Null until the first reply with a list arrives; the callback checks this to choose between
     * building the adapter and updating it.
     */
    var feesAdapter: StudentFeesAdapter? = null
    var dialog: Dialog? = null
    /**
     * Filled from the activity's intent in onViewCreated; when null, requests send -1 as the
     * academy id.
     */
    @JvmField var academy: Academy? = null
    /**
     * This becomes true after the first reply or after an error. Load-more and reloads
     * after an activity result wait on it.
     */
    private var loaded = false
    /**
     * Holds the last reply without an error; an error reply leaves it as it was, so load-more
     * keeps using the older page cursor.
     */
    var response: BaseResponse? = null
    /**
     * Set just before a next-page request; it is cleared by an error reply or once a reply's list
     * has been applied.
     */
    var loadingMore = false
    /**
     * Chooses the endpoint, the header and note texts, the adapter's showDue flag, and whether the
     * header may show the due total.
     */
    var pendingFees = false
    /**
     * A null or empty value is sent as "-1" in the first search argument, while the raw value is
     * sent in the second.
     */
    var searchText: String? = null
    var searchFilter: String? = null
    var sortOrder: String? = null
    @JvmField val requestCode = 4
    /** The request code of the screens opened from a row; their OK result reloads this list. */
    val REFRESH: Int get() = requestCode

    /**
     * List of all students
     */
    private val students = ArrayList<Student>()

    /**
     * Null page and datetime ask for the first page, and isRefresh makes the callback replace the
     * rows instead of appending.
     */
    override fun onRefresh() {
        loadFees(null, null, true)
    }

    override fun onLoadMoreRequested() {
        Logger.d("onLoadMoreRequested")
        // A new page is asked for only when no load-more is running, a first reply has come, and
        // the last reply reports a next page.
        if (!loadingMore && loaded && response != null) {
            if (response!!.hasPage() && response!!.page.hasNextPage()) {
                loadingMore = true
                // Both the page number and the datetime come from the last reply's page block.
                loadFees(
                    response!!.page.nextPage,
                    response!!.page.datetime,
                    false
                )
                return
            }
        }

        // Reached whenever no request was started. After 1500 ms the footer is ended and hidden,
        // but only once a first reply or an error has come.
        Handler().postDelayed({
            if (loaded) {
                feesAdapter!!.loadMoreEnd(true)
            }
        }, 1500)
    }

    /**
     * A null nextPage marks a first-page load. The callback uses it to decide whether to set the
     * header total and whether an error clears the whole list.
     */
    fun loadFees(
        nextPage: Long?,
        datetime: Long?,
        isRefresh: Boolean
    ) {
        requireView().progressBar.visibility = View.VISIBLE
        // The two calls differ only in the endpoint; both pass the same filters and ask for 25
        // rows.
        val callFees: Call<JsonObject> = if (pendingFees) {
            NorviRex.apiClient.getPendingFeesStudentList(
                AppUtils.getAndroidId(activity),
                NorviRex.getApp().accessToken2,
                academy?.academyId ?: -1,
                if (searchText.isNullOrEmpty()) "-1" else searchText,
                searchText,
                searchFilter,
                sortOrder,
                null,
                null,
                nextPage,
                datetime,
                25
            )
        } else {
            NorviRex.apiClient.getReceivedFeesStudentList(
                AppUtils.getAndroidId(activity),
                NorviRex.getApp().accessToken2,
                academy?.academyId ?: -1,
                if (searchText.isNullOrEmpty()) "-1" else searchText,
                searchText,
                searchFilter,
                sortOrder,
                null,
                null,
                nextPage,
                datetime,
                25
            )
        }

        // Both endpoints share one tag, so the cancel in onStop stops whichever call is running.
        ApiCallManager.enqueue(
            "getPendingFeesStudentList",
            callFees,
            object : CallbackAdapter() {

                override fun onApiResponse(errorResponse: ErrorResponse?, baseResponse: BaseResponse?) {
                    // The reply can arrive after the fragment is detached, and requireView would
                    // then throw.
                    if (!isAdded) return
                    requireView().swipeLayout.isRefreshing = false
                    if (errorResponse != null) {
                        loaded = true
                        loadingMore = false
                        requireView().progressBar.visibility = View.GONE
                        // A later page's error fails only the load-more row, so the shown
                        // students stay.
                        if (nextPage == null) updateEmptyView(true, errorResponse.message) else feesAdapter?.loadMoreFail()
                        return
                    }
                    response = baseResponse
                    // The header total is set only for a first-page load; later pages leave it
                    // unchanged.
                    if (nextPage == null) {
                        requireView().tvFees.visibility = View.VISIBLE
                        //display total due dues if exist, otherwise total fees
                        if (pendingFees && (baseResponse?.totalDueAmount?.toDoubleOrNull() ?: 0.0) > 0) {
                            requireView().tvFees.text =
                                getString(R.string.rupees) + response?.totalDueAmount
                        } else {    // total fees
                            if (response != null && (response?.totalAmount?.toDoubleOrNull() ?: 0.0) > 0) {
                                requireView().tvFees.text =
                                    getString(R.string.rupees) + response?.totalAmount
                            } else {
                                requireView().tvFees.visibility = View.GONE
                            }
                        }
                    }

                    requireView().progressBar.visibility = View.GONE

                    // A reply with no array changes nothing below, and leaves the loaded and
                    // loadingMore flags as they were.
                    val jsonArray = baseResponse?.jsonArray
                    Logger.d("getPendingFeesStudentList JSON $jsonArray")
                    jsonArray?.let { json ->
                        try {
                            // An empty first page or refresh still goes on, so the empty view
                            // shows. An empty later page changes nothing here.
                            if (json.length() > 0 || feesAdapter == null || isRefresh) {
                                val studentList = mutableListOf<Student>()
                                val gson = Gson()
                                if (json.length() > 0) {
                                    for (i in 0 until json.length()) {
                                        // Each element is parsed through its string form. Any
                                        // exception here is caught below, so one bad element drops
                                        // the whole page.
                                        val student =
                                            gson.fromJson(
                                                json.optJSONObject(i).toString(),
                                                Student::class.java
                                            )
                                        studentList.add(student)
                                    }
                                }

                                if (feesAdapter == null) {
                                    students.clear()
                                    students.addAll(studentList)
                                    // The adapter is built around the students list itself, so the
                                    // fragment's list and the adapter's rows start as the same
                                    // object.
                                    feesAdapter = StudentFeesAdapter(
                                        R.layout.raw_fees_history,
                                        students
                                    )
                                    feesAdapter?.showDue = pendingFees
                                    feesAdapter!!.setEnableLoadMore(true)
                                    requireView().rvList.adapter = feesAdapter
                                    // Registers this fragment as the load-more listener for
                                    // rvList, which leads back to onLoadMoreRequested.
                                    feesAdapter!!.setOnLoadMoreListener(
                                        this@FeesListFragment,
                                        requireView().rvList
                                    )


                                    // A first reply without page info means there are no more
                                    // pages, so the footer is ended at once.
                                    if (response != null && !response!!.hasPage()) {
                                        feesAdapter!!.loadMoreEnd(true)
                                    }
                                } else {
                                    // A refresh swaps in the fresh page and turns load-more back
                                    // on, since an earlier loadMoreEnd may have ended it.
                                    if (isRefresh) {
                                        feesAdapter!!.data.clear()
                                        students.clear()
                                        students.addAll(studentList)
                                        feesAdapter!!.setNewData(students)
                                        feesAdapter!!.setEnableLoadMore(true)
                                    } else {
                                        feesAdapter!!.addData(studentList)
                                        feesAdapter!!.loadMoreComplete()
                                    }
                                }
                                loaded = true
                                loadingMore = false
                                // The cast assumes the host activity is FeesActivityKt; it is
                                // reached only when there are rows to show.
                                if (students.isEmpty()) {
                                    updateEmptyView(students.isEmpty(), getString(R.string.empty_coach_msg))
                                } else {
                                    (activity as FeesActivityKt).checkIsDisplayFilterHelp()
                                    updateEmptyView(false, "")
                                }
                                // A nextPage of 0 marks the last page. The footer is ended so that
                                // onLoadMoreRequested's check fails from then on.
                                if (response != null && response?.hasPage() == true && response?.page?.nextPage == 0L) {
                                    feesAdapter!!.loadMoreEnd(true)
                                    feesAdapter!!.loadMoreComplete()
                                }
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reacts only to an OK result for request code 4, the code the row screens are opened
        // with.
        if (resultCode == Activity.RESULT_OK && requestCode == this.requestCode) {
            // After 700 ms the list is reloaded from page one, but only if a first reply or an
            // error has already come, so it never overlaps the first load.
            Handler().postDelayed({
                if (loaded) {
                    loadFees(null, null, true)
                }
            }, 700)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fees_list_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStop() {
        super.onStop()
        // Cancels the request by the shared tag; the isAdded check in the callback covers a reply
        // that was already being delivered.
        ApiCallManager.cancelCall("getPendingFeesStudentList")
    }

    /**
     * Prepares the list and texts but starts no request; loadFees has to be called from elsewhere.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().rvList.setLayoutManager(
            LinearLayoutManager(
                activity,
                LinearLayoutManager.VERTICAL,
                false
            )
        )

        // When the extra is missing, academy keeps whatever value was set before.
        if (activity?.intent != null && requireActivity().intent.hasExtra("extraAcademyDetails")) {
            academy = requireActivity().intent.extras?.get("extraAcademyDetails") as Academy?
        }

        requireView().swipeLayout.isEnabled = false
        requireView().tvContactNote.text = AppUtils.createHighlightedText(
            activity,
            getString(R.string.contact_norvirex_msg), getString(R.string.cric_contact),
            ContextCompat.getColor(activity!!, R.color.win_team), 1f
        )

        // Picks the header and column texts from pendingFees, and shows the duration column for
        // pending fees or the date column for received fees.
        if (pendingFees) {
            requireView().tvFeesStatusTitle.text = getString(R.string.total_pending_fees)
            requireView().tvNote.text = getString(R.string.pending_fees_student_note)
            requireView().tvFeesAmount.text = getString(R.string.fees_due)
            requireView().tvFeesDuration.visibility = View.VISIBLE
            requireView().tvFeesDate.visibility = View.GONE
        } else {
            requireView().tvFeesStatusTitle.text = getString(R.string.total_fees_received)
            requireView().tvNote.text = getString(R.string.received_fees_student_note)
            requireView().tvFeesAmount.text = getString(R.string.received)
            requireView().tvFeesDuration.visibility = View.GONE
            requireView().tvFeesDate.visibility = View.VISIBLE
        }

        // Row taps are handled by FeesStudentClickListener, which is given this fragment.
        requireView().rvList.addOnItemTouchListener(FeesStudentClickListener(this))

        // Each of the three views gets its own listener instance. They differ only in the first
        // argument: 0, 1 and 2.
        requireView().btnEmptyViewAction.setOnClickListener(
            FeesListClickListener(
                0,
                this
            )
        )

        requireView().btnDone.setOnClickListener(
            FeesListClickListener(
                1,
                this
            )
        )

        requireView().tvContactNote.setOnClickListener(
            FeesListClickListener(
                2,
                this
            )
        )
    }

    /**
     * True shows the empty state with the message: it clears the header amount and hides the list,
     * the done button and the bottom layout. False shows the list again but does not restore the
     * done button or the bottom layout.
     */
    private fun updateEmptyView(visibility: Boolean, message: String) {
        if (isAdded) {
            if (!visibility) {
                requireView().viewEmpty.visibility = View.GONE
                requireView().tvContactNote.visibility = View.GONE
                requireView().rvList.visibility = View.VISIBLE
            } else {
                requireView().tvFees.text = ""
                requireView().viewEmpty.visibility = View.VISIBLE
                requireView().tvContactNote.visibility = View.GONE
                requireView().rvList.visibility = View.GONE
                requireView().btnDone.visibility = View.GONE
                requireView().layoutBottom.visibility = View.GONE
                requireView().ivEmptyViewImage.visibility = View.VISIBLE
                requireView().btnEmptyViewAction.visibility = View.GONE
                requireView().tvEmptyViewDetail.visibility = View.GONE
                requireView().ivEmptyViewImage.setImageResource(R.drawable.student_blankstate_icon)
                requireView().tvEmptyViewTitle.text = message
            }
        }
    }
}
