/*
 * Shows a screen of students split into two tabs, active and inactive, each a ContactFragment,
 * with a filter action in the toolbar and one-time showcase help bubbles. Selecting a tab loads
 * its fragment lazily, passing it the comma-joined ids of the checked batch, fee and coach
 * filters. The filter action first fetches the filter lists through ApiCallManager while any of
 * them is empty, and otherwise opens FilterActivity. Its result rebuilds the id strings and badge
 * count, clears both cached fragments and reloads the visible tab. Help is chained: filter help
 * comes first, then tab help, and each is marked in PreferenceStore so it appears once.
 */
package com.norvirex.academy.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import com.norvirex.academy.NorviRex
import com.norvirex.academy.R
import com.norvirex.academy.api.ApiCallManager
import com.norvirex.academy.filter.FilterActivity
import com.norvirex.academy.model.Academy
import com.norvirex.academy.model.FilterModel
import com.norvirex.android.view.TextView
import com.google.android.material.tabs.TabLayout
import app.academy.core.BaseActivity
import app.academy.adapter.TabPagerAdapter
import app.academy.students.ContactFragment
import academy.ui.handlers.StudentFilterCallback
import academy.ui.handlers.StudentsTabLoadRunnable
import app.common.AppUtils
import app.common.PreferenceStore
import app.showcase.OnShowcaseClickListener
import app.showcase.ShowcaseView
import kotlinx.android.synthetic.main.activity_view_pager.*

class StudentsActivityKt: BaseActivity(), TabLayout.OnTabSelectedListener {
    // Holds both ContactFragment tabs in insertion order, so position 0 is active and 1 is
    // inactive; loadTabFragment relies on this order.
    private var pagerAdapter: TabPagerAdapter? = null
    // Cached once the tab has been loaded; null means the tab must be loaded (again) with the
    // current filter ids on its next selection.
    private var activeFragment: ContactFragment? = null
    private var inactiveFragment: ContactFragment? = null
    // Number of checked filter entries across all three lists; joinCheckedIds adds to it, so it
    // must be reset before those calls.
    private var filterCount = 0
    private var filterCountView: TextView? = null
    // The filter menu item's action view; it anchors filter help, and its id is matched in
    // showCaseListener. It stays null until the options menu is created.
    private var filterActionView: View? = null
    private var academy: Academy? = null
    // Comma-joined ids of checked entries, or null when none are checked; feeIds and coachIds
    // follow the same rule.
    private var batchIds: String? = null
    private var feeIds: String? = null
    private var coachIds: String? = null
    private var helpShowCase: ShowcaseView? = null
    // Matched in onActivityResult so that only FilterActivity results are applied.
    private val filterRequestCode = 501
    // These three lists are sent to FilterActivity and replaced by its returned lists; while any
    // of them is empty, tapping filter fetches the data instead of opening the screen.
    var batchFilters: ArrayList<FilterModel> = ArrayList()
    var feeFilters: ArrayList<FilterModel> = ArrayList()
    var coachFilters: ArrayList<FilterModel> = ArrayList()
    private var filterMenuVisible = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_pager)

        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.title_students)
        layoutNoInternet.visibility = View.GONE

        tabLayout.tabGravity = TabLayout.GRAVITY_CENTER
        tabLayout.tabMode = TabLayout.MODE_FIXED
        pagerAdapter = TabPagerAdapter(supportFragmentManager)
        val activeTab = ContactFragment()
        pagerAdapter?.addFragment(activeTab, getString(R.string.title_active))
        val inactiveTab = ContactFragment()
        pagerAdapter!!.addFragment(inactiveTab, getString(R.string.title_inactive))
        // With the limit equal to the tab count (two), the pager keeps both fragments alive, so
        // cached references stay valid while switching tabs.
        pager.offscreenPageLimit = pagerAdapter!!.count
        pager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        pager.adapter = pagerAdapter

        tabLayout.setupWithViewPager(pager)
        tabLayout.addOnTabSelectedListener(this)

        // Runs on the main looper half a second after creation, once the pager and tabs are set
        // up.
        Handler().postDelayed(StudentsTabLoadRunnable(this), 500)

        //get the intent extras

        if (intent != null) {
            if (intent.hasExtra("extraAcademyDetails")) {
                // Only its academyId is used, as a request parameter; -1 is sent when no academy
                // extra was passed.
                academy = intent.extras?.get("extraAcademyDetails") as Academy?
            }
        }

        btnApply.text = getString(R.string.btn_add_new_student)

        val tabsCount = tabLayout.tabCount
        for (i in 0 until tabsCount) {
            val tab = tabLayout.getTabAt(i)
            if (tab != null) {
                // Custom tab views are styled by onTabSelected and onTabUnselected; tabs without
                // one keep the default look.
                tab.setCustomView(pagerAdapter!!.createTabView(i, this))
            }
        }
    }

    // Shows tab help after a 100 ms post unless the preference says it was already shown;
    // showTabHelp sets that flag itself.
    fun checkIsDisplayTabHelp(view: View) {
        val appPref: PreferenceStore? = PreferenceStore.getInstance(this)
        if (appPref!!.getBoolean("pref_kay_add_tab_help", false)) {
            return
        }

        try {
            Handler().postDelayed({
                showTabHelp(view)
            }, 100)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Entry point of the help chain: if filter help was already seen it goes straight to tab help,
    // otherwise it posts filter help, whose Next button later leads to tab help.
    fun checkIsDisplayFilterHelp() {
        val appPref: PreferenceStore? = PreferenceStore.getInstance(this)
        if (appPref!!.getBoolean("pref_kay_add_filter_help", false)) {
            checkIsDisplayTabHelp(tabLayout)
            return
        }

        try {
            Handler().postDelayed({
                showFilterHelp()
            }, 100)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        val view = tab?.customView
        if (view != null) {
            view.setBackgroundResource(R.drawable.round_corner_gray_fill)
            val txtTabName = view.findViewById<TextView>(R.id.tvTabText)
            txtTabName.setTextColor(ContextCompat.getColor(this, R.color.black_text))
        }
    }

    // Syncs the pager with the tab, lazily loads that tab's fragment and applies the highlighted
    // style that onTabUnselected reverts.
    override fun onTabSelected(tab: TabLayout.Tab?) {
        pager.currentItem = tab!!.position

        loadTabFragment(tab.position)

        val view = tab.customView
        if (view != null) {
            view.setBackgroundResource(R.drawable.round_corner_green_fill)
            val txtTabName = view.findViewById<TextView>(R.id.tvTabText)
            txtTabName.setTextColor(ContextCompat.getColor(this, R.color.white))
            txtTabName.setPadding(10, 10, 10, 10)
        }
    }

    /**
     * This method is used to handle click event of tutorial help.
     */
    private val showCaseListener =
        OnShowcaseClickListener { id, view ->
            when (id) {
                R.id.tvShowCaseLanguage -> {
                    AppUtils.toggleLanguage(this)
                    dismissHelp()
                    if (view.id == filterActionView!!.id) {
                        showFilterHelp()
                    } else if (view == tabLayout) {
                        showTabHelp(view)
                    }
                }
                tabLayout.id -> {
                    dismissHelp()
                }
                filterActionView!!.id -> {
                    checkIsDisplayTabHelp(tabLayout)
                }
                R.id.btnNext -> {
                    dismissHelp()

                    checkIsDisplayTabHelp(tabLayout)
                }
                R.id.btnSkip -> {
                    dismissHelp()
                }
            }
        }

    private fun dismissHelp() {
        helpShowCase?.dismiss()
    }

    // Loads a tab only while its cached reference is null, so reselecting a tab does not reload
    // it. The fragment gets the filter ids as they stand: batch ids go to keyword, fee ids to
    // sortBy, coach ids to sortOrder. Its adapter is cleared first so the list is rebuilt from the
    // new load. Positions other than 0 and 1 do nothing.
    fun loadTabFragment(position: Int) {
        when (position) {
            0 -> {
                if (activeFragment == null) {
                    val currentFragment = pagerAdapter!!.getFragment(position)
                    activeFragment = currentFragment as ContactFragment?
                    activeFragment?.let {
                        it.showActiveStudents = true
                        it.keyword = batchIds
                        it.sortBy = feeIds
                        it.sortOrder = coachIds
                        it.studentAdapter = null
                        it.loadStudents(null, null, false)
                    }
                }
            }

            1 -> {
                if (inactiveFragment == null) {
                    val currentFragment = pagerAdapter!!.getFragment(position)
                    inactiveFragment = currentFragment as ContactFragment?
                    inactiveFragment?.let {
                        it.showActiveStudents = false
                        it.keyword = batchIds
                        it.sortBy = feeIds
                        it.sortOrder = coachIds
                        it.studentAdapter = null
                        it.loadStudents(null, null, false)
                    }
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_filter, menu)

        //for filter menu
        val item = menu.findItem(R.id.action_filter)
        filterActionView = item.actionView
        // Restores the badge from filterCount each time the menu is rebuilt, such as after
        // invalidateOptionsMenu in onActivityResult.
        filterCountView = filterActionView?.findViewById<View>(R.id.txtCount) as TextView
        updateFilterCount(filterCount)
        filterActionView?.setOnClickListener {
            // Fetches filter data when any list is empty, and only for a signed-in user; the tag
            // passed here matches the one cancelled in onStop.
            if (batchFilters.isNullOrEmpty() || feeFilters.isNullOrEmpty() || coachFilters.isNullOrEmpty()) {
                if (NorviRex.getApp().user != null) {
                    val loadingDialog = AppUtils.showLoadingDialog(this@StudentsActivityKt, true)

                    ApiCallManager.enqueue(
                        "getStudentFilterData",
                        NorviRex.apiClient.getStudentFilterData(
                            AppUtils.getAndroidId(this@StudentsActivityKt),
                            NorviRex.getApp().accessToken2,
                            academy?.academyId ?: -1
                        ), StudentFilterCallback(this@StudentsActivityKt, loadingDialog)
                    )
                }
            } else {
                openFilterScreen()
            }
        }
        menu.findItem(R.id.action_filter).isVisible = filterMenuVisible
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Open filter screen
     */
    fun openFilterScreen() {
        // The current lists are sent so FilterActivity can show which entries are already checked;
        // its result comes back under filterRequestCode.
        val intent = Intent(this@StudentsActivityKt, FilterActivity::class.java)
        intent.putExtra("extraBatchDetails", batchFilters)
        intent.putExtra("extraFees", feeFilters)
        intent.putExtra("extraCoachDetails", coachFilters)
        startActivityForResult(intent, filterRequestCode)
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out)
    }

    /**
     * Show filter help description
     */
    private fun showFilterHelp() {
        // Does nothing until the menu has created filterActionView. The flag is saved before the
        // bubble is built, so even a failed display is not retried.
        try {
            if (filterActionView == null)
                return

            val appPref: PreferenceStore? = PreferenceStore.getInstance(this)
            appPref!!.putValue("pref_kay_add_filter_help", true)

            // Only one bubble exists at a time; the old one is dismissed before the field is
            // replaced.
            if (helpShowCase != null)
                helpShowCase!!.dismiss()

            helpShowCase = ShowcaseView(this, filterActionView!!)
            helpShowCase!!.shape = 0
            helpShowCase!!.setTitle(AppUtils.getLocalizedString(this, R.string.filters))
            helpShowCase!!.setDescription(AppUtils.getLocalizedString(this, R.string.filters_help))
            helpShowCase!!.setLanguageText(AppUtils.getLocalizedString(this, R.string.guide_language))
            helpShowCase!!.addListener(R.id.tvShowCaseLanguage, showCaseListener)
            // Taps on the filter anchor are routed to showCaseListener, which moves on to tab
            // help.
            helpShowCase!!.addListenerForId(filterActionView!!.id, showCaseListener)
            helpShowCase!!.setNextVisible(true)
            helpShowCase!!.setSkipVisible(true)
            helpShowCase!!.innerPadding = AppUtils.dpToPx(this, 4)
            helpShowCase!!.initialize()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Show tab help description
     */
    fun showTabHelp(view: View?) {
        try {
            if (view == null)
                return

            val appPref: PreferenceStore? = PreferenceStore.getInstance(this)
            appPref!!.putValue("pref_kay_add_tab_help", true)

            if (helpShowCase != null)
                helpShowCase!!.dismiss()

            helpShowCase = ShowcaseView(this, view)
            helpShowCase!!.shape = 1
            helpShowCase!!.setTitle(AppUtils.getLocalizedString(this, R.string.active_inactive))
            helpShowCase!!.setDescription(AppUtils.getLocalizedString(this, R.string.active_inactive_help))
            helpShowCase!!.setLanguageText(AppUtils.getLocalizedString(this, R.string.guide_language))
            helpShowCase!!.addListener(R.id.tvShowCaseLanguage, showCaseListener)
            // Unlike filter help, this bubble has no Next or Skip button set visible and no anchor
            // listener; only the language toggle is registered.
            helpShowCase!!.innerPadding = AppUtils.dpToPx(this, -4)
            helpShowCase!!.initialize()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // A count of zero hides the badge, and any other value shows it with the number. The view is
    // updated on the UI thread, and nothing happens before the menu exists.
    private fun updateFilterCount(counter: Int) {
        if (filterCountView == null)
            return

        runOnUiThread {
            if (counter == 0) {
                filterCountView!!.visibility = View.GONE
            } else {
                filterCountView!!.visibility = View.VISIBLE
                filterCountView!!.text = counter.toString()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStop() {
        // Stops a pending filter-data request, so its callback does not run after the screen is no
        // longer visible.
        ApiCallManager.cancelCall("getStudentFilterData")
        super.onStop()
    }

    // Joins the ids of checked entries with commas and adds one to filterCount for each of them.
    // For example, checked ids 3 and 7 give "3,7" and add 2. A null list, an empty list or one
    // with nothing checked returns null.
    private fun joinCheckedIds(list: ArrayList<FilterModel>?): String? {
        var ids: String? = null
        if (list != null && list.size > 0) {
            list.forEach {
                if (it.isCheck) {
                    filterCount++
                    ids = if (AppUtils.isEmpty(ids)) {
                        it.id
                    } else {
                        "$ids,${it.id}"
                    }
                }
            }
        }
        return ids
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == filterRequestCode && data != null) {
                //recreate filter according to selection
                filterCount = 0
                //recreate filter according to selection
                batchFilters = data.getParcelableArrayListExtra("extraBatchDetails")!!
                feeFilters = data.getParcelableArrayListExtra("extraFees")!!
                coachFilters = data.getParcelableArrayListExtra("extraCoachDetails")!!

                batchIds = joinCheckedIds(batchFilters)
                feeIds = joinCheckedIds(feeFilters)
                coachIds = joinCheckedIds(coachFilters)

                if (filterCount > 0) {
                    updateFilterCount(filterCount)
                } else {
                    updateFilterCount(0)
                }
                // Rebuilding the menu re-runs onCreateOptionsMenu, which applies filterMenuVisible
                // and the new badge count.
                invalidateOptionsMenu()
                // Clearing both caches makes the current tab reload now and the other reload when
                // it is next selected, both with the new ids.
                activeFragment = null
                inactiveFragment = null
                loadTabFragment(pager.currentItem)
            }
        }
    }
}
