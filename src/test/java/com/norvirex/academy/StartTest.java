/*
 * Drives SplashActivity under Robolectric against a BackendStub that is started fresh for each
 * test and stopped after it. Each test first sets up the case it needs: a signed-in user, a
 * preference flag, version fields on the stub, the installed Play services version, or a stopped
 * backend. It then calls startSplash, which builds the activity and moves the main looper past the
 * splash delay, and route, which waits for the screen the splash starts. Tests that expect a
 * dialog read it through ShadowDialog, click its buttons directly and idle the looper so the click
 * handlers run.
 */
package com.norvirex.academy;

import static com.norvirex.academy.BackendTestSupport.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.norvirex.academy.activity.CompleteProfileActivity;
import com.norvirex.academy.login.SignUpActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.common.PreferenceStore;
import stub.backend.BackendStub;

/** The start at SplashActivity: version check, country list, then the route to the first screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Reassigned in the retry test, so that stopBackend always stops the backend that is currently
     * running.
     */
    private BackendStub backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendTestSupport.startBackend();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Starts the splash and runs it past its 400 ms delay. */
    static SplashActivity startSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The main looper is paused, so its clock must be moved by hand; 500 ms goes past the 400
        // ms delay, and with less the delayed step would not run and route would wait for nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return splash;
    }

    /** The screen the splash routes to. */
    static Intent route(SplashActivity splash) throws InterruptedException {
        // The screen is started only after the backend calls finish, so this polls rather than
        // idling once; peek leaves the intent queued, so the next line still takes it.
        BackendTestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("the splash opened no screen", next);
        return next;
    }

    @Test
    public void withoutUserTheSplashShowsVersionStoresCountriesAndOpensSignUp() throws Exception {
        SplashActivity splash = startSplash();
        assertEquals("Version 1.1", splash.versionText.getText().toString());

        Intent next = route(splash);

        assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());
        // The splash stores the country list before it routes; the stub sends five countries, with
        // +91 first.
        assertEquals(5, NorviRex.database.getAllCountries().size());
        assertEquals("+91", NorviRex.database.getAllCountries().get(0).getCountryCode());
    }

    @Test
    public void storedUserOpensMainActivity() throws Exception {
        // A stored user makes the splash route to MainActivity instead of SignUpActivity.
        BackendTestSupport.signIn(backend, "Asha", "9876543210");

        Intent next = route(startSplash());

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    // The splash's Play-services check: with Play services older than the app needs, it asks for the update and
    // closes when that is dismissed.
    @Test
    public void outdatedPlayServicesAskForTheUpdate() throws Exception {
        // Setting versionCode to 1 on the shadow package info for com.google.android.gms makes the
        // installed Play services older than the app requires, so the splash shows a dialog
        // instead of going on.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.google.android.gms").versionCode = 1;
        SplashActivity splash = startSplash();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        // Idling runs the dismiss callback, which finishes the splash without starting any screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void unfinishedProfileOpensProfileCompletion() throws Exception {
        BackendTestSupport.signIn(backend, "Asha", "9876543210");
        // With a user and profile_flow_started set to true, the splash sends the user to profile
        // completion and passes the signed-in phone number and country code as extras.
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).putValue("profile_flow_started", true);

        Intent next = route(startSplash());

        assertEquals(CompleteProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("9876543210", next.getStringExtra("phone_no"));
        assertEquals("+91", next.getStringExtra("country_code"));
    }

    @Test
    public void forcedUpdateOffersUpdateOrCancelAndUpdateOpensTheStore() throws Exception {
        // The app at 1.1 is below the minimum of 1.2, so the update is forced and the dialog
        // offers CANCEL rather than NOT NOW.
        backend.currentVersion = "1.3";
        backend.minimumVersion = "1.2";
        SplashActivity splash = startSplash();
        // The dialog appears only after the version-check response, so the test waits for it.
        BackendTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("UPDATE", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("CANCEL", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the click handler start the store intent and finish the splash.
        shadowOf(Looper.getMainLooper()).idle();

        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/details"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void optionalUpdateNotNowCarriesOnToSignUp() throws Exception {
        // A newer current version with no raised minimum makes the update optional, which gives
        // the NOT NOW button.
        backend.currentVersion = "1.2";
        SplashActivity splash = startSplash();
        BackendTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("NOT NOW", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        assertEquals(SignUpActivity.class.getName(), route(splash).getComponent().getClassName());
        // NOT NOW is recorded under a key built from the installed version 1.1.
        assertTrue(PreferenceStore.getInstance(splash).getBoolean("update_app_not_now_1.1", false));
    }

    @Test
    public void withTheStandInStoppedRetryWorksOnceItRuns() throws Exception {
        // With the backend stopped before start, the version check fails; the splash shows the
        // retry button and a toast, and stays open.
        backend.stop();
        SplashActivity splash = startSplash();
        BackendTestSupport.waitFor(() -> splash.retryButton.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, splash.retryButton.getVisibility());
        assertEquals("Something went wrong\n Please try again.", toastText());
        assertFalse(splash.isFinishing());

        // The new backend goes into the field so that stopBackend stops it; the retry click
        // repeats the start requests against it.
        backend = BackendTestSupport.startBackend();
        splash.retryButton.performClick();

        assertEquals(SignUpActivity.class.getName(), route(splash).getComponent().getClassName());
    }
}
