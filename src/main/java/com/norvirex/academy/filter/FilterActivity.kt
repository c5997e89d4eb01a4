/*
 * Runs a tabbed filter screen. onCreate reads up to four parcelable FilterModel lists from the
 * launching intent and adds one FilterListFragment tab for each extra that is present, in the
 * fixed order groups, batch, fees, coach. Each tab gets its filter type and tab index as
 * arguments. The four list fields hold the selections that Apply packs into a result intent under
 * the same extra keys. Reset clears every tab's check marks and copies each fragment's adapter
 * data back into the matching field. The tab listeners keep the pager in step and restyle the
 * custom tab views, and updateTabIcon draws a marker under a tab's text.
 */
package com.norvirex.academy.filter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.norvirex.academy.R
import com.norvirex.academy.model.FilterModel
import com.norvirex.android.view.TextView
import com.google.android.material.tabs.TabLayout
import app.academy.adapter.TabPagerAdapter
import app.academy.core.BaseActivity
import app.common.AppUtils
import app.filter.ui.FilterListFragment
import app.filter.ui.FilterTabType
import kotlinx.android.synthetic.main.activity_view_pager.*

class FilterActivity : BaseActivity(), TabLayout.OnTabSelectedListener, View.OnClickListener {

    // Created in onCreate before any tab is added. resetAllFilters and the tab-view setup
    // dereference it, so they assume onCreate has already run.
    private var pagerAdapter: TabPagerAdapter? = null

    // A list keeps its initial empty value unless its extra was passed in, in which case onCreate
    // replaces it with the intent's list. Apply returns whatever each field holds at that moment.
    var batchDetails: ArrayList<FilterModel>? = ArrayList()
    var feesDetails: ArrayList<FilterModel>? = ArrayList()
    var coachDetails: ArrayList<FilterModel>? = ArrayList()
    var groupsDetails: ArrayList<FilterModel>? = ArrayList()


    // Styles the selected tab with a green background, white text and 10px padding.
    // onTabUnselected reverts the background and colour but leaves the padding.
    override fun onTabSelected(tab: TabLayout.Tab) {
        pager.currentItem = tab.position

        tab.customView?.let { customView ->
            customView.setBackgroundResource(R.drawable.round_corner_green_fill)
            val textView = customView.findViewById<TextView>(R.id.tvTabText)
            textView.setTextColor(ContextCompat.getColor(this, R.color.white))
            textView.setPadding(10, 10, 10, 10)
        }
    }

    // The position passed in is the adapter count at call time, which is the index the new tab
    // will take. For example, if only the fees and coach extras are present, fees gets 0 and coach
    // gets 1.
    private fun buildArgs(filterType: FilterTabType, position: Int): Bundle = Bundle().apply {
        putSerializable("filterType", filterType)
        putInt("position", position)
    }

    // Works on every page the adapter holds. A fragment whose adapter is still null is skipped, so
    // its field and tab marker stay unchanged.
    private fun resetAllFilters() {
        pagerAdapter?.let {
            for (i in 0 until it.count) {
                val fragment = it.getFragment(i) as FilterListFragment
                fragment.adapter?.let { adapter ->
                    fragment.filterItems.forEach { item ->
                        item.isCheck = false
                    }
                    // Redraws the now-unchecked list, then resets the tab's marker to the normal
                    // shape through the host activity.
                    adapter.notifyDataSetChanged()
                    (fragment.activity as FilterActivity).updateTabIcon(fragment.position, false)

                    // Reassigns the matching field so a later Apply returns the cleared list. A
                    // fragment with no type changes nothing.
                    when (fragment.filterType) {
                        FilterTabType.BATCH -> {
                            batchDetails = fragment.adapter?.data as ArrayList<FilterModel>
                        }
                        FilterTabType.FEES -> {
                            feesDetails = fragment.adapter?.data as ArrayList<FilterModel>
                        }
                        FilterTabType.COACH -> {
                            coachDetails = fragment.adapter?.data as ArrayList<FilterModel>
                        }
                        FilterTabType.GROUP -> {
                            groupsDetails = fragment.adapter?.data as ArrayList<FilterModel>
                        }
                        null -> {}
                    }
                }
            }
        }
    }


    override fun onTabReselected(tab: TabLayout.Tab) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
        tab.customView?.let { customView ->
            customView.setBackgroundResource(R.drawable.round_corner_gray_fill)
            val textView = customView.findViewById<TextView>(R.id.tvTabText)
            textView.setTextColor(ContextCompat.getColor(this, R.color.black_text))
        }
    }

    /**
     * Show tab indicator on tab
     */
    fun updateTabIcon(position: Int, isActive: Boolean) {
        // Walks TabLayout's children on the assumption that the first child holds the tab views
        // and each tab's second child is its text view. Position 2, for example, selects the third
        // tab's text. The position must be below the tab count.
        val tabs = tabLayout.getChildAt(0) as LinearLayout
        val viewGroup = tabs.getChildAt(position) as LinearLayout
        val tab = viewGroup.getChildAt(1) as android.widget.TextView
        if (isActive) {
            tab.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                0,
                R.drawable.shape_active_tab
            )
        } else {
            tab.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                0,
                R.drawable.shape_normal_tab
            )
        }

        // Applied in both states, so the gap between the text and the marker stays at 2dp.
        tab.compoundDrawablePadding = AppUtils.dpToPx(this, 2)
    }

    // Finishes without calling setResult, so the caller receives RESULT_CANCELED and none of the
    // filter extras.
    override fun onBackPressed() {
        AppUtils.hideActivityKeyboard(this)
        finish()
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out)
    }

    override fun onClick(view: View) {

        when (view.id) {
            R.id.btnReset -> {
                resetAllFilters()
            }
            // Reuses the input extra keys, so the caller reads the results under the same names it
            // used to send them.
            R.id.btnApply -> {
                val returnIntent = Intent().apply {
                    putExtra("extraCoachDetails", coachDetails)
                    putExtra("extraFees", feesDetails)
                    putExtra("extraBatchDetails", batchDetails)
                    putExtra("extraGroupsDetails", groupsDetails)
                }
                setResult(Activity.RESULT_OK, returnIntent)
                finish()
                overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out)
            }
        }

    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_pager)

        // Starts hidden and is shown again further down only when the network check fails.
        findViewById<View>(R.id.layoutNoInternet).visibility = View.GONE

        tabLayout.tabGravity = TabLayout.GRAVITY_CENTER
        tabLayout.tabMode = TabLayout.MODE_FIXED


        // prepare pager adapter with one tab per filter type passed in the intent
        pagerAdapter = TabPagerAdapter(supportFragmentManager)

        if (intent != null && intent.hasExtra("extraGroupsDetails")) {
            groupsDetails = intent?.getParcelableArrayListExtra("extraGroupsDetails")
            pagerAdapter!!.addFragmentWithArgs(
                FilterListFragment(),
                buildArgs(FilterTabType.GROUP, pagerAdapter!!.count),
                getString(R.string.groups)
            )
        }

        if (intent != null && intent.hasExtra("extraBatchDetails")) {
            batchDetails = intent?.getParcelableArrayListExtra("extraBatchDetails")
            pagerAdapter!!.addFragmentWithArgs(
                FilterListFragment(),
                buildArgs(FilterTabType.BATCH, pagerAdapter!!.count),
                getString(R.string.batch)
            )
        }

        if (intent != null && intent.hasExtra("extraFees")) {
            feesDetails = intent?.getParcelableArrayListExtra("extraFees")
            pagerAdapter!!.addFragmentWithArgs(
                FilterListFragment(),
                buildArgs(FilterTabType.FEES, pagerAdapter!!.count),
                getString(R.string.fees)
            )
        }

        if (intent != null && intent.hasExtra("extraCoachDetails")) {
            coachDetails = intent?.getParcelableArrayListExtra("extraCoachDetails")
            pagerAdapter!!.addFragmentWithArgs(
                FilterListFragment(),
                buildArgs(FilterTabType.COACH, pagerAdapter!!.count),
                getString(R.string.coach)
            )
        }

        // Keeps every tab's fragment alive while the user switches tabs, so each list's check
        // state survives.
        pager.offscreenPageLimit = pagerAdapter!!.count
        tabLayout.setupWithViewPager(pager)
        pager.adapter = pagerAdapter

        // Lets swipes in the pager move the tab selection as well, while this activity handles tab
        // clicks.
        pager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.addOnTabSelectedListener(this)

        if (!AppUtils.isNetworkAvailable(this)) {
            showNoInternetLayout(2131362148, R.id.mainLayoutForTab)
        }
        btnApply.visibility = View.VISIBLE
        btnApply.setOnClickListener(this)
        btnApply.text = getString(R.string.apply)
        btnReset.text = getString(R.string.reset_all)
        btnReset.visibility = View.VISIBLE
        btnReset.setOnClickListener(this)

        // prepare action bar
        setSupportActionBar(toolbar)
        // Removes the toolbar shadow so it sits flush with the tab strip.
        supportActionBar?.elevation = 0f
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.title_filter)

        // also, set the custom views of the tabs
        for (i in 0..(tabLayout.tabCount - 1)) {
            tabLayout.getTabAt(i)?.let { tab ->
                tab.customView = pagerAdapter!!.createTabView(i, this)
            }
        }
    }

    // Returns true without inflating anything, so this method adds no items and the action_filter
    // branch below has nothing from here to trigger it.
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow behaves exactly like the back button.
            android.R.id.home -> onBackPressed()
            R.id.action_filter -> {
                resetAllFilters()
            }
        }
        // Both handled ids still fall through to the superclass, which reports whether it consumed
        // the item.
        return super.onOptionsItemSelected(item)
    }

}
