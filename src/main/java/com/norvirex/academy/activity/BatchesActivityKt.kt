/*
 * Shows an academy's batches in a three-column grid loaded from the server, switching between the
 * list and an empty view. onCreate reads the academy from the intent and calls loadBatches;
 * pull-to-refresh and a successful add-batch result call it again. Each successful load clears and
 * refills the shared batches list. The adapter is built from that list on the first load and is
 * notified on later loads. deleteBatch shows a loading dialog kept in dialog and hands the server
 * reply to BatchListRemoveCallback. After a load, a one-time showcase hint may be anchored to the
 * first grid cell.
 */
package com.norvirex.academy.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.academy.core.BaseActivity
import app.academy.adapter.BatchAdapter
import app.common.AppUtils
import app.common.PreferenceStore
import academy.ui.handlers.BatchItemClickListener
import academy.ui.handlers.BatchesShowcaseListener
import academy.ui.handlers.BatchListRemoveCallback
import app.showcase.ShowcaseView

import com.norvirex.academy.NorviRex
import com.norvirex.academy.R
import com.norvirex.academy.api.ApiCallManager
import com.norvirex.academy.api.CallbackAdapter
import com.norvirex.academy.api.response.BaseResponse
import com.norvirex.academy.api.response.ErrorResponse
import com.norvirex.academy.model.Academy
import com.norvirex.academy.model.Batch

import com.google.gson.Gson
import com.google.gson.JsonArray

import com.orhanobut.logger.Logger

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONException

import academy.ui.handlers.BatchesActivityClickListener

class BatchesActivityKt : BaseActivity(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Stays null until the first successful load creates it. Later loads reuse it and call
     * notifyDataSetChanged.
     */
    var adapter: BatchAdapter? = null
    /**
     * Set by deleteBatch to the loading dialog. progressDialog reads this same field and has no
     * backing value of its own.
     */
    var dialog: Dialog? = null
    val progressDialog: Dialog? get() = dialog
    /**
     * Stays null when the intent lacks the extra. loadBatches then sends -1 as the academy id.
     */
    @JvmField var academy: Academy? = null
    var showCaseView: ShowcaseView? = null
    @JvmField val requestCodeAddBatch = 3
    /**
     * This one instance is cleared and refilled on each load and handed to the adapter, so it is
     * never reassigned.
     */
    val batches = ArrayList<Batch>()


    /**
     * update empty view
     *
     * @param isEmpty true to show the empty view, false to show the batch list
     * @param message message to display if needed
     */
    fun updateEmptyView(isEmpty: Boolean, message: String?) {

        // A non-empty list shows the data area, the bottom bar and the add-batch button. The empty
        // view is hidden.
        if (!isEmpty) {
            findViewById<View>(R.id.viewEmpty).visibility = View.GONE
            findViewById<LinearLayout>(R.id.lnrData).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layoutBottom).visibility = View.VISIBLE
            findViewById<Button>(R.id.btnDone).visibility = View.VISIBLE
            (findViewById(R.id.btnDone) as Button).text = getString(R.string.btn_add_new_batch)
        } else {
            // An empty list hides the grid and the bottom button. The empty view shows an image,
            // an add button and the title message, with its detail text hidden.
            findViewById<View>(R.id.viewEmpty).visibility = View.VISIBLE
            findViewById<View>(R.id.lnrData).visibility = View.GONE
            findViewById<View>(R.id.btnDone).visibility = View.GONE
            findViewById<View>(R.id.layoutBottom).visibility = View.GONE
            findViewById<ImageView>(R.id.ivEmptyViewImage).visibility = View.VISIBLE

            (findViewById(R.id.btnEmptyViewAction) as Button).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvEmptyViewDetail).visibility = View.GONE


            findViewById<ImageView>(R.id.ivEmptyViewImage).setImageResource(R.drawable.batches_icon)
            (findViewById(R.id.btnEmptyViewAction) as Button).text = getString(R.string.btn_add)

            // The message is either the server error text or empty_batch_msg, and it may be null.
            findViewById<TextView>(R.id.tvEmptyViewTitle).text = message

        }

    }


    /**
     * delete selected batch
     *
     * @param batch batch object to be deleted
     * @param position position of deleted batch in list
     */
    fun deleteBatch(batch: Batch?, position: Int) {
        // A null batch sends no request and shows no dialog.
        if (batch != null) {
            val call = NorviRex.apiClient.removeBatch(
                AppUtils.getAndroidId(this), NorviRex.getApp().accessToken2, batch.batchId!!
            )
            // The dialog is shown before the call is queued. The position goes to the callback, so
            // the reply can be matched to its grid row.
            dialog = AppUtils.showLoadingDialog(this, true)
            ApiCallManager.enqueue("removeBatch", call, BatchListRemoveCallback(this, position))
        }
    }


    /**
     * refresh list
     *
     */
    fun refreshBatches() {
        loadBatches()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both checks must pass, so only the add-batch request with RESULT_OK triggers a reload.
        // Any other result leaves the list as it is.
        if (resultCode == Activity.RESULT_OK && requestCode == requestCodeAddBatch) {
            // The reload runs 700 ms later through a Handler created on the main thread.
            Handler().postDelayed({
                refreshBatches()
            }, 700)


        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // finish is called after super.onBackPressed, and then the exit transition is applied.
        finish()
        AppUtils.setActivityTransition(this, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        findViewById<RecyclerView>(R.id.rvList).layoutManager = GridLayoutManager(this, 3)
        findViewById<SwipeRefreshLayout>(R.id.swipeLayout).setOnRefreshListener(this)
        findViewById<SwipeRefreshLayout>(R.id.swipeLayout).setColorSchemeResources(
            R.color.colorPrimary,
            R.color.green_background_color,
            R.color.orange_dark,
            R.color.blue
        )



        // Without hasExtra, a missing extra would be cast through a null lookup. The check keeps
        // academy null in that case.
        if (intent != null && intent.hasExtra("extraAcademyDetails")) {
            academy = intent.extras?.get("extraAcademyDetails") as Academy?
        }

        title = getString(R.string.title_batches)

        // The first load is queued before the click listeners are attached. The reply is
        // asynchronous, so the listeners are set before it arrives.
        loadBatches()

        (findViewById(R.id.btnEmptyViewAction) as Button).setOnClickListener(
            BatchesActivityClickListener(
                0,
                this
            )
        )
        (findViewById(R.id.btnDone) as Button).setOnClickListener(
            BatchesActivityClickListener(
                1,
                this
            )
        )

        // Taps on grid cells are handled by a touch listener on the RecyclerView rather than by
        // the adapter.
        findViewById<RecyclerView>(R.id.rvList).addOnItemTouchListener(BatchItemClickListener(this))

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        val id = item.itemId

        // Up navigation reuses the back handling, and the result from super is still returned.
        if (id == android.R.id.home) {
            onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Pending calls are cancelled by the same tags used in enqueue, so their callbacks do not
     * touch views after the activity is destroyed. A renamed tag would no longer be cancelled.
     */
    override fun onDestroy() {
        ApiCallManager.cancelCall("getBatchList")
        ApiCallManager.cancelCall("removeBatch")
        super.onDestroy()
    }

    /**
     * get batch list from server
     *
     */
    fun loadBatches() {

        // The progress bar stays visible until a reply arrives, and both branches below hide it.
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE

        // The call uses the device id, the stored access token and the academy id, or -1 when no
        // academy was passed in.
        val call = NorviRex.apiClient.getBatchList(
            AppUtils.getAndroidId(this), NorviRex.getApp().accessToken2,
            (academy?.academyId ?: -1)
        )

        ApiCallManager.enqueue("getBatchList", call, object : CallbackAdapter() {

            override fun onApiResponse(error: ErrorResponse?, resp: BaseResponse?) {
                // The pull-to-refresh spinner is stopped on both error and success.
                findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = false

                if (error != null) {
                    Logger.d("getBatchList err $error")
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    // On error, the server's message is shown in the empty view, and the previous
                    // list stays in batches.
                    updateEmptyView(true, error.message)
                } else {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE

                    // The payload is expected to be a Gson JsonArray of batch objects.
                    val json = resp?.data as JsonArray
                    Logger.d("getBatchList JSON $json")

                    try {
                        // Clearing first means the list is rebuilt from scratch each time and
                        // never appends duplicates.
                        batches.clear()
                        val gson = Gson()
                        // The Gson array is re-parsed as an org.json array. Each element is then
                        // serialised back to a string and mapped to Batch by Gson.
                        val jsonArray = JSONArray(json.toString())
                        if (jsonArray.length() > 0) {
                            var i = 0
                            val length = jsonArray.length()
                            while (i < length) {
                                val batch = gson.fromJson(
                                    jsonArray.optJSONObject(i).toString(),
                                    Batch::class.java
                                )
                                batches.add(batch)
                                i++
                            }
                        }
                        // The first load sets the adapter on the grid, and later loads only notify
                        // it.
                        if (adapter == null) {
                            adapter = BatchAdapter(R.layout.raw_squared_item_list, batches)

                            findViewById<RecyclerView>(R.id.rvList).adapter = adapter
                        } else {
                            adapter!!.notifyDataSetChanged()
                        }
                        // The 800 ms delay gives the grid time to lay out. findViewByPosition(0)
                        // returns null when no cell exists, for example with an empty list.
                        Handler().postDelayed({
                            try {
                                checkIsDisplayAddStudentHelp(findViewById<RecyclerView>(R.id.rvList).layoutManager!!.findViewByPosition(0))

                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }
                        }, 800)
                        // For example, zero parsed items shows the empty view titled with
                        // empty_batch_msg, and three items show the grid.
                        updateEmptyView(batches.isEmpty(), getString(R.string.empty_batch_msg))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }

            }


        })
    }


    /**
     * add student help
     *
     * @param view anchor view
     */
    fun showAddStudentHelp(view: View?) {
        val prefs = PreferenceStore.getInstance(this)!!
        // The flag is stored before the view is checked, so this marks the help as shown even when
        // view is null.
        prefs.putValue("pref_kay_add_student_help", true)
        view?.let {
            val listener = BatchesShowcaseListener(this, view)
            // Any showcase already open is dismissed before a new one replaces the reference.
            if (showCaseView != null)
                showCaseView?.dismiss()

            showCaseView = ShowcaseView(this, view)
            showCaseView?.shape = 1
            showCaseView?.setTitle(AppUtils.getLocalizedString(this, R.string.add_students))
            showCaseView?.setDescription(AppUtils.getLocalizedString(this, R.string.add_students_help))
            showCaseView?.setLanguageText(AppUtils.getLocalizedString(this, R.string.guide_language))
            showCaseView?.addListener(R.id.tvShowCaseLanguage, listener)
            // One listener handles both the language text and taps on the anchor view's id.
            showCaseView?.addListenerForId(view.id, listener)
            showCaseView?.setNextVisible(true)
            showCaseView?.setSkipVisible(true)
            // A negative padding of 4 dp is converted to pixels for this device.
            showCaseView?.innerPadding = AppUtils.dpToPx(this, -4)


            // initialize is called only after every property is set.
            showCaseView!!.initialize()

        }
    }

    /**
     * display add student help
     *
     * @param view anchor view
     */
    fun checkIsDisplayAddStudentHelp(view: View?) {
        val prefs = PreferenceStore.getInstance(this)!!

        // The help is shown once; after showAddStudentHelp stores the flag, this returns early, as
        // it does once the screen is finishing.
        if (prefs.getBoolean("pref_kay_add_student_help", false) || isFinishing) {
            return
        }
        try {
            // The help is posted 100 ms later, so it is shown after the current frame.
            Handler().postDelayed({
                showAddStudentHelp(view)
            }, 100)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

    }

    /**
     * refresh batche on refresh event
     *
     */
    override fun onRefresh() {
        // The swipe gesture reloads the list through the same path as the first load.
        loadBatches()
    }

    /**
     * dismisss showcaseview
     *
     */
    fun dismissShowCase() {
        // This does nothing when no showcase has been created.
        showCaseView?.dismiss()
    }

}
