/*
 * Serves every click on the add-academy screen, and an integer action fixed at construction picks
 * the behaviour. Action 0 turns the typed city into activity.cityId by matching it against
 * activity.cities and checks the form fields in order. When all checks pass, it builds a JSON body
 * and sends it to the add or update endpoint with AddAcademyCallback. Actions 1 and 2 set
 * activity.isPickingLogo and then open the photo source dialog. Action 3 asks for delete
 * confirmation through AcademyConfirmListener, and 4 opens the place picker or asks for location
 * permission. The listener keeps no state; everything it reads or writes lives on the activity.
 */
package academy.ui.handlers;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.common.AppUtils;

import com.norvirex.academy.NorviRex;
import com.norvirex.academy.R;
import com.norvirex.academy.activity.AddAcademyActivityKt;
import com.norvirex.academy.api.ApiCallManager;
import com.norvirex.academy.model.Academy;
import com.norvirex.academy.model.City;
import com.norvirex.android.view.EditText;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.ui.PlacePicker;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import retrofit2.Call;
import com.andrognito.flashbar.Flashbar;
import com.orhanobut.logger.Logger;

// Click handler for the views of AddAcademyActivityKt; the action selects which view was clicked.
public final class AddAcademyFormClickListener implements View.OnClickListener {
    /**
     * Fixed for the life of the instance, so one listener always performs the same case of
     * onClick.
     */
    public final int action;
    /**
     * Held as a strong reference, so the activity stays reachable for as long as the view keeps
     * this listener.
     */
    public final Object host;

    /**
     * The action picks the case in onClick, and host is cast to AddAcademyActivityKt inside each
     * case, so a host of another type fails with ClassCastException only when the view is clicked.
     */
    public AddAcademyFormClickListener(int action, Object host) {
        this.action = action;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                {
                    AddAcademyActivityKt activity = (AddAcademyActivityKt) this.host;
                    // Every banner raised by the checks below appears at the bottom of the screen.
                    Flashbar.Gravity position = Flashbar.Gravity.BOTTOM;
                    // Reset before matching so an id found on an earlier click cannot outlive an
                    // edited city. If cities is null or nothing matches, it stays 0 and the form
                    // stops at the city_no_available banner.
                    activity.cityId = 0;
                    ArrayList<City> cities = activity.cities;
                    if (cities != null) {
                        // The first city whose name matches the trimmed field text wins, and later
                        // entries are not checked.
                        for (City city : cities) {
                            // The field is looked up, read and trimmed again on each pass, so
                            // every city is compared against the same current text.
                            AutoCompleteTextView atvCity = (com.norvirex.android.view.AutoCompleteTextView) activity._$_findCachedViewById(R.id.atvCity);
                            String cityText = atvCity.getText().toString();
                            // trim whitespace from both ends
                            int length = cityText.length() - 1;
                            // For empty text, length starts at -1, the loop never runs, and
                            // subSequence(0, 0) gives the empty string.
                            int startIndex = 0;
                            boolean endCursored = false;
                            // Same result as String.trim, dropping chars <= ' ' at both ends. For
                            // "  ab ", startIndex climbs to 2, then length falls from 4 to 3, and
                            // subSequence(2, 4) gives "ab". An all-blank text leaves startIndex
                            // past length, giving the empty string.
                            while (startIndex <= length) {
                                // While endCursored is false, the scan tests the char at
                                // startIndex. Once a non-blank start is found, it tests the char
                                // at length instead, so the start bound settles before the end
                                // bound moves.
                                boolean isBlank = cityText.charAt(endCursored ? length : startIndex) <= ' ';
                                if (!endCursored) {
                                    if (!isBlank) {
                                        endCursored = true;
                                        // continue re-enters the loop with both indexes unchanged,
                                        // now testing the last char.
                                        continue;
                                    }
                                    // Leading blanks only advance startIndex; length is untouched
                                    // until the start is found.
                                    startIndex++;
                                    continue;
                                }
                                if (!isBlank) {
                                    // A non-blank last char ends the scan with both bounds final.
                                    break;
                                }
                                // Each trailing blank pulls the inclusive end back by one.
                                length--;
                            }
                            // length is an inclusive last index, hence length + 1 as the exclusive
                            // end of subSequence.
                            String cityName = cityText.subSequence(startIndex, length + 1).toString();
                            // Case is ignored, so typed text "abc" matches a city named "ABC".
                            if (cityName.equalsIgnoreCase(city.getCityName())) {
                                // The matched city's primary key is what the request later sends
                                // as city_id.
                                activity.cityId = city.getPkCityId();
                                break;
                            }
                        }
                    }

                    // Checks run in a fixed order: name present, trimmed name valid, city text
                    // present, city matched, address present. Only the first failure focuses and
                    // scrolls to its field and shows its banner.
                    AppUtils.hideActivityKeyboard(activity);
                    // Every branch below assigns isFormOk, and only the branch where all fields
                    // pass sets it true.
                    boolean isFormOk;
                    // Presence is judged by AppUtils.hasText on the raw field. Failing it shows
                    // error_enter_name, while a name that is present but rejected shows
                    // error_please_valid_name further down.
                    if (AppUtils.hasText((EditText) activity._$_findCachedViewById(R.id.edtAcademyName))) {
                        EditText edtAcademyName = (EditText) activity._$_findCachedViewById(R.id.edtAcademyName);
                        // String.valueOf turns a null Editable into the text "null" instead of
                        // throwing.
                        String academyName = String.valueOf(edtAcademyName.getText());
                        // trim whitespace from both ends
                        int length = academyName.length() - 1;
                        int startIndex = 0;
                        boolean endCursored = false;
                        while (startIndex <= length) {
                            boolean isBlank = academyName.charAt(endCursored ? length : startIndex) <= ' ';
                            if (!endCursored) {
                                if (!isBlank) {
                                    endCursored = true;
                                    continue;
                                }
                                startIndex++;
                                continue;
                            }
                            if (!isBlank) {
                                break;
                            }
                            length--;
                        }

                        // isValidInput sees the trimmed name, so for input "  Arena " it receives
                        // "Arena".
                        if (AppUtils.isValidInput(academyName.subSequence(startIndex, length + 1).toString())) {
                            AutoCompleteTextView atvCity = (com.norvirex.android.view.AutoCompleteTextView) activity._$_findCachedViewById(R.id.atvCity);
                            // isEmpty is given the raw city text, not the trimmed text used for
                            // matching.
                            if (AppUtils.isEmpty(atvCity.getText().toString())) {
                                ((com.norvirex.android.view.AutoCompleteTextView) activity._$_findCachedViewById(R.id.atvCity)).requestFocus();
                                com.norvirex.android.view.AutoCompleteTextView cityView = (com.norvirex.android.view.AutoCompleteTextView) activity._$_findCachedViewById(R.id.atvCity);
                                // Each failed check repeats the same focus, scroll and banner
                                // steps for its own field and message.
                                activity.scrollToView(cityView);
                                // The banner stays for 3000 ms, and the remaining arguments are
                                // identical in every showBanner call of this method.
                                AppUtils.showBanner(activity, position, 3000L, "", activity.getString(R.string.error_enter_city), 1, true, "", null, "", null);
                                isFormOk = false;
                            } else if (activity.cityId == 0) {
                                ((com.norvirex.android.view.AutoCompleteTextView) activity._$_findCachedViewById(R.id.atvCity)).requestFocus();
                                // Reached when the city field has text but the lookup found no
                                // matching name, leaving cityId at 0.
                                com.norvirex.android.view.AutoCompleteTextView cityView = (com.norvirex.android.view.AutoCompleteTextView) activity._$_findCachedViewById(R.id.atvCity);
                                activity.scrollToView(cityView);
                                AppUtils.showBanner(activity, position, 3000L, "", activity.getString(R.string.city_no_available), 1, true, "", null, "", null);
                                isFormOk = false;
                            } else if (AppUtils.hasText((EditText) activity._$_findCachedViewById(R.id.edtAcademyAddress))) {
                                // The address is only tested for presence; it is neither trimmed
                                // nor validated.
                                isFormOk = true;
                            } else {
                                ((EditText) activity._$_findCachedViewById(R.id.edtAcademyAddress)).requestFocus();
                                EditText edtAcademyAddress = (EditText) activity._$_findCachedViewById(R.id.edtAcademyAddress);
                                activity.scrollToView(edtAcademyAddress);
                                AppUtils.showBanner(activity, position, 3000L, "", activity.getString(R.string.error_enter_address), 1, true, "", null, "", null);
                                isFormOk = false;
                            }
                        } else {
                            ((EditText) activity._$_findCachedViewById(R.id.edtAcademyName)).requestFocus();
                            EditText nameView = (EditText) activity._$_findCachedViewById(R.id.edtAcademyName);
                            activity.scrollToView(nameView);
                            AppUtils.showBanner(activity, position, 3000L, "", activity.getString(R.string.error_please_valid_name), 1, true, "", null, "", null);
                            isFormOk = false;
                        }
                    } else {
                        ((EditText) activity._$_findCachedViewById(R.id.edtAcademyName)).requestFocus();
                        EditText nameView = (EditText) activity._$_findCachedViewById(R.id.edtAcademyName);
                        activity.scrollToView(nameView);
                        AppUtils.showBanner(activity, position, 3000L, "", activity.getString(R.string.error_enter_name), 1, true, "", null, "", null);
                        isFormOk = false;
                    }

                    // The request is built and sent only when every check passed, so a failed
                    // check leaves the banner as the only result of the click.
                    if (isFormOk) {
                        // The body holds update_id when editing, then name, city_id, address,
                        // latitude and longitude.
                        JsonObject request = new JsonObject();
                        Academy academy = activity.academy;
                        if (academy != null) {
                            // getAcademyId gives a boxed Integer, so null is handled before the
                            // comparison.
                            Integer academyId = academy.getAcademyId();
                            // A null academy id counts as -1, so only an id above 0 adds
                            // update_id. The same test below picks the update endpoint over add,
                            // and the two tests must stay in step.
                            if ((academyId != null ? academyId.intValue() : -1) > 0) {
                                Academy current = activity.academy;
                                // The id added is the one just tested above 0, so update_id
                                // carries a positive id.
                                request.addProperty("update_id", current != null ? current.getAcademyId() : null);
                            }
                        }

                        EditText edtAcademyName = (EditText) activity._$_findCachedViewById(R.id.edtAcademyName);
                        // The name goes out as typed, including any blanks that validation trimmed
                        // away.
                        request.addProperty("name", String.valueOf(edtAcademyName.getText()));
                        // cityId cannot be 0 here, because a 0 stops the form at the
                        // city_no_available check.
                        request.addProperty("city_id", activity.cityId);
                        EditText edtAcademyAddress = (EditText) activity._$_findCachedViewById(R.id.edtAcademyAddress);
                        // The address likewise goes out as typed.
                        request.addProperty("address", String.valueOf(edtAcademyAddress.getText()));
                        Place place = activity.selectedPlace;
                        LatLng latLng;
                        Double latitude;
                        // The assignment inside the condition fetches the LatLng once and tests it
                        // for null in the same step.
                        if (place != null && (latLng = place.getLatLng()) != null) {
                            // latLng.latitude is a primitive double, boxed into the Double.
                            latitude = latLng.latitude;
                        } else {
                            latitude = null;
                        }
                        // String.valueOf on a null Double yields the text "null". Without a picked
                        // place, or with a place lacking coordinates, latitude and longitude are
                        // both sent as that text.
                        request.addProperty("latitude", String.valueOf(latitude));
                        // Longitude repeats the latitude lookup with a second read of
                        // selectedPlace.
                        Place place2 = activity.selectedPlace;
                        LatLng latLng2;
                        Double longitude;
                        if (place2 != null && (latLng2 = place2.getLatLng()) != null) {
                            longitude = latLng2.longitude;
                        } else {
                            longitude = null;
                        }
                        request.addProperty("longitude", String.valueOf(longitude));
                        // The whole request body is written to the debug log before the call is
                        // made.
                        Logger.d("addAcademyData request " + request.toString());
                        // The loading dialog is shown before the call is enqueued and is handed
                        // with the activity to AddAcademyCallback for either endpoint.
                        Dialog progressDialog = AppUtils.showLoadingDialog(activity, true);
                        Academy savedAcademy = activity.academy;
                        // update stays false when there is no academy, so a new academy goes to
                        // addAcademyData.
                        boolean update = false;
                        if (savedAcademy != null) {
                            Integer academyId = savedAcademy.getAcademyId();
                            update = (academyId != null ? academyId.intValue() : -1) > 0;
                        }
                        Call<JsonObject> call;
                        if (update) {
                            // Both endpoints take the device's Android id, the stored access token
                            // and the same body.
                            call = NorviRex.apiClient.updateAcademyData(AppUtils.getAndroidId(activity), NorviRex.getApp().getAccessToken(), request);
                        } else {
                            call = NorviRex.apiClient.addAcademyData(AppUtils.getAndroidId(activity), NorviRex.getApp().getAccessToken(), request);
                        }
                        // The call is tagged addAcademyData for both endpoints, and
                        // AddAcademyCallback receives the dialog shown just above.
                        ApiCallManager.enqueue("addAcademyData", call, new AddAcademyCallback(activity, progressDialog));
                    }
                    // break ends case 0 whether or not a request was sent.
                    break;
                }
            case 1:
                {
                    AddAcademyActivityKt activity = (AddAcademyActivityKt) this.host;
                    // Cases 1 and 2 open the same photo source dialog and differ only in the
                    // isPickingLogo value stored first. The activity is passed both as context and
                    // as the second argument.
                    activity.isPickingLogo = true;
                    AppUtils.showImageSourceDialog(activity, activity, false, activity.getString(R.string.title_select_photo));
                    break;
                }
            case 2:
                {
                    AddAcademyActivityKt activity = (AddAcademyActivityKt) this.host;
                    activity.isPickingLogo = false;
                    AppUtils.showImageSourceDialog(activity, activity, false, activity.getString(R.string.title_select_photo));
                    break;
                }
            case 3:
                {
                    AddAcademyActivityKt activity = (AddAcademyActivityKt) this.host;
                    // activity.academy is taken as it is at click time and may be null, which the
                    // null checks in case 0 also allow for.
                    AcademyConfirmListener listener = new AcademyConfirmListener(activity, activity.academy);
                    // The title, message and both button labels come from string resources, and a
                    // press on either button goes to AcademyConfirmListener.
                    AppUtils.showAlertDialog(activity, activity.getString(R.string.remove_academy), activity.getString(R.string.delete_academy_msg), activity.getString(R.string.delete), activity.getString(R.string.btn_cancel), listener, true);
                    break;
                }
            case 4:
                {
                    AddAcademyActivityKt activity = (AddAcademyActivityKt) this.host;
                    EditText edtAddress = (EditText) activity._$_findCachedViewById(R.id.edtAcademyAddress);
                    // The place picker is offered only while the address field is empty; with an
                    // address already typed, the click does nothing.
                    if (AppUtils.isEmpty(String.valueOf(edtAddress.getText()))) {
                        // Only fine location is tested here, so holding coarse location alone
                        // still leads to the permission request.
                        if (ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                            PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
                            // PlacePicker.IntentBuilder.build declares checked Play services
                            // exceptions. rethrow lets them leave onClick, which cannot declare
                            // them, without wrapping.
                            try {
                                // The picker's result returns to the activity under
                                // placePickerRequestCode.
                                activity.startActivityForResult(builder.build(activity), activity.placePickerRequestCode);
                            } catch (Throwable thrown) {
                                throw rethrow(thrown);
                            }
                        } else {
                            // Both location permissions are requested together. The answer arrives
                            // in the activity's onRequestPermissionsResult under
                            // locationRequestCode, and the picker is not opened from here.
                            ActivityCompat.requestPermissions(activity, new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}, activity.locationRequestCode);
                        }
                    }
                    break;
                }
            default:
                // Any action outside 0 to 4 throws NullPointerException.
                throw null;
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // original throwable of any type is thrown as is. The RuntimeException return type only
        // lets callers write throw rethrow(...); the method never returns.
        throw (T) thrown;
    }
}
