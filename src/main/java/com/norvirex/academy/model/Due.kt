/*
 * Holds a student's fee and due figures as five boxed Ints, filled by Gson or rebuilt from a
 * Parcel. The parcel constructor reads the values back in the same order writeToParcel writes
 * them, and toString lists all five with their names.
 */
package com.norvirex.academy.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class Due() : Parcelable {

    /**
     * Every field starts at -1 until Gson or the parcel constructor sets it.
     */
    @SerializedName("student_academy_mapping_id")
    var studentAcademyMappingId: Int? = -1

    @SerializedName("total_fees")
    var totalFees: Int? = -1

    @SerializedName("is_full_payment_process")
    var isFullPaymentProcess: Int? = -1

    @SerializedName("is_term_end")
     var isTermEnd: Int? = -1

    @SerializedName("due_amount")
     var dueAmount: Int? = -1

    /**
     * Reads the five slots in writeToParcel's order and casts each one to a non-null Int.
     */
    constructor(parcel: Parcel) : this() {
        studentAcademyMappingId = parcel.readValue(Int::class.java.classLoader) as Int
        totalFees = parcel.readValue(Int::class.java.classLoader) as Int
        isFullPaymentProcess = parcel.readValue(Int::class.java.classLoader) as Int
        isTermEnd = parcel.readValue(Int::class.java.classLoader) as Int
        dueAmount = parcel.readValue(Int::class.java.classLoader) as Int
    }

    override fun toString(): String {
        return "Due(studentAcademyMappingId=$studentAcademyMappingId, totalFees=$totalFees, isFullPaymentProcess=$isFullPaymentProcess, isTermEnd=$isTermEnd, dueAmount=$dueAmount)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(studentAcademyMappingId)
        dest.writeValue(totalFees)
        dest.writeValue(isFullPaymentProcess)
        dest.writeValue(isTermEnd)
        dest.writeValue(dueAmount)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android rebuilds Due objects from a Parcel through this CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<Due> {
        override fun createFromParcel(parcel: Parcel): Due {
            return Due(parcel)
        }

        override fun newArray(size: Int): Array<Due?> {
            return arrayOfNulls(size)
        }
    }
}
