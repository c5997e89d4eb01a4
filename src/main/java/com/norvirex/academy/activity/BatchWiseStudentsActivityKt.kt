/*
 * Shows the students of one batch in a tabbed pager, adding a coaches page and a visible tab strip
 * only in the attendance flow. The academy, batch and flow flag come from intent extras, and the
 * batch name becomes the title. Selecting a tab runs selectPage and then loadPageData, which takes
 * the page's fragment from the adapter once, caches it and starts its load, so later selections
 * reuse it. A filter result from another screen rebuilds the comma-joined id strings, drops the
 * cached student fragment and loads it again. A one-time help overlay, controlled by a preference
 * flag, points at a view chosen by the caller, and its click listener chains a language toggle,
 * dismissal and the filter help.
 */
package com.norvirex.academy.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import app.academy.adapter.TabPagerAdapter
import app.academy.core.BaseActivity
import app.academy.students.CoachListFragment
import app.academy.students.StudentListFragment
import app.common.AppUtils
import app.common.PreferenceStore
import app.showcase.OnShowcaseClickListener
import app.showcase.ShowcaseView
import academy.ui.handlers.StudentsLoadRunnable
import com.norvirex.academy.R
import com.norvirex.academy.api.ApiCallManager
import com.norvirex.academy.model.Academy
import com.norvirex.academy.model.Batch
import com.norvirex.academy.model.FilterModel
import com.norvirex.android.view.TextView
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.activity_view_pager.*

class BatchWiseStudentsActivityKt : BaseActivity(), TabLayout.OnTabSelectedListener {

    // Read from intent extras in onCreate; batch is replaced when the batch details screen returns
    // an updated one.
    var academy: Academy? = null
    var batch: Batch? = null
    // The overlay currently on screen; any previous one is dismissed before a new one is assigned.
    var showCaseView: ShowcaseView?=null
    // The view the attendance help points at; its id is also matched as a case in
    // showCaseListener.
    var helpTargetView: View? = null
    // Comma-joined ids of the checked group and coach filters, null when none are checked, handed
    // to the student fragment before it loads.
    private var selectedGroupIds: String? = null
    private var selectedCoachIds: String? = null

    // Request codes matched in onActivityResult to tell which screen returned.
    private val GROUPS_REQUEST_CODE = 501

    private val REFRESH_REQUEST_CODE = 5
    private val BATCH_DETAILS_REQUEST_CODE = 3

    private var pagerAdapter: TabPagerAdapter? = null
    // Cached on the first load of their page; a non-null value means that page was already loaded
    // and is skipped.
    private var attendanceFragment: StudentListFragment? = null
    private var coachFragment: CoachListFragment? = null

    // When true, a coaches page is added and the tab strip is shown.
    private var isAttendanceFlow: Boolean = false
    // Reset for each filter result, then increased by joinCheckedIds for both lists, so 2 checked
    // groups and 1 checked coach give 3.
    private var checkedCount: Int = 0
    private var groupFilters = ArrayList<FilterModel>()
    private var coachFilters = ArrayList<FilterModel>()

    val showCaseListener = object : OnShowcaseClickListener {
        override fun onShowcaseClick(showcaseId: Int, view: View?) {
            // Language click: toggle the language, close the overlay, then show the help again on
            // the clicked view if its id differs from the current target.
            when (showcaseId) {
                R.id.tvShowCaseLanguage -> {
                    AppUtils.toggleLanguage(this@BatchWiseStudentsActivityKt)
                    dismissShowCase()
                    if ( view!!.id != helpTargetView!!.id)
                        showAttendanceHelp(view)
                }

                helpTargetView?.id -> {
                    dismissShowCase()
                }

                R.id.btnNext -> {
                    dismissShowCase()
                    showFilterHelp()
                }

                R.id.btnSkip -> dismissShowCase()
            }
        }
    }

    // Moves the pager to the tab, turns its custom view green with white text, then loads the page
    // if it was not loaded yet.
    override fun onTabSelected(tab: TabLayout.Tab?) {
        pager.setCurrentItem(tab!!.position)

        val tabView = tab.customView
        if (tabView != null) {
            tabView.setBackgroundResource(R.drawable.round_corner_green_fill)
            val tv = tabView.findViewById<TextView>(R.id.tvTabText)
            tv.setTextColor(ContextCompat.getColor(this, R.color.white))
            tv.setPadding(10,10,10,10)
        }

        selectPage(this, tab.position)
    }

    // Restores the gray background and dark text that onTabSelected replaced.
    override fun onTabUnselected(tab: TabLayout.Tab?) {
        val tabView = tab?.customView
        if (tabView != null) {
            tabView.setBackgroundResource(R.drawable.round_corner_gray_fill)
            val tv = tabView.findViewById<TextView>(R.id.tvTabText)
            tv.setTextColor(ContextCompat.getColor(this, R.color.black_text))
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
        // not in use
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        AppUtils.setActivityTransition(this@BatchWiseStudentsActivityKt, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_pager)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        if (intent != null && intent.hasExtra("extraAcademyDetails")) {
            academy = intent.extras?.get("extraAcademyDetails") as Academy?
        }


        if (intent != null && intent.hasExtra("extraBatchDetails")) {
            batch = intent.extras?.get("extraBatchDetails") as Batch?
        }

        if (intent != null && intent.hasExtra("extraIsAttendanceFlow")) {
            isAttendanceFlow = intent.getBooleanExtra("extraIsAttendanceFlow", false)
        }

        title = if (batch != null) {
            batch!!.batchName
        } else {
            getString(R.string.title_students)
        }

        supportActionBar?.elevation = 0F
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        layoutNoInternet.visibility = View.GONE
        tabLayout.tabGravity = TabLayout.GRAVITY_CENTER
        tabLayout.tabMode = TabLayout.MODE_FIXED

        pagerAdapter = TabPagerAdapter(supportFragmentManager)
        // The student page is always index 0, and the coaches page is index 1 only in the
        // attendance flow, matching the positions in loadPageData.
        pagerAdapter?.addFragment(StudentListFragment(), getString(R.string.title_students))

        if (isAttendanceFlow) {
            pagerAdapter!!.addFragment(CoachListFragment(), getString(R.string.title_coaches))
        }

        // The limit equals the page count (1 or 2), so every page is kept in memory and the cached
        // fragments stay attached.
        pager.offscreenPageLimit = pagerAdapter?.count!!
        pager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        pager.adapter = pagerAdapter
        tabLayout.setupWithViewPager(pager)
        tabLayout.addOnTabSelectedListener(this)
        // A StudentsLoadRunnable is posted to run 500 ms after creation.
        Handler().postDelayed(StudentsLoadRunnable(this),500)
        if (intent != null && intent.hasExtra("extraAcademyDetails")) {
            academy = intent.extras?.get("extraAcademyDetails") as Academy?
        }

        btnApply.text = getString(R.string.btn_add_new_student)

        // A single page needs no tab strip.
        tabLayout.visibility = if(isAttendanceFlow) View.VISIBLE else View.GONE
        // Custom tab views are set after setupWithViewPager because that call builds the tabs from
        // the adapter titles.
        for (i in 0 until tabLayout.tabCount) {
            val tab = tabLayout.getTabAt(i)
            tab?.customView = pagerAdapter!!.createTabView(i, this)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar up arrow behaves like the back key.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    // Pending list requests are cancelled by tag once the screen is no longer visible.
    override fun onStop() {
        ApiCallManager.cancelCall("getCoachList")
        ApiCallManager.cancelCall("getAcademyList")
        super.onStop()
    }

    // Position 0 loads students and position 1 loads coaches, and any other position is ignored.
    // For example, selecting tab 1 twice loads coaches only the first time, because coachFragment
    // is cached after that.
    fun loadPageData(position: Int) {
        // The delayed first load finds no views once the screen is gone.
        if (isDestroyed) return
        when (position) {
            0 -> {
                if (attendanceFragment == null) {
                    attendanceFragment =
                            pagerAdapter!!.getFragment(position) as StudentListFragment?
                    attendanceFragment?.setFilterValues(selectedGroupIds, selectedCoachIds)
                    // The adapter is cleared so the list is built again from the new results.
                    attendanceFragment?.adapter = null
                    attendanceFragment?.loadStudents(null,null,false)
                }
            }

            1 -> {
                if (coachFragment == null) {
                    coachFragment =
                            pagerAdapter!!.getFragment(position) as CoachListFragment?
                    coachFragment?.adapter = null
                    coachFragment?.loadCoaches(null,null,false)
                }
            }
        }
    }

    // A null target returns without marking anything. Otherwise the shown flag is written first,
    // so if building the overlay throws, the help is still not offered again.
    fun showAttendanceHelp(helpTargetView: View?) {
        if (helpTargetView == null) return
        this.helpTargetView = helpTargetView

        try {
            PreferenceStore.getInstance(this)!!.putValue("pref_kay_add_attendance_help", true)
            showCaseView?.dismiss()
            showCaseView = ShowcaseView(this, helpTargetView)
            showCaseView!!.setShape(1)
            showCaseView!!.setTitle(AppUtils.getLocalizedString(this, R.string.take_attendance))
            showCaseView!!.setDescription(AppUtils.getLocalizedString(this, R.string.take_attendance_help))
            showCaseView!!.setLanguageText(AppUtils.getLocalizedString(this, R.string.guide_language))
            showCaseView!!.addListener(R.id.tvShowCaseLanguage, showCaseListener)
            showCaseView!!.setInnerPadding(AppUtils.dpToPx(this, -4))
            showCaseView!!.initialize()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Only RESULT_OK results are handled, and each request code has its own branch.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REFRESH_REQUEST_CODE) {

                Handler().postDelayed(NoOpRunnable.instance,(0.7 * 1000).toLong())

            } else if (requestCode == GROUPS_REQUEST_CODE) {
                if (data != null) {

                    checkedCount = 0
                    groupFilters = data.getParcelableArrayListExtra("extraGroupsDetails")!!
                    coachFilters = data.getParcelableArrayListExtra("extraCoachDetails")!!

                    // Both joins add to checkedCount, which is why it is reset just above.
                    selectedGroupIds = joinCheckedIds(groupFilters)
                    selectedCoachIds = joinCheckedIds(coachFilters)
                    // The cached fragment is dropped so the students load again with the new filters.
                    attendanceFragment = null
                    loadPageData(0)

                    // The options menu is rebuilt after a filter change.
                    invalidateOptionsMenu()
                }
            } else if (requestCode == BATCH_DETAILS_REQUEST_CODE) {
                if (data != null) {

                    // When the batch was deleted, this screen closes and passes RESULT_OK to its
                    // caller.
                    if (data.hasExtra("isDelete") && data.getBooleanExtra("isDelete", false)) {
                        // close this activity here
                        this.setResult(Activity.RESULT_OK)
                        finish()
                    } else {
                        // Otherwise an updated batch replaces the current one, and the title
                        // follows its name.
                        if (data.hasExtra("extraBatchDetails")) {
                            batch = data.extras?.get("extraBatchDetails") as Batch?

                            batch?.let { title = it.batchName }
                        }
                    }
                }
            }
        }
    }

    // Joins the ids of the checked filters, in list order, with commas and adds one to
    // checkedCount for each. For example, [A checked, B unchecked, C checked] gives "A,C" and adds
    // 2. A null or empty list, or one with nothing checked, gives null.
    private fun joinCheckedIds(filters: ArrayList<FilterModel>?): String? {
        var ids: String? = null
        if (filters != null) {
            if (filters.isNotEmpty()) {
                for (filter in filters) {
                    if (filter.isCheck) {
                        checkedCount += 1
                        if (AppUtils.isEmpty(ids)) {
                            ids = filter.id
                        } else {
                            ids = "$ids,${filter.id}"
                        }
                    }
                }
            }
        }

        return ids
    }

    // Shows the attendance help 100 ms later when its flag is unset and the screen is in
    // attendance flow; in every other case it moves on to the filter help.
    fun checkIsDisplayAttendanceHelp(helpTargetView: View?) {
        var isDisplayed =
                PreferenceStore.getInstance(this)!!.getBoolean("pref_kay_add_attendance_help", false)

        if (!isDisplayed && isAttendanceFlow) {
            try {
                Handler().postDelayed(Runnable {
                    showAttendanceHelp(helpTargetView)
                }, 100)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            showFilterHelp()
        }
    }

    // Returns at once when the filter-help flag is already stored.
    private fun showFilterHelp() {
        var isDisplayed =
                PreferenceStore.getInstance(this)!!.getBoolean("pref_kay_add_filter_help", false)

        if (isDisplayed) {
            return
        }

        try {
            Handler().postDelayed(Runnable {
                // nothing is shown here yet
            }, 100)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}

/**
 * Loads the page through the context argument rather than the receiver, and onTabSelected passes
 * the activity itself as both.
 */
fun BatchWiseStudentsActivityKt.selectPage(context:BatchWiseStudentsActivityKt,position:Int) {
    context.loadPageData(position)
}

/**
 * Dismisses the current overlay but keeps the reference in showCaseView.
 */
private fun BatchWiseStudentsActivityKt.dismissShowCase() {
    showCaseView?.dismiss()
}
