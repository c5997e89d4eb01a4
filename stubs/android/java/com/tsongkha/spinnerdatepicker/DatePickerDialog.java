/*
 * Stand-in for SpinnerDatePicker 2.0.x (com.tsongkha.spinnerdatepicker:spinnerdatepicker, not served by any
 * registry). A small stand-in written from this app's callers: only the members the app calls. It is a real
 * date dialog: year/month/day NumberPickers bounded by the min and max dates.
 */
package com.tsongkha.spinnerdatepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.text.DateFormat;
import java.util.Calendar;

public class DatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener, DatePicker.OnDateChangedListener {

    public interface OnDateSetListener {
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    private final DatePicker datePicker;
    private final OnDateSetListener callBack;
    private final boolean isTitleShown;

    DatePickerDialog(Context context, int theme, int spinnerTheme, OnDateSetListener callBack,
                     Calendar defaultDate, Calendar minDate, Calendar maxDate,
                     boolean isDayShown, boolean isTitleShown) {
        super(context, theme);
        this.callBack = callBack;
        this.isTitleShown = isTitleShown;
        setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), this);
        datePicker = new DatePicker(getContext(), spinnerTheme);
        datePicker.init(defaultDate, minDate, maxDate, isDayShown, this);
        setView(datePicker);
        onDateChanged(datePicker);
    }

    @Override
    public void onDateChanged(DatePicker view) {
        if (isTitleShown) {
            Calendar date = Calendar.getInstance();
            date.set(view.getYear(), view.getMonth(), view.getDayOfMonth());
            setTitle(DateFormat.getDateInstance(DateFormat.LONG).format(date.getTime()));
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE && callBack != null) {
            datePicker.clearFocus();
            callBack.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        }
    }
}
