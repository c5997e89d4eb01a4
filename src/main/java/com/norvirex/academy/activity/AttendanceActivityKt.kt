/*
 * Shows an academy's batches as a three-column grid for taking attendance. onCreate reads the
 * academy from the intent, loads the batches, and routes two tabs and two buttons to
 * AttendanceTabClickListener by index 0–3. fetchBatches refills the shared batches list from the
 * API, creates the BatchAdapter the first time and only notifies it on later loads, then switches
 * between the list and the empty state. removeBatch shows a loading dialog and hands the reply,
 * with the item position, to RemoveBatchCallback. A successful return from the add-batch request
 * code triggers a reload, and onDestroy cancels both request tags.
 */
package com.norvirex.academy.activity

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import app.academy.core.BaseActivity
import app.academy.adapter.BatchAdapter
import app.common.AppUtils
import academy.ui.handlers.AttendanceBatchClickListener
import academy.ui.handlers.RemoveBatchCallback
import com.norvirex.academy.NorviRex
import com.norvirex.academy.R
import com.norvirex.academy.api.ApiCallManager
import com.norvirex.academy.api.CallbackAdapter
import com.norvirex.academy.api.response.BaseResponse
import com.norvirex.academy.api.response.ErrorResponse
import com.norvirex.academy.model.Academy
import com.norvirex.academy.model.Batch
import com.norvirex.android.view.TextView
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.activity_list.*
import org.json.JSONArray
import org.json.JSONException
import academy.ui.handlers.AttendanceTabClickListener
import androidx.core.content.ContextCompat

class AttendanceActivityKt : BaseActivity() {

    /**
     * The adapter is given this same list instance, so reloads must clear and refill it in place;
     * the val prevents reassignment.
     */
    val batches = arrayListOf<Batch>()
    var batchAdapter: BatchAdapter? = null
    /**
     * Holds the loading dialog opened in removeBatch; it is public, so code outside this class can
     * reach it.
     */
    var progressDialog: Dialog? = null
    /**
     * Request code 3, compared in onActivityResult to decide whether to reload.
     */
    @JvmField val addBatchRequestCode = 3
    @JvmField var isFirstLoad: Boolean = true
    @JvmField var academy: Academy? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // Pull-to-refresh is turned off, so the list reloads only through fetchBatches.
        swipeLayout.isEnabled = false
        tvNote.text = getString(R.string.take_attendance_msg)

        rvList.layoutManager = GridLayoutManager(this, 3)

        if (intent != null && intent.hasExtra("extraAcademyDetails")) {
            academy = intent.extras?.get("extraAcademyDetails") as Academy?
        }
        title = getString(R.string.title_attendance)

        lnrTabView.visibility = View.VISIBLE

        fetchBatches()
        // Indices 0 and 1 go to the two tabs and 2 and 3 to the empty-view and bottom buttons; the
        // listener receives the index along with this activity.
        lnrTabOne.setOnClickListener(AttendanceTabClickListener(0, this@AttendanceActivityKt))
        lnrTabTwo.setOnClickListener(AttendanceTabClickListener(1, this@AttendanceActivityKt))
        btnEmptyViewAction.setOnClickListener(AttendanceTabClickListener(2, this@AttendanceActivityKt))
        btnDone.setOnClickListener(AttendanceTabClickListener(3, this@AttendanceActivityKt))
        rvList.addOnItemTouchListener(AttendanceBatchClickListener(this@AttendanceActivityKt))
    }

    fun fetchBatches() {
        // The progress bar is shown before the request and hidden on both the error branch and the
        // success branch.
        progressBar.visibility = View.VISIBLE

        val call = NorviRex.apiClient.getBatchList(AppUtils.getAndroidId(this@AttendanceActivityKt), NorviRex.getApp().accessToken2, academy?.academyId ?: -1)
        ApiCallManager.enqueue("getBatchList", call, object : CallbackAdapter() {
            override fun onApiResponse(error: ErrorResponse?, baseResponse: BaseResponse?) {
                if (error != null) {
                    Logger.d("getBatchList err " + error)
                    progressBar.visibility = View.GONE
                    updateEmptyState(true, error.getMessage())
                } else {
                    progressBar.visibility = View.GONE
                    // The data must be a Gson JsonArray, or the cast throws. It is then reparsed
                    // as an org.json JSONArray through its string form.
                    val jsonArray = baseResponse?.getData() as JsonArray

                    Logger.d("getBatchList JSON " + jsonArray)
                    try {
                        // Clearing first makes a reload replace the list instead of adding to it.
                        batches.clear()
                        val gson = Gson()
                        val array = JSONArray(jsonArray.toString())
                        if (array.length() > 0) {
                            for (i in 0 until array.length()) {
                                val batch = gson.fromJson(array.optJSONObject(i).toString(), Batch::class.java)
                                batches.add(batch)
                            }
                        }

                        // The adapter is created on the first successful load and only notified
                        // afterwards, because it keeps a reference to batches.
                        if (batchAdapter == null) {
                            batchAdapter = BatchAdapter(R.layout.raw_squared_item_list, batches)
                            rvList.adapter = batchAdapter

                        } else
                            batchAdapter!!.notifyDataSetChanged()

                        // An empty result shows the empty state with the no-attendance message;
                        // the error branch passes the server message instead.
                        updateEmptyState(batches.isEmpty(), getString(R.string.empty_attendance_msg))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }

    /**
     * A selected tab gets a green fill with white text, and an unselected one gets a gray fill
     * with black text.
     */
    fun setTabState(isSelected: Boolean, cardView: LinearLayout, textView: TextView) {

        if (isSelected) {
            cardView.setBackgroundResource(R.drawable.round_corner_green_fill)
            textView.setTextColor(ContextCompat.getColor(this, R.color.white))
        } else {
            cardView.setBackgroundResource(R.drawable.round_corner_gray_fill)
            textView.setTextColor(ContextCompat.getColor(this, R.color.black_text))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a RESULT_OK from the add-batch request code reloads the list; cancelled results and
        // other request codes are ignored.
        if (resultCode == RESULT_OK && requestCode == addBatchRequestCode) {
            fetchBatches()
        }
    }

    /** A view of this screen by id (AttendanceTabClickListener). */
    fun findCachedView(id: Int): View? = findViewById(id)

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        AppUtils.setActivityTransition(this, false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        ApiCallManager.cancelCall("getBatchList")
        ApiCallManager.cancelCall("removeBatch")
        super.onDestroy()
    }

    /**
     * A null batch does nothing. The batchId is force-unwrapped, so a batch without an id throws
     * before any dialog is shown.
     */
    fun removeBatch(batch: Batch?, position: Int) {
        if (batch != null) {
            val call = NorviRex.apiClient.removeBatch(AppUtils.getAndroidId(this), NorviRex.getApp().accessToken2, batch.batchId!!)
            progressDialog = AppUtils.showLoadingDialog(this, true)
            // Uses the "removeBatch" tag that onDestroy cancels; the position lets
            // RemoveBatchCallback act on the matching item.
            ApiCallManager.enqueue("removeBatch", call, RemoveBatchCallback(this, position))
        }
    }

    /**
     * With items, the empty view is hidden and the bottom layout and note are shown. btnDone stays
     * hidden even though its text is set here.
     */
    private fun updateEmptyState(isEmpty: Boolean, message: String) {
        if (!isEmpty) {
            viewEmpty.visibility = View.GONE
            layoutBottom.visibility = View.VISIBLE
            btnDone.visibility = View.GONE
            btnDone.text = getString(R.string.btn_add_new_batch)
            tvNote.visibility = View.VISIBLE
        } else {
            // With no items, the bottom layout and note are hidden, and the empty view shows its
            // image, an add button and the given message as its title.
            viewEmpty.visibility = View.VISIBLE
            btnDone.visibility = View.GONE
            layoutBottom.visibility = View.GONE

            ivEmptyViewImage.visibility = View.VISIBLE
            btnEmptyViewAction.visibility = View.VISIBLE
            tvEmptyViewDetail.visibility = View.GONE

            ivEmptyViewImage.setImageResource(R.drawable.attendance_blankstate_icon)
            btnEmptyViewAction.text = getString(R.string.btn_add)
            tvEmptyViewTitle.text = message
            tvNote.visibility = View.GONE
        }
    }
}
