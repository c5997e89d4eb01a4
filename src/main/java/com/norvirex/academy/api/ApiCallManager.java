/*
 * Static registry for screens: enqueue stores a call under its tag and starts it, and cancelCall
 * removes and cancels the stored call. A second enqueue with the same tag replaces the first in
 * the map, so only the newer call can be cancelled by that tag.
 */
package com.norvirex.academy.api;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Keeps the running call of each tag, so that a screen can cancel its calls when it goes away.
 */
public class ApiCallManager {
    private static final Map<String, Call> calls = new HashMap<>();

    public static synchronized void enqueue(String tag, Call call, Callback callback) {
        calls.put(tag, call);
        call.enqueue(callback);
    }

    public static synchronized void cancelCall(String tag) {
        Call call = calls.remove(tag);
        if (call != null) {
            call.cancel();
        }
    }
}
