// Stand-in for Places compat (com.google.android.libraries.places:places-compat), which is not
// served: a small stand-in written from this app's callers, with only the members the app uses.
// No places service is reachable here, so the picker shows no map: PlacePickerActivity returns at
// once the place that it is given (a test hands one over with setPlaceForTest, or puts it in the
// picker Intent under EXTRA_PLACE), and cancels when it has none.
package com.google.android.libraries.places.compat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.libraries.places.compat.Place;

public class PlacePicker {
    /** Intent extra holding the Place, in the picker Intent and in its result. */
    public static final String EXTRA_PLACE = "com.google.android.libraries.places.compat.ui.EXTRA_PLACE";

    private static Place placeForTest;

    /** Only for tests: the place the next picker Intent built will return, or null for none. */
    public static void setPlaceForTest(Place place) {
        placeForTest = place;
    }

    /** The picked place from the picker's result Intent, or null. */
    public static Place getPlace(Context context, Intent intent) {
        return intent.getParcelableExtra(EXTRA_PLACE);
    }

    public static class IntentBuilder {

        public IntentBuilder() {
        }

        /**
         * Never throws either exception, unlike the library, which does so when Google Play
         * services is missing or needs repair.
         */
        public Intent build(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            Intent intent = new Intent(activity, PlacePickerActivity.class);
            if (placeForTest != null) {
                intent.putExtra(EXTRA_PLACE, placeForTest);
            }
            return intent;
        }
    }
}
