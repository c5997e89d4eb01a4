/*
 * Shows an academy's menu as a vertical list, filled by a server request started in onCreate whose
 * reply goes to a callback holding this activity. List taps and the edit button are handed to
 * listener objects, and the edit screen's result either closes this screen or refreshes its title.
 * A one-time guide first points at adding coaches, then at adding batches, drawing a ShowcaseView
 * over an anchor view. The single showcaseView field holds whichever guide is on screen, so
 * starting a new step dismisses the old one, and a stored preference flag records that the guide
 * has started.
 */
package com.norvirex.academy.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.academy.core.BaseActivity
import app.academy.adapter.AcademyMenuAdapter
import academy.ui.handlers.AcademyMenuCallback
import academy.ui.handlers.AcademyMenuItemClickListener
import academy.ui.handlers.AcademyMenuShowcaseDismissListener
import academy.ui.handlers.AcademyMenuShowcaseListener
import academy.ui.handlers.AddAcademyClickListener
import app.common.AppUtils
import app.common.PreferenceStore
import app.showcase.ShowcaseView
import com.norvirex.academy.NorviRex
import com.norvirex.academy.R
import com.norvirex.academy.api.ApiCallManager
import com.norvirex.academy.model.Academy
import com.norvirex.academy.model.AcademyMenu
import kotlinx.android.synthetic.main.activity_list.*

class AcademyMenuActivityKt : BaseActivity() {

    var menuAdapter: AcademyMenuAdapter? = null
    // Read-only views of menuAdapter, academyDetails and EDITE_REQUEST_CODE for code outside the
    // class; they always return the current field value.
    val adapter: AcademyMenuAdapter? get() = menuAdapter
    // Only one guide is kept at a time; each guide method dismisses this before replacing it.
    var showcaseView: ShowcaseView? = null

    val menuItems = ArrayList<AcademyMenu>()
    var academyDetails: Academy? = null
    // Request code checked in onActivityResult; any other code's result is ignored there.
    val EDITE_REQUEST_CODE = 1
    val academy: Academy? get() = academyDetails
    val addAcademyRequestCode get() = EDITE_REQUEST_CODE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        rvList.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Left and right padding are always 12dp and bottom is 0; top is 0 while the note
        // preference is true, and it defaults to true, so with the flag unset the top padding is
        // 0, and with it false the top padding is 12dp.
        rvList.setPadding(
            AppUtils.dpToPx(this, 12), if (PreferenceStore.getInstance(this).getBoolean(
                    "pref_academy_menu_note", true
                )
            ) 0 else AppUtils.dpToPx(this, 12), AppUtils.dpToPx(this, 12), 0
        )

        // Pull-to-refresh and the bottom bar are switched off, and the cancel button is reused as
        // the edit-academy button.
        swipeLayout.setEnabled(false)
        layoutBottom.setVisibility(View.GONE)
        btnDone.setVisibility(View.GONE)
        btnCancel.setVisibility(View.VISIBLE)
        btnCancel.setText(getString(R.string.edit_academy))

        // Without this extra academyDetails stays null and the title is left unchanged.
        if (intent != null && intent.hasExtra("extraAcademyDetails")) {
            academyDetails = intent?.extras?.get("extraAcademyDetails") as Academy?
        }
        academyDetails?.let {
            setTitle(it.name.orEmpty())
        }

        //get data
        progressBar.setVisibility(View.VISIBLE)
        // The request is sent with the device's Android id and the app's access token.
        val call = NorviRex.apiClient.getAcademyStaticInfo(AppUtils.getAndroidId(this), NorviRex.getApp().accessToken2)
        // The tag is the same key onDestroy cancels by, so the two strings must stay equal.
        ApiCallManager.enqueue("getAcademyStaticInfo", call, AcademyMenuCallback(this))

        rvList.addOnItemTouchListener(AcademyMenuItemClickListener(this))

        btnCancel.setOnClickListener(AddAcademyClickListener(this))
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The transition is set after finish so it applies to this screen's exit.
        finish()
        AppUtils.setActivityTransition(this, false)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.edit, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
            R.id.action_edit -> {
                // The edit menu item runs the same AddAcademyClickListener as tapping the reused
                // cancel button.
                btnCancel.callOnClick()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Cancels the pending request by its tag before the activity is torn down.
        ApiCallManager.cancelCall("getAcademyStaticInfo")
        super.onDestroy()
    }

    // The flag is stored before the null check, so even a null anchor marks the guide as started
    // and it will not be offered again.
    fun showAddCoachesHelp(activity: AcademyMenuActivityKt, anchor: View?) {
        PreferenceStore.getInstance(activity).putValue("pref_kay_add_options_help", true)
        if (anchor != null) {
            val listener = AcademyMenuShowcaseListener(activity, anchor)
            if (activity.showcaseView != null) {
                // previous showcase dismiss
                activity.showcaseView?.dismiss()
            }

            activity.showcaseView = ShowcaseView(activity, anchor)
            activity.showcaseView!!.shape = 1
            activity.showcaseView!!.setTitle(AppUtils.getLocalizedString(activity, R.string.add_coaches))
            activity.showcaseView!!.setDescription(AppUtils.getLocalizedString(activity, R.string.add_coach_option_help))
            activity.showcaseView!!.setLanguageText(AppUtils.getLocalizedString(activity, R.string.guide_language))
            activity.showcaseView!!.addListener(R.id.tvShowCaseLanguage, listener)
            // Taps on the language text and on the anchor both go to the same listener, which
            // leads on to the next step.
            activity.showcaseView!!.addListenerForId(anchor.id, listener)
            activity.showcaseView!!.setNextVisible(true)
            activity.showcaseView!!.setSkipVisible(true)
            activity.showcaseView!!.innerPadding = AppUtils.dpToPx(activity, 1)
            activity.showcaseView!!.initialize()
        }
    }

    // Second guide step; same setup as the coaches step but with batch texts and a listener that
    // ends the guide.
    fun showAddBatchesHelp(activity: AcademyMenuActivityKt, anchor: View?) {
        PreferenceStore.getInstance(activity).putValue("pref_kay_add_options_help", true)
        if (anchor != null) {
            val listener = AcademyMenuShowcaseDismissListener(activity, anchor)
            if (activity.showcaseView != null) {
                // previous showcase dismiss
                activity.showcaseView?.dismiss()
            }

            activity.showcaseView = ShowcaseView(activity, anchor)
            activity.showcaseView!!.shape = 1
            activity.showcaseView!!.setTitle(AppUtils.getLocalizedString(activity, R.string.add_batches))
            activity.showcaseView!!.setDescription(AppUtils.getLocalizedString(activity, R.string.add_batch_option_help))
            activity.showcaseView!!.setLanguageText(AppUtils.getLocalizedString(activity, R.string.guide_language))
            activity.showcaseView!!.addListener(R.id.tvShowCaseLanguage, listener)
            activity.showcaseView!!.addListenerForId(anchor.id, listener)
            activity.showcaseView!!.setNextVisible(true)
            activity.showcaseView!!.setSkipVisible(true)
            activity.showcaseView!!.innerPadding = AppUtils.dpToPx(activity, 1)
            activity.showcaseView!!.initialize()
        }
    }

    public fun checkIsDisplayOptionHelp(anchor: View?) {
        // Once either guide step has stored the flag, this returns at once and no guide is shown
        // again.
        if (PreferenceStore.getInstance(this@AcademyMenuActivityKt).getBoolean(
                "pref_kay_add_options_help", false
            )
        ) {
            return
        }
        try {
            // The no-argument Handler needs a Looper on the calling thread; the catch covers a
            // call from a thread without one. The 100 ms delay lets the anchor be laid out before
            // the showcase measures it.
            Handler().postDelayed({
                showAddCoachesHelp(this@AcademyMenuActivityKt, anchor)
            }, 100)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the edit screen's result is handled. A delete passes RESULT_OK back to this
        // screen's caller and closes it, and an edit refreshes the title and has the list reload.
        if (resultCode == RESULT_OK && requestCode == EDITE_REQUEST_CODE && data != null) {
            // Both checks are needed because a missing extra would otherwise fall through to the
            // edit branch.
            if (data.hasExtra("isDelete") && data.getBooleanExtra("isDelete", false)) {
                setResult(RESULT_OK)
                finish()
            } else if (data.hasExtra("extraAcademyDetails")) {
                // If the result carries neither extra, nothing changes and no result is set.
                academyDetails = data.extras?.get("extraAcademyDetails") as Academy?
                academyDetails?.let {
                    setTitle(it.name.orEmpty())
                }
                setResult(RESULT_OK)
            }
        }
    }

    public fun dismissShowcase(){
        // Does nothing when no guide has been shown.
        showcaseView?.dismiss()
    }
}

// The showcase listeners restart the coaches guide and move on to the batches guide through these.
fun restartShowcase(activity: AcademyMenuActivityKt, anchor: View?) = activity.showAddCoachesHelp(activity, anchor)

fun showShowcaseOn(activity: AcademyMenuActivityKt, anchor: View?) = activity.showAddBatchesHelp(activity, anchor)
