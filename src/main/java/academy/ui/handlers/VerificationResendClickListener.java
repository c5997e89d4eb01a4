/*
 * Handles clicks on the OTP verification screen, chosen by mode. Mode 0 hands off to the
 * activity's onResendClick. Mode 2 shows a progress dialog and enqueues a "resend_otp" request
 * built from the activity's phoneNumber and countryCode, with the device's Android ID. The dialog
 * is passed on to VerifyOtpCallback. Mode 1 does nothing for a non-null target, and any other mode
 * throws a NullPointerException.
 */
package academy.ui.handlers;

import android.app.ProgressDialog;
import android.view.View;

import com.norvirex.academy.NorviRex;
import com.norvirex.academy.R;
import com.norvirex.academy.api.ApiCallManager;
import com.norvirex.academy.api.request.ResendOtpRequest;
import com.norvirex.academy.login.VerificationActivity;

import app.common.AppUtils;
import app.login.auth.VerifyOtpCallback;

public final class VerificationResendClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        if (mode != 0) {
            if (mode != 1) {
                if (mode != 2) {
                    throw null;
                }
                VerificationActivity verificationActivity = (VerificationActivity) this.target;
                // The dialog is created before the request and handed to the callback along with
                // the activity.
                ProgressDialog progressDialog = AppUtils.showProgressDialog(verificationActivity, verificationActivity.getString(R.string.please_wait), false);
                ResendOtpRequest resendOtpRequest = new ResendOtpRequest(verificationActivity.phoneNumber, verificationActivity.countryCode);
                ApiCallManager.enqueue("resend_otp", NorviRex.apiClient.resendOtp(AppUtils.getAndroidId(verificationActivity), resendOtpRequest), new VerifyOtpCallback(verificationActivity, progressDialog));
                return;
            }
            // Mode 1 performs no action; it only throws when the target is null.
            if (((VerificationActivity) this.target) != null) {
                return;
            }
            throw null;
        }
        ((VerificationActivity) this.target).onResendClick();
    }

    public VerificationResendClickListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }
}
