/*
 * Handles the server's reply to saving an academy. On error it closes the progress dialog, shows
 * the message as a toast and stops. On success it copies the typed name, address and city into the
 * activity's academy, or builds a new one from them and the returned id. It then either finishes
 * with a result when no image path is set, or starts one media upload (the logo first, otherwise
 * the cover) for that academy id.
 */
package academy.ui.handlers

import android.app.Dialog
import android.text.TextUtils
import com.norvirex.academy.R
import com.norvirex.academy.activity.AddAcademyActivityKt
import com.norvirex.academy.api.CallbackAdapter
import com.norvirex.academy.api.response.BaseResponse
import com.norvirex.academy.api.response.ErrorResponse
import com.norvirex.academy.model.Academy
import com.norvirex.android.view.AutoCompleteTextView
import com.norvirex.android.view.EditText
import app.common.AppUtils
import com.orhanobut.logger.Logger

class AddAcademyCallback : CallbackAdapter {
    /**
     * Nullable only because of the secondary constructor; it is set once there and never cleared.
     */
    private var activity: AddAcademyActivityKt? = null
    private var progressDialog: Dialog? = null

    constructor(activity: AddAcademyActivityKt, progressDialog: Dialog){
        this.activity = activity
        this.progressDialog = progressDialog
    }


    override fun onApiResponse(error: ErrorResponse?, apiResponse: BaseResponse?) {
        // Dismissed before the error check so the dialog closes on both the error and the success
        // path.
        AppUtils.dismissDialog(progressDialog)
        if (error != null) {
            Logger.d("addAcademyData err " + error.message)
            AppUtils.showToast(activity, error.message, 1, false)

            return
        }

        // An existing academy takes the name, address and city from the fields, so the academy handed
        // back holds what was saved even though it is not rebuilt below.
        activity?.academy?.name = activity?.findCachedView<EditText>(R.id.edtAcademyName)?.text.toString()
        activity?.academy?.address = activity?.findCachedView<EditText>(R.id.edtAcademyAddress)?.text.toString()
        activity?.academy?.cityName = activity?.findCachedView<AutoCompleteTextView>(R.id.atvCity)?.text.toString()
        // When error is null the response is assumed present; a null response throws here.
        val jsonObject = apiResponse!!.jsonObject

        Logger.d("addAcademyData Response $jsonObject")
        // optInt yields 0 when "id" is missing or not numeric, so a new academy can end up with id
        // 0.
        val academyId = jsonObject.optInt("id")
        if (activity?.academy == null) {



            var academyName = activity?.findCachedView<EditText>(R.id.edtAcademyName)?.text.toString()
            var address = activity?.findCachedView<EditText>(R.id.edtAcademyAddress)?.text.toString()
            var city = activity?.findCachedView<AutoCompleteTextView>(R.id.atvCity)?.text.toString()

            val academy =  Academy(
                academyId,
                academyName,
                address,
                city
            )


            activity?.academy = academy
        }
        // After the block above the academy exists, so -1 appears only when the activity or its id
        // is null.
        val academyIdForImageUpload = activity?.academy?.academyId?:-1

        //save other data
        if (TextUtils.isEmpty(activity?.mediaPath) && TextUtils.isEmpty(activity?.coverPath)) {
            activity?.setAcademyResult(false)
        } else if (!TextUtils.isEmpty(activity?.mediaPath) && activity?.isLogoEnabled == true) {
            //call upload academy logo api
            Logger.d("Inside Logo Path${activity?.mediaPath}")
            // The logo wins when both paths are set: only one upload starts here. A logo path with
            // isLogoEnabled false falls through to the cover check, and if the cover flag is also
            // off, no branch runs and no result is set.
            activity?.mediaPath?.let {
                activity?.uploadMedia(
                    academyIdForImageUpload,
                    it,
                    "ACADEMY_APP"
                )
            }
        } else if (!TextUtils.isEmpty(activity?.coverPath) && activity?.shouldUploadCover == true) {
            Logger.d("Inside Cover Path${activity?.coverPath}")
            // Same id as the logo upload; only the tag differs.
            activity?.coverPath?.let {
                activity?.uploadMedia(
                    academyIdForImageUpload,
                    it,
                    "ACADEMY_APP_COVER"
                )
            }
        }
    }
}
