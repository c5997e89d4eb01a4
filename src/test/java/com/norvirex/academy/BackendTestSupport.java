package com.norvirex.academy;

import java.net.URI;

import stub.backend.BackendStub;

/** Starts the backend stand-in on the port of BuildConfig.BASE_URL, where the app's client calls it. */
public final class BackendTestSupport {
    private BackendTestSupport() {
    }

    public static BackendStub startBackend() throws Exception {
        return new BackendStub(URI.create(BuildConfig.BASE_URL).getPort()).start();
    }
}
