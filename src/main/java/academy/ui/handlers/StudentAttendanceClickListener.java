/*
 * Handles the student list fragment's clicks, with the action chosen by mode. Mode 0, and mode 1
 * outside the attendance flow, open AddStudentActivityKt. Mode 1 inside the attendance flow turns
 * each student into a JSON attendance entry and enqueues the studentAttendance API call. Mode 2
 * opens AddBatchActivityKt. Mode 3 toggles select-all through the adapter and refreshes the
 * present count. Mode 4 opens a date picker and mode 5 opens the dialer. Every branch reads or
 * writes the fragment's own fields, such as academy, batch, students, adapter and allSelected, so
 * the target must be a StudentListFragment.
 */
package academy.ui.handlers;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.norvirex.academy.NorviRex;
import com.norvirex.academy.R;
import com.norvirex.academy.activity.AddBatchActivityKt;
import com.norvirex.academy.activity.AddStudentActivityKt;
import com.norvirex.academy.api.ApiCallManager;
import com.norvirex.academy.api.NorviRexClient;
import com.norvirex.academy.model.Academy;
import com.norvirex.academy.model.Batch;
import com.norvirex.academy.model.Student;
import com.norvirex.android.view.TextView;

import java.util.Date;

import app.academy.adapter.PersonAdapter;
import app.academy.students.StudentAttendanceCallback;
import app.academy.students.StudentListFragment;
import app.common.AppUtils;
import app.common.DateTimePicker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.orhanobut.logger.Logger;

public final class StudentAttendanceClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        if (mode == 0) {
            Intent addStudent = new Intent(((StudentListFragment) this.target).getActivity(), AddStudentActivityKt.class);
            addStudent.putExtra("extraAcademyDetails", ((StudentListFragment) this.target).academy);
            addStudent.putExtra("extraBatchDetails", ((StudentListFragment) this.target).batch);
            StudentListFragment studentListFragment = (StudentListFragment) this.target;
            // The result returns under the fragment's refreshRequestCode. The intent is built from
            // the host activity but started through the fragment, so the fragment receives the
            // result.
            studentListFragment.startActivityForResult(addStudent, studentListFragment.refreshRequestCode);
            AppUtils.setActivityTransition(((StudentListFragment) this.target).getActivity(), true);
        } else if (mode == 1) {
            // isAttendanceFlow is a boxed Boolean. Null aborts the click with a
            // NullPointerException before any branch is taken.
            Boolean bool = ((StudentListFragment) this.target).isAttendanceFlow;
            if (bool == null) {
                throw null;
            } else if (bool.booleanValue()) {
                StudentListFragment studentListFragment2 = (StudentListFragment) this.target;
                if (studentListFragment2 != null) {
                    NorviRex app = NorviRex.getInstance();
                    app.getUser();
                    // The loading dialog is shown before the request is built and is handed to
                    // StudentAttendanceCallback together with the fragment.
                    Dialog progressDialog = AppUtils.showLoadingDialog(studentListFragment2.getActivity(), true);
                    NorviRexClient norviRexClient = NorviRex.apiClient;
                    String androidId = AppUtils.getAndroidId(studentListFragment2.getActivity());
                    NorviRex app2 = NorviRex.getInstance();
                    String accessToken2 = app2.getAccessToken2();
                    JsonArray jsArray = new JsonArray();
                    StringBuilder sb = new StringBuilder();
                    TextView tvDate = (TextView) studentListFragment2.findCachedView(R.id.tvDate);
                    CharSequence text = tvDate.getText();
                    if (text != null) {
                        // The displayed dd/MM/yyyy text gets " 00:00:00" appended and is
                        // reformatted to yyyy-MM-dd'T'HH:mm:ssZ. The result is midnight of the
                        // chosen day with a zone offset, and every entry in the request shares
                        // that value.
                        String strAttendanceDate = AppUtils.changeDateFormat(sb.append(text.toString()).append(" 00:00:00").toString(), "dd/MM/yyyy HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ssZ");
                        // With no students the loop and the log are skipped, but an empty array is
                        // still sent below.
                        if (!studentListFragment2.students.isEmpty()) {
                            int size = studentListFragment2.students.size();
                            for (int i = 0; i < size; i++) {
                                Student student = studentListFragment2.students.get(i);
                                JsonObject jsObjStudent = new JsonObject();
                                Academy academy = studentListFragment2.academy;

                                // With no academy, Gson stores academy_id as a JSON null rather
                                // than leaving the key out.
                                jsObjStudent.addProperty("academy_id", academy != null ? academy.getAcademyId() : null);
                                jsObjStudent.addProperty("student_id", student.getStudentId());
                                jsObjStudent.addProperty("attendance_date", strAttendanceDate);
                                Integer isPresent = student.isPresent();
                                // Every student must have a presence value. A single null aborts
                                // the whole submission with a NullPointerException, after the
                                // loading dialog is shown but before anything is enqueued.
                                if (isPresent != null) {
                                    jsObjStudent.addProperty("is_present", isPresent);
                                    Batch batch = studentListFragment2.batch;
                                    if (batch != null) {
                                        Integer batchId = batch.getBatchId();
                                        // A missing id becomes -1. Since only ids above zero are
                                        // sent, a batch id that is null, 0 or negative leaves
                                        // batch_id out of that entry.
                                        int id = batchId != null ? batchId.intValue() : -1;

                                        if (id > 0) {
                                            Batch batch2 = studentListFragment2.batch;
                                            jsObjStudent.addProperty("batch_id", batch2 != null ? batch2.getBatchId() : null);
                                        }
                                    }
                                    // The student object is appended to the array.
                                    jsArray.add(jsObjStudent);
                                } else {
                                    throw null;
                                }
                            }
                            Logger.d("studentAttendance request " + jsArray.toString());
                        }
                        // The device's Android ID and the access token travel with the array, and
                        // the call is tagged "studentAttendance" in ApiCallManager.
                        ApiCallManager.enqueue("studentAttendance", norviRexClient.studentAttendance(androidId, accessToken2, jsArray), new StudentAttendanceCallback(studentListFragment2, progressDialog));
                        return;
                    }
                    // A null tvDate text also throws, and it does so after the loading dialog is
                    // already showing.
                    throw null;
                }
                throw null;
            } else {
                // Outside the attendance flow, mode 1 behaves exactly like mode 0.
                Intent addStudent2 = new Intent(((StudentListFragment) this.target).getActivity(), AddStudentActivityKt.class);
                addStudent2.putExtra("extraAcademyDetails", ((StudentListFragment) this.target).academy);
                addStudent2.putExtra("extraBatchDetails", ((StudentListFragment) this.target).batch);
                StudentListFragment studentListFragment3 = (StudentListFragment) this.target;
                studentListFragment3.startActivityForResult(addStudent2, studentListFragment3.refreshRequestCode);
                AppUtils.setActivityTransition(((StudentListFragment) this.target).getActivity(), true);
            }
        } else if (mode == 2) {
            Intent addBatchIntent = new Intent(((StudentListFragment) this.target).getActivity(), AddBatchActivityKt.class);
            addBatchIntent.putExtra("extraAcademyDetails", ((StudentListFragment) this.target).academy);
            addBatchIntent.putExtra("extraBatchDetails", ((StudentListFragment) this.target).batch);
            StudentListFragment studentListFragment4 = (StudentListFragment) this.target;
            // The batch result comes back under batchRequestCode, separate from the refresh code
            // used for students.
            studentListFragment4.startActivityForResult(addBatchIntent, studentListFragment4.batchRequestCode);
            AppUtils.setActivityTransition(((StudentListFragment) this.target).getActivity(), true);
        } else if (mode == 3) {
            // Mode 3 toggles on allSelected. The flag and the label change even when the adapter
            // is null and no rows are actually selected.
            if (((StudentListFragment) this.target).allSelected) {
                StudentListFragment studentListFragment5 = (StudentListFragment) this.target;
                studentListFragment5.allSelected = false;
                TextView tvSelectAll = (TextView) studentListFragment5.findCachedView(R.id.tvSelectAll);
                tvSelectAll.setText(((StudentListFragment) this.target).getString(R.string.select_all));
                PersonAdapter personAdapter = ((StudentListFragment) this.target).adapter;
                if (personAdapter != null) {
                    personAdapter.deselectAll();
                }
                TextView tvCount = (TextView) ((StudentListFragment) this.target).findCachedView(R.id.tvCount);
                boolean exist = true;
                // exist stays true, leaving the count blank, when students is null or empty. The
                // && short-circuits, so size() is never called on null.
                if (((StudentListFragment) this.target).students != null && !((StudentListFragment) this.target).students.isEmpty()) {
                    exist = false;
                }
                // The count reads "(present/total)". For example, 3 present out of 10 students
                // gives "(3/10)".
                tvCount.setText(!exist ? "(" + StudentListFragment.countPresent((StudentListFragment) this.target) + "/" + ((StudentListFragment) this.target).students.size() + ")" : "");
                return;
            }
            TextView tvSelectAll2 = (TextView) ((StudentListFragment) this.target).findCachedView(R.id.tvSelectAll);
            tvSelectAll2.setText(((StudentListFragment) this.target).getString(R.string.unselect_all));
            StudentListFragment studentListFragment6 = (StudentListFragment) this.target;
            studentListFragment6.allSelected = true;
            PersonAdapter personAdapter2 = studentListFragment6.adapter;
            if (personAdapter2 != null) {
                personAdapter2.selectAll();
            }
            // Only selecting all makes btnDone visible. Deselecting leaves its
            // visibility as it was.
            Button btn = (com.norvirex.android.view.Button) ((StudentListFragment) this.target).findCachedView(R.id.btnDone);
            btn.setVisibility(View.VISIBLE);
            TextView tvCount2 = (TextView) ((StudentListFragment) this.target).findCachedView(R.id.tvCount);
            boolean exist2 = true;
            if (((StudentListFragment) this.target).students != null && !((StudentListFragment) this.target).students.isEmpty()) {
                exist2 = false;
            }
            // The count is recomputed after selectAll with the same "(present/total)" format, or
            // left blank when there are no students.
            tvCount2.setText(!exist2 ? "(" + StudentListFragment.countPresent((StudentListFragment) this.target) + "/" + ((StudentListFragment) this.target).students.size() + ")" : "");
        } else if (mode == 4) {
            StudentListFragment studentListFragment7 = (StudentListFragment) this.target;
            TextView tvDate2 = (TextView) studentListFragment7.findCachedView(R.id.tvDate);
            String txtDate = tvDate2.getText().toString();
            // tvDate must hold dd/MM/yyyy text. parseDate is given that pattern and its result is
            // dereferenced below.
            Date dateFromString = AppUtils.parseDate(txtDate, "dd/MM/yyyy");
            // Formatting the current date to dd/MM/yyyy and parsing it back drops the time of day,
            // so currentTime is today's midnight.
            Date todayDate = AppUtils.parseDate(AppUtils.getCurrentDate("dd/MM/yyyy"), "dd/MM/yyyy");
            DateTimePicker dateTimePicker = new DateTimePicker(studentListFragment7.getActivity());
            long currentTime = todayDate.getTime();

            // The fragment is passed as the first argument. The last two arguments are today's
            // midnight and the date currently shown in tvDate, both in milliseconds.
            dateTimePicker.show(studentListFragment7, "dd/MM/yyyy", 0, currentTime, dateFromString.getTime());

            return;
        } else if (mode == 5) {
            // ACTION_DIAL only fills in the dialer with the number from the cric_contact string;
            // it does not place the call.
            try {
                ((StudentListFragment) this.target).startActivity(new Intent("android.intent.action.DIAL", Uri.parse("tel:" + ((StudentListFragment) this.target).getString(R.string.cric_contact))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure to start the dialer, such as a device with no dialer app, is caught
                // here and shown as a toast instead of crashing.
                AppUtils.showToast(((StudentListFragment) this.target).getActivity(), ((StudentListFragment) this.target).getString(R.string.error_device_not_supported), 1, true);
            }
        } else {
            // Modes above 5 or below 0 raise a NullPointerException by throwing null.
            throw null;
        }
    }

    public StudentAttendanceClickListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }
}
