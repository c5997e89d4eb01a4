/*
 * Runs a form screen that adds a new student to an academy or updates an existing one. onCreate
 * reads the academy, student and batch from intent extras and sets up the form. It starts loading
 * the academy's batches page by page for the chip suggestions, and in update mode it also loads
 * the student's details and terms into the form. Contact picking, photo capture or selection, and
 * date picking all write back into the same fields through activity results and callbacks.
 * validateForm checks the fields in a fixed order and stops at the first failure, and
 * buildStudentRequest turns the fields and chips into a JSON body. maxPhoneLength, minPhoneLength
 * and countryCode are shared by onCreate, contact picking and validation; API calls are enqueued
 * under string tags, and onDestroy cancels calls under three of them.
 */
package com.norvirex.academy.activity

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.ParseException
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.ContactsContract
import android.text.InputFilter
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.norvirex.academy.NorviRex
import com.norvirex.academy.R
import com.norvirex.academy.api.ApiCallManager
import com.norvirex.academy.api.CallbackAdapter
import com.norvirex.academy.api.response.BaseResponse
import com.norvirex.academy.api.response.ErrorResponse
import com.norvirex.academy.model.Academy
import com.norvirex.academy.model.Batch
import com.norvirex.academy.model.Country
import com.norvirex.academy.model.Student
import com.norvirex.academy.model.Term
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.tsongkha.spinnerdatepicker.DatePickerDialog.OnDateSetListener

import app.academy.core.ActionCallbacks
import app.academy.core.BaseActivity
import app.academy.adapter.BatchSuggestionAdapter
import app.academy.adapter.TermAdapter
import app.common.AppUtils
import app.common.PickerCallback
import app.permission.ImageCropper
import app.permission.ImagePicker

import academy.ui.handlers.AddStudentBatchTextWatcher
import academy.ui.handlers.AddStudentImageCallback
import academy.ui.handlers.BatchSelectListener
import academy.ui.handlers.StudentCameraPermissionClickListener
import academy.ui.handlers.CropResultCallback
import academy.ui.handlers.DropDownFocusListener
import academy.ui.handlers.AddStudentDropDownTouchListener
import academy.ui.handlers.EndDateVisibilityListener
import academy.ui.handlers.PhoneNumberFocusListener
import academy.ui.handlers.PhoneNumberTextWatcher
import academy.ui.handlers.ReadContactsClickListener
import academy.ui.handlers.StudentTermCallback
import academy.ui.handlers.StudentTermClickListener

import academy.ui.handlers.AddStudentClickListener

import kotlinx.android.synthetic.main.activity_add_student.*

import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.TimeZone
import java.util.regex.Pattern

import org.json.JSONException

import retrofit2.Call
import com.orhanobut.logger.Logger
import com.andrognito.flashbar.Flashbar

class AddStudentActivityKt : BaseActivity(), ActionCallbacks, PickerCallback {
    /**
     * Comes from the "extraAcademyDetails" extra. Its academyId goes into every API call, and -1
     * is sent when it is null.
     */
    @JvmField
    var academy: Academy? = null
    /**
     * Comes from the "extraStudentDetails" extra. A studentId above 0 puts the screen in update
     * mode, and fetchStudentDetails replaces this object with the Gson-parsed server response.
     */
    var student: Student? = null
    var batch: Batch? = null
    /**
     * Holds the ongoing term, which is the fetched term whose isTermEnd is 0. endStudentTerm sends
     * its studentAcademyMappingId.
     */
    var term: Term? = null
    /**
     * Created in onCreate. Every later !! use, including state save and restore, depends on
     * onCreate having run first.
     */
    private var imagePicker: ImagePicker? = null
    var imageCropper: ImageCropper? = null
    var photoFile: File? = null
    var photoPath: String? = null
    var defaultCountryCode: String? = null
    var isPhotoSelected: Boolean = false
    var loadingDialog: Dialog? = null
    /**
     * Request code for the add-batch screen. An OK result for it reloads the batch list from page
     * one.
     */
    @JvmField val requestAddBatch = 3
    /**
     * Permission request code. onRequestPermissionsResult opens the contact picker when the first
     * result for this code is granted.
     */
    val requestContactsPermission = 12
    /**
     * Request code for the contact picker. Its OK result is parsed into the name and phone fields.
     */
    private val requestPickContact = 15
    /**
     * Set from "due_amount" in the student details. optInt yields 0 when the key is missing.
     */
    var dueAmount: Int? = 0
    /**
     * Permission request code. The camera opens only when exactly one result comes back and it is
     * granted.
     */
    val requestCameraPermission = 23
    /**
     * Gathers batches across every page of fetchBatches. It is cleared only when a fetch starts
     * with a null page.
     */
    var batches: ArrayList<Batch> = ArrayList()
    /**
     * Holds every fetched term that is not ongoing. These terms are shown in rvTerms.
     */
    var extraTerms: ArrayList<Term> = ArrayList()


    //these variable help to toggle the value between start date and end date to set the date properly
    @JvmField
    var isStartDateNext = true
    /**
     * onDateSelected clears the start flag first and then the end flag. The first picked date
     * fills the start date, the second fills the end date, and every later one fills the birth
     * date until some other code sets the flags back to true.
     */
    @JvmField
    var isEndDateNext = true
    /**
     * Set only when fetchStudentDetails finds an ongoing term. buildStudentRequest sends it
     * together with update_id.
     */
    var studentAcademyMappingId: Int? = 0

    /**
     * Becomes true after any successful details response, whether the lookup was by id or by
     * mobile.
     */
    @JvmField
    var isStudentLoaded: Boolean? = false

    /**
     * The spinner items are built from this array in onCreate, so a selectedIndex maps straight
     * into it. buildStudentRequest depends on that when it reads the selected value.
     */
    var bloodGroups: Array<String> = emptyArray()
    var feesDurations: Array<String> = emptyArray()

    var batchSuggestionAdapter: BatchSuggestionAdapter? = null
    var termAdapter: TermAdapter? = null
    /**
     * Both limits stay at 10 when no country row matches the current code.
     */
    var maxPhoneLength: Int = 10
    var minPhoneLength: Int = 10
    /**
     * Starts as the current user's code, or "+91" when there is no user. A picked contact whose
     * number starts with a known code replaces it. validateForm applies the +91 digit pattern only
     * when it equals "+91".
     */
    var countryCode: String = ""
    /**
     * Loaded from the local database on the first contact pick, then reused.
     */
    var countries: ArrayList<Country> = ArrayList()


    /**
     * setContentView must come before any synthetic view access. The extras must be read before
     * fetchStudentDetails, which uses student.studentId and academy.academyId. The spinner items
     * must be set before a details response assigns selectedIndex.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_student)
        val actionBar = supportActionBar
        actionBar!!.setDisplayHomeAsUpEnabled(true)

        title = getString(R.string.title_add_student)

        val formatter = SimpleDateFormat("yyyy-MM-dd")

        if (intent != null && intent.hasExtra("extraAcademyDetails")) {
            academy = intent.extras?.get("extraAcademyDetails") as Academy?
        }

        if (intent != null && intent.hasExtra("extraStudentDetails")) {
            student = intent.extras?.get("extraStudentDetails") as Student?
        }

        if (intent != null && intent.hasExtra("extraBatchDetails")) {
            batch = intent.extras?.get("extraBatchDetails") as Batch?
        }

        bloodGroups = resources.getStringArray(R.array.bloodGroup)
        feesDurations = resources.getStringArray(R.array.feesDuration)
        spBloodGroup.setItems(bloodGroups.toList())
        spFeesDuration.setItems(feesDurations.toList())

        // Update mode. Passing an empty string makes fetchStudentDetails look the student up by id
        // rather than by mobile.
        if (student != null && (student!!.studentId ?: -1) > 0) {
            title = getString(R.string.title_update_student)

            fetchStudentDetails("")
        }

        val mLinearLayoutManager = LinearLayoutManager(this)
        rvTerms.layoutManager = mLinearLayoutManager

        val mDividerItemDecoration = DividerItemDecoration(
            this,
            mLinearLayoutManager.orientation
        )
        // Uses the divider color resource as the drawable between term rows.
        mDividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.color.divider)!!)
        rvTerms.addItemDecoration(mDividerItemDecoration)

        // The list sits inside the screen's scroll content, so it does no nested scrolling of its
        // own.
        rvTerms.isNestedScrollingEnabled = false

        // Stays hidden until fetchStudentDetails finds an ongoing term.
        tvAddAnotherTerm.visibility = View.GONE

        // A null page clears batches and starts paging from the beginning.
        fetchBatches(null, null)

        countryCode = if (NorviRex.getApp().currentUser != null)
            NorviRex.getApp().currentUser.countryCode else "+91"

        // The country row supplies the minimum and maximum mobile lengths used by the input filter
        // and by validateForm.
        val country: Country? =
            NorviRex.getApp().database.getCountryByCode(countryCode)
        if (country != null) {
            maxPhoneLength = country.getMobileMaxLength()
            minPhoneLength = country.getMobileMinLength()
        }

        val phoneFilters = arrayOfNulls<InputFilter>(1)
        // The length filter caps input at the country's maximum length.
        phoneFilters[0] = InputFilter.LengthFilter(maxPhoneLength)
        edtPhoneNumber.filters = phoneFilters

        // The picker and cropper must exist before any activity result, permission result or
        // instance-state call, since those calls use them with !!.
        imagePicker = ImagePicker(this)
        imagePicker!!.setImageFromCameraCallback(AddStudentImageCallback(this))

        imageCropper = ImageCropper(this)
        imageCropper!!.setCallback(CropResultCallback(this))

        //set click listeners
        btnDone.setOnClickListener(AddStudentClickListener(1, this))
        // Each AddStudentClickListener gets a distinct integer (0 to 6 across the form) together
        // with this activity.
        ivPhoto.setOnClickListener(AddStudentClickListener(2, this))
        tvDOB.setOnClickListener(AddStudentClickListener(3, this))
        tvStartDate.setOnClickListener(AddStudentClickListener(4, this))
        tvEndDate.setOnClickListener(AddStudentClickListener(5, this))
        tvAddNewBatch.setOnClickListener(AddStudentClickListener(6, this))
        edtPhoneNumber.onFocusChangeListener = PhoneNumberFocusListener(this)
        edtPhoneNumber.addTextChangedListener(PhoneNumberTextWatcher(this))
        tvAddAnotherTerm.setOnClickListener(StudentTermClickListener(this))
        chipsBatches.editText.onItemClickListener = BatchSelectListener(this)
        // The batch suggestions open after a single typed character.
        chipsBatches.editText.threshold = 1
        chipsBatches.editText.onFocusChangeListener = DropDownFocusListener()
        chipsBatches.editText.addTextChangedListener(AddStudentBatchTextWatcher(this))
        chipsBatches.editText.setOnTouchListener(AddStudentDropDownTouchListener())
        // EndDateVisibilityListener is given this activity and reacts to fees-duration changes.
        spFeesDuration.setOnItemSelectedListener(EndDateVisibilityListener<Any>(this))


        ivPickContact.setOnClickListener(AddStudentClickListener(0, this))
    }


    /**
     * The PickerCallback members for time, date-time and reset do nothing on this screen.
     */
    override fun onDateTimeSelected(date: String) {}

    /**
     * Fills the start date, then the end date, then the birth date, following the two flags
     * described above.
     */
    override fun onDateSelected(date: String) {
        if (isStartDateNext) {
            isStartDateNext = false
            tvStartDate.text = date
        } else if (isEndDateNext) {
            isEndDateNext = false
            tvEndDate.text = date
        } else {
            tvDOB.text = date
        }
    }

    override fun onTimeSelected(time: String) {

    }

    override fun onReset() {
    }

    fun openPhotoPicker() {
        AppUtils.showImageSourceDialog(this,
            this, false, getString(R.string.title_select_photo))
    }

    /**
     * Opens the camera at once when permission is already granted. Otherwise it shows the app's
     * permission dialog, whose button handling is StudentCameraPermissionClickListener.
     */
    override fun onCameraRequested() {

        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED)
        {
            AppUtils.showPermissionDialog(
                this,
                R.drawable.camera_graphic,
                getString(R.string.permission_title),
                getString(R.string.camera_permission_msg),
                getString(R.string.im_ok),
                getString(R.string.not_now), StudentCameraPermissionClickListener(this)
            )
        } else {
            openCamera()
        }
    }

    override fun onGalleryRequested() {
        // Both the gallery path and the camera path set a 1000 by 1000 size before picking.
        imagePicker!!.setSize(1000, 1000)
        imagePicker!!.pickFromGallery(this)
    }

    fun openCamera() {
        imagePicker!!.setSize(1000, 1000)
        imagePicker!!.pickFromCamera(this)
    }

    /**
     * Only RESULT_OK is handled. Cancelled results for every request code, including picker and
     * cropper results, are dropped here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            // Returning from requestAddBatch reloads the batch list.
            if (requestCode == requestAddBatch) {
                fetchBatches(null, null)
            } else if (requestCode == requestPickContact) {
                val uri = data?.data
                Logger.d("Uri $uri")
                // Reads the phone number, display name and contact id from the row behind the
                // picked URI.
                val projection = arrayOf(
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts._ID
                )

                val contentResolver = contentResolver
                // The cursor is null when there is no URI or no content resolver, and then nothing
                // is filled.
                val cursor: Cursor? =
                    if (uri == null || contentResolver == null) null else contentResolver.query(
                        uri,
                        projection,
                        null,
                        null,
                        null
                    )

                // Only the first row of the result is used.
                if (cursor != null && cursor.count > 0) {
                    cursor.moveToFirst()

                    val numberIndex: Int = cursor.getColumnIndex(
                        ContactsContract.CommonDataKinds.Phone.NUMBER
                    )
                    var number: String =
                        cursor.getString(numberIndex)
                    // Removes spaces, dashes and parentheses, so "(022) 123-45" becomes
                    // "02212345".
                    number = number.trim().replace(" ", "").replace("-", "").replace("(", "").replace(")", "")
                    var isValidLength = true
                    // This first pass only checks length. The first country whose code the number
                    // starts with decides the result, and a number that matches no code counts as
                    // valid.
                    if (countries.isEmpty()) {
                        countries = NorviRex.getApp().database.allCountries
                    }
                    for (j in countries.indices) {
                        val countryCode = countries[j].getCountryCode()
                        if (number.startsWith(countryCode)) {
                            val numberWithoutCode = number.replace(countryCode, "")
                            // For example, with a code whose limits are 10 and 10, a number that
                            // is 5 digits long once the code is removed fails the minimum check
                            // and is rejected.
                            if (numberWithoutCode.trim().length > countries[j].getMobileMaxLength()) {
                                isValidLength = false
                            } else if (numberWithoutCode.trim().length < countries[j].getMobileMinLength()) {
                                isValidLength = false
                            }
                            break
                        }
                    }

                    // The cursor has to be closed here because the return skips the close further
                    // down.
                    if (!isValidLength) {
                        AppUtils.showToast(
                            this,
                            getString(R.string.error_phone_number_not_valid),
                            1,
                            false
                        )
                        cursor.close()
                        return
                    }

                    if (countries.isEmpty()) {
                        countries = NorviRex.getApp().database.allCountries
                    }

                    // This second pass removes the matched country code and adopts that country's
                    // code, length filter and limits, as onCreate does.
                    for (j in countries.indices) {
                        val countryCode = countries[j].getCountryCode()
                        if (number.startsWith(countryCode)) {
                            number = number.replace(countryCode, "")
                            maxPhoneLength = countries[j].getMobileMaxLength()
                            minPhoneLength = countries[j].getMobileMinLength()
                            this.countryCode = countryCode
                            edtPhoneNumber.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxPhoneLength))
                            break
                        }
                    }

                    // A single leading zero is dropped, so "0123" becomes "123".
                    if (number.startsWith("0")) {
                        number =
                            number.substring(1)
                    }

                    // The name is trimmed. It replaces the name field only when it is not empty,
                    // and the cursor is then placed at its end.
                    val nameIndex: Int =
                        cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)
                    // Sets the name field.
                    var name: String = cursor.getString(nameIndex)
                    name = name.trim()


                    val idIndex: Int = cursor.getColumnIndex(ContactsContract.Contacts._ID)
                    val contactId: String? = cursor.getString(idIndex)

                    Logger.d("contactId $contactId")
                    if (!AppUtils.isEmpty(name)) {
                        edtName.setText(name)
                        if (!AppUtils.isEmpty(edtName.text.toString())) {
                            edtName.setSelection(edtName.text.toString().trim().length)
                        }
                    }
                    edtName.requestFocus()
                    // setText also runs the PhoneNumberTextWatcher added in onCreate. A non-empty
                    // number then triggers a lookup by mobile, which can fill the form with an
                    // existing student's details.
                    edtPhoneNumber.setText(number)
                    if (AppUtils.hasText(edtPhoneNumber)) {
                        fetchStudentDetails(edtPhoneNumber.text.toString())
                    }

                }
                // Also closes a cursor that returned no rows.
                cursor?.close()
            } else {
                // Any other request code is handed to both the picker and the cropper.
                if (imagePicker != null) {
                    imagePicker?.onActivityResult(requestCode, resultCode, data)
                    imageCropper?.onActivityResult(requestCode, resultCode, data)
                }
            }
        }
    }

    /**
     * Camera and contacts permission codes are handled here. Every other code is passed to the
     * image picker, which can have permission requests of its own.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == requestCameraPermission) {
            if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera()
            } else {
                Toast.makeText(
                    this,
                    "You need to grant camera permission to use camera",
                    Toast.LENGTH_LONG
                ).show()
            }
        } else if (requestCode == requestContactsPermission) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openContactPicker()
            } else {
                //permission is not granted!
                AppUtils.showToast(
                    this,
                    "You need to grant contacts permission to pick contacts",
                    1,
                    false
                )
            }
        } else {
            imagePicker!!.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * The picker and cropper restore their own state after the activity's views are restored.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        imagePicker!!.restoreState(savedInstanceState)
        imageCropper!!.restoreState(savedInstanceState)
    }

    /**
     * The picker and cropper add their state to the same bundle that the activity saves.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        imagePicker!!.saveState(outState)
        imageCropper!!.saveState(outState)
    }

    /**
     * Cancels pending API requests
     */
    override fun onDestroy() {
        // Calls enqueued under these tags are dropped once the activity is destroyed.
        ApiCallManager.cancelCall("getStudentDetails")
        ApiCallManager.cancelCall("get_metadata")
        ApiCallManager.cancelCall("addStudentData")
        super.onDestroy()
    }

    /**
     * The keyboard is hidden and the exit transition is applied after the default back handling.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        AppUtils.hideActivityKeyboard(this)
        finish()
        AppUtils.setActivityTransition(this, false)
    }

    /**
     * The toolbar's up button follows the same path as the back button. The result of the
     * superclass is still returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        if (id == android.R.id.home) {
            onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * DatePicker months are zero-based, as Calendar.set expects, so no adjustment is needed. The
     * date is formatted as "yyyy-MM-dd" in UTC and written only to the birth-date field.
     */
    @JvmField val dateSetListener: OnDateSetListener =
        OnDateSetListener { _, year, month, dayOfMonth ->
            val calendar = Calendar.getInstance()
            calendar.set(year, month, dayOfMonth)
            val date = calendar.time
            val formattedDate = try {
                val format = SimpleDateFormat("yyyy-MM-dd")
                format.timeZone = TimeZone.getTimeZone("UTC")
                format.format(date)
            } catch (e: ParseException) {
                e.printStackTrace()
                ""
            }
            tvDOB.text = formattedDate
        }

    /**
     * Open contacts picker dialog for select contact
     */
    fun openContactPicker() {
        // Setting the intent type clears the data URI set in the constructor, so the pick is
        // resolved by the phone content type alone. The picked row therefore holds the NUMBER
        // column that onActivityResult reads.
        try {
            //open contact picker
            val uriContact = Uri.parse("content://contacts")
            val intent =
                Intent(Intent.ACTION_PICK, uriContact)
            intent.type =
                ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE
            startActivityForResult(intent, requestPickContact)
        } catch (e: Exception) {
            // A failure to start the picker, such as having no app that handles the pick, is
            // printed and ignored.
            e.printStackTrace()
        }
    }

    fun checkContactsPermission() {
        // Runtime permission checks apply only on API 23 and above. Below that the picker opens
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.READ_CONTACTS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // When permission is missing, an app dialog is shown and ReadContactsClickListener
                // handles its buttons.
                AppUtils.showNewAlert(this,
                    R.drawable.contact_graphic,
                    getString(R.string.permission_title),
                    getString(R.string.contact_permission_msg),
                    getString(R.string.im_ok),
                    getString(R.string.not_now), ReadContactsClickListener(this),
                    false)
            } else {
                openContactPicker()

            }
        } else {
            openContactPicker()
        }
    }


    /**
     * Validates the student form and, when showError is true, shows the first error found
     */
    fun validateForm(showError: Boolean): Boolean {
        // The checks run in a fixed order and only the first failure is recorded. The keyboard is
        // hidden even when showError is false.
        val bannerPosition = Flashbar.Gravity.BOTTOM
        AppUtils.hideActivityKeyboard(this)
        var error = -1
        if (!AppUtils.hasText(edtName)) {
            error = R.string.error_enter_name
        } else if (!AppUtils.isValidInput(edtName.text.toString().trim { it <= ' ' })) {
            error = R.string.error_please_valid_name
        } else if (AppUtils.isEmpty(edtPhoneNumber.text.toString())) {
            error = R.string.error_enter_number
        } else if (!(edtPhoneNumber.text.toString().trim { it <= ' ' }.length <= maxPhoneLength && edtPhoneNumber.text.toString().trim().length >= minPhoneLength)) {
            error = R.string.error_enter_number
        } else if (countryCode.equals("+91", ignoreCase = true) &&
            !Pattern.compile("^[3-9][0-9]{9}+").matcher(edtPhoneNumber.text.toString().trim())
                .matches()
        ) {
            error = R.string.error_please_enter_valid__phone_number
        } else if (chipsBatches.chips == null || chipsBatches.chips.isEmpty()) {
            error = R.string.error_add_batch
        } else if (AppUtils.isEmpty(edtTotalFees.text.toString())) {
            error = R.string.error_student_fee
        } else if (AppUtils.isEmpty(edtDayPerWeek.text.toString())) {
            error = R.string.error_student_day_per_week
        } else if ((edtDayPerWeek.text.toString().toDoubleOrNull() ?: 0.0) > 7) { // check days per week
            error = R.string.error_valid_student_day_per_week
        } else if (AppUtils.isEmpty(tvStartDate.text.toString())) {
            error = R.string.error_start_date
        } else {
            // The end date is compared only when the first fees duration is selected. If either
            // date fails to parse, the compare is skipped and no error is recorded.
            if (spFeesDuration.selectedIndex == 0) {
                var isEndBeforeStart = false

                val sdf: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
                try {
                    val startDate = sdf.parse(tvStartDate.text.toString())
                    val endDate = sdf.parse(tvEndDate.text.toString())

                    if (endDate.before(startDate)) {
                        isEndBeforeStart = true
                    }
                } catch (e: java.text.ParseException) {
                    e.printStackTrace()
                }

                if (isEndBeforeStart) {
                    error = R.string.error_end_date_validation
                }
            }
        }

        //if there is any error then show error banner
        //error R.string. is used as error type here
        if (error != -1 && showError) {
            // Each error focuses the field at fault and scrolls to it. Batch, fee, day and date
            // errors all scroll to viewTerm, and the end-date error focuses the start date.
            when (error) {
                R.string.error_enter_number -> {
                    edtPhoneNumber.requestFocus()
                    scrollToView(edtPhoneNumber)
                }
                R.string.error_please_enter_valid__phone_number -> {
                    edtPhoneNumber.requestFocus()
                    scrollToView(edtPhoneNumber)
                }

                R.string.error_add_batch -> {
                    chipsBatches.requestFocus()
                    scrollToView(viewTerm)
                }

                R.string.error_student_fee -> {
                    edtTotalFees.requestFocus()
                    scrollToView(viewTerm)
                }

                R.string.error_student_day_per_week -> {
                    edtDayPerWeek.requestFocus()
                    scrollToView(viewTerm)
                }

                R.string.error_valid_student_day_per_week -> {
                    edtDayPerWeek.requestFocus()
                    scrollToView(viewTerm)
                }

                R.string.error_start_date -> {
                    tvStartDate.requestFocus()
                    scrollToView(viewTerm)
                }

                R.string.error_end_date_validation -> {
                    tvStartDate.requestFocus()
                    scrollToView(viewTerm)
                }

                R.string.error_enter_name -> {
                    edtName.requestFocus()
                    scrollToView(edtName)
                }

                R.string.error_please_valid_name -> {
                    edtName.requestFocus()
                    scrollToView(edtName)
                }
            }

            // Shows the error message in a bottom banner for 3000 ms.
            AppUtils.showBanner(
                this,
                bannerPosition,
                3000L,
                "",
                getString(error),
                1,
                true,
                "",
                null,
                "", null
            )
        }

        // Returns true only when every check passed.
        return error == -1
    }

    /**
     * Posting defers the scroll until queued UI work has run. It scrolls to the view's top offset.
     */
    fun scrollToView(view: View) {
        scrollView.post { scrollView.smoothScrollTo(0, view.top) }
    }

    /**
     * Each date string gets " 00:00:00" appended and is reformatted into an ISO form with a zone
     * offset. An empty end date stays empty.
     */
    fun buildStudentRequest(): JsonObject {
        val user = NorviRex.getApp().currentUser
        val startDate: String = AppUtils.reformatDate(
            tvStartDate.text.toString() + " 00:00:00",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm:ssZ"
        )

        val endDate: String = if (AppUtils.isEmpty(tvEndDate.text.toString()))
            ""
        else AppUtils.reformatDate(
            tvEndDate.text.toString() + " 00:00:00",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm:ssZ"
        )
        val request = JsonObject()

        // The update fields are added only in update mode. Without them the request describes a
        // new student.
        if (student != null && (student?.studentId ?: -1) > 0) {
            request.addProperty("update_id", student?.studentId)
            request.addProperty("student_academy_mapping_id", studentAcademyMappingId)
        }

        request.addProperty("academy_id", academy?.academyId)
        request.addProperty("name", edtName.text.toString())
        // The code sent comes from the current user, with "+91" when there is none. It is not read
        // from the countryCode field.
        val countryCode: String = user?.countryCode ?: "+91"
        request.addProperty("student_country_code", countryCode)
        request.addProperty("student_mobile", edtPhoneNumber.text.toString())
        request.addProperty("guardian_name", edtGuardianName.text.toString())
        request.addProperty("total_fees", edtTotalFees.text.toString())
        request.addProperty("birth_date", tvDOB.text.toString())
        // The selected index is valid for both arrays because each spinner was filled from its
        // array.
        request.addProperty("blood_group", bloodGroups[spBloodGroup.selectedIndex])
        request.addProperty("fees_duration", feesDurations[spFeesDuration.selectedIndex])
        request.addProperty("address", edtAddress.text.toString())
        request.addProperty("start_date", startDate)
        // end_date is sent only when the first fees duration is selected. For any other duration
        // it is an empty string.
        request.addProperty(
            "end_date", if (spFeesDuration.selectedIndex == 0)
                endDate
            else
                ""
        )
        request.addProperty("days_per_week", edtDayPerWeek.text.toString())


        // Each chip's item is cast to Batch and sent with its batch and group ids. With no chips
        // the array is sent empty.
        val batchArray = JsonArray()
        if (chipsBatches.chips != null && !chipsBatches.chips.isEmpty()) {
            for (i in 0 until chipsBatches.chips.size) {
                val chipBatch = chipsBatches.chips[i].item as Batch?
                val batchObject = JsonObject()
                batchObject.addProperty("batch_id", chipBatch?.batchId)
                batchObject.addProperty("group_id", chipBatch?.groupId)
                batchArray.add(batchObject)
            }
        }
        request.add("batches", batchArray)

        Logger.d("addStudentData request " + request.toString())
        return request
    }

    /**
     * A null or empty phone number means a lookup by student id; otherwise the lookup is by
     * mobile. Both use the "getStudentDetails" tag, which onDestroy cancels.
     */
    fun fetchStudentDetails(phoneNumber: String?) {
        val dialog = AppUtils.showLoadingDialog(this, true)

        val performOperationById = phoneNumber == null || phoneNumber.isEmpty()
        val call: Call<JsonObject>
        if (performOperationById) {
            call = NorviRex.apiClient.getStudentDetails(
                AppUtils.getAndroidId(this),
                NorviRex.getApp().accessToken2,
                student?.studentId ?: -1,
                academy?.academyId ?: -1
            )
        } else {
            call =
                NorviRex.apiClient.getStudentDetailsByMobile(
                    AppUtils.getAndroidId(this),
                    NorviRex.getApp().accessToken2,
                    phoneNumber,
                    academy?.academyId ?: -1
                )
        }
        ApiCallManager.enqueue(
            "getStudentDetails",
            call,
            object : CallbackAdapter() {
                override fun onApiResponse(error: ErrorResponse?, response: BaseResponse?) {
                    // On error the dialog is dismissed and the error is logged, and the form is
                    // left as it was.
                    if (error != null) {
                        AppUtils.dismissDialog(dialog)
                        Logger.d("getStudentDetails" + error.message)
                    } else {
                        Logger.d("getStudentDetails response" + response?.jsonObject.toString())
                        isStudentLoaded = true
                        try {
                            val objStudent = response?.jsonObject
                            AppUtils.dismissDialog(dialog)
                            edtName.setText(objStudent?.optString("student_name"))
                            edtGuardianName.setText(objStudent?.optString("guardian_name"))
                            edtPhoneNumber.setText(objStudent?.optString("student_mobile"))
                            tvDOB.setText(objStudent?.optString("birth_date"))
                            edtAddress.setText(objStudent?.optString("address"))
                            edtTotalFees.setText(objStudent?.optString("total_fees"))
                            edtDayPerWeek.setText(objStudent?.optString("days_per_week"))

                            // A blood group that is not in the array falls back to index 0.
                            spBloodGroup.selectedIndex =
                                bloodGroups.indexOf(
                                    objStudent?.optString("blood_group")
                                ).takeIf { it > -1 } ?: 0

                            val gson = Gson()
                            // student is replaced by the parsed response, so later update checks
                            // use the server's studentId.
                            student =
                                    gson.fromJson(objStudent.toString(), Student::class.java)

                            val jsonArray = objStudent?.optJSONArray("terms")
                            // A later lookup replaces the terms of an earlier one.
                            extraTerms.clear()
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (i in 0 until jsonArray.length()) {
                                    val item = gson.fromJson(
                                        jsonArray.optJSONObject(i).toString(),
                                        Term::class.java
                                    )
                                    // A term whose isTermEnd is 0 is the ongoing one and fills the
                                    // form. Every other term goes to extraTerms for the list
                                    // below. If several are ongoing, the last one stays in term
                                    // and its batches are the chips.
                                    if (item.isTermEnd!! == 0) {
                                        term = item
                                        fillTermFields(item)
                                    } else
                                        extraTerms.add(item)
                                }
                            }

                            // The mapping id is read and the add-term action is shown only when an
                            // ongoing term is held.
                            if (term != null) {
                                studentAcademyMappingId = objStudent?.optInt("student_academy_mapping_id")
                                tvAddAnotherTerm.visibility = View.VISIBLE
                            } else {
                                tvAddAnotherTerm.visibility = View.GONE
                            }

                            // The term list gets a new adapter only when there are extra terms.
                            if (extraTerms.isNotEmpty()) {
                                termAdapter = TermAdapter(R.layout.raw_student_term, extraTerms)
                                rvTerms.adapter = termAdapter
                            }

                            // The photo loads only when the response has a non-empty photo value.
                            if (!AppUtils.isEmpty(objStudent?.optString("photo"))) {
                                AppUtils.loadImage(
                                    this@AddStudentActivityKt,
                                    objStudent?.optString("photo"),
                                    ivPhoto,
                                    true,
                                    true,
                                    -1,
                                    false,
                                    null, "s",
                                    "academy_student/"
                                )
                            }
                            dueAmount = objStudent?.optInt("due_amount")

                            // After 200 ms the name field takes focus, with the cursor at the end
                            // of the text.
                            Handler().postDelayed({
                                edtName.requestFocus()
                                edtName.setSelection(edtName.text?.length ?: 0)
                            }, 200)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                        // When the details response reports a next page, fetchBatches continues
                        // from it. Otherwise the suggestion adapter is rebuilt from the batches
                        // already loaded.
                        if (response!!.hasPage() && response.page!!.hasNextPage()) {
                            //we have more page call service again and again until no more data found
                            fetchBatches(response.page?.nextPage, response.page.datetime)
                        } else {
                            setupBatchAdapter()
                        }

                    }
                }
            }
        )
    }

    private fun fillTermFields(term: Term) {
        // Both dates are cut from "yyyy-MM-dd'T'HH:mm:ss" down to "yyyy-MM-dd", which is the form
        // validateForm and buildStudentRequest parse.
        tvStartDate.text = AppUtils.formatDate(term.startDate, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd")
        tvEndDate.text = AppUtils.formatDate(term.endDate, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd")
        edtTotalFees.setText(term.totalFees)
        // The existing chips are cleared and the change is signalled before the term's batches are
        // added. term.batches must be non-null.
        chipsBatches.chips.clear()
        chipsBatches.onChipsChanged(false)
        for (i in 0 until term.batches!!.size) {
            chipsBatches.addChip(term.batches!![i])
        }
        // A fees duration that is not in the array falls back to index 0.
        spFeesDuration.selectedIndex =
            if (feesDurations.indexOf(term.feesDuration) > -1) feesDurations.indexOf(term.feesDuration) else 0
    }

    private fun setupBatchAdapter() {
        // With no batches, no adapter is set and any earlier adapter stays in place.
        if (batches.isNotEmpty()) {
            Logger.d("set adapter")
            batchSuggestionAdapter = BatchSuggestionAdapter(
                this,
                android.R.layout.simple_dropdown_item_1line,
                android.R.id.text1,
                batches
            )
            chipsBatches.editText.setAdapter(batchSuggestionAdapter)
        }
    }

    /**
     * Returns at once after logout. Each page is appended to batches, and the method calls itself
     * with the next page and datetime until no next page is reported; then the adapter is built
     * once. With a page size argument of 1000, 2500 batches take three calls, and the adapter is
     * built after the third.
     */
    fun fetchBatches(page: Long?, datetime: Long?) {
        if (NorviRex.getApp().isLoggedOut)
            return
        if (page == null) {
            batches.clear()
        }
        val call =
            NorviRex.apiClient.getAllBatches(
                AppUtils.getAndroidId(this),
                NorviRex.getApp().accessToken2, academy?.academyId ?: -1, page, datetime, 1000
            )
        ApiCallManager.enqueue(
            "get_metadata", call,
            object : CallbackAdapter() {
                override fun onApiResponse(
                    error: ErrorResponse?,
                    response: BaseResponse?
                ) {
                    if (error != null) {
                        Logger.d(error.message)
                    } else {
                        Logger.d("Cities" + response?.jsonArray.toString())
                        val mGson = Gson()
                        try {
                            val jsonArray = response?.jsonArray
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (i in 0 until jsonArray.length()) {
                                    val batch = mGson.fromJson(
                                        jsonArray.optJSONObject(i).toString(),
                                        Batch::class.java
                                    )
                                    batches.add(batch)
                                }

                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                        // The page and datetime from this response carry into the next call.
                        if (response!!.hasPage() && response.page!!.hasNextPage()) {
                            //we have more page call service again and again until no more data found
                            fetchBatches(response.page?.nextPage, response.page.datetime)
                        } else {
                            setupBatchAdapter()
                        }

                    }
                }
            })
    }

    /**
     * Calls API to end the student's ongoing term
     */
    fun endStudentTerm() {
        // Sends -1 as the mapping id when there is no ongoing term.
        val call: Call<JsonObject> =
            NorviRex.apiClient.endStudentTerm(
                AppUtils.getAndroidId(this),
                NorviRex.getApp().accessToken2,
                term?.studentAcademyMappingId ?: -1
            )
        // The dialog is kept in loadingDialog so it stays reachable after this method returns.
        // StudentTermCallback is given this activity and handles the "removeAcademy" call's
        // result.
        loadingDialog = AppUtils.showLoadingDialog(this, true)
        ApiCallManager.enqueue(
            "removeAcademy",
            call,
            StudentTermCallback(this)
        )
    }

}
