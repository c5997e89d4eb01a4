/*
 * Tests the student screens under Robolectric. setUp gives each test a BackendStub, a signed-in
 * token, an academy and two batches, Morning and Evening. Data is seeded through
 * NorviRex.apiClient (addStudent, updateStudent), and the stored state is read back with raw GETs
 * through call, so the checks see what the backend saved, not what a screen shows. Screens are
 * built with extraAcademyDetails. When a screen starts another for a result, the test builds that
 * activity from the captured intent and passes its result back with receiveResult. Asynchronous
 * loads are waited on with await and idle.
 */
package com.norvirex.academy;

import static com.norvirex.academy.BackendTestSupport.addAcademy;
import static com.norvirex.academy.BackendTestSupport.addBatch;
import static com.norvirex.academy.BackendTestSupport.await;
import static com.norvirex.academy.BackendTestSupport.confirm;
import static com.norvirex.academy.BackendTestSupport.find;
import static com.norvirex.academy.BackendTestSupport.idle;
import static com.norvirex.academy.BackendTestSupport.photo;
import static com.norvirex.academy.BackendTestSupport.pickDate;
import static com.norvirex.academy.BackendTestSupport.setText;
import static com.norvirex.academy.BackendTestSupport.tap;
import static com.norvirex.academy.BackendTestSupport.textOf;
import static com.norvirex.academy.BackendTestSupport.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norvirex.academy.activity.AddStudentActivityKt;
import com.norvirex.academy.activity.AttendanceHistoryActivityKt;
import com.norvirex.academy.activity.PaymentHistoryActivityKt;
import com.norvirex.academy.activity.StudentProfileActivityKt;
import com.norvirex.academy.activity.StudentsActivityKt;
import com.norvirex.academy.api.response.BaseResponse;
import com.norvirex.academy.filter.FilterActivity;
import com.norvirex.academy.model.Academy;
import com.norvirex.academy.model.Student;
import com.norvirex.android.chips.ChipsView;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.academy.students.ContactFragment;
import app.common.PreferenceStore;
import app.filter.ui.FilterListFragment;
import retrofit2.Response;
import stub.backend.BackendStub;

/** The student lists, filter, add/edit, reuse by mobile, terms, profile, inactive and remove. */
@RunWith(RobolectricTestRunner.class)
public class StudentTest {
    private BackendStub backend;
    /**
     * The access token from signIn; both the app client calls and call send it.
     */
    private String token;
    private Academy academy;
    /**
     * Batch ids returned by addBatch, passed as batchId when students are seeded.
     */
    private int morning;
    private int evening;

    @Before
    public void setUp() throws Exception {
        backend = BackendTestSupport.startBackend();
        token = BackendTestSupport.signIn(backend, "Ravi Kumar", "9876500000");
        academy = addAcademy(backend, token);
        morning = addBatch(backend, academy, "Morning");
        evening = addBatch(backend, academy, "Evening");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    // Active and inactive tabs, ten a page with load-more; the filter guide marks itself seen.
    @Test
    public void listsActiveAndInactiveStudentsTenAPage() throws Exception {
        // Eleven students is one more than a page of ten, so the second page holds exactly one.
        // The zero padding keeps each mobile at ten digits: i = 7 gives 9876543207 and the name
        // Player 07.
        for (int i = 1; i <= 11; i++) {
            addStudent(String.format("Player %02d", i), "98765432" + String.format("%02d", i), morning, 1000);
        }
        // Made inactive just below through inactiveStudent with is_active=0, so this student
        // appears only on the Inactive tab.
        int resting = addStudent("Zara Resting", "9123456789", evening, 0);
        assertTrue(call("inactiveStudent?student_id=" + resting + "&is_active=0").get("status").getAsBoolean());

        StudentsActivityKt activity = openStudents();
        ContactFragment active = tab(activity, 0);
        // The first page stops at ten, even though eleven active students exist.
        await(() -> rows(active) == 10);
        assertEquals("Player 01", name(active, 0));

        RecyclerView list = active.requireView().findViewById(R.id.rvList);
        // Scrolling to the last shown row, index 9, triggers load-more; idle lets the scroll
        // callbacks run before the wait.
        list.scrollToPosition(9);
        idle(100);
        await(() -> rows(active) == 11);
        assertEquals("Player 11", name(active, 10));
        // Showing the filter guide sets this flag, so the guide is marked as seen.
        assertTrue(PreferenceStore.getInstance(activity).getBoolean("pref_kay_add_filter_help", false));

        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // tab indexes ContactFragments in fragment-manager order; the Inactive fragment is there
        // only after its tab has been selected.
        ContactFragment inactive = tab(activity, 1);
        await(() -> rows(inactive) == 1);
        assertEquals("Zara Resting", name(inactive, 0));
    }

    // The connection is lost before the next page; the ten shown stay.
    @Test
    public void aFailedNextPageKeepsTheShownStudents() throws Exception {
        for (int i = 1; i <= 11; i++) {
            addStudent(String.format("Player %02d", i), "98765432" + String.format("%02d", i), morning, 1000);
        }
        StudentsActivityKt activity = openStudents();
        ContactFragment active = tab(activity, 0);
        await(() -> rows(active) == 10);
        // The backend is stopped after the first page arrives, so only the next-page request
        // fails.
        backend.stop();
        RecyclerView list = active.requireView().findViewById(R.id.rvList);
        list.scrollToPosition(9);
        idle(100);
        // The progress bar hiding marks the end of the failed request; the checks below show that
        // the failure keeps the list, shows no empty view and leaves ten rows.
        await(() -> active.requireView().findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, active.requireView().findViewById(R.id.viewEmpty).getVisibility());
        assertEquals(10, rows(active));
    }

    // Filter data -> FilterActivity -> Apply; the list reloads with the batch ids and the badge counts them.
    @Test
    public void filtersStudentsByBatch() throws Exception {
        // Two Morning students and one Evening student, so filtering by Morning must leave two
        // rows.
        addStudent("Arjun", "9876543201", morning, 0);
        addStudent("Bela", "9876543202", evening, 0);
        addStudent("Chetan", "9876543203", morning, 0);
        StudentsActivityKt activity = openStudents();
        ContactFragment active = tab(activity, 0);
        await(() -> rows(active) == 3);

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        View filterAction = toolbar.getMenu().findItem(R.id.action_filter).getActionView();
        filterAction.performClick();
        // waitForStart returns the startActivityForResult request, whose intent is used to build
        // FilterActivity and later to pass back the result.
        ShadowActivity.IntentForResult request = waitForStart(activity);
        assertEquals(FilterActivity.class.getName(), request.intent.getComponent().getClassName());

        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, request.intent).setup().get();
        idle(100);
        FilterListFragment batches = (FilterListFragment) filter.getSupportFragmentManager().getFragments().get(0);
        RecyclerView options = batches.requireView().findViewById(R.id.recyclerView);
        // Evening is listed first, so position 1 is Morning; the reload below shows only the
        // Morning students Arjun and Chetan.
        assertEquals("Evening", batches.getAdapter().getData().get(0).getName());
        tap(options, 1, 0);
        assertTrue(batches.getAdapter().getData().get(1).isCheck());
        filter.findViewById(R.id.btnApply).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());

        // After the result comes back, the tab is looked up again instead of reusing the earlier
        // fragment.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        ContactFragment reloaded = tab(activity, 0);
        await(() -> rows(reloaded) == 2);
        assertEquals("Arjun", name(reloaded, 0));
        assertEquals("Chetan", name(reloaded, 1));
        TextView badge = filterAction.findViewById(R.id.txtCount);
        // The badge shows 1 because one batch id was applied.
        assertEquals("1", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
    }

    // From the empty state, a new student with a photo and two batches as chips -> addStudentData, the
    // photo uploaded as STUDENT -> the list reloads.
    @Test
    public void addsStudentFromEmptyList() throws Exception {
        StudentsActivityKt activity = openStudents();
        ContactFragment active = tab(activity, 0);
        View root = active.requireView();
        // No student has been seeded, so the tab settles on the empty view.
        await(() -> root.findViewById(R.id.viewEmpty).getVisibility() == View.VISIBLE);
        assertEquals("No students here yet. Add your first student.",
                ((TextView) root.findViewById(R.id.tvEmptyViewTitle)).getText().toString());
        // The contact note starts a dial intent for the cric_contact number.
        root.findViewById(R.id.tvContactNote).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals("tel:" + activity.getString(R.string.cric_contact), dial.getDataString());

        root.findViewById(R.id.btnEmptyViewAction).performClick();
        ShadowActivity.IntentForResult request = waitForStart(activity);
        AddStudentActivityKt form = Robolectric.buildActivity(AddStudentActivityKt.class, request.intent).setup().get();
        setText(form, R.id.edtName, "Asha Verma");
        setText(form, R.id.edtPhoneNumber, "9876543210");
        setText(form, R.id.edtGuardianName, "Meena Verma");
        setText(form, R.id.edtAddress, "12 Park Street");
        form.findViewById(R.id.tvDOB).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertFalse(((TextView) form.findViewById(R.id.tvDOB)).getText().toString().isEmpty());
        // The prefixes Morn and Even pick both batches, which the list later shows as "Morning,
        // Evening".
        pickBatch(form, "Morn");
        pickBatch(form, "Even");
        setText(form, R.id.edtTotalFees, "1500");
        setText(form, R.id.edtDayPerWeek, "3");
        // Months are zero-based, so (2024, 2, 31) is 31 March; the backend stores it as end_date
        // 2024-03-31T00:00:00.
        pickDate(form.findViewById(R.id.tvStartDate), 2024, 0, 5);
        pickDate(form.findViewById(R.id.tvEndDate), 2024, 2, 31);

        form.findViewById(R.id.ivPhoto).performClick();
        // The photo dialog's gallery option starts a picker for a result; the test answers with a
        // 120×90 image file URI.
        ShadowDialog.getLatestDialog().findViewById(R.id.rel_gallery).performClick();
        ShadowActivity.IntentForResult gallery = waitForStart(form);
        shadowOf(form).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(form, 120, 90))));
        // The picked image makes the form start the cropper. The cropper is built from that
        // intent, and its own result code and intent are passed back, which sets the form's photo
        // path.
        ShadowActivity.IntentForResult crop = waitForStart(form);
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        shadowOf(form).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertNotNull(form.getPhotoPath());

        form.findViewById(R.id.btnDone).performClick();
        await(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        // No result data is needed; RESULT_OK alone makes the list reload, and idle(800) lets the
        // reload start.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        idle(800);
        await(() -> rows(active) == 1);
        Student asha = active.getStudentAdapter().getData().get(0);
        assertEquals("Asha Verma", asha.getName());
        assertEquals("Morning, Evening", asha.getBatchName());
        // No payment has been made, so the due equals the total fees of 1500.
        assertEquals("1500", asha.getDueAmount());
        JsonObject details = call("getStudentDetails?student_id=" + asha.getStudentId() + "&academy_id=" + academy.getAcademyId())
                .getAsJsonObject("data");
        assertEquals("9876543210", details.get("student_mobile").getAsString());
        assertEquals("2024-03-31T00:00:00", details.getAsJsonArray("terms").get(0).getAsJsonObject().get("end_date").getAsString());
        // The photo was uploaded, so its stored path lies under media/academy_student/.
        assertTrue(details.get("photo").getAsString().contains("media/academy_student/"));
    }

    // Leaving the mobile field looks the student up and fills the form; a second look-up adds nothing twice.
    @Test
    public void reusesStudentFoundByMobile() throws Exception {
        // The first term is ended with the mapping id read from getStudentDetails, then the
        // student is updated with mapping id 0 into Evening at 800; the reused form must show this
        // Evening batch as its one chip.
        int kiran = addStudent("Kiran Rao", "9876543299", morning, 0);
        JsonObject term = call("getStudentDetails?student_id=" + kiran + "&academy_id=" + academy.getAcademyId())
                .getAsJsonObject("data");
        call("endStudentTerm?student_academy_mapping_id=" + term.get("student_academy_mapping_id").getAsInt());
        updateStudent(kiran, "Kiran Rao", "9876543299", evening, 800, 0);

        AddStudentActivityKt form = Robolectric.buildActivity(AddStudentActivityKt.class, academyIntent(AddStudentActivityKt.class))
                .setup().get();
        // Two passes: each one clears the name, types the mobile and moves focus away, which runs
        // the lookup; the second pass shows that a repeated lookup adds no second chip or term.
        for (int lookup = 0; lookup < 2; lookup++) {
            setText(form, R.id.edtName, "");
            form.findViewById(R.id.edtPhoneNumber).requestFocus();
            setText(form, R.id.edtPhoneNumber, "9876543299");
            form.findViewById(R.id.edtGuardianName).requestFocus();
            await(() -> "Kiran Rao".equals(textOf(form, R.id.edtName)));
            // idle(300) lets the rest of the form filling finish before the next pass clears the
            // name.
            idle(300);
        }
        ChipsView chips = form.findViewById(R.id.chipsBatches);
        assertEquals(1, chips.getChips().size());
        assertEquals("Evening", chips.getChips().get(0).getItem().getLabel());
        assertEquals(1, ((RecyclerView) form.findViewById(R.id.rvTerms)).getAdapter().getItemCount());

        setText(form, R.id.edtTotalFees, "900");
        form.findViewById(R.id.btnDone).performClick();
        await(form::isFinishing);
        // Saving the reused student updates it: one student remains, with total fees of 900.
        JsonObject saved = call("getStudentList?academy_id=" + academy.getAcademyId());
        assertEquals(1, saved.getAsJsonArray("data").size());
        assertEquals("900", saved.getAsJsonArray("data").get(0).getAsJsonObject().get("total_fees").getAsString());
    }

    // The row's edit icon opens the form filled by getStudentDetails; saving updates the student.
    @Test
    public void editsStudentFromListRow() throws Exception {
        addStudent("Dev Patel", "9876543205", morning, 0);
        StudentsActivityKt activity = openStudents();
        ContactFragment active = tab(activity, 0);
        await(() -> rows(active) == 1);

        // The row's ivEdit icon opens the form in update mode for that student.
        tap(active.requireView().findViewById(R.id.rvList), 0, R.id.ivEdit);
        ShadowActivity.IntentForResult request = waitForStart(activity);
        assertEquals(AddStudentActivityKt.class.getName(), request.intent.getComponent().getClassName());
        AddStudentActivityKt form = Robolectric.buildActivity(AddStudentActivityKt.class, request.intent).setup().get();
        assertEquals(form.getString(R.string.title_update_student), form.getSupportActionBar().getTitle().toString());
        await(() -> "Dev Patel".equals(textOf(form, R.id.edtName)));
        // The start date comes from the term that BackendTestSupport.studentBody seeded.
        assertEquals("2024-01-05", textOf(form, R.id.tvStartDate));

        setText(form, R.id.edtName, "Dev R Patel");
        form.findViewById(R.id.btnDone).performClick();
        await(form::isFinishing);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        idle(800);
        // The row is renamed in place, and the count stays at one.
        await(() -> "Dev R Patel".equals(name(active, 0)));
        assertEquals(1, rows(active));
    }

    // With no due the current term ends and a new one is saved; with dues the app opens the profile.
    @Test
    public void endsTermAndStartsAnother() throws Exception {
        // With fees of 0 there is no due, so Add another term asks for confirmation and ends the
        // current term.
        int esha = addStudent("Esha Nair", "9876543206", morning, 0);
        AddStudentActivityKt form = openForm(esha, "Esha Nair");
        form.findViewById(R.id.tvAddAnotherTerm).performClick();
        idle(100);
        confirm();
        // Once the term has ended, the link hides, one term is shown and the batch chips are
        // cleared, so a new batch must be picked before saving.
        await(() -> form.findViewById(R.id.tvAddAnotherTerm).getVisibility() == View.GONE);
        assertEquals(1, ((RecyclerView) form.findViewById(R.id.rvTerms)).getAdapter().getItemCount());
        assertEquals(0, ((ChipsView) form.findViewById(R.id.chipsBatches)).getChips().size());

        pickBatch(form, "Even");
        setText(form, R.id.edtTotalFees, "2000");
        form.findViewById(R.id.btnDone).performClick();
        await(form::isFinishing);
        JsonArray terms = call("getStudentDetails?student_id=" + esha + "&academy_id=" + academy.getAcademyId())
                .getAsJsonObject("data").getAsJsonArray("terms");
        // The ended term is marked is_term_end 1, and the new term holds Evening.
        assertEquals(2, terms.size());
        assertEquals(1, terms.get(0).getAsJsonObject().get("is_term_end").getAsInt());
        assertEquals("Evening", terms.get(1).getAsJsonObject().getAsJsonArray("batches").get(0).getAsJsonObject()
                .get("display_name").getAsString());

        // Fees of 1200 leave a due; Add another term then shows previous_due_msg, and its OK opens
        // the profile and finishes the form.
        int farhan = addStudent("Farhan Ali", "9876543207", morning, 1200);
        AddStudentActivityKt owing = openForm(farhan, "Farhan Ali");
        owing.findViewById(R.id.tvAddAnotherTerm).performClick();
        View ok = find(owing.getWindow().getDecorView(), "OK");
        assertNotNull(find(owing.getWindow().getDecorView(), owing.getString(R.string.previous_due_msg)));
        ok.performClick();
        Intent profile = shadowOf(owing).getNextStartedActivity();
        assertEquals(StudentProfileActivityKt.class.getName(), profile.getComponent().getClassName());
        assertTrue(owing.isFinishing());
    }

    // The profile shows the student and the due; call, payment history and attendance history open.
    @Test
    public void profileShowsDueAndOpensHistories() throws Exception {
        int gita = addStudent("Gita Sen", "9876543208", morning, 1500);
        StudentProfileActivityKt profile = openProfile(gita);
        await(() -> "Gita Sen".equals(textOf(profile, R.id.tvName)));
        // The due is shown as the rupees string followed by the amount.
        assertEquals(profile.getString(R.string.rupees) + "1500", textOf(profile, R.id.tvDueAmount));
        assertEquals("Morning", textOf(profile, R.id.tvBatch));
        assertEquals("9876543208", textOf(profile, R.id.tvMobileNumber));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.btnCollectFees).getVisibility());

        profile.findViewById(R.id.btnContact).performClick();
        assertEquals("tel:9876543208", shadowOf(profile).getNextStartedActivity().getDataString());
        profile.findViewById(R.id.tvPaymentHistory).performClick();
        Intent payments = shadowOf(profile).getNextStartedActivity();
        assertEquals(PaymentHistoryActivityKt.class.getName(), payments.getComponent().getClassName());
        // The payment history receives the whole Student parcel, whose id must be this student's.
        assertEquals(gita, (int) ((Student) payments.getParcelableExtra("extraStudentDetails")).getStudentId());
        profile.findViewById(R.id.tvViewAttendance).performClick();
        Intent attendance = shadowOf(profile).getNextStartedActivity();
        assertEquals(AttendanceHistoryActivityKt.class.getName(), attendance.getComponent().getClassName());
        assertNotNull(attendance.getParcelableExtra("extraStudentDetails"));
        assertNotNull(attendance.getParcelableExtra("extraAcademyDetails"));
    }

    // Inactive from the profile opened on a row: the list reloads and the student is under Inactive; active
    // again moves it back.
    @Test
    public void makesStudentInactiveAndActiveAgain() throws Exception {
        addStudent("Hari Das", "9876543209", morning, 0);
        StudentsActivityKt activity = openStudents();
        ContactFragment active = tab(activity, 0);
        await(() -> rows(active) == 1);
        // Tapping row 0 starts the profile for a result, so the list can reload when the profile
        // reports RESULT_OK.
        tap(active.requireView().findViewById(R.id.rvList), 0, 0);
        ShadowActivity.IntentForResult request = waitForStart(activity);
        StudentProfileActivityKt profile = Robolectric.buildActivity(StudentProfileActivityKt.class, request.intent).setup().get();
        await(() -> "Hari Das".equals(textOf(profile, R.id.tvName)));
        // On an active student, confirming btnRemove makes the student inactive; the Make active
        // link then appears and the button still reads remove.
        profile.findViewById(R.id.btnRemove).performClick();
        confirm();
        await(() -> profile.findViewById(R.id.tvMakeActive).getVisibility() == View.VISIBLE);
        assertEquals(profile.getString(R.string.remove), textOf(profile, R.id.btnRemove));

        // The profile has set RESULT_OK, and passing it back makes the list reload; the student is
        // gone from Active and appears under Inactive.
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        idle(800);
        await(() -> active.requireView().findViewById(R.id.viewEmpty).getVisibility() == View.VISIBLE);
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        await(() -> rows(tab(activity, 1)) == 1);
        assertEquals("Hari Das", name(tab(activity, 1), 0));

        profile.findViewById(R.id.tvMakeActive).performClick();
        confirm();
        await(() -> profile.findViewById(R.id.tvMakeActive).getVisibility() == View.GONE);
        // After Make active is confirmed, the active list holds the student again.
        assertEquals(1, call("getStudentList?academy_id=" + academy.getAcademyId()).getAsJsonArray("data").size());
    }

    // Removal after confirmation, from the list row and from the profile of an inactive student.
    @Test
    public void removesStudentFromRowAndFromProfile() throws Exception {
        addStudent("Ira Shah", "9876543211", morning, 0);
        int jay = addStudent("Jay Menon", "9876543212", morning, 0);
        StudentsActivityKt activity = openStudents();
        ContactFragment active = tab(activity, 0);
        await(() -> rows(active) == 2);

        // Deleting row 0 removes Ira Shah after confirmation, which leaves Jay Menon.
        tap(active.requireView().findViewById(R.id.rvList), 0, R.id.ivDelete);
        confirm();
        await(() -> rows(active) == 1);
        assertEquals("Jay Menon", name(active, 0));

        call("inactiveStudent?student_id=" + jay + "&is_active=0");
        StudentProfileActivityKt profile = openProfile(jay);
        await(() -> profile.findViewById(R.id.tvMakeActive).getVisibility() == View.VISIBLE);
        profile.findViewById(R.id.btnRemove).performClick();
        // For an inactive student, removal asks through a dialog with btnPositive rather than
        // through confirm, and the profile then finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        await(profile::isFinishing);
        // A false status means the inactive list is now empty.
        assertFalse(call("getInactiveStudentList?academy_id=" + academy.getAcademyId()).get("status").getAsBoolean());
    }

    // The form's first checks: no name, then a mobile of the wrong length; nothing is sent.
    @Test
    public void saveWithoutNameOrWithShortMobileShowsItsMessage() throws Exception {
        AddStudentActivityKt form = Robolectric.buildActivity(AddStudentActivityKt.class, academyIntent(AddStudentActivityKt.class))
                .setup().get();
        // The name is checked first, so an empty form shows error_enter_name.
        form.findViewById(R.id.btnDone).performClick();
        assertNotNull(find(form.getWindow().getDecorView(), form.getString(R.string.error_enter_name)));

        setText(form, R.id.edtName, "Kavya");
        // Five digits fails the mobile length check, which shows error_enter_number.
        setText(form, R.id.edtPhoneNumber, "98765");
        form.findViewById(R.id.btnDone).performClick();
        assertNotNull(find(form.getWindow().getDecorView(), form.getString(R.string.error_enter_number)));
        idle(500);
        assertFalse(form.isFinishing());
        // A false status from getStudentList means no student was stored.
        assertFalse(call("getStudentList?academy_id=" + academy.getAcademyId()).get("status").getAsBoolean());
    }

    // A contact of another country keeps its whole number (Germany, 11 digits), and India's pattern does not
    // apply to it (United States): the form goes on to its next check, the batches.
    @Test
    public void contactsOfOtherCountriesKeepTheirNumberAndRules() throws Exception {
        // Loading the countries lets the form match a contact's prefix; the READ_CONTACTS grant
        // lets contact picking go ahead.
        BackendTestSupport.loadCountries();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        AddStudentActivityKt form = Robolectric.buildActivity(AddStudentActivityKt.class, academyIntent(AddStudentActivityKt.class))
                .setup().get();
        BackendTestSupport.pickContact(form, "+49 1512 3456789", "Jonas Weber");
        // The +49 prefix is removed and the remaining 11 digits are kept.
        assertEquals("15123456789", textOf(form, R.id.edtPhoneNumber));
        BackendTestSupport.pickContact(form, "+1 (212) 555-1234", "Ann Lee");
        // The +1 prefix and the punctuation are removed, which leaves 10 digits.
        assertEquals("2125551234", textOf(form, R.id.edtPhoneNumber));
        form.findViewById(R.id.btnDone).performClick();
        // Reaching error_add_batch shows that the United States number passed the mobile check.
        assertNotNull(find(form.getWindow().getDecorView(), form.getString(R.string.error_add_batch)));
    }

    // ---- helpers

    private JsonObject studentBody(String name, String mobile, int batchId, int fees) {
        // Adds the fields this class sends on top of the shared body built by
        // BackendTestSupport.studentBody.
        JsonObject body = BackendTestSupport.studentBody(academy, name, mobile, batchId, -1, fees);
        body.addProperty("guardian_name", "");
        body.addProperty("blood_group", "A+");
        body.addProperty("address", "");
        return body;
    }

    /** A student added through the stand-in, as setup for the screen under test. */
    private int addStudent(String name, String mobile, int batchId, int fees) throws Exception {
        Response<JsonObject> response = NorviRex.apiClient.addStudentData("device-1", token, studentBody(name, mobile, batchId, fees)).execute();
        // The new student's id is read from the data object of the response, as data.id.
        return BaseResponse.fromJson(response.body()).getData().getAsJsonObject().get("id").getAsInt();
    }

    private void updateStudent(int studentId, String name, String mobile, int batchId, int fees, int mappingId) throws Exception {
        JsonObject body = studentBody(name, mobile, batchId, fees);
        // update_id selects the student to change, and student_academy_mapping_id selects its term
        // mapping.
        body.addProperty("update_id", studentId);
        body.addProperty("student_academy_mapping_id", mappingId);
        NorviRex.apiClient.updateStudentData("device-1", token, body).execute();
    }

    /** A GET of the stand-in as the app's client sends it, e.g. "getStudentList?academy_id=1". */
    private JsonObject call(String path) throws Exception {
        // Builds BASE_URL + "api/" + path with the access-token header, outside the app client, so
        // the raw JSON is returned, including its status field.
        okhttp3.Request request = new okhttp3.Request.Builder().url(BuildConfig.BASE_URL + "api/" + path)
                .header("access-token", token).build();
        // Try-with-resources closes the response once its body has been read.
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request).execute()) {
            return com.google.gson.JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    private Intent academyIntent(Class<? extends Activity> screen) {
        // Every screen tested here reads its academy from the extraAcademyDetails extra.
        return new Intent(NorviRex.getInstance(), screen).putExtra("extraAcademyDetails", academy);
    }

    private StudentsActivityKt openStudents() {
        StudentsActivityKt activity = Robolectric.buildActivity(StudentsActivityKt.class, academyIntent(StudentsActivityKt.class))
                .setup().get();
        // idle(600) lets the first student load start before a test looks up the tabs.
        idle(600);
        return activity;
    }

    private AddStudentActivityKt openForm(int studentId, String name) throws Exception {
        // The Student carries only its id; the form fetches the rest through getStudentDetails, so
        // this waits until the name has been filled and then idles for the remaining fields.
        Student student = new Student();
        student.setStudentId(studentId);
        AddStudentActivityKt form = Robolectric.buildActivity(AddStudentActivityKt.class,
                academyIntent(AddStudentActivityKt.class).putExtra("extraStudentDetails", student)).setup().get();
        await(() -> name.equals(textOf(form, R.id.edtName)));
        idle(300);
        return form;
    }

    private StudentProfileActivityKt openProfile(int studentId) {
        Student student = new Student();
        student.setStudentId(studentId);
        return Robolectric.buildActivity(StudentProfileActivityKt.class,
                academyIntent(StudentProfileActivityKt.class).putExtra("extraStudentDetails", student)).setup().get();
    }

    /**
     * Collects the ContactFragments in fragment-manager order; an index for a tab that has not
     * been created yet throws.
     */
    private static ContactFragment tab(FragmentActivity activity, int position) {
        List<ContactFragment> tabs = new ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ContactFragment) {
                tabs.add((ContactFragment) fragment);
            }
        }
        return tabs.get(position);
    }

    private static int rows(ContactFragment fragment) {
        // Returns -1 until the adapter exists, so a wait for 0 rows cannot pass before the first
        // load.
        return fragment.getStudentAdapter() == null ? -1 : fragment.getStudentAdapter().getItemCount();
    }

    private static String name(ContactFragment fragment, int position) {
        return fragment.getStudentAdapter().getData().get(position).getName();
    }

    /** Types the start of a batch name in the chips field and picks the first suggestion. */
    private static void pickBatch(AddStudentActivityKt form, String typed) throws InterruptedException {
        ChipsView chips = form.findViewById(R.id.chipsBatches);
        // The count from before is used to check that exactly one chip is added.
        int before = chips.getChips().size();
        await(() -> form.getBatchSuggestionAdapter() != null);
        chips.getEditText().requestFocus();
        chips.getEditText().setText(typed);
        // Waits until the first suggestion starts with the typed text, so position 0 below is the
        // filtered batch and not an earlier suggestion.
        await(() -> form.getBatchSuggestionAdapter().getCount() > 0
                && form.getBatchSuggestionAdapter().getItem(0).getLabel().startsWith(typed));
        // Calls the item click listener directly for position 0; the new ListView and View only
        // fill the listener's parameters.
        chips.getEditText().getOnItemClickListener().onItemClick(new ListView(form), new View(form), 0, 0);
        assertEquals(before + 1, chips.getChips().size());
    }
}
