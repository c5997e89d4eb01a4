/*
 * Lets a user fill in a name, a city and, when new, a PIN and a profile photo, then sends a
 * profile update and moves on to the main screen. onCreate builds the image picker and cropper,
 * starts a paged city download that fills the in-memory `cities` list and the local city table,
 * and may prefill fields and an avatar from `trueProfile`. The chosen photo's file path lives in
 * the preference `PrefKeys.profileImagePathKey`; the avatar download handler writes it,
 * `loadProfileImage` and `uploadProfilePicture` read it, and `onDestroy` clears it. Saving
 * validates the form, then enqueues the "update_profile" call; `uploadProfilePicture` either
 * uploads the stored file or goes straight to `finishToMain`.
 */
package com.norvirex.academy.activity

import android.Manifest
import android.app.ProgressDialog
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.database.sqlite.SQLiteException
import android.graphics.BitmapFactory
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.crashlytics.android.Crashlytics
import com.norvirex.academy.NorviRex
import com.norvirex.academy.MainActivity
import com.norvirex.academy.R
import com.norvirex.academy.api.ApiCallManager
import com.norvirex.academy.api.CallbackAdapter
import com.norvirex.academy.api.request.ProgressRequestBody
import com.norvirex.academy.api.request.UpdateProfileRequest
import com.norvirex.academy.api.response.BaseResponse
import com.norvirex.academy.api.response.ErrorResponse
import com.norvirex.academy.model.City
import com.truecaller.android.sdk.TrueProfile

import app.academy.core.ActionCallbacks
import app.academy.core.AnalyticsTracker
import app.academy.core.PinEntryActivity
import app.common.BitmapDownloadTask
import app.common.PrefKeys
import app.common.PreferenceStore
import app.academy.core.common.Utils
import academy.ui.handlers.ProfileCameraPermissionClickListener
import academy.ui.handlers.CityItemClickListener
import academy.ui.handlers.CompleteProfileCallback
import academy.ui.handlers.PermissionRequestClickListener
import academy.ui.handlers.ProfileActionClickListener
import academy.ui.handlers.ProfileImageSelectListener
import academy.ui.handlers.ProfileCropResultListener
import academy.ui.handlers.ProfilePhotoUploadCallback
import app.permission.ImageCropper
import app.permission.ImagePicker

import io.fabric.sdk.android.Fabric

import java.io.File
import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_profile.*

import org.json.JSONException
import com.andrognito.flashbar.Flashbar
import com.orhanobut.logger.Logger

/**
 * Picker and cropper results, permission results and saved state all pass through this activity,
 * so `imagePicker` and `imageCropper` must exist before any of those callbacks arrive.
 */
class CompleteProfileActivity : PinEntryActivity(), View.OnClickListener,
    ActionCallbacks {

    /**
     * Shown when the update request starts; `uploadProfilePicture` dismisses it through this
     * field.
     */
    var progressDialog: ProgressDialog? = null
    /**
     * Created in onCreate and used with `!!` everywhere else, so every later callback depends on
     * onCreate having run first.
     */
    var imagePicker: ImagePicker? = null
    var imageCropper: ImageCropper? = null
    var currentSelectFile: File?=null
    var pendingPath :String?=null

    /**
     * Read from the "new_user" extra, and true when that extra is absent. It decides PIN
     * visibility, button labels, whether the PIN is validated and what PIN value is sent.
     */
    var isNewUser:Boolean=false
    /**
     * Copied from the app object in onCreate; it supplies the prefilled name and city and the
     * avatar URL for `fetchAvatarOrProfileImage`.
     */
    var trueProfile:TrueProfile?=null
    /**
     * Kept so the handler can read `savedPath` once the download reports back.
     */
    var avatarDownloadTask: BitmapDownloadTask? = null
    /**
     * Grows page by page in `fetchCities`; save validation looks up the typed city here, so while
     * it is empty no city can be accepted.
     */
    val cities= ArrayList<City>()
    /**
     * 0 means no match. It is reset to 0 on each save attempt and passed to the main screen as
     * "cityId".
     */
    var selectedCityId:Int?=0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AnalyticsTracker.getInstance(this)
        Fabric.with(this, Crashlytics())
        setContentView(R.layout.activity_profile)

        // Hidden first, so the no-internet layout only appears when the check below finds no
        // network.
        layoutNoInternet!!.visibility=View.GONE

        if(!Utils.isNetworkAvailable(this)){
            showNoInternet(R.id.layoutNoInternet, R.id.layoutProfile, NoOpInternetClickListener)
        }

        // The Done key hides the keyboard and consumes the event; any other action returns false
        // so the default handling still runs.
        atvCity!!.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                Utils.hideActivityKeyboard(this)
                true
            }else{
                false
            }
        }

        // onResume puts a different listener on this same view, so this one only applies until the
        // first onResume.
        imgProfilePicture!!.setOnClickListener { onReset() }

        isNewUser = intent.getBooleanExtra("new_user", true)
        title =
            if (isNewUser) getString(R.string.title_complete_profile) else getString(R.string.title_edit_profile)

        findViews()

        imagePicker = ImagePicker(this)
        imagePicker!!.selectCallback = ProfileImageSelectListener(this)

        imageCropper = ImageCropper(this)
        imageCropper!!.uploadCallback = ProfileCropResultListener(this)
        setListeners()

        // Starts the PIN in the same state that the tvShowPin toggle's else branch sets.
        setMasked(false)

        // A failure while logging analytics is caught so that the screen still opens.
        try {
            AnalyticsTracker.getInstance(this).logEvent("Profile_Complete_Screen")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // First page request: null page and time, and the response handler chains any further
        // pages itself.
        fetchCities(Utils.udid(this),null,null)
        // Fills the name only when the field is empty, so text that is already there is kept.
        if (!NorviRex.getApp()
                .isLoggedOut) {
            if (Utils.isEmpty(edtName.text!!.toString()))
                edtName.setText(NorviRex.getApp().currentUser.name)
        }
        // A present trueProfile overwrites both the name and the city, joining first and last name
        // with one space.
        if (NorviRex.getApp().trueProfile != null) {
            trueProfile = NorviRex.getApp().trueProfile
            edtName.setText(trueProfile?.firstName.toString()+" "+trueProfile?.lastName.toString())
            atvCity.setText(trueProfile?.city)

            var loadImage=true

            // On API 23 and above storage access is checked at runtime; below that, the avatar is
            // loaded straight away.
            if (Build.VERSION.SDK_INT >= 23) {
                val permissionWriteExternalStorage = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                val permissionReadExternalStorage = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)

                // Only the missing permissions are collected. The dialog's listener gets request
                // code 2, and onRequestPermissionsResult handles that code by loading the avatar
                // once READ access is granted.
                val permissionRequired = ArrayList<String>()
                if (permissionWriteExternalStorage != PackageManager.PERMISSION_GRANTED) {
                    permissionRequired.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }

                if (permissionReadExternalStorage != PackageManager.PERMISSION_GRANTED) {
                    permissionRequired.add(Manifest.permission.READ_EXTERNAL_STORAGE)
                }
                if (permissionRequired.isNotEmpty()) {
                    val onPermissionClick =
                        PermissionRequestClickListener(this,
                            permissionRequired,
                            2)
                    Utils.showPermissionDialog(this,
                        R.drawable.camera_graphic,
                        getString(R.string.permission_title),
                        getString(R.string.camera_permission_msg),
                        getString(R.string.im_ok),
                        getString(R.string.not_now),
                        onPermissionClick)

                    // The image load is deferred to the permission result, so the avatar is not
                    // fetched before access is settled.
                    loadImage=false

                }
            }
            if(loadImage)
                fetchAvatarOrProfileImage()
        }


    }

    /**
     * Clearing the stored path means the next time the screen opens, a new user sees the default
     * picture until a new image is saved.
     */
    override fun onDestroy() {
        super.onDestroy()
        PreferenceStore.getInstance(this).putValue(PrefKeys.profileImagePathKey,"")
    }

    var screenSize: Point?=null
    /**
     * Must match the code that onRequestPermissionsResult compares against to route the result to
     * openCamera.
     */
    val cameraRequestCode = 23
    /**
     * When the permission is already granted it opens the camera directly; otherwise it shows an
     * explanation dialog and leaves the request to its listener.
     */
    override fun requestCameraPermission() {
        // Ask for the camera permission before opening the camera.
        val rc = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        if (rc != PackageManager.PERMISSION_GRANTED) {
            val onPermissionListener = ProfileCameraPermissionClickListener(this)
            Utils.showPermissionDialog(this, R.drawable.camera_graphic,
                getString(R.string.permission_title), getString(R.string.camera_permission_msg),
                getString(R.string.im_ok), getString(R.string.not_now), onPermissionListener)
        } else {
            openCamera()
        }
    }

    /**
     * Same 1000 by 1000 requested size as the gallery path in onReset.
     */
    fun openCamera() {
        imagePicker!!.setRequestedSize(1000,
            1000)
        imagePicker!!.openCamera(this)
    }

    override fun onResume() {
        super.onResume()
        if (intent.hasExtra("phone_no")) {
            intent.getStringExtra("phone_no")
            intent.getStringExtra("country_code")
        }

        // New user: the "profile_flow_started" flag is set here and cleared again in finishToMain.
        if (isNewUser) {
            PreferenceStore.getInstance(this).putValue("profile_flow_started", true)
            lnrPin.visibility = View.VISIBLE
            tvCircleOverlayButton.text = getString(R.string.btn_add)
            tvAddTeamLogoText.text = getString(R.string.add_your_photo)
            btnSave.text = getString(R.string.btn_next)
        } else {
            // Existing user: the PIN row is hidden and the city field is filled from the local
            // city table.
            lnrPin.visibility = View.GONE

            // look up the stored city name for the user's city id
            var cityName: String? = ""
            val db = NorviRex.database
            val cityId = NorviRex.getApp().currentUser.cityId
            // The helper's database field is replaced with a writable handle before the
            // transaction starts on it.
            db.database = db.openHelper.writableDatabase
            try {
                db.database.beginTransaction()
                // Selects all columns of rows whose key equals the user's city id written as a
                // quoted literal; only the first row is read.
                val query = db.database.query(
                        false,
                        "tbl_CityMaster",
                        null,
                        "pk_cityID=='" + cityId + "'",
                        null,
                        null,
                        null,
                        null,
                        null
                )
                // When no row matches, cityName stays "" and the city field is cleared.
                if (query != null && query.moveToFirst()) {
                    cityName = query.getString(query.getColumnIndex("cityName"))
                }
                query?.close()
                // Marked successful only when the query did not throw; endTransaction in finally
                // closes the transaction either way.
                db.database.setTransactionSuccessful()
            } catch (ex: SQLiteException) {
                ex.printStackTrace()
            } finally {
                db.database.endTransaction()
            }

            atvCity.setText(cityName)
            tvCircleOverlayButton.text = getString(R.string.btn_change)
            tvAddTeamLogoText.text = getString(R.string.change_your_photo)
            btnSave.text = getString(R.string.btn_update)

            // Loads the user's remote photo into the same view that loadProfileImage may overwrite
            // below.
            Utils.loadImage(
                this@CompleteProfileActivity,
                NorviRex.getApp().currentUser.photo,
                imgProfilePicture,
                false,
                false,
                -1,
                false,
                null,
                "s",
                "user_profile/"
            )
        }

        screenSize = Point()
        windowManager.defaultDisplay.getSize(screenSize)

        // Replaces the listener set in onCreate for as long as the activity stays resumed.
        imgProfilePicture!!.setOnClickListener(
            ProfileActionClickListener(this))

        tvShowPin!!.setOnClickListener(this)
        btnSave!!.setOnClickListener(this)

        // Runs on every resume but only fills an empty field, so edits typed before a pause
        // survive.
        if (!NorviRex.getApp()
                .isLoggedOut) {
            if (Utils.isEmpty(edtName!!.text!!.toString()))
                edtName!!.setText(NorviRex.getApp().currentUser.name)
        }
        // For a new user it shows the stored file or the default image. For an existing user it
        // only sets a picture when a path is stored.
        loadProfileImage()

    }

    override fun onRetry() {

    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        Utils.setActivityTransition(this, false)
    }

    /**
     * Handles the Save and Show PIN clicks.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnSave -> {

                Utils.hideKeyboard(this, v)

                var isValidData = true
                val position = Flashbar.Gravity.BOTTOM
                // Reset on every attempt, so a city matched earlier cannot satisfy a later attempt
                // with different text.
                selectedCityId=0
                // Case-insensitive match of the trimmed text, where trim drops characters up to a
                // space. For example " springfield " matches a city named "Springfield", and the
                // first match wins.
                val matchingCities= cities
                    .filter({ it.cityName.equals(atvCity.text.toString().trim { it <= ' ' },true) })

                if(matchingCities.isNotEmpty())
                    {
                      selectedCityId=matchingCities.get(0).pkCityId
                    }

                Utils.hideActivityKeyboard(this)
                // The checks run in this order: name present, name valid, city present, city
                // matched, then PIN for new users. The first failure focuses its field and shows a
                // bottom banner for 3000 ms, and the later checks are skipped.
                if (!Utils.hasText(edtName)) {
                    edtName.requestFocus()
                    Utils.showBanner(this,position,3000L,"",getString(R.string.error_enter_name),1,true,"",null,"",null)
                    isValidData = false
                } else if (!Utils.isValidInput(edtName.text.toString().trim { it <= ' ' })) {
                    edtName.requestFocus()

                    Utils.showBanner(this,position,3000L,"",getString(R.string.error_please_valid_name),1,true,"",null,"",null)
                    isValidData = false
                }
                   else if (Utils.isEmpty(atvCity.text.toString()) ) {
                    atvCity.requestFocus()
                    Utils.showBanner(this,position,3000L,"",getString(R.string.error_enter_city),1,true,"",null,"",null)
                    isValidData = false
                }  else if (selectedCityId == 0 ) {
                    atvCity.requestFocus()
                    Utils.showBanner(this,position,3000L,"",getString(R.string.city_no_available),1,true,"",null,"",null)
                    isValidData = false
                }  else if ((TextUtils.isEmpty(mPinHiddenEditText.text
                        .toString().trim()) || mPinHiddenEditText.text
                        .toString().trim().length < 4) && isNewUser) {
                    mPinHiddenEditText.requestFocus()
                    Utils.showBanner(this,position,3000L,"",getString(R.string.error_set_pin_msg),1,true,"",null,"",null)
                    isValidData = false
                }

                if (isValidData) {

                    // commit profile data - name, city and pin
                    val user = NorviRex.getApp().currentUser
                    // With no current user nothing is sent and no dialog is shown.
                    if (user != null) {
                        progressDialog = Utils.showProgressDialog(this, getString(R.string.updating_profile), false)
                        // The city id is sent as a string, so 7 becomes "7". The PIN is sent only
                        // for new users; everyone else sends the literal "NULL".
                        val request = UpdateProfileRequest(user.userId, edtName!!.text!!.toString(), "" + selectedCityId, if (isNewUser) mPinHiddenEditText.text.toString() else "NULL")
                        // The "update_profile" tag is what onStop cancels.
                        ApiCallManager.enqueue("update_profile",
                                NorviRex.apiClient.updateUserProfile(Utils.udid(this), user.accessToken, request),
                                CompleteProfileCallback(this))
                    }
                }
            }

            // The current state is read from the label text itself, compared without regard to
            // case.
            R.id.tvShowPin -> {

                if (tvShowPin!!.text.toString().equals(getString(R.string.show_pin), ignoreCase = true)) {
                    setMasked(true)
                    tvShowPin!!.text = getString(R.string.hide_pin)
                } else {
                    setMasked(false)
                    tvShowPin!!.text = getString(R.string.show_pin)
                }
            }
        }
    }

    /**
     * Created while the activity is being constructed, so it uses that thread's looper.
     * BitmapDownloadTask receives it in fetchAvatarOrProfileImage.
     */
    private val handler: Handler = object: Handler(){
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                // Stores the downloaded file's path where loadProfileImage and
                // uploadProfilePicture look for it, then redraws the picture.
                IMAGE_DOWNLOADED -> {
                    if (avatarDownloadTask != null) {
                        PreferenceStore.getInstance(this@CompleteProfileActivity).putValue(PrefKeys.profileImagePathKey,avatarDownloadTask?.savedPath)
                        loadProfileImage()
                    }
                }
            }
        }
    }

    /**
     * Draws the picture from the stored path. A new user with a "" path gets the default drawable,
     * while an existing user with an empty path keeps whatever image is already shown.
     */
    fun loadProfileImage() {
        val filePathStr = PreferenceStore.getInstance(this).getString(PrefKeys.profileImagePathKey)
        if (isNewUser) {
            if (filePathStr.equals("", ignoreCase = true)) {
                imgProfilePicture.setImageResource(R.drawable.profile_default)
            } else {
                var myBitmap= BitmapFactory.decodeFile(filePathStr)
                imgProfilePicture.setImageBitmap(myBitmap)
                val imgFile = File(filePathStr)
            }
        } else {
            if (!Utils.isEmpty(filePathStr)) {
                imgProfilePicture.setImageBitmap(BitmapFactory.decodeFile(filePathStr))
                val imgFile = File(filePathStr)
            }
        }
    }

    /**
     * Writes the current user row into the local table and resets both flow flags. It then starts
     * the main screen with the selected city id.
     */
    fun finishToMain(){
        // add/update user data in local db
        val user=NorviRex.getApp().currentUser
        NorviRex.database.bulkInsert("tbl_UserMaster",  arrayOf(user.getContentValue()))
        PreferenceStore.getInstance(this).putValue("profile_flow_started", false)
        PreferenceStore.getInstance(this).putValue("pref_is_campaign_start", false)
        val intent = Intent(this@CompleteProfileActivity, MainActivity::class.java)
        // Clearing the task means Back from the main screen does not return here.
        intent.flags =Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("cityId",selectedCityId)
        startActivity(intent)
        finish()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
       super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Opens the camera only when exactly one result arrives and it is a grant; anything else
        // shows a toast.
        if (requestCode == cameraRequestCode) {
            // Check if the only required permission has been granted
            if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera()
            } else {
                Toast.makeText(this, "You need to grant camera permission to use camera", Toast.LENGTH_LONG).show()
            }
        }else if(requestCode == 2){
            if (grantResults.isNotEmpty()) {
                permissions.indices.forEach {

                    // Check for both permissions
                    if (permissions[it] == Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                        grantResults[it]
                    } else if(permissions[it] == Manifest.permission.READ_EXTERNAL_STORAGE) {
                        if(grantResults[it] == PackageManager.PERMISSION_GRANTED) {
                            storagePermissionGranted = true
                        }
                    }
                }
            }


            // The flag is a field and is never reset, so once it is set any later code-2 result
            // also loads the avatar.
            if(storagePermissionGranted){
                fetchAvatarOrProfileImage()
            }

        }else {
            // Any other request code belongs to the image picker's own permission requests.
            imagePicker!!.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Only successful results are passed on, and both imagePicker and imageCropper receive
        // each of them.
        if (resultCode == RESULT_OK) {
            imagePicker!!.onActivityResult(requestCode, resultCode, intent)
            imageCropper!!.onActivityResult(requestCode, resultCode, intent)
        }
    }

    /**
     * Saving picker and cropper state lets a pick or crop that is in progress survive recreation
     * of the activity.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        imagePicker!!.onSaveInstanceState(outState)
        imageCropper!!.onSaveInstanceState(outState)
    }

    /**
     * Relies on onCreate having already created both objects before the saved state is restored.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        imagePicker!!.onRestoreInstanceState(savedInstanceState)
        imageCropper!!.onRestoreInstanceState(savedInstanceState)
    }

    /**
     * Opens the gallery picker at the same 1000 by 1000 requested size as the camera.
     */
    override fun onReset() {
        imagePicker!!.setRequestedSize(1000,
            1000)
        imagePicker!!.pickImage(this)
    }

    /**
     * Cancels both tagged calls before stopping, so leaving the screen mid-save stops the update
     * and the photo upload.
     */
    override fun onStop() {
        ApiCallManager.cancelCall("upload_media")
        ApiCallManager.cancelCall("update_profile")
        super.onStop()
    }

    /**
     * Returns at once when logged out, which leaves `cities` empty so every save fails on the city
     * check.
     */
    fun fetchCities(device_id: String?, next_page: Long?, date_time: Long?) {
        if(NorviRex.getApp().isLoggedOut){
            return
        }

        val user = NorviRex.getApp().currentUser
        // The country id comes from the local database using the user's country code; each page
        // asks for up to 1000 cities.
        val countryId = NorviRex.database.getCountryId(user.countryCode)
        ApiCallManager.enqueue("get_metadata",
                NorviRex.apiClient.getCities(device_id,countryId,next_page,date_time,1000), object :
            CallbackAdapter() {
            // An error is only logged; no further pages are requested and no adapter is set.
            override fun onApiResponse(errorResponse: ErrorResponse?, baseResponse: BaseResponse?) {
                if (errorResponse != null) {
                    Logger.d(errorResponse.message)
                } else {

                    Logger.d("Cities" + baseResponse?.jsonArray)

                    try {
                        val jsonArray = baseResponse?.jsonArray
                        if (jsonArray != null && jsonArray.length() > 0) {
                            // Each JSON object is parsed twice: once into the row values for the
                            // bulk insert and once into the in-memory list.
                            val cityValues = Array(jsonArray.length()) { ContentValues() }
                            for (j in 0 until jsonArray.length()) {
                                cityValues[j] = City(jsonArray.getJSONObject(j)).contentValue
                                cities.add(City(jsonArray.getJSONObject(j)))
                            }
                            NorviRex.database.bulkInsert("tbl_CityMaster",  cityValues)

                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    // Pages are chained one request at a time using the server's nextPage and
                    // datetime. Three pages mean three requests, and the adapter is set only once,
                    // after the last one.
                    if (baseResponse!!.hasPage() && baseResponse?.page!!.hasNextPage()) {
                        loadCitiesPage(device_id, baseResponse.page!!.nextPage, baseResponse.page!!.datetime)
                    }else{
                      setCityAdapter()
                    }

                }
            }
        })

    }

    fun loadCitiesPage(device_id: String?, next_page: Long?, date_time: Long?) {
        fetchCities(device_id, next_page, date_time)
    }

    /**
     * Builds the name array in the same order as `cities`. A threshold of 1 shows suggestions
     * after the first typed character, and nothing happens when the list is empty.
     */
    fun setCityAdapter() {
        Logger.d("set adapter "+cities.size)
        if(cities.isNotEmpty()){
       val cityNames = Array(cities.size) { "" }
       (0 until cities.size).forEach { cityNames[it] = cities[it].cityName }

        val cityAdapter = ArrayAdapter(this, R.layout.raw_autocomplete_city_item,cityNames)
        atvCity.threshold=1
        atvCity.setAdapter(cityAdapter)
        Logger.d("set adapter")
          // The click listener receives this adapter.
          atvCity.setOnItemClickListener(
              CityItemClickListener(
                  this,
                  cityAdapter
              )
          )

        }
    }

    /**
     * Passed to showNoInternet so that taps on the no-internet layout do nothing.
     */
    private object NoOpInternetClickListener: View.OnClickListener {
        override fun onClick(v: View?) {

        }
    }

    private  var storagePermissionGranted=false

    /**
     * Home goes through onBackPressed, which finishes the activity, and the superclass result is
     * still returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) { // When the home button is pressed, go back
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Downloads the avatar only when no image path is stored and trueProfile has an avatar URL.
     * When the download completes the handler stores the path and redraws; in every other case it
     * draws at once.
     */
    fun fetchAvatarOrProfileImage() {
        // download avatar image if user not changed it
        val filePathStr = PreferenceStore.getInstance(this).getString(PrefKeys.profileImagePathKey)
        if (Utils.isEmpty(filePathStr) && trueProfile!=null && !Utils.isEmpty(trueProfile?.avatarUrl)) {
            avatarDownloadTask = BitmapDownloadTask(this, handler)
            avatarDownloadTask?.execute(trueProfile?.avatarUrl)
        } else {
            loadProfileImage()
        }
    }

    companion object {
        // message sent by the avatar download task when the image is saved
        private val IMAGE_DOWNLOADED = 0

        /**
         * A stored path that is blank after trimming skips the upload, dismisses the dialog and
         * goes to the main screen. With no user it only dismisses the dialog. Otherwise it uploads
         * the file as a multipart part of type "USER" under the "upload_media" tag.
         */
        @JvmStatic
        fun uploadProfilePicture(context: CompleteProfileActivity) {
            val filePathStr = PreferenceStore.getInstance(context).getString(PrefKeys.profileImagePathKey)
            Logger.d(String.format("Profile pic file path: %s", filePathStr))
            val user = NorviRex.getApp().currentUser
            if (filePathStr != null && filePathStr.trim { it <= ' ' }.isEmpty()) {
                Utils.dismissDialog(context.progressDialog)
                context.finishToMain()
                return
            }

            if (user == null) {
                Utils.dismissDialog(context.progressDialog)
                return
            }

            // new image captured for profile
            val shot = ProgressRequestBody.createMultipartBodyPart(File(filePathStr), null)
            ApiCallManager.enqueue("upload_media",NorviRex.apiClient.uploadMedia(Utils.udid(context)
                    , NorviRex.getApp().currentUser.accessToken
                    ,"USER"
                    , user.userId
                    ,null,null,null,shot), ProfilePhotoUploadCallback(
                    context,
                    user
                ))
        }

        /**
         * Passes the activity as both of the first two arguments and disables the option
         * controlled by the false flag.
         */
        @JvmStatic
        fun openPhotoPicker(activity: CompleteProfileActivity) = Utils.showImageSourceDialog(activity, activity, false, activity.getString(R.string.title_select_photo))
    }

}
