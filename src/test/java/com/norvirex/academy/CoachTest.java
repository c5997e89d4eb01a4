/*
 * Drives the coach and admin screens end to end under Robolectric against a stubbed backend. Each
 * test signs in, creates an academy, seeds people straight through the API client where it needs
 * them, then works the list screen, the add/edit form and their dialogs, and checks both what the
 * list shows and what the backend holds. No screen starts another by itself: the helpers read the
 * intent the previous screen recorded, build that activity from it, and hand its result back by
 * hand. The form intent saved by openForm is shared state that returnTo reuses, so every form must
 * be opened through openForm before save or returnTo runs.
 */
package com.norvirex.academy;

import static com.norvirex.academy.BackendTestSupport.addAcademy;
import static com.norvirex.academy.BackendTestSupport.confirm;
import static com.norvirex.academy.BackendTestSupport.data;
import static com.norvirex.academy.BackendTestSupport.loadCountries;
import static com.norvirex.academy.BackendTestSupport.photo;
import static com.norvirex.academy.BackendTestSupport.settle;
import static com.norvirex.academy.BackendTestSupport.shows;
import static com.norvirex.academy.BackendTestSupport.tap;
import static com.norvirex.academy.BackendTestSupport.textOf;
import static com.norvirex.academy.BackendTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.norvirex.academy.BackendTestSupport.RowsProvider;
import com.norvirex.academy.activity.AcademyMenuActivityKt;
import com.norvirex.academy.activity.AddCoachActivityKt;
import com.norvirex.academy.activity.CoachesOrAdminActivityKt;
import com.norvirex.academy.model.Academy;
import com.norvirex.academy.model.AcademyMenu;
import com.norvirex.academy.model.AdapterInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.common.PreferenceStore;
import stub.backend.BackendStub;

/** Coaches and admins of an academy: list, add, contacts, edit, remove, tip. */
@RunWith(RobolectricTestRunner.class)
public class CoachTest {
    /**
     * A fresh stub for each test, started in setUp and stopped in stopBackend; one test also stops
     * it early so that later page requests fail.
     */
    private BackendStub backend;
    /**
     * Passed with "device-1" to every direct API call, so seeded people and backend checks belong
     * to the signed-in user.
     */
    private String token;
    /**
     * Sent as the "extraAcademyDetails" extra to every list screen, and its id goes into seeded
     * bodies and backend list queries.
     */
    private Academy academy;
    /**
     * Set by openForm and reused by returnTo as the request the list gets its result for, so it
     * always refers to the most recently opened form.
     */
    private Intent formIntent;

    @Before
    public void setUp() throws Exception {
        // The order matters: sign-in needs the running backend, and the academy needs the token.
        backend = BackendTestSupport.startBackend();
        token = BackendTestSupport.signIn(backend, "Ravi", "9876500000");
        // as the splash screen does: the country table the phone checks read
        loadCountries();
        academy = addAcademy(backend, token);
        // the coaches tip was seen before (its own test clears this)
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).putValue("pref_kay_add_batch_help", true);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void coachesFromTheMenuShowTheEmptyStateWhoseAddActionAddsOne() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AcademyMenuActivityKt.class).putExtra("extraAcademyDetails", academy);
        AcademyMenuActivityKt menu = Robolectric.buildActivity(AcademyMenuActivityKt.class, intent).setup().get();
        waitFor(() -> menu.getAdapter() != null);
        RecyclerView menuList = menu.findViewById(R.id.rvList);
        settle();
        List<AcademyMenu> items = menu.getAdapter().getData();
        // The scan has no bound: if the menu has no "COACH" entry, items.get throws and the test
        // fails there.
        int row = 0;
        while (!"COACH".equals(items.get(row).getType())) {
            row++;
        }
        // The view holder exists only for rows already laid out, which is why settle runs before
        // the scan.
        tap(menuList, menuList.findViewHolderForAdapterPosition(row).itemView);
        // Building from the recorded intent reproduces the menu's navigation together with the
        // extras it put in.
        CoachesOrAdminActivityKt list = Robolectric.buildActivity(CoachesOrAdminActivityKt.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        // A hidden progress bar is taken as the sign that the first load has finished.
        waitFor(() -> !list.findViewById(R.id.progressBar).isShown());
        assertTrue(list.findViewById(R.id.viewEmpty).isShown());
        assertEquals(list.getString(R.string.empty_coach_msg), textOf(list, R.id.tvEmptyViewTitle));

        list.findViewById(R.id.btnEmptyViewAction).performClick();
        AddCoachActivityKt form = openForm(list);
        fill(form, "Anil Kumar", "9876543210");
        save(list, form);

        // After the first save, the empty view goes away and the bottom button switches to its
        // add-another label.
        assertFalse(list.findViewById(R.id.viewEmpty).isShown());
        assertEquals(Arrays.asList("Anil Kumar"), names(list));
        assertEquals(list.getString(R.string.btn_add_new_coach), textOf(list, R.id.btnDone));
    }

    @Test
    public void anAdminIsAddedWithAPhotoAndShowsInTheEmptyAdminList() throws Exception {
        CoachesOrAdminActivityKt list = openList(true);
        list.findViewById(R.id.btnEmptyViewAction).performClick();
        AddCoachActivityKt form = openForm(list);
        // The form's title shows that the admin flag reached it through the list.
        assertEquals(form.getString(R.string.title_add_member), form.getSupportActionBar().getTitle().toString());
        fill(form, "Priya Shah", "9123456780");
        pickPhotoFromGallery(form);
        save(list, form);

        assertEquals(Arrays.asList("Priya Shah"), names(list));
        // Reads the admin back from the backend, so the photo compared below is the stored value
        // and not one the screen built.
        JsonObject admin = data(NorviRex.apiClient.getAdminList("device-1", token, academy.getAcademyId(), null, null, 10))
                .getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("9123456780", admin.get("mobile").getAsString());
        // The stored photo value contains "user_profile/", and the list cell's avatar uses exactly
        // that string.
        assertTrue(admin.get("photo").getAsString().contains("user_profile/"));
        assertEquals(admin.get("photo").getAsString(), ((AdapterInterface) list.getAdapter().getData().get(0)).getAvatarPhoto());
    }

    @Test
    public void aCoachIsImportedFromContactsAfterThePermissionDialog() throws Exception {
        // The id 7 matches the _ID in the row, though RowsProvider answers every query with the
        // same row whatever the URI.
        Uri contact = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "7");
        MatrixCursor phone = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone._ID});
        // A number with a country code, spaces and a dash, and a name with a trailing space; the
        // checks below show the form trims the name and drops the +91 and punctuation, leaving
        // 9845012345.
        phone.addRow(new Object[]{"+91 98450-12345", "Meera Nair ", "7"});
        // Registered before the form exists, so the form's contact query resolves through
        // RowsProvider.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new RowsProvider(phone));
        CoachesOrAdminActivityKt list = openList(false);
        list.findViewById(R.id.btnEmptyViewAction).performClick();
        AddCoachActivityKt form = openForm(list);

        form.findViewById(R.id.ivPickContact).performClick();
        // Tapping the action of the explanation dialog is what asks for the permission; the
        // assertion checks that READ_CONTACTS was the one asked for.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAction).performClick();
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(form).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric shows no system prompt, so the test grants the permission and then calls the
        // form's callback itself with the form's own request code.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        form.onRequestPermissionsResult(form.getContactsRequestCode(), new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Once the permission is granted, the form starts an ACTION_PICK, and the result carries
        // the contact URI back.
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(contact));

        assertEquals("Meera Nair", textOf(form, R.id.edtName));
        assertEquals("9845012345", textOf(form, R.id.edtPhoneNumber));
        // Null name and number keep the picked values; only the joining date is set.
        fill(form, null, null);
        save(list, form);
        assertEquals(Arrays.asList("Meera Nair"), names(list));
    }

    @Test
    public void contactsOfOtherCountriesKeepTheirNumberAndRules() throws Exception {
        // Granted up front here, unlike the test before, so no permission flow runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        CoachesOrAdminActivityKt list = openList(false);
        // Germany: an 11-digit number stays whole (India's numbers have 10)
        AddCoachActivityKt form = pickContact(list, "+49 1512 3456789", "Jonas Weber");
        assertEquals("15123456789", textOf(form, R.id.edtPhoneNumber));
        // United States: a number that India's pattern refuses is saved
        form = pickContact(list, "+1 (212) 555-1234", "Ann Lee");
        assertEquals("2125551234", textOf(form, R.id.edtPhoneNumber));
        fill(form, null, null);
        save(list, form);
        assertEquals(Arrays.asList("Ann Lee"), names(list));
    }

    // The coach list left before it arrives shows when the user comes back.
    @Test
    public void theListLeftBeforeItArrivesShowsOnReturn() throws Exception {
        addCoach("Anil Kumar", "9876543210");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoachesOrAdminActivityKt.class).putExtra("extraAcademyDetails", academy);
        // Runs the lifecycle by hand instead of setup(), pausing and stopping the list and then
        // bringing it back; the seeded coach must still show after that.
        CoachesOrAdminActivityKt list = Robolectric.buildActivity(CoachesOrAdminActivityKt.class, intent)
                .create().start().resume().pause().stop().restart().resume().get();
        // Waits for the adapter rather than the progress bar, because the data may arrive while
        // the screen is stopped.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(Arrays.asList("Anil Kumar"), names(list));
    }

    @Test
    public void aCoachAndAnAdminAreEditedFromTheirCells() throws Exception {
        // Both are seeded with person's fixed joining timestamp, which the form shows as its date
        // part only.
        addCoach("Old Coach", "9000000001");
        addAdmin("Old Admin", "9000000002");
        // The same steps run on the coach list and then on the admin list, each with a new list
        // activity.
        for (boolean admin : new boolean[]{false, true}) {
            CoachesOrAdminActivityKt list = openList(admin);
            tap(list.findViewById(R.id.rvList), cell(list, 0));
            AddCoachActivityKt form = openForm(list);
            assertEquals(admin ? "Old Admin" : "Old Coach", textOf(form, R.id.edtName));
            assertEquals(admin ? "9000000002" : "9000000001", textOf(form, R.id.edtPhoneNumber));
            assertEquals("2024-01-10", textOf(form, R.id.tvJoinedDate));
            // The phone field can be edited for a coach and is disabled for an admin.
            assertEquals(!admin, form.findViewById(R.id.edtPhoneNumber).isEnabled());
            ((EditText) form.findViewById(R.id.edtName)).setText(admin ? "New Admin" : "New Coach");
            // Saved without fill, so the joining date loaded from the backend is kept.
            save(list, form);
            assertEquals(Arrays.asList(admin ? "New Admin" : "New Coach"), names(list));
        }
    }

    @Test
    public void coachesAndAdminsAreRemovedFromTheGridAndFromTheEditScreen() throws Exception {
        // Two of each, so the first removal leaves one person and the second leaves the list
        // empty.
        addCoach("Coach One", "9000000011");
        addCoach("Coach Two", "9000000012");
        addAdmin("Admin One", "9000000021");
        addAdmin("Admin Two", "9000000022");
        for (boolean admin : new boolean[]{false, true}) {
            CoachesOrAdminActivityKt list = openList(admin);
            RecyclerView grid = list.findViewById(R.id.rvList);
            // Taps the delete icon inside the first cell, and confirm accepts the dialog it opens.
            tap(grid, cell(list, 0).findViewById(R.id.ivDelete));
            confirm();
            // Waits until the adapter holds one item, then settles so the cells match the data
            // before they are read.
            waitFor(() -> list.getAdapter().getData().size() == 1);
            settle();
            assertEquals(Arrays.asList(admin ? "Admin Two" : "Coach Two"), names(list));

            // The person left is opened and removed from the form; the form finishes with
            // RESULT_OK, which returnTo checks.
            tap(grid, cell(list, 0));
            AddCoachActivityKt form = openForm(list);
            form.findViewById(R.id.btnRemove).performClick();
            confirm();
            waitFor(form::isFinishing);
            returnTo(list, form);
            assertTrue(list.findViewById(R.id.viewEmpty).isShown());
        }
        // Only the coach list is checked on the backend after both rounds.
        assertEquals(0, data(NorviRex.apiClient.getCoachList("device-1", token, academy.getAcademyId())).getAsJsonArray().size());
    }

    @Test
    public void theTipShowsOnTheFirstCellOnce() throws Exception {
        // Clears the flag that setUp set, so the tip is allowed to appear.
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).putValue("pref_kay_add_batch_help", false);
        addCoach("Coach One", "9000000011");
        CoachesOrAdminActivityKt first = openList(false);
        // Moves the main looper's clock on by a second, so any delayed work the list posts has run
        // before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(first.getBatchHelpShowcase());
        // Showing the tip stores the flag as true, so the second list reads it and shows no tip.
        assertTrue(PreferenceStore.getInstance(first).getBoolean("pref_kay_add_batch_help", false));

        CoachesOrAdminActivityKt again = openList(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(again.getBatchHelpShowcase());
    }

    @Test
    public void aNumberOfTheWrongLengthShowsItsMessageAndSavesNothing() throws Exception {
        CoachesOrAdminActivityKt list = openList(false);
        list.findViewById(R.id.btnEmptyViewAction).performClick();
        AddCoachActivityKt form = openForm(list);
        // Five digits, where India's numbers have 10.
        fill(form, "Short Number", "98765");
        form.findViewById(R.id.btnDone).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // shows looks through the form's whole window for the error text.
        assertTrue(shows(form.getWindow().getDecorView(), form.getString(R.string.error_enter_number)));
        assertFalse(form.isFinishing());
        assertEquals(0, data(NorviRex.apiClient.getCoachList("device-1", token, academy.getAcademyId())).getAsJsonArray().size());
    }

    @Test
    public void moreThanAPageOfAdminsLoadsWithoutDuplicates() throws Exception {
        List<String> added = new ArrayList<>();
        // Numbers are "90000001" followed by 10 + i, so i = 1 gives 9000000111 and i = 12 gives
        // 9000000122: all 10 digits long and all different.
        for (int i = 1; i <= 12; i++) {
            added.add("Admin " + i);
            addAdmin("Admin " + i, "90000001" + (10 + i));
        }
        CoachesOrAdminActivityKt list = openList(true);
        RecyclerView grid = list.findViewById(R.id.rvList);
        // Scrolling to the tenth row starts the next page; names must then equal the 12 seeded
        // names in order, so a row added twice would make the list longer and fail the check.
        grid.scrollToPosition(9);
        settle();
        waitFor(() -> list.getAdapter().getData().size() >= 12);
        assertEquals(added, names(list));
    }

    @Test
    public void aFailedNextPageOfAdminsKeepsTheShownOnes() throws Exception {
        // Eleven admins, one more than the ten the test expects to stay on screen after the next
        // page fails.
        for (int i = 1; i <= 11; i++) {
            addAdmin("Admin " + i, "90000001" + (10 + i));
        }
        CoachesOrAdminActivityKt list = openList(true);
        // Stopped after the first page has loaded, so only the next-page request fails.
        backend.stop();
        RecyclerView grid = list.findViewById(R.id.rvList);
        grid.scrollToPosition(9);
        settle();
        waitFor(() -> !list.findViewById(R.id.progressBar).isShown());
        // After the failure, the grid stays visible, the empty view stays hidden and the ten
        // loaded items are kept.
        assertTrue(grid.isShown());
        assertFalse(list.findViewById(R.id.viewEmpty).isShown());
        assertEquals(10, list.getAdapter().getData().size());
    }

    // ---- helpers

    private JsonObject person(String name, String mobile) {
        // The body both add calls send; the country code is always +91 and the joining timestamp
        // is fixed at offset +0000.
        JsonObject body = new JsonObject();
        body.addProperty("name", name);
        body.addProperty("country_code", "+91");
        body.addProperty("mobile", mobile);
        body.addProperty("academy_id", academy.getAcademyId());
        body.addProperty("joining_date", "2024-01-10T00:00:00+0000");
        return body;
    }

    private void addCoach(String name, String mobile) throws IOException {
        // Seeds a coach through the coach endpoint, skipping the screens entirely.
        data(NorviRex.apiClient.addCoachData("device-1", token, person(name, mobile)));
    }

    private void addAdmin(String name, String mobile) throws IOException {
        // Admins go through addMemberData with the same body.
        data(NorviRex.apiClient.addMemberData("device-1", token, person(name, mobile)));
    }

    /** The list as the academy menu opens it (the menu entry itself: first test). */
    private CoachesOrAdminActivityKt openList(boolean admin) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoachesOrAdminActivityKt.class)
                .putExtra("extraAcademyDetails", academy);
        // The extra is only put for admins; the coach list is opened without it.
        if (admin) {
            intent.putExtra("extraIsAdmin", true);
        }
        CoachesOrAdminActivityKt list = Robolectric.buildActivity(CoachesOrAdminActivityKt.class, intent).setup().get();
        // Waits for the progress bar to hide and then settles, so cells have view holders that
        // cell and tap can use.
        waitFor(() -> !list.findViewById(R.id.progressBar).isShown());
        settle();
        return list;
    }

    private AddCoachActivityKt openForm(CoachesOrAdminActivityKt list) {
        // Reads the intent the list started for a result; it is saved so returnTo can send the
        // form's result back against it.
        formIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(AddCoachActivityKt.class, formIntent).setup().get();
    }

    /** Opens the form from the empty list and picks the contact with this number and name. */
    private AddCoachActivityKt pickContact(CoachesOrAdminActivityKt list, String number, String name) throws Exception {
        list.findViewById(R.id.btnEmptyViewAction).performClick();
        AddCoachActivityKt form = openForm(list);
        // Hands the number and name to the shared support helper to pick them as a contact in this
        // form.
        BackendTestSupport.pickContact(form, number, name);
        return form;
    }

    /** Types name and number (null: keep) and picks 15 Jan 2024 as joining date. */
    private static void fill(AddCoachActivityKt form, String name, String mobile) {
        // A null name skips both fields, so a number is only typed together with a name.
        if (name != null) {
            ((EditText) form.findViewById(R.id.edtName)).setText(name);
            ((EditText) form.findViewById(R.id.edtPhoneNumber)).setText(mobile);
        }
        // The date view opens a DatePickerDialog, and idle lets it show before it is read.
        form.findViewById(R.id.tvJoinedDate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument starts at zero, so 0 is the first month, which is the -01- in the
        // text checked below.
        picker.updateDate(2024, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2024-01-15", textOf(form, R.id.tvJoinedDate));
    }

    /** Gallery → crop → preview, as the photo picker runs them. */
    private static void pickPhotoFromGallery(AddCoachActivityKt form) throws IOException {
        // The photo view opens a chooser dialog, and its gallery row starts the gallery pick.
        form.findViewById(R.id.ivLogo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rel_gallery).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(form).getNextStartedActivityForResult();
        // Returns a file made by photo as the chosen image, after which the form starts its crop
        // step.
        shadowOf(form).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(form, 1200, 900))));
        ShadowActivity.IntentForResult crop = shadowOf(form).getNextStartedActivityForResult();
        // The crop activity is really built from its intent, and its own result code and data are
        // passed back, so the real crop code runs.
        Activity cropper = Robolectric.buildActivity(classOf(crop.intent), crop.intent).setup().get();
        shadowOf(form).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // The media path is set only once the crop result has been handled.
        assertNotNull(form.getMediaPath());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // Resolves the class from the intent's explicit component; a missing class becomes an
            // AssertionError so the test fails there without a checked exception.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Saves the form; its result goes back to the list, which reloads after 700 ms. */
    private void save(CoachesOrAdminActivityKt list, AddCoachActivityKt form) throws InterruptedException {
        form.findViewById(R.id.btnDone).performClick();
        // Waits until the form finishes, which it does only after its save call has returned.
        waitFor(form::isFinishing);
        returnTo(list, form);
    }

    private void returnTo(CoachesOrAdminActivityKt list, AddCoachActivityKt form) throws InterruptedException {
        // The form must have set RESULT_OK; the list then gets that result with no data for the
        // saved formIntent.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        shadowOf(list).receiveResult(formIntent, Activity.RESULT_OK, null);
        // Moves the clock on by the 700 ms the list waits before it reloads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        waitFor(() -> !list.findViewById(R.id.progressBar).isShown());
        settle();
    }

    private static View cell(CoachesOrAdminActivityKt list, int position) {
        RecyclerView grid = list.findViewById(R.id.rvList);
        // Returns the view of a laid-out row; the view holder is null for rows not yet laid out,
        // so callers settle first.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> names(CoachesOrAdminActivityKt list) {
        List<String> names = new ArrayList<>();
        // Keeps the adapter's order, so every comparison of names also checks the order.
        for (AdapterInterface person : list.getAdapter().getData()) {
            names.add(person.getName());
        }
        return names;
    }

    /** A contacts provider that answers every query with the given rows. */
}
