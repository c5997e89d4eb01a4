/*
 * Keeps one shared wrapper around FirebaseAnalytics that getInstance creates on first use and
 * returns afterwards, and logEvent turns a flat list of strings into the event's parameters.
 */
package app.academy.core;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import com.orhanobut.logger.Logger;

public class AnalyticsTracker {

    public static AnalyticsTracker instance;
    public FirebaseAnalytics analytics;

    public AnalyticsTracker(Context context) {

        if (null == analytics) {
            analytics = FirebaseAnalytics.getInstance(context);
        }
    }

    public static AnalyticsTracker getInstance(Context context) {

        if (null != instance) {
            return instance;
        }

        // The application context is used so the shared instance never holds on to the activity it
        // was first asked from.
        instance = new AnalyticsTracker(context.getApplicationContext());
        return instance;
    }

    /**
     * Creates the shared instance early; the same as getInstance.
     */
    public static AnalyticsTracker initialize(Context context) {
        return getInstance(context);
    }

    public void logEvent(String event, String... properties) {

        // properties come as key/value pairs
        if (properties.length % 2 != 0) {
            Logger.w("Firebase logEvent: Invalid parameters. Can't log event '%s' with provided params %s",
                    new Object[]{event, properties});
            return;
        }

        // For example, logEvent("share", "method", "email", "item", "x") sends parameters
        // method=email and item=x, while three strings are refused with a warning and nothing is
        // sent.
        Bundle firebaseParams = new Bundle();
        for (int i = 0; i < properties.length; i += 2) {
            // A key repeated later in the list overwrites the earlier value in the bundle.
            firebaseParams.putString(properties[i], properties[i + 1]);
        }

        analytics.logEvent(event, firebaseParams);
    }


}
