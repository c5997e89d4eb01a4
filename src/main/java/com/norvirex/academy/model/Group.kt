/*
 * Holds a batch group: its id, its name and the coaches assigned to it, filled by Gson and able to
 * pass through a Parcel. The coaches go into the Parcel as a list of Parcelable Coach objects, so
 * Coach's own parcel format is nested inside this one.
 */
package com.norvirex.academy.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class Group() : Parcelable {
    @SerializedName("batch_group_mapping_id")
     var batchGroupMappingId: Int? = -1

    @SerializedName("group_name")
     var groupName: String? = ""

    @SerializedName("coaches")
     var coaches: ArrayList<Coach>? = ArrayList<Coach>()

    constructor(parcel: Parcel) : this() {
        batchGroupMappingId = parcel.readValue(Int::class.java.classLoader) as Int
        groupName = parcel.readValue(String::class.java.classLoader) as String
        // readList appends into the empty list made by the field initializer and uses Coach's
        // class loader to find its CREATOR.
        parcel.readList(coaches!!, Coach::class.java.classLoader)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(batchGroupMappingId)
        dest.writeValue(groupName)
        dest.writeList(coaches)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Group> {
        override fun createFromParcel(parcel: Parcel): Group {
            return Group(parcel)
        }

        override fun newArray(size: Int): Array<Group?> {
            return arrayOfNulls(size)
        }
    }
}
