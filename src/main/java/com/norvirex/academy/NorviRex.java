/*
 * Application subclass that acts as a process-wide singleton holding the signed-in user, an
 * optional TrueProfile, the database manager and the shared API client. The user and profile are
 * cached in fields and rebuilt on demand from JSON strings in PreferenceStore under "current_user"
 * and "true_profile". The setters write both the preference and the field, so the two stay in
 * step. The static database field is only assigned in onCreate, so it is usable only after
 * onCreate has run.
 */
package com.norvirex.academy;

import android.app.Application;
import android.content.Context;

import com.norvirex.academy.api.NorviRexClient;
import com.norvirex.academy.api.RequestHeaderInterceptor;
import com.norvirex.academy.api.ServiceGenerator;
import com.norvirex.academy.model.User;
import com.truecaller.android.sdk.TrueProfile;

import app.common.PreferenceStore;
import app.database.DatabaseManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.orhanobut.logger.LogLevel;
import com.orhanobut.logger.Logger;

import java.io.IOException;

import org.json.JSONException;

import androidx.appcompat.app.AppCompatDelegate;

public class NorviRex extends Application {
    public User user;
    public static NorviRex instance;
    public static DatabaseManager database;
    public static NorviRexClient apiClient = ServiceGenerator.createService(NorviRexClient.class, new RequestHeaderInterceptor());
    public TrueProfile trueProfile;

    /**
     * Returns null for a logged-out session; otherwise the token of the user that getUser loads or
     * has cached.
     */
    public String getAccessToken2() {
       if(isLoggedOut()) {
           return null;
       } else {
           return this.getUser().getAccessToken();
       }
    }

    public NorviRex() {
        NorviRex.instance = this;
    }

    /**
     * Normally returns the instance registered by the constructor or onCreate; only when none
     * exists is a new one built and onCreate invoked by hand.
     */
    public static NorviRex getInstance() {
        if (instance != null && instance instanceof NorviRex) {
            return instance;
        }
        instance = new NorviRex();
        instance.onCreate();
        return instance;
    }

    public static NorviRex getApp() {
        return getInstance();
    }

    public DatabaseManager getDatabase() {
        return database;
    }

    public User getCurrentUser() {
        return getUser();
    }

    public String getAccessToken() {
        return getAccessToken2();
    }

    @Override
    public void attachBaseContext(Context base) {
       super.attachBaseContext(base);
    }

    public User getUser() {
       // A cached user is returned directly, and only on a cache miss is the preference read;
       // empty or whitespace-only data means no one is logged in.
       if (this.user == null) {
          String rawUserData = (String)PreferenceStore.getInstance(this).query("current_user");
          Logger.d("Raw user data from preference: '%s'", rawUserData);
          if (rawUserData.trim().length() == 0) {
             return null;
          }

          // Goes through setUser, which writes the same JSON back to preferences and converts it
          // with User.fromJson into the cached field.
          this.setUser((new Gson()).fromJson(rawUserData, JsonObject.class));
       }

       return this.user;
    }

    public TrueProfile getTrueProfile() {
        if (this.trueProfile == null) {
            String rawUserData = (String)PreferenceStore.getInstance(this).query("true_profile");
            Logger.d("Raw user data from preference: '%s'", rawUserData);
            if (rawUserData.trim().length() == 0) {
                return null;
            }

            // A stored profile that fails to parse is ignored, leaving the field null, so null is
            // returned and the next call tries again.
            try {
                this.setTrueProfile((new Gson()).fromJson(rawUserData, TrueProfile.class));
            } catch (Exception e) {
            }
        }

        return this.trueProfile;
    }

    /**
     * Logged-out state is derived, not stored: it is true exactly when getUser finds no user.
     */
    public boolean isLoggedOut() {
        return this.getUser() == null;
    }

    public void setUser(JsonObject user) {
        PreferenceStore.getInstance(this).putValue("current_user", user.toString());
        User userDto = User.fromJson(user);
        this.user = userDto;
    }

    public void setTrueProfile(TrueProfile trueProfile) {
        String rawUserData = (new Gson()).toJson(trueProfile);

        PreferenceStore.getInstance(this).putValue("true_profile", rawUserData);
        this.trueProfile = trueProfile;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
            // Re-registers this object as the singleton, so getInstance returns the
            // framework-created application rather than building another one.
            instance = this;
            database = new DatabaseManager(this.getApplicationContext());

            // Log level NONE turns off Logger output for the whole app.
            Logger.init(getString(R.string.app_name)).logLevel(LogLevel.NONE);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static {
        NorviRexClient client = ServiceGenerator.createService(NorviRexClient.class);
    }
}
