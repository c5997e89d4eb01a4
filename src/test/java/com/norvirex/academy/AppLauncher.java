/*
 * Launches the app's launcher activity under Robolectric and follows the screens it opens by
 * itself, printing each screen's class, title and shown texts. launch gets the launch intent from
 * the package manager, start builds and sets up the activity an intent names, settle runs the main
 * looper until that activity starts another in-app screen, and print walks the view tree. The
 * chain ends at the first screen that starts nothing within settle's window. That screen is
 * printed last, with any dialog still showing and the latest toast.
 */
package com.norvirex.academy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Starts the app in its host as Android would: the manifest's launcher activity, against the running backend
 * stand-in; follows the screens it opens and prints each one, the last being the screen it reached, with what it
 * shows. Not a test of its own (its name keeps it out of the test run): README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The intent must name a component, because start reads its class name.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = start(intent);
        // Each pass prints the screen that handed off, then builds the one it started. A null from
        // settle means the current screen stays, and it is printed after the loop.
        for (Intent next; (next = settle(activity)) != null; ) {
            show(activity);
            activity = start(next);
        }
        show(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed, so it is printed only while it still shows.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void show(Activity activity) {
        System.out.println("Screen: " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"");
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // settle returns only intents that have a component, so this lookup has a class name to
        // work with.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start, postCreate, resume and visible, so
        // its views are laid out before they are printed.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Runs the main looper for up to five seconds, until the screen starts another one. */
    private static Intent settle(Activity activity) throws InterruptedException {
        // Each pass advances the looper clock by 100 ms and sleeps 50 ms of real time, so replies
        // from other threads can arrive. 100 passes come to 10 s of looper time.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // getNextStartedActivity takes the intent off the shadow's queue, so each started
            // intent is seen once.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            if (next != null) {
                // An intent for another app (a picker, the dialler ...): the host has none, so the screen stays.
                System.out.println("(" + activity.getClass().getSimpleName() + " asks another app for " + next + ")");
            }
            Thread.sleep(50);
        }
        // Nothing in-app was started in time, so the caller treats this screen as the last.
        return null;
    }

    private static void print(View view, String indent) {
        // isShown is false when this view or any ancestor is hidden, so whole hidden subtrees are
        // skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // The id is printed by its resource entry name. Views without an id get no id part.
            String id = view.getId() == View.NO_ID ? "" : "#" + view.getResources().getResourceEntryName(view.getId()) + " ";
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + "\"" + ((TextView) view).getText() + "\"");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children keep the parent's indent, so the printout is a flat list of texts in
                // tree order.
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
