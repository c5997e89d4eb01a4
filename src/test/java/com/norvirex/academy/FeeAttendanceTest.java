/*
 * Robolectric tests that drive the fee and attendance screens against a backend started fresh for
 * every test. setUp creates one academy with coaches, batches and students through the app's API
 * client and keeps their ids in fields. Each test then builds activities with an intent carrying
 * the academy, reads views by id, and checks state on the server with direct API calls or raw
 * GETs. Results between screens are not routed automatically: a test takes the intent a screen
 * started, builds that activity itself and hands its result back. The backend is stopped in
 * tearDown, and a test may stop it earlier.
 */
package com.norvirex.academy;

import static com.norvirex.academy.BackendTestSupport.addAcademy;
import static com.norvirex.academy.BackendTestSupport.await;
import static com.norvirex.academy.BackendTestSupport.confirm;
import static com.norvirex.academy.BackendTestSupport.data;
import static com.norvirex.academy.BackendTestSupport.find;
import static com.norvirex.academy.BackendTestSupport.idle;
import static com.norvirex.academy.BackendTestSupport.pickDate;
import static com.norvirex.academy.BackendTestSupport.setText;
import static com.norvirex.academy.BackendTestSupport.showcase;
import static com.norvirex.academy.BackendTestSupport.table;
import static com.norvirex.academy.BackendTestSupport.tap;
import static com.norvirex.academy.BackendTestSupport.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norvirex.academy.activity.AcademyMenuActivityKt;
import com.norvirex.academy.activity.AddStudentActivityKt;
import com.norvirex.academy.activity.AttendanceActivityKt;
import com.norvirex.academy.activity.AttendanceHistoryActivityKt;
import com.norvirex.academy.activity.BatchWiseStudentsActivityKt;
import com.norvirex.academy.activity.FeesActivityKt;
import com.norvirex.academy.activity.PaymentHistoryActivityKt;
import com.norvirex.academy.activity.StudentProfileActivityKt;
import com.norvirex.academy.filter.FilterActivity;
import com.norvirex.academy.model.Academy;
import com.norvirex.academy.model.Batch;
import com.norvirex.academy.model.Student;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import app.academy.students.CoachListFragment;
import app.academy.students.FeesListFragment;
import app.academy.students.StudentListFragment;
import app.common.AppUtils;
import app.common.PreferenceStore;
import app.filter.ui.FilterListFragment;
import app.showcase.ShowcaseView;
import stub.backend.BackendStub;

/**
 * Fees (lists, filter, guides, rows, payment, history) and attendance (of students and
 * coaches, search and filter, history, guides). An academy with coaches Ravi and Sita; batch Morning (both
 * coaches; students Asha owing 3000, Chitra and Dev owing nothing), Evening (Ravi; Bala owing 2000), Weekend
 * (Sita; no students).
 */
@RunWith(RobolectricTestRunner.class)
public class FeeAttendanceTest {
    /**
     * Sent as the device id on every API-client call and in the header of the raw GET.
     */
    private static final String DEVICE = "device-1";
    /**
     * Created in each setUp and stopped in tearDown; aFailedNextPageKeepsThePendingRows stops it
     * mid-test so the next page cannot load.
     */
    private BackendStub backend;
    /**
     * Belongs to the user signed in as "Kiran Rao", which is why the payment history expects that
     * name as the receiver.
     */
    private String token;
    /**
     * Put into every screen intent as "extraAcademyDetails", and its id goes into every request
     * body.
     */
    private Academy academy;
    /**
     * Ids the backend returned when setUp created each record; tests compare them with ids found
     * in intents and list data.
     */
    private int ravi, sita, morning, evening, weekend, asha, bala, chitra, dev;

    @Before
    public void setUp() throws Exception {
        // The order matters: the academy must exist before coaches, coaches before the batches
        // that name their ids, and batches before the students placed in them.
        backend = BackendTestSupport.startBackend();
        token = BackendTestSupport.signIn(backend, "Kiran Rao", "9876500001");
        academy = addAcademy(backend, token);
        ravi = coach("Ravi Kumar", "9876500011");
        sita = coach("Sita Devi", "9876500012");
        // Morning's coach_id is the two coach ids joined by a comma, so both coaches appear in its
        // Coaches tab.
        morning = batch("Morning", ravi + "," + sita);
        evening = batch("Evening", String.valueOf(ravi));
        weekend = batch("Weekend", String.valueOf(sita));
        // Only Asha (3000) and Bala (2000) owe anything, so Pending holds two rows totalling 3000
        // + 2000 = ₹5000.
        asha = student("Asha", "9876500021", morning, 3000);
        bala = student("Bala", "9876500022", evening, 2000);
        chitra = student("Chitra", "9876500023", morning, 0);
        dev = student("Dev", "9876500024", morning, 0);
    }

    @After
    public void tearDown() {
        // Stops the backend that setUp started for this test.
        backend.stop();
    }

    // ---- fees

    // From the menu, Pending lists the two students owing with the total; Received (no payment yet) is empty.
    @Test
    public void pendingAndReceivedTabsShowRowsAndTotals() throws Exception {
        // fromMenu finds the menu row whose type is "FEES", taps it and builds the fee screen from
        // the intent it started.
        FeesActivityKt fees = fromMenu("FEES", FeesActivityKt.class);
        // true selects the fragment whose getPendingFees() is true, meaning the Pending tab.
        FeesListFragment pending = feesTab(fees, true);
        // Chitra and Dev were created with fees 0, so only two rows arrive.
        await(() -> rows(pending) == 2);
        assertEquals("[Asha, Bala]", names(pending).toString());
        assertEquals("₹5000", text(pending.requireView(), R.id.tvFees));
        // Row 0 is Asha, so its batch is Morning and its due is her full 3000.
        View row = row(pending.requireView().findViewById(R.id.rvList), 0);
        assertEquals("Morning", text(row, R.id.tvBatchName));
        assertEquals("Monthly", text(row, R.id.tvFeesDuration));
        assertEquals("₹3000", text(row, R.id.tvDueAmount));

        // Tab 1 is Received; no payment exists yet, so the empty view shows instead of the list.
        selectTab(fees, 1);
        FeesListFragment received = feesTab(fees, false);
        await(() -> shown(received.requireView(), R.id.viewEmpty));
        assertFalse(shown(received.requireView(), R.id.rvList));
    }

    // Filter data -> FilterActivity -> Apply: the lists reload for the batch and the badge counts it; a
    // batch where nobody owes answers an error whose message the empty view shows.
    @Test
    public void filterByBatchKeepsOnlyItsStudents() throws Exception {
        FeesActivityKt fees = openFees();
        FeesListFragment pending = feesTab(fees, true);
        await(() -> rows(pending) == 2);

        // applyBatchFilter first unticks every ticked option, so only the named batch stays
        // selected when Apply is pressed.
        applyBatchFilter(fees, "Evening");
        await(() -> rows(pending) == 1);
        assertEquals("[Bala]", names(pending).toString());
        assertEquals("₹2000", text(pending.requireView(), R.id.tvFees));
        // The badge on the filter button counts the one selected option.
        assertEquals("1", text(fees.getWindow().getDecorView(), R.id.txtCount));

        // Weekend has no students, so the server has no rows to send, and the empty view shows its
        // message while the total text is empty.
        applyBatchFilter(fees, "Weekend");
        await(() -> shown(pending.requireView(), R.id.viewEmpty));
        assertEquals("No fees are due.", text(pending.requireView(), R.id.tvEmptyViewTitle));
        assertEquals("", text(pending.requireView(), R.id.tvFees));
    }

    // The connection is lost before the next page of Pending; the shown rows stay.
    @Test
    public void aFailedNextPageKeepsThePendingRows() throws Exception {
        // Adds 24 Evening students (i from 10 to 33) owing 100 each, with distinct mobiles such as
        // "9876500110". With Asha and Bala that makes 26 owing students, so 25 rows means at least
        // one more page is still to load.
        for (int i = 10; i < 34; i++) {
            student("Player " + i, "98765001" + i, evening, 100);
        }
        FeesActivityKt fees = openFees();
        FeesListFragment pending = feesTab(fees, true);
        await(() -> rows(pending) == 25);
        // The backend goes down before the scroll, so the request for the next page fails.
        backend.stop();
        RecyclerView list = pending.requireView().findViewById(R.id.rvList);
        // Scrolling to row 24, the last one loaded, makes the list ask for its next page.
        list.scrollToPosition(24);
        idle(100);
        // The load has ended once the progress bar hides; the list must still be shown with all 25
        // rows and no empty view.
        await(() -> !shown(pending.requireView(), R.id.progressBar));
        assertTrue(shown(pending.requireView(), R.id.rvList));
        assertFalse(shown(pending.requireView(), R.id.viewEmpty));
        assertEquals(25, rows(pending));
    }

    // The filter guide, then (Next) the tab guide, once; a second visit shows none.
    @Test
    public void feeGuidesShowOnce() throws Exception {
        FeesActivityKt fees = openFees();
        await(() -> rows(feesTab(fees, true)) == 2);
        // Gives the guide time to appear after the rows load.
        idle(300);
        ShowcaseView filterGuide = showcase(fees);
        assertEquals(fees.getString(R.string.filters), filterGuide.titleView.getText().toString());
        // Next on the filter guide moves on to the tab guide.
        filterGuide.nextButton.performClick();
        idle(300);
        assertEquals(fees.getString(R.string.active_inactive), showcase(fees).titleView.getText().toString());
        // Both flags must be stored once the guides have been seen, since the second visit reads
        // them to skip the guides.
        PreferenceStore preferences = PreferenceStore.getInstance(fees);
        assertTrue(preferences.getBoolean("pref_kay_add_filter_help", false));
        assertTrue(preferences.getBoolean("pref_kay_add_tab_help", false));
        showcase(fees).dismiss();

        // A second fee screen in the same test shares these preferences, so no guide may appear.
        FeesActivityKt again = openFees();
        await(() -> rows(feesTab(again, true)) == 2);
        idle(300);
        assertNull(showcase(again));
    }

    // A row opens the profile, its edit icon the student form, its delete icon (confirmed) removes it.
    @Test
    public void feeRowOpensProfileEditsAndRemoves() throws Exception {
        FeesActivityKt fees = openFees();
        FeesListFragment pending = feesTab(fees, true);
        await(() -> rows(pending) == 2);
        RecyclerView list = pending.requireView().findViewById(R.id.rvList);

        // A child id of 0 taps the row itself; a view id such as R.id.ivEdit taps that view in the
        // row.
        tap(list, 0, 0);
        Intent profile = shadowOf(fees).getNextStartedActivity();
        assertEquals(StudentProfileActivityKt.class.getName(), profile.getComponent().getClassName());
        // Row 0 is Asha, so the profile receives a Student whose id is hers.
        assertEquals(asha, (int) ((Student) profile.getExtras().get("extraStudentDetails")).getStudentId());

        tap(list, 0, R.id.ivEdit);
        Intent edit = shadowOf(fees).getNextStartedActivity();
        assertEquals(AddStudentActivityKt.class.getName(), edit.getComponent().getClassName());
        assertEquals(asha, (int) ((Student) edit.getExtras().get("extraStudentDetails")).getStudentId());

        // Row 1 is Bala; after the confirm dialog is accepted, only Asha's row remains.
        tap(list, 1, R.id.ivDelete);
        confirm();
        await(() -> rows(pending) == 1);
        assertEquals("[Asha]", names(pending).toString());
        assertNotNull(find(fees.getWindow().getDecorView(), "The student has been removed from the academy."));
    }

    // Part of Asha's due paid from her profile lowers it there, in Pending and its total, and shows in
    // Received; paying the rest takes her out of Pending.
    @Test
    public void paymentFromProfileLowersTheDueEverywhere() throws Exception {
        FeesActivityKt fees = openFees();
        FeesListFragment pending = feesTab(fees, true);
        await(() -> rows(pending) == 2);

        // Opens Asha's profile, row 0, from an intent that was started for a result.
        StudentProfileActivityKt profile = openProfileFromRow(fees, pending);
        // The amount field is prefilled with the whole due of 3000.
        assertEquals("3000", text(profile.getWindow().getDecorView(), R.id.edtFeesAmount));
        // A payment of 1000 leaves 3000 - 1000 = 2000 due.
        pay(profile, "1000", "First part");
        assertEquals("₹2000", text(profile.getWindow().getDecorView(), R.id.tvDueAmount));
        // Delivering the profile's result makes Pending reload, so its total falls from 5000 to
        // 4000.
        returnTo(fees, profile);
        await(() -> "₹4000".equals(text(pending.requireView(), R.id.tvFees)));
        assertEquals("₹2000", text(row(pending.requireView().findViewById(R.id.rvList), 0), R.id.tvDueAmount));

        selectTab(fees, 1);
        FeesListFragment received = feesTab(fees, false);
        // Received now has the one payment of 1000, dated today in dd/MM/yyyy.
        await(() -> rows(received) == 1);
        assertEquals("₹1000", text(received.requireView(), R.id.tvFees));
        assertEquals("₹1000", text(row(received.requireView().findViewById(R.id.rvList), 0), R.id.tvDueAmount));
        assertEquals(AppUtils.getCurrentDate("dd/MM/yyyy"), text(row(received.requireView().findViewById(R.id.rvList), 0), R.id.tvPaymentDate));

        selectTab(fees, 0);
        // Asha is still row 0, with 2000 due, so the same tap opens her profile again.
        StudentProfileActivityKt again = openProfileFromRow(fees, pending);
        // Paying the remaining 2000 brings her due to 0, so she leaves Pending and only Bala's
        // 2000 is left.
        pay(again, "2000", "The rest");
        assertEquals("₹0", text(again.getWindow().getDecorView(), R.id.tvDueAmount));
        returnTo(fees, again);
        await(() -> rows(pending) == 1);
        assertEquals("[Bala]", names(pending).toString());
        assertEquals("₹2000", text(pending.requireView(), R.id.tvFees));
    }

    // The profile's payment history: the total due and each payment's date, amount, mode, receiver, comment.
    @Test
    public void paymentHistoryListsPaymentsAndTotalDue() throws Exception {
        // The payment is recorded through the API client before the profile opens, so the profile
        // sees it at its first load.
        JsonObject payment = new JsonObject();
        payment.addProperty("student_id", asha);
        payment.addProperty("academy_id", academy.getAcademyId());
        payment.addProperty("fees", "1200");
        payment.addProperty("mode_of_payment", "Cheque");
        payment.addProperty("fees_paid_date", "2024-02-10");
        payment.addProperty("note", "February");
        data(NorviRex.apiClient.addStudentPayment(DEVICE, token, payment));

        StudentProfileActivityKt profile = openProfile(asha);
        profile.findViewById(R.id.tvPaymentHistory).performClick();
        Intent next = shadowOf(profile).getNextStartedActivity();
        // The history screen is built from the intent the profile started.
        PaymentHistoryActivityKt history = Robolectric.buildActivity(PaymentHistoryActivityKt.class, next).setup().get();
        RecyclerView list = history.findViewById(R.id.rvHistory);
        // Waits until the single payment row has arrived.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        idle(100);
        // Asha owed 3000 and paid 1200, so 3000 - 1200 = ₹1800 is still due.
        assertEquals("₹1800", text(history.getWindow().getDecorView(), R.id.tvTotalDue));
        View row = row(history.findViewById(R.id.rvHistory), 0);
        // The server's yyyy-MM-dd payment date appears reordered as dd/MM/yyyy.
        assertEquals("10/02/2024", text(row, R.id.tvPaymentDate));
        assertEquals("₹1200", text(row, R.id.tvAmount));
        assertEquals("Cheque", text(row, R.id.tvPaymentMode));
        // The receiver is the user signed in during setUp.
        assertEquals("Kiran Rao", text(row, R.id.tvReceivedBy));
        assertEquals("February", text(row, R.id.tvComment));
    }

    // Checks of the form: an empty amount or comment shows its banner, an inactive student gets a toast; nothing
    // is sent.
    @Test
    public void feeFormChecksSendNothing() throws Exception {
        StudentProfileActivityKt profile = openProfile(asha);
        profile.findViewById(R.id.btnCollectFees).performClick();
        // An empty amount must stop the submit and show its banner.
        setText(profile, R.id.edtFeesAmount, "");
        profile.findViewById(R.id.btnDoneCollectFees).performClick();
        idle(100);
        assertNotNull(find(profile.getWindow().getDecorView(), profile.getString(R.string.error_enter_fees_amount)));
        setText(profile, R.id.edtFeesAmount, "500");
        // A comment of a single space counts as empty and shows the comment banner.
        setText(profile, R.id.edtComment, " ");
        profile.findViewById(R.id.btnDoneCollectFees).performClick();
        idle(100);
        assertNotNull(find(profile.getWindow().getDecorView(), profile.getString(R.string.error_enter_comment)));

        get("inactiveStudent?student_id=" + dev + "&is_active=0");
        StudentProfileActivityKt inactive = openProfile(dev);
        setText(inactive, R.id.edtFeesAmount, "500");
        setText(inactive, R.id.edtComment, "Advance");
        inactive.findViewById(R.id.btnDoneCollectFees).performClick();
        idle(100);
        // The toast uses a custom layout, so its message is read from the toast_text view.
        assertEquals("Player is Inactive.", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());

        // Neither student has any payment on the server, which shows that none of the three
        // submits sent anything.
        for (int student : new int[]{asha, dev}) {
            JsonObject history = get("getStudentPaymentHistory?student_id=" + student + "&academy_id=" + academy.getAcademyId());
            assertEquals(0, history.getAsJsonObject("data").getAsJsonArray("history").size());
        }
    }

    // ---- attendance

    // Menu -> Attendance -> a batch in the Take tab, then in the View tab -> the batch's Students and Coaches.
    @Test
    public void attendancePicksABatchToTakeOrView() throws Exception {
        // Opens the attendance screen through the menu row of type "ATTENDANCE".
        AttendanceActivityKt attendance = fromMenu("ATTENDANCE", AttendanceActivityKt.class);
        RecyclerView batches = attendance.findViewById(R.id.rvList);
        // The academy has three batches, and all three are listed.
        await(() -> batches.getAdapter() != null && batches.getAdapter().getItemCount() == 3);
        // The position comes from the adapter's own data, so the test does not depend on the order
        // of the batches.
        int position = attendance.getBatchAdapter().getData().indexOf(findBatch(attendance, "Morning"));

        tap(batches, position, 0);
        Intent take = shadowOf(attendance).getNextStartedActivity();
        assertEquals(BatchWiseStudentsActivityKt.class.getName(), take.getComponent().getClassName());
        // The Take tab is the default and sends true for both attendance flags.
        assertTrue(take.getBooleanExtra("extraIsAttendanceFlow", false));
        assertTrue(take.getBooleanExtra("extraIsTakeOrViewAttendance", false));
        assertEquals(morning, (int) ((Batch) take.getExtras().get("extraBatchDetails")).getBatchId());

        // lnrTabTwo switches to the View tab, which changes the note text.
        attendance.findViewById(R.id.lnrTabTwo).performClick();
        assertEquals(attendance.getString(R.string.view_attendance_msg), text(attendance.getWindow().getDecorView(), R.id.tvNote));
        tap(batches, position, 0);
        // The extra's default is true, so reading false proves the View tab sent false explicitly.
        assertFalse(shadowOf(attendance).getNextStartedActivity().getBooleanExtra("extraIsTakeOrViewAttendance", true));

        // The batch screen built from the Take intent has two tabs, students and coaches, and
        // shows the batch name as its title.
        BatchWiseStudentsActivityKt batch = Robolectric.buildActivity(BatchWiseStudentsActivityKt.class, take).setup().get();
        TabLayout tabs = batch.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Morning", batch.getSupportActionBar().getTitle().toString());
    }

    // Mark two of three students for today (count, select/unselect all), Done -> the server's banner; one
    // for yesterday; each day's list comes back with its own marks.
    @Test
    public void studentAttendanceIsTakenPerDay() throws Exception {
        BatchWiseStudentsActivityKt batch = openBatch(true);
        StudentListFragment students = fragment(batch, StudentListFragment.class);
        RecyclerView list = students.requireView().findViewById(R.id.rvList);
        // Morning has three students: Asha, Chitra and Dev.
        await(() -> students.adapter != null && students.adapter.getItemCount() == 3);
        View page = students.requireView();

        // The first Select all marks all 3 students; the second clears them back to 0.
        page.findViewById(R.id.tvSelectAll).performClick();
        assertEquals("(3/3)", text(page, R.id.tvCount));
        page.findViewById(R.id.tvSelectAll).performClick();
        assertEquals("(0/3)", text(page, R.id.tvCount));
        tap(list, personAt(students.adapter.getData(), "Asha"), 0);
        tap(list, personAt(students.adapter.getData(), "Chitra"), 0);
        assertEquals("(2/3)", text(page, R.id.tvCount));
        page.findViewById(R.id.btnDone).performClick();
        // The banner text comes from the server's answer to Done.
        await(() -> find(batch.getWindow().getDecorView(), "Attendance saved: 2 of 3 present.") != null);

        // Choosing another day reloads that day's marks from the server; yesterday has none, so
        // the count drops to 0/3.
        pickDate(page.findViewById(R.id.tvDate), yesterday());
        await(() -> "(0/3)".equals(text(page, R.id.tvCount)));
        tap(list, personAt(students.adapter.getData(), "Dev"), 0);
        page.findViewById(R.id.btnDone).performClick();
        await(() -> find(batch.getWindow().getDecorView(), "Attendance saved: 1 of 3 present.") != null);

        // Going back to today reloads the marks saved first, 2 of 3, and Dev comes back as absent
        // (0).
        pickDate(page.findViewById(R.id.tvDate), today());
        await(() -> "(2/3)".equals(text(page, R.id.tvCount)));
        assertEquals(0, (int) ((Student) students.adapter.getData().get(personAt(students.adapter.getData(), "Dev"))).isPresent());
    }

    // The Coaches tab: mark one coach (the row tap), Done -> coachAttendance -> banner; marks kept per day;
    // Select all marks every coach but a removed one, and shows Done.
    @Test
    public void coachAttendanceIsTakenPerDay() throws Exception {
        // Sita's coach record is set to "removed" directly in the backend's table before the
        // screen opens; she is still listed, so the count is out of 2.
        table(backend, "coaches").get(sita).addProperty("status", "removed");
        BatchWiseStudentsActivityKt batch = openBatch(true);
        CoachListFragment coaches = openCoaches(batch);
        View page = coaches.requireView();
        RecyclerView list = page.findViewById(R.id.rvList);
        assertEquals("(0/2)", text(page, R.id.tvCount));

        // One tap on Ravi's row marks him present.
        tap(list, personAt(coaches.adapter.getData(), "Ravi Kumar"), 0);
        assertEquals("(1/2)", text(page, R.id.tvCount));
        // Done appears once a mark has changed.
        assertTrue(shown(page, R.id.btnDone));
        page.findViewById(R.id.btnDone).performClick();
        await(() -> find(batch.getWindow().getDecorView(), "Attendance saved: 1 of 2 present.") != null);

        // Yesterday has no coach marks, and today's reload brings back Ravi's saved mark.
        pickDate(page.findViewById(R.id.tvDate), yesterday());
        await(() -> "(0/2)".equals(text(page, R.id.tvCount)));
        pickDate(page.findViewById(R.id.tvDate), today());
        await(() -> "(1/2)".equals(text(page, R.id.tvCount)));
        assertEquals(1, (int) coaches.coaches.get(personAt(coaches.adapter.getData(), "Ravi Kumar")).isPresent());

        // After the reload from the server nothing has changed yet, so Done is hidden.
        assertFalse(shown(page, R.id.btnDone));
        // Select all marks every coach except the removed Sita; Ravi is already marked, so the
        // count stays at 1/2, yet Done appears.
        page.findViewById(R.id.tvSelectAll).performClick();
        assertEquals("(1/2)", text(page, R.id.tvCount));
        assertTrue(shown(page, R.id.btnDone));
    }

    // Search coaches by name; filter by coach (getBatchFilterData -> FilterActivity -> the list call).
    @Test
    public void coachesAreSearchedAndFiltered() throws Exception {
        BatchWiseStudentsActivityKt batch = openBatch(true);
        CoachListFragment coaches = openCoaches(batch);
        TextView search = coaches.requireView().findViewById(R.id.edtSearch);
        // The lowercase text "sit" matches "Sita Devi", leaving a single coach.
        search.setText("sit");
        assertEquals(1, coaches.adapter.getItemCount());
        assertEquals("Sita Devi", coaches.adapter.getData().get(0).getName());
        // Clearing the search brings back both coaches.
        search.setText("");
        assertEquals(2, coaches.adapter.getItemCount());

        // Gives the screen time to settle before the filter button is clicked.
        idle(100);
        batch.findViewById(R.id.rtlFilter).performClick();
        // Waits until the batch screen has started the filter screen for a result.
        ShadowActivity.IntentForResult request = waitForStart(batch);
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, request.intent).setup().get();
        idle(100);
        FilterListFragment coachOptions = null;
        // The filter screen holds several option lists; the one whose "position" argument is 1
        // holds the coaches.
        for (Fragment fragment : filter.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FilterListFragment && fragment.getArguments().getInt("position") == 1) {
                coachOptions = (FilterListFragment) fragment;
            }
        }
        tap(coachOptions.requireView().findViewById(R.id.recyclerView), optionAt(coachOptions, "Sita Devi"), 0);
        filter.findViewById(R.id.btnApply).performClick();
        // The filter's result is passed back by hand, and this makes the coach list load again
        // with only Sita.
        shadowOf(batch).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        await(() -> coaches.coaches.size() == 1);
        assertEquals("Sita Devi", coaches.coaches.get(0).getCoachName());
        idle(100);
        assertEquals("1", text(batch.getWindow().getDecorView(), R.id.txtCount));
    }

    // View tab -> a student's and a coach's history for today and yesterday; the end date is bounded by
    // the start and today; a period without attendance shows the empty view.
    @Test
    public void attendanceHistoryOfStudentAndCoach() throws Exception {
        // Marks are recorded through the API before the screen opens. Asha is present today and
        // absent yesterday; Ravi is the reverse, which tells the two histories apart.
        mark("student", asha, today(), 1);
        mark("student", asha, yesterday(), 0);
        mark("coach", ravi, today(), 0);
        mark("coach", ravi, yesterday(), 1);
        // false opens the View mode, where tapping a person opens their history.
        BatchWiseStudentsActivityKt batch = openBatch(false);
        StudentListFragment students = fragment(batch, StudentListFragment.class);
        await(() -> students.adapter != null && students.adapter.getItemCount() == 3);

        // Tapping Asha starts the history screen for a result, and openHistory then builds it.
        tap(students.requireView().findViewById(R.id.rvList), personAt(students.adapter.getData(), "Asha"), 0);
        AttendanceHistoryActivityKt history = openHistory(batch);
        pickDate(history.findViewById(R.id.tvStartDate), yesterday());
        // Opening the end-date picker is needed to read the bounds it was given.
        history.findViewById(R.id.tvEndDate).performClick();
        idle(100);
        DatePickerDialog end = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The earliest end date is the chosen start (yesterday) and the latest is today, each
        // parsed from yyyy-MM-dd.
        assertEquals(AppUtils.parseDate(iso(yesterday()), "yyyy-MM-dd").getTime(), end.getDatePicker().getMinDate());
        assertEquals(AppUtils.parseDate(iso(today()), "yyyy-MM-dd").getTime(), end.getDatePicker().getMaxDate());
        end.dismiss();
        pickDate(history.findViewById(R.id.tvEndDate), today());
        // Newest first: today shows present and yesterday absent, matching the marks recorded
        // above.
        assertDays(history, new String[]{today(), yesterday()}, new int[]{R.drawable.ic_present, R.drawable.ic_absent});

        // Nothing was marked 10 or 9 days ago, so that range shows the empty view with its
        // message.
        pickDate(history.findViewById(R.id.tvStartDate), daysAgo(10));
        pickDate(history.findViewById(R.id.tvEndDate), daysAgo(9));
        await(() -> shown(history.getWindow().getDecorView(), R.id.viewEmpty));
        assertEquals(history.getString(R.string.empty_attendance_msg), text(history.getWindow().getDecorView(), R.id.tvEmptyViewTitle));

        CoachListFragment coaches = openCoaches(batch);
        tap(coaches.requireView().findViewById(R.id.rvList), personAt(coaches.adapter.getData(), "Ravi Kumar"), 0);
        AttendanceHistoryActivityKt coachHistory = openHistory(batch);
        pickDate(coachHistory.findViewById(R.id.tvStartDate), yesterday());
        pickDate(coachHistory.findViewById(R.id.tvEndDate), today());
        // Ravi's marks are the reverse of Asha's, so today shows absent and yesterday present.
        assertDays(coachHistory, new String[]{today(), yesterday()}, new int[]{R.drawable.ic_absent, R.drawable.ic_present});
    }

    // The attendance guide (students tab) and the filter guide (coaches tab) show once.
    @Test
    public void attendanceGuidesShowOnce() throws Exception {
        BatchWiseStudentsActivityKt batch = openBatch(true);
        StudentListFragment students = fragment(batch, StudentListFragment.class);
        await(() -> students.adapter != null && students.adapter.getItemCount() == 3);
        // Waits long enough for the guide to appear after the students load.
        idle(700);
        assertEquals(batch.getString(R.string.take_attendance), showcase(batch).titleView.getText().toString());
        // its language link switches the guides to Hindi and closes it
        showcase(batch).findViewById(R.id.tvShowCaseLanguage).performClick();
        // The guide's language link stores the Hindi code as the guide language and closes the
        // guide.
        assertEquals(AppUtils.LANG_CODE_HI, PreferenceStore.getInstance(batch).getString("pref_key_app_guide_language"));
        openCoaches(batch);
        idle(700);
        // Opening the Coaches tab shows the filter guide.
        assertEquals(batch.getString(R.string.filters), showcase(batch).titleView.getText().toString());
        showcase(batch).dismiss();
        PreferenceStore preferences = PreferenceStore.getInstance(batch);
        // Both flags are stored, so a second batch screen shows no guides on either tab.
        assertTrue(preferences.getBoolean("pref_kay_add_attendance_help", false));
        assertTrue(preferences.getBoolean("pref_kay_add_filter_help", false));

        BatchWiseStudentsActivityKt again = openBatch(true);
        StudentListFragment studentsAgain = fragment(again, StudentListFragment.class);
        await(() -> studentsAgain.adapter != null && studentsAgain.adapter.getItemCount() == 3);
        idle(700);
        openCoaches(again);
        idle(700);
        assertNull(showcase(again));
    }

    // Attendance and fees: a screen left before its data arrives shows it when the user comes back.
    @Test
    public void listsLeftBeforeTheyArriveShowOnReturn() throws Exception {
        // The screen is paused, stopped, restarted and resumed right after it is created, before
        // its batches arrive; the list must still fill afterwards.
        AttendanceActivityKt attendance = Robolectric.buildActivity(AttendanceActivityKt.class, academyIntent(AttendanceActivityKt.class))
                .create().start().resume().pause().stop().restart().resume().get();
        RecyclerView batches = attendance.findViewById(R.id.rvList);
        await(() -> batches.getAdapter() != null && batches.getAdapter().getItemCount() == 3);

        // The profile gets only the student's id; everything else it shows comes from its own
        // load.
        Student student = new Student();
        student.setStudentId(asha);
        StudentProfileActivityKt profile = Robolectric.buildActivity(StudentProfileActivityKt.class,
                academyIntent(StudentProfileActivityKt.class).putExtra("extraStudentDetails", student))
                .create().start().resume().pause().stop().restart().resume().get();
        // No payment has been made, so Asha's due is her full 3000.
        await(() -> "₹3000".equals(text(profile.getWindow().getDecorView(), R.id.tvDueAmount)));
        profile.findViewById(R.id.tvPaymentHistory).performClick();
        // The payment history goes through the same lifecycle and must show the same 3000 as its
        // total due.
        PaymentHistoryActivityKt history = Robolectric.buildActivity(PaymentHistoryActivityKt.class,
                shadowOf(profile).getNextStartedActivity()).create().start().resume().pause().stop().restart().resume().get();
        await(() -> "₹3000".equals(text(history.getWindow().getDecorView(), R.id.tvTotalDue)));
    }

    // The batch screen is left while its student and coach lists load; the answers come to no view.
    @Test
    public void leavingTheBatchWhileItsCoachesLoad() throws Exception {
        // Morning's details are put in the intent the way the attendance screen sends them.
        Batch morningBatch = new Batch();
        morningBatch.setBatchId(morning);
        morningBatch.setBatchName("Morning");
        Intent intent = academyIntent(BatchWiseStudentsActivityKt.class).putExtra("extraBatchDetails", morningBatch)
                .putExtra("extraIsAttendanceFlow", true).putExtra("extraIsTakeOrViewAttendance", true);
        // left first before its students load, then while they load
        Robolectric.buildActivity(BatchWiseStudentsActivityKt.class, intent).setup().pause().stop().destroy();
        // Gives time for the answers to the destroyed screen's requests to arrive.
        idle(600);
        // The second screen is left 600 ms after setup, while its students are still loading.
        ActivityController<BatchWiseStudentsActivityKt> left = Robolectric.buildActivity(BatchWiseStudentsActivityKt.class, intent).setup();
        idle(600);
        left.pause().stop().destroy();
        idle(500);
        // The third screen stays long enough for its students to load, and then the Coaches tab
        // starts loading the coaches.
        ActivityController<BatchWiseStudentsActivityKt> screen = Robolectric.buildActivity(BatchWiseStudentsActivityKt.class, intent).setup();
        idle(600);
        StudentListFragment students = fragment(screen.get(), StudentListFragment.class);
        await(() -> students.adapter != null && students.adapter.getItemCount() == 3);
        ((TabLayout) screen.get().findViewById(R.id.tabLayout)).getTabAt(1).select();
        // the stand-in answers meanwhile; the answer waits on the main looper
        Thread.sleep(500);
        // The screen is destroyed before idle runs the queued answer, so the answer arrives after
        // the view is gone; the test passes if nothing throws.
        screen.pause().stop().destroy();
        idle(500);
        assertTrue(screen.get().isDestroyed());
    }

    // ---- setup through the stand-in

    private int coach(String name, String mobile) throws Exception {
        // The coach is created with a +91 country code and a fixed joining timestamp; the new id
        // is read from the "id" field of the response's data.
        JsonObject body = new JsonObject();
        body.addProperty("academy_id", academy.getAcademyId());
        body.addProperty("name", name);
        body.addProperty("country_code", "+91");
        body.addProperty("mobile", mobile);
        body.addProperty("joining_date", "2024-01-01T00:00:00+0530");
        return data(NorviRex.apiClient.addCoachData(DEVICE, token, body)).getAsJsonObject().get("id").getAsInt();
    }

    /**
     * coachIds is a comma-separated list of coach ids; timings are fixed and the groups array is
     * empty. This call answers with "batch_id", not "id".
     */
    private int batch(String name, String coachIds) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("academy_id", academy.getAcademyId());
        body.addProperty("batch_name", name);
        body.addProperty("from_timing", "06:00");
        body.addProperty("to_timing", "08:00");
        body.addProperty("coach_id", coachIds);
        body.add("groups", new JsonArray());
        return data(NorviRex.apiClient.addBatchData(DEVICE, token, body)).getAsJsonObject().get("batch_id").getAsInt();
    }

    /**
     * fees is the amount the student owes, which Pending lists; the new id is read from the
     * response's "id".
     */
    private int student(String name, String mobile, int batchId, int fees) throws Exception {
        JsonObject body = BackendTestSupport.studentBody(academy, name, mobile, batchId, -1, fees);
        return data(NorviRex.apiClient.addStudentData(DEVICE, token, body)).getAsJsonObject().get("id").getAsInt();
    }

    /** Attendance of one person in Morning on a day (dd/MM/yyyy), as a Done would send it. */
    private void mark(String who, int id, String day, int present) throws Exception {
        // who gives both the id key ("student_id" or "coach_id") and the endpoint. The day in
        // dd/MM/yyyy is rewritten by iso as yyyy-MM-dd at midnight UTC, and the mark always goes
        // to the Morning batch.
        JsonObject entry = new JsonObject();
        entry.addProperty("academy_id", academy.getAcademyId());
        entry.addProperty(who + "_id", id);
        entry.addProperty("attendance_date", iso(day) + "T00:00:00+0000");
        entry.addProperty("is_present", present);
        entry.addProperty("batch_id", morning);
        JsonArray body = new JsonArray();
        body.add(entry);
        data(who.equals("coach") ? NorviRex.apiClient.coachAttendance(DEVICE, token, body)
                : NorviRex.apiClient.studentAttendance(DEVICE, token, body));
    }

    /** A GET of the stand-in as the app's client sends it, e.g. "getStudentDetails?student_id=1". */
    private JsonObject get(String path) throws Exception {
        // The URL is BuildConfig.BASE_URL plus "api/" plus path, and it carries the same device-id
        // and access-token headers the API client sends.
        okhttp3.Request request = new okhttp3.Request.Builder().url(BuildConfig.BASE_URL + "api/" + path)
                .header("device-id", DEVICE).header("access-token", token).build();
        // try-with-resources closes the response after its body has been read and parsed as one
        // JSON object.
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request).execute()) {
            return com.google.gson.JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    // ---- screens

    private Intent academyIntent(Class<? extends Activity> screen) {
        // Every screen expects the academy under "extraAcademyDetails".
        return new Intent(NorviRex.getInstance(), screen).putExtra("extraAcademyDetails", academy);
    }

    /** The academy's menu, a tap on the row of the given type, and the screen it starts. */
    private <T extends Activity> T fromMenu(String type, Class<T> screen) throws Exception {
        // The menu is built from the academy and filled with rows before one is chosen.
        AcademyMenuActivityKt menu = Robolectric.buildActivity(AcademyMenuActivityKt.class,
                academyIntent(AcademyMenuActivityKt.class)).setup().get();
        RecyclerView list = menu.findViewById(R.id.rvList);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        List<?> items = ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
        int position = 0;
        // This is a linear search for the row whose type matches; if no row matches, the index
        // runs past the end of the list and the get call throws.
        while (!type.equals(((com.norvirex.academy.model.AcademyMenu) items.get(position)).getType())) {
            position++;
        }
        tap(list, position, 0);
        Intent next = shadowOf(menu).getNextStartedActivity();
        // Checks that the tap started the expected screen before building it from that same
        // intent.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, next).setup().get();
        // Gives the new screen 600 ms for its first load.
        idle(600);
        return activity;
    }

    private FeesActivityKt openFees() {
        // Opens the fee screen directly, without going through the menu.
        FeesActivityKt fees = Robolectric.buildActivity(FeesActivityKt.class, academyIntent(FeesActivityKt.class)).setup().get();
        idle(600);
        return fees;
    }

    private StudentProfileActivityKt openProfile(int studentId) throws Exception {
        // Only the id is set; the profile loads the rest itself.
        Student student = new Student();
        student.setStudentId(studentId);
        StudentProfileActivityKt profile = Robolectric.buildActivity(StudentProfileActivityKt.class,
                academyIntent(StudentProfileActivityKt.class).putExtra("extraStudentDetails", student)).setup().get();
        // The due starts with "₹" only after the profile's data has arrived.
        await(() -> text(profile.getWindow().getDecorView(), R.id.tvDueAmount).startsWith("₹"));
        return profile;
    }

    /** Taps the first Pending row and opens the profile it starts (for a result). */
    private static StudentProfileActivityKt openProfileFromRow(FeesActivityKt fees, FeesListFragment pending) throws Exception {
        tap(pending.requireView().findViewById(R.id.rvList), 0, 0);
        // Peeking leaves the started intent in the queue, so returnTo can later take it with
        // getNextStartedActivityForResult.
        ShadowActivity.IntentForResult started = shadowOf(fees).peekNextStartedActivityForResult();
        StudentProfileActivityKt profile = Robolectric.buildActivity(StudentProfileActivityKt.class, started.intent).setup().get();
        await(() -> text(profile.getWindow().getDecorView(), R.id.tvDueAmount).startsWith("₹"));
        return profile;
    }

    private static void pay(StudentProfileActivityKt profile, String amount, String comment) throws Exception {
        // The due before the payment is kept so the wait below can tell when the server has
        // answered.
        String before = text(profile.getWindow().getDecorView(), R.id.tvDueAmount);
        profile.findViewById(R.id.btnCollectFees).performClick();
        setText(profile, R.id.edtFeesAmount, amount);
        setText(profile, R.id.edtComment, comment);
        profile.findViewById(R.id.btnDoneCollectFees).performClick();
        // The due text changes only after the server accepts the payment.
        await(() -> !before.equals(text(profile.getWindow().getDecorView(), R.id.tvDueAmount)));
        // The profile must set RESULT_OK, which the fee list receives through returnTo.
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
    }

    /** Hands the profile's result back to the fee list that started it, and lets the list reload. */
    private static void returnTo(FeesActivityKt fees, StudentProfileActivityKt profile) {
        // Takes the intent that openProfileFromRow peeked, so it can be matched with the result.
        ShadowActivity.IntentForResult started = shadowOf(fees).getNextStartedActivityForResult();
        profile.finish();
        // Delivers the profile's result code and data to the fee screen, as if the profile had
        // returned.
        shadowOf(fees).receiveResult(started.intent, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
        // Gives the list 800 ms to reload after the result arrives.
        idle(800);
    }

    private void applyBatchFilter(FeesActivityKt fees, String batchName) throws Exception {
        // Gives the screen time to settle before the filter button is clicked.
        idle(100);
        fees.findViewById(R.id.rtlFilter).performClick();
        ShadowActivity.IntentForResult request = waitForStart(fees);
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, request.intent).setup().get();
        idle(100);
        // The first FilterListFragment found is the list of batches.
        FilterListFragment batches = fragment(filter, FilterListFragment.class);
        // Tapping a ticked option unticks it, so after this loop nothing is selected.
        for (int i = 0; i < batches.getAdapter().getData().size(); i++) {
            if (batches.getAdapter().getData().get(i).isCheck()) {
                tap(batches.requireView().findViewById(R.id.recyclerView), i, 0);
            }
        }
        tap(batches.requireView().findViewById(R.id.recyclerView), optionAt(batches, batchName), 0);
        filter.findViewById(R.id.btnApply).performClick();
        // The filter's result is handed back by hand, and the fee lists reload for the chosen
        // batch.
        shadowOf(fees).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        idle(100);
    }

    private BatchWiseStudentsActivityKt openBatch(boolean take) {
        Batch batch = new Batch();
        batch.setBatchId(morning);
        batch.setBatchName("Morning");
        // take chooses between the Take mode (true) and the View mode (false).
        Intent intent = academyIntent(BatchWiseStudentsActivityKt.class).putExtra("extraBatchDetails", batch)
                .putExtra("extraIsAttendanceFlow", true).putExtra("extraIsTakeOrViewAttendance", take);
        BatchWiseStudentsActivityKt activity = Robolectric.buildActivity(BatchWiseStudentsActivityKt.class, intent).setup().get();
        idle(600);
        return activity;
    }

    private static CoachListFragment openCoaches(BatchWiseStudentsActivityKt batch) throws Exception {
        ((TabLayout) batch.findViewById(R.id.tabLayout)).getTabAt(1).select();
        CoachListFragment coaches = fragment(batch, CoachListFragment.class);
        // Morning has two coaches, Ravi and Sita.
        await(() -> coaches.adapter != null && coaches.adapter.getItemCount() == 2);
        idle(100);
        return coaches;
    }

    private static AttendanceHistoryActivityKt openHistory(Activity from) {
        // Takes the for-result intent that the last row tap started and checks that it opens the
        // history screen.
        Intent next = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(AttendanceHistoryActivityKt.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(AttendanceHistoryActivityKt.class, next).setup().get();
    }

    /** The history rows are the given days (dd/MM/yyyy, newest first) in Morning with the given marks. */
    private static void assertDays(AttendanceHistoryActivityKt history, String[] days, int[] marks) throws Exception {
        RecyclerView list = history.findViewById(R.id.rvList);
        // Waits until the row count matches and the list, not the empty view, is shown.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == days.length
                && shown(history.getWindow().getDecorView(), R.id.rvList));
        idle(100);
        for (int i = 0; i < days.length; i++) {
            View row = row(list, i);
            assertEquals(days[i], text(row, R.id.tvDate));
            assertEquals("Morning", text(row, R.id.tvCoachName));
            // The shadow of the drawable gives the resource it was made from, which identifies the
            // present or absent icon.
            assertEquals(marks[i], shadowOf(((ImageView) row.findViewById(R.id.imgAttendanceStatus)).getDrawable()).getCreatedFromResId());
        }
    }

    // ---- views

    private static FeesListFragment feesTab(FeesActivityKt fees, boolean pending) {
        // The two fee tabs share one class and differ only in getPendingFees(); no match throws.
        for (Fragment fragment : fees.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FeesListFragment && ((FeesListFragment) fragment).getPendingFees() == pending) {
                return (FeesListFragment) fragment;
            }
        }
        throw new AssertionError("no fee tab");
    }

    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Returns the first fragment of the type; this is enough where a screen holds one such
        // fragment.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The rows the fee list shows (-1 before its first rows). */
    private static int rows(FeesListFragment fragment) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) fragment.requireView().findViewById(R.id.rvList)).getAdapter();
        // -1 means the list has no adapter yet, which is different from an adapter with 0 rows.
        return adapter == null ? -1 : adapter.getItemCount();
    }

    private static List<String> names(FeesListFragment fragment) {
        List<String> names = new ArrayList<>();
        // Names come from the adapter's data, in row order.
        for (Student student : fragment.getFeesAdapter().getData()) {
            names.add(student.getStudentName());
        }
        return names;
    }

    private static int personAt(List<?> people, String name) {
        for (int i = 0; i < people.size(); i++) {
            // Students and coaches are both read through AdapterInterface.getName(), so one lookup
            // serves both lists.
            if (name.equals(((com.norvirex.academy.model.AdapterInterface) people.get(i)).getName())) {
                return i;
            }
        }
        throw new AssertionError("no " + name);
    }

    private static int optionAt(FilterListFragment options, String name) {
        // Finds the option by name, so the test does not depend on the order of the options.
        for (int i = 0; i < options.getAdapter().getData().size(); i++) {
            if (name.equals(options.getAdapter().getData().get(i).getName())) {
                return i;
            }
        }
        throw new AssertionError("no option " + name);
    }

    private static Batch findBatch(AttendanceActivityKt attendance, String name) {
        // Searches the screen's own batch list; the caller turns the match into an adapter
        // position.
        for (Batch batch : attendance.getBatches()) {
            if (name.equals(batch.getBatchName())) {
                return batch;
            }
        }
        throw new AssertionError("no batch " + name);
    }

    private static void selectTab(FragmentActivity activity, int position) {
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(position).select();
        // Gives the selected tab's fragment time to load.
        idle(100);
    }

    private static View row(RecyclerView list, int position) {
        // Lets the list lay out first; a row that was never laid out has no view holder, and then
        // .itemView throws.
        idle(50);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        // A missing view reads as "", so a layout without that view still compares equal to an
        // empty text.
        View view = root.findViewById(id);
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    private static boolean shown(View root, int id) {
        // Assumes the view exists; a missing id throws.
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    // ---- days as the app shows them (dd/MM/yyyy; "today" is the app's, in UTC)

    private static String today() {
        // Today's date in UTC, in the same dd/MM/yyyy form the app shows.
        return daysAgo(0);
    }

    private static String yesterday() {
        return daysAgo(1);
    }

    /**
     * Subtracts whole days of 86,400,000 ms each. The L suffix keeps the product a long: as an
     * int, 25 days would be 2,160,000,000, past 2,147,483,647.
     */
    private static String daysAgo(int days) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        // UTC is used so that "today" here is the same day as the app's today.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(System.currentTimeMillis() - days * 86_400_000L));
    }

    private static String iso(String day) {
        // Splitting dd/MM/yyyy gives [dd, MM, yyyy], which is rejoined in reverse as yyyy-MM-dd.
        String[] parts = day.split("/");
        return parts[2] + "-" + parts[1] + "-" + parts[0];
    }
}
