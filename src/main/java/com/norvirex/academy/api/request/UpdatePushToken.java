/*
 * Wraps one push token as a request body; Gson writes the private field directly.
 */
package com.norvirex.academy.api.request;

/**
 * The device's push token. Sent as {"push_token"}; a null token leaves the key out.
 */
public class UpdatePushToken {
    private String pushToken;

    public UpdatePushToken(String pushToken) {
        this.pushToken = pushToken;
    }
}
