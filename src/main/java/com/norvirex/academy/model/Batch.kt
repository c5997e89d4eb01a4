/*
 * Batch record that Gson maps from JSON, that Android can parcel, and that serves as a chip
 * through string ids and a display label. The six fields are parceled in a fixed order, ids first
 * and then names, and read back in the same order. ChipItem gets its id from batchId and its
 * secondary id from groupId, both turned into strings. displayName provides both the label and the
 * info text.
 */
package com.norvirex.academy.model

import android.graphics.drawable.Drawable
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.norvirex.android.chips.ChipItem

/**
 * Parcelable batch that also implements ChipItem, through the overrides below.
 */
class Batch() : Parcelable, ChipItem {

    /**
     * Defaults to -1, so an unset batch gives the chip id "-1".
     */
    @SerializedName("batch_id")
    var batchId: Int? = -1

    @SerializedName("group_id")
    var groupId: Int? = -1

    @SerializedName("academy_id")
    var academyId: Int? = -1

    @SerializedName("name")
    var batchName: String? = ""

    @SerializedName("group_name")
    var groupName: String? = ""

    @SerializedName("display_name")
    var displayName: String? = ""

    /**
     * Casts to non-null types, so each parceled field must be non-null or the cast throws.
     */
    constructor(parcel: Parcel) : this() {
        batchId = parcel.readValue(Int::class.java.classLoader) as Int
        groupId = parcel.readValue(Int::class.java.classLoader) as Int
        academyId = parcel.readValue(Int::class.java.classLoader) as Int
        batchName = parcel.readValue(String::class.java.classLoader) as String
        groupName = parcel.readValue(String::class.java.classLoader) as String
        displayName = parcel.readValue(String::class.java.classLoader) as String
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(batchId)
        dest.writeValue(groupId)
        dest.writeValue(academyId)
        dest.writeValue(batchName)
        dest.writeValue(groupName)
        dest.writeValue(displayName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Batch> {
        override fun createFromParcel(parcel: Parcel): Batch {
            return Batch(parcel)
        }

        override fun newArray(size: Int): Array<Batch?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Converts the nullable Int to text, e.g. batchId 12 gives "12", and a null batchId gives
     * "null".
     */
    override fun getId(): String {
        return batchId.toString()
    }

    override fun getLabel(): String? {
        return this.displayName
    }

    /**
     * Shows the same displayName as getLabel, so a chip's label and info text always match.
     */
    override fun getInfo(): String? {
        return this.displayName
    }

    /**
     * groupId converted the same way as getId, e.g. groupId 3 gives "3".
     */
    override fun getSecondaryId(): String? {
        return this.groupId.toString()
    }

    /**
     * Always an empty string, so a batch chip never supplies a photo.
     */
    override fun getAvatarPhoto(): String {
        return ""
    }


    /**
     * Has no override modifier, so it is an ordinary member that always returns null.
     */
    fun getAvatarDrawable(): Drawable? {
        return null
    }

}
