/*
 * Attendance record for one date, batch and coach that Gson fills from JSON and Android can pass
 * as a Parcelable. writeToParcel and the parcel constructor handle the seven fields in one fixed
 * order. isPresent is kept as an Int, with 0 as the default.
 */
package com.norvirex.academy.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class AttendanceHistoryModel() : Parcelable {

    @SerializedName("attendance_date")
    var attendanceDate: String? = ""

    @SerializedName("day_name")
    var dayName: String? = ""

    @SerializedName("batch_name")
    var batchName: String? = ""

    @SerializedName("batch_id")
    var batchId: Int? = -1

    @SerializedName("coach_id")
    var coachId: Int? = -1

    @SerializedName("coach_name")
    var coachName: String? = ""

    @SerializedName("is_present")
    var isPresent: Int? = 0

    /**
     * Every read is cast to a non-null type, so each field must hold a value when written; a null
     * restored here makes the cast throw instead of yielding null.
     */
    constructor(parcel: Parcel) : this() {
        attendanceDate = parcel.readValue(String::class.java.classLoader) as String
        dayName = parcel.readValue(String::class.java.classLoader) as String
        batchName = parcel.readValue(String::class.java.classLoader) as String
        // The Int properties hold whatever id the JSON gave, or -1 when the key was missing, as -1
        // is the default.
        batchId = parcel.readValue(Int::class.java.classLoader) as Int
        coachId = parcel.readValue(Int::class.java.classLoader) as Int
        coachName = parcel.readValue(String::class.java.classLoader) as String
        isPresent = parcel.readValue(Int::class.java.classLoader) as Int
    }

    /**
     * The order of these writes must match the reads above: date, day, batch name, batch id, coach
     * id, coach name, presence.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(attendanceDate)
        dest.writeValue(dayName)
        dest.writeValue(batchName)
        dest.writeValue(batchId)
        dest.writeValue(coachId)
        dest.writeValue(coachName)
        dest.writeValue(isPresent)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The named companion gives the static CREATOR field that the Parcelable mechanism uses to
     * rebuild a record from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<AttendanceHistoryModel> {
        override fun createFromParcel(parcel: Parcel): AttendanceHistoryModel {
            return AttendanceHistoryModel(parcel)
        }

        override fun newArray(size: Int): Array<AttendanceHistoryModel?> {
            return arrayOfNulls(size)
        }
    }
}
