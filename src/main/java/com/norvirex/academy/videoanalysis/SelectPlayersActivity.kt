/*
 * Shows a paged, pull-to-refresh grid of an academy's students to pick players from, narrowed by
 * optional batch, fee and coach filters. Each load goes through loadStudents, which sends the
 * current filter id strings with a page and datetime. On response it parses the JSON into Student
 * objects and then creates the adapter, replaces its data on refresh, or appends on load-more. The
 * saved baseResponse and the loading and loaded flags decide whether onLoadMoreRequested fetches
 * the next page or ends the list. The filter menu opens FilterActivity, and its result rebuilds
 * the id strings, the badge and the list.
 */
package com.norvirex.academy.videoanalysis

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.academy.core.BaseActivity
import app.common.AppUtils
import app.academy.core.videoui.StudentFilterDataCallback
import app.academy.core.videoui.PlayerToggleListener
import app.academy.core.videoui.SelectPlayersDoneListener
import app.academy.core.videoui.StudentSelectionAdapter
import com.norvirex.academy.NorviRex
import com.norvirex.academy.R
import com.norvirex.academy.api.ApiCallManager
import com.norvirex.academy.api.CallbackAdapter
import com.norvirex.academy.api.response.BaseResponse
import com.norvirex.academy.api.response.ErrorResponse
import com.norvirex.academy.filter.FilterActivity
import com.norvirex.academy.model.Academy
import com.norvirex.academy.model.FilterModel
import com.norvirex.academy.model.Student
import com.norvirex.android.view.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.activity_list.*
import org.json.JSONException

class SelectPlayersActivity : BaseActivity(), BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Request code for FilterActivity; onActivityResult ignores results that carry any other code.
     */
    private val requestCode = 501
    /**
     * Filter lists sent to and returned from FilterActivity; the filter button skips fetching
     * filter data only when all three are non-empty.
     */
    private var batchDetails = ArrayList<FilterModel>()
    private var fees = ArrayList<FilterModel>()
    private var coachDetails = ArrayList<FilterModel>()

    private var filterActionView: View? = null
    private var filterCountView: TextView? = null
    private var filterMenuVisible = true

    private var academy: Academy? = null
    /**
     * Comma-separated ids of checked filter entries, or null when none is checked; sent unchanged
     * with every student request.
     */
    var batchIds: String? = null
    var feeIds: String? = null
    var coachIds: String? = null

    /**
     * Last successful response; its page info supplies the next page and datetime for load-more
     * and tells whether more pages exist.
     */
    private var baseResponse: BaseResponse? = null
    /**
     * loading is true while a request is in flight; loaded becomes true after the first response,
     * including an error, and load-more proceeds only when loading is false and loaded is true.
     */
    private var loading = false
    private var loaded = false
    /**
     * Reloads from the first page with no page or datetime, which replaces the list and clears
     * selected players.
     */
    override fun onRefresh() {
        loadStudents(null, null, true)
    }

    override fun onLoadMoreRequested() {
        Logger.d("onLoadMoreRequested")
        // Any failed check, such as a request in flight, nothing loaded yet, no page info or no
        // next page, falls through to the delayed end marker below.
        if (!loading && loaded) {
            if (baseResponse != null) {
                if (baseResponse!!.hasPage()) {
                    val page = baseResponse!!.page
                    if (page.hasNextPage()) {
                        loadStudents(page.nextPage, baseResponse!!.page.datetime, false)
                        return
                    }
                }
            }
        }
        // After 1500 ms the list is marked as having no more items, but only once a first response
        // has arrived.
        Handler().postDelayed({
            if (loaded) {
                adapter!!.loadMoreEnd(true)
            }
        }, 1500)
    }

    /**
     * Null page and dateTime request the first page, and the page size is fixed at 10;
     * isFromRefresh only matters once an adapter exists, choosing replace over append.
     */
    private fun loadStudents(page: Long?, dateTime: Long?, isFromRefresh: Boolean) {
        progressBar.visibility = View.VISIBLE
        // Progress is shown by progressBar, so the swipe spinner is stopped straight away.
        swipeLayout.isRefreshing = false
        loading = true

        // academyId is -1 when no academy came in the intent extras.
        val call = NorviRex.apiClient.getStudentByAcademy(
            AppUtils.getAndroidId(this@SelectPlayersActivity),
            NorviRex.getApp().accessToken2,
            academy?.academyId ?: -1,
            batchIds,
            feeIds,
            coachIds,
            null,
            null,
            page,
            dateTime,
            10
        )
        ApiCallManager.enqueue("getStudentList", call, object : CallbackAdapter() {
            override fun onApiResponse(error: ErrorResponse?, response: BaseResponse?) {
                try {

                    // On error the loaded flag is still set, so later load-more requests can end
                    // the list, and the error message is shown in the empty view.
                    if (error != null) {
                        loaded = true
                        loading = false
                        progressBar.visibility = View.GONE
                        showEmptyState(this@SelectPlayersActivity, true, error.message)
                        return
                    }
                    baseResponse = response
                    progressBar.visibility = View.GONE
                    val jsonArray = response?.jsonArray
                    Logger.d("getStudentList JSON $jsonArray")

                    // An empty array before any list is shown leaves the screen as it was. Once a
                    // list is shown, an empty array still replaces or extends it.
                    if (jsonArray != null) {
                        if (jsonArray.length() > 0 || adapter != null) {
                            val tempList = ArrayList<Student>()
                            val gson = Gson()
                            if (jsonArray.length() > 0) {
                                var i = 0
                                val length = jsonArray.length()
                                while (i < length) {
                                    val json = jsonArray.optJSONObject(i).toString()
                                    val student = gson.fromJson(json, Student::class.java)
                                    tempList.add(student)
                                    i++ //increment the counter
                                }
                            }

                            // The first response with data builds the adapter, enables load-more
                            // and registers this activity as its load-more listener.
                            if (adapter == null) {

                                students.clear()
                                students.addAll(tempList)
                                adapter =
                                    StudentSelectionAdapter(R.layout.raw_item_list, students)
                                adapter!!.setEnableLoadMore(true)
                                rvList.adapter = adapter
                                adapter!!.setOnLoadMoreListener(this@SelectPlayersActivity, rvList)

                                // A response without page info counts as a single page, so
                                // load-more is ended at once.
                                if (baseResponse != null) {
                                    if (!baseResponse!!.hasPage()) {
                                        adapter!!.loadMoreEnd(true)
                                    }
                                }
                            } else {
                                // Refresh clears the adapter's selected players together with the
                                // list, so no selection carries over into the reloaded data.
                                if (isFromRefresh) {
                                    adapter!!.selectedPlayers.clear()
                                    students.clear()
                                    students.addAll(tempList)
                                    adapter!!.replaceData(students)
                                    adapter!!.setEnableLoadMore(true)
                                } else {
                                    // Load-more appends the new page and stops the adapter's
                                    // loading indicator.
                                    adapter!!.addData(tempList)
                                    adapter!!.loadMoreComplete()
                                }
                            }

                            loaded = true
                            loading = false

                            // Checked after every update; for example, a refresh returning zero
                            // students while an adapter exists shows empty_coach_msg.
                            if (students.size == 0) {
                                showEmptyState(this@SelectPlayersActivity, students.isEmpty(), getString(R.string.empty_coach_msg))
                            } else {
                                showEmptyState(this@SelectPlayersActivity, false, "")
                            }


                            if (baseResponse != null) {
                                if (baseResponse!!.hasPage()) {
                                    val page = baseResponse!!.page
                                    // A nextPage of 0 marks the last page, so load-more is ended.
                                    if (page.nextPage == 0L)
                                    {
                                        adapter!!.loadMoreEnd(true)
                                        adapter!!.loadMoreComplete()
                                    }
                                }
                            }
                        }
                    }

                } catch (e: JSONException) {
                    // Exceptions are only printed; if one is thrown before the flags are reset,
                    // loading stays true and onLoadMoreRequested will not fetch until a later
                    // response resets it.
                    e.printStackTrace()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        })


    }

    /**
     * Number of checked entries across all three filter lists, added to by joinCheckedIds and
     * reset in onActivityResult before the three calls.
     */
    private var selectedFilterCount = 0

    /**
     * Joins the ids of checked entries, starting with the first id alone and adding the rest after
     * commas; for example, checked ids 4 and 9 give "4,9" and add 2 to selectedFilterCount, while
     * a null list, an empty list or no checked entry gives null.
     */
    private fun joinCheckedIds(list: ArrayList<FilterModel>?): String? {
        var ids: String? = null
        if (list != null) {
            if (list.size > 0) {
                for (filterModel in list) {
                    if (filterModel.isCheck) {
                        selectedFilterCount += 1
                        ids = if (AppUtils.isEmpty(ids)) {
                            filterModel.id
                        } else {
                            ids + "," + filterModel.id
                        }
                    }
                }
            }
        }
        return ids
    }

    /**
     * Sends the current lists, and FilterActivity returns them under the same extra keys.
     */
    private fun openFilterScreen() {
        val intent = Intent(this, FilterActivity::class.java)
        intent.putExtra("extraBatchDetails", batchDetails)
        intent.putExtra("extraFees", fees)
        intent.putExtra("extraCoachDetails", coachDetails)
        startActivityForResult(intent, requestCode)
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and other request codes leave filters and list unchanged.
        if (Activity.RESULT_OK == resultCode && requestCode == this.requestCode) {
            if (data != null) {
                selectedFilterCount = 0

                // Each list extra is required here, because the non-null assertion throws if one
                // is absent.
                batchDetails = data.getParcelableArrayListExtra("extraBatchDetails")!!
                fees = data.getParcelableArrayListExtra("extraFees")!!
                coachDetails = data.getParcelableArrayListExtra("extraCoachDetails")!!

                batchIds = joinCheckedIds(batchDetails)
                feeIds = joinCheckedIds(fees)
                coachIds = joinCheckedIds(coachDetails)

                if (selectedFilterCount > 0) {
                    updateFilterBadge(selectedFilterCount)
                } else {
                    updateFilterBadge(0)
                }
                // Rebuilding the menu runs onCreateOptionsMenu again, which reapplies
                // selectedFilterCount to the new badge view.
                invalidateOptionsMenu()
                // Reloads from page one with the new filter ids as a refresh, clearing selections.
                loadStudents(null, null, true)
            }
        }
    }

    private var adapter: StudentSelectionAdapter? = null
    val students = ArrayList<Student>()
    /**
     * Read-only access to the adapter and the filter lists from outside the activity.
     */
    val studentAdapter get() = adapter
    val batches get() = batchDetails
    val feesFilters get() = fees
    val coaches get() = coachDetails

    /** The filter lists are loaded: the filter screen opens with them. */
    fun bindFilters() = openFilterScreen()

    /**
     * Sets up the three-column grid and swipe refresh, reads the academy from the extras, starts
     * the first load, and attaches the Done button and item-tap handlers, which receive this
     * activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.title_select_players)

        if (AppUtils.isNetworkAvailable(this)) {
            viewEmpty.visibility = View.VISIBLE
        } else {
            btnDone.visibility = View.VISIBLE
        }

        academy = intent?.extras?.getParcelable("extraAcademyDetails")
        btnDone.visibility = View.GONE
        swipeLayout.setOnRefreshListener(this)
        swipeLayout.setColorSchemeResources(
            R.color.colorPrimary,
            R.color.green_background_color,
            R.color.orange_dark,
            R.color.blue
        )
        rvList.layoutManager = GridLayoutManager(this, 3)

        if (intent != null) {
            // The adapter is still null here, so this first load creates it whatever isFromRefresh
            // is.
            loadStudents(null, null, false)
        }

        btnDone.setOnClickListener(SelectPlayersDoneListener(this))
        rvList.addOnItemTouchListener(PlayerToggleListener(this))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // inflating menu, adding items to the action bar
        menuInflater.inflate(R.menu.menu_filter, menu)
        val item = menu.findItem(R.id.action_filter)
        filterActionView = item.actionView
        filterCountView = filterActionView?.findViewById<View>(R.id.txtCount) as TextView
        updateFilterBadge(selectedFilterCount)
        filterActionView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                // Filter data is fetched only while one of the lists is empty, and only when an
                // app user exists; the loading dialog is handed to StudentFilterDataCallback along
                // with this activity.
                if (batchDetails.isNotEmpty() && fees.isNotEmpty() && coachDetails.isNotEmpty()) {
                    openFilterScreen()
                    return
                }

                if (NorviRex.getApp().user != null) {
                    val dialog = AppUtils.showLoadingDialog(
                        this@SelectPlayersActivity,
                        true
                    )
                    val call = NorviRex.apiClient.getStudentFilterData(
                        AppUtils.getAndroidId(this@SelectPlayersActivity),
                        NorviRex.getApp().accessToken2,
                        academy?.academyId ?: -1
                    )

                    ApiCallManager.enqueue("getStudentFilterData", call, StudentFilterDataCallback(this@SelectPlayersActivity, dialog))
                }
            }
        })
        val itemFilter = menu.findItem(R.id.action_filter)
        itemFilter?.setVisible(filterMenuVisible == true)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Runs on the UI thread so it can be called from any thread; a count of 0 hides the badge, and
     * before the menu exists the call does nothing.
     */
    fun updateFilterBadge(filterCount: Int) {
        if (filterCountView != null) {
            runOnUiThread(object : Runnable {
                override fun run() {
                    if (filterCount != 0) {
                        filterCountView!!.visibility = View.VISIBLE
                        filterCountView!!.text = "$filterCount"
                    } else {
                        filterCountView!!.visibility = View.GONE
                    }
                }
            })
        }
    }

    companion object {
        /**
         * When isEmpty is true the grid is replaced by the empty view with a fixed image and
         * title, the given message and the action button hidden; when it is false the grid is
         * shown again.
         */
        fun showEmptyState(activity: SelectPlayersActivity, isEmpty: Boolean, message: String?) {
            if (isEmpty) {
                activity.ivEmptyViewImage.setImageResource(R.drawable.teams_blank_state)
                activity.tvEmptyViewTitle.text = activity.getString(R.string.no_team_found)
                activity.tvEmptyViewTitle.setTextColor(Color.parseColor("#2A373F"))
                activity.tvEmptyViewDetail.text = message
                activity.btnEmptyViewAction.visibility = View.GONE
                activity.btnEmptyViewAction.text = activity.getString(R.string.btn_start_video)

                activity.rvList.visibility = View.GONE
                activity.viewEmpty.visibility = View.VISIBLE
            } else {
                activity.viewEmpty.visibility = View.GONE
                activity.rvList.visibility = View.VISIBLE
            }
        }
    }
}
