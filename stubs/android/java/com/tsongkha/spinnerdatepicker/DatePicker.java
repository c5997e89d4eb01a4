/*
 * Stand-in for SpinnerDatePicker 2.0.x (com.tsongkha.spinnerdatepicker:spinnerdatepicker, not served by any
 * registry). A small stand-in written from this app's callers: only the members the app calls. It is a real
 * date dialog: year/month/day NumberPickers bounded by the min and max dates.
 */
package com.tsongkha.spinnerdatepicker;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;

public class DatePicker extends LinearLayout {

    interface OnDateChangedListener {
        void onDateChanged(DatePicker view);
    }

    private final NumberPicker daySpinner;
    private final NumberPicker monthSpinner;
    private final NumberPicker yearSpinner;
    private final String[] monthNames = new DateFormatSymbols().getShortMonths();
    private final Calendar current = Calendar.getInstance();
    private final Calendar minDate = Calendar.getInstance();
    private final Calendar maxDate = Calendar.getInstance();
    private OnDateChangedListener onDateChangedListener;

    DatePicker(Context context, int spinnerTheme) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        Context themed = spinnerTheme != 0 ? new ContextThemeWrapper(context, spinnerTheme) : context;
        daySpinner = new NumberPicker(themed);
        monthSpinner = new NumberPicker(themed);
        yearSpinner = new NumberPicker(themed);
        NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Calendar date = (Calendar) current.clone();
                if (picker == daySpinner) {
                    date.set(Calendar.DAY_OF_MONTH, newVal);
                } else if (picker == monthSpinner) {
                    date.set(Calendar.DAY_OF_MONTH, 1);
                    date.set(Calendar.MONTH, newVal);
                    date.set(Calendar.DAY_OF_MONTH, Math.min(current.get(Calendar.DAY_OF_MONTH),
                            date.getActualMaximum(Calendar.DAY_OF_MONTH)));
                } else {
                    date.set(Calendar.DAY_OF_MONTH, 1);
                    date.set(Calendar.YEAR, newVal);
                    date.set(Calendar.DAY_OF_MONTH, Math.min(current.get(Calendar.DAY_OF_MONTH),
                            date.getActualMaximum(Calendar.DAY_OF_MONTH)));
                }
                setDate(date);
                if (onDateChangedListener != null) {
                    onDateChangedListener.onDateChanged(DatePicker.this);
                }
            }
        };
        daySpinner.setOnValueChangedListener(listener);
        monthSpinner.setOnValueChangedListener(listener);
        yearSpinner.setOnValueChangedListener(listener);
        for (char field : android.text.format.DateFormat.getDateFormatOrder(context)) {
            NumberPicker spinner = field == 'd' ? daySpinner : field == 'M' ? monthSpinner : yearSpinner;
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            int margin = Math.round(8 * context.getResources().getDisplayMetrics().density);
            params.leftMargin = margin;
            params.rightMargin = margin;
            addView(spinner, params);
        }
    }

    void init(Calendar defaultDate, Calendar min, Calendar max, boolean isDayShown, OnDateChangedListener listener) {
        minDate.setTimeInMillis(min.getTimeInMillis());
        maxDate.setTimeInMillis(max.getTimeInMillis());
        daySpinner.setVisibility(isDayShown ? View.VISIBLE : View.GONE);
        onDateChangedListener = listener;
        setDate(defaultDate);
    }

    private void setDate(Calendar date) {
        current.setTimeInMillis(date.getTimeInMillis());
        if (current.before(minDate)) {
            current.setTimeInMillis(minDate.getTimeInMillis());
        } else if (current.after(maxDate)) {
            current.setTimeInMillis(maxDate.getTimeInMillis());
        }
        int year = current.get(Calendar.YEAR);
        int month = current.get(Calendar.MONTH);
        boolean minYear = year == minDate.get(Calendar.YEAR);
        boolean maxYear = year == maxDate.get(Calendar.YEAR);
        boolean minMonth = minYear && month == minDate.get(Calendar.MONTH);
        boolean maxMonth = maxYear && month == maxDate.get(Calendar.MONTH);

        yearSpinner.setMinValue(minDate.get(Calendar.YEAR));
        yearSpinner.setMaxValue(maxDate.get(Calendar.YEAR));
        yearSpinner.setWrapSelectorWheel(false);

        monthSpinner.setDisplayedValues(null);
        monthSpinner.setMinValue(minYear ? minDate.get(Calendar.MONTH) : 0);
        monthSpinner.setMaxValue(maxYear ? maxDate.get(Calendar.MONTH) : 11);
        monthSpinner.setDisplayedValues(Arrays.copyOfRange(monthNames,
                monthSpinner.getMinValue(), monthSpinner.getMaxValue() + 1));
        monthSpinner.setWrapSelectorWheel(!minYear && !maxYear);

        daySpinner.setMinValue(minMonth ? minDate.get(Calendar.DAY_OF_MONTH) : 1);
        daySpinner.setMaxValue(maxMonth ? maxDate.get(Calendar.DAY_OF_MONTH)
                : current.getActualMaximum(Calendar.DAY_OF_MONTH));
        daySpinner.setWrapSelectorWheel(!minMonth && !maxMonth);

        yearSpinner.setValue(year);
        monthSpinner.setValue(month);
        daySpinner.setValue(current.get(Calendar.DAY_OF_MONTH));
    }

    public int getYear() {
        return current.get(Calendar.YEAR);
    }

    public int getMonth() {
        return current.get(Calendar.MONTH);
    }

    public int getDayOfMonth() {
        return current.get(Calendar.DAY_OF_MONTH);
    }
}
