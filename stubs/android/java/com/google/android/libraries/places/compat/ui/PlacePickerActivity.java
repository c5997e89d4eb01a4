// Stand-in for Places compat (com.google.android.libraries.places:places-compat), which is not
// served: a small stand-in written from this app's callers, with only the members the app uses.
package com.google.android.libraries.places.compat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.libraries.places.compat.Place;

/**
 * The picker screen that PlacePicker.IntentBuilder opens. It shows nothing: it finishes at once with
 * RESULT_OK and the place given in its Intent, or with RESULT_CANCELED when none was given.
 */
public class PlacePickerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Place place = getIntent().getParcelableExtra(PlacePicker.EXTRA_PLACE);
        if (place != null) {
            Intent result = new Intent();
            result.putExtra(PlacePicker.EXTRA_PLACE, place);
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
