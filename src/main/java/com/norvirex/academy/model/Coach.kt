/*
 * Holds one coach record that Gson fills from the JSON keys given in each @SerializedName. It can
 * be sent between Android components through a Parcel, and it is shown in chip and adapter views
 * through ChipItem and AdapterInterface. The parcel constructor reads fields in exactly the order
 * writeToParcel writes them, so the two must be changed together. The chip-facing getters all read
 * the same few fields: the coach name serves as label, name and info, and the coach id serves as
 * both id and secondary id.
 */
package com.norvirex.academy.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.norvirex.android.chips.ChipItem

class Coach() : Parcelable, ChipItem, AdapterInterface {
    @SerializedName("coach_mapping_id")
     var coachMappingId: Int? = -1

    @SerializedName("academy_id")
    var academyId: Int? = -1

    @SerializedName("coach_id")
     var coachId: Int? = -1

    @SerializedName("name")
     var coachName: String? = ""

    @SerializedName("photo")
     var photo: String? = ""

    @SerializedName("photo_type")
     var photoType: String? = ""

    @SerializedName("joining_date")
     var joiningDate: String? = ""

    @SerializedName("mobile")
     var mobile: String? = ""

    @SerializedName("country_code")
     var countryCode: String? = ""

    var isSelect: Boolean? = false

    @SerializedName("is_present")
     var isPresent: Int? = 0

    @SerializedName("status")
     var status: String? = ""

    /**
     * Each readValue returns the boxed value that writeValue stored in that slot, so a null that
     * was written comes back as null, which the nullable casts accept.
     */
    constructor(parcel: Parcel) : this() {
        coachMappingId = parcel.readValue(Int::class.java.classLoader) as Int?
        academyId = parcel.readValue(Int::class.java.classLoader) as Int?
        coachId = parcel.readValue(Int::class.java.classLoader) as Int?
        coachName = parcel.readValue(String::class.java.classLoader) as String?
        photo = parcel.readValue(String::class.java.classLoader) as String?
        photoType = parcel.readValue(String::class.java.classLoader) as String?
        joiningDate = parcel.readValue(String::class.java.classLoader) as String?
        mobile = parcel.readValue(String::class.java.classLoader) as String?
        countryCode = parcel.readValue(String::class.java.classLoader) as String?
        isSelect = parcel.readValue(String::class.java.classLoader) as Boolean?
        isPresent = parcel.readValue(Int::class.java.classLoader) as Int?
    }

    /**
     * Builds a lightweight coach from only an id, name and photo. Every other field keeps its
     * default, for example coachMappingId -1 and isPresent 0, so isSelected() reports false.
     */
    constructor(coachId: Int?, coachName: String?, photo: String?) : this() {
        this.coachId = coachId
        this.coachName = coachName
        this.photo = photo
    }

    /**
     * writeValue stores a type tag with each value, which lets the parcel constructor restore
     * nulls and boxed types.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(coachMappingId)
        dest.writeValue(academyId)
        dest.writeValue(coachId)
        dest.writeValue(coachName)
        dest.writeValue(photo)
        dest.writeValue(photoType)
        dest.writeValue(joiningDate)
        dest.writeValue(mobile)
        dest.writeValue(countryCode)
        dest.writeValue(isSelect)
        dest.writeValue(isPresent)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The name CREATOR is what Android looks up to rebuild a Parcelable.
     */
    companion object CREATOR : Parcelable.Creator<Coach> {
        override fun createFromParcel(parcel: Parcel): Coach {
            return Coach(parcel)
        }

        override fun newArray(size: Int): Array<Coach?> {
            return arrayOfNulls(size)
        }
    }

    override fun getAvatarPhoto(): String? {
        return photo
    }

    override fun getLabel(): String? {
        return coachName
    }

    override fun getName(): String? {
        return coachName
    }

    /**
     * A null coachId becomes the text "null" rather than throwing.
     */
    override fun getSecondaryId(): String {
        return coachId.toString()
    }

    override fun getId(): String {
        return coachId.toString()
    }

    override fun getNote(): String {
        return ""
    }

    /**
     * Selection comes from isPresent, not isSelect. Only the value 1 counts, so 0, null or any
     * other number reads as not selected.
     */
    override fun isSelected(): Boolean {
        return isPresent == 1
    }
    override fun getInfo():String?{
        return coachName
    }

}
