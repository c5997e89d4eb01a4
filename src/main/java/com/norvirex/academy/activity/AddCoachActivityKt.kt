/*
 * Collects a person's name, phone number, joining date and photo for a coach or member form, and
 * handles removing an existing coach or member. onCreate reads the intent extras to choose add or
 * update mode, prefills the fields and sets the phone length limits from the current user's
 * country. Clicks go to AddCoachClickListener, which calls back into the public methods here. The
 * contact picker feeds onActivityResult, which can switch countryCode and the length limits that
 * validateInputs later checks. Gallery and camera images go through ImagePicker and then
 * ImageCropper, whose result sets mediaPath, which uploadCoachMedia reads.
 */
package com.norvirex.academy.activity

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract
import android.text.InputFilter
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import app.academy.core.ActionCallbacks
import app.academy.core.BaseActivity
import app.common.AppUtils
import app.common.DateTimePicker
import academy.ui.handlers.CoachMediaUploadCallback
import academy.ui.handlers.CoachCameraPermissionClickListener
import academy.ui.handlers.AdminDeleteCallback
import academy.ui.handlers.CoachRemoveCallback
import academy.ui.handlers.ContactsPermissionClickListener
import app.permission.ImageCropper
import app.permission.ImagePicker
import com.norvirex.academy.NorviRex
import com.norvirex.academy.R
import com.norvirex.academy.api.ApiCallManager
import com.norvirex.academy.api.request.ProgressRequestBody
import com.norvirex.academy.model.Academy
import com.norvirex.academy.model.Admin
import com.norvirex.academy.model.Coach
import com.norvirex.academy.model.Country
import kotlinx.android.synthetic.main.activity_add_coach.*
import academy.ui.handlers.AddCoachClickListener
import java.io.File
import java.text.SimpleDateFormat
import java.util.regex.Pattern
import com.orhanobut.logger.Logger
import com.andrognito.flashbar.Flashbar

class AddCoachActivityKt  : BaseActivity(), ActionCallbacks, DateTimePicker.PickerCallback {
    /**
     * Filled only from intent extras in onCreate; a non-null coach means update-coach mode, and an
     * admin counts only when isAdmin is also true.
     */
    @JvmField var academy: Academy? = null
    @JvmField var coach: Coach? = null
    @JvmField var admin: Admin? = null
    private var imagePicker: ImagePicker? = null
    private var imageCropper: ImageCropper? = null
    private var selectedFile: File? = null
    /**
     * Local path of the last cropped image, set by the cropper callback; uploadCoachMedia requires
     * it to be non-null.
     */
    var mediaPath: String? = null
    @JvmField var isAdmin = false
    var progressDialog: Dialog? = null
    /**
     * Request codes; the two permission codes are matched in onRequestPermissionsResult, and the
     * pick code in onActivityResult.
     */
    val contactsRequestCode = 12
    private val pickContactRequestCode = 15
    val cameraRequestCode = 23
    /**
     * Bounds for the phone number's digit count; they stay at 10 unless a country lookup in
     * onCreate or a picked contact replaces them.
     */
    private var mobileMaxLength: Int = 10
    private var mobileMinLength: Int = 10
    /**
     * Country dialing code that validateInputs compares with "+91"; it is set in onCreate and may
     * change after a contact pick.
     */
    private var countryCode: String = ""
    /**
     * Filled from the database the first time a picked contact is checked, then reused.
     */
    private var countries = ArrayList<Country>()
    fun findCachedViewById(id: Int): View? = findViewById(id)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_coach)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        SimpleDateFormat("yyyy-MM-dd")
        if (intent != null && intent.hasExtra("extraAcademyDetails")) {
            academy = intent.extras?.get("extraAcademyDetails") as Academy?
        }
        if (intent != null && intent.hasExtra("extraCoachDetails")) {
            coach = intent.extras?.get("extraCoachDetails") as Coach?
        }
        if (intent != null && intent.hasExtra("extraAdminDetails")) {
            admin = intent.extras?.get("extraAdminDetails") as Admin?
        }
        if (intent != null && intent.hasExtra("extraIsAdmin")) {
            isAdmin = intent.getBooleanExtra("extraIsAdmin", false)
        }
        // The title set here is a default; the update branches below overwrite it when coach or
        // admin data is present.
        title = if (isAdmin)
            getString(R.string.title_add_member)
        else
            getString(R.string.title_add_coach)

        // Update-coach mode prefills the form, converts the stored timestamp pattern to yyyy-MM-dd
        // for display, and reveals the remove button.
        if (coach != null) {
            title = getString(R.string.title_update_coach)
            edtName.setText(coach?.name)
            edtPhoneNumber.setText(coach?.mobile)

            tvJoinedDate.text = AppUtils.formatDate(
                coach?.joiningDate,
                "yyyy-MM-dd'T'HH:mm:ss",
                "yyyy-MM-dd"
            )
            if (!AppUtils.isEmpty(coach?.photo)) {
                AppUtils.loadImage(
                    this@AddCoachActivityKt,
                    coach?.photo,
                    ivLogo,
                    true,
                    true,
                    -1,
                    false,
                    null,
                    "s",
                    "academy_app/"
                )
            }
            btnRemove.visibility = View.VISIBLE
            btnRemove.text=getString(R.string.remove_coach)
        }

        // Update-member mode runs after the coach branch, so its values win if both extras were
        // sent; the phone field is locked here only.
        if (admin != null && isAdmin) {
            title = getString(R.string.title_update_member)
            edtName.setText(admin?.name)
            edtPhoneNumber.setText(admin?.mobile)
            edtPhoneNumber.isEnabled=false
            tvJoinedDate.text = AppUtils.formatDate(
                admin?.joiningDate,
                "yyyy-MM-dd'T'HH:mm:ss",
                "yyyy-MM-dd"
            )
            if (!AppUtils.isEmpty(admin?.photo)) {
                AppUtils.loadImage(
                    this@AddCoachActivityKt,
                    admin?.photo,
                    ivLogo,
                    true,
                    true,
                    -1,
                    false,
                    null,
                    "s",
                    "academy_app/"
                )
            }
            btnRemove.text=getString(R.string.remove_member)
            btnRemove.visibility = View.VISIBLE
        }

        // Falls back to "+91" when there is no current user; if that code has no database row, the
        // default limits of 10 and 10 remain.
        countryCode =
            if (NorviRex.getApp().currentUser != null) NorviRex.getApp().currentUser.countryCode else "+91"
        val country = NorviRex.getApp().database.getCountryByCode(countryCode)
        if (country != null) {
            mobileMaxLength = country.mobileMaxLength
            mobileMinLength = country.mobileMinLength
        }

        // The filter uses the limits known at creation time. A picked contact's country rebuilds it
        // with that country's maximum.
        val editFilters = arrayOf<InputFilter>(InputFilter.LengthFilter(mobileMaxLength))
        edtPhoneNumber.filters = editFilters

        // The picker and cropper must exist before any activity or permission result arrives, and
        // before state is restored.
        initImageHandlers()

        // The listener dispatches on the action index passed first
        btnDone.setOnClickListener(AddCoachClickListener(0, this))
        ivLogo.setOnClickListener(AddCoachClickListener(1, this))
        tvJoinedDate.setOnClickListener(
            AddCoachClickListener(
                2,
                this
            )
        )
        btnRemove.setOnClickListener(
            AddCoachClickListener(
                3,
                this
            )
        )

        ivPickContact.setOnClickListener(
            AddCoachClickListener(
                4,
                this
            )
        )

    }
    /**
     * Below API 23 permissions are granted at install, so the picker opens directly; from API 23
     * on, an explanation dialog shows first whenever READ_CONTACTS is not yet granted.
     */
    fun requestContactPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.READ_CONTACTS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                val contactsPermissionClickListener =
                    ContactsPermissionClickListener(this)
                AppUtils.showNewAlert(
                    this,
                    R.drawable.contact_graphic,
                    getString(R.string.permission_title),
                    getString(R.string.contact_permission_msg),
                    getString(R.string.im_ok),
                    getString(R.string.not_now),
                    contactsPermissionClickListener, false
                )
            } else {
                openContactPicker()
            }
        } else {
            openContactPicker()
        }
    }

    /**
     * Asking for the phone content type makes the returned URI point to a single phone row, which
     * onActivityResult queries for number, name and id; any exception from starting the pick, such
     * as no app handling it, is printed and ignored.
     */
    private fun openContactPicker() {
        try {
            val uri = Uri.parse("content://contacts")
            val intent = Intent(Intent.ACTION_PICK, uri)
            intent.type = ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE
            startActivityForResult(
                intent,
                pickContactRequestCode
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are dropped for every request, image flows included.
        if (resultCode != RESULT_OK) {
            return
        }

        if (requestCode == pickContactRequestCode) {
            val uri = data?.data
            Logger.d("Uri $uri")
            if (uri != null) {

                val projection = arrayOf(
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone._ID
                )

                val cursor = if (contentResolver != null) {
                    contentResolver.query(uri, projection, null, null, null)
                } else {
                    null
                }

                if (cursor != null && cursor.count > 0) {

                    cursor.moveToFirst()

                    val phno = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                    // Separators are stripped so the prefix and length checks see only the dialing
                    // code and digits, e.g. "+91 (987) 654-3210" becomes "+919876543210".
                    var contactNumber = phno.trim()
                        .replace(" ", "")
                        .replace("-", "")
                        .replace("(", "")
                        .replace(")", "")

                    // Only the first country whose code prefixes the number decides; no match counts as valid
                    var valid = true
                    if (countries.size == 0) {
                        countries = NorviRex.getApp().database.allCountries
                    }
                    for (c in countries) {
                        if (contactNumber.startsWith(c.countryCode)) {
                            // Worked case: with a matching "+91" entry whose limits are 10 and 10,
                            // "+919876543210" leaves "9876543210", length 10, so valid stays true;
                            // 9 or 11 digits would set it false.
                            val localNumber = contactNumber.replace(c.countryCode, "").trim()
                            if (localNumber.length <= c.mobileMaxLength) {
                                if (localNumber.length < c.mobileMinLength) {
                                    valid = false
                                }
                            } else {
                                valid = false
                            }
                            break
                        }
                    }

                    // The second pass finds the same first prefix match as the check above. It
                    // also switches the code, length limits and length filter to that country, so
                    // validateInputs judges the picked number by its own country's rules.
                    if (valid) {
                        if (countries.size == 0) {
                            countries = NorviRex.getApp().database.allCountries
                        }
                        for (c in countries) {
                            if (contactNumber.startsWith(c.countryCode)) {
                                contactNumber = contactNumber.replace(c.countryCode, "")
                                mobileMaxLength = c.mobileMaxLength
                                mobileMinLength = c.mobileMinLength
                                countryCode = c.countryCode
                                edtPhoneNumber.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(mobileMaxLength))
                                break
                            }
                        }
                        // One leading zero is dropped after the prefix is removed, so
                        // "09876543210" with no country match becomes "9876543210" and keeps the
                        // existing country settings.
                        if (contactNumber.startsWith("0")) {
                            contactNumber = contactNumber.substring(1)
                        }

                        val name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)).trim()
                        val contactID = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID))
                        Logger.d("contactId " + contactID)

                        // The cursor name fills the name field only when it is not blank, and the
                        // caret is placed at its end.
                        if (!AppUtils.isEmpty(name)) {
                            edtName.setText(name.trim())
                            if (!AppUtils.isEmpty(edtName.text.toString())) {
                                edtName.setSelection(edtName.text.toString().trim().length)
                            }
                        }
                        edtName.requestFocus()
                        // The length filter was replaced above before this call, so the new
                        // country's maximum already applies when the number is inserted.
                        edtPhoneNumber.setText(contactNumber)
                    } else {
                        // For a number its country rejects, the fields stay unchanged and only a
                        // toast appears.
                        AppUtils.showToast(
                            this,
                            getString(R.string.error_phone_number_not_valid),
                            1,
                            false
                        )
                        cursor.close()
                        return
                    }
                }
                cursor?.close()
            }
        } else {
            // Any other successful result is treated as an image result and given to both picker
            // and cropper. If the picker is missing, the handlers are rebuilt and this result is
            // not processed.
            Logger.e("call ", "on ac")
            if (imagePicker != null) {
                imagePicker!!.handleActivityResult(requestCode, resultCode, data)
                imageCropper?.handleActivityResult(requestCode, resultCode, data)
            } else {
                initImageHandlers()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Chains the two helpers: a picked file goes to the cropper as a fixed 1:1 crop at 800 by 800,
     * and a successful crop stores mediaPath and previews it in ivLogo.
     */
    private fun initImageHandlers() {
        imagePicker = ImagePicker(this)
        imagePicker!!.callback = object : ImagePicker.ImageSelectCallback {
            override fun onImageSelected(file: String) {
                if (!AppUtils.isEmpty(file)) {
                    selectedFile = File(file)
                    Logger.e("mCurrentSelectFile ", "- $selectedFile")
                    imageCropper!!.outputWidth = 800
                    imageCropper!!.outputHeight = 800
                    imageCropper!!.aspectX = 1
                    imageCropper!!.aspectY = 1
                    imageCropper!!.setFixAspect(true)
                    imageCropper!!.crop(selectedFile)
                } else {
                    Toast.makeText(
                        this@AddCoachActivityKt,
                        "select image file error",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }

            override fun onError() {
                Toast.makeText(this@AddCoachActivityKt, "select image file error", Toast.LENGTH_LONG)
                    .show()
            }
        }

        imageCropper = ImageCropper(this)
        imageCropper!!.callback = object : ImageCropper.ImageUploadCallback {
            override fun onUploadResult(
                result: ImageCropper.ImageUploadResult?,
                in_img_file: File?,
                out_img_file: File?,
                result_uri: Uri?
            ) {
                // Cleared on every crop outcome, so selectedFile holds a value only while a crop
                // is pending.
                selectedFile = null
                if (result == ImageCropper.ImageUploadResult.success) {
                    // mediaPath is updated only for a non-empty result URI; other error results
                    // leave it unchanged and show no message.
                    if (result_uri != null && !AppUtils.isEmpty(result_uri.toString())) {
                        mediaPath = result_uri.path
                        AppUtils.loadImageUri(
                            this@AddCoachActivityKt,
                            result_uri,
                            ivLogo,
                            true,
                            true
                        )
                    }
                } else if (result == ImageCropper.ImageUploadResult.error_illegal_input_file) {
                    Toast.makeText(
                        this@AddCoachActivityKt,
                        "input file error",
                        Toast.LENGTH_LONG
                    ).show()
                } else if (result == ImageCropper.ImageUploadResult.error_illegal_out_file) {
                    Toast.makeText(
                        this@AddCoachActivityKt,
                        "output file error",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }

    /**
     * The keyboard is hidden and finish and the transition are applied after the default back
     * handling has run.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        AppUtils.hideActivityKeyboard(this)
        finish()
        AppUtils.setActivityTransition(this, false)
    }

    /**
     * @param coach Coach Object
     * Method to call delete coach api
     * */
    fun removeCoach(coach: Coach?) {
        // A null coach does nothing. Both ids must be non-null or the call throws before the
        // loading dialog appears; the dialog is kept in progressDialog, and CoachRemoveCallback
        // gets the activity.
        if (coach != null) {
            val removeCoachCall = NorviRex.apiClient.removeCoach(
                AppUtils.getAndroidId(this),
                NorviRex.getApp().accessToken2,
                coach.coachId!!,
                coach.academyId!!
            )
            progressDialog = AppUtils.showLoadingDialog(this@AddCoachActivityKt, true)
            ApiCallManager.enqueue(
                "removeAcademy",
                removeCoachCall,
                CoachRemoveCallback(this)
            )
        }
    }
    /**
     * Same flow as removeCoach for a member, keyed only by adminId; both removals enqueue under
     * the tag "removeAcademy".
     */
    fun removeAdmin(admin: Admin?) {
        if (admin != null) {
            val removeAdminCall = NorviRex.apiClient.removeAdmin(
                AppUtils.getAndroidId(this),
                NorviRex.getApp().accessToken2,
                admin.adminId!!
            )
            progressDialog = AppUtils.showLoadingDialog(this@AddCoachActivityKt, true)
            ApiCallManager.enqueue(
                "removeAcademy",
                removeAdminCall,
                AdminDeleteCallback(this)
            )
        }
    }

    /**
     * Unlike the contacts check, there is no API level guard here; when permission is missing,
     * CoachCameraPermissionClickListener handles the dialog choice.
     */
    override fun requestCameraPermission() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            val cameraPermissionClickListener =
                CoachCameraPermissionClickListener(this)
            AppUtils.showPermissionDialog(
                this,
                R.drawable.camera_graphic,
                getString(R.string.permission_title),
                getString(R.string.camera_permission_msg),
                getString(R.string.im_ok),
                getString(R.string.not_now),
                cameraPermissionClickListener
            )
        } else {
            // Permission has already been granted
            openCamera()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The camera branch needs exactly one result and it must be a grant; the contacts branch
        // only looks at the first result. Other codes are passed to the picker's own permission
        // handling.
        if (requestCode == cameraRequestCode) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera()
            } else {
                Toast.makeText(
                    this,
                    "You need to grant camera permission to use camera",
                    Toast.LENGTH_LONG
                ).show()
            }
        } else if (requestCode == contactsRequestCode) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                openContactPicker()

            } else {
                AppUtils.showToast(
                    this,
                    "You need to grant contacts permission to pick contacts",
                    1,
                    false
                )
            }
        } else {
            imagePicker!!.handlePermissionResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Both camera and gallery picks request a 1000 by 1000 size before the crop scales to 800 by
     * 800.
     */
    private fun openCamera() {
        imagePicker!!.setSize(1000, 1000)
        imagePicker!!.pickFromCamera(this@AddCoachActivityKt)
    }

    /**
     * The activity is passed as the dialog's callbacks as well as its context; onReset here opens
     * the gallery, and requestCameraPermission leads to the camera.
     */
    fun showPhotoPicker() {
        AppUtils.showImageSourceDialog(
            this@AddCoachActivityKt,
            this@AddCoachActivityKt,
            false,
            getString(R.string.title_select_photo)
        )
    }

    override fun onReset() {
        imagePicker!!.setSize(1000, 1000)
        imagePicker!!.pickFromGallery(this@AddCoachActivityKt)
    }

    /**
     * Expects a cropped image in mediaPath and throws if there is none. Members upload as "USER"
     * with the id in the first id slot; coaches upload as "COACH" with the id in the third slot.
     * The loading dialog is a local handed to CoachMediaUploadCallback, not the progressDialog
     * field.
     */
    fun uploadCoachMedia(coachId: Int) {
        Logger.d("coach ID $coachId")
        val profilePicBody =
            ProgressRequestBody.createMultipartBodyPart(File(mediaPath!!), null)
        val progressDialog = AppUtils.showLoadingDialog(this@AddCoachActivityKt, true)
        val uploadPhotoCall = NorviRex.apiClient.uploadMedia(
            AppUtils.getAndroidId(this@AddCoachActivityKt),
            NorviRex.getApp().accessToken2,
            if (isAdmin) "USER" else "COACH",
            if (isAdmin) coachId else null,
            null,
            if (!isAdmin) coachId else null,
            null,
            profilePicBody
        )
        ApiCallManager.enqueue("upload_media", uploadPhotoCall, CoachMediaUploadCallback(this@AddCoachActivityKt, progressDialog))
    }

    /**
     * Checks run in order: name, name format, phone present, phone length, the "+91" pattern, then
     * joined date. The first failure returns false, and only when isShowMsg is set also focuses
     * and scrolls to the field and shows a bottom banner for 3000 ms. The keyboard is hidden in
     * every case.
     */
    fun validateInputs(isShowMsg: Boolean): Boolean {
        val banner_position = Flashbar.Gravity.BOTTOM
        val duration = 3000L
        AppUtils.hideActivityKeyboard(this)
        if (AppUtils.hasText(edtName)) {
            val name = edtName.text.toString().trim()
            if (AppUtils.isValidInput(name)) {
                if (!AppUtils.hasText(edtPhoneNumber)) {
                    if (isShowMsg) {
                        edtPhoneNumber.requestFocus()
                        scrollToView(edtPhoneNumber)
                        AppUtils.showBanner(
                            this,
                            banner_position,
                            duration,
                            "",
                            getString(R.string.error_enter_number),
                            1,
                            true,
                            "",
                            null,
                            "",
                            null
                        )
                    }
                } else {

                    val number = edtPhoneNumber.text.toString().trim()
                    // Both bounds are inclusive; with limits of 10 and 10 only 10-character input
                    // passes.
                    if (number.length > mobileMaxLength ||number.length < mobileMinLength) {
                        if (isShowMsg) {
                            edtPhoneNumber.requestFocus()
                            scrollToView(edtPhoneNumber)
                            AppUtils.showBanner(
                                this,
                                banner_position,
                                duration,
                                "",
                                getString(R.string.error_enter_number),
                                1,
                                true,
                                "",
                                null,
                                "",
                                null
                            )
                        }
                    }
                    else if (countryCode.equals("+91", true)) {
                        // Needs exactly ten digits with the first between 3 and 9: "9876543210"
                        // passes, "2876543210" fails, and "98765432101" fails.
                        val pPattern = "^[3-9][0-9]{9}+"
                        val pattern = Pattern.compile(pPattern)
                        val matcher = pattern.matcher(number)

                        if (!matcher.matches()) {
                            if (isShowMsg) {
                                edtPhoneNumber.requestFocus()
                                scrollToView(edtPhoneNumber)
                                AppUtils.showBanner(
                                    this,
                                    banner_position,
                                    duration,
                                    "",
                                    getString(R.string.error_please_enter_valid__phone_number),
                                    1,
                                    true,
                                    "",
                                    null,
                                    "",
                                    null
                                )
                            }
                        } else if (AppUtils.isEmpty(tvJoinedDate.text.toString())) {
                            if (isShowMsg) {
                                tvJoinedDate.requestFocus()
                                scrollToView(tvJoinedDate)
                                AppUtils.showBanner(
                                    this,
                                    banner_position,
                                    duration,
                                    "",
                                    getString(R.string.error_joined_date),
                                    1,
                                    true,
                                    "",
                                    null,
                                    "",
                                    null
                                )
                            }
                        } else {
                            return true
                        }
                    }
                    else if (AppUtils.isEmpty(tvJoinedDate.text.toString())) {
                        if (isShowMsg) {
                            tvJoinedDate.requestFocus()
                            scrollToView(tvJoinedDate)
                            AppUtils.showBanner(
                                this,
                                banner_position,
                                duration,
                                "",
                                getString(R.string.error_joined_date),
                                1,
                                true,
                                "",
                                null,
                                "",
                                null
                            )
                        }
                    } else {
                        return true
                    }
                }
            } else if (isShowMsg) {
                edtName.requestFocus()
                scrollToView(edtName)
                AppUtils.showBanner(
                    this,
                    banner_position,
                    duration,
                    "",
                    getString(R.string.error_please_valid_name),
                    1,
                    true,
                    "",
                    null,
                    "",
                    null
                )
            }
        } else if (isShowMsg) {
            edtName.requestFocus()
            scrollToView(edtName)
            AppUtils.showBanner(
                this,
                banner_position,
                duration,
                "",
                getString(R.string.error_enter_name),
                1,
                true,
                "",
                null,
                "",
                null
            )
        }
        return false
    }


    override fun onTimeSelected(dateTime: String?) {}

    override fun onDateTimeSelected(dateTime: String?) {

    }

    override fun onDateSelected(date: String?) {
        // The date string from the picker is shown as is; validation only checks that it is not
        // empty.
        tvJoinedDate.text = date
    }

    override fun onRetry() {

    }


    /**
     * Posting defers the scroll until pending layout has run, so view.top reflects the current
     * layout.
     */
    private fun scrollToView(view: View) {
        scrollView.post {
            val y = view.top
            scrollView.scrollTo(0, y)
        }
    }

    /**
     * Restoring runs after onCreate, so the handlers built there exist and can pick up their saved
     * camera and crop state.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        imagePicker!!.restoreState(savedInstanceState)
        imageCropper!!.restoreState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        imagePicker!!.saveState(outState)
        imageCropper!!.saveState(outState)
    }

    /**
     * Pending calls with these tags are cancelled whenever the screen stops, not only on exit.
     */
    override fun onStop() {
        ApiCallManager.cancelCall("getAcademyList")
        ApiCallManager.cancelCall("addCoachData")
        super.onStop()
    }

}

/**
 * Top-level forms that delegate to the member methods of the given activity.
 */
fun removeCoach(activity: AddCoachActivityKt, coach: Coach?) = activity.removeCoach(coach)
fun removeAdmin(activity: AddCoachActivityKt, admin: Admin?) = activity.removeAdmin(admin)
