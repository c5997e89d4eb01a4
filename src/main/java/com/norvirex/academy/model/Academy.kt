/*
 * Plain data model for an academy that Gson fills from JSON keys and Android can pass between
 * components as a Parcelable. The parcel constructor and writeToParcel must handle the eight
 * fields in the same order, or values land in the wrong properties. The CREATOR companion rebuilds
 * instances through the parcel constructor.
 */
package com.norvirex.academy.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The no-arg primary constructor gives every property a default of -1 or an empty string, and both
 * secondary constructors chain to it before overwriting fields.
 */
class Academy() : Parcelable {

    @SerializedName("academy_id")
    var academyId: Int? = -1

    @SerializedName("name")
    var name: String? = ""


    @SerializedName("photo")
    var photo: String? = ""

    @SerializedName("photo_type")
    var photoType: String? = ""

    @SerializedName("cover")
    var cover: String? = ""

    @SerializedName("cover_type")
    var coverType: String? = ""

    @SerializedName("address")
    var address: String? = ""

    @SerializedName("city_name")
    var cityName: String? = ""

    /**
     * Builds a partial academy from four values; photo, photoType, cover and coverType keep their
     * empty-string defaults.
     */
    constructor(
        academyId: Int?,
        name: String?,
        address: String?,
        cityName: String?
    ) : this() {
        this.academyId = academyId
        this.name = name
        this.address = address
        this.cityName = cityName
    }

    /**
     * Reads in the exact order writeToParcel writes. The casts are nullable, so a field parceled
     * as null comes back as null.
     */
    constructor(parcel: Parcel) : this() {
        academyId = parcel.readValue(Int::class.java.classLoader) as Int?
        name = parcel.readValue(String::class.java.classLoader) as String?
        photo = parcel.readValue(String::class.java.classLoader) as String?
        photoType = parcel.readValue(String::class.java.classLoader) as String?
        cover = parcel.readValue(String::class.java.classLoader) as String?
        coverType = parcel.readValue(String::class.java.classLoader) as String?
        address = parcel.readValue(String::class.java.classLoader) as String?
        cityName = parcel.readValue(String::class.java.classLoader) as String?
    }

    override fun toString(): String {
        return "Academy(academyId=$academyId, name=$name, photo=$photo, photoType=$photoType, cover=$cover, coverType=$coverType, address=$address, cityName=$cityName)"
    }

    /**
     * writeValue stores a type tag with each value, so a null property is written as null and
     * comes back as null through the nullable casts in the parcel constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(academyId)
        dest.writeValue(name)
        dest.writeValue(photo)
        dest.writeValue(photoType)
        dest.writeValue(cover)
        dest.writeValue(coverType)
        dest.writeValue(address)
        dest.writeValue(cityName)
    }

    /**
     * Returns 0 because nothing parceled here is a file descriptor or other special object.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes the static CREATOR field that the Parcelable mechanism
     * looks up to recreate an Academy.
     */
    companion object CREATOR : Parcelable.Creator<Academy> {
        override fun createFromParcel(parcel: Parcel): Academy {
            return Academy(parcel)
        }

        /**
         * Returns an array of the requested size with every slot null, which the Creator contract
         * allows.
         */
        override fun newArray(size: Int): Array<Academy?> {
            return arrayOfNulls(size)
        }
    }
}
