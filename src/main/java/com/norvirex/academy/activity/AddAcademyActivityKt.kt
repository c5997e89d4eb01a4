/*
 * onCreate fills the form from the extra when editing, gives each tappable view an
 * AddAcademyFormClickListener with its own index, creates an ImagePicker and an ImageCropper with
 * handler callbacks, and starts paging in cities. Place picker results are handled here; every
 * other activity result goes to both helpers, and permission results are split between the
 * location, camera and ImagePicker codes. onAction opens the camera and onReset the gallery, both
 * at 1000x1000. uploadMedia chains the logo and cover uploads and ends in setAcademyResult, which
 * closes the screen.
 */
package com.norvirex.academy.activity

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.core.content.ContextCompat
import academy.ui.handlers.AddAcademyLocationFocusListener
import academy.ui.handlers.AcademyCameraPermissionClickListener
import academy.ui.handlers.CitySelectListener
import academy.ui.handlers.CropResultListener
import academy.ui.handlers.ImageSelectCallback
import academy.ui.handlers.RemoveAcademyCallback
import app.academy.core.ActionCallbacks
import app.academy.core.BaseActivity
import app.common.AppUtils
import app.permission.ImageCropper
import app.permission.ImagePicker
import com.google.android.libraries.places.compat.Place
import com.google.android.libraries.places.compat.ui.PlacePicker
import com.google.gson.JsonObject
import com.norvirex.academy.NorviRex
import com.norvirex.academy.R
import com.norvirex.academy.api.ApiCallManager
import com.norvirex.academy.api.CallbackAdapter
import com.norvirex.academy.api.request.ProgressRequestBody
import com.norvirex.academy.api.response.BaseResponse
import com.norvirex.academy.api.response.ErrorResponse
import com.norvirex.academy.model.Academy
import com.norvirex.academy.model.City
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.activity_add_academy.*
import academy.ui.handlers.AddAcademyFormClickListener
import java.io.File

/**
 * Adds an academy, or edits the one given under extraAcademyDetails: name, city, address (typed or
 * picked), logo and cover. The result carries isDelete, and the saved academy when it was not
 * removed.
 */
class AddAcademyActivityKt : BaseActivity(), ActionCallbacks {
    /**
     * Stays null when adding; non-null puts the screen in edit mode and is what the result
     * returns.
     */
    @JvmField var academy: Academy? = null
    @JvmField var cityId = 0
    /**
     * Filled only by loadCities, which appends each page and never clears it.
     */
    @JvmField var cities: ArrayList<City>? = ArrayList()
    @JvmField var selectedPlace: Place? = null
    // true while the logo is being picked, false for the cover
    @JvmField var isPickingLogo = false
    /**
     * These codes must stay clear of ImagePicker's 7101 to 7103 and the crop screen's code,
     * because results are routed by code alone.
     */
    @JvmField val placePickerRequestCode = 31
    @JvmField val locationRequestCode = 32
    /**
     * Checked in onRequestPermissionsResult; a grant under it opens the camera.
     */
    val cameraRequestCode = 33
    var mediaPath: String? = null
    var coverPath: String? = null
    var isLogoEnabled = false
    var shouldUploadCover = false
    var tempFile: File? = null
    var mediaHelper: ImageCropper? = null
    var progressDialog: Dialog? = null
    private var imagePicker: ImagePicker? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_academy)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        if (intent.hasExtra("extraAcademyDetails")) {
            academy = intent.getParcelableExtra("extraAcademyDetails")
        }
        title = getString(if (academy == null) R.string.title_add_academy else R.string.edit_academy)
        academy?.let {
            edtAcademyName.setText(it.name)
            atvCity.setText(it.cityName)
            edtAcademyAddress.setText(it.address)
            AppUtils.loadImage(this, it.photo, ivLogo, true, true, -1, false, null, "s", "academy_app/")
            AppUtils.loadImage(this, it.cover, ivBanner, true, true, -1, false, null, "l", "academy_app/")
            btnSave.text = getString(R.string.btn_update)
            btnRemove.visibility = View.VISIBLE
        }

        // The index is all that tells the five listeners apart: 0 save, 1 logo, 2 cover, 3 remove,
        // 4 address.
        btnSave.setOnClickListener(AddAcademyFormClickListener(0, this))
        ivLogo.setOnClickListener(AddAcademyFormClickListener(1, this))
        ivBanner.setOnClickListener(AddAcademyFormClickListener(2, this))
        btnRemove.setOnClickListener(AddAcademyFormClickListener(3, this))
        edtAcademyAddress.setOnClickListener(AddAcademyFormClickListener(4, this))
        edtAcademyAddress.onFocusChangeListener = AddAcademyLocationFocusListener(this)

        // Created in onCreate, so onActivityResult, onRequestPermissionsResult and
        // onRestoreInstanceState, which run later, can use !! on them.
        imagePicker = ImagePicker(this)
        imagePicker!!.callback = ImageSelectCallback(this)
        mediaHelper = ImageCropper(this)
        mediaHelper!!.callback = CropResultListener(this)

        loadCities(null, null)
    }

    /**
     * Cities of the user's country, page after page; the suggestions are set once the last page is
     * in.
     */
    fun loadCities(nextPage: Long?, datetime: Long?) {
        val countryId = NorviRex.database.getCountryId(NorviRex.getApp().currentUser?.countryCode)
        val call = NorviRex.apiClient.getCities(AppUtils.getAndroidId(this), countryId, nextPage, datetime, 1000)
        ApiCallManager.enqueue("getCities", call, object : CallbackAdapter() {
            override fun onApiResponse(errorResponse: ErrorResponse?, baseResponse: BaseResponse?) {
                // An error on any page only logs; the suggestions are then never set, and pages
                // already read stay in cities.
                if (errorResponse != null) {
                    Logger.d("getCities err " + errorResponse.message)
                    return
                }
                val jsonArray = baseResponse!!.jsonArray
                for (i in 0 until jsonArray.length()) {
                    cities!!.add(City(jsonArray.getJSONObject(i)))
                }
                // Each page asks for the next with the page and datetime the server returned, e.g.
                // three pages make three calls and the adapter is set once, after the third.
                if (baseResponse.hasPage() && baseResponse.page.hasNextPage()) {
                    loadCities(baseResponse.page.nextPage, baseResponse.page.datetime)
                } else {
                    // The adapter holds only the names, built from cities in the same order.
                    val cityAdapter = ArrayAdapter(this@AddAcademyActivityKt, R.layout.raw_autocomplete_city_item, cities!!.map { it.cityName })
                    atvCity.threshold = 1
                    atvCity.setAdapter(cityAdapter)
                    atvCity.onItemClickListener = CitySelectListener(this@AddAcademyActivityKt, cityAdapter)
                }
            }
        })
    }

    fun <T : View> findCachedView(id: Int): T = findViewById(id)

    /**
     * getDrawingRect gives the view's bounds in its own coordinates;
     * offsetDescendantRectToMyCoords moves them into scrollView's, e.g. a view 40px down inside a
     * child at 600px gives top 640. view must be inside scrollView, or that call throws
     * IllegalArgumentException.
     */
    fun scrollToView(view: View) {
        val rect = Rect()
        view.getDrawingRect(rect)
        scrollView.offsetDescendantRectToMyCoords(view, rect)
        scrollView.smoothScrollTo(0, rect.top)
    }

    /**
     * Uploads the logo (ACADEMY_APP) or the cover (ACADEMY_APP_COVER) of the saved academy. The
     * cover follows the logo when both were picked; the screen closes after the last upload.
     */
    fun uploadMedia(academyId: Int, path: String, type: String) {
        // Each upload shows its own dialog in the same field; the logo's is dismissed before the
        // cover's is shown.
        progressDialog = AppUtils.showLoadingDialog(this, true)
        val call = NorviRex.apiClient.uploadMedia(AppUtils.getAndroidId(this), NorviRex.getApp().accessToken2,
                type, null, academyId, null, null, ProgressRequestBody.createMultipartBodyPart(File(path), null))
        ApiCallManager.enqueue("upload_media", call, object : CallbackAdapter() {
            override fun onApiResponse(errorResponse: ErrorResponse?, baseResponse: BaseResponse?) {
                AppUtils.dismissDialog(progressDialog)
                // After an error the toast shows and the code still falls to setAcademyResult
                // below, so a failed logo upload skips the cover and the screen closes.
                if (errorResponse != null) {
                    AppUtils.showToast(this@AddAcademyActivityKt, errorResponse.message, 1, false)
                } else if (type == "ACADEMY_APP") {
                    // The response data must be a JsonObject with a url string; the cast throws
                    // otherwise.
                    academy?.photo = (baseResponse!!.data as JsonObject).get("url").asString
                    // The cover upload starts only from a successful logo upload; returning here
                    // keeps setAcademyResult for the end of the chain.
                    if (shouldUploadCover && !coverPath.isNullOrEmpty()) {
                        uploadMedia(academyId, coverPath!!, "ACADEMY_APP_COVER")
                        return
                    }
                } else {
                    academy?.cover = (baseResponse!!.data as JsonObject).get("url").asString
                }
                setAcademyResult(false)
            }
        })
    }

    fun setAcademyResult(isDelete: Boolean) {
        // A delete returns only the flag; otherwise the academy, with any new photo or cover url,
        // goes back.
        val result = Intent().putExtra("isDelete", isDelete)
        if (!isDelete) {
            result.putExtra("extraAcademyDetails", academy)
        }
        setResult(RESULT_OK, result)
        finish()
        AppUtils.setActivityTransition(this, false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the place picker is handled here; each helper ignores codes that are not its own,
        // so every other result acts in at most one of them.
        if (requestCode == placePickerRequestCode) {
            if (resultCode == RESULT_OK && data != null) {
                selectedPlace = PlacePicker.getPlace(this, data)
                edtAcademyAddress.setText(selectedPlace?.address)
            }
        } else {
            imagePicker!!.handleActivityResult(requestCode, resultCode, data)
            mediaHelper!!.handleActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val granted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
        // A refused location request does nothing; codes other than these two, such as
        // ImagePicker's camera permission code, go to the picker.
        when (requestCode) {
            locationRequestCode -> if (granted) {
                startActivityForResult(PlacePicker.IntentBuilder().build(this), placePickerRequestCode)
            }
            cameraRequestCode -> if (granted) {
                openCamera()
            } else {
                Toast.makeText(this, "You need to grant camera permission to use camera", Toast.LENGTH_LONG).show()
            }
            else -> imagePicker!!.handlePermissionResult(requestCode, permissions, grantResults)
        }
    }

    override fun onAction() {
        // Without CAMERA, an explanation dialog comes first and
        // AcademyCameraPermissionClickListener gets its answer.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            AppUtils.showPermissionDialog(this, R.drawable.camera_graphic, getString(R.string.permission_title),
                    getString(R.string.camera_permission_msg), getString(R.string.im_ok), getString(R.string.not_now),
                    AcademyCameraPermissionClickListener(this))
        } else {
            openCamera()
        }
    }

    private fun openCamera() {
        // With 1000x1000, a 3000x2000 photo decodes at sample 2 as 1500x1000, since sample 4 would
        // give 750x500.
        imagePicker!!.setSize(1000, 1000)
        // pickFromCamera checks the permission again itself and asks for it under its own code if
        // missing.
        imagePicker!!.pickFromCamera(this)
    }

    // Gallery
    override fun onReset() {
        imagePicker!!.setSize(1000, 1000)
        imagePicker!!.pickFromGallery(this)
    }

    // Video is not offered here.
    override fun onRetry() {
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        AppUtils.setActivityTransition(this, false)
    }

    /**
     * Both helpers write distinct keys into the same Bundle; restore reads them back after
     * onCreate has rebuilt the helpers.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        imagePicker!!.saveState(outState)
        mediaHelper!!.saveState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        imagePicker!!.restoreState(savedInstanceState)
        mediaHelper!!.restoreState(savedInstanceState)
    }

    companion object {
        @JvmStatic
        fun removeAcademy(activity: AddAcademyActivityKt, academy: Academy) {
            activity.progressDialog = AppUtils.showLoadingDialog(activity, true)
            val call = NorviRex.apiClient.removeAcademy(AppUtils.getAndroidId(activity), NorviRex.getApp().accessToken2, academy.academyId)
            ApiCallManager.enqueue("removeAcademy", call, RemoveAcademyCallback(activity))
        }
    }
}
