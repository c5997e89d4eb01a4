// Stand-in for Places compat (com.google.android.libraries.places:places-compat), which is not
// served: a small stand-in written from this app's callers, with only the members the app uses.
package com.google.android.libraries.places.compat;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

/**
 * A place picked with PlacePicker: its address and position. Parcelable, so the picker returns it
 * in its result Intent.
 */
public class Place implements Parcelable {
    private final CharSequence address;
    private final LatLng latLng;

    /**
     * Public constructor and a concrete Parcelable class, unlike the library's Place, which is an
     * interface with no public way to build one.
     */
    public Place(CharSequence address, LatLng latLng) {
        this.address = address;
        this.latLng = latLng;
    }

    public CharSequence getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        TextUtils.writeToParcel(address, dest, flags);
        dest.writeParcelable(latLng, flags);
    }

    public static final Creator<Place> CREATOR = new Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel in) {
            CharSequence address = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
            LatLng latLng = in.readParcelable(LatLng.class.getClassLoader());
            return new Place(address, latLng);
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };
}
