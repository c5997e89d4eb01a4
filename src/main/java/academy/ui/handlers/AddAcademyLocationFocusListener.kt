/*
 * When the academy address field gains focus while empty, opens the place picker if fine location
 * is already granted, otherwise asks for fine and coarse location. The picker result and the
 * permission answer both come back to the activity, keyed by its placePickerRequestCode and
 * locationRequestCode.
 */
package academy.ui.handlers

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.norvirex.academy.R
import com.norvirex.academy.activity.AddAcademyActivityKt
import com.norvirex.android.view.EditText
import com.google.android.libraries.places.compat.ui.PlacePicker
import app.common.AppUtils

class AddAcademyLocationFocusListener(private val activity: AddAcademyActivityKt) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus) {
            // A field that already has text never reopens the picker on refocus.
            if (AppUtils.isEmpty(activity.findCachedView<EditText>(R.id.edtAcademyAddress).text.toString())) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                    val intentBuilder = PlacePicker.IntentBuilder()

                    activity.startActivityForResult(
                        intentBuilder.build(activity),
                        activity.placePickerRequestCode
                    )

                } else {
                    // The picker is not opened after the grant from here; the activity's
                    // permission result handler receives locationRequestCode.
                    ActivityCompat.requestPermissions(
                        activity, arrayOf(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        ), activity.locationRequestCode
                    )
                }
            }
        }
    }
}
