/*
 * Routes clicks on the add-student screen to one of seven behaviours, picked by the integer action
 * code given at construction, each run on the target cast to AddStudentActivityKt. Code 1
 * validates the form and sends either an update or an add request through ApiCallManager, and the
 * result goes to AddStudentDataCallback. Codes 3 to 5 open date pickers seeded from the date text
 * views, after first setting the activity's isStartDateNext and isEndDateNext flags so that at
 * most one of them is true. Codes 0, 2 and 6 hand off to the activity's contact permission check,
 * photo picker, or the add-batch screen.
 */
package academy.ui.handlers;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import app.common.AppUtils;
import app.common.DateTimePicker;

import com.norvirex.academy.NorviRex;
import com.norvirex.academy.R;
import com.norvirex.academy.activity.AddBatchActivityKt;
import com.norvirex.academy.activity.AddStudentActivityKt;
import com.norvirex.academy.api.ApiCallManager;
import com.norvirex.android.view.TextView;

import com.google.gson.JsonObject;
import com.tsongkha.spinnerdatepicker.DatePickerDialog;
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder;

import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;

public final class AddStudentClickListener implements View.OnClickListener {
    // Selects which click behaviour this listener performs.
    public final int action;
    /**
     * Object the action runs on; for every code here it must be an AddStudentActivityKt, or the
     * cast in onClick throws ClassCastException.
     */
    public final Object target;

    public AddStudentClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                ((AddStudentActivityKt) this.target).checkContactsPermission();
                return;
            case 1:
                // The request is built and sent only when validateForm(true) returns true;
                // otherwise the click does nothing and no loading dialog appears.
                if (((AddStudentActivityKt) this.target).validateForm(true)) {
                    AddStudentActivityKt addStudentActivityKt = (AddStudentActivityKt) this.target;
                    // The dialog is passed to AddStudentDataCallback, and nothing here dismisses
                    // it.
                    Dialog showLoadingDialog = AppUtils.showLoadingDialog(addStudentActivityKt, true);
                    Boolean isStudentLoaded = addStudentActivityKt.isStudentLoaded;
                    // The same request body from buildStudentRequest goes to updateStudentData
                    // when a student was already loaded, and to addStudentData otherwise; both
                    // calls carry the device's Android id and the second access token.
                    Call<JsonObject> addStudentData = isStudentLoaded.booleanValue() ? NorviRex.apiClient.updateStudentData(AppUtils.getAndroidId(addStudentActivityKt), NorviRex.getInstance().getAccessToken2(), addStudentActivityKt.buildStudentRequest()) : NorviRex.apiClient.addStudentData(AppUtils.getAndroidId(addStudentActivityKt), NorviRex.getInstance().getAccessToken2(), addStudentActivityKt.buildStudentRequest());
                    // Both the add and the update call are queued under the one tag
                    // "addStudentData".
                    ApiCallManager.enqueue("addStudentData", addStudentData, new AddStudentDataCallback(addStudentActivityKt, showLoadingDialog));
                }
                return;
            case 2:
                ((AddStudentActivityKt) this.target).openPhotoPicker();
                return;
            case 3: {
                AddStudentActivityKt addStudentActivityKt = (AddStudentActivityKt) this.target;
                String birthDateText = ((TextView) addStudentActivityKt._$_findCachedViewById(R.id.tvDOB)).getText().toString();
                // Clearing both flags marks this picker as the birth-date one rather than the
                // start or end date.
                addStudentActivityKt.isStartDateNext = false;
                addStudentActivityKt.isEndDateNext = false;
                // Today is formatted as a yyyy-MM-dd string and parsed back; only its year, month
                // and day are read below, as the picker's upper bound.
                String currentDate = AppUtils.getCurrentDate("yyyy-MM-dd");
                Calendar todayCalendar = Calendar.getInstance();
                todayCalendar.setTime(AppUtils.parseDate(currentDate, "yyyy-MM-dd"));
                Date parseDate = AppUtils.parseDate(birthDateText, "yyyy-MM-dd");
                Calendar birthCalendar = Calendar.getInstance();
                // The tvDOB text must be in yyyy-MM-dd form, since its fields become the picker's
                // default date.
                birthCalendar.setTime(AppUtils.parseDate(birthDateText, "yyyy-MM-dd"));
                // The chosen date is delivered to the activity's own dateSetListener, not handled
                // here.
                DatePickerDialog.OnDateSetListener listener = addStudentActivityKt.dateSetListener;
                int year = birthCalendar.get(Calendar.YEAR);
                // Calendar months are zero-based and passed on unchanged, so a birth date on day
                // 17 of the fifth month gives year, 4, 17.
                int month = birthCalendar.get(Calendar.MONTH);
                int day = birthCalendar.get(Calendar.DAY_OF_MONTH);
                int maxYear = todayCalendar.get(Calendar.YEAR);
                int maxMonth = todayCalendar.get(Calendar.MONTH);
                int maxDay = todayCalendar.get(Calendar.DAY_OF_MONTH);
                // Months are zero-based, so the lower bound is 1 February 1900, not 1 January.
                // The upper bound is today, so a future birth date cannot be chosen.
                // build() fails only if today is not after the lower bound. In that case it throws
                // IllegalArgumentException("Max date is not after Min date") instead of showing
                // the picker.
                new SpinnerDatePickerDialogBuilder()
                        .context(addStudentActivityKt)
                        .callback(listener)
                        .spinnerTheme(R.style.NumberPickerStyle)
                        .defaultDate(year, month, day)
                        .minDate(1900, 1, 1)
                        .maxDate(maxYear, maxMonth, maxDay)
                        .showTitle(true)
                        .showDaySpinner(true)
                        .build()
                        .show();
                return;
            }
            case 4: {
                AddStudentActivityKt addStudentActivityKt = (AddStudentActivityKt) this.target;
                String startDateText = ((TextView) addStudentActivityKt._$_findCachedViewById(R.id.tvStartDate)).getText().toString();
                // Start-date picker: only isStartDateNext is set. It passes 0 for both bound
                // arguments and the current start date, in milliseconds, as the initial value.
                addStudentActivityKt.isStartDateNext = true;
                addStudentActivityKt.isEndDateNext = false;
                Date date = AppUtils.parseDate(startDateText, "yyyy-MM-dd");
                DateTimePicker picker = new DateTimePicker(addStudentActivityKt);
                picker.show(addStudentActivityKt, "yyyy-MM-dd", 0, 0, date.getTime());
                return;
            }
            case 5: {
                AddStudentActivityKt addStudentActivityKt = (AddStudentActivityKt) this.target;
                String endDateText = ((TextView) addStudentActivityKt._$_findCachedViewById(R.id.tvEndDate)).getText().toString();
                addStudentActivityKt.isStartDateNext = false;
                addStudentActivityKt.isEndDateNext = true;
                Date date = AppUtils.parseDate(endDateText, "yyyy-MM-dd");
                // The current start date, in milliseconds, fills the third argument that the start
                // picker leaves at 0, which ties the end picker to the start field.
                Date minDate = AppUtils.parseDate(((TextView) addStudentActivityKt._$_findCachedViewById(R.id.tvStartDate)).getText().toString(), "yyyy-MM-dd");
                DateTimePicker picker = new DateTimePicker(addStudentActivityKt);
                long time = minDate.getTime();
                picker.show(addStudentActivityKt, "yyyy-MM-dd", time, 0, date.getTime());
                return;
            }
            case 6:
                // Opens AddBatchActivityKt with the academy details as an extra; the result comes
                // back to the activity under its requestAddBatch code.
                Intent intent = new Intent((AddStudentActivityKt) this.target, AddBatchActivityKt.class);
                intent.putExtra("extraAcademyDetails", ((AddStudentActivityKt) this.target).academy);
                ((AddStudentActivityKt) this.target).startActivityForResult(intent, ((AddStudentActivityKt) this.target).requestAddBatch);
                // The transition is applied right after the activity starts.
                AppUtils.setActivityTransition((AddStudentActivityKt) this.target, true);
                return;
            default:
                // Any code outside 0 to 6 throws a NullPointerException.
                throw null;
        }
    }
}
