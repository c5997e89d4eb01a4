// Stand-in for the Truecaller SDK 2.x (com.truecaller.android.sdk:truecaller-sdk), which is not
// served: a small stand-in written from this app's callers, with only the members the app uses.
package com.truecaller.android.sdk;

import android.content.Context;

/**
 * What TrueSDK.init needs: the callback. How the consent screen looks is taken and not kept, as
 * no consent screen opens here.
 */
public class TrueSdkScope {
    final ITrueCallback callback;

    private TrueSdkScope(Builder builder) {
        this.callback = builder.callback;
    }

    public static class Builder {
        private final ITrueCallback callback;

        public Builder(Context context, ITrueCallback callback) {
            this.callback = callback;
        }

        public Builder consentMode(int consentMode) {
            return this;
        }

        public Builder consentTitleOption(int consentTitleOption) {
            return this;
        }

        public Builder footerType(int footerType) {
            return this;
        }

        public TrueSdkScope build() {
            return new TrueSdkScope(this);
        }
    }
}
