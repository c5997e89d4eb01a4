/*
 * Admin record that Gson fills from JSON and that also travels as a Parcelable, while the
 * AdapterInterface overrides expose its id, photo and name to shared list code. Parceling writes
 * eight values in a fixed order and the parcel constructor reads them back in that same order. The
 * name slot is written through getName(), which returns adminName, so it is restored into
 * adminName.
 */
package com.norvirex.academy.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * All properties start null, so an admin built with the no-arg constructor reports null for id,
 * photo and name until they are set.
 */
class Admin() : Parcelable, AdapterInterface {

    @SerializedName("admin_id")
    var adminId: Int? = null

    @SerializedName("user_id")
    var userId: Int? = null

    @SerializedName("joining_date")
    var joiningDate: String? = null

    @SerializedName("name")
    var adminName: String? = null

    @SerializedName("country_code")
    var countryCode: String? = null

    @SerializedName("mobile")
    var mobile: String? = null

    @SerializedName("photo")
    var photo: String? = null

    @SerializedName("photo_type")
    var photoType: String? = null

    /**
     * Each cast is nullable, so a null written by writeToParcel restores as null without throwing.
     */
    constructor(parcel: Parcel) : this() {
        adminId = parcel.readValue(Int::class.java.classLoader) as Int?
        userId = parcel.readValue(Int::class.java.classLoader) as Int?
        joiningDate = parcel.readValue(String::class.java.classLoader) as String?
        adminName = parcel.readValue(String::class.java.classLoader) as String?
        countryCode = parcel.readValue(String::class.java.classLoader) as String?
        mobile = parcel.readValue(String::class.java.classLoader) as String?
        photo = parcel.readValue(String::class.java.classLoader) as String?
        photoType = parcel.readValue(String::class.java.classLoader) as String?
    }

    override fun toString(): String {
        // The name part comes from getName(), which currently returns adminName.
        return "Admin(adminId=$adminId, userId=$userId, joiningDate=$joiningDate, name=${getName()}, countryCode=$countryCode, mobile=$mobile, photo=$photo, photoType=$photoType)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(adminId)
        dest.writeValue(userId)
        dest.writeValue(joiningDate)
        // Written in the fourth slot, matching the parcel constructor's fourth read into
        // adminName.
        dest.writeValue(getName())
        dest.writeValue(countryCode)
        dest.writeValue(mobile)
        dest.writeValue(photo)
        dest.writeValue(photoType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Admin> {
        override fun createFromParcel(parcel: Parcel): Admin {
            return Admin(parcel)
        }

        override fun newArray(size: Int): Array<Admin?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Returned as Any? so it fits the interface; the value is the Int adminId or null.
     */
    override fun getId(): Any? {
        return adminId
    }

    override fun getAvatarPhoto(): String? {
        return photo
    }

    override fun getName(): String? {
        return adminName
    }

    /**
     * An admin never supplies a note, so callers always get an empty string.
     */
    override fun getNote(): String {
        return ""
    }

    /**
     * An admin always reports itself as not selected, whatever state a list holds for it.
     */
    override fun isSelected(): Boolean {
        return false
    }
}
