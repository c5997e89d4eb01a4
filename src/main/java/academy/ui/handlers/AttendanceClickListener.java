/*
 * Handles taps on a coach list screen: each listener carries an action number from 0 to 5 and a
 * CoachListFragment target, and onClick picks one branch by that number. Depending on the branch,
 * it opens the add-student or add-batch screen for a result, sends the day's coach attendance to
 * the server, toggles selection of all coaches, opens a date picker, or starts a phone dial. Every
 * branch reads and writes the fragment's own fields and cached views (academy, batch, coaches,
 * adapter, allSelected, tvDate, tvCount), so the fragment must have its views created before a
 * click arrives.
 */
package academy.ui.handlers;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import app.academy.adapter.PersonAdapter;
import app.academy.students.CoachAttendanceCallback;
import app.academy.students.CoachListFragment;
import app.common.AppUtils;
import app.common.DateTimePicker;

import com.norvirex.academy.NorviRex;
import com.norvirex.academy.R;
import com.norvirex.academy.activity.AddBatchActivityKt;
import com.norvirex.academy.activity.AddStudentActivityKt;
import com.norvirex.academy.api.ApiCallManager;
import com.norvirex.academy.api.NorviRexClient;
import com.norvirex.academy.model.Academy;
import com.norvirex.academy.model.Batch;
import com.norvirex.academy.model.Coach;
import com.norvirex.android.view.TextView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.orhanobut.logger.Logger;

import java.util.Date;
import java.util.List;
import java.util.Objects;

public final class AttendanceClickListener implements View.OnClickListener {

    /**
     * Chosen at construction and never changed, so one listener instance always runs the same
     * branch.
     */
    public final int action;
    /**
     * Held as a plain Object and cast to CoachListFragment again on every use.
     */
    public final Object target;

    @Override
    public final void onClick(View view) {

        Intent intent;
        // Actions 0 to 5 select what is done. Any other action throws NullPointerException.
        switch (this.action) {
            // Opens add-student with the academy and the batch. The result returns under
            // refreshRequestCode, the same as the non-attendance path of action 1.
            case 0:

                intent = new Intent(((CoachListFragment) this.target).getActivity(), AddStudentActivityKt.class);
                intent.putExtra("extraAcademyDetails", ((CoachListFragment) this.target).academy);
                intent.putExtra("extraBatchDetails", ((CoachListFragment) this.target).batch);
                ((CoachListFragment) this.target).startActivityForResult(intent, ((CoachListFragment) this.target).refreshRequestCode);
                AppUtils.setActivityTransition(((CoachListFragment) this.target).getActivity(), true);
                return;
            // Either submits attendance or falls back to add-student, depending on the fragment's
            // isAttendanceFlow flag; a null flag throws before either path runs.
            case 1:
                Boolean bool = ((CoachListFragment) this.target).isAttendanceFlow;
                if (bool == null) {
                    throw null;
                } else if (bool) {

                    CoachListFragment coachListFragment = (CoachListFragment) this.target;
                    if (coachListFragment == null) {
                        throw null;
                    }

                    NorviRex instance = NorviRex.getApp();
                    Objects.requireNonNull(instance, "NorviRex.getApp()");
                    instance.getCurrentUser();
                    // The loading dialog is created before the request and handed to
                    // CoachAttendanceCallback together with the fragment.
                    Dialog dialog = AppUtils.showLoadingDialog(coachListFragment.getActivity(), true);
                    NorviRexClient apiClient = NorviRex.apiClient;
                    String androidId = AppUtils.getAndroidId(coachListFragment.getActivity());
                    NorviRex app = NorviRex.getApp();
                    Objects.requireNonNull(app, "NorviRex.getApp()");
                    String accessToken = app.getAccessToken();
                    // Gets one JSON object per coach, in the order of the coaches list.
                    JsonArray requestBody = new JsonArray();
                    StringBuilder builder = new StringBuilder();
                    // The date sent is taken from the text shown in tvDate, not from a stored
                    // value, so it reflects whatever the date picker of action 4 last set.
                    TextView dateView = (TextView) coachListFragment.findCachedView(R.id.tvDate);
                    Objects.requireNonNull(dateView, "tvDate");
                    CharSequence text = dateView.getText();
                    if (text == null) {
                        throw null;
                    }
                    // The dd/MM/yyyy text gets a midnight time appended so it matches the input
                    // pattern, then is rewritten as yyyy-MM-dd'T'HH:mm:ssZ for the request.
                    String attendanceDate = AppUtils.formatDate(builder.append(text.toString()).append(" 00:00:00").toString(),
                            "dd/MM/yyyy HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ssZ");
                    // With no coaches the loop and logging are skipped, but the request below is
                    // still enqueued with an empty array.
                    if (!coachListFragment.coaches.isEmpty()) {
                        int size = coachListFragment.coaches.size();
                        for (int i = 0; i < size; i++) {
                            Object item = coachListFragment.coaches.get(i);
                            // A null entry in the coaches list stops the whole submission with
                            // NullPointerException before anything is sent.
                            Objects.requireNonNull(item, "coachList[i]");
                            Coach coach = (Coach) item;
                            JsonObject coachEntry = new JsonObject();
                            Academy academy = coachListFragment.academy;
                            // academy_id is written as JSON null when the fragment has no academy.
                            coachEntry.addProperty("academy_id", academy != null ? academy.getAcademyId() : null);
                            coachEntry.addProperty("coach_id", coach.getCoachId());
                            coachEntry.addProperty("attendance_date", attendanceDate);
                            Integer present = coach.isPresent();
                            // A coach whose presence is unset aborts the submission instead of
                            // being sent without is_present.
                            if (present == null) {
                                throw null;
                            }
                            coachEntry.addProperty("is_present", present);
                            Batch batch = coachListFragment.batch;
                            if (batch != null) {
                                Integer batchId = batch.getBatchId();
                                // A null batch id maps to -1, so batch_id is added only for a
                                // positive id: an id of 7 is sent, while 0 or null leaves the key
                                // out.
                                if ((batchId != null ? batchId.intValue() : -1) > 0) {
                                    Batch currentBatch = coachListFragment.batch;
                                    coachEntry.addProperty("batch_id", currentBatch != null ? currentBatch.getBatchId() : null);
                                }
                            }
                            requestBody.add(coachEntry);
                        }
                        Logger.d("coachAttendance request " + requestBody.toString());
                    }
                    // The call is queued under the tag "coachAttendance"; the response is handled
                    // by CoachAttendanceCallback, not here.
                    ApiCallManager.enqueue("coachAttendance", apiClient.coachAttendance(androidId, accessToken, requestBody),
                            new CoachAttendanceCallback(coachListFragment, dialog));
                    return;
                } else {
                    // Outside the attendance flow the same tap opens add-student exactly as action
                    // 0 does.
                    intent = new Intent(((CoachListFragment) this.target).getActivity(), AddStudentActivityKt.class);
                    intent.putExtra("extraAcademyDetails", ((CoachListFragment) this.target).academy);
                    intent.putExtra("extraBatchDetails", ((CoachListFragment) this.target).batch);
                    ((CoachListFragment) this.target).startActivityForResult(intent, ((CoachListFragment) this.target).refreshRequestCode);
                    AppUtils.setActivityTransition(((CoachListFragment) this.target).getActivity(), true);
                    return;
                }
            // Opens add-batch with both academy and batch, but waits for its result under
            // deleteRequestCode instead of refreshRequestCode.
            case 2:
                intent = new Intent(((CoachListFragment) this.target).getActivity(), AddBatchActivityKt.class);
                intent.putExtra("extraAcademyDetails", ((CoachListFragment) this.target).academy);
                intent.putExtra("extraBatchDetails", ((CoachListFragment) this.target).batch);
                ((CoachListFragment) this.target).startActivityForResult(intent, ((CoachListFragment) this.target).deleteRequestCode);
                AppUtils.setActivityTransition(((CoachListFragment) this.target).getActivity(), true);
                return;
            // Toggles between selecting and clearing all coaches, with allSelected holding the
            // current state between taps.
            case 3:
                CoachListFragment coachListFragment = (CoachListFragment) this.target;
                String viewName = "tvSelectAll";
                String emptyText = "";
                // Already all selected: clear the flag, relabel to "select all" and deselect every
                // row.
                if (coachListFragment.allSelected) {

                    coachListFragment = (CoachListFragment) this.target;
                    coachListFragment.allSelected = false;
                    TextView selectAllView = (TextView) coachListFragment.findCachedView(R.id.tvSelectAll);
                    Objects.requireNonNull(selectAllView, viewName);
                    selectAllView.setText(((CoachListFragment) this.target).getString(R.string.select_all));
                    PersonAdapter personAdapter = ((CoachListFragment) this.target).adapter;
                    if (personAdapter != null) {
                        personAdapter.deselectAll();
                    }
                    TextView countView = (TextView) ((CoachListFragment) this.target).findCachedView(R.id.tvCount);
                    Objects.requireNonNull(countView, "tvCount");
                    List<Coach> coaches = ((CoachListFragment) this.target).coaches;
                    // Shows "(selected/total)", for example "(2/5)" when two of five coaches are
                    // selected; a null or empty list shows the empty string. The count is taken
                    // after the adapter call, so it reflects the new selection.
                    countView.setText(!(coaches == null || coaches.isEmpty() ? true : false) ? "(" + String.valueOf(CoachListFragment.countSelected((CoachListFragment) this.target)) + "/" + ((CoachListFragment) this.target).coaches.size() + ")" : emptyText);
                    return;
                }
                // Not all selected yet: relabel to "unselect all", set the flag and select every
                // row.
                TextView selectAllView = (TextView) coachListFragment.findCachedView(R.id.tvSelectAll);
                Objects.requireNonNull(selectAllView, viewName);
                selectAllView.setText(((CoachListFragment) this.target).getString(R.string.unselect_all));
                coachListFragment = (CoachListFragment) this.target;
                coachListFragment.allSelected = true;
                PersonAdapter personAdapter = ((CoachListFragment) this.target).adapter;
                if (personAdapter != null) {
                    personAdapter.selectAll();
                }
                // btnDone is made visible only on this path; clearing the selection above leaves
                // its visibility unchanged.
                Button button = (com.norvirex.android.view.Button) ((CoachListFragment) this.target).findCachedView(R.id.btnDone);
                Objects.requireNonNull(button, "btnDone");
                button.setVisibility(View.VISIBLE);
                TextView countView = (TextView) ((CoachListFragment) this.target).findCachedView(R.id.tvCount);
                Objects.requireNonNull(countView, "tvCount");
                List<Coach> coaches = ((CoachListFragment) this.target).coaches;
                countView.setText(!(coaches == null || coaches.isEmpty() ? true : false) ? "(" + String.valueOf(CoachListFragment.countSelected((CoachListFragment) this.target)) + "/" + ((CoachListFragment) this.target).coaches.size() + ")" : emptyText);
                return;
            // Opens a date picker seeded with the date currently shown in tvDate.
            case 4:
                TextView dateView = (TextView) ((CoachListFragment) this.target).findCachedView(R.id.tvDate);
                Objects.requireNonNull(dateView, "tvDate");
                String dateText = dateView.getText().toString();
                if (dateText == null) {
                    throw null;
                }
                Date date = AppUtils.parseDate(dateText, "dd/MM/yyyy");
                // Today is formatted and parsed back with the day-only pattern so its time part is
                // dropped, matching the midnight value parsed from tvDate.
                Date today = AppUtils.parseDate(AppUtils.getCurrentDate("dd/MM/yyyy"), "dd/MM/yyyy");
                DateTimePicker dateTimePicker = new DateTimePicker(((CoachListFragment) this.target).getActivity());
                Objects.requireNonNull(today, "currentDate");
                long time = today.getTime();
                Objects.requireNonNull(date, "date");
                // The fragment itself is passed to show, together with 0L, today's millis and the
                // shown date's millis in that order.
                dateTimePicker.show((CoachListFragment) this.target, "dd/MM/yyyy", 0L, time, date.getTime());
                return;
            case 5:
                try {
                    // Builds a DIAL intent for the number in the cric_contact string, which opens
                    // the dialer without placing the call.
                    Intent dialIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + ((CoachListFragment) this.target).getString(R.string.cric_contact)));
                    dialIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ((CoachListFragment) this.target).startActivity(dialIntent);
                    return;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    AppUtils.showToast(((CoachListFragment) this.target).getActivity(), ((CoachListFragment) this.target).getString(R.string.error_device_not_supported), 1, true);
                    return;
                }
            // Any action outside 0 to 5 reaches this branch.
            default:
                throw null;
        }

    }

    /**
     * target must be a CoachListFragment, because every branch casts it.
     */
    public AttendanceClickListener(int action, Object target) {
        this.action = action;

        this.target = target;
    }
}
