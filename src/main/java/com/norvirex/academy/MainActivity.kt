/*
 * Shows the signed-in user's academies in a pull-to-refresh list, with a navigation drawer whose
 * header shows the user's photo, name and phone, or a guest prompt. onCreate sets up the drawer,
 * header, list and buttons, starts the first load, asks for a push token for logged-in users, and
 * sends an app-version update when the stored version name differs from the build's. loadAcademies
 * enqueues a tagged list request whose callback refills the shared academies list, creates the
 * adapter once and notifies it on later loads, and switches between the list and the empty view.
 * The companion functions removeAcademy, showEmptyState and signOut take the activity as a
 * parameter, so listeners and callbacks outside this class can call them.
 */
package com.norvirex.academy

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.norvirex.academy.activity.AcademyMenuActivityKt
import com.norvirex.academy.api.ApiCallManager
import com.norvirex.academy.api.CallbackAdapter
import com.norvirex.academy.api.response.BaseResponse
import com.norvirex.academy.api.response.ErrorResponse
import com.norvirex.academy.login.SignUpActivity
import com.norvirex.academy.model.Academy
import com.norvirex.android.view.CircleImageView
import com.norvirex.android.view.TextView
import com.google.android.gms.tasks.TaskExecutors
import com.google.android.material.navigation.NavigationView
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import com.google.gson.JsonArray

import app.academy.adapter.AcademyAdapter
import app.academy.core.BaseActivity
import app.academy.core.PushTokenListener
import app.academy.core.AcademyListClickListener
import app.academy.core.RemoveAcademyCallback
import app.academy.core.SignOutCallback
import app.academy.core.UpdateVersionCallback
import academy.ui.handlers.MainAddAcademyClickListener
import academy.ui.handlers.MainNavigationClickListener
import app.common.AppUtils
import app.common.PreferenceStore
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.activity_main.*
import org.json.JSONArray
import org.json.JSONException
import kotlin.jvm.internal.Ref

/**
 * Registers itself as both the drawer item listener and the swipe-refresh listener, so drawer taps
 * and pull gestures are handled by the methods below.
 */
class MainActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener, SwipeRefreshLayout.OnRefreshListener {

    private lateinit var userImage: CircleImageView
    private lateinit var userName: TextView
    private lateinit var userPhone: TextView
    private lateinit var headerLayout: LinearLayout
    /**
     * Built on the first successful load around the academies list itself, so later loads change
     * that list and notify this adapter rather than replacing it.
     */
    var academyAdapter: AcademyAdapter? = null
    /**
     * Set by removeAcademy to the loading dialog shown while a removal request runs, so code
     * holding the activity can reach it.
     */
    var progressDialog: Dialog? = null
    /**
     * Request code checked in onActivityResult; it is also reused when opening the academy menu
     * screen, so a RESULT_OK from that screen reloads the list again.
     */
    @JvmField val REQUEST_ADD_ACADEMY = 1
    var loading = false
    /**
     * One list instance for the activity's lifetime, shared with the adapter; each response clears
     * and refills it.
     */
    private val academies = ArrayList<Academy>()


    /**
     * A pull gesture reruns the full load; the load callback turns the refresh spinner off on both
     * the success and the error path.
     */
    override fun onRefresh() {
        loadAcademies()
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.navContactSupport -> {
                try {
                    // ACTION_DIAL opens the dialer with the support number filled in but does not
                    // place the call; on a device with no dialer startActivity throws, and the
                    // catch shows a toast.
                    val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.cric_contact)))
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                    AppUtils.showToast(this, getString(R.string.error_device_not_supported), 1, true)
                }
            }

            R.id.navLogOut -> {
                // Yes dismisses the dialog, then signs out; No only dismisses it.
                val listener = DialogInterface.OnClickListener { dialog, which ->
                    when (which) {
                        DialogInterface.BUTTON_POSITIVE -> {
                            dialog.dismiss()
                            signOut(this@MainActivity)
                        }

                        DialogInterface.BUTTON_NEGATIVE -> dialog.dismiss()
                    }
                }
                AppUtils.showAlertDialog(this, getString(R.string.logout_title), getString(R.string.logout_msg)
                        , getString(R.string.yes), getString(R.string.no), listener, true)
            }

            R.id.navShare -> {
                val shareTxt = getString(R.string.share_app_message)
                try {
                    val shareIntent = Intent(Intent.ACTION_SEND)
                    shareIntent.type = "text/plain"
                    // The text extra is added only when the share message is non-empty; the
                    // chooser opens either way.
                    if (!AppUtils.isEmpty(shareTxt)) {
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareTxt)
                    }
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    startActivity(Intent.createChooser(shareIntent, "Share via"))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // Runs after every item, including ids not matched above, so the drawer always closes and
        // the item is reported as handled.
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.closeDrawer(GravityCompat.START)
        return true
    }

    fun loadAcademies() {
        progressBar.visibility = View.VISIBLE
        // The request carries the device's Android id, the access token and the current user's id,
        // which is null when there is no current user.
        val apiCall = NorviRex.apiClient.getAcademyList(AppUtils.getAndroidId(this),
                NorviRex.getApp().accessToken2, NorviRex.getApp().currentUser?.userId)
        // This tag is what onStop cancels, so a response that arrives after the activity stops is
        // dropped.
        ApiCallManager.enqueue("getAcademyList", apiCall, object : CallbackAdapter() {

            override fun onApiResponse(errorResponse: ErrorResponse?, baseResponse: BaseResponse?) {
                // Cleared first, so the spinner stops whether the call failed or succeeded.
                swipeLayout.isRefreshing = false

                if (errorResponse != null) {
                    Logger.d("err $errorResponse")
                    progressBar.visibility = View.GONE
                    // On error the empty view shows the server's message, and the list and the add
                    // button are hidden.
                    showEmptyState(this@MainActivity, true, errorResponse.message)
                    return
                }
                progressBar.visibility = View.GONE
                val academiesJson = baseResponse?.data as JsonArray
                Logger.d("JSON $academiesJson")
                try {

                    academies.clear()

                    val gson = Gson()
                    // The Gson JsonArray is reserialized and parsed as an org.json JSONArray so
                    // that elements can be read by index.
                    val jsonArray = JSONArray(academiesJson.toString())

                    if (jsonArray.length() > 0) {
                        for (i in 0 until jsonArray.length()) {
                            // Each element is turned back into a string and mapped onto Academy by
                            // Gson on its own.
                            val academy = gson.fromJson(jsonArray.optJSONObject(i).toString(), Academy::class.java)
                            academies.add(academy)
                        }
                    }

                    // The first load creates the adapter with the shared list; every later load
                    // only notifies it, because the list was already changed in place.
                    if (academyAdapter == null) {
                        academyAdapter = AcademyAdapter(R.layout.raw_academy_item, academies)
                        rvAcademy.adapter = academyAdapter
                    } else {
                        academyAdapter!!.notifyDataSetChanged()
                    }
                    // The empty view appears only when the response held zero academies; otherwise
                    // the list and the add button are visible.
                    showEmptyState(this@MainActivity, academies.isEmpty(), getString(R.string.empty_academy_msg))
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK for REQUEST_ADD_ACADEMY triggers anything; other results and request
        // codes are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_ADD_ACADEMY) {
            loadAcademies()
            // When the result carries an academy, its menu screen opens right after the reload
            // starts, under the same request code.
            if (data != null && data.hasExtra("extraAcademyDetails")) {
                val ac = data.extras?.get("extraAcademyDetails") as Academy?
                val intent = Intent(this@MainActivity, AcademyMenuActivityKt::class.java)
                intent.putExtra("extraAcademyDetails", ac)
                startActivityForResult(intent, REQUEST_ADD_ACADEMY)
                AppUtils.setActivityTransition(this, true)
            }
        }
    }

    public override fun onBackPressed() {
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        // Back first closes an open drawer; the activity handles back normally only when the
        // drawer is already closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById(R.id.toolbar))
        title = getString(R.string.title_academies)
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        val navView = findViewById<NavigationView>(R.id.navigationView)
        // The toggle connects the toolbar's menu icon to the drawer; syncState makes the icon
        // match the drawer's current open or closed state.
        val toggle = ActionBarDrawerToggle(
                this, drawer, findViewById(R.id.toolbar),
                R.string.navigation_drawer_open, R.string.navigation_drawer_close)

        drawer.addDrawerListener(toggle)
        toggle.syncState()

        navView.setNavigationItemSelectedListener(this)
        val user = NorviRex.getApp().currentUser
        val view = findViewById<NavigationView>(R.id.navigationView).getHeaderView(0)

        val res = resources
        // Reads the platform's status_bar_height dimension; if it is missing, it falls back to
        // 24dp on M and later or 25dp before, converted to pixels and rounded up. For example,
        // 25dp at density 1.5 is 37.5, giving 38 px.
        val resourceId = res.getIdentifier("status_bar_height", "dimen", "android")
        val height = if (resourceId > 0) {
            res.getDimensionPixelSize(resourceId)
        } else {
            Math.ceil(((if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 24 else 25) * res.displayMetrics.density).toDouble()).toInt()
        }
        // Top padding equal to the status bar height moves the header content below the status
        // bar.
        view.setPadding(0, height, 0, 0)
        userImage = view.findViewById<View>(R.id.imgVUser) as CircleImageView
        headerLayout = view.findViewById<View>(R.id.layHeader) as LinearLayout
        userName = view.findViewById<View>(R.id.tvUname) as TextView
        userPhone = view.findViewById<View>(R.id.tvUserPhone) as TextView
        // Mode 0 is the listener for logged-in users; for guests it is replaced by mode 1 just
        // below.
        headerLayout.setOnClickListener(MainNavigationClickListener(0, this))
        if (NorviRex.getApp().isLoggedOut) {
            userName.text = getString(R.string.welcome_guest)
            userPhone.text = getString(R.string.sign_in)
            // For guests the whole header view also gets a listener with mode 1, and so does
            // layHeader in place of the listener set above.
            view.setOnClickListener(MainNavigationClickListener(1, this))
            headerLayout.setOnClickListener(MainNavigationClickListener(1, this))
        } else {
            AppUtils.loadImage(this, user.photo, userImage
                    , false, false, -1, false, null, "s", "user_profile/")
            userName.text = user.name
            userPhone.text = user.mobile
        }

        // Vertical list in normal order (not reversed).
        rvAcademy.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        swipeLayout.setOnRefreshListener(this)
        swipeLayout.setColorSchemeResources(R.color.colorPrimary, R.color.green_background_color, R.color.orange_dark, R.color.blue)

        // The first load starts here; onRefresh and onActivityResult run the same method again.
        loadAcademies()

        // The empty-view button and the floating add button share one listener class, told apart
        // by mode 0 and mode 1.
        btnEmptyViewAction.setOnClickListener(MainAddAcademyClickListener(0, this))
        btnAdd.setOnClickListener(MainAddAcademyClickListener(1, this))
        // Row taps go through an item touch listener on the RecyclerView, not through the adapter.
        rvAcademy.addOnItemTouchListener(AcademyListClickListener(this))

        // The version name saved on a previous run, or null if none has been stored.
        val appVersion = PreferenceStore.getInstance(this).query("key_app_version") as String?
        Logger.i("appVersion>> $appVersion")
        Logger.i("BuildConfig.VERSION_NAME >> ${BuildConfig.VERSION_NAME}")



        // Guests never request a push token.
        if (!NorviRex.getApp().isLoggedOut) {

            // Starts empty; the push listener stores the fetched token in it.
            val deviceId = Ref.ObjectRef<String?>()
            try {
                // The push token is requested only for logged-in users, and the completion listener
                // runs on the main thread.
                FirebaseInstanceId.getInstance().instanceId
                        .addOnCompleteListener(TaskExecutors.MAIN_THREAD, PushTokenListener(this, deviceId))
            } catch (e: Exception) {
                e.printStackTrace()
            }


        }

        // The ignore-case check treats a null stored version as different from the build's name,
        // so the first run always sends the update. Guests send it too, and because this method
        // stores the version only for logged-in users, a guest sends it on every onCreate.
        if (!appVersion.equals(BuildConfig.VERSION_NAME, true)) {
            val apiCall = NorviRex.apiClient.updateAppVersion(AppUtils.getAndroidId(this@MainActivity),
                    NorviRex.getApp().accessToken2, AppUtils.getAndroidId(this@MainActivity), BuildConfig.VERSION_NAME)
            ApiCallManager.enqueue("update-app-version", apiCall, UpdateVersionCallback(this))
        }

        // Each version name is reduced to its first two dot-separated parts and read as a Double.
        // For example, "2.10.3" becomes "2.10", which is 2.1, and "3" becomes 3.0.
        if (!AppUtils.isEmpty(appVersion)) {
            var last = 0.0
            var current = 0.0

            try {
                last = if (appVersion!!.indexOf(".") >= 0) {
                    val oldVersionArray = appVersion.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    java.lang.Double.parseDouble(oldVersionArray[0] + "." + oldVersionArray[1])
                } else {
                    java.lang.Double.parseDouble(appVersion)
                }

                current = if (BuildConfig.VERSION_NAME.indexOf(".") >= 0) {
                    val arr = BuildConfig.VERSION_NAME.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    java.lang.Double.parseDouble(arr[0] + "." + arr[1])
                } else {
                    java.lang.Double.parseDouble(BuildConfig.VERSION_NAME)
                }

                Logger.d(" last  $last")
                Logger.d(" NEW  $current")

            } catch (e: Exception) {
                e.printStackTrace()
                if (!NorviRex.getApp().isLoggedOut) {
                    PreferenceStore.getInstance(this).putValue("key_app_version", BuildConfig.VERSION_NAME)
                }
            }

            // The current version name is stored whether or not it changed
            if (last == current) {
                if (!NorviRex.getApp().isLoggedOut) {
                    PreferenceStore.getInstance(this).putValue("key_app_version", BuildConfig.VERSION_NAME)
                }
            } else {
                if (!NorviRex.getApp().isLoggedOut) {
                    PreferenceStore.getInstance(this).putValue("key_app_version", BuildConfig.VERSION_NAME)
                }
            }
        } else {
            // With no stored version, the current one is saved for logged-in users only.
            if (!NorviRex.getApp().isLoggedOut) {
                PreferenceStore.getInstance(this).putValue("key_app_version", BuildConfig.VERSION_NAME)
            }
        }



    }

    /**
     * Returns true without inflating any menu, so the toolbar shows no option items.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        // The settings item is consumed without any action.
        if (id == R.id.action_settings) {
            return true
        }

        return super.onOptionsItemSelected(item)
    }


    /**
     * Re-fills the drawer header each time the screen returns, so profile changes made on other
     * screens appear; the header click listeners set in onCreate are left as they are.
     */
    override fun onResume() {
        super.onResume()
        if (NorviRex.getApp().isLoggedOut) {
            userName.text = getString(R.string.welcome_guest)
            userPhone.text = getString(R.string.sign_in)
        } else {
            val user = NorviRex.getApp().currentUser
            AppUtils.loadImage(this, user.photo, userImage
                    , false, false, -1, false, null, "s", "user_profile/")
            userName.text = user.name
            userPhone.text = user.mobile
        }
    }

    override fun onStop() {
        // Only the list request is cancelled by its tag; remove, sign-out and version requests
        // carry on.
        ApiCallManager.cancelCall("getAcademyList")
        super.onStop()
    }

    companion object {
        @JvmStatic
        fun removeAcademy(activity: MainActivity, academy: Academy?, position: Int) {
            if (academy != null) {
                val apiCall = NorviRex.apiClient.removeAcademy(AppUtils.getAndroidId(activity),
                        NorviRex.getApp().accessToken2, academy.academyId!!)
                activity.progressDialog = AppUtils.showLoadingDialog(activity, true)
                ApiCallManager.enqueue("removeAcademy", apiCall, RemoveAcademyCallback(activity, position))
            }

        }


        /**
         * show=false hides the empty view and shows the list and the add button. show=true does
         * the opposite, sets the icon, the button label and the title message, and hides the
         * detail line.
         */
        fun showEmptyState(activity: MainActivity, show: Boolean, message: String) {
            if (!show) {
                activity.findViewById<View>(R.id.viewEmpty).visibility = View.GONE
                activity.findViewById<View>(R.id.swipeLayout).visibility = View.VISIBLE
                activity.findViewById<View>(R.id.btnAdd).visibility = View.VISIBLE
            } else {
                activity.findViewById<View>(R.id.viewEmpty).visibility = View.VISIBLE
                activity.findViewById<View>(R.id.swipeLayout).visibility = View.GONE
                activity.findViewById<View>(R.id.btnAdd).visibility = View.GONE
                activity.findViewById<View>(R.id.ivEmptyViewImage).visibility = View.VISIBLE
                activity.findViewById<View>(R.id.btnEmptyViewAction).visibility = View.VISIBLE
                activity.findViewById<View>(R.id.tvEmptyViewDetail).visibility = View.GONE
                activity.findViewById<ImageView>(R.id.ivEmptyViewImage).setImageResource(R.drawable.academies_icon)
                activity.findViewById<Button>(R.id.btnEmptyViewAction).text = activity.getString(R.string.btn_add)
                activity.findViewById<TextView>(R.id.tvEmptyViewTitle).text = message
            }
        }


        @JvmStatic
        fun signOut(activity: MainActivity) {
            val user = NorviRex.getApp().currentUser
            NorviRex.database.deleteUsersExcept(NorviRex.getApp().currentUser)
            NorviRex.database.deleteTable("tbl_UserMaster")

            if (user == null) {
                // With no current user there is no server call: preferences are cleared and the
                // sign-up screen opens at once.
                PreferenceStore.getInstance(activity).clearAll()

                val intentLogin = Intent(activity, SignUpActivity::class.java)
                // CLEAR_TASK together with NEW_TASK removes every activity in the task, so Back
                // cannot return here.
                intentLogin.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                activity.startActivity(intentLogin)
                activity.finish()
            } else {
                val progressDialog = AppUtils.showProgressDialog(activity,
                        activity.getString(R.string.logging_out), false)
                // Sign-out uses the user's own accessToken, unlike the other requests, which send
                // accessToken2.
                val call = NorviRex.apiClient.signOut(AppUtils.getAndroidId(activity), user.accessToken)
                ApiCallManager.enqueue("sign_out", call, SignOutCallback(activity, progressDialog))
            }
        }
    }
}
