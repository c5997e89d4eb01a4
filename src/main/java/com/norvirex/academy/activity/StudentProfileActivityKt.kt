/*
 * Shows one student's profile within an academy and lets staff collect fees, edit the profile,
 * make the student inactive or active again, or remove them. The Academy and Student arrive as
 * intent extras. onCreate wires the buttons and calls loadStudentProfile, whose response fills the
 * views and sets dueAmount, isActive and studentAcademyMappingId. Those three fields gate later
 * actions: fees and edits need an active student, status changes and removal need a zero due, and
 * the mapping id goes into both the edit intent and the payment request. Network calls run through
 * ApiCallManager under string tags; status and payment replies are handled by separate callback
 * classes that receive this activity.
 */
package com.norvirex.academy.activity

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.SpannableString
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.academy.core.BaseActivity
import app.common.AppUtils
import app.academy.core.common.Constants
import app.common.DateTimePicker
import app.common.PrefKeys
import app.common.PreferenceStore
import academy.ui.handlers.AddPaymentCallback
import academy.ui.handlers.RemoveStudentClickListener
import academy.ui.handlers.ScrollToViewRunnable
import academy.ui.handlers.StudentProfileAppBarListener
import academy.ui.handlers.StudentProfileToggleCallback
import com.norvirex.academy.NorviRex
import com.norvirex.academy.R
import com.norvirex.academy.api.ApiCallManager
import com.norvirex.academy.api.CallbackAdapter
import com.norvirex.academy.api.response.BaseResponse
import com.norvirex.academy.api.response.ErrorResponse
import com.norvirex.academy.model.Academy
import com.norvirex.academy.model.Student
import com.norvirex.academy.model.User
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.activity_student_profile.*
import java.io.File
import org.json.JSONException
import com.orhanobut.logger.Logger
import androidx.core.content.ContextCompat
import com.andrognito.flashbar.Flashbar

/**
 * Implements DateTimePicker.PickerCallback so the fee date picker can report back; only
 * onDateSelected changes anything.
 */
class StudentProfileActivityKt : BaseActivity(), DateTimePicker.PickerCallback {
    var academy: Academy? = null
    var student: Student? = null
    /**
     * Request code matched in onRequestPermissionsResult; codes other than this one and 102 go to
     * the superclass.
     */
    val storagePermissionRequestCode = 1
    /**
     * Request code for the edit screen opened from tvEditProfile.
     */
    val editStudentRequestCode = 4
    var cameraPermissionGranted = false
    var imagePath: String? = null
    var spannableText: SpannableString? = null
    var currentUser: User? = null
    var progressDialog: Dialog? = null
    /**
     * dueAmount and isActive start at 0 and true and are replaced on each profile load, so actions
     * taken before a load succeeds see these defaults.
     */
    var dueAmount: Int? = 0
    var isActive: Boolean? = true
    /**
     * Stays -1 until the profile response supplies student_academy_mapping_id; it is sent as is in
     * the edit intent and the payment request.
     */
    private var studentAcademyMappingId: Int? = -1
    /**
     * Filled from R.array.paymentMode, the same list the spinner shows, so the spinner's selected
     * index maps back to the string sent with a payment.
     */
    private var paymentModes = arrayOf<String>()

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_profile)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.elevation = 0f
        currentUser = NorviRex.getApp().user
        collapsingToolbar.title = " "

        // Both extras are optional; when one is missing, the profile request uses -1 for that id.
        if (intent != null && intent.hasExtra("extraAcademyDetails")) {
            academy = intent.extras?.get("extraAcademyDetails") as Academy?
        }

        if (intent != null && intent.hasExtra("extraStudentDetails")) {
            student = intent.extras?.get("extraStudentDetails") as Student?
        }

        paymentModes = resources.getStringArray(R.array.paymentMode)
        spPaymentMode.setItems(listOf(*paymentModes))

        // Defaults the paid-on date to today as yyyy-MM-dd; this text is posted as fees_paid_date
        // unless the picker replaces it.
        tvFeesPaidOn.text = AppUtils.getCurrentDate("yyyy-MM-dd")

        // With no network the no-connection view is shown and its click retries the load;
        // otherwise the load starts at once.
        if (!AppUtils.isNetworkAvailable(this)) showNoConnectionView(R.id.coordinatorLayout, R.id.no_connection, View.OnClickListener { loadStudentProfile() }) else {
            loadStudentProfile()
        }

        // Each tap flips the fee form between shown and hidden.
        btnCollectFees.setOnClickListener {
            if (findViewById<View>(R.id.viewFees).visibility == View.GONE)
                findViewById<View>(R.id.viewFees).visibility = View.VISIBLE
            else
                findViewById<View>(R.id.viewFees).visibility = View.GONE
        }

        // Hides the keyboard, then shows the picker; the chosen date comes back through
        // onDateSelected.
        tvFeesPaidOn.setOnClickListener {
            AppUtils.hideKeyboard(edtFeesAmount)
            val bundle = Bundle()
            var dateTimePicker = DateTimePicker()
            dateTimePicker.setDatePickerSetTitle("select valid date")
            dateTimePicker.maxDate = -1
            bundle.also {
                dateTimePicker.setParams(
                    AppUtils.getCurrentDate(""),
                    0
                )
            }
            dateTimePicker.arguments = bundle
            dateTimePicker.show(supportFragmentManager, "DateTimePicker")
        }

        btnDoneCollectFees.setOnClickListener {
            // Fees are sent only for an active student and only after validateFeesForm passes.
            if (isActive!!) {
                if (validateFeesForm(true)) addStudentPayment()
            } else {
                AppUtils.showToast(
                    this@StudentProfileActivityKt,
                    "Player is Inactive.",
                    1,
                    false
                )
            }
        }

        tvEditProfile.setOnClickListener {
            if (isActive!!) {
                // tvDueAmount is filled by loadStudentProfile, and the edit screen opens only when
                // its text is non-empty; the due text, mapping id and EXTRA_EDIT go with the
                // intent.
                if (student != null && academy != null && !AppUtils.isEmpty(
                        tvDueAmount.text?.trim().toString()
                    )
                ) {
                    val intent = Intent(this, AddStudentActivityKt::class.java)
                        .putExtra("extraAcademyDetails", academy)
                        .putExtra(
                            "extraStudentDetails",
                            student
                        ).putExtra("dueAmount", tvDueAmount.text?.trim())
                        .putExtra("extraType", Constants.EXTRA_EDIT)
                        .putExtra("studentAcademyMappingId", studentAcademyMappingId)
                    startActivityForResult(intent, editStudentRequestCode)
                }
            } else {
                AppUtils.showToast(
                    this@StudentProfileActivityKt,
                    "Player is Inactive.",
                    1,
                    false
                )

            }
        }

        btnRemove.setOnClickListener {
            // Any due other than 0, null included, blocks the action: a due of 500 shows the toast
            // naming the button's current text.
            if (dueAmount == 0) {
                // While inactive the button reads "Remove" and removes the student from the academy.
                if (!isActive!!) {
                    AppUtils.showConfirmDialog(this, getString(R.string.remove), "Are you sure that you want to"
                            + " " + "${btnRemove.text}" + " ${tvName.text} from academy?", getString(R.string.yes),
                        getString(R.string.no), true, RemoveStudentClickListener(this), true)
                    return@setOnClickListener
                }
                // Active case: confirming calls toggleStudentActive, which sends the inactive
                // flag.
                AlertDialog.Builder(this)
                    .setMessage(
                        "Are you sure that you want to"
                                + " " + "${btnRemove.text}" + " ${tvName.text} from academy?"
                    )
                    .setPositiveButton(getString(R.string.yes)) { _, _ ->
                        toggleStudentActive(
                            student
                        )
                    }
                    .setNegativeButton(getString(R.string.no), null)
                    .show()
            } else {
                AppUtils.showToast(
                    this@StudentProfileActivityKt,
                    "Due fees must be collected before student can be ${btnRemove.text}",
                    1,
                    false
                )
            }
        }

        btnContact.setOnClickListener {
            // Dials whatever number the profile load put in tvMobileNumber.
            AppUtils.makeCall(this, tvMobileNumber.text.trim().toString())
        }

        tvPaymentHistory.setOnClickListener {
            if (student != null && academy != null) {
                val intent = Intent(this, PaymentHistoryActivityKt::class.java)
                    .putExtra(Constants.EXTRA_STUDENT, student)
                    .putExtra("extraAcademyDetails", academy)
                startActivity(intent)
            }
        }

        // Visible only while inactive (see updateRemoveButton); confirming calls
        // toggleStudentActive, which sends 1 because isActive is false.
        tvMakeActive.setOnClickListener {
            AlertDialog.Builder(this)
                .setMessage(
                    "Are you sure that you want to " +
                            "${tvMakeActive.text} ${tvName.text} to academy?"
                )
                .setPositiveButton(getString(R.string.yes)) { _, _ ->
                    toggleStudentActive(
                        student
                    )
                }
                .setNegativeButton(getString(R.string.no), null)
                .show()
        }

        tvViewAttendance.setOnClickListener {
            if (student != null && academy != null) {
                val intent  = Intent(this, AttendanceHistoryActivityKt::class.java)
                    .putExtra(Constants.EXTRA_STUDENT, student)
                    .putExtra(Constants.EXTRA_ACADEMY, academy)
                startActivity(intent)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // Up closes the screen, and the item is still passed to the superclass.
        if (id == android.R.id.home) {
            AppUtils.hideActivityKeyboard(this)
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        // Walks permissions and grantResults in parallel by index; only the camera grant changes
        // state, while the storage grants are only logged.
        if (requestCode == storagePermissionRequestCode) {
            if (grantResults.isNotEmpty()) {
                for (i in permissions.indices) {
                    if (permissions[i] == Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            Logger.e("msg", "storage granted")
                        }
                    } else if (permissions[i] == Manifest.permission.READ_EXTERNAL_STORAGE) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            Logger.e("msg", "READ granted")
                        }
                    } else if (permissions[i] == Manifest.permission.CAMERA) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            Logger.e("msg", "CAMERA granted")
                            cameraPermissionGranted = true
                        }
                    }
                }
            }
            // Once the flag is true, each result for this code writes an empty stored image path,
            // and onResume then skips its reload.
            if (cameraPermissionGranted) {
                PreferenceStore.getInstance(this).putValue(
                    PrefKeys.profileImagePathKey,
                    ""
                )
            }
        } else if (requestCode == 102) {
            ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    public override fun onResume() {
        super.onResume()
        val filePath =
            PreferenceStore.getInstance(this).getString(PrefKeys.profileImagePathKey)
        // Reload trace: the first resume with path A loads A, a later resume with A again loads
        // nothing, and a switch to B loads B.
        if (!filePath.equals("", true)) {
            Logger.e("filePath= $filePath")
            if (!AppUtils.isEmpty(filePath)) {
                val imgFile = File(filePath)
                // Reload the player image only when a different local image path was stored
                if (imagePath == null) {
                    Logger.e("userImagePath null= $filePath")
                    imagePath = filePath
                    AppUtils.loadImage(
                        this,
                        "",
                        imgPlayer,
                        false,
                        false,
                        -1,
                        true,
                        imgFile,
                        "",
                        ""

                    )
                } else if (!AppUtils.isEmpty(imagePath) && !imagePath.equals(
                        filePath, true
                    )
                ) {
                    imagePath = filePath
                    AppUtils.loadImage(
                        this,
                        "",
                        imgPlayer,
                        false,
                        false,
                        -1,
                        true,
                        imgFile,
                        "",
                        ""

                    )
                }
                // Records the path even when no reload happened, so the next resume compares
                // against it.
                imagePath = filePath
            }
        }
    }

    override fun onDestroy() {
        // Cancels pending calls by tag; get_player_profile is the tag loadStudentProfile enqueues
        // under.
        ApiCallManager.cancelCall("upload_media")
        ApiCallManager.cancelCall("sign_out")
        ApiCallManager.cancelCall("get_player_profile")
        ApiCallManager.cancelCall("get_player_progress")
        ApiCallManager.cancelCall("removeRegisteredDevice")
        super.onDestroy()
    }

    private fun loadStudentProfile() {
        // Local dialog, dismissed on every exit path of the callback below.
        val progressDialog = AppUtils.showLoadingDialog(this, true)
        val apiClient = NorviRex.apiClient
        val androidId = AppUtils.getAndroidId(this)
        val accessToken = NorviRex.getApp().accessToken2
        // A missing extra sends -1 as that id.
        val studentId = student?.studentId ?: -1
        val academyId = academy?.academyId ?: -1

        val call =
            apiClient.getStudentDetails(androidId, accessToken, studentId, academyId)
        ApiCallManager.enqueue("get_player_profile",call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, resp: BaseResponse?) {
                // On failure the server message is shown and the views keep their previous
                // content.
                if (err != null) {
                    AppUtils.dismissDialog(progressDialog)
                    Logger.d("err $err")
                    AppUtils.showToast(this@StudentProfileActivityKt, err.message, 1, false)
                    return
                }
                val json = resp!!.jsonObject
                if (json == null) {
                    AppUtils.dismissDialog(progressDialog)
                    AppUtils.showToast(this@StudentProfileActivityKt, "Please try again.", 1, false)
                    return
                }
                try {
                    Logger.d("getStudentDetails $json")
                    tvName.text = json.optString("student_name")
                    // start_date arrives as yyyy-MM-dd'T'HH:mm:ss and is shown as dd-MMM-yyyy
                    // after "Since ".
                    tvJoinedDate.text =
                        "Since " + AppUtils.formatDate(
                            json.optString("start_date"),
                            "yyyy-MM-dd'T'HH:mm:ss",
                            "dd-MMM-yyyy"
                        )
                    // With no photo a bundled icon is shown; otherwise the photo value is loaded
                    // with the "s" and academy_student/ arguments.
                    if (AppUtils.isEmpty(json.optString("photo"))) {
                        imgPlayer.setImageResource(R.drawable.batches_icon)
                    } else AppUtils.loadImage(
                        this@StudentProfileActivityKt,
                        json.optString("photo"),
                        imgPlayer,
                        false,
                        false,
                        -1,
                        false,
                        null,
                        "s",
                        "academy_student/"
                    )
                    tvMobileNumber.text =
                        json.optString(
                            "student_mobile"
                        )
                    tvAge.text = json.optString("age")

                    // For these optional fields a blank value shows "-" instead of an empty line.
                    tvGuardianName.text = if (json.optString("guardian_name") != null && !json.optString(
                            "guardian_name"
                        ).isBlank()
                    ) json.optString("guardian_name") else "-"
                    tvBloodGroup.text = if (json.optString("blood_group") != null && !json.optString(
                            "blood_group"
                        ).isBlank()
                    ) json.optString("blood_group") else "-"
                    tvAddress.text = if (json.optString("address") != null && !json.optString(
                            "address"
                        ).isBlank()
                    ) json.optString("address") else "-"
                    tvBatch.text = if (json.optString("batch") != null && !json.optString(
                            "batch"
                        ).isBlank()
                    ) json.optString("batch") else "-"
                    tvCoach.text = if (json.optString("coach") != null && !json.optString(
                            "coach"
                        ).isBlank()
                    ) json.optString("coach") else "-"

                    // optInt gives 0 when due_amount is missing or not numeric, and a due of 0
                    // allows status changes and removal.
                    dueAmount = json.optInt("due_amount")

                    // Only is_active == 1 counts as active; 0, any other number or a missing key
                    // means inactive, which shows the tag, hides edit and switches the remove
                    // button.
                    isActive = json.optInt("is_active") == 1
                    ivInactiveTag.visibility = if (isActive!!) View.GONE else View.VISIBLE
                    tvEditProfile.visibility = if (isActive!!) View.VISIBLE else View.GONE
                    updateRemoveButton()

                    // A due_amount of 500 shows the rupees string followed by 500, prefills the
                    // fee field with 500 and shows the collect button; 0 hides that button.
                    tvDueAmount.text = getString(R.string.rupees) + dueAmount
                    edtFeesAmount.setText(json.optString("due_amount"))
                        // Parsed as (dueAmount ?: 0) > 0 because elvis binds tighter than >, so
                        // null counts as 0.
                        if (dueAmount ?: 0 > 0) {
                            btnCollectFees.visibility = View.VISIBLE
                        } else {
                            btnCollectFees.visibility = View.GONE
                        }
                        if (currentUser != null) tvFeesReceivedBy.text = currentUser?.name

                        // Kept for the edit intent and the payment request.
                        studentAcademyMappingId = json.optInt("student_academy_mapping_id")
                } catch (e: JSONException) {
                    e.printStackTrace()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                AppUtils.dismissDialog(progressDialog)

                // Runs after each response that has a body, adding a new
                // StudentProfileAppBarListener each time.
                setupAppBarListener()
            }
        })
    }

    /**
     * The caller's expected type picks T; this is a plain pass-through to findViewById.
     */
    fun <T : View> findCachedView(id: Int): T = findViewById(id)

    private fun setupAppBarListener() {
        appBarLayout.addOnOffsetChangedListener(StudentProfileAppBarListener(this))
    }

    /**
     * Sends the opposite of the current flag, 0 when active and 1 when inactive, and does nothing
     * for a null student. The dialog goes into the field, unlike loadStudentProfile's local one,
     * and StudentProfileToggleCallback handles the reply under the tag removeAcademy.
     */
    fun toggleStudentActive(student: Student?) {
        if (student != null) {
            val retrofitClient = NorviRex.apiClient
            val call = retrofitClient.inactiveStudent(
                AppUtils.getAndroidId(this),
                NorviRex.getApp().accessToken2,
                student.studentId!!,
                if (isActive!!) 0 else 1
            )
            progressDialog = AppUtils.showLoadingDialog(this, true)
            ApiCallManager.enqueue("removeAcademy", call, StudentProfileToggleCallback(this))
        }
    }

    /**
     * Active students get a make-inactive button; inactive ones get a remove button plus the
     * make-active link: the link confirms through toggleStudentActive, the button through
     * RemoveStudentClickListener.
     */
    fun updateRemoveButton() {
        if (isActive!!) {
            btnRemove.text = getString(R.string.make_inactive)
            tvMakeActive.visibility = View.GONE
        } else {
            tvMakeActive.visibility = View.VISIBLE
            btnRemove.text = getString(R.string.remove)
        }
    }

    /**
     * The picker's string replaces the paid-on text and is later posted as fees_paid_date.
     */
    override fun onDateSelected(date: String?) {
        tvFeesPaidOn.text = date
    }

    override fun onTimeSelected(time: String?) {
    }

    override fun onDateTimeSelected(dateTime: String?) {
    }

    /**
     * Sends the fee form; AddPaymentCallback lowers the due and closes the form.
     */
    private fun addStudentPayment() {
        val request = JsonObject()
        // A missing student, academy or user puts a JSON null under its key, because Gson's
        // addProperty stores null as JsonNull.
        request.addProperty("student_id", student?.studentId)
        request.addProperty("academy_id", academy?.academyId)
        request.addProperty("student_academy_mapping_id", studentAcademyMappingId)
        // The fee is sent as trimmed text, not as a number.
        request.addProperty("fees", edtFeesAmount.text.toString().trim())
        // selectedIndex indexes paymentModes, the array the spinner was filled from in onCreate.
        request.addProperty("mode_of_payment", paymentModes[spPaymentMode.selectedIndex])
        request.addProperty("fees_paid_date", tvFeesPaidOn.text.toString())
        request.addProperty("note", edtComment.text.toString().trim())
        request.addProperty("payment_receiver_id", currentUser?.userId)
        // The dialog is passed to AddPaymentCallback instead of being kept here.
        val loadingDialog = AppUtils.showLoadingDialog(this, true)
        ApiCallManager.enqueue("addStudentPayment", NorviRex.apiClient.addStudentPayment(AppUtils.getAndroidId(this),
            NorviRex.getApp().accessToken2, request), AddPaymentCallback(this, loadingDialog))
    }

    /**
     * Checks the fee first, then the comment; only the first empty field is reported, so at most
     * one banner appears per call. With showError false it only returns the result.
     */
    private fun validateFeesForm(showError: Boolean): Boolean {
        var isValid = true
        // The keyboard is hidden on every call, whatever showError is.
        AppUtils.hideActivityKeyboard(this)
        if (!AppUtils.hasText(edtFeesAmount)) {
            isValid = false
            if (showError) {
                edtFeesAmount.requestFocus()
                val view: View = edtFeesAmount
                // The scroll is posted to the scroll view's queue, so it runs after the focus
                // request.
                nestedScrollView.post(
                    ScrollToViewRunnable(
                        this,
                        view
                    )
                )
                AppUtils.showBanner(
                    this,
                    Flashbar.Gravity.BOTTOM,
                    3000,
                    "",
                    getString(R.string.error_enter_fees_amount),
                    1,
                    true,
                    "",
                    null,
                    "",
                    null
                )
            }
        } else if (!AppUtils.hasText(edtComment)) {
            isValid = false
            if (showError) {
                edtComment.requestFocus()
                val view: View = edtComment
                nestedScrollView.post(
                    ScrollToViewRunnable(
                        this,
                        view
                    )
                )
                AppUtils.showBanner(
                    this,
                    Flashbar.Gravity.BOTTOM,
                    3000,
                    "",
                    getString(R.string.error_enter_comment),
                    1,
                    true,
                    "",
                    null,
                    "",
                    null
                )
            }
        }
        // True only when both the fee and the comment fields have text.
        return isValid
    }
}
