/*
 * Shows Android date and time picker dialogs as dialog fragments and reports each pick as a
 * formatted string through a PickerCallback. State is shared through static fields: show,
 * setPickerCallback and setTimeFormat store the callback and formats, and the nested
 * DatePickerFragment and TimePickerFragment read them back in onDateSet and onTimeSet. Bounds and
 * start values reach the nested fragments as Bundle arguments. A combined path keeps the date in
 * the static year, month and day and formats it together with the time, but every assignment to
 * combinedMode in this class sets it to false.
 */
package app.common;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

public class DateTimePicker extends DialogFragment {

    public interface PickerCallback{
        void onDateTimeSelected(String dateTime);
        void onDateSelected(String date);
        void onTimeSelected(String time);
    }

    /**
     * These static fields are shared by all instances and by both nested fragments, so a later
     * show or pick overwrites the callback and formats of an earlier one.
     */
    public static PickerCallback callback;
    public static String dateFormat;
    public static String timeFormat;
    public static String outputFormat;
    /**
     * When true, a picked date is stored rather than reported and is merged with the next picked
     * time.
     */
    public static boolean combinedMode;
    public static int year;
    public static int month;
    public static int day;
    /**
     * Set only by the one-argument constructor and read by show and showTimePickerDialog.
     */
    public static Activity activity;

    // Used as a dialog fragment (shown with show(FragmentManager, String)): the date dialog of
    // onCreateDialog, reported as yyyy-MM-dd to the host activity, which must be a PickerCallback.
    public long initTime;
    /**
     * Read only by this class's own onCreateDialog; 0 or less means no bound.
     */
    public long minDate;
    public long maxDate;
    public String datePickerTitle;

    public DateTimePicker() {
    }

    public DateTimePicker(Activity activity) {
        // The activity is stored statically. show() casts it to AppCompatActivity for the
        // fragment manager, so it must be an AppCompatActivity.
        DateTimePicker.activity = activity;
    }

    /**
     * All three longs are in millis. A 0 for minDate or maxDate leaves that side unbounded, and a
     * 0 initialDate opens on today.
     */
    public void show(PickerCallback callback, String dateFormat, long minDate, long maxDate, long initialDate) {
        DateTimePicker.callback = callback;
        DateTimePicker.dateFormat = dateFormat;
        // Makes onDateSet report the date straight away instead of keeping it for a later time
        // pick.
        combinedMode = false;
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        Bundle bundle = new Bundle();
        // These key names must match the ones DatePickerFragment.onCreateDialog reads.
        bundle.putLong("extra_min_date", minDate);
        bundle.putLong("extra_max_date", maxDate);
        bundle.putLong("extra_init_date", initialDate);
        datePickerFragment.setArguments(bundle);
        datePickerFragment.show(((AppCompatActivity) DateTimePicker.activity).getSupportFragmentManager(), "Date Picker");
    }

    /**
     * Date only: the two flags bound the pick to today or earlier (isMaxToday) and today or later
     * (isMinToday); the dialog opens on today. isCombined is not supported (no caller sets it).
     */
    public static void pickDate(Activity activity, PickerCallback callback, String dateFormat, boolean isMinToday, boolean isMaxToday, boolean isCombined) {
        long now = System.currentTimeMillis();
        // For example, isMinToday true and isMaxToday false give minDate now and maxDate 0, so
        // only today and later can be picked.
        new DateTimePicker(activity).show(callback, dateFormat, isMinToday ? now : 0, isMaxToday ? now : 0, now);
    }

    /**
     * In millis; 0 makes the time dialog open on the current time.
     */
    public void setInitTime(long initTime) {
        this.initTime = initTime;
    }

    public void setPickerCallback(PickerCallback callback) {
        DateTimePicker.callback = callback;
    }

    /**
     * Must be set before a time is picked, because onTimeSet builds a SimpleDateFormat from it.
     */
    public void setTimeFormat(String timeFormat) {
        DateTimePicker.timeFormat = timeFormat;
    }

    /**
     * Opens the time dialog on initTime (now when 0); the pick is reported through onTimeSelected
     * in timeFormat.
     */
    public void showTimePickerDialog() {
        combinedMode = false;
        TimePickerFragment timePickerFragment = new TimePickerFragment();
        Bundle bundle = new Bundle();
        // TimePickerFragment reads this back under the same key.
        bundle.putLong("extra_init_time", initTime);
        timePickerFragment.setArguments(bundle);
        // The static activity must have been set earlier through the DateTimePicker(Activity)
        // constructor.
        timePickerFragment.show(((AppCompatActivity) DateTimePicker.activity).getSupportFragmentManager(), "Time Picker");
    }

    public void setDatePickerSetTitle(String title) {
        // Used only by this class's onCreateDialog; DatePickerFragment shows no title.
        datePickerTitle = title;
    }

    public long getMaxDate() {
        return maxDate;
    }

    public void setMaxDate(long maxDate) {
        this.maxDate = maxDate;
    }

    /**
     * initDate is in yyyy-MM-dd ("" opens on today); minDate is in millis, 0 or less for no bound.
     */
    public void setParams(String initDate, long minDate) {
        this.initTime = AppUtils.isEmpty(initDate) ? 0 : AppUtils.parseDate(initDate, "yyyy-MM-dd").getTime();
        this.minDate = minDate;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast throws ClassCastException if the host activity does not implement
        // PickerCallback.
        callback = (PickerCallback) getActivity();
        // This overwrites the static format, so any other open picker also reports in yyyy-MM-dd
        // afterwards.
        dateFormat = "yyyy-MM-dd";
        combinedMode = false;
        Calendar calendar = Calendar.getInstance();
        if (initTime > 0) {
            calendar.setTimeInMillis(initTime);
        }
        // DatePickerFragment.onDateSet reads only the static fields set above
        DatePickerDialog picker = new DatePickerDialog(getActivity(), new DatePickerFragment(),
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        if (minDate > 0) {
            picker.getDatePicker().setMinDate(minDate);
        }
        if (maxDate > 0) {
            picker.getDatePicker().setMaxDate(maxDate);
        }
        if (datePickerTitle != null) {
            picker.setTitle(datePickerTitle);
        }
        return picker;
    }

    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // getArguments must be non-null here, so the fragment has to be created through show,
            // which sets the Bundle.
            long minDate = getArguments().getLong("extra_min_date", 0);
            long maxDate = getArguments().getLong("extra_max_date", 0);
            long initDate = getArguments().getLong("extra_init_date", 0);
            Calendar calendar = Calendar.getInstance();
            if(initDate > 0){
                calendar.setTimeInMillis(initDate);
            }
            // Calendar.MONTH is zero-based, as DatePickerDialog expects, so no adjustment is
            // needed.
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog picker = new DatePickerDialog(getActivity(), this, year, month, day);
            if(minDate > 0){
                picker.getDatePicker().setMinDate(minDate);
            }
            if(maxDate > 0){
                picker.getDatePicker().setMaxDate(maxDate);
            }
            return picker;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            outputFormat = dateFormat;
            Calendar calendar = Calendar.getInstance();
            // The calendar starts at now, so only the date is replaced and the time of day stays
            // current; this does not show in date-only formats.
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            if (combinedMode) {
                //if combined mode, save date for the combined date and time result
                DateTimePicker.year = year;
                DateTimePicker.month = month;
                DateTimePicker.day = dayOfMonth;
            } else {
                //if not combined mode, send selected date to callback
                if (!AppUtils.isEmpty(dateFormat)) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
                    String formattedText = simpleDateFormat.format(calendar.getTime());
                    // A null callback skips the report without error.
                    if (callback != null) {
                        callback.onDateSelected(formattedText);
                    }
                }
            }
        }
    }

    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Calendar calendar = Calendar.getInstance();
            // An argument of 0 means no start time was given, so the dialog opens on the current
            // hour and minute.
            long initTime = getArguments().getLong("extra_init_time", 0);
            if(initTime > 0){
                calendar.setTimeInMillis(initTime);
            }
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            // The false argument shows a 12-hour clock with AM/PM.
            return new TimePickerDialog(getActivity(), this, hour, minute, false);
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            Calendar calendar = Calendar.getInstance();
            // In the non-combined path the date part stays today, which only matters if timeFormat
            // includes date fields.
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            if (combinedMode) {
                //if combined mode, merge date and time format, set date and time and send to callback
                outputFormat = String.format("%s %s", dateFormat, timeFormat);
                // Uses the date that onDateSet saved in the static fields; seconds stay at the
                // current value.
                calendar.set(year, month, day, hourOfDay, minute);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(outputFormat);
                String formattedText = simpleDateFormat.format(calendar.getTime());
                // Unlike onDateSet there is no null check here, so a null callback throws
                // NullPointerException.
                callback.onDateTimeSelected(formattedText);
            } else {
                //if not combined mode, send selected time to callback
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(timeFormat);
                String formattedText = simpleDateFormat.format(calendar.getTime());
                callback.onTimeSelected(formattedText);
            }
        }
    }
}
