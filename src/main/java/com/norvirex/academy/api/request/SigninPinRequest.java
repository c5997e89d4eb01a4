/*
 * Carries the mobile number, country code and PIN as strings, so a PIN with leading zeros keeps
 * them; Gson writes the private fields directly.
 */
package com.norvirex.academy.api.request;

/**
 * Sign-in with a 4-digit PIN. Sent as {"mobile", "country_code", "pin"}.
 */
public class SigninPinRequest {
    private String mobile;
    private String countryCode;
    private String pin;

    public SigninPinRequest(String mobile, String countryCode, String pin) {
        this.mobile = mobile;
        this.countryCode = countryCode;
        this.pin = pin;
    }
}
