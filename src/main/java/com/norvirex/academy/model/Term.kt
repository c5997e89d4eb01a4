/*
 * Holds one student's term record, which Gson fills from the JSON keys named in @SerializedName,
 * and carries it between Android components as a Parcelable. writeToParcel writes nine fields in a
 * fixed order. The Parcel constructor reads them back in that same order, so a field added or
 * moved must change in both places together. CREATOR rebuilds a Term by calling that constructor.
 */
package com.norvirex.academy.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class Term() : Parcelable {
    @SerializedName("student_id")
    var studentId: Int? = -1

    @SerializedName("student_academy_mapping_id")
    var studentAcademyMappingId: Int? = -1

    @SerializedName("total_fees")
    var totalFees: String? = ""

    @SerializedName("days_per_week")
    var daysPerWeek: String? = ""

    @SerializedName("fees_duration")
    var feesDuration: String? = ""

    @SerializedName("start_date")
    var startDate: String? = ""

    @SerializedName("end_date")
    var endDate: String? = ""

    @SerializedName("is_term_end")
    var isTermEnd: Int? = -1

    @SerializedName("batches")
    var batches: MutableList<Batch>? = ArrayList()

    constructor(parcel: Parcel) : this() {
        // Each readValue returns null for a field that was written as null, which the nullable
        // types accept. The final readList appends into batches, which the primary constructor has
        // already set to an empty ArrayList, so the rebuilt list starts empty rather than null.
        studentId = parcel.readValue(Int::class.java.classLoader) as Int?
        studentAcademyMappingId = parcel.readValue(Int::class.java.classLoader) as Int?
        totalFees = parcel.readValue(String::class.java.classLoader) as String?
        daysPerWeek = parcel.readValue(String::class.java.classLoader) as String?
        feesDuration = parcel.readValue(String::class.java.classLoader) as String?
        startDate = parcel.readValue(String::class.java.classLoader) as String?
        endDate = parcel.readValue(String::class.java.classLoader) as String?
        isTermEnd = parcel.readValue(Int::class.java.classLoader) as Int?
        parcel.readList(batches!!, Batch::class.java.classLoader)
    }

    override fun toString(): String {
        return "Term(studentId=$studentId, studentAcademyMappingId=$studentAcademyMappingId, totalFees=$totalFees, startDate=$startDate, isTermEnd=$isTermEnd, batches=$batches)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // writeValue tags each value with its type, so null and Int round-trip. writeList writes
        // batches item by item, so each Batch must be a type Parcel can write.
        dest.writeValue(studentId)
        dest.writeValue(studentAcademyMappingId)
        dest.writeValue(totalFees)
        dest.writeValue(daysPerWeek)
        dest.writeValue(feesDuration)
        dest.writeValue(startDate)
        dest.writeValue(endDate)
        dest.writeValue(isTermEnd)
        dest.writeList(batches)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this object through the CREATOR name when it unparcels a Term.
     */
    companion object CREATOR : Parcelable.Creator<Term> {
        override fun createFromParcel(parcel: Parcel): Term {
            return Term(parcel)
        }

        override fun newArray(size: Int): Array<Term?> {
            return arrayOfNulls(size)
        }
    }
}
