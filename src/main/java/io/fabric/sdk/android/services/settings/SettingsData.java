package io.fabric.sdk.android.services.settings;

public class SettingsData {
    public final long f;
    public final AppSettingsData a;
    public final FeaturesSettingsData d;
    public final SessionSettingsData b;
    public final PromptSettingsData c;
    public final AnalyticsSettingsData e;

    /**
     * Arguments come in the order b, c, d, e, which differs from the field order.
     */
    public SettingsData(long f, AppSettingsData a, SessionSettingsData b, PromptSettingsData c, FeaturesSettingsData d, AnalyticsSettingsData e, BetaSettingsData extra, int i, int j) {
        this.a = a;
        this.f = f;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
    }
}
