/*
 * Shows a student's or a coach's attendance report between two picked dates. onCreate reads the
 * academy, student and coach passed in the Intent, fills the profile header and wires the date
 * fields and buttons to AttendanceHistoryClickListener. Picked dates come back through
 * onDateSelected, and once both date fields hold text, loadAttendanceReport sends the student or
 * coach request under the "getBatchList" tag. The response fills attendanceList, which feeds the
 * RecyclerView adapter, and showEmptyState switches between the list and the empty view. Returning
 * from a child screen with RESULT_OK and request code 3 reloads the report.
 */
package com.norvirex.academy.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import app.academy.core.BaseActivity
import app.academy.adapter.AttendanceHistoryAdapter
import app.common.AppUtils
import app.common.DateTimePicker
import com.orhanobut.logger.Logger

import com.norvirex.academy.NorviRex
import com.norvirex.academy.R
import com.norvirex.academy.api.ApiCallManager
import com.norvirex.academy.api.CallbackAdapter
import com.norvirex.academy.api.response.BaseResponse
import com.norvirex.academy.api.response.ErrorResponse
import com.norvirex.academy.model.Academy
import com.norvirex.academy.model.AttendanceHistoryModel
import com.norvirex.academy.model.Coach
import com.norvirex.academy.model.Student

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject

import kotlinx.android.synthetic.main.activity_attendance_history.*

import org.json.JSONArray
import org.json.JSONException

import retrofit2.Call

import academy.ui.handlers.AttendanceHistoryClickListener

/**
 * Besides the lifecycle callbacks, it implements DateTimePicker.PickerCallback, and only the date
 * callback does anything.
 */
class AttendanceHistoryActivityKt : BaseActivity(), DateTimePicker.PickerCallback {
    private var attendanceAdapter: AttendanceHistoryAdapter? = null
    @JvmField var academy: Academy? = null
    private var student: Student? = null
    private var coach: Coach? = null
    /**
     * onActivityResult reloads the report only for results returned under this code.
     */
    @JvmField val activityRequestCode = 3
    /**
     * The adapter is built once with this list and after that only notified, so the list is
     * cleared and refilled in place rather than replaced.
     */
    private val attendanceList: ArrayList<AttendanceHistoryModel> = arrayListOf()
    /**
     * Both flags start true, so the first date pick fills the start field and the second fills the
     * end field.
     */
    @JvmField var isStartDatePending = true
    @JvmField var isEndDatePending = true

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == activityRequestCode) {
            loadAttendanceReport()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        AppUtils.setActivityTransition(this, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_attendance_history)

        supportActionBar?.let { actionBar ->
            actionBar.setDisplayHomeAsUpEnabled(true)
        }

        // Pull-to-refresh is turned off; after this only the visibility of swipeLayout changes.
        swipeLayout.isEnabled = false
        rvList.layoutManager = LinearLayoutManager(
            this, LinearLayoutManager.VERTICAL, false
        )

        // Each extra is read only if present, so a missing extra leaves its field null.
        if (intent != null && intent.hasExtra("extraAcademyDetails")) {
            academy = intent.extras?.get("extraAcademyDetails") as Academy?
        }

        if (intent != null && intent.hasExtra("extraStudentDetails")) {
            student = intent.extras?.get("extraStudentDetails") as Student?
        }

        if (intent != null && intent.hasExtra("extraCoachDetails")) {
            coach = intent.extras?.get("extraCoachDetails") as Coach?
        }

        title = getString(R.string.title_attendance_history)

        // The student wins if both a student and a coach were passed; the coach is shown only when
        // there is no student.
        if (student != null) {
            tvName.text = student?.studentName
            tvColumnTwo.text = getString(R.string.batch)
            // For example, batchName "Morning" and daysPerWeek 3 give "Morning - 3 days/week",
            // while an empty batch name gives just "3 days/week".
            tvBatchName.text =
                if (student?.batchName.isNullOrEmpty()) student?.daysPerWeek.toString() + " days/week" else student?.batchName + " - " + student?.daysPerWeek + " days/week"

            if (AppUtils.isEmpty(student?.photo)) {
                imgProfilePicture.setImageResource(R.drawable.student_blankstate_icon)
            } else {
                AppUtils.loadImage(
                    this, student?.photo, imgProfilePicture,
                    false, false, -1, false, null,
                    "s", "academy_student/"
                )
            }
        } else if (coach != null) {
            tvName.text = coach?.coachName
            tvColumnTwo.text = getString(R.string.batch)
            // A coach has no batch line, so the view is hidden, though the column label is still
            // set.
            tvBatchName.visibility = View.GONE

            if (AppUtils.isEmpty(coach?.photo)) {
                imgProfilePicture.setImageResource(R.drawable.student_blankstate_icon)
            } else {
                AppUtils.loadImage(
                    this, coach?.photo, imgProfilePicture,
                    false, false, -1, false, null,
                    "s", "academy_coach/"
                )
            }
        }

        // The header stays hidden until a non-empty report is shown, because showEmptyState(false)
        // is what makes it visible again.
        lnrHeader.visibility = View.GONE

        // The first argument selects which control the shared listener class serves: 0 start date,
        // 1 end date, 2 empty-view action, 3 done.
        tvStartDate.setOnClickListener(AttendanceHistoryClickListener(0, this))
        tvEndDate.setOnClickListener(AttendanceHistoryClickListener(1, this))
        btnEmptyViewAction.setOnClickListener(AttendanceHistoryClickListener(2, this))
        btnDone.setOnClickListener(AttendanceHistoryClickListener(3, this))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onStop() {
        // These are the tags given to ApiCallManager, so stopping the screen cancels a report
        // request that is still in flight.
        ApiCallManager.cancelCall("getBatchList")
        ApiCallManager.cancelCall("removeBatch")
        super.onStop()
    }

    override fun onDateTimeSelected(dateTime: String?) { /*Do nothing*/
    }

    override fun onTimeSelected(time: String?) { /*Do nothing*/
    }

    /**
     * A pick fills the start field while isStartDatePending is set and the end field while
     * isEndDatePending is set; each flag is cleared by the pick it serves.
     */
    override fun onDateSelected(date: String?) {
        if (isStartDatePending) {
            isStartDatePending = false
            tvStartDate.text = date
        } else if (isEndDatePending) {
            isEndDatePending = false
            tvEndDate.text = date
        }

        // A report is requested only when both fields hold text, so picking just a start date
        // sends nothing.
        if (tvStartDate.text.toString().isNotEmpty() && tvEndDate.text.toString().isNotEmpty()) {
            loadAttendanceReport()
        }
    }

    /**
     * The id arguments fall back to -1 when the academy, student or coach is null. For example,
     * with no academy extra, academyId is sent as -1.
     */
    private fun loadAttendanceReport() {
        progressBar.visibility = View.VISIBLE
        val call: Call<JsonObject>
        // Without a student, the coach request is always used, even if coach is also null.
        if (student != null) {
            call = NorviRex.apiClient.getStudentAttendanceReport(
                AppUtils.getAndroidId(this),
                NorviRex.getApp().accessToken2,
                academy?.academyId ?: -1,
                student?.studentId ?: -1,
                tvStartDate.text.toString(),
                tvEndDate.text.toString()
            )
        } else {
            call = NorviRex.apiClient.getCoachAttendanceReport(
                AppUtils.getAndroidId(this),
                NorviRex.getApp().accessToken2,
                academy?.academyId ?: -1,
                coach?.coachId ?: -1,
                tvStartDate.text.toString(),
                tvEndDate.text.toString()
            )
        }

        // The callback handles both outcomes: an error message goes to the empty view, and a
        // success replaces the list contents.
        ApiCallManager.enqueue("getBatchList", call, object : CallbackAdapter() {
            override fun onApiResponse(error: ErrorResponse?, baseResponse: BaseResponse?) {
                if (error != null) {
                    Logger.d("getBatchList err $error")

                    progressBar.visibility = View.GONE
                    showEmptyState(true, error.getMessage())

                    return
                }

                progressBar.visibility = View.GONE
                // The payload is read as a Gson JsonArray. It is then re-parsed as an org.json
                // JSONArray, and each element is turned back into text so Gson can map it to
                // AttendanceHistoryModel.
                val jsonArray = baseResponse?.data as JsonArray
                Logger.d("getBatchList JSON $jsonArray")

                try {
                    // Clearing first means a reload replaces the old rows instead of adding to
                    // them.
                    attendanceList.clear()
                    val gson = Gson()
                    val jsonArray = JSONArray(jsonArray.toString())
                    if (jsonArray.length() > 0) {
                        for (i in 0 until jsonArray.length()) {
                            val jsonObject = jsonArray.optJSONObject(i)
                            val attendanceHistoryModel = gson.fromJson(jsonObject.toString(), AttendanceHistoryModel::class.java)
                            attendanceList.add(attendanceHistoryModel)
                        }
                    }

                    // The adapter is created on the first successful response and only notified on
                    // later ones.
                    if (attendanceAdapter == null) {
                        attendanceAdapter = AttendanceHistoryAdapter(R.layout.raw_attendance_history, attendanceList)
                        rvList.adapter = attendanceAdapter
                    } else {
                        attendanceAdapter?.notifyDataSetChanged()
                    }

                    // An empty result shows the attendance empty message in place of the list and
                    // header.
                    showEmptyState(attendanceList.isEmpty(), getString(R.string.empty_attendance_msg))
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * toShow true shows the image and the message title and hides the list, the header and the
     * action button. False shows the list and header, and the empty view's other fields stay as
     * they were.
     */
    private fun showEmptyState(toShow: Boolean, message: String) {
        if (toShow) {
            viewEmpty.visibility = View.VISIBLE
            swipeLayout.visibility = View.GONE
            lnrHeader.visibility = View.GONE

            ivEmptyViewImage.visibility = View.VISIBLE
            btnEmptyViewAction.visibility = View.GONE
            tvEmptyViewDetail.visibility = View.GONE
            ivEmptyViewImage.setImageResource(R.drawable.attendance_blankstate_icon)
            tvEmptyViewTitle.text = message
        } else {
            viewEmpty.visibility = View.GONE
            swipeLayout.visibility = View.VISIBLE
            lnrHeader.visibility = View.VISIBLE
        }
    }
}
