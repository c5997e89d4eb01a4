/*
 * Creates or edits one academy batch. The launching intent supplies the academy and, optionally, a
 * batch; a batch with a positive id puts the screen in edit mode, which loads its details and
 * shows the remove button. Coaches are fetched page by page into the chips input's suggestion
 * adapter, and groups return from a group editor through onActivityResult into the shared groups
 * list that GroupAdapter displays. validateForm checks the fields and addBatchData turns them into
 * the request. The request carries either a comma-joined coach list or a groups array, depending
 * on whether any groups exist. finishWithResult hands the batch back to the caller.
 */
package com.norvirex.academy.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.academy.core.BaseActivity
import app.academy.adapter.CoachAdapter
import app.academy.adapter.GroupAdapter
import app.common.AppUtils
import app.common.DateTimePicker
import academy.ui.handlers.AddBatchTextWatcher
import academy.ui.handlers.BatchDeleteCallback
import academy.ui.handlers.BatchDetailsCallback
import academy.ui.handlers.BatchGroupClickListener
import academy.ui.handlers.ChipsEditTouchListener
import academy.ui.handlers.CoachSuggestionClickListener
import academy.ui.handlers.AddBatchDropDownFocusListener
import academy.ui.handlers.AddBatchDropDownTouchListener
import com.norvirex.academy.NorviRex
import com.norvirex.academy.R
import com.norvirex.academy.api.ApiCallManager
import com.norvirex.academy.api.CallbackAdapter
import com.norvirex.academy.api.response.BaseResponse
import com.norvirex.academy.api.response.ErrorResponse
import com.norvirex.academy.model.Academy
import com.norvirex.academy.model.Batch
import com.norvirex.academy.model.Coach
import com.norvirex.academy.model.Group
import kotlinx.android.synthetic.main.activity_add_batch.*
import academy.ui.handlers.AddBatchClickListener
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import org.json.JSONException
import com.orhanobut.logger.Logger
import com.google.gson.Gson
import com.andrognito.flashbar.Flashbar
import com.google.gson.JsonObject
import com.google.gson.JsonArray

class AddBatchActivityKt : BaseActivity(), DateTimePicker.PickerCallback {
    private var handler = Handler()
    /**
     * Read from the intent in onCreate before the first coach fetch; its academyId goes into the
     * coach search and the batch request, with -1 sent to the coach search when it is null.
     */
    @JvmField var academy: Academy? = null
    lateinit var coachAdapter: CoachAdapter
    var groupAdapter: GroupAdapter? = null
    /**
     * A non-null batch with batchId above zero means edit mode: it changes the title, loads
     * details, shows btnRemove, and adds update_id and batch_group_mapping_id to the request.
     */
    @JvmField var batch: Batch? = null
    private val COACH_REQUEST_CODE = 2
    private val GROUP_REQUEST_CODE = 4
    /**
     * Public copies of the private request codes, which onActivityResult matches: 4 delivers a
     * group and 2 triggers a full coach reload.
     */
    @JvmField val coachRequestCode = COACH_REQUEST_CODE
    @JvmField val groupRequestCode = GROUP_REQUEST_CODE
    /**
     * Kept the same length as coaches, because a null coach name is stored as an empty string; it
     * is only used to decide whether setupCoachAdapter builds an adapter.
     */
    private var coachNames: ArrayList<String>? = ArrayList<String>()
    /**
     * The same list instance is handed to GroupAdapter, so changing it and then calling
     * notifyDataSetChanged updates the list on screen. While it is non-empty the request sends
     * groups instead of chip coaches.
     */
    var groups: ArrayList<Group>? = ArrayList<Group>()
    private var coaches: ArrayList<Coach>? = ArrayList<Coach>()
    /**
     * Decides which field the next onTimeSelected fills. Once a start time is written it flips to
     * false, so a later selection goes to the end field unless showTimePicker resets it.
     */
    private var isPickingStartTime = true

    /**
     * A null batch sends nothing. Otherwise it sends the delete call with the device id and access
     * token, and passes the loading dialog to BatchDeleteCallback, which receives the result.
     */
    fun removeBatch(batch :Batch?) {
        if(batch == null) return

        val call = NorviRex.apiClient.removeBatch(AppUtils.getAndroidId(this),NorviRex.getInstance().getAccessToken2(),batch.batchId!!)
        val dialog = AppUtils.showLoadingDialog(this, true)
        ApiCallManager.enqueue("removeBatch", call, BatchDeleteCallback(this, dialog))
    }

    /**
     * Copies the current name field into batch so the caller sees the edited name. With no batch
     * the extra is put as null. isDelete tells the caller whether the batch was removed.
     */
    fun finishWithResult(isDelete:Boolean) {
        val intent = Intent()
        if(batch != null) {
            batch?.batchName = edtName.text.toString()
        }
        intent.putExtra("extraBatchDetails",batch)
        intent.putExtra("isDelete",isDelete)
        setResult(Activity.RESULT_OK,intent)
        finish()
    }

    /**
     * Used for pagination: each further page is requested through here with the cursor and
     * datetime from the previous response.
     */
    fun reloadCoaches(nextPage:Long?, datetime:Long?) {
        fetchCoaches(nextPage,datetime)
    }

    // get coach from server
    fun fetchCoaches(nextPage:Long?, datetime:Long?) {
        // A logged-out session returns before the lists are cleared or any call is made.
        if (NorviRex.getInstance().isLoggedOut) {
            return
        }

        // A null cursor marks the first page, so both lists are reset; later pages append. For
        // example, reopening after adding a coach clears and refills the lists from scratch.
        if(nextPage == null) {
            coachNames?.clear()
            coaches?.clear()
        }

        val user = NorviRex.getInstance().user

        // Requests up to 1000 coaches per page, and -1 as the academy id when no academy was
        // passed.
        val call = NorviRex.apiClient.searchCoach(
                AppUtils.getAndroidId(this),
                NorviRex.getInstance().accessToken2,
                academy?.academyId ?: -1,
                nextPage,
                datetime,
                1000)
        ApiCallManager.enqueue("searchCoach", call, object : CallbackAdapter() {
            override fun onApiResponse(errorResponse: ErrorResponse?, response: BaseResponse?) {
                // An error is only logged. The lists keep whatever earlier pages added, and no
                // adapter is built for this fetch.
                if (errorResponse != null) {
                    Logger.d(errorResponse.message)
                } else {
                    Logger.d("Coaches" + response?.jsonArray?.toString())
                    try {
                        val gson = Gson()
                        val array = response?.jsonArray
                        if (array!=null && array.length() > 0) {
                            for (i in 0 until array.length()) {
                                // Each array element is parsed into a Coach through Gson; a
                                // missing name is stored as an empty string so both lists stay
                                // aligned.
                                val coach = gson.fromJson(array.optJSONObject(i).toString(), Coach::class.java)
                                coachNames!!.add(coach.name ?: "")
                                coaches!!.add(coach)
                            }
                        }
                    } catch (e: JSONException) {
                        // A JSONException stops parsing the rest of this page, yet the paging
                        // check below still runs.
                        e.printStackTrace()
                    }

                    // While another page exists, it fetches again instead of building the adapter.
                    // The adapter is only set after the last page, so it sees every coach
                    // collected across all pages.
                    if (response!!.hasPage() && response.page!!.hasNextPage()) {
                        val nextPage=response.page?.nextPage
                        reloadCoaches(nextPage,response.page.datetime)
                    } else {
                        setupCoachAdapter()
                    }
                }
            }
        })
    }

    //create adapter and set for auto complete text view
    fun setupCoachAdapter() {
        Logger.d("set adapter "+coachNames?.size)
        // With no names collected it returns early, leaving any earlier adapter in place.
        if (coachNames.isNullOrEmpty()) {
            return
        } else {
            Logger.d("set adapter")
        }

        // Pass the coaches into the AutoCompleteTextView.
         coachAdapter = CoachAdapter(this,
                android.R.layout.simple_dropdown_item_1line, android.R.id.text1,coaches!!)
        chipsInput.editText.setAdapter(coachAdapter)

    }

    // validate form
    fun validateForm(showError:Boolean) : Boolean {
        // Checks the fields in a fixed order and stops at the first failure. When showError is
        // true it focuses and scrolls to that field and shows a 3-second banner. The keyboard is
        // hidden either way.
        AppUtils.hideActivityKeyboard(this)
        if (!AppUtils.hasText(edtName)) {
            if(showError) {
                edtName.requestFocus()
                scrollToView(edtName)
                AppUtils.showBanner(this, Flashbar.Gravity.BOTTOM, 3000, "", getString(R.string.error_enter_name), 1, true, "", null, "", null)
            }
        } else if (!AppUtils.isValidInput(edtName.text.toString().trim { it <= ' ' })) {
            if(showError) {
                edtName.requestFocus()
                scrollToView(edtName)
                AppUtils.showBanner(this, Flashbar.Gravity.BOTTOM, 3000, "", getString(R.string.error_please_valid_name), 1, true, "", null, "", null)
            }
        } else if (groups.isNullOrEmpty() && chipsInput.chips.isNullOrEmpty()) {
            if(showError) {
                chipsInput.requestFocus()
                scrollToView(chipsInput)
                AppUtils.showBanner(this, Flashbar.Gravity.BOTTOM, 3000, "", getString(R.string.error_add_coach), 1, true, "", null, "", null)
            }
        } else if (AppUtils.isEmpty(tvStartTime.text.toString())) {
            if(showError) {
                tvStartTime.requestFocus()
                scrollToView(tvStartTime)
                AppUtils.showBanner(this, Flashbar.Gravity.BOTTOM, 3000, "", getString(R.string.error_start_time), 1, true, "", null, "", null)
            }
        } else if (AppUtils.isEmpty(tvEndTime.text.toString())) {
            if(showError) {
                tvEndTime.requestFocus()
                scrollToView(tvEndTime)
                AppUtils.showBanner(this, Flashbar.Gravity.BOTTOM, 3000, "", getString(R.string.error_end_time), 1, true, "", null, "", null)
            }
        } else {

            //compare time diff
            val startTime = tvStartTime.text!!.toString()
            val endTime = tvEndTime.text!!.toString()
            var endsBeforeStart = false

            // Times are "HH:mm", so an end before the start fails, e.g. 18:00 to 09:00. Equal
            // times pass because before() is strict. A parse failure leaves endsBeforeStart false and the
            // form passes.
            val simpleDateFormat = SimpleDateFormat("HH:mm")
            try {
                val date1 = simpleDateFormat.parse(startTime)
                val date2 = simpleDateFormat.parse(endTime)
                endsBeforeStart = date2.before(date1)

            } catch (e: ParseException) {
                e.printStackTrace()
            }

            if(endsBeforeStart) {
                if(showError)  {
                    tvEndTime.requestFocus()
                    scrollToView(tvEndTime)
                    AppUtils.showBanner(this, Flashbar.Gravity.BOTTOM, 3000, "", getString(R.string.error_greater_end_time), 1, true, "", null, "", null)
                }
            } else {
                // This is the only path that returns true; every failure falls through to the
                // false below.
                return true
            }
        }

        return false
    }

    /**
     * Another name for addBatchData.
     */
    fun buildBatchRequest() = addBatchData()

    /**
     * Delegates straight to findViewById on each call.
     */
    fun findCachedViewById(id: Int): View? = findViewById(id)

    // build the add batch request
    fun addBatchData(): JsonObject {
        // Reads the views as they are, without checking them; validateForm should pass first.
        // Times go in as the "HH:mm" text shown in the fields.
        val requestJson=JsonObject()
        requestJson.addProperty("academy_id",academy?.academyId)
        requestJson.addProperty("batch_name",edtName.text.toString())
        requestJson.addProperty("from_timing",tvStartTime.text.toString())
        requestJson.addProperty("to_timing",tvEndTime.text.toString())

        // A missing batch or a non-positive id leaves update_id out, so the request describes a
        // new batch.
        if(batch != null && (batch?.batchId ?: -1) > 0) {
            requestJson.addProperty("update_id",batch?.batchId)
        }

        //add coach in batch if no groups are added
        if(groups.isNullOrEmpty()) {
            // Chip ids are joined with commas, e.g. chips with ids 3 and 7 give "3,7". No chips
            // gives "", and groups is then sent as an empty array.
            var coachId = ""
            if (chipsInput.chips.isNotEmpty()) {
                for (i in 0 until chipsInput.chips.size) {
                    val chip = chipsInput.chips[i]
                    if (coachId.isBlank()) {
                        coachId = chip.info.id.toString()
                    } else {
                        coachId = coachId + "," + chip.info.id.toString()
                    }
                }
            }

            requestJson.addProperty("coach_id",coachId)

            val ja = JsonArray()

            requestJson.add("groups", ja)
        }
        //add groups in batch
        else {

            // Group path: each group becomes an object holding its name and its own coaches' ids
            // joined the same way. The top-level coach_id is then sent as an empty string.
            val ja = JsonArray()
            if (groups != null && groups!!.isNotEmpty()) {
                groups!!.forEach {
                    val groupJson=JsonObject()

                    groupJson.addProperty("group_name",it.groupName)

                    var coachId = ""
                    if (it.coaches != null && it.coaches!!.isNotEmpty()) {
                        it.coaches?.forEach {
                            if (coachId.isBlank()) {
                                coachId = it.coachId.toString()
                            } else {
                                coachId = coachId + "," + it.coachId.toString()
                            }
                        }
                    }

                    groupJson.addProperty("coach_id",coachId)

                    if(batch != null && (batch?.batchId ?: -1) > 0) {
                        // The mapping id is added only when editing an existing batch.
                        groupJson.addProperty("batch_group_mapping_id",it.batchGroupMappingId)
                    }

                    ja.add(groupJson)
                }
            }

            requestJson.add("groups", ja)

            requestJson.addProperty("coach_id","")
        }
        Logger.d("addBatchData request ${requestJson.toString()}")

        return requestJson
    }

    /**
     * Only time picking is used on this screen, so date callbacks do nothing.
     */
    override fun onDateSelected(month_day_year: String?) {
    }

    /**
     * Routes the picked time to the start or end field according to isPickingStartTime.
     */
    override fun onTimeSelected(time: String?) {
        if(isPickingStartTime) {
            isPickingStartTime=false
            tvStartTime.text = time

        } else {
            tvEndTime.text = time

        }
    }

    override fun onDateTimeSelected(txtDate: String?) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are ignored for both request codes.
        if(resultCode == Activity.RESULT_OK) {
            if (requestCode == GROUP_REQUEST_CODE) {
                if (data != null && data.hasExtra("extraGroup")) {
                    val group = data.extras?.get("extraGroup") as Group?
                    if (group != null) {
                        // A position means an existing group was edited, so it is replaced at the
                        // same index. For example, position 1 in a 3-item list is removed and
                        // reinserted at 1, and the size stays 3. Without a position the group is
                        // appended.
                        if (data.hasExtra("position")) {

                            //remove extra group from list and add it again to set updated data in group
                            val pos = data.extras?.get("position") as Int
                            groups?.removeAt(pos)
                            groups?.add(pos, group)
                        } else {
                            groups?.add(group)
                        }

                        //display group by default after add group detail
                        lnrGroupView.visibility = View.VISIBLE
                        lnrAddGroupView.visibility = View.GONE
                        lnrCoachView.visibility = View.GONE

                        //set adapter in group
                        if (groupAdapter == null) {
                            groupAdapter = GroupAdapter(R.layout.raw_group_item, groups!!)
                            rvGroups.adapter = groupAdapter
                        } else {
                            groupAdapter?.notifyDataSetChanged()

                        }
                    }
                }
            } else if (requestCode == COACH_REQUEST_CODE) {
                // After a coach result the whole coach list is reloaded from the first page.
                fetchCoaches(null, null)
            }
        }
    }
    override fun onBackPressed() {
        // Hides the keyboard, finishes, and applies the closing transition after the default back
        // handling.
        super.onBackPressed()
        AppUtils.hideActivityKeyboard(this)
        finish()
        AppUtils.setActivityTransition(this, false)
    }

    /**
     * The intent extras are read before fetchCoaches so the academy id is set for the first
     * request.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_batch)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.title_add_batch)

        val sdfDate = SimpleDateFormat("yyyy-MM-dd")

        if (intent != null && intent.hasExtra("extraAcademyDetails")) {
            academy = intent.extras?.get("extraAcademyDetails") as Academy?
        }

        if (intent != null && intent.hasExtra("extraBatchDetails")) {
            batch = intent.extras?.get("extraBatchDetails") as Batch?
        }
        val font = Typeface.createFromAsset(assets, getString(R.string.font_sourcesans_pro_regular))
        rvGroups.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        //get coaches
        fetchCoaches(null, null)

        // get batch details
        if (batch != null && (batch?.batchId ?: -1) > 0) {
            title = getString(R.string.title_update_batch)
            val dialog = AppUtils.showLoadingDialog(this, true)
            val call = NorviRex.apiClient.getBatchDetails(AppUtils.getAndroidId(this),
                    NorviRex.getInstance().accessToken2,batch?.batchId ?: -1)
            ApiCallManager.enqueue("getBatchDetails", call, BatchDetailsCallback(this, dialog))

            btnRemove.text = getString(R.string.remove_batch)
            btnRemove.visibility = View.VISIBLE
        }

        // set click listeners on buttons and text views
        AddBatchClickListener(0, this).apply {
            btnDone.setOnClickListener(this)
        }

        AddBatchClickListener(1, this).apply {
            btnRemove.setOnClickListener(this)
        }

        //from time
        AddBatchClickListener(2, this).apply {
            tvStartTime.setOnClickListener(this)
        }

        AddBatchClickListener(3, this).apply {
            tvEndTime.setOnClickListener(this)
        }

        AddBatchClickListener(4, this).apply {
            tvAddGroup.setOnClickListener(this)
        }

        AddBatchClickListener(5, this).apply {
            tvAddNewGroup.setOnClickListener(this)
        }

        AddBatchClickListener(6, this).apply {
            tvAddNewCoach.setOnClickListener(this)
        }

        // Item touches on the group list are handled by BatchGroupClickListener, which receives
        // this activity.
        rvGroups.addOnItemTouchListener(BatchGroupClickListener(this@AddBatchActivityKt))

        chipsInput.editText.threshold = 1 //show suggestion after 1 character

        chipsInput.editText.onFocusChangeListener = AddBatchDropDownFocusListener()
        chipsInput.editText.addTextChangedListener(AddBatchTextWatcher(this@AddBatchActivityKt))

        // drop down touch listener
        chipsInput.editText.setOnTouchListener(AddBatchDropDownTouchListener())

        // on item click from drop down
        chipsInput.editText.onItemClickListener = CoachSuggestionClickListener(this)

        chipsInput.editText.setOnTouchListener(ChipsEditTouchListener())
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar up button behaves like back; the superclass result is still returned.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStop() {
        // Cancels pending calls by their enqueue tags when the screen stops; the removeBatch call
        // is not among the tags cancelled here.
        ApiCallManager.cancelCall("addCoachData")
        ApiCallManager.cancelCall("searchCoach")
        ApiCallManager.cancelCall("getBatchDetails")
        super.onStop()

    }

    fun scrollToView(view: View) {
        // Posting runs the scroll after pending layout. The view's top is measured from its
        // parent, so the scroll is right only for direct children of the scroll content.
        scrollView.post(Runnable { scrollView.scrollTo(0, view!!.top) })
    }

    /**
     * Sets the flag before opening the dialog so onTimeSelected fills the intended field. The
     * current field text is parsed as "HH:mm" for the picker's starting time.
     */
    fun showTimePicker(isStartTime:Boolean, txtDate:String) {
        isPickingStartTime=isStartTime
        val date=AppUtils.parseDate(txtDate,"HH:mm")
        val dateTimePickerDialog = DateTimePicker(this)

        dateTimePickerDialog.setInitTime(date.time) // задаем заданную дату и время

        dateTimePickerDialog.setPickerCallback(this)
        dateTimePickerDialog.setTimeFormat("HH:mm")
        dateTimePickerDialog.showTimePickerDialog()

    }
}
