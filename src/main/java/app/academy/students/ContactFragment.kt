/*
 * Shows an academy's students in a paged list that can be refreshed by swiping, loading active or
 * inactive students from the API depending on showActiveStudents. onViewCreated sets up the list,
 * reads the academy from the activity intent and attaches the click listeners. onRefresh,
 * onLoadMoreRequested and onActivityResult all go through loadStudents, which enqueues its request
 * under the tag "getStudentList". The response handler fills the shared students list and the
 * adapter, and keeps baseResponse so the next page's number and datetime are known. It also clears
 * loading and sets hasLoaded, which together gate later load-more requests, and updateViewState
 * then switches between the list and the empty view.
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
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.academy.adapter.StudentAdapter
import app.common.AppUtils
import com.norvirex.academy.NorviRex
import com.norvirex.academy.R
import com.norvirex.academy.activity.StudentsActivityKt
import com.norvirex.academy.api.ApiCallManager
import com.norvirex.academy.api.CallbackAdapter
import com.norvirex.academy.api.response.BaseResponse
import com.norvirex.academy.api.response.ErrorResponse
import com.norvirex.academy.model.Academy
import com.norvirex.academy.model.Student
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import academy.ui.handlers.ContactFragmentClickListener
import com.orhanobut.logger.Logger
import androidx.core.content.ContextCompat

class ContactFragment : Fragment(), BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Null until the first successful response creates it; loadStudents uses that null to tell a
     * first load from later ones.
     */
    var studentAdapter: StudentAdapter? = null
    /**
     * Set by StudentRemoveListener to the loading dialog shown while a remove call runs.
     */
    var progressDialog: Dialog? = null
    var academy: Academy? = null
    /**
     * Becomes true after the first response, whether success or error; load-more and the delayed
     * reload after an activity result both wait for it.
     */
    var hasLoaded = false
    /**
     * Last successful response; its page gives nextPage and datetime for the next load-more
     * request.
     */
    var baseResponse: BaseResponse? = null
    /**
     * onActivityResult reloads the list only when this code comes back together with RESULT_OK.
     */
    val addStudentRequestCode = 4
    /**
     * Set only in onLoadMoreRequested and cleared by the response handler, so a second page
     * request is not sent while one is in flight.
     */
    var loading = false
    /**
     * Picks getStudentList over getInactiveStudentList and decides whether btnDone and
     * btnEmptyViewAction are shown; with the default false, the inactive list loads.
     */
    var showActiveStudents = false
    var keyword: String? = null
    var sortBy: String? = null
    var sortOrder: String? = null
    /**
     * The list handed to the adapter; on the first load and on reload it is cleared and refilled
     * in place rather than replaced.
     */
    val students: ArrayList<Student> = ArrayList()

    /**
     * Returns early when detached, because requireView would throw then. With empty false the list
     * and bottom bar show; with empty true they hide and the empty view shows msg as its title.
     * btnEmptyViewAction is only ever made visible here, and only when showActiveStudents is true.
     */
    fun updateViewState(empty: Boolean, msg: String) {
        if (!isAdded) {
            return
        }
        val parentView = requireView()
        if (!empty) {
            parentView.findViewById<View>(R.id.viewEmpty).visibility = View.GONE
            parentView.findViewById<TextView>(R.id.tvContactNote).visibility = View.GONE
            parentView.findViewById<LinearLayout>(R.id.layoutBottom).visibility = View.VISIBLE
            parentView.findViewById<RecyclerView>(R.id.rvList).visibility = View.VISIBLE
            if (showActiveStudents) {
                parentView.findViewById<Button>(R.id.btnDone).visibility = View.VISIBLE
            } else {
                parentView.findViewById<Button>(R.id.btnDone).visibility = View.GONE
            }
            parentView.findViewById<Button>(R.id.btnDone).text = getString(R.string.btn_add_new_student)
        } else {
            parentView.findViewById<View>(R.id.viewEmpty).visibility = View.VISIBLE
            parentView.findViewById<TextView>(R.id.tvContactNote).visibility = View.VISIBLE
            parentView.findViewById<RecyclerView>(R.id.rvList).visibility = View.GONE
            parentView.findViewById<Button>(R.id.btnDone).visibility = View.GONE
            parentView.findViewById<LinearLayout>(R.id.layoutBottom).visibility = View.GONE
            parentView.findViewById<ImageView>(R.id.ivEmptyViewImage).visibility = View.VISIBLE
            if (showActiveStudents) {
                parentView.findViewById<Button>(R.id.btnEmptyViewAction).visibility = View.VISIBLE
            }
            parentView.findViewById<TextView>(R.id.tvEmptyViewDetail).visibility = View.GONE
            parentView.findViewById<ImageView>(R.id.ivEmptyViewImage).setImageResource(R.drawable.student_blankstate_icon)
            parentView.findViewById<Button>(R.id.btnEmptyViewAction).text = getString(R.string.btn_add)
            parentView.findViewById<TextView>(R.id.tvEmptyViewTitle).text = msg
        }
    }

    /**
     * Reloads from the first page: page and datetime are null, and reload true makes the response
     * replace the adapter data instead of appending to it.
     */
    override fun onRefresh() {
        loadStudents(null, null, true)
    }


    override fun onLoadMoreRequested() {
        Logger.d("onLoadMoreRequested")
        // Asks for the next page only when no request is running, a first load has finished, and
        // the last response has a page whose hasNextPage is true.
        if (!loading && hasLoaded && baseResponse != null && baseResponse!!.hasPage() && baseResponse!!.page.hasNextPage()) {
            loading = true
            loadStudents(baseResponse!!.page.nextPage, baseResponse!!.page.datetime, false)
        } else {
            // Otherwise, after 1.5 seconds, ends the load-more footer, but only once a load has
            // finished.
            Handler().postDelayed({
                if (hasLoaded) {
                    studentAdapter!!.loadMoreEnd(true)
                }
            }, 1500)
        }
    }

    /**
     * A null page means the first page. academyId falls back to -1 when academy is null, and each
     * request asks for 10 items. The active call passes -1 and two nulls where the inactive call
     * passes a single null.
     */
    fun loadStudents(page: Long?, datetime: Long?, reload: Boolean) {
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        val call: Call<JsonObject>
        if (showActiveStudents) {
            call = NorviRex.apiClient.getStudentList(AppUtils.getAndroidId(activity), NorviRex.getApp().accessToken2,
                academy?.academyId
                    ?: -1, -1,
                keyword, sortBy, sortOrder, null, null, page, datetime, 10)
        } else {
            call = NorviRex.apiClient.getInactiveStudentList(AppUtils.getAndroidId(activity), NorviRex.getApp().accessToken2,
                academy?.academyId
                    ?: -1,
                keyword, sortBy, sortOrder, null, page, datetime, 10)
        }

        ApiCallManager.enqueue("getStudentList", call, object : CallbackAdapter() {
            override fun onApiResponse(errorResponse: ErrorResponse?, result: BaseResponse?) {
                // Responses that arrive after the fragment is detached are ignored; every other
                // response stops the swipe spinner.
                if (!isAdded) {
                    return
                }
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = false
                // An error on the first page shows the empty view with the server's message.
                if (errorResponse != null) {
                    hasLoaded = true
                    loading = false
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    // A later page's error fails only the load-more row, so the shown students stay.
                    if (page == null) updateViewState(true, errorResponse.message) else studentAdapter?.loadMoreFail()
                    return
                }
                // Stored before parsing, so onLoadMoreRequested always reads the paging info from
                // the latest success.
                baseResponse = result
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                val data = baseResponse?.jsonArray
                Logger.d("getStudentList JSON $data")
                // A response with no array skips all list updates; the progress bar is already
                // hidden by then.
                if (data != null) {
                    try {
                        // An empty first page or reload still goes on, so the empty state shows.
                        // An empty later page changes only the spinner.
                        if (data.length() > 0 || studentAdapter == null || reload) {
                            val studentList = ArrayList<Student>()
                            val gson = Gson()
                            if (data.length() > 0) {
                                var jsonObject: JSONObject
                                // Each element is turned back into a JSON string and read by Gson
                                // as a Student.
                                for (i in 0 until data.length()) {
                                    jsonObject = data.optJSONObject(i)
                                    studentList.add(gson.fromJson(jsonObject.toString(), Student::class.java))
                                }
                            }
                            // First success: fills students, builds the adapter on it and hooks
                            // load-more to rvList. A response without page info ends load-more at
                            // once.
                            if (studentAdapter == null) {
                                students.clear()
                                students.addAll(studentList)
                                studentAdapter = StudentAdapter(R.layout.raw_student_horizontal, students)
                                studentAdapter!!.setEnableLoadMore(true)
                                requireView().findViewById<RecyclerView>(R.id.rvList).adapter = studentAdapter
                                studentAdapter!!.setOnLoadMoreListener(this@ContactFragment, requireView().findViewById<RecyclerView>(R.id.rvList))
                                if (baseResponse != null && !baseResponse!!.hasPage()) {
                                    studentAdapter!!.loadMoreEnd(true)
                                }
                            } else {
                                // A reload clears both lists and resets the adapter; a later page
                                // is appended and its footer is marked complete.
                                if (reload) {
                                    studentAdapter!!.data.clear()
                                    students.clear()
                                    students.addAll(studentList)
                                    studentAdapter!!.setNewData(students)
                                    studentAdapter!!.setEnableLoadMore(true)
                                } else {
                                    studentAdapter!!.addData(studentList)
                                    studentAdapter!!.loadMoreComplete()
                                }
                            }
                            hasLoaded = true
                            loading = false
                            // For example, a reload that returns an empty array leaves
                            // students.size at 0, so the empty view shows empty_coach_msg. A
                            // non-empty list casts the host to StudentsActivityKt, so this
                            // fragment must live in that activity.
                            if (students.size == 0) {
                                val msg = getString(R.string.empty_coach_msg)
                                updateViewState(students.isEmpty(), msg)
                            } else {
                                (activity as StudentsActivityKt).checkIsDisplayFilterHelp()
                                updateViewState(false, "")
                            }
                            if (baseResponse != null && baseResponse!!.hasPage()) {
                                val pagination = baseResponse!!.page
                                // A nextPage of 0 is treated as the last page, so the footer is
                                // ended even if more calls come in.
                                if (pagination.nextPage == 0L) {
                                    studentAdapter!!.loadMoreEnd(true)
                                    studentAdapter!!.loadMoreComplete()
                                }
                            }



                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == addStudentRequestCode) {
            // After a RESULT_OK with request code 4, reloads from the first page 700 ms later, and
            // only if a first load has already finished.
            Handler().postDelayed({ if (hasLoaded) loadStudents(null, null, true) }, 700)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_list, container, false)
    }

    override fun onDestroyView() {
        // The student list request is dropped with the views it would fill.
        ApiCallManager.cancelCall("getStudentList")
        super.onDestroyView()
    }

    override fun onStop() {
        super.onStop()
        // Each time the fragment stops, cancels any call enqueued under the tag "my_team".
        ApiCallManager.cancelCall("my_team")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)

        // The academy comes from the host activity's extra; without that extra it stays null and
        // requests send -1.
        activity?.intent?.let {
            if (it.hasExtra("extraAcademyDetails"))

                academy = it.extras?.get("extraAcademyDetails") as Academy?
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).setOnRefreshListener(this)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).setColorSchemeResources(R.color.colorPrimary,
            R.color.green_background_color, R.color.orange_dark, R.color.blue)

        // Builds the note text with the cric_contact part highlighted in the win_team colour;
        // activity!! is attached at this point in onViewCreated.
        requireView().findViewById<TextView>(R.id.tvContactNote).text = AppUtils.createHighlightedText(activity,
            getString(R.string.contact_norvirex_msg), getString(R.string.cric_contact),
            ContextCompat.getColor(activity!!, R.color.win_team), 1f)


        // Taps on list rows go to ContactStudentClickListener, which is given this fragment.
        requireView().findViewById<RecyclerView>(R.id.rvList).addOnItemTouchListener(
            ContactStudentClickListener(this))

        // Three views share ContactFragmentClickListener, each with its own int: 0 for the
        // empty-view action, 1 for btnDone and 2 for the contact note.
        requireView().findViewById<Button>(R.id.btnEmptyViewAction).setOnClickListener(
            ContactFragmentClickListener(0, this))

        requireView().findViewById<Button>(R.id.btnDone).setOnClickListener(
            ContactFragmentClickListener(1, this))

        requireView().findViewById<TextView>(R.id.tvContactNote).setOnClickListener(
            ContactFragmentClickListener(2, this))


    }


}
