/*
 * Carries the mobile number and country code that start sign-in; Gson reads the private fields
 * directly, so no getters are needed.
 */
package com.norvirex.academy.api.request;

/**
 * Sign-in with a mobile number; the server replies with an OTP. Sent as {"mobile", "country_code"}.
 */
public class SigninRequest {
    private String mobile;
    private String countryCode;

    public SigninRequest(String mobile, String countryCode) {
        this.mobile = mobile;
        this.countryCode = countryCode;
    }
}
