package com.norvirex.academy;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stub.backend.BackendStub;

/** Starts the backend stand-in on the port of BuildConfig.BASE_URL, where the app's client calls it. */
public final class BackendTestSupport {
    private BackendTestSupport() {
    }

    public static BackendStub startBackend() throws Exception {
        // androidx FileProvider keeps each authority's folders in a static cache, which would outlive the test whose
        // files folder it saw: every test starts with it empty.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        return new BackendStub(URI.create(BuildConfig.BASE_URL).getPort()).start();
    }

    /** Adds a user to the stand-in and stores it as the app's signed-in user, as sign-in does. */
    public static String signIn(BackendStub backend, String name, String mobile) {
        String token = backend.addUser(name, mobile, "+91");
        JsonObject user = new JsonObject();
        user.addProperty("user_id", backend.userId(token));
        user.addProperty("name", name);
        user.addProperty("mobile", mobile);
        user.addProperty("country_code", "+91");
        user.addProperty("access_token", token);
        NorviRex.getInstance().setUser(user);
        return token;
    }

    /** Runs the main looper (where Retrofit delivers callbacks) until the condition holds, for 10 s at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
