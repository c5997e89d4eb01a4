/*
 * Handles two clicks on the main activity, chosen by mode. Mode 1 opens the sign-up screen and
 * finishes the main activity, so it leaves the back stack. Mode 0 opens CompleteProfileActivity
 * with the current user's mobile number and country code, but only while the app singleton reports
 * the user as not logged out. Otherwise the click does nothing. Any other mode throws a
 * NullPointerException because null is thrown.
 */
package academy.ui.handlers;

import android.content.Intent;
import android.view.View;

import com.norvirex.academy.NorviRex;
import com.norvirex.academy.MainActivity;
import com.norvirex.academy.activity.CompleteProfileActivity;
import com.norvirex.academy.login.SignUpActivity;

import app.common.AppUtils;

public final class MainNavigationClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        if (mode != 0) {
            if (mode != 1) {
                // Throwing null raises a NullPointerException for any mode other than 0 or 1.
                throw null;
            }
            Intent intent = new Intent(((MainActivity) target), SignUpActivity.class);
            ((MainActivity) target).startActivity(intent);
            ((MainActivity) target).finish();
            // The transition is requested after finish(), while the activity is still the same
            // object it was when finish() was called.
            AppUtils.setActivityTransition((MainActivity) target, true);
            return;
        }
        // getUser() is dereferenced below, so this check must guarantee a user exists whenever it
        // passes.
        if (!NorviRex.getInstance().isLoggedOut()) {
            Intent intent = new Intent(((MainActivity) target), CompleteProfileActivity.class);
            intent.putExtra("phone_no", NorviRex.getInstance().getUser().getMobile());
            intent.putExtra("country_code", NorviRex.getInstance().getUser().getCountryCode());
            // From this path the profile screen is always told the user is not new.
            intent.putExtra("new_user", false);
            ((MainActivity) target).startActivity(intent);
            AppUtils.setActivityTransition((MainActivity) target, true);
        }
    }

    public MainNavigationClickListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }
}
