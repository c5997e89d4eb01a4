/*
 * Shows fees in two tabs, pending and received, each a FeesListFragment held by a TabPagerAdapter
 * in a ViewPager, and lets the user narrow both lists through FilterActivity. prepareFragment
 * loads a page's list on demand, called from tab selection or refreshFees, and loads it only once
 * until a filter result clears the cached fragment references. The filter action first fetches
 * filter data through ApiCallManager when no batch filters are held, then opens FilterActivity.
 * The result rebuilds comma-separated id strings and the badge count, which are pushed into the
 * fragments on the next load. One-time guides for the filter action and the tab layout are chained
 * through preference flags and showCaseListener.
 */
package com.norvirex.academy.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import app.academy.core.BaseActivity
import app.academy.adapter.TabPagerAdapter
import app.common.AppUtils
import app.common.PrefKeys
import app.common.PreferenceStore
import academy.ui.handlers.FeesFilterCallback
import academy.ui.handlers.FeesRefreshRunnable
import app.academy.students.FeesListFragment
import app.showcase.OnShowcaseClickListener
import app.showcase.ShowcaseView
import com.norvirex.academy.NorviRex
import com.norvirex.academy.R
import com.norvirex.academy.api.ApiCallManager
import com.norvirex.academy.filter.FilterActivity
import com.norvirex.academy.model.Academy
import com.norvirex.academy.model.FilterModel
import com.norvirex.android.view.TextView
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.activity_view_pager.*
import java.util.ArrayList
import androidx.core.content.ContextCompat

/**
 * Tab callbacks: onTabUnselected restyles a tab as unselected, onTabSelected restyles it as
 * selected and loads that page's list on demand, and onTabReselected does nothing.
 */
class FeesActivityKt : BaseActivity(), TabLayout.OnTabSelectedListener {

    /**
     * Built in onCreate and dereferenced with !! elsewhere, so every other method here relies on
     * onCreate having run first.
     */
    private var pagerAdapter: TabPagerAdapter? = null
    /**
     * Cached page 0 fragment; non-null means its list was already loaded with the current filter
     * ids, so prepareFragment skips it.
     */
    private var pendingFragment: FeesListFragment? = null
    /**
     * Same role as pendingFragment, for page 1 (received fees).
     */
    var receivedFragment: FeesListFragment? = null
    /**
     * Number of checked filter items across all three lists, accumulated by buildFilterIds and
     * shown as the menu badge.
     */
    private var filterCount = 0
    private var filterCountView: TextView? = null
    private var filterActionView: View? = null
    private var academy: Academy? = null


    /**
     * Comma-separated ids of checked items, or null when none are checked; copied into a fragment
     * each time prepareFragment loads it.
     */
    private var batchFilterIds: String? = null
    private var feeFilterIds: String? = null
    private var coachFilterIds: String? = null

    var showCaseView: ShowcaseView? = null
    /**
     * Ties startActivityForResult in openFilterScreen to the check in onActivityResult.
     */
    private val filterRequestCode = 501

    /**
     * Empty until filter data arrives or FilterActivity returns; that emptiness decides whether a
     * filter click fetches data first.
     */
    var batchFilters: ArrayList<FilterModel> = ArrayList()
    var feeFilters: ArrayList<FilterModel> = ArrayList()
    var coachFilters: ArrayList<FilterModel> = ArrayList()
    /**
     * Read when the menu is built, to show or hide the filter item.
     */
    var filterEnabled = true


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_pager)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.fees)

        layoutNoInternet.visibility = View.GONE

        tabLayout.tabGravity = TabLayout.GRAVITY_CENTER
        tabLayout.tabMode = TabLayout.MODE_FIXED

        pagerAdapter = TabPagerAdapter(supportFragmentManager)
        val pendingFeesFragment = FeesListFragment()
        pendingFeesFragment.pendingFees = true
        pagerAdapter!!.addFragment(pendingFeesFragment, getString(R.string.pending))

        val receivedFeesFragment = FeesListFragment()
        receivedFeesFragment.pendingFees = false
        pagerAdapter!!.addFragment(receivedFeesFragment, getString(R.string.received))

        // The limit equals the page count (2), so neither fragment is destroyed while swiping and
        // the cached references stay usable.
        pager.offscreenPageLimit = pagerAdapter!!.count
        pager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        pager.adapter = pagerAdapter

        tabLayout.setupWithViewPager(pager)
        // register this activity as tab selection listener only once
        tabLayout.addOnTabSelectedListener(this)

        // Posted on this thread's looper 500 ms later; see refreshFees for the load it leads to.
        Handler().postDelayed(FeesRefreshRunnable(this), 500)

        if (intent != null && intent.hasExtra("extraAcademyDetails"))
            academy = intent.extras?.get("extraAcademyDetails") as Academy?

        layBottom.visibility = View.GONE

        for (i in 0 until tabLayout.tabCount) {
            val tab = tabLayout.getTabAt(i)
            if (tab != null) {
                // The listener is already registered, so each select() that changes the selection
                // runs onTabSelected and therefore prepareFragment for that position.
                tab.setCustomView(pagerAdapter!!.createTabView(i, this))
                tab.select()
            }
        }
        // Selecting each tab above leaves the last one selected; the first (Pending) is the page that
        // FeesRefreshRunnable loads, so it is the one shown.
        tabLayout.getTabAt(0)?.select()

    }

    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        val view = tab?.customView
        if (view != null) {
            view.setBackgroundResource(R.drawable.round_corner_gray_fill)
            view.findViewById<TextView>(R.id.tvTabText).setTextColor(ContextCompat.getColor(this@FeesActivityKt, R.color.black_text))
        }
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // Keeps the pager on the chosen tab, then loads that page only if it has not been loaded
        // yet.
        pager.currentItem = tab!!.position
        prepareFragment(tab.position)
        val view = tab.customView
        if (view != null) {
            view.setBackgroundResource(R.drawable.round_corner_green_fill)
            val tabText = view.findViewById<TextView>(R.id.tvTabText)
            tabText.setTextColor(ContextCompat.getColor(this@FeesActivityKt, R.color.white))
            tabText.setPadding(10,10,10,10)
        }
    }

    /**
     * Takes the fragment for the position from the adapter, copies the three current id strings
     * into it, drops its adapter and starts a load. Positions other than 0 and 1 are ignored.
     */
    private fun prepareFragment(position: Int) {
        when(position){
            0 -> {
                if (pendingFragment == null) {
                    pendingFragment = pagerAdapter!!.getFragment(position) as FeesListFragment?
                    pendingFragment?.let {
                        it.searchText = batchFilterIds
                        it.searchFilter = feeFilterIds
                        it.sortOrder = coachFilterIds
                        it.feesAdapter = null
                        it.loadFees(null, null, false)
                    }
                }
            }

            1-> {
                if (receivedFragment == null) {
                    receivedFragment = pagerAdapter!!.getFragment(position) as FeesListFragment?
                    receivedFragment?.let {
                        it.searchText = batchFilterIds
                        it.searchFilter = feeFilterIds
                        it.sortOrder = coachFilterIds
                        it.feesAdapter = null
                        it.loadFees(null, null, false)
                    }
                }
            }
        }

    }

    /**
     * Returns at once once the tab-guide flag is set; otherwise shows the guide for view after 100
     * ms.
     */
    fun checkIsDisplayTabHelp(view: View?){
        val preferenceManager = PreferenceStore.getInstance(this)!!
        val isAlreadyAdded = preferenceManager.getBoolean("pref_kay_add_tab_help", false)
        if (isAlreadyAdded)
            return

        try {
            Handler().postDelayed(Runnable {
                showTabHelp(view)
            }, 100)

        }  catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showTabHelp(view: View?) {
        if (view == null)
            return

        try {
            val preferenceManager = PreferenceStore.getInstance(this)!!
            // The flag is written before the guide is built, so the tab guide is not offered again
            // even if building it throws.
            preferenceManager.putValue("pref_kay_add_tab_help", true)

            // Only one guide is on screen at a time: any open one is closed before the reference
            // is replaced.
            showCaseView?.dismiss()
            showCaseView = ShowcaseView(this, view)
            showCaseView?.let {
                it.shape = 1
                it.setTitle(AppUtils.getLocalizedString(this, R.string.active_inactive))
                it.setDescription(AppUtils.getLocalizedString(this, R.string.active_inactive_help))
                it.setLanguageText(AppUtils.getLocalizedString(this, R.string.guide_language))
                it.addListener(R.id.tvShowCaseLanguage, showCaseListener)
                it.innerPadding = AppUtils.dpToPx(this, -4)
                showCaseView?.initialize()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    @SuppressLint("SetTextI18n")
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu and setup the filter action view
        menuInflater.inflate(R.menu.menu_filter, menu)
        val filterItem: MenuItem = menu.findItem(R.id.action_filter)
        filterActionView = filterItem.actionView
        filterCountView = filterActionView?.findViewById<View>(R.id.txtCount) as TextView
        // invalidateOptionsMenu makes a fresh badge view, so the stored count is reapplied here.
        updateFilterCount(filterCount)
        filterActionView?.setOnClickListener {
            // With no batch filters held yet, a click fetches the filter data; FeesFilterCallback
            // then calls populateFilters, which opens the filter screen. With no signed-in user
            // the click does nothing.
            if (batchFilters.isEmpty()) {
                if (NorviRex.getApp().user != null) {
                    val progressDialog = AppUtils.showLoadingDialog(this, true)
                    // -1 is sent as the academy id when no academy came in the intent.
                    val apiCall = NorviRex.apiClient.getStudentFilterData(
                            AppUtils.getAndroidId(this),  NorviRex.getApp().accessToken2, academy?.academyId ?: -1)
                    // The tag matches the cancelCall in onStop.
                    ApiCallManager.enqueue("getStudentFilterData", apiCall, FeesFilterCallback(this, progressDialog))
                }
            } else
                openFilterScreen()
        }

        filterItem.isVisible = filterEnabled

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            android.R.id.home -> finish()
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Shared by both guides. The language link toggles the language and reopens the same guide:
     * the filter guide when the view's id matches the filter action view, the tab guide when the
     * view is tabLayout. Tapping the filter target or Next moves on to the tab guide; tapping the
     * tab layout or Skip closes the guide.
     */
    private val showCaseListener = object : OnShowcaseClickListener {
        override fun onShowcaseClick(id: Int, view: View?) {
            if (id == R.id.tvShowCaseLanguage) {
                AppUtils.toggleLanguage(this@FeesActivityKt)
                dismissShowCase()

                if (view!!.id == filterActionView!!.id) {
                    showFilterHelp()
                    return
                } else if (view == tabLayout)
                    showTabHelp(view)
            } else {
                when {
                    id == tabLayout.id -> dismissShowCase()
                    id == filterActionView!!.id -> checkIsDisplayTabHelp(tabLayout)
                    id == R.id.btnNext -> {
                        dismissShowCase()
                        checkIsDisplayTabHelp(tabLayout)
                    }
                    id == R.id.btnSkip -> dismissShowCase()
                }
            }
        }
    }

    private fun dismissShowCase() {
        showCaseView?.dismiss()
    }

    /** Called by FeesFilterCallback once the filter lists are filled. */
    fun populateFilters() {
        openFilterScreen()
    }

    /**
     * Shown once per install, after a fee list has rows: the filter guide first, then the tab guide
     * (as on the students screen). Without the filter action view only the tab guide is tried.
     */
    fun checkIsDisplayFilterHelp() {
        val preferenceManager = PreferenceStore.getInstance(this)!!
        // If the flag is already set, or the menu has not yet made the action view, it goes
        // straight to the tab guide.
        if (preferenceManager.getBoolean("pref_kay_add_filter_help", false) || filterActionView == null) {
            checkIsDisplayTabHelp(tabLayout)
            return
        }
        Handler().postDelayed({ showFilterHelp() }, 100)
    }

    private fun showFilterHelp() {
        try {
            if (filterActionView == null)
                return

            val preferenceManager = PreferenceStore.getInstance(this@FeesActivityKt)!!
            // Set before the guide is shown, so the filter guide appears at most once.
            preferenceManager.putValue("pref_kay_add_filter_help", true)

            showCaseView?.dismiss()
            val menuItem = filterActionView
            if (menuItem != null) {
                showCaseView = ShowcaseView(this@FeesActivityKt, menuItem)
                showCaseView?.let {
                    it.shape = 0
                    it.setTitle(AppUtils.getLocalizedString(this@FeesActivityKt, R.string.filters))
                    it.setDescription(AppUtils.getLocalizedString(this@FeesActivityKt, R.string.filters_help))
                    it.setLanguageText(AppUtils.getLocalizedString(this@FeesActivityKt, R.string.guide_language))
                    it.addListener(R.id.tvShowCaseLanguage, showCaseListener)
                    it.addListenerForId(filterActionView!!.id, showCaseListener)
                    it.setNextVisible(true)
                    it.setSkipVisible(true)
                    it.innerPadding = AppUtils.dpToPx(this@FeesActivityKt, 4)
                    showCaseView?.initialize()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun openFilterScreen() {
        val intent = Intent(this, FilterActivity::class.java)
        // Only the batch list is sent; onActivityResult reads all three lists back under separate
        // keys.
        intent.putExtra("extraBatchDetails", batchFilters)
        startActivityForResult(intent, filterRequestCode)
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out)
    }

    /**
     * Joins the ids of checked items with commas, e.g. checked ids 3 and 7 give "3,7". It returns
     * null for a null, empty or all-unchecked list.
     */
    private fun buildFilterIds(filters: ArrayList<FilterModel>?): String? {
        var ids: String? = null
        if (filters != null && filters.size > 0) {
            filters.forEach {
                if (it.isCheck) {
                    // This adds to the field, so the caller must reset filterCount before the
                    // three calls.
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

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        if (resultCode == Activity.RESULT_OK && requestCode == filterRequestCode) {
            if (intent != null) {
                // Reset because buildFilterIds adds into filterCount; otherwise the badge would
                // keep growing with each result.
                filterCount = 0
                // All three extras must be present; !! throws if any list is missing.
                batchFilters = intent.getParcelableArrayListExtra<FilterModel>("extraBatchDetails")!!
                feeFilters = intent.getParcelableArrayListExtra<FilterModel>("extraFees")!!
                coachFilters = intent.getParcelableArrayListExtra<FilterModel>("extraCoachDetails")!!

                batchFilterIds = buildFilterIds(batchFilters)
                feeFilterIds = buildFilterIds(feeFilters)
                coachFilterIds = buildFilterIds(coachFilters)
                // A count of 0 hides the badge in updateFilterCount.
                if (filterCount > 0) {
                    updateFilterCount(filterCount)
                } else {
                    updateFilterCount(0)
                }
                // This rebuilds the menu; onCreateOptionsMenu then reapplies filterCount to the
                // new badge view.
                invalidateOptionsMenu()

                // Clearing both caches makes prepareFragment reload the visible page now, and the
                // other page when its tab is next selected, each with the new ids.
                pendingFragment = null
                receivedFragment = null
                prepareFragment(pager.currentItem)
            }
        }
    }

     /**
      * Does nothing until the menu has made the badge view. The change is posted through
      * runOnUiThread, and the parameter, not the field, is shown.
      */
     fun updateFilterCount(filterCount: Int) {
        if (filterCountView != null) {
            runOnUiThread {
                if (filterCount == 0) {
                    filterCountView!!.visibility = View.GONE
                } else {
                    filterCountView!!.visibility = View.VISIBLE
                    filterCountView!!.text = "$filterCount"
                }
            }
        }
    }

    override fun onStop() {
        // Cancels the filter-data request by the tag used when it was enqueued.
        ApiCallManager.cancelCall("getStudentFilterData")
        super.onStop()
    }

    companion object {
        /** Loads the page at position if it has not been loaded yet (FeesRefreshRunnable). */
        fun refreshFees(activity: FeesActivityKt, position: Int) {
            activity.prepareFragment(position)
        }
    }
}
