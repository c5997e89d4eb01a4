package app.common;

/**
 * The date/time picker callback under the name AddStudentActivityKt implements; it is a
 * DateTimePicker.PickerCallback, so screens can pass themselves to DateTimePicker.show.
 */
public interface PickerCallback extends DateTimePicker.PickerCallback {
}
