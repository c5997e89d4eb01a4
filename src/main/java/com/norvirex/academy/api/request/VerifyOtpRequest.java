/*
 * Carries the mobile number, country code and typed OTP; VerificationActivity builds it from its
 * fields and the trimmed 5-character code.
 */
package com.norvirex.academy.api.request;

/**
 * Checks the OTP sent after sign-in. Sent as {"mobile", "country_code", "otp"}.
 */
public class VerifyOtpRequest {
    private String mobile;
    private String countryCode;
    private String otp;

    public VerifyOtpRequest(String mobile, String countryCode, String otp) {
        this.mobile = mobile;
        this.countryCode = countryCode;
        this.otp = otp;
    }
}
