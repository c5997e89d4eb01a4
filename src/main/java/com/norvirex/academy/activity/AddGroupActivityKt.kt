/*
 * Lets the user create a group or, when opened for tournament editing with a group, edit the
 * group's name and its coach chips. onCreate reads the intent extras, starts loading coaches,
 * fills in the name and chips in edit mode, and then attaches the save, focus, text and touch
 * handlers from academy.ui.handlers. fetchCoaches calls the coach search page by page and adds
 * each page to the shared coaches list. Only after the last page does it build a CoachAdapter over
 * that list and wire it into the chips autocomplete. Pending requests are cancelled by tag in
 * onDestroy.
 */
package com.norvirex.academy.activity

import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import app.academy.core.BaseActivity
import app.academy.adapter.CoachAdapter
import app.common.AppUtils
import academy.ui.handlers.AddGroupSaveClickListener
import academy.ui.handlers.AutoCompleteFocusListener
import academy.ui.handlers.ChipsItemClickListener
import academy.ui.handlers.ChipsTextWatcher
import academy.ui.handlers.DropDownTouchListener
import com.norvirex.academy.NorviRex
import com.norvirex.academy.R
import com.norvirex.academy.api.ApiCallManager
import com.norvirex.academy.api.CallbackAdapter
import com.norvirex.academy.api.response.BaseResponse
import com.norvirex.academy.api.response.ErrorResponse
import com.norvirex.academy.model.Academy
import com.norvirex.academy.model.Coach
import com.norvirex.academy.model.Group
import com.google.gson.Gson
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.activity_add_group.*
import org.json.JSONException

class AddGroupActivityKt : BaseActivity() {

    /**
     * Supplies the academyId for the coach search; when it is null the search is sent with -1.
     */
    var academy: Academy? = null
    var group: Group? = null
    private val handler = Handler()
    var isTournamentEdit: Boolean = false
    var position: Int = 0
    /**
     * Collects coaches from every page of the search; it starts non-null, and the callback's
     * non-null assertions depend on that.
     */
    var coaches: ArrayList<Coach>? = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_group)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.add_group)
        if (intent != null && intent.hasExtra("extraAcademyDetails")) {
            academy = intent.extras?.get("extraAcademyDetails") as Academy?
        }

        if (intent != null && intent.hasExtra("is_tournament_edit")) {
            // When this extra is present it must be a Boolean, or the non-null cast throws
            // ClassCastException.
            isTournamentEdit = intent.extras?.get("is_tournament_edit") as Boolean
        }

        if (intent != null && intent.hasExtra("extraGroup")) {
            group = intent.extras?.get("extraGroup") as Group?
        }

        if (intent != null && intent.hasExtra("position")) {
            position = intent.extras?.get("position") as Int
        }

        Typeface.createFromAsset(assets, getString(R.string.font_sourcesans_pro_regular))
        // Null page number and datetime request the first page; later pages are requested from
        // inside the callback.
        fetchCoaches(null, null)


        // The name and chips are filled in only in edit mode and only when a group was passed;
        // otherwise the form starts empty.
        if (isTournamentEdit && group != null) {
            edtName.setText(group?.groupName ?: "")

            val groupCoaches = group?.coaches
            if (groupCoaches!=null && groupCoaches.isNotEmpty()) {
                for (i in 0 until groupCoaches.size) {
                    chipsInput.addChip(groupCoaches[i])
                }
            }
        }

        btnDone.setOnClickListener(AddGroupSaveClickListener(this))
        // A threshold of 1 shows suggestions after a single typed character.
        chipsInput.editText.threshold = 1
        chipsInput.editText.onFocusChangeListener = AutoCompleteFocusListener()
        chipsInput.editText.addTextChangedListener(ChipsTextWatcher(this))
        chipsInput.editText.setOnTouchListener(DropDownTouchListener())

    }


    /**
     * Generic findViewById wrapper, so the external handlers can look up this screen's views with
     * a typed result.
     */
    fun <T : View> findCachedView(id: Int): T = findViewById(id)

    fun scrollToView(view: View) {
        // Posting delays the scroll until pending layout has run, so view.top holds its measured
        // position rather than a stale one.
        scrollView.post(object : Runnable {
            override fun run() {
                scrollView.scrollTo(0, view.top)
            }
        })
    }

    private fun fetchCoaches(pageNumber: Long?, datetime: Long?) {
        // A logged-out user gets no request and no adapter, so the chips field offers no
        // suggestions.
        if (NorviRex.getApp().isLoggedOut())
            return
        NorviRex.getApp().getUser()
        val call = NorviRex.apiClient.searchCoach(AppUtils.getAndroidId(this@AddGroupActivityKt), NorviRex.getApp().accessToken2,
                academy?.academyId ?: -1, pageNumber, datetime, 1000)
        // The "get_metadata" tag is the one onDestroy cancels, so a late reply cannot reach the
        // destroyed views.
        ApiCallManager.enqueue("get_metadata", call, object : CallbackAdapter() {
            override fun onApiResponse(error: ErrorResponse?, baseResponse: BaseResponse?) {
                if (error == null) {
                    Logger.d("Cities" + baseResponse?.getJsonArray().toString())
                    try {
                        val jsonArray = baseResponse?.getJsonArray()
                        val gson = Gson()
                        if (jsonArray != null) {
                            if (jsonArray.length() > 0) {
                                for (i in 0 until jsonArray.length()) {
                                    // Each array element is turned back into a JSON string and
                                    // mapped by Gson onto Coach.
                                    val coachModel = gson.fromJson(jsonArray.optJSONObject(i).toString(), Coach::class.java)
                                    coaches!!.add(coachModel)
                                }

                            }
                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    //check if response has page
                    if (baseResponse!!.hasPage() && baseResponse.getPage()!!.hasNextPage()) {
                        //api call for next page
                        fetchCoaches(baseResponse.getPage()?.getNextPage(), baseResponse.getPage().getDatetime())
                    } else {
                        //no other page available so set the adapter with the collected coaches
                        if (!coaches.isNullOrEmpty()) {
                            Logger.d("set adapter")
                            val searchCoachAdapter = CoachAdapter(this@AddGroupActivityKt, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, coaches!!)
                            chipsInput.editText.setAdapter(searchCoachAdapter)
                            chipsInput.editText.onItemClickListener = ChipsItemClickListener(this@AddGroupActivityKt, searchCoachAdapter)
                        }
                    }
                } else {
                    Logger.d(error.getMessage())
                }
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }


    override fun onBackPressed() {
        super.onBackPressed()
        // The keyboard is hidden and the exit transition is applied after the back navigation.
        AppUtils.hideActivityKeyboard(this)
        finish()
        AppUtils.setActivityTransition(this, false)
    }

    /**
     * Pending requests are cancelled by tag so their callbacks do not touch views after the screen
     * is destroyed.
     */
    override fun onDestroy() {
        ApiCallManager.cancelCall("addCoachData")
        ApiCallManager.cancelCall("get_metadata")
        super.onDestroy()
    }
}
