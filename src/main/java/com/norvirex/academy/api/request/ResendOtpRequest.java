/*
 * Carries the mobile number and country code for another OTP; Gson writes the private fields
 * directly, so no getters are needed.
 */
package com.norvirex.academy.api.request;

/**
 * Asks for a new OTP. Sent as {"mobile", "country_code"}.
 */
public class ResendOtpRequest {
    private String mobile;
    private String countryCode;

    public ResendOtpRequest(String mobile, String countryCode) {
        this.mobile = mobile;
        this.countryCode = countryCode;
    }
}
