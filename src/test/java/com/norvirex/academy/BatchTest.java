/*
 * Robolectric tests of an academy's batch screens, run against BackendStub. Each test gets a fresh
 * stub, a signed-in user, an academy and two coaches, with the batches guide marked as already
 * seen. Data is seeded through the app's API client, and the screens are built one at a time with
 * Robolectric. When a screen starts another for a result, the test builds that activity from the
 * started intent and hands its result back with receiveResult. Assertions check both the screen's
 * adapters and what the stub stored, through getBatchDetails and getBatchList.
 */
package com.norvirex.academy;

import static com.norvirex.academy.BackendTestSupport.addAcademy;
import static com.norvirex.academy.BackendTestSupport.center;
import static com.norvirex.academy.BackendTestSupport.confirm;
import static com.norvirex.academy.BackendTestSupport.data;
import static com.norvirex.academy.BackendTestSupport.settle;
import static com.norvirex.academy.BackendTestSupport.shows;
import static com.norvirex.academy.BackendTestSupport.tap;
import static com.norvirex.academy.BackendTestSupport.textOf;
import static com.norvirex.academy.BackendTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norvirex.academy.activity.AddBatchActivityKt;
import com.norvirex.academy.activity.AddCoachActivityKt;
import com.norvirex.academy.activity.AddGroupActivityKt;
import com.norvirex.academy.activity.AddStudentActivityKt;
import com.norvirex.academy.activity.BatchWiseStudentsActivityKt;
import com.norvirex.academy.activity.BatchesActivityKt;
import com.norvirex.academy.activity.StudentProfileActivityKt;
import com.norvirex.academy.model.AdapterInterface;
import com.norvirex.academy.model.Academy;
import com.norvirex.academy.model.Batch;
import com.norvirex.academy.model.FilterModel;
import com.norvirex.android.chips.ChipsView;
import com.norvirex.android.chips.views.ChipsEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.academy.students.StudentListFragment;
import app.common.PreferenceStore;
import stub.backend.BackendStub;

/** Batches and groups of an academy: list, add, coaches, groups, edit/remove, the students of a batch. */
@RunWith(RobolectricTestRunner.class)
public class BatchTest {
    /**
     * Started again for every test in setUp and stopped in stopBackend.
     */
    private BackendStub backend;
    /**
     * Access token of the signed-in user. Every direct API call passes it with device id
     * "device-1".
     */
    private String token;
    private Academy academy;
    /**
     * Id of the first coach added in setUp. It is the one the typed prefix "rav" finds in the
     * coach field.
     */
    private int ravi;
    /**
     * Id of the second coach added in setUp, found by typing "mee".
     */
    private int meena;

    @Before
    public void setUp() throws Exception {
        backend = BackendTestSupport.startBackend();
        token = BackendTestSupport.signIn(backend, "Asha", "9876500001");
        academy = addAcademy(backend, token);
        ravi = addCoach("Ravi Kumar", "9000000001");
        meena = addCoach("Meena Das", "9000000002");
        // the batches guide was seen before (the list test clears this)
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).putValue("pref_kay_add_student_help", true);
    }

    @After
    public void stopBackend() {
        // Stopping frees BASE_URL's port for the next test's stub.
        backend.stop();
    }

    @Test
    public void listShowsTheBatchesTheGuideOnceAndTheEmptyStateOnRefresh() throws Exception {
        PreferenceStore prefs = PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
        // Marked unseen so this test can check that the guide shows and marks itself seen.
        prefs.putValue("pref_kay_add_student_help", false);
        // Coaches go in as comma-separated ids, for example "3,4".
        int morning = addBatch("Morning", "06:30", "08:00", ravi + "," + meena, null);
        BatchesActivityKt list = openList();
        assertEquals(Arrays.asList("Morning"), titles(list));
        assertFalse(list.findViewById(R.id.viewEmpty).isShown());

        // The guide appears only after a delay, so one second of looper time passes before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNotNull(list.getShowCaseView().getParent());
        assertTrue(prefs.getBoolean("pref_kay_add_student_help", false));

        // The batch is removed through the API without the screen knowing, so only onRefresh can
        // bring in the empty state.
        data(NorviRex.apiClient.removeBatch("device-1", token, morning));
        list.onRefresh();
        waitFor(() -> list.findViewById(R.id.viewEmpty).isShown());
        // The empty view shows the empty_batch_msg string.
        assertEquals(list.getString(R.string.empty_batch_msg), textOf(list, R.id.tvEmptyViewTitle));
    }

    // The list left before it arrives shows when the user comes back.
    @Test
    public void theListLeftBeforeItArrivesShowsOnReturn() throws Exception {
        addBatch("Morning", "06:30", "08:00", ravi + "," + meena, null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BatchesActivityKt.class).putExtra("extraAcademyDetails", academy);
        BatchesActivityKt list = Robolectric.buildActivity(BatchesActivityKt.class, intent)
                .create().start().resume().pause().stop().restart().resume().get();
        waitFor(() -> list.getAdapter() != null);
        assertEquals(Arrays.asList("Morning"), titles(list));
    }

    @Test
    public void aBatchWithTwoCoachesIsAddedAndListed() throws Exception {
        BatchesActivityKt list = openList();
        list.findViewById(R.id.btnEmptyViewAction).performClick();
        // The same started intent is later passed to receiveResult, so the list can match the
        // reply to its request.
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        AddBatchActivityKt form = openForm(started.intent);
        ((EditText) form.findViewById(R.id.edtName)).setText("Morning");
        pickTime(form, R.id.tvStartTime, 6, 30);
        pickTime(form, R.id.tvEndTime, 8, 0);
        pickCoach(form, "rav");
        pickCoach(form, "mee");
        // save clicks Done, waits for the form to finish, returns its result and waits out the
        // list's reload.
        save(list, started.intent, form);

        assertEquals(Arrays.asList("Morning"), titles(list));
        // After a save, the only row in the adapter is the new batch.
        JsonObject details = details(list.getAdapter().getData().get(0).getBatchId());
        // The stub stores times with seconds: the picked 6:30 comes back as "06:30:00".
        assertEquals("06:30:00", details.get("from_timing").getAsString());
        assertEquals("08:00:00", details.get("to_timing").getAsString());
        // Coaches come back in the order they were picked.
        assertEquals(Arrays.asList("Ravi Kumar", "Meena Das"), names(details.getAsJsonArray("coaches")));
    }

    @Test
    public void aCoachAddedFromTheBatchFormBecomesASuggestion() throws Exception {
        AddBatchActivityKt form = openForm(new Intent(RuntimeEnvironment.getApplication(), AddBatchActivityKt.class)
                .putExtra("extraAcademyDetails", academy));
        form.findViewById(R.id.tvAddNewCoach).performClick();
        ShadowActivity.IntentForResult coachForm = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(AddCoachActivityKt.class.getName(), coachForm.intent.getComponent().getClassName());
        // The coach form gets the same academy through the extraAcademyDetails extra.
        assertEquals(academy.getAcademyId(), ((Academy) coachForm.intent.getParcelableExtra("extraAcademyDetails")).getAcademyId());

        // what the coach form saves before it returns
        addCoach("Arjun Rao", "9000000003");
        // The form reloads its coaches when the coach form returns, and installs a new adapter.
        // Keeping the old one lets the wait below detect that.
        Object before = ((ChipsView) form.findViewById(R.id.chipsInput)).getEditText().getAdapter();
        shadowOf(form).receiveResult(coachForm.intent, Activity.RESULT_OK, null);
        // Waits for a new adapter object, not for a change of count.
        waitFor(() -> ((ChipsView) form.findViewById(R.id.chipsInput)).getEditText().getAdapter() != before);
        pickCoach(form, "arj");
        assertEquals("Arjun Rao", ((ChipsView) form.findViewById(R.id.chipsInput)).getChips().get(0).getInfo().getLabel());
    }

    @Test
    public void groupsAreAddedEditedAndRemovedAndSavedWithTheBatch() throws Exception {
        BatchesActivityKt list = openList();
        list.findViewById(R.id.btnEmptyViewAction).performClick();
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        AddBatchActivityKt form = openForm(started.intent);
        ((EditText) form.findViewById(R.id.edtName)).setText("Evening");
        pickTime(form, R.id.tvStartTime, 17, 0);
        pickTime(form, R.id.tvEndTime, 18, 0);
        // The first group is added with tvAddGroup. Once a group exists, later ones use
        // tvAddNewGroup.
        addGroup(form, form.findViewById(R.id.tvAddGroup), "Juniors", "rav");
        // With a group present, the group section shows and the batch-level coach section hides.
        assertTrue(form.findViewById(R.id.lnrGroupView).isShown());
        assertFalse(form.findViewById(R.id.lnrCoachView).isShown());
        addGroup(form, form.findViewById(R.id.tvAddNewGroup), "Seniors", "mee");
        addGroup(form, form.findViewById(R.id.tvAddNewGroup), "Extra", "rav");

        RecyclerView groups = form.findViewById(R.id.rvGroups);
        settle();
        // Row 0 is the first group added. Its edit icon opens the group form filled in.
        tap(groups, groups.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivEdit));
        Intent edit = shadowOf(form).getNextStartedActivityForResult().intent;
        AddGroupActivityKt group = Robolectric.buildActivity(AddGroupActivityKt.class, edit).setup().get();
        assertEquals("Juniors", ((EditText) group.findViewById(R.id.edtName)).getText().toString());
        // The group form shows the group's one coach as one chip.
        assertEquals(1, ((ChipsView) group.findViewById(R.id.chipsInput)).getChips().size());
        ((EditText) group.findViewById(R.id.edtName)).setText("Under 12");
        group.findViewById(R.id.btnDone).performClick();
        // The edited group goes back as the group form's result intent.
        shadowOf(form).receiveResult(edit, Activity.RESULT_OK, shadowOf(group).getResultIntent());
        settle();
        // Row 2 is the third group added, removed after confirm, so two groups remain.
        tap(groups, groups.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ivDelete));
        confirm();
        assertEquals(2, form.getGroupAdapter().getItemCount());
        save(list, started.intent, form);

        assertEquals(Arrays.asList("Evening"), titles(list));
        // batch_group keeps form order: the renamed first group, then the second.
        JsonArray saved = details(list.getAdapter().getData().get(0).getBatchId()).getAsJsonArray("batch_group");
        assertEquals(2, saved.size());
        assertEquals("Under 12", saved.get(0).getAsJsonObject().get("group_name").getAsString());
        assertEquals(Arrays.asList("Ravi Kumar"), names(saved.get(0).getAsJsonObject().getAsJsonArray("coaches")));
        assertEquals("Seniors", saved.get(1).getAsJsonObject().get("group_name").getAsString());
        assertEquals(Arrays.asList("Meena Das"), names(saved.get(1).getAsJsonObject().getAsJsonArray("coaches")));
    }

    @Test
    public void aBatchIsEditedFromItsTileAndRemovedFromTheFormAndFromItsTile() throws Exception {
        addBatch("Morning", "06:30", "08:00", ravi + "," + meena, null);
        addBatch("Evening", "17:00", "18:00", String.valueOf(ravi), null);
        addBatch("Weekend", "09:00", "11:00", String.valueOf(meena), null);
        BatchesActivityKt list = openList();
        RecyclerView grid = list.findViewById(R.id.rvList);

        // The grid keeps insertion order, so row 0 is the first batch added.
        tap(grid, grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivEdit));
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        AddBatchActivityKt form = openForm(started.intent);
        // The times fill only after the batch details load. An empty start time means they have
        // not arrived yet.
        waitFor(() -> textOf(form, R.id.tvStartTime).length() > 0);
        assertEquals(form.getString(R.string.title_update_batch), form.getSupportActionBar().getTitle().toString());
        assertEquals("Morning", textOf(form, R.id.edtName));
        // Times show as HH:mm, without the seconds the stub stores.
        assertEquals("08:00", textOf(form, R.id.tvEndTime));
        assertEquals(2, ((ChipsView) form.findViewById(R.id.chipsInput)).getChips().size());
        ((EditText) form.findViewById(R.id.edtName)).setText("Early Morning");
        pickTime(form, R.id.tvEndTime, 9, 0);
        save(list, started.intent, form);
        // The rename keeps the batch in place, ahead of the other two.
        assertEquals(Arrays.asList("Early Morning", "Evening", "Weekend"), titles(list));
        assertEquals("09:00:00", details(list.getAdapter().getData().get(0).getBatchId()).get("to_timing").getAsString());

        tap(grid, grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivEdit));
        started = shadowOf(list).getNextStartedActivityForResult();
        AddBatchActivityKt evening = openForm(started.intent);
        // Removing from the form finishes it with isDelete set in its result, instead of a saved
        // batch.
        evening.findViewById(R.id.btnRemove).performClick();
        confirm();
        waitFor(evening::isFinishing);
        assertTrue(shadowOf(evening).getResultIntent().getBooleanExtra("isDelete", false));
        returnTo(list, started.intent, evening);
        assertEquals(Arrays.asList("Early Morning", "Weekend"), titles(list));

        // After the earlier removal, row 1 is the third batch added, removed here from its tile.
        tap(grid, grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivDelete));
        confirm();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // The removal message names the batch, and it shows on the list's window.
        assertTrue(shows(list.getWindow().getDecorView(), "Weekend removed"));
        // The stub confirms that only one batch is left.
        assertEquals(1, data(NorviRex.apiClient.getBatchList("device-1", token, academy.getAcademyId())).getAsJsonArray().size());
    }

    @Test
    public void theStudentsOfABatchAreSearchedRemovedFilteredAndOpened() throws Exception {
        JsonArray groupsBody = new JsonArray();
        groupsBody.add(group("Juniors", ravi));
        groupsBody.add(group("Seniors", meena));
        // Coaches are given only per group, so the batch-level coach string is empty.
        int evening = addBatch("Evening", "17:00", "18:00", "", groupsBody);
        JsonArray groups = details(evening).getAsJsonArray("batch_group");
        // Students refer to a group by its batch_group_mapping_id, not by its name.
        int juniors = groups.get(0).getAsJsonObject().get("batch_group_mapping_id").getAsInt();
        int seniors = groups.get(1).getAsJsonObject().get("batch_group_mapping_id").getAsInt();
        addStudent("Anil Kumar", "9100000001", evening, juniors);
        addStudent("Bina Shah", "9100000002", evening, juniors);
        addStudent("Chetan Rao", "9100000003", evening, seniors);
        addStudent("Divya Nair", "9100000004", evening, seniors);

        BatchesActivityKt list = openList();
        RecyclerView grid = list.findViewById(R.id.rvList);
        // Tapping the title, not the edit icon, opens the students of the batch.
        tap(grid, grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvTitle));
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        BatchWiseStudentsActivityKt screen = Robolectric.buildActivity(BatchWiseStudentsActivityKt.class, intent).setup().get();
        // The student list fragment needs 600 ms of looper time to attach and start loading.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        StudentListFragment students = (StudentListFragment) screen.getSupportFragmentManager().getFragments().get(0);
        waitFor(() -> students.adapter != null);
        settle();
        assertEquals("Evening", screen.getSupportActionBar().getTitle().toString());
        assertEquals(Arrays.asList("Anil Kumar", "Bina Shah", "Chetan Rao", "Divya Nair"), names(students));

        EditText search = screen.findViewById(R.id.edtSearch);
        // The filter ignores case: "sha" matches only the student whose surname starts with "Sha".
        search.setText("sha");
        assertEquals(Arrays.asList("Bina Shah"), names(students));
        // Clearing the search brings back all four students.
        screen.findViewById(R.id.imgClear).performClick();
        assertEquals(4, names(students).size());
        settle();

        RecyclerView rows = screen.findViewById(R.id.rvList);
        // A long press on row 0 starts selection, and the tap on row 2 adds to it. Deleting then
        // removes the first and third students.
        longPress(rows, rows.findViewHolderForAdapterPosition(0).itemView);
        tap(rows, rows.findViewHolderForAdapterPosition(2).itemView);
        settle();
        assertTrue(menu(screen).findItem(R.id.action_delete).isVisible());
        shadowOf(screen).clickMenuItem(R.id.action_delete);
        confirm();
        waitFor(() -> names(students).size() == 2);
        assertEquals(Arrays.asList("Bina Shah", "Divya Nair"), names(students));

        settle();
        screen.findViewById(R.id.rtlFilter).performClick();
        // peek leaves the intent queued, so the get on the next line still finds it.
        waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        Intent filter = shadowOf(screen).getNextStartedActivityForResult().intent;
        ArrayList<FilterModel> groupFilters = filter.getParcelableArrayListExtra("extraGroupsDetails");
        ArrayList<FilterModel> coachFilters = filter.getParcelableArrayListExtra("extraCoachDetails");
        // The filter screen gets both groups (the first is checked here) and the two coaches.
        assertEquals("Juniors", groupFilters.get(0).getName());
        assertEquals(2, coachFilters.size());
        // Checking the first group leaves only its remaining student, because the other one was
        // deleted.
        groupFilters.get(0).setCheck(true);
        shadowOf(screen).receiveResult(filter, Activity.RESULT_OK, new Intent()
                .putParcelableArrayListExtra("extraGroupsDetails", groupFilters)
                .putParcelableArrayListExtra("extraCoachDetails", coachFilters));
        waitFor(() -> names(students).size() == 1);
        assertEquals(Arrays.asList("Bina Shah"), names(students));

        settle();
        // With a single row left, row 0 is that student, whose tap opens the profile.
        tap(rows, rows.findViewHolderForAdapterPosition(0).itemView);
        Intent profile = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(StudentProfileActivityKt.class.getName(), profile.getComponent().getClassName());
        // On this screen btnDone opens the student form with this batch already set.
        screen.findViewById(R.id.btnDone).performClick();
        Intent add = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(AddStudentActivityKt.class.getName(), add.getComponent().getClassName());
        assertEquals(evening, (int) ((Batch) add.getParcelableExtra("extraBatchDetails")).getBatchId());
    }

    @Test
    public void aBatchWithoutNameOrEndingBeforeItStartsIsNotSaved() throws Exception {
        AddBatchActivityKt form = openForm(new Intent(RuntimeEnvironment.getApplication(), AddBatchActivityKt.class)
                .putExtra("extraAcademyDetails", academy));
        pickCoach(form, "rav");
        pickTime(form, R.id.tvStartTime, 18, 0);
        // The end time is set before the start time, for the second check.
        pickTime(form, R.id.tvEndTime, 17, 0);
        // The name is checked first, so the time error shows only after a name is entered.
        form.findViewById(R.id.btnDone).performClick();
        assertTrue(shows(form.getWindow().getDecorView(), form.getString(R.string.error_enter_name)));

        ((EditText) form.findViewById(R.id.edtName)).setText("Late");
        form.findViewById(R.id.btnDone).performClick();
        assertTrue(shows(form.getWindow().getDecorView(), form.getString(R.string.error_greater_end_time)));
        // The form must stay open and the stub must have no batch, even after 500 ms of looper
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(form.isFinishing());
        assertEquals(0, data(NorviRex.apiClient.getBatchList("device-1", token, academy.getAcademyId())).getAsJsonArray().size());
    }

    // ---- helpers

    private int addCoach(String name, String mobile) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("name", name);
        body.addProperty("country_code", "+91");
        body.addProperty("mobile", mobile);
        body.addProperty("academy_id", academy.getAcademyId());
        body.addProperty("joining_date", "2024-01-10T00:00:00+0000");
        // The reply's data holds the new coach's id under "id".
        return data(NorviRex.apiClient.addCoachData("device-1", token, body)).getAsJsonObject().get("id").getAsInt();
    }

    private static JsonObject group(String name, int coach) {
        JsonObject group = new JsonObject();
        group.addProperty("group_name", name);
        // coach_id is sent as a string, even for a single id.
        group.addProperty("coach_id", String.valueOf(coach));
        return group;
    }

    /** As the batch form sends it. */
    private int addBatch(String name, String from, String to, String coaches, JsonArray groups) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("academy_id", academy.getAcademyId());
        body.addProperty("batch_name", name);
        body.addProperty("from_timing", from);
        body.addProperty("to_timing", to);
        body.addProperty("coach_id", coaches);
        body.add("groups", groups == null ? new JsonArray() : groups);
        return data(NorviRex.apiClient.addBatchData("device-1", token, body)).getAsJsonObject().get("batch_id").getAsInt();
    }

    /** As the student form sends it. */
    private void addStudent(String name, String mobile, int batch, int group) throws IOException {
        JsonObject body = BackendTestSupport.studentBody(academy, name, mobile, batch, group, 1000);
        // Replaces studentBody's +0530 start date with the same day at +0000.
        body.addProperty("start_date", "2024-01-05T00:00:00+0000");
        data(NorviRex.apiClient.addStudentData("device-1", token, body));
    }

    private JsonObject details(int batchId) throws IOException {
        return data(NorviRex.apiClient.getBatchDetails("device-1", token, batchId)).getAsJsonObject();
    }

    private static List<String> names(JsonArray coaches) {
        List<String> names = new ArrayList<>();
        for (JsonElement coach : coaches) {
            names.add(coach.getAsJsonObject().get("name").getAsString());
        }
        return names;
    }

    private static List<String> names(StudentListFragment fragment) {
        List<String> names = new ArrayList<>();
        for (AdapterInterface student : fragment.adapter.getData()) {
            names.add(student.getName());
        }
        return names;
    }

    /** The list as the academy menu's BATCH entry opens it. */
    private BatchesActivityKt openList() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BatchesActivityKt.class)
                .putExtra("extraAcademyDetails", academy);
        BatchesActivityKt list = Robolectric.buildActivity(BatchesActivityKt.class, intent).setup().get();
        // The list is ready once its progress bar hides.
        waitFor(() -> !list.findViewById(R.id.progressBar).isShown());
        settle();
        return list;
    }

    /** Opens the batch form and waits for the academy's coaches (and the batch, when editing). */
    private static AddBatchActivityKt openForm(Intent intent) throws InterruptedException {
        AddBatchActivityKt form = Robolectric.buildActivity(AddBatchActivityKt.class, intent).setup().get();
        // The coach field gets an adapter once the coaches load, and when editing, after the batch
        // too.
        waitFor(() -> ((ChipsView) form.findViewById(R.id.chipsInput)).getEditText().getAdapter() != null);
        return form;
    }

    private static List<String> titles(BatchesActivityKt list) {
        List<String> titles = new ArrayList<>();
        for (Batch batch : list.getAdapter().getData()) {
            titles.add(batch.getBatchName());
        }
        return titles;
    }

    private static void pickTime(Activity form, int field, int hour, int minute) {
        form.findViewById(field).performClick();
        // The click posts the showing of the time picker, so the looper runs before the dialog is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the coach field and taps the first suggestion. */
    private static void pickCoach(Activity form, String typed) throws InterruptedException {
        ChipsEditText field = ((ChipsView) form.findViewById(R.id.chipsInput)).getEditText();
        field.setText(typed);
        // Waits until the typed prefix matches exactly one coach, so position 0 is that coach.
        waitFor(() -> field.getAdapter().getCount() == 1);
        // Calls the item listener directly at position 0 with placeholder views, in place of a tap
        // on the suggestion popup.
        field.getOnItemClickListener().onItemClick(new ListView(form), new TextView(form), 0, 0);
    }

    /** Opens the group form from the given link, fills it and brings its group back to the batch form. */
    private static void addGroup(AddBatchActivityKt form, View link, String name, String coach) throws InterruptedException {
        link.performClick();
        Intent intent = shadowOf(form).getNextStartedActivityForResult().intent;
        AddGroupActivityKt group = Robolectric.buildActivity(AddGroupActivityKt.class, intent).setup().get();
        waitFor(() -> ((ChipsView) group.findViewById(R.id.chipsInput)).getEditText().getAdapter() != null);
        ((EditText) group.findViewById(R.id.edtName)).setText(name);
        pickCoach(group, coach);
        group.findViewById(R.id.btnDone).performClick();
        // Done finishes the group form only when its input passes, so a still-open form fails
        // here.
        assertTrue(group.isFinishing());
        shadowOf(form).receiveResult(intent, Activity.RESULT_OK, shadowOf(group).getResultIntent());
    }

    /** Saves the form; its result goes back to the list, which reloads after 700 ms. */
    private static void save(BatchesActivityKt list, Intent intent, AddBatchActivityKt form) throws InterruptedException {
        form.findViewById(R.id.btnDone).performClick();
        // The form finishes only after the stub has answered the save.
        waitFor(form::isFinishing);
        returnTo(list, intent, form);
    }

    private static void returnTo(BatchesActivityKt list, Intent intent, Activity form) throws InterruptedException {
        // The form must have finished with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        shadowOf(list).receiveResult(intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        // Advances the looper past the list's 700 ms reload delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // Waits for the reload from the stub to finish.
        waitFor(() -> !list.findViewById(R.id.progressBar).isShown());
        settle();
    }

    private static android.view.Menu menu(Activity activity) {
        // The action menu lives on the toolbar, so its items are read from there.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    private static void longPress(RecyclerView list, View target) {
        float[] at = center(list, target);
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        // Holds the finger 200 ms past the long-press timeout, so the long press fires before the
        // up event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        long up = SystemClock.uptimeMillis();
        // The up event keeps the down time and gets the advanced clock as its event time.
        list.dispatchTouchEvent(MotionEvent.obtain(now, up, MotionEvent.ACTION_UP, at[0], at[1], 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
