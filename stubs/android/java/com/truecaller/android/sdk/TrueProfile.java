// Stand-in for the Truecaller SDK 2.x (com.truecaller.android.sdk:truecaller-sdk), which is not
// served: a small stand-in written from this app's callers, with only the members the app uses.
package com.truecaller.android.sdk;

import java.io.Serializable;

/**
 * The Truecaller user's profile. Plain public fields, so Gson maps it and an Intent carries it.
 */
public class TrueProfile implements Serializable {
    public String firstName;
    public String lastName;
    public String phoneNumber;
    public String email;
    public String companyName;
    public String city;
    public String payload;
    public String countryCode;
    public String avatarUrl;
    public String url;
}
