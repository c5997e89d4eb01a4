/*
 * Robolectric tests that drive the app's sign-up, code verification, PIN sign-in, Truecaller
 * sign-in, terms pages, forced logout and profile screens against a backend stub that is started
 * fresh for every test. The helpers follow the path the app takes: splash to sign-up, sign-up to
 * verification, verification to profile completion, profile to the main screen. Each helper
 * returns the Intent that the screen started, and the test builds the next activity from that
 * Intent, so screens are always reached the way the app reaches them. Tests share the app's
 * singleton user, the preference store and the database. The Truecaller test profile is cleared
 * after each test so it cannot carry into the next one.
 */
package com.norvirex.academy;

import static com.norvirex.academy.BackendTestSupport.photo;
import static com.norvirex.academy.BackendTestSupport.shows;
import static com.norvirex.academy.BackendTestSupport.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.gson.JsonObject;
import com.norvirex.academy.activity.CompleteProfileActivity;
import com.norvirex.academy.api.CallbackAdapter;
import com.norvirex.academy.api.request.SigninPinRequest;
import com.norvirex.academy.api.request.SigninRequest;
import com.norvirex.academy.api.request.UpdateProfileRequest;
import com.norvirex.academy.api.request.VerifyOtpRequest;
import com.norvirex.academy.api.response.BaseResponse;
import com.norvirex.academy.api.response.ErrorResponse;
import com.norvirex.academy.login.SignInWithPinActivity;
import com.norvirex.academy.login.SignUpActivity;
import com.norvirex.academy.login.VerificationActivity;
import com.norvirex.academy.model.City;
import com.norvirex.android.spinner.MaterialSpinner;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.truecaller.android.sdk.TrueProfile;
import com.truecaller.android.sdk.TrueSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

import app.common.AppUtils;
import app.common.PrefKeys;
import app.common.PreferenceStore;
import retrofit2.Call;
import retrofit2.Response;
import stub.backend.BackendStub;

/** Sign-up, verification, PIN and Truecaller sign-in, terms pages and forced logout, and the profile. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Replaced before every test, so no user, code or PIN carries from one test to another; tests
     * also ask it which user id belongs to an access token.
     */
    private BackendStub backend;

    @Before
    public void startBackend() throws Exception {
        // Started before each test, so both the activities' requests and the direct API calls in
        // the helpers reach a running backend.
        backend = BackendTestSupport.startBackend();
    }

    @After
    public void stopBackend() {
        // Without this reset, a profile set by one Truecaller test would make the next test's
        // sign-up screen take the Truecaller path instead of asking for a phone number hint.
        TrueSDK.setProfileForTest(null);
        backend.stop();
    }

    // ---- helpers: the screens as the app opens them

    /** The sign-up screen as the splash opens it for a new install (which also stores the countries). */
    private static SignUpActivity signUpScreen() throws Exception {
        // On a fresh install the splash is expected to route to sign-up, and the assertion fails
        // early if it routes anywhere else; setup() then runs the activity through create, start
        // and resume.
        Intent intent = StartTest.route(StartTest.startSplash());
        assertEquals(SignUpActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SignUpActivity.class, intent).setup().get();
    }

    /**
     * Waits until the activity's shadow records a started activity, then takes it off the queue so
     * later calls see the one after it. If the wait ends with nothing started, the assertion fails
     * and names the activity class.
     */
    private static Intent next(Activity activity) throws InterruptedException {
        BackendTestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(activity.getClass().getSimpleName() + " opened no screen", next);
        return next;
    }

    /** The next screen of this class that the activity opened (skipping others it may open on its own). */
    private static Intent next(Activity activity, Class<? extends Activity> screen) throws InterruptedException {
        // Each queued intent whose class differs from the wanted one is consumed here, so those
        // skipped screens are lost to the test. The loop stops once the wanted class sits at the
        // head of the queue, and next(activity) then takes it.
        BackendTestSupport.waitFor(() -> {
            Intent peek = shadowOf(activity).peekNextStartedActivity();
            // Implicit intents have no component, so the component is checked for null before its
            // class name is read.
            boolean found = peek != null && peek.getComponent() != null && peek.getComponent().getClassName().equals(screen.getName());
            if (peek != null && !found) {
                shadowOf(activity).getNextStartedActivity();
            }
            return found;
        });
        return next(activity);
    }

    /** Types the number, taps Done and confirms it: the intent of the verification screen. */
    private static Intent askForCode(SignUpActivity signUp, String mobile) throws InterruptedException {
        ((EditText) signUp.findViewById(R.id.etPhoneNumber)).setText(mobile);
        // Done validates the number and opens a confirmation dialog. It shows the country code, a
        // space and the number, for example "+91 9811111111".
        signUp.findViewById(R.id.btnDone).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        String code = ((TextView) signUp.findViewById(R.id.tvCountryCode)).getText().toString();
        assertEquals(code + " " + mobile, ((TextView) confirm.findViewById(R.id.txt_phone)).getText().toString());
        // Yes sends the sign-in request, and the verification screen opens only after the answer
        // arrives, so this waits for that screen rather than reading the queue at once.
        confirm.findViewById(R.id.dialog_txt_yes).performClick();
        return next(signUp, VerificationActivity.class);
    }

    /** Signs up a new number through the app: the intent of the profile completion that follows. */
    private static Intent newUser(String mobile) throws Exception {
        // Verify can be tapped straight away because the verification screen fills its code field
        // from the code carried in the intent.
        VerificationActivity verification = Robolectric.buildActivity(VerificationActivity.class, askForCode(signUpScreen(), mobile)).setup().get();
        verification.findViewById(R.id.btnVerify).performClick();
        return next(verification, CompleteProfileActivity.class);
    }

    /** The profile screen, once its city list has come in. */
    private static CompleteProfileActivity profileScreen(Intent intent) throws InterruptedException {
        // The city list is loaded by a request after setup, and the adapter is attached only when
        // it arrives. The wait polls for the adapter, and the assertion fails if the wait ends
        // without one.
        CompleteProfileActivity profile = Robolectric.buildActivity(CompleteProfileActivity.class, intent).setup().get();
        AutoCompleteTextView city = profile.findViewById(R.id.atvCity);
        BackendTestSupport.waitFor(() -> city.getAdapter() != null);
        assertNotNull("no cities came in", city.getAdapter());
        return profile;
    }

    /** Types the start of a city's name and picks the one suggestion, as a tap on the dropdown does. */
    private static void pickCity(CompleteProfileActivity profile, String typed, String name) throws InterruptedException {
        AutoCompleteTextView city = profile.findViewById(R.id.atvCity);
        city.setText(typed);
        // The index is kept in a one-element array because the lambda cannot assign a local
        // variable.
        int[] at = {-1};
        // Searches the filtered suggestions from the last index down for an exact match on the
        // name. It is retried because filtering runs after setText, and the index stays -1 while
        // the name is missing.
        BackendTestSupport.await(() -> {
            at[0] = city.getAdapter().getCount() - 1;
            while (at[0] >= 0 && !name.equals(city.getAdapter().getItem(at[0]))) {
                at[0]--;
            }
            return at[0] >= 0;
        });
        // The full name goes into the field before the click, so the text matches the picked
        // entry. For example, "P" is typed, the filter finds "Pune" at some position, and then
        // "Pune" is written into the field.
        city.setText(name);
        // Parent, view and id are passed as null and 0, so the listener gets only the position in
        // the filtered list, not an index into the full city list.
        city.getOnItemClickListener().onItemClick(null, null, at[0], 0);
    }

    /**
     * Scans the profile's full city list and returns the id of the first exact name match. An
     * unknown name throws AssertionError, so a test fails at the lookup rather than comparing a
     * made-up id.
     */
    private static int cityId(CompleteProfileActivity profile, String name) {
        for (City city : profile.getCities()) {
            if (city.getCityName().equals(name)) {
                return city.getPkCityId();
            }
        }
        throw new AssertionError(name + " is not in the list");
    }

    /** Fills the new user's profile (no photo) and saves: the intent of the main screen. */
    private static Intent completeProfile(CompleteProfileActivity profile, String name, String pin) throws InterruptedException {
        ((EditText) profile.findViewById(R.id.edtName)).setText(name);
        // Pune is used because the profile's city list contains it and the one-letter filter "P"
        // brings it up.
        pickCity(profile, "P", "Pune");
        // The PIN is entered through the activity's public hidden field, not through a visible
        // view.
        profile.hiddenEdittext.setText(pin);
        profile.findViewById(R.id.btnSave).performClick();
        return next(profile, MainActivity.class);
    }

    /** A user that the stand-in knows with name, city and PIN (set up through the API). */
    private static void registerWithPin(String mobile, String name, String pin) throws Exception {
        // Creates the user by API calls alone, with no screen involved. Sign-in returns a message
        // that carries the code, which is taken out as the first run of five digits. Verification
        // then gives the access token and user id, the first city of the returned list supplies a
        // city id, and the profile update stores name, city and PIN.
        JsonObject signin = NorviRex.apiClient.signin("device", new SigninRequest(mobile, "+91")).execute().body();
        String code = AppUtils.findMatch(signin.getAsJsonObject("data").get("message").getAsString(), "\\d{5}");
        JsonObject verified = NorviRex.apiClient.verifyOtp("device", new VerifyOtpRequest(mobile, "+91", code)).execute().body();
        String token = verified.get("access_token").getAsString();
        int userId = verified.getAsJsonObject("data").get("user_id").getAsInt();
        String cityId = NorviRex.apiClient.getCities("device", 1, null, null, 10).execute().body()
                .getAsJsonArray("data").get(0).getAsJsonObject().get("city_id").getAsString();
        // The update's response is not checked; the PIN tests only find out whether it worked when
        // they sign in with that PIN.
        NorviRex.apiClient.updateUserProfile("device", token, new UpdateProfileRequest(userId, name, cityId, pin)).execute();
    }

    /**
     * Returns the raw response body, so callers read its "status" or its "data" object themselves.
     */
    private static JsonObject signInWithPin(String mobile, String pin) throws Exception {
        return NorviRex.apiClient.signinWithPin("device", new SigninPinRequest(mobile, "+91", pin)).execute().body();
    }

    /**
     * Opens the PIN screen directly with the phone_no and country_code extras, skipping splash and
     * sign-up.
     */
    private static SignInWithPinActivity pinScreen(String mobile) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignInWithPinActivity.class)
                .putExtra("phone_no", mobile).putExtra("country_code", "+91");
        return Robolectric.buildActivity(SignInWithPinActivity.class, intent).setup().get();
    }

    /** Runs the crop screen that the profile started and hands its result back. */
    private static void crop(CompleteProfileActivity profile) {
        // Takes the crop request that the profile started for a result. It builds the crop
        // activity from that intent and hands whatever result code and intent the crop screen
        // holds after setup back to the profile's result handling.
        ShadowActivity.IntentForResult cropRequest = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), cropRequest.intent.getComponent().getClassName());
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, cropRequest.intent).setup().get();
        shadowOf(profile).receiveResult(cropRequest.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /**
     * Reads the whole response body into memory; try-with-resources closes the stream even when
     * reading fails.
     */
    private static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * Stored under the profile image key; it reads as an empty string until a photo has been
     * chosen or downloaded, as the Truecaller avatar test relies on.
     */
    private static String storedImagePath(Context context) {
        return PreferenceStore.getInstance(context).getString(PrefKeys.profileImagePathKey);
    }

    // ---- sign-up and sign-in

    @Test
    public void signUpPicksTheCountryConfirmsTheNumberAndOpensVerificationWithTheCode() throws Exception {
        // A fresh sign-up screen starts on the +91 code.
        SignUpActivity signUp = signUpScreen();
        TextView code = signUp.findViewById(R.id.tvCountryCode);
        EditText phone = signUp.findViewById(R.id.etPhoneNumber);
        assertEquals("+91", code.getText().toString());

        // Australia: its code and its 9-digit limit
        MaterialSpinner picker = signUp.findViewById(R.id.spCountryPicker);
        // The spinner offers no item-click call, so its private popup field is read by reflection
        // and position 1 is clicked, which the next assertions show to be Australia.
        picker.performClick();
        Field popup = MaterialSpinner.class.getDeclaredField("popup");
        popup.setAccessible(true);
        ((ListPopupWindow) popup.get(picker)).performItemClick(1);
        assertEquals("Australia", picker.getText().toString());
        assertEquals("+61", code.getText().toString());
        // Ten digits are typed and only nine are kept, showing that the field's length limit
        // follows the chosen country.
        phone.setText("4123456789");
        assertEquals("412345678", phone.getText().toString());

        // This button only opens a dialog that explains why the number is needed; the dialog is
        // dismissed so askForCode reads its own confirmation dialog as the latest one.
        signUp.findViewById(R.id.btnPhoneNumber).performClick();
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), signUp.getString(R.string.why_need_user_number)));
        ShadowDialog.getLatestDialog().dismiss();

        Intent verification = askForCode(signUp, "412345678");

        assertEquals(VerificationActivity.class.getName(), verification.getComponent().getClassName());
        assertEquals("412345678", verification.getStringExtra("phone_no"));
        assertEquals("+61", verification.getStringExtra("country_code"));
        assertTrue(verification.getBooleanExtra("new_user", false));
        assertFalse(verification.getBooleanExtra("is_set_pin", true));
        // The backend's code comes back in the intent, which is how the verification screen can
        // fill its field itself.
        assertTrue(verification.getStringExtra("otp_from_api_response").matches("\\d{5}"));
    }

    @Test
    public void emptyOrTooShortNumberShowsItsMessageAndSendsNothing() throws Exception {
        SignUpActivity signUp = signUpScreen();
        EditText phone = signUp.findViewById(R.id.etPhoneNumber);

        // Both presses fail validation before the confirmation dialog. An empty field gets one
        // message, and five digits get the "valid number" message. No dialog was shown at all in
        // this test, so the latest dialog is null.
        signUp.findViewById(R.id.btnDone).performClick();
        assertEquals(signUp.getString(R.string.error_please_enter_phone_number), phone.getError().toString());

        phone.setText("98765");
        signUp.findViewById(R.id.btnDone).performClick();
        assertEquals(signUp.getString(R.string.error_please_enter_valid__phone_number), phone.getError().toString());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theCodeVerifiesAndANewUserGoesOnToProfileCompletion() throws Exception {
        Intent intent = askForCode(signUpScreen(), "9811111111");
        VerificationActivity verification = Robolectric.buildActivity(VerificationActivity.class, intent).setup().get();
        // The code field is filled from the intent extra, so the test checks that the two match
        // before tapping Verify.
        assertEquals(intent.getStringExtra("otp_from_api_response"), ((EditText) verification.findViewById(R.id.etCode)).getText().toString());

        verification.findViewById(R.id.btnVerify).performClick();
        Intent next = next(verification);

        assertEquals(CompleteProfileActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("new_user", false));
        assertEquals("9811111111", NorviRex.getInstance().getUser().getMobile());
        // The signed-in user id must match the one the backend has for the stored access token,
        // which ties the app's session to the backend user.
        assertEquals(backend.userId(NorviRex.getInstance().getAccessToken2()), NorviRex.getInstance().getUser().getUserId());
    }

    @Test
    public void aKnownUserVerifiesIntoTheMainScreen() throws Exception {
        // The user is known before sign-up, so the sign-in answer marks it as not new and
        // verification skips profile completion.
        backend.addUser("Asha", "9822222222", "+91");
        Intent intent = askForCode(signUpScreen(), "9822222222");
        assertFalse(intent.getBooleanExtra("new_user", true));
        VerificationActivity verification = Robolectric.buildActivity(VerificationActivity.class, intent).setup().get();

        verification.findViewById(R.id.btnVerify).performClick();

        assertEquals(MainActivity.class.getName(), next(verification).getComponent().getClassName());
        assertEquals("Asha", NorviRex.getInstance().getUser().getName());
    }

    @Test
    public void aWrongCodeShowsTheErrorAndSignsNobodyIn() throws Exception {
        VerificationActivity verification = Robolectric.buildActivity(VerificationActivity.class, askForCode(signUpScreen(), "9833333333")).setup().get();
        String code = ((EditText) verification.findViewById(R.id.etCode)).getText().toString();
        ((EditText) verification.findViewById(R.id.etCode)).setText(code.equals("11111") ? "22222" : "11111");
        TextView error = verification.findViewById(R.id.tvError);

        verification.findViewById(R.id.btnVerify).performClick();
        // The error view appears only after the backend's refusal comes back, so the test waits
        // for it.
        BackendTestSupport.waitFor(() -> error.getVisibility() == View.VISIBLE);

        assertEquals("The code you entered is not correct.", error.getText().toString());
        assertTrue(NorviRex.getInstance().isLoggedOut());
        assertNull(shadowOf(verification).getNextStartedActivity());
    }

    @Test
    public void resendWaitsForTheTimerAndStopsAtTheLimit() throws Exception {
        Intent intent = askForCode(signUpScreen(), "9844444444");
        ActivityController<VerificationActivity> controller = Robolectric.buildActivity(VerificationActivity.class, intent);
        // The delay is set on the activity before setup(), so the resend timer started during
        // creation uses 1.5 s.
        controller.get().setResendDelay(1500);
        VerificationActivity verification = controller.setup().get();
        Button resend = verification.findViewById(R.id.btnResend);
        EditText code = verification.findViewById(R.id.etCode);
        TextView error = verification.findViewById(R.id.tvError);

        // Three resends go through. Each one waits for the timer to enable the button, clears the
        // field and waits for a new five-digit code to be filled in. Clearing first is what makes
        // the length check prove that a new code arrived.
        for (int sent = 0; sent < 3; sent++) {
            assertFalse(resend.isEnabled());
            BackendTestSupport.waitFor(resend::isEnabled);
            assertTrue(resend.isEnabled());
            code.setText("");
            resend.performClick();
            BackendTestSupport.waitFor(() -> code.length() == 5);
            assertTrue(code.getText().toString().matches("\\d{5}"));
        }
        // The fourth resend is refused by the backend with the limit message.
        BackendTestSupport.waitFor(resend::isEnabled);
        resend.performClick();
        BackendTestSupport.waitFor(() -> error.getVisibility() == View.VISIBLE);

        assertEquals("You have asked for a new code too many times. Please try again later.", error.getText().toString());
        // Sleeping and then idling the main looper lets any pending timer tick run, so the check
        // shows the button stays disabled after the limit, not just that no tick has run yet.
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(resend.isEnabled());

        // the last code sent still verifies
        verification.findViewById(R.id.btnVerify).performClick();
        assertEquals(CompleteProfileActivity.class.getName(), next(verification).getComponent().getClassName());
    }

    @Test
    public void theRightPinSignsInAndOpensTheMainScreen() throws Exception {
        // The user and PIN are set up through the API, so this test exercises only the PIN screen.
        registerWithPin("9855555555", "Ravi", "4321");
        SignInWithPinActivity pin = pinScreen("9855555555");

        pin.hiddenEdittext.setText("4321");
        pin.findViewById(R.id.btnDone).performClick();
        Intent next = next(pin);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Ravi", NorviRex.getInstance().getUser().getName());
        assertNotNull(NorviRex.getInstance().getAccessToken2());
        // The PIN flag is stored in preferences after a PIN sign-in.
        assertTrue(PreferenceStore.getInstance(pin).getBoolean("pref_is_set_pin", false));
    }

    @Test
    public void aWrongPinOrOneOfAnotherLengthShowsItsError() throws Exception {
        registerWithPin("9866666666", "Ravi", "4321");
        SignInWithPinActivity pin = pinScreen("9866666666");

        // A PIN with the wrong length is rejected on the device with a toast. The four-digit wrong
        // PIN goes to the backend, and the test waits until the toast shows its refusal.
        pin.hiddenEdittext.setText("432");
        pin.findViewById(R.id.btnDone).performClick();
        assertEquals(pin.getString(R.string.error_set_pin_msg), toastText());

        pin.hiddenEdittext.setText("1111");
        pin.findViewById(R.id.btnDone).performClick();
        BackendTestSupport.waitFor(() -> toastText().equals("The PIN you entered is not correct."));

        assertEquals("The PIN you entered is not correct.", toastText());
        assertTrue(NorviRex.getInstance().isLoggedOut());
        assertNull(shadowOf(pin).getNextStartedActivity());
    }

    @Test
    public void thePinShowsAndHidesAndCancelAndBackLeave() throws Exception {
        // No user is registered here, because nothing in this test sends a request.
        SignInWithPinActivity pin = pinScreen("9877777777");
        Button show = pin.findViewById(R.id.btnShowPin);
        assertEquals(View.GONE, show.getVisibility());

        // The show/hide button appears only once the PIN has digits. The field starts unmasked,
        // the first tap masks it and sets the hide label, and the second tap reverses both.
        pin.hiddenEdittext.setText("12");
        assertEquals(View.VISIBLE, show.getVisibility());
        assertFalse(pin.isMasked());
        show.performClick();
        assertTrue(pin.isMasked());
        assertEquals(pin.getString(R.string.hide_pin), show.getText().toString());
        show.performClick();
        assertFalse(pin.isMasked());
        assertEquals(pin.getString(R.string.show_pin), show.getText().toString());

        pin.findViewById(R.id.btnCancel).performClick();
        assertTrue(pin.isFinishing());
        // A second screen is built because the first is already finishing after Cancel; the back
        // arrow must finish it the same way.
        SignInWithPinActivity again = pinScreen("9877777777");
        again.findViewById(R.id.ivBack).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void withoutTruecallerTheAppAsksForThePhoneNumberHint() throws Exception {
        SignUpActivity signUp = signUpScreen();

        // With no Truecaller profile, sign-up starts an intent-sender request for a phone number
        // hint. The test answers it as if a number had been picked. The credential id is "+91", a
        // space and a ten-digit number with a dash, and the field receives only the ten digits.
        ShadowActivity.IntentSenderRequest hint = shadowOf(signUp).getLastIntentSenderRequest();
        assertNotNull(hint);
        Intent picked = new Intent().putExtra(Credential.EXTRA_KEY, new Credential.Builder("+91 98765-43210").build());
        signUp.onActivityResult(hint.requestCode, Activity.RESULT_OK, picked);

        assertEquals("9876543210", ((EditText) signUp.findViewById(R.id.etPhoneNumber)).getText().toString());
    }

    @Test
    public void aTruecallerProfileSignsInAndANewUserGoesToProfileCompletion() throws Exception {
        TrueProfile profile = new TrueProfile();
        profile.firstName = "Meera";
        profile.lastName = "Iyer";
        profile.phoneNumber = "+919888888888";
        profile.countryCode = "IN";
        // The profile is set before the sign-up screen is built, so creation takes the Truecaller
        // path and signs in with no code step.
        TrueSDK.setProfileForTest(profile);

        SignUpActivity signUp = signUpScreen();
        Intent next = next(signUp, CompleteProfileActivity.class);

        assertEquals(CompleteProfileActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("new_user", false));
        // The profile's number "+919888888888" with country "IN" arrives as phone_no "9888888888"
        // and country_code "+91", so the dial code is split off the number.
        assertEquals("9888888888", next.getStringExtra("phone_no"));
        assertEquals("+91", next.getStringExtra("country_code"));
        assertEquals("9888888888", NorviRex.getInstance().getUser().getMobile());
        assertNotNull(NorviRex.getInstance().getAccessToken2());
        assertEquals("Meera", NorviRex.getInstance().trueProfile.firstName);
    }

    @Test
    public void termsAndPrivacyOpenInTheWebViewWhichHasAnOfflineLayout() throws Exception {
        SignUpActivity signUp = signUpScreen();
        TextView terms = signUp.findViewById(R.id.tvTermOfService);
        Spanned text = (Spanned) terms.getText();
        String[] links = {signUp.getString(R.string.term_service), signUp.getString(R.string.privacy_policy)};
        String[] urls = {"https://portal.example/terms-of-service", "https://portal.example/privacy-policy"};
        // For each of the two links, the clickable span is found at the first character of the
        // link's text inside the terms view. Clicking it must open the web view screen with that
        // link's address. Built from that intent, the web view must load it and show the app name
        // as its title.
        for (int i = 0; i < 2; i++) {
            int start = text.toString().indexOf(links[i]);
            text.getSpans(start, start + 1, ClickableSpan.class)[0].onClick(terms);
            Intent page = shadowOf(signUp).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(urls[i], page.getStringExtra("extra_url"));

            WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
            assertEquals(urls[i], shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
            assertEquals(web.getString(R.string.app_name), web.getSupportActionBar().getTitle().toString());
        }

        // offline: the offline layout, and Try again loads the page once the network is back
        ConnectivityManager connectivity = (ConnectivityManager) signUp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored. Setting the active network to null
        // makes the web view screen see no connection when it is created.
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Intent page = new Intent(signUp, WebViewActivity.class).putExtra("extra_url", urls[0]);
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals(View.VISIBLE, web.findViewById(R.id.layNoInternet).getVisibility());
        assertEquals(View.GONE, web.findViewById(R.id.webView).getVisibility());
        assertEquals(web.getString(R.string.alert_no_internet_found), toastText());

        // After the network is restored, Try again must hide the offline layout and load the same
        // address.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        web.findViewById(R.id.btnTryAgain).performClick();
        assertEquals(View.VISIBLE, web.findViewById(R.id.webView).getVisibility());
        assertEquals(urls[0], shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void anExpiredTokenLogsOutOnceAndRestartsAtTheSplash() throws Exception {
        JsonObject user = new JsonObject();
        user.addProperty("user_id", 42);
        user.addProperty("name", "Asha");
        user.addProperty("mobile", "9899999999");
        user.addProperty("country_code", "+91");
        user.addProperty("access_token", "expired-token");
        // A user with a token the backend refuses is stored before the splash starts. The splash's
        // own request is then refused, and the logout screen is started from the application
        // context, so the application's shadow is checked.
        NorviRex.getInstance().setUser(user);
        Context app = RuntimeEnvironment.getApplication();

        StartTest.startSplash();
        BackendTestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent logout = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LogOutActivity.class.getName(), logout.getComponent().getClassName());

        // a second call refused meanwhile opens no second logout screen
        AtomicBoolean answered = new AtomicBoolean();
        // A second call with the same token is refused too. onResponse calls super so the
        // adapter's own handling runs, and only then sets the flag. No new screen in the queue
        // shows that logout is opened once. onApiResponse is left empty because only that side
        // effect matters.
        NorviRex.apiClient.signOut("device", "expired-token").enqueue(new CallbackAdapter() {
            @Override
            public void onApiResponse(ErrorResponse errorResponse, BaseResponse baseResponse) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                super.onResponse(call, response);
                answered.set(true);
            }
        });
        BackendTestSupport.waitFor(answered::get);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        LogOutActivity screen = Robolectric.buildActivity(LogOutActivity.class, logout).setup().get();
        // Confirming must restart at the splash with exactly NEW_TASK and CLEAR_TASK. It must also
        // clear the stored user: the preference reads back as an empty string and the user table
        // has no rows.
        screen.findViewById(R.id.btnPositive).performClick();

        Intent splash = shadowOf(screen).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, splash.getFlags());
        assertTrue(NorviRex.getInstance().isLoggedOut());
        assertEquals("", PreferenceStore.getInstance(app).getString("current_user"));
        try (Cursor users = NorviRex.database.getOpenHelper().getReadableDatabase().rawQuery("SELECT * FROM tbl_UserMaster", null)) {
            assertEquals(0, users.getCount());
        }
    }

    // ---- profile

    @Test
    public void aNewUserCompletesTheProfileWithCityPinAndPhotoAndLandsOnTheMainScreen() throws Exception {
        // A new user's profile shows the PIN section, which editing hides.
        CompleteProfileActivity profile = profileScreen(newUser("9700000001"));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.lnrPin).getVisibility());
        ((EditText) profile.findViewById(R.id.edtName)).setText("Asha Rao");
        pickCity(profile, "P", "Pune");
        profile.hiddenEdittext.setText("2468");

        // a photo from the gallery, cropped
        profile.findViewById(R.id.imgProfilePicture).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rel_gallery).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(profile, 1200, 900))));
        crop(profile);
        File photo = new File(storedImagePath(profile));
        assertTrue(photo.isFile());

        profile.findViewById(R.id.btnSave).performClick();
        Intent main = next(profile, MainActivity.class);

        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        com.norvirex.academy.model.User user = NorviRex.getInstance().getUser();
        assertEquals("Asha Rao", user.getName());
        assertEquals(cityId(profile, "Pune"), user.getCityId());
        assertTrue(user.getPhoto().contains("user_profile/"));
        // The flag is read with a default of true, so the assertion also fails if the key was
        // never written.
        assertFalse(PreferenceStore.getInstance(profile).getBoolean("profile_flow_started", true));
        // the stand-in holds name, city, PIN and photo: signing in again with the PIN brings them back
        JsonObject again = signInWithPin("9700000001", "2468").getAsJsonObject("data");
        assertEquals("Asha Rao", again.get("name").getAsString());
        assertEquals(cityId(profile, "Pune"), again.get("city_id").getAsInt());
        assertEquals(user.getPhoto(), again.get("photo").getAsString());
        assertTrue(download(user.getPhoto()).length > 0);
    }

    @Test
    public void editingTheProfileFromTheDrawerKeepsThePinAndStoresTheNewName() throws Exception {
        CompleteProfileActivity created = profileScreen(newUser("9700000002"));
        // completeProfile saves a new user with Pune as the city and returns the main screen's
        // intent, from which the drawer header opens the profile again.
        Intent mainIntent = completeProfile(created, "Asha", "1357");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();

        main.findViewById(R.id.layHeader).performClick();
        Intent edit = next(main, CompleteProfileActivity.class);
        assertFalse(edit.getBooleanExtra("new_user", true));
        CompleteProfileActivity profile = profileScreen(edit);
        EditText name = profile.findViewById(R.id.edtName);
        assertEquals("Asha", name.getText().toString());
        assertEquals("Pune", ((TextView) profile.findViewById(R.id.atvCity)).getText().toString());
        // In edit mode the PIN section is gone and the save button reads Update. Saving must keep
        // the old PIN, which the PIN sign-in after the update proves.
        assertEquals(View.GONE, profile.findViewById(R.id.lnrPin).getVisibility());
        assertEquals(profile.getString(R.string.btn_update), ((Button) profile.findViewById(R.id.btnSave)).getText().toString());

        name.setText("Asha Rao");
        profile.findViewById(R.id.btnSave).performClick();

        next(profile, MainActivity.class);
        assertEquals("Asha Rao", NorviRex.getInstance().getUser().getName());
        assertEquals("Asha Rao", signInWithPin("9700000002", "1357").getAsJsonObject("data").get("name").getAsString());
    }

    @Test
    public void citiesComePagedAreStoredAndSuggestedFromOneLetter() throws Exception {
        CompleteProfileActivity profile = profileScreen(newUser("9700000003"));

        // Twelve cities must reach the screen and also be stored in the city table under country
        // id 1.
        assertEquals(12, profile.getCities().size());
        try (Cursor stored = NorviRex.database.getOpenHelper().getReadableDatabase()
                .rawQuery("SELECT * FROM tbl_CityMaster WHERE fk_countryID = ?", new String[]{"1"})) {
            assertEquals(12, stored.getCount());
        }
        AutoCompleteTextView city = profile.findViewById(R.id.atvCity);
        // A threshold of 1 means one letter is enough to show suggestions. "C" brings up both
        // Chandigarh and Chennai, and the id checks show that picking by position selected
        // Chennai, not the other match.
        assertEquals(1, city.getThreshold());
        pickCity(profile, "C", "Chennai");
        assertNotEquals(cityId(profile, "Chandigarh"), cityId(profile, "Chennai"));
        assertEquals(Integer.valueOf(cityId(profile, "Chennai")), profile.getSelectedCityId());
    }

    @Test
    public void aCameraPhotoAfterThePermissionIsCroppedSquareShownAndUploaded() throws Exception {
        CompleteProfileActivity profile = profileScreen(newUser("9700000004"));

        // The camera path goes chooser, camera, the permission explanation dialog, then the
        // permission request. The test grants the permission and calls onRequestPermissionsResult
        // itself, so the profile can go on to start the camera.
        profile.findViewById(R.id.imgProfilePicture).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rel_camera).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(profile).getLastRequestedPermission();
        assertEquals(profile.getCameraRequestCode(), asked.requestCode);
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        profile.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        ShadowActivity.IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
        // The camera intent names an output Uri. The test writes a 1600×1200 photo there and
        // returns RESULT_OK with no data, so the profile must read the picture from the Uri it
        // chose.
        Uri output = camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = profile.getContentResolver().openOutputStream(output)) {
            out.write(java.nio.file.Files.readAllBytes(photo(profile, 1600, 1200).toPath()));
        }
        shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, null);
        crop(profile);

        BitmapFactory.Options size = new BitmapFactory.Options();
        // Only the bounds are decoded, which shows the crop produced an 800×800 square without
        // loading the pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(storedImagePath(profile), size);
        assertEquals(800, size.outWidth);
        assertEquals(800, size.outHeight);
        byte[] cropped = java.nio.file.Files.readAllBytes(new File(storedImagePath(profile)).toPath());

        completeProfile(profile, "Asha", "1234");

        String url = NorviRex.getInstance().getUser().getPhoto();
        assertTrue(url.contains("user_profile/"));
        // The uploaded file must have the same byte count as the cropped file on the device.
        assertEquals(cropped.length, download(url).length);
    }

    @Test
    public void aTruecallerProfilePrefillsNameCityAndAvatarAfterTheStoragePermission() throws Exception {
        TrueProfile trueProfile = new TrueProfile();
        trueProfile.firstName = "Meera";
        trueProfile.lastName = "Iyer";
        trueProfile.city = "Pune";
        trueProfile.phoneNumber = "+919700000005";
        // The avatar address is on the backend's own base URL, so the download that follows
        // reaches the running backend.
        trueProfile.avatarUrl = BuildConfig.BASE_URL + "media/academy_menu/coach.png";
        TrueSDK.setProfileForTest(trueProfile);
        Intent intent = next(signUpScreen(), CompleteProfileActivity.class);

        CompleteProfileActivity profile = profileScreen(intent);
        // The name is the first and last name joined by a space, and the city comes straight from
        // the profile. No image is stored yet, because the avatar is downloaded only after the
        // storage permission.
        assertEquals("Meera Iyer", ((EditText) profile.findViewById(R.id.edtName)).getText().toString());
        assertEquals("Pune", ((TextView) profile.findViewById(R.id.atvCity)).getText().toString());
        assertEquals("", storedImagePath(profile));

        // the storage permission dialog, then the avatar download
        Dialog permission = ShadowDialog.getLatestDialog();
        permission.findViewById(R.id.btnPositive).performClick();
        // The storage request uses request code 2. Every requested permission is granted, and the
        // int array of zeros reports each one as PERMISSION_GRANTED. The stored path is set once
        // the download has finished.
        ShadowActivity.PermissionsRequest asked = shadowOf(profile).getLastRequestedPermission();
        assertEquals(2, asked.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        profile.onRequestPermissionsResult(2, asked.requestedPermissions, granted);
        BackendTestSupport.waitFor(() -> !storedImagePath(profile).isEmpty());

        assertTrue(new File(storedImagePath(profile)).length() > 0);
    }

    @Test
    public void anEmptyNameOrACityNotInTheListShowsItsBannerAndSendsNothing() throws Exception {
        CompleteProfileActivity profile = profileScreen(newUser("9700000006"));
        profile.hiddenEdittext.setText("1234");

        ((TextView) profile.findViewById(R.id.atvCity)).setText("Pune");
        profile.findViewById(R.id.btnSave).performClick();
        assertTrue(shows(profile.getWindow().getDecorView(), profile.getString(R.string.error_enter_name)));

        ((EditText) profile.findViewById(R.id.edtName)).setText("Asha");
        ((TextView) profile.findViewById(R.id.atvCity)).setText("Atlantis");
        profile.findViewById(R.id.btnSave).performClick();
        assertTrue(shows(profile.getWindow().getDecorView(), profile.getString(R.string.city_no_available)));

        // No progress dialog may be showing and no screen may start. A failed PIN sign-in shows
        // the backend never received the PIN or the profile.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(profile).getNextStartedActivity());
        assertTrue(signInWithPinFails("9700000006", "1234"));
    }

    /**
     * True when the backend's answer carries a false "status", meaning the PIN sign-in was
     * refused.
     */
    private static boolean signInWithPinFails(String mobile, String pin) throws Exception {
        JsonObject answer = signInWithPin(mobile, pin);
        return !answer.get("status").getAsBoolean();
    }
}
