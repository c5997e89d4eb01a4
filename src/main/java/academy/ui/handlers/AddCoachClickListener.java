/*
 * Routes clicks on the coach or admin screen by the integer action fixed at construction. Action 0
 * validates the inputs and builds a JSON body from the form fields, the user's country code and
 * the academy id. It then sends the body to one of four endpoints, chosen by isAdmin and by
 * whether the admin or coach already has a positive id. The other actions open a photo picker, a
 * date picker set to the joining date, a delete confirmation for an admin or a coach, or a contact
 * permission request. Each branch casts the host to AddCoachActivityKt.
 */
package academy.ui.handlers;

import android.app.Dialog;
import android.view.View;

import app.common.AppUtils;
import app.common.DateTimePicker;

import com.norvirex.academy.NorviRex;
import com.norvirex.academy.R;
import com.norvirex.academy.activity.AddCoachActivityKt;
import com.norvirex.academy.api.ApiCallManager;
import com.norvirex.academy.model.Academy;
import com.norvirex.academy.model.Admin;
import com.norvirex.academy.model.Coach;
import com.norvirex.academy.model.User;
import com.norvirex.android.view.EditText;
import com.norvirex.android.view.TextView;
import com.google.gson.JsonObject;

import java.util.Date;

import retrofit2.Call;
import com.orhanobut.logger.Logger;

// Click handler for the views of AddCoachActivityKt; the action selects which view was clicked.
public final class AddCoachClickListener implements View.OnClickListener {
    /**
     * Chooses the branch in onClick; 0 to 4 are handled and any other value makes a click throw.
     */
    public final int action;
    /**
     * Cast to AddCoachActivityKt in every branch; a host of another type fails with
     * ClassCastException when clicked.
     */
    public final Object host;

    public AddCoachClickListener(int action, Object host) {
        this.action = action;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                if (((AddCoachActivityKt) this.host).validateInputs(true)) {
                    AddCoachActivityKt activity = (AddCoachActivityKt) this.host;
                    User user = NorviRex.getApp().getUser();
                    StringBuilder sb = new StringBuilder();
                    TextView tvJoinedDate = (TextView) activity.findCachedViewById(R.id.tvJoinedDate);
                    CharSequence joinedDate = tvJoinedDate.getText();
                    // The date text in yyyy-MM-dd form gets a 00:00:00 time appended so it matches
                    // the input pattern, and it is then rewritten to the yyyy-MM-dd'T'HH:mm:ssZ
                    // pattern.
                    String joiningDate = AppUtils.reformatDate(sb.append(joinedDate.toString()).append(" 00:00:00").toString(),
                            "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ssZ");
                    JsonObject request = new JsonObject();
                    // For an existing record with a positive id, the body also gets update_id plus
                    // user_id for an admin or coach_mapping_id for a coach; a new record sends
                    // neither key.
                    if (activity.isAdmin) {
                        Admin admin = activity.admin;
                        if (admin != null) {
                            Integer adminId = admin.getAdminId();
                            if ((adminId != null ? adminId.intValue() : -1) > 0) {
                                Admin current = activity.admin;
                                request.addProperty("update_id", current != null ? current.getAdminId() : null);
                                Admin currentUser = activity.admin;
                                request.addProperty("user_id", currentUser != null ? currentUser.getUserId() : null);
                            }
                        }
                    } else {
                        Coach coach = activity.coach;
                        if (coach != null) {
                            Integer coachId = coach.getCoachId();
                            if ((coachId != null ? coachId.intValue() : -1) > 0) {
                                Coach current = activity.coach;
                                request.addProperty("update_id", current != null ? current.getCoachId() : null);
                                Coach currentMapping = activity.coach;
                                request.addProperty("coach_mapping_id", currentMapping != null ? currentMapping.getCoachMappingId() : null);
                            }
                        }
                    }

                    EditText edtName = (EditText) activity.findCachedViewById(R.id.edtName);
                    request.addProperty("name", String.valueOf(edtName.getText()));
                    String countryCode;
                    // Falls back to "+91" when there is no user or the user has no country code.
                    if (user == null || (countryCode = user.getCountryCode()) == null) {
                        countryCode = "+91";
                    }
                    request.addProperty("country_code", countryCode);
                    EditText edtPhoneNumber = (EditText) activity.findCachedViewById(R.id.edtPhoneNumber);
                    request.addProperty("mobile", String.valueOf(edtPhoneNumber.getText()));
                    Academy academy = activity.academy;
                    // With no academy, Gson's addProperty writes academy_id as JSON null rather
                    // than leaving the key out.
                    request.addProperty("academy_id", academy != null ? academy.getAcademyId() : null);
                    request.addProperty("joining_date", joiningDate);
                    Logger.d("addCoachData request " + request.toString());
                    Dialog progressDialog = AppUtils.showLoadingDialog(activity, true);
                    Admin admin = activity.admin;
                    boolean updateAdmin = false;
                    if (admin != null) {
                        Integer adminId = admin.getAdminId();
                        // A null id counts as -1, so only an admin with an id above zero leads to
                        // the update-member call.
                        updateAdmin = (adminId != null ? adminId.intValue() : -1) > 0;
                    }
                    Call<JsonObject> call;
                    // updateAdmin is tested before isAdmin, so an admin with a positive id selects
                    // updateMemberData even when isAdmin is false; otherwise isAdmin selects
                    // addMemberData.
                    if (updateAdmin) {
                        call = NorviRex.apiClient.updateMemberData(AppUtils.getAndroidId(activity), NorviRex.getApp().getAccessToken(), request);
                    } else if (activity.isAdmin) {
                        call = NorviRex.apiClient.addMemberData(AppUtils.getAndroidId(activity), NorviRex.getApp().getAccessToken(), request);
                    } else {
                        Coach coach = activity.coach;
                        boolean updateCoach = false;
                        if (coach != null) {
                            Integer coachId = coach.getCoachId();
                            // For a coach, an id of 7 selects updateCoachData, while a null coach
                            // or an id of zero or below selects addCoachData.
                            updateCoach = (coachId != null ? coachId.intValue() : -1) > 0;
                        }
                        if (updateCoach) {
                            call = NorviRex.apiClient.updateCoachData(AppUtils.getAndroidId(activity), NorviRex.getApp().getAccessToken(), request);
                        } else {
                            call = NorviRex.apiClient.addCoachData(AppUtils.getAndroidId(activity), NorviRex.getApp().getAccessToken(), request);
                        }
                    }
                    // All four endpoints share the "addCoachData" tag and AddCoachDataCallback, which
                    // receives the activity and the loading dialog.
                    ApiCallManager.enqueue("addCoachData", call, new AddCoachDataCallback(activity, progressDialog));
                }
                break;
            case 1:
                ((AddCoachActivityKt) this.host).showPhotoPicker();
                break;
            case 2:
                {
                    AddCoachActivityKt activity = (AddCoachActivityKt) this.host;
                    TextView tvJoinedDate = (TextView) activity.findCachedViewById(R.id.tvJoinedDate);
                    String joinedDate = tvJoinedDate.getText().toString();
                    // The field's yyyy-MM-dd text is parsed so the picker opens on the date
                    // currently shown; its millisecond value is the last argument to show.
                    Date date = AppUtils.parseDate(joinedDate, "yyyy-MM-dd");
                    DateTimePicker picker = new DateTimePicker(activity);
                    picker.show(activity, "yyyy-MM-dd", 0L, 0L, date.getTime());
                    break;
                }
            case 3:
                {
                    AddCoachActivityKt activity = (AddCoachActivityKt) this.host;
                    // isAdmin chooses both the message and the listener type; the listener gets
                    // the current admin or coach, which may be null.
                    if (activity.isAdmin) {
                        AdminDeleteDialogListener listener = new AdminDeleteDialogListener(activity, activity.admin);
                        AppUtils.showAlertDialog(activity, activity.getString(R.string.delete), activity.getString(R.string.delete_admin_msg),
                                activity.getString(R.string.delete), activity.getString(R.string.btn_cancel), listener, true);
                    } else {
                        CoachDeleteDialogListener listener = new CoachDeleteDialogListener(activity, activity.coach);
                        AppUtils.showAlertDialog(activity, activity.getString(R.string.delete), activity.getString(R.string.delete_coach_msg),
                                activity.getString(R.string.delete), activity.getString(R.string.btn_cancel), listener, true);
                    }
                    break;
                }
            case 4:
                ((AddCoachActivityKt) this.host).requestContactPermission();
                break;
            default:
                // throw null raises a NullPointerException, so an action outside 0 to 4 crashes on
                // click.
                throw null;
        }
    }
}
