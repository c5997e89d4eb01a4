/*
 * Bundles app, session, prompt, features and analytics settings, together with the long f, into
 * one holder. Every field is public and final and is assigned once in the constructor. Callers
 * read the fields directly, since the class has no methods beyond its constructor.
 */
package io.fabric.sdk.android.services.settings;

public class SettingsData {
    public final long f;
    public final AppSettingsData appData;
    public final FeaturesSettingsData featuresData;
    public final SessionSettingsData sessionData;
    public final PromptSettingsData promptData;
    public final AnalyticsSettingsData analyticsSettingsData;

    /**
     * The settings arguments come in another order than the fields.
     */
    public SettingsData(long f, AppSettingsData appData, SessionSettingsData sessionData, PromptSettingsData promptData, FeaturesSettingsData featuresData, AnalyticsSettingsData analyticsSettingsData, BetaSettingsData betaSettingsData, int i, int j) {
        this.appData = appData;
        this.f = f;
        this.sessionData = sessionData;
        this.promptData = promptData;
        this.featuresData = featuresData;
        this.analyticsSettingsData = analyticsSettingsData;
    }
}
