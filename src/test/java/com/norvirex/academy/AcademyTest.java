/*
 * Drives the academy screens end to end under Robolectric, against a BackendStub created before
 * each test and stopped after it. Tests sign in through BackendTestSupport and seed data straight
 * through the app's API client. They then build activities and pass each for-result intent to the
 * next screen, by building that screen from the captured intent and feeding its result back with
 * receiveResult. Asynchronous work is awaited with waitFor or idle, and server state is checked
 * directly through table(backend, ...).
 */
package com.norvirex.academy;

import static com.norvirex.academy.BackendTestSupport.find;
import static com.norvirex.academy.BackendTestSupport.idle;
import static com.norvirex.academy.BackendTestSupport.loadCountries;
import static com.norvirex.academy.BackendTestSupport.setText;
import static com.norvirex.academy.BackendTestSupport.showcase;
import static com.norvirex.academy.BackendTestSupport.tap;
import static com.norvirex.academy.BackendTestSupport.table;
import static com.norvirex.academy.BackendTestSupport.textOf;
import static com.norvirex.academy.BackendTestSupport.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.ui.PlacePicker;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norvirex.academy.activity.AcademyMenuActivityKt;
import com.norvirex.academy.activity.AddAcademyActivityKt;
import com.norvirex.academy.activity.AttendanceActivityKt;
import com.norvirex.academy.activity.BatchesActivityKt;
import com.norvirex.academy.activity.CoachesOrAdminActivityKt;
import com.norvirex.academy.activity.CompleteProfileActivity;
import com.norvirex.academy.activity.FeesActivityKt;
import com.norvirex.academy.activity.StudentsActivityKt;
import com.norvirex.academy.api.response.BaseResponse;
import com.norvirex.academy.login.SignUpActivity;
import com.norvirex.academy.model.Academy;
import com.norvirex.academy.videoanalysis.VideoAnalysisActivity;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import app.common.PreferenceStore;
import app.showcase.ShowcaseView;
import retrofit2.Response;
import stub.backend.BackendStub;

/** The main screen's academies, the add/edit screen, the academy menu, the drawer and push. */
@RunWith(RobolectricTestRunner.class)
public class AcademyTest {
    /**
     * Each test gets its own stub from setUp; tests read and change it through table, addUser and
     * userId.
     */
    private BackendStub backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendTestSupport.startBackend();
    }

    @After
    public void tearDown() {
        // This runs in @After, so the stub is stopped even when a test fails and does not leak
        // into the next test.
        backend.stop();
    }

    // The empty state with its add action, then pull to refresh shows my academy (not another user's).
    @Test
    public void listsMyAcademiesAfterTheEmptyState() throws Exception {
        // signIn returns the session token that the API helpers below need to create academies for
        // this user.
        String token = BackendTestSupport.signIn(backend, "Ravi Kumar", "9876500000");
        // This second user exists only to own an academy that must not show up in the signed-in
        // user's list.
        String other = backend.addUser("Meena Iyer", "9876511111", "+91");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The list loads asynchronously, so the empty state is polled for rather than asserted
        // straight after setup.
        BackendTestSupport.waitFor(() -> main.findViewById(R.id.viewEmpty).getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.empty_academy_msg), textOf(main, R.id.tvEmptyViewTitle));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnEmptyViewAction).getVisibility());
        // While the list is empty, the floating add button is hidden and the empty view's action
        // replaces it; after the refresh, the two swap.
        assertEquals(View.GONE, main.findViewById(R.id.btnAdd).getVisibility());

        // Academies are created through the API, not the form, so this test covers only the list's
        // loading and filtering.
        addAcademy(token, "Sunrise Cricket Academy", "Pune");
        addAcademy(other, "Other Academy", "Delhi");
        // onRefresh is called directly instead of a swipe. One row afterwards shows that the other
        // user's academy is not listed.
        main.onRefresh();
        BackendTestSupport.waitFor(() -> rows(main) == 1);
        assertEquals("Sunrise Cricket Academy", main.getAcademyAdapter().getData().get(0).getName());
        assertEquals("Pune", main.getAcademyAdapter().getData().get(0).getCityName());
        assertEquals(View.GONE, main.findViewById(R.id.viewEmpty).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnAdd).getVisibility());
    }

    // Name, city, address from the place picker, logo and cover picked and cropped -> addAcademyData and two
    // uploads -> back on the list, which reloads and opens the new academy's menu.
    @Test
    public void addsAcademyWithLogoAndCover() throws Exception {
        BackendTestSupport.signIn(backend, "Ravi Kumar", "9876500000");
        loadCountries();
        // Location permission is granted before the form is built, so the form already has it when
        // the address field is tapped.
        shadowOf(NorviRex.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BackendTestSupport.waitFor(() -> main.findViewById(R.id.viewEmpty).getVisibility() == View.VISIBLE);

        main.findViewById(R.id.btnEmptyViewAction).performClick();
        // waitForStart returns the for-result request that the click started, and the form is
        // built from that exact intent.
        ShadowActivity.IntentForResult request = waitForStart(main);
        AddAcademyActivityKt form = Robolectric.buildActivity(AddAcademyActivityKt.class, request.intent).setup().get();
        // The form's city list fills asynchronously, so the test waits until form.cities holds all
        // 12 entries before typing a city.
        BackendTestSupport.waitFor(() -> form.cities.size() == 12);
        setText(form, R.id.edtAcademyName, "Sunrise Cricket Academy");
        setText(form, R.id.atvCity, "Pune");
        // The place picker will return this fixed place. Tapping the address field starts the
        // picker, and finishStarted runs it and hands its result back.
        PlacePicker.setPlaceForTest(new Place("12 MG Road, Pune", new LatLng(18.52, 73.85)));
        form.findViewById(R.id.edtAcademyAddress).performClick();
        finishStarted(form);
        assertEquals("12 MG Road, Pune", textOf(form, R.id.edtAcademyAddress));
        pickPhoto(form, R.id.ivLogo);
        pickPhoto(form, R.id.ivBanner);
        // Both flags must be set after picking and cropping, or the save would not include the
        // logo and cover uploads.
        assertTrue(form.isLogoEnabled() && form.getShouldUploadCover());

        form.findViewById(R.id.btnSave).performClick();
        // The form finishes only after its requests complete asynchronously, so isFinishing is
        // polled.
        BackendTestSupport.waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // Robolectric does not route the form's result back on its own, so it is delivered to the
        // main screen by hand under the original request intent.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        Intent menu = shadowOf(main).getNextStartedActivity();
        assertEquals(AcademyMenuActivityKt.class.getName(), menu.getComponent().getClassName());
        assertEquals("Sunrise Cricket Academy", ((Academy) menu.getParcelableExtra("extraAcademyDetails")).getName());

        BackendTestSupport.waitFor(() -> rows(main) == 1);
        Academy saved = main.getAcademyAdapter().getData().get(0);
        // Both saved image URLs contain the server's media path, which shows that the two uploads
        // reached the stub.
        assertTrue(saved.getPhoto().contains("/media/academy_app/"));
        assertTrue(saved.getCover().contains("/media/academy_app/"));
        // The stored row is checked directly: city_name comes from the typed city, and latitude
        // comes from the picked place's 18.52.
        JsonObject row = table(backend, "academies").get(saved.getAcademyId());
        assertEquals("Pune", row.get("city_name").getAsString());
        assertEquals("18.52", row.get("latitude").getAsString());
    }

    // The form checks come first: no name shows error_enter_name and nothing is sent.
    @Test
    public void savingWithoutNameShowsError() throws Exception {
        BackendTestSupport.signIn(backend, "Ravi Kumar", "9876500000");
        AddAcademyActivityKt form = Robolectric.buildActivity(AddAcademyActivityKt.class).setup().get();
        form.findViewById(R.id.btnSave).performClick();
        // Validation works on the spot, so a short idle is enough for the error to appear.
        idle(100);
        assertNotNull(find(form.getWindow().getDecorView(), form.getString(R.string.error_enter_name)));
        assertFalse(form.isFinishing());
        // An empty academies table shows that no request was sent after the validation failed.
        assertTrue(table(backend, "academies").isEmpty());
    }

    // From the list row: edit opens the form with the academy, delete asks first.
    @Test
    public void editsAndRemovesAcademyFromItsRow() throws Exception {
        String token = BackendTestSupport.signIn(backend, "Ravi Kumar", "9876500000");
        loadCountries();
        addAcademy(token, "Sunrise Cricket Academy", "Pune");
        // The id of the second academy is kept so the test can confirm later that its row is gone
        // from the stub.
        int riverside = addAcademy(token, "Riverside Academy", "Mumbai");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The taps below rely on the list showing academies in the order they were created: row 0
        // is the first one added, and row 1 is Riverside.
        BackendTestSupport.waitFor(() -> rows(main) == 2);
        RecyclerView list = main.findViewById(R.id.rvAcademy);

        // tap clicks the edit icon inside row 0, which starts the form for a result, carrying that
        // academy.
        tap(list, 0, R.id.ivEdit);
        ShadowActivity.IntentForResult request = waitForStart(main);
        AddAcademyActivityKt form = Robolectric.buildActivity(AddAcademyActivityKt.class, request.intent).setup().get();
        assertEquals("Pune", textOf(form, R.id.atvCity));
        // In edit mode the form shows its remove button, which stays unused here.
        assertEquals(View.VISIBLE, form.findViewById(R.id.btnRemove).getVisibility());
        BackendTestSupport.waitFor(() -> form.cities.size() == 12);
        setText(form, R.id.edtAcademyName, "Sunrise Cricket Club");
        form.findViewById(R.id.btnSave).performClick();
        BackendTestSupport.waitFor(form::isFinishing);
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        // The first row's name changes once the list has reloaded after the delivered result.
        BackendTestSupport.waitFor(() -> "Sunrise Cricket Club".equals(main.getAcademyAdapter().getData().get(0).getName()));

        tap(list, 1, R.id.ivDelete);
        // The delete tap only asks for confirmation: the count stays at 2 until the dialog's
        // positive button is pressed.
        assertEquals(2, rows(main));
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        BackendTestSupport.waitFor(() -> rows(main) == 1);
        assertNull(table(backend, "academies").get(riverside));
        // The confirmation message names the removed academy and is found as plain text in the
        // main window.
        assertNotNull(find(main.getWindow().getDecorView(), "Riverside Academy has been removed."));
    }

    // From the menu screen: edit renames and moves it (the list reloads on return), the next edit opens with
    // what was saved; remove asks first and closes the menu.
    @Test
    public void editsAndRemovesAcademyFromItsMenu() throws Exception {
        String token = BackendTestSupport.signIn(backend, "Ravi Kumar", "9876500000");
        loadCountries();
        int id = addAcademy(token, "Sunrise Cricket Academy", "Pune");
        // openMenu starts the menu screen with the academy exactly as the list API returns it.
        AcademyMenuActivityKt menu = openMenu(token, id);

        shadowOf(menu).clickMenuItem(R.id.action_edit);
        ShadowActivity.IntentForResult request = waitForStart(menu);
        AddAcademyActivityKt form = Robolectric.buildActivity(AddAcademyActivityKt.class, request.intent).setup().get();
        BackendTestSupport.waitFor(() -> form.cities.size() == 12);
        setText(form, R.id.edtAcademyName, "Sunrise Cricket Club");
        setText(form, R.id.edtAcademyAddress, "7 Linking Road, Mumbai");
        setText(form, R.id.atvCity, "Mumbai");
        form.findViewById(R.id.btnSave).performClick();
        BackendTestSupport.waitFor(form::isFinishing);
        // After the result arrives, the menu updates its own title from the edited academy.
        shadowOf(menu).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        assertEquals("Sunrise Cricket Club", menu.getSupportActionBar().getTitle().toString());
        // The menu sets RESULT_OK on itself, so the screen that opened it sees the change when the
        // menu closes.
        assertEquals(Activity.RESULT_OK, shadowOf(menu).getResultCode());
        assertEquals("Sunrise Cricket Club", table(backend, "academies").get(id).get("name").getAsString());

        shadowOf(menu).clickMenuItem(R.id.action_edit);
        request = waitForStart(menu);
        AddAcademyActivityKt again = Robolectric.buildActivity(AddAcademyActivityKt.class, request.intent).setup().get();
        // The second form shows the address and city saved by the first edit, so the menu passes
        // its updated academy rather than the one it was opened with.
        assertEquals("7 Linking Road, Mumbai", textOf(again, R.id.edtAcademyAddress));
        assertEquals("Mumbai", textOf(again, R.id.atvCity));
        again.findViewById(R.id.btnRemove).performClick();
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        BackendTestSupport.waitFor(again::isFinishing);
        // Delivering the form's result after the removal makes the menu finish as well.
        shadowOf(menu).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(again).getResultIntent());
        assertTrue(menu.isFinishing());
        assertNull(table(backend, "academies").get(id));
    }

    // The menu comes from getAcademyStaticInfo, and each entry opens its screen with the academy.
    @Test
    public void menuEntriesOpenTheirScreens() throws Exception {
        String token = BackendTestSupport.signIn(backend, "Ravi Kumar", "9876500000");
        int id = addAcademy(token, "Sunrise Cricket Academy", "Pune");
        AcademyMenuActivityKt menu = openMenu(token, id);
        assertEquals("Add your coaches and batches first, then your students. Fees and attendance follow from the batches.",
                textOf(menu, R.id.tvNote));
        RecyclerView list = menu.findViewById(R.id.rvList);
        // These are the expected screens in menu row order. The coaches screen appears twice, and
        // only rows 5 and 6 (the second coaches entry and video analysis) are opened with
        // extraIsAdmin true.
        Class<?>[] screens = {CoachesOrAdminActivityKt.class, BatchesActivityKt.class, StudentsActivityKt.class,
                AttendanceActivityKt.class, FeesActivityKt.class, CoachesOrAdminActivityKt.class, VideoAnalysisActivity.class};
        for (int i = 0; i < screens.length; i++) {
            tap(list, i, 0);
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent its own tap started.
            Intent started = shadowOf(menu).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals(id, (int) ((Academy) started.getParcelableExtra("extraAcademyDetails")).getAcademyId());
            assertEquals(i == 5 || i == 6, started.getBooleanExtra("extraIsAdmin", false));
        }
    }

    // The first-run guide: coaches, the Hindi toggle, Next to batches, Skip; shown once.
    @Test
    public void firstRunGuideShowsCoachesThenBatchesOnce() throws Exception {
        String token = BackendTestSupport.signIn(backend, "Ravi Kumar", "9876500000");
        int id = addAcademy(token, "Sunrise Cricket Academy", "Pune");
        AcademyMenuActivityKt menu = openMenu(token, id);
        // The guide appears after a delay, so the main looper is idled past it before showcase
        // looks the guide up.
        idle(700);
        ShowcaseView guide = showcase(menu);
        assertEquals("Add coaches", ((TextView) guide.findViewById(R.id.tvShowCaseTitle)).getText().toString());

        // The language toggle redraws the guide, so the view is found again before checking the
        // translated title and the toggle that now offers English.
        guide.findViewById(R.id.tvShowCaseLanguage).performClick();
        idle(100);
        guide = showcase(menu);
        assertEquals("कोच जोड़ें", ((TextView) guide.findViewById(R.id.tvShowCaseTitle)).getText().toString());
        assertEquals("Read in English", ((TextView) guide.findViewById(R.id.tvShowCaseLanguage)).getText().toString());

        guide.findViewById(R.id.btnNext).performClick();
        idle(100);
        guide = showcase(menu);
        assertEquals("बैच जोड़ें", ((TextView) guide.findViewById(R.id.tvShowCaseTitle)).getText().toString());
        // Skip dismisses the whole guide, not just the current step, so no showcase is left
        // afterwards.
        guide.findViewById(R.id.btnSkip).performClick();
        idle(100);
        assertNull(showcase(menu));

        // A new menu screen for the same academy shows no guide, so the fact that it was seen
        // outlives the first activity instance.
        AcademyMenuActivityKt second = openMenu(token, id);
        idle(700);
        assertNull(showcase(second));
    }

    // Later layouts neither restart the guide's slide nor flip its arrow into the target (in
    // landscape the batches row is in the lower half, so the message is above it); dismissed, it follows no layout.
    @Test
    @Config(qualifiers = "land")
    public void theGuideStaysStillOnLaterLayoutsAndLetsGoOnceDismissed() throws Exception {
        String token = BackendTestSupport.signIn(backend, "Ravi Kumar", "9876500000");
        AcademyMenuActivityKt menu = openMenu(token, addAcademy(token, "Sunrise Cricket Academy", "Pune"));
        idle(700);
        showcase(menu).findViewById(R.id.btnNext).performClick();
        idle(700);
        ShowcaseView guide = showcase(menu);
        // Each of two forced layout passes must leave the message at its stored messageY and keep
        // the arrow's end on the message's side of the target.
        for (int pass = 0; pass < 2; pass++) {
            guide.requestLayout();
            idle(100);
            assertEquals(guide.messageY, guide.messageView.getTranslationY(), 0.5f);
            // With the message below, the line must end under the target's bottom edge; with it
            // above, over the top edge. Either way the line never points into the target.
            assertTrue(guide.messageBelow ? guide.lineEndY > guide.targetBounds.bottom : guide.lineEndY < guide.targetBounds.top);
        }
        // Captured before Skip: after dismissal, moving the target and laying out again must leave
        // targetBounds unchanged.
        float top = guide.targetBounds.top;
        guide.findViewById(R.id.btnSkip).performClick();
        guide.targetView.setTranslationY(40);
        menu.getWindow().getDecorView().requestLayout();
        idle(100);
        assertEquals(top, guide.targetBounds.top, 0f);
    }

    // The drawer header (profile edit), contact support, share, and sign-out after confirmation.
    @Test
    public void drawerOpensProfileSupportShareAndSignsOut() throws Exception {
        // The drawer header shows the signed-in user's name and phone, as stored by signIn.
        String token = BackendTestSupport.signIn(backend, "Ravi Kumar", "9876500000");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView drawer = main.findViewById(R.id.navigationView);
        View header = drawer.getHeaderView(0);
        assertEquals("Ravi Kumar", ((TextView) header.findViewById(R.id.tvUname)).getText().toString());
        assertEquals("9876500000", ((TextView) header.findViewById(R.id.tvUserPhone)).getText().toString());
        // Clicking the header opens profile completion, with the phone number passed as phone_no.
        header.findViewById(R.id.layHeader).performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(CompleteProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("9876500000", profile.getStringExtra("phone_no"));

        // performIdentifierAction runs the drawer item's handler without opening the drawer.
        drawer.getMenu().performIdentifierAction(R.id.navContactSupport, 0);
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + main.getString(R.string.cric_contact), dial.getDataString());
        drawer.getMenu().performIdentifierAction(R.id.navShare, 0);
        // Share goes through a chooser, so the actual share intent is read from the chooser's
        // EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(main.getString(R.string.share_app_message), share.getStringExtra(Intent.EXTRA_TEXT));

        drawer.getMenu().performIdentifierAction(R.id.navLogOut, 0);
        // Sign-out runs only after the dialog's positive button is pressed.
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent[] next = new Intent[1];
        // The sign-up screen starts asynchronously, so the lambda stores the polled intent in a
        // one-element array it is allowed to write to.
        BackendTestSupport.waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(SignUpActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(NorviRex.getInstance().isLoggedOut());
        // The old token now gets a 401, which shows that sign-out also ended the session on the
        // server.
        Response<JsonObject> old = NorviRex.apiClient.getAcademyList("device-1", token, null).execute();
        assertEquals(401, old.code());
    }

    // With no stored user the main screen opens as a guest; the list shows the server's message and the
    // header leads to sign-up.
    @Test
    public void guestSeesSignInHeaderAndServerMessage() throws Exception {
        // No signIn call is made here, so the app starts with no stored user.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View header = ((NavigationView) main.findViewById(R.id.navigationView)).getHeaderView(0);
        assertEquals(main.getString(R.string.welcome_guest), ((TextView) header.findViewById(R.id.tvUname)).getText().toString());
        assertEquals(main.getString(R.string.sign_in), ((TextView) header.findViewById(R.id.tvUserPhone)).getText().toString());
        BackendTestSupport.waitFor(() -> main.findViewById(R.id.viewEmpty).getVisibility() == View.VISIBLE);
        // Unlike the signed-in empty state, this title is compared with literal text rather than
        // with R.string.empty_academy_msg.
        assertEquals("Please sign in to manage your academies.", textOf(main, R.id.tvEmptyViewTitle));

        header.findViewById(R.id.layHeader).performClick();
        assertEquals(SignUpActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Opening sign-up from the guest header also finishes the main screen.
        assertTrue(main.isFinishing());
    }

    // The changed app version is reported, and the device's push token is sent.
    @Test
    public void reportsAppVersionAndSendsPushToken() throws Exception {
        String token = BackendTestSupport.signIn(backend, "Ravi Kumar", "9876500000");
        // The waits below poll this same row object for the fields the main screen sends once it
        // has started.
        JsonObject user = table(backend, "users").get(backend.userId(token));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BackendTestSupport.waitFor(() -> user.has("app_version"));
        assertEquals(BuildConfig.VERSION_NAME, user.get("app_version").getAsString());
        // The reported version is also saved locally under key_app_version.
        assertEquals(BuildConfig.VERSION_NAME, PreferenceStore.getInstance(main).getString("key_app_version"));
        BackendTestSupport.waitFor(() -> user.has("push_token"));
        // The expected value is the token that FirebaseInstanceId gives in this test environment.
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(), user.get("push_token").getAsString());
    }

    // Every push message is broadcast as intent_notification_broadcast.
    @Test
    public void pushMessageIsBroadcast() {
        // create() runs the service's onCreate, and then onMessageReceived is called directly with
        // a message built from a Bundle.
        AcademyFirebaseMessagingService service = Robolectric.buildService(AcademyFirebaseMessagingService.class).create().get();
        Bundle message = new Bundle();
        message.putString("from", "208345671290");
        message.putString("title", "Fees due");
        service.onMessageReceived(new RemoteMessage(message));
        // The first broadcast recorded on the application is checked, so no other broadcast may
        // come before it in this test.
        Intent broadcast = shadowOf(NorviRex.getInstance()).getBroadcastIntents().get(0);
        assertEquals("intent_notification_broadcast", broadcast.getAction());
    }

    // ---- helpers

    private int addAcademy(String token, String name, String city) throws Exception {
        // cityId stays 0 until a name matches. For example, a city on page 2 is found by the
        // second request, and page 3 is never fetched.
        int cityId = 0;
        // The search stops after the first page with a match, or after page 3. If no city matches,
        // the academy is sent with city_id 0.
        for (int page = 1; cityId == 0 && page <= 3; page++) {
            JsonArray cities = BaseResponse.fromJson(NorviRex.apiClient.getCities("device-1", 1, (long) page, null, 10)
                    .execute().body()).getData().getAsJsonArray();
            for (int i = 0; i < cities.size(); i++) {
                if (city.equals(cities.get(i).getAsJsonObject().get("city_name").getAsString())) {
                    cityId = cities.get(i).getAsJsonObject().get("city_id").getAsInt();
                }
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("name", name);
        body.addProperty("city_id", cityId);
        body.addProperty("address", "1 Station Road, " + city);
        // Latitude and longitude are sent as the text "null", not as JSON null.
        body.addProperty("latitude", "null");
        body.addProperty("longitude", "null");
        Response<JsonObject> response = NorviRex.apiClient.addAcademyData("device-1", token, body).execute();
        // Returns the id from the response's data object, so callers can look the row up in
        // table(backend, "academies") or open its menu.
        return BaseResponse.fromJson(response.body()).getData().getAsJsonObject().get("id").getAsInt();
    }

    /** Opens the menu of an academy as the list row does, with the academy as getAcademyList gives it. */
    private static AcademyMenuActivityKt openMenu(String token, int id) throws Exception {
        // The list is searched for the matching academy_id. If none matches, academy stays null
        // and the menu starts without academy data.
        JsonArray list = BaseResponse.fromJson(NorviRex.apiClient.getAcademyList("device-1", token, null).execute().body())
                .getData().getAsJsonArray();
        Academy academy = null;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getAsJsonObject().get("academy_id").getAsInt() == id) {
                academy = new com.google.gson.Gson().fromJson(list.get(i), Academy.class);
            }
        }
        Intent intent = new Intent(NorviRex.getInstance(), AcademyMenuActivityKt.class).putExtra("extraAcademyDetails", academy);
        AcademyMenuActivityKt menu = Robolectric.buildActivity(AcademyMenuActivityKt.class, intent).setup().get();
        // Waits until the menu adapter holds all 7 entries, then idles briefly so pending layout
        // work runs before the test continues.
        BackendTestSupport.waitFor(() -> menu.getMenuAdapter() != null && menu.getMenuAdapter().getItemCount() == 7);
        idle(50);
        return menu;
    }

    /** Picks an image from the gallery for the logo or cover view and runs it through the crop screen. */
    private static void pickPhoto(AddAcademyActivityKt form, int viewId) throws Exception {
        // Tapping the image view opens a chooser dialog, and its gallery option starts an
        // ACTION_GET_CONTENT request.
        form.findViewById(viewId).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rel_gallery).performClick();
        ShadowActivity.IntentForResult gallery = waitForStart(form);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // A real 1200x900 PNG is written to the cache so the crop screen has a file it can decode.
        // The name includes viewId, so the logo and cover files do not overwrite each other.
        File png = new File(form.getCacheDir(), "picked-" + viewId + ".png");
        BufferedImage image = new BufferedImage(1200, 900, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(image, "png", png);
        shadowOf(form).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        ShadowActivity.IntentForResult crop = waitForStart(form);
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop screen is only created, not resumed, and whatever result it has set by then is
        // delivered to the form.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).create().get();
        shadowOf(form).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /** Runs the screen that activity started for a result (a stand-in screen that answers at once) and hands its
     * result back. */
    private static void finishStarted(Activity activity) throws Exception {
        ShadowActivity.IntentForResult started = waitForStart(activity);
        // The screen class is loaded by name from the started intent, so any for-result screen can
        // be run this way.
        Class<? extends Activity> screen = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Only create() runs before the result is read, so the started screen must set its result
        // during onCreate.
        Activity answer = Robolectric.buildActivity(screen, started.intent).create().get();
        shadowOf(activity).receiveResult(started.intent, shadowOf(answer).getResultCode(), shadowOf(answer).getResultIntent());
    }

    private static void dialogButton(int which) {
        // Idles first so the dialog is showing, then clicks the button on the latest AlertDialog,
        // then idles again so the click handler's work runs.
        idle(50);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle(50);
    }

    private static int rows(MainActivity main) {
        // Returns -1 before the adapter exists, so a waitFor that compares row counts keeps
        // polling instead of throwing a NullPointerException.
        return main.getAcademyAdapter() == null ? -1 : main.getAcademyAdapter().getItemCount();
    }
}
