/*
 * Shows one academy's coaches or admins in a three-column grid, loads them from the backend, and
 * lets rows be removed. onCreate reads the academy and mode extras, then starts loadCoaches or
 * loadAdmins. Coach results fill the coaches list that a PersonAdapter is built over. Admin
 * results go to AdminListCallback, and paging then depends on lastResponse, hasMore and isLoading,
 * which this class only reads. Removals enqueue a call and hand the row position to a callback. An
 * OK result for requestCode triggers a delayed reload, and after coaches load, a one-time help
 * showcase is pointed at the first grid cell.
 */
package com.norvirex.academy.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import app.academy.core.BaseActivity
import app.academy.adapter.PersonAdapter
import academy.ui.handlers.AdminListCallback
import academy.ui.handlers.CoachAdminItemClickListener
import academy.ui.handlers.RemoveAdminCallback
import academy.ui.handlers.RemoveCoachCallback
import academy.ui.handlers.ShowCaseListener
import app.common.AppUtils
import app.common.PreferenceStore
import app.showcase.ShowcaseView
import com.norvirex.academy.NorviRex
import com.norvirex.academy.R
import com.norvirex.academy.api.ApiCallManager
import com.norvirex.academy.api.CallbackAdapter
import com.norvirex.academy.api.response.BaseResponse
import com.norvirex.academy.api.response.ErrorResponse
import com.norvirex.academy.model.Academy
import com.norvirex.academy.model.AdapterInterface
import com.norvirex.academy.model.Admin
import com.norvirex.academy.model.Coach
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.chad.library.adapter.base.BaseQuickAdapter
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.activity_list.*
import org.json.JSONArray
import org.json.JSONException
import academy.ui.handlers.CoachesClickListener

/**
 * Lists either the coaches or the admins of one academy in a three-column grid. The extraIsAdmin
 * extra chooses which.
 */
class CoachesOrAdminActivityKt : BaseActivity(), BaseQuickAdapter.RequestLoadMoreListener {
    @JvmField var academy: Academy? = null
    /**
     * Only loadCoaches writes this list: it clears and refills the same instance before it builds
     * or notifies the adapter.
     */
    private val coaches = ArrayList<Coach>()
    val admins = ArrayList<AdapterInterface>()
    @JvmField val requestCode=2
    /**
     * Holds paging data: loadAdmins reads page.nextPage and page.datetime from it, and
     * onLoadMoreRequested checks hasPage and hasNextPage before it asks for more.
     */
    var lastResponse: BaseResponse? = null
    var hasMore: Boolean = false
    var adapter: PersonAdapter? = null
    var isLoading: Boolean = false
    var progressDialog: Dialog? = null
    @JvmField var isAdmin = false
    /**
     * Holds at most one showcase at a time; dismissBatchHelp dismisses it but keeps the reference.
     */
    var batchHelpShowcase: ShowcaseView?=null
    /**
     * Returns the same value that onActivityResult compares incoming request codes against.
     */
    fun getRequestCode() = requestCode
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)
        // The !! throws if the theme supplies no action bar; the up arrow enabled here is handled
        // in onOptionsItemSelected as a back press.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // The layout's swipe gesture is switched off, so this screen never reloads on a pull.
        swipeLayout.isEnabled = false

        rvList.layoutManager = GridLayoutManager(this, 3)

        // The academy extra is optional. Without it, the list calls send -1 as the academy id.
        if (intent != null && intent.hasExtra("extraAcademyDetails")) {
            // The extra is read as a generic value and cast: a value of another type throws
            // ClassCastException, while null stays null.
            academy = intent.extras?.get("extraAcademyDetails") as Academy?
        }

        if (intent != null && intent.hasExtra("extraIsAdmin")) {
            // A missing extra leaves coach mode, because isAdmin starts out false.
            isAdmin = intent.getBooleanExtra("extraIsAdmin", false)
        }

        if (isAdmin) {
            setTitle(getString(R.string.title_admin))
        } else {
            setTitle(getString(R.string.title_coaches))
        }
        if (isAdmin) {
            // With false, the request carries lastResponse's nextPage and datetime; lastResponse
            // is still null at start, so both are null and the first page is requested.
            loadAdmins(false)
        } else {
            loadCoaches()
        }

        // The two buttons share one listener class and are told apart by the 0/1 argument.
        btnEmptyViewAction.setOnClickListener(CoachesClickListener(0,this@CoachesOrAdminActivityKt))

        btnDone.setOnClickListener(CoachesClickListener(1,this@CoachesOrAdminActivityKt))

        rvList.addOnItemTouchListener(CoachAdminItemClickListener(this@CoachesOrAdminActivityKt))

    }

    /**
     * Remove admin api call
     * @param adminUser [Admin]
     * @param position Int
     */
    fun removeAdmin(adminUser: Admin?, position: Int) {
        // A null admin does nothing, with no dialog and no call; adminId!! throws if the admin has
        // no id.
        if (adminUser != null) {
            adminUser.apply {
                val call = NorviRex.apiClient.removeAdmin(AppUtils.getAndroidId(this@CoachesOrAdminActivityKt),
                        NorviRex.getApp().accessToken2, adminId!!)
                // Overwrites any earlier dialog reference kept in progressDialog.
                progressDialog = AppUtils.showLoadingDialog(this@CoachesOrAdminActivityKt, true)
                // The row position goes to the callback so it can act on that row once the call
                // returns.
                ApiCallManager.enqueue("removeAcademy", call, RemoveAdminCallback(this@CoachesOrAdminActivityKt, position))
            }
        }

    }

    /**
     * Remove coach api call
     * @param coach [Coach]
     * @param position Int
     */
    fun removeCoach(coach: Coach?, position: Int) {
        if (coach != null) {
            coach.apply {
                // Both coachId and academyId come from the coach row, not from the academy extra,
                // and either one null throws at !!.
                val call = NorviRex.apiClient.removeCoach(AppUtils.getAndroidId(this@CoachesOrAdminActivityKt),
                        NorviRex.getApp().accessToken2, coachId!!, academyId!!)
                progressDialog = AppUtils.showLoadingDialog(this@CoachesOrAdminActivityKt, true)
                ApiCallManager.enqueue("removeAcademy", call, RemoveCoachCallback(this@CoachesOrAdminActivityKt, position))
            }
        }

    }

    /**
     * Show/Hide empty view
     * @param message String
     */
    fun updateEmptyView(display: Boolean, message: String) {
        // True swaps the list and bottom bar for the empty view. False restores them and labels
        // the bottom button for the current mode.
        if (!display) {
            // The bottom button's label is set on every call, so it follows isAdmin even when the
            // mode changes.
            viewEmpty.visibility = View.GONE
            lnrData.visibility = View.VISIBLE
            layoutBottom.visibility= View.VISIBLE
            btnDone.visibility = View.VISIBLE
            if (isAdmin)
                btnDone.text = getString(R.string.btn_add_new_admin)
            else
                btnDone.text = getString(R.string.btn_add_new_coach)

        } else {
            viewEmpty.visibility = View.VISIBLE
            lnrData.visibility = View.GONE
            btnDone.visibility = View.GONE
            layoutBottom.visibility= View.GONE
            // In empty mode both modes show the same coach icon and generic add label; only the
            // title text changes with the message.
            ivEmptyViewImage.visibility = View.VISIBLE
            btnEmptyViewAction.visibility = View.VISIBLE
            tvEmptyViewDetail.visibility = View.GONE
            ivEmptyViewImage.setImageResource(R.drawable.coaches_icon)
            btnEmptyViewAction.text = getString(R.string.btn_add)
            tvEmptyViewTitle.text = message
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            //Back press
            android.R.id.home -> onBackPressed()
        }
        // The superclass result is returned even after home is handled, so the base class also
        // sees the home item.
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {

        super.onBackPressed()
        // The exit transition is applied after finishing so it runs as this screen closes.
        finish()
        AppUtils.setActivityTransition(this, false)
    }

    /***
     * Show help showcase on the given view
     */
    fun showBatchHelp(v: View?) {
        // A null target returns before the help flag is written. This happens, for example, when
        // the grid has no view at position 0, so the help can still appear on a later load.
        if (v == null) return

        // The flag is written before the showcase is built, so the help appears at most once even
        // if it is skipped or fails to display.
        PreferenceStore.getInstance(this)!!.putValue("pref_kay_add_batch_help", true)
        val showCaseListener = ShowCaseListener(this, v)
        // Dismisses any earlier showcase so that only one is on screen.
        if (batchHelpShowcase != null) {
            batchHelpShowcase!!.dismiss()
        }
        batchHelpShowcase = ShowcaseView(this, v).apply {
            shape = 1
            setTitle(AppUtils.getLocalizedString(this@CoachesOrAdminActivityKt, R.string.add_coaches))
            setDescription(AppUtils.getLocalizedString(this@CoachesOrAdminActivityKt, R.string.add_batch_help))
            setLanguageText(AppUtils.getLocalizedString(this@CoachesOrAdminActivityKt, R.string.guide_language))

            // The same listener handles taps on the showcase's language label and on the target
            // view itself.
            addListener(R.id.tvShowCaseLanguage, showCaseListener)
            addListenerForId(v.id, showCaseListener)
            setNextVisible(true)
            setSkipVisible(true)
            innerPadding = AppUtils.dpToPx(this@CoachesOrAdminActivityKt, -4)
        }
        // initialize runs only after the apply block has set every option.
        batchHelpShowcase!!.initialize()
    }

    /**
     * The reference is kept after dismissal, so a later showBatchHelp calls dismiss on it again
     * before it replaces it.
     */
    fun dismissBatchHelp() {
        if (batchHelpShowcase != null)
            batchHelpShowcase!!.dismiss()
    }
    override fun onDestroy() {
        // Only calls tagged getCoachList and getAcademyList are cancelled here.
        ApiCallManager.cancelCall("getCoachList")
        ApiCallManager.cancelCall("getAcademyList")
        super.onDestroy()
    }

    override fun onLoadMoreRequested() {
        Logger.d("onLoadMoreRequested")
        // Returns early while a load is running, when no more pages are expected, or when the last
        // response has no next page. The null check on lastResponse comes before the !!
        // dereferences, so those never see a null lastResponse.
        if (isLoading || !hasMore || lastResponse == null || !lastResponse!!.hasPage() || !lastResponse!!.page!!.hasNextPage()) {
            // After 1.5 s the adapter is called with true, but only if hasMore is still set by
            // then.
            Handler().postDelayed({
                if (hasMore) {
                    adapter!!.loadMoreEnd(true)
                }
            }, 1500)
            return
        }

        // false makes loadAdmins continue from lastResponse. For example, a page whose nextPage is
        // 2 leads to a request with page=2 and the same datetime.
        loadAdmins(false)
    }

    /**
     * Load admin list
     * @param isShowProgress Boolean passed on to the admin list callback
     */
    fun loadAdmins(isShowProgress: Boolean) {
        // true sends null page and datetime, which asks for the first page again; false continues
        // from lastResponse, and with no lastResponse it also sends nulls. The page size is always
        // 10.
        progressBar.visibility = View.VISIBLE
        val call = NorviRex.apiClient.getAdminList(AppUtils.getAndroidId(this@CoachesOrAdminActivityKt),
                NorviRex.getApp().accessToken2,
                academy?.academyId ?: -1, if (isShowProgress) null else lastResponse?.page?.nextPage,
                if (isShowProgress) null else lastResponse?.page?.datetime, 10)

        ApiCallManager.enqueue("getAdminList", call, AdminListCallback(this@CoachesOrAdminActivityKt, isShowProgress))
    }


    /**
     * Get coach list
     */
    fun loadCoaches() {
        // Coaches are not paged: one request returns the whole list, and onLoadMoreRequested never
        // calls this method.
        progressBar.visibility = View.VISIBLE
        val call = NorviRex.apiClient.getCoachList(AppUtils.getAndroidId(this@CoachesOrAdminActivityKt),
                NorviRex.getApp().accessToken2, academy?.academyId
                ?: -1)

        ApiCallManager.enqueue("getCoachList", call, object: CallbackAdapter() {
            override fun onApiResponse(error: ErrorResponse?, response: BaseResponse?) {
                // On error the progress bar is hidden and the server message becomes the
                // empty-view title.
                if (error != null) {
                    Logger.d("getCoachList err $error")
                    progressBar.visibility = View.GONE
                    updateEmptyView(true, error.message)
                    return
                }
                progressBar.visibility = View.GONE
                // The cast throws if the data is not a Gson JsonArray, and also when response or
                // its data is null. It sits outside the try, which catches only JSONException.
                var jsonArray = response?.getData() as JsonArray
                Logger.d("getCoachList JSON $jsonArray")

                try {
                    // The list is cleared and refilled in place, so a reload replaces the previous
                    // coaches instead of appending, and an existing adapter is only notified.
                    coaches.clear()
                    val gson = Gson()
                    // The Gson array is turned into text and parsed again with org.json so that it
                    // can be walked by index; each element is then turned back into a string for
                    // Gson to map onto Coach.
                    val jsonArrayTmp = JSONArray(jsonArray.toString())
                    if (jsonArrayTmp.length() > 0) {
                        for (i in 0 until jsonArrayTmp.length()) {
                            val jsonObject = jsonArrayTmp.optJSONObject(i)
                            val coach = gson.fromJson(jsonObject.toString(), Coach::class.java)
                            coaches.add(coach)
                        }
                    }

                    // The first successful response creates the adapter over coaches. Later
                    // reloads only notify it.
                    if (adapter == null) {
                        // showEditDelete is set only when the adapter is created; later reloads
                        // reuse that setting.
                        adapter = PersonAdapter(R.layout.raw_item_list, coaches)
                        adapter!!.showEditDelete = true
                        rvList.adapter = adapter
                    } else {
                        adapter!!.notifyDataSetChanged()
                    }
                    // The 800 ms delay lets the grid lay out before its first child is taken for
                    // the help showcase. Any failure here is caught and logged so the list still
                    // shows.
                    Handler().postDelayed({
                        try {
                            // The view at position 0 is null when the grid is empty or not yet
                            // laid out, and showBatchHelp then returns at once.
                            val v = rvList.layoutManager!!.findViewByPosition(0)
                            checkIsDisplayAddBatchHelp(v)
                        }catch (e:Exception){
                            e.printStackTrace()
                        }
                    }, 800)

                    // With no coaches, the empty view is shown with its own message, and the
                    // bottom button is hidden.
                    updateEmptyView(coaches.isEmpty(), getString(R.string.empty_coach_msg))

                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        })

    }

    /**
     * This adds 100 ms to loadCoaches' 800 ms delay, so the showcase opens about 0.9 s after the
     * coach list arrives.
     */
    fun checkIsDisplayAddBatchHelp(v:View?){
        // Once the help flag is set, the showcase is never scheduled again.
        if (PreferenceStore.getInstance(this@CoachesOrAdminActivityKt)!!
                        .getBoolean("pref_kay_add_batch_help", false)) {
            return
        }
        try {
            Handler().postDelayed({ showBatchHelp(v) }, 100)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The requestCode parameter shadows the field, which is why the field is read as
        // this.requestCode.
        if (resultCode == Activity.RESULT_OK && requestCode == this.requestCode) {

            // Only an OK result for this screen's own request code triggers a reload, after 700
            // ms. In admin mode the list is reloaded only while hasMore is true.
            Handler().postDelayed({
                if (isAdmin) {
                    if(hasMore) {
                        loadAdmins(true)
                    }
                } else {
                    // In coach mode every matching result reloads the full list, with no hasMore
                    // check.
                    loadCoaches()
                }
            }, 700)

        }

    }
}
