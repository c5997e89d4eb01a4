/*
 * Represents a selectable player filter entry with a name, a string id and a checked flag, and it
 * can be passed through a Parcel. Equality and hashing both use the id without regard to case, so
 * "A1" and "a1" count as the same entry in a set. compareTo orders entries by the id read as a
 * number.
 */
package com.norvirex.academy.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class FilterModel() : Parcelable, Comparable<FilterModel> {

    @SerializedName("player_name")
     var name: String? =""

    @SerializedName("player_id")
     var id: String? =""

    var isCheck = false

    /**
     * Reads id, then name, then the flag, matching writeToParcel. The flag is a byte, and any
     * nonzero value means checked.
     */
    constructor(parcel: Parcel) : this() {
        id =parcel.readString()
        name =parcel.readString()
        isCheck =parcel.readByte() != 0.toByte()
    }

    /**
     * Leaves id at its empty-string default.
     */
    constructor(name: String, isCheck: Boolean) : this() {
        this.name = name
        this.isCheck = isCheck
    }

    constructor(id: String, name: String, isCheck: Boolean) : this() {
        this.id = id
        this.name = name
        this.isCheck = isCheck
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is FilterModel) return false
        return id!!.equals(other.id!!, true)
    }

    /**
     * Lowercasing keeps the hash in line with the case-insensitive equals, and a null id hashes to
     * 0.
     */
    override fun hashCode(): Int {
        return id?.lowercase()?.hashCode() ?: 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeByte(if (isCheck) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Ids are parsed as floats, so "9" sorts before "10" (9.0 < 10.0), whereas plain string order
     * would put "10" first. Both ids must be numeric text.
     */
    override fun compareTo(filterModel: FilterModel): Int {
        return id!!.toFloat().compareTo(filterModel.id!!.toFloat())
    }

    companion object CREATOR : Parcelable.Creator<FilterModel> {
        override fun createFromParcel(parcel: Parcel): FilterModel {
            return FilterModel(parcel)
        }

        override fun newArray(size: Int): Array<FilterModel?> {
            return arrayOfNulls(size)
        }
    }

}
