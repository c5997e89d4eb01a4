/*
 * Handles clicks on the attendance history screen for four action codes, each run on the target
 * cast to AttendanceHistoryActivityKt. Codes 0 and 1 open date pickers for the start and end
 * fields, first setting isStartDatePending or isEndDatePending so that exactly one is true. Both
 * pickers take today as their upper bound, and the end picker also takes the current start date as
 * its lower bound. Codes 2 and 3 do the same thing: they open AddBatchActivityKt for a result
 * under activityRequestCode.
 */
package academy.ui.handlers;

import android.content.Intent;
import android.view.View;

import app.common.AppUtils;
import app.common.DateTimePicker;

import com.norvirex.academy.R;
import com.norvirex.academy.activity.AddBatchActivityKt;
import com.norvirex.academy.activity.AttendanceHistoryActivityKt;
import com.norvirex.android.view.TextView;

import java.util.Date;

public final class AttendanceHistoryClickListener implements View.OnClickListener {
    // Selects which click behaviour this listener performs.
    public final int action;
    /**
     * Object the action runs on; it must be an AttendanceHistoryActivityKt for every code.
     */
    public final Object target;

    public AttendanceHistoryClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        if (action == 0) {
            AttendanceHistoryActivityKt attendanceHistoryActivityKt = (AttendanceHistoryActivityKt) this.target;
            String startDateText = ((TextView) attendanceHistoryActivityKt._$_findCachedViewById(R.id.tvStartDate)).getText().toString();
            attendanceHistoryActivityKt.isStartDatePending = true;
            attendanceHistoryActivityKt.isEndDatePending = false;
            Date date = AppUtils.parseDate(startDateText, "yyyy-MM-dd");
            // Today is turned into a yyyy-MM-dd string and parsed back, so only the date part
            // reaches the picker as its upper bound.
            Date maxDate = AppUtils.parseDate(AppUtils.getCurrentDate("yyyy-MM-dd"), "yyyy-MM-dd");
            DateTimePicker picker = new DateTimePicker(attendanceHistoryActivityKt);
            long time = maxDate.getTime();
            // Start picker: no lower bound (0), today as the upper bound, and the current start
            // date as the initial value.
            picker.show(attendanceHistoryActivityKt, "yyyy-MM-dd", 0, time, date.getTime());
        } else if (action == 1) {
            AttendanceHistoryActivityKt attendanceHistoryActivityKt = (AttendanceHistoryActivityKt) this.target;
            String endDateText = ((TextView) attendanceHistoryActivityKt._$_findCachedViewById(R.id.tvEndDate)).getText().toString();
            attendanceHistoryActivityKt.isStartDatePending = false;
            attendanceHistoryActivityKt.isEndDatePending = true;
            Date date = AppUtils.parseDate(endDateText, "yyyy-MM-dd");
            // The start field's current text is read again here, so the end picker's lower bound
            // always follows the latest chosen start date.
            Date minDate = AppUtils.parseDate(((TextView) attendanceHistoryActivityKt._$_findCachedViewById(R.id.tvStartDate)).getText().toString(), "yyyy-MM-dd");
            Date maxDate = AppUtils.parseDate(AppUtils.getCurrentDate("yyyy-MM-dd"), "yyyy-MM-dd");
            DateTimePicker picker = new DateTimePicker(attendanceHistoryActivityKt);
            long minTime = minDate.getTime();
            long maxTime = maxDate.getTime();
            // Both bounds and the initial value are passed in milliseconds, all parsed from
            // yyyy-MM-dd text.
            picker.show(attendanceHistoryActivityKt, "yyyy-MM-dd", minTime, maxTime, date.getTime());
        } else if (action == 2) {
            // Opens the add-batch screen with the academy details; the result is returned to the
            // activity under activityRequestCode.
            Intent intent = new Intent((AttendanceHistoryActivityKt) this.target, AddBatchActivityKt.class);
            intent.putExtra("extraAcademyDetails", ((AttendanceHistoryActivityKt) this.target).academy);
            ((AttendanceHistoryActivityKt) this.target).startActivityForResult(intent, ((AttendanceHistoryActivityKt) this.target).activityRequestCode);
            AppUtils.setActivityTransition((AttendanceHistoryActivityKt) this.target, true);
        } else if (action == 3) {
            Intent intent = new Intent((AttendanceHistoryActivityKt) this.target, AddBatchActivityKt.class);
            intent.putExtra("extraAcademyDetails", ((AttendanceHistoryActivityKt) this.target).academy);
            ((AttendanceHistoryActivityKt) this.target).startActivityForResult(intent, ((AttendanceHistoryActivityKt) this.target).activityRequestCode);
            AppUtils.setActivityTransition((AttendanceHistoryActivityKt) this.target, true);
        } else {
            // Any code other than 0 to 3 throws a NullPointerException.
            throw null;
        }
    }
}
