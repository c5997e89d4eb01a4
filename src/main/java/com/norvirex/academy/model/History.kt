/*
 * Models one fee payment record that Gson fills from JSON keys and that Android passes between
 * components as a Parcelable. The parcel constructor and writeToParcel must cover the same ten
 * fields in the same order, because a Parcel is read back strictly in write order. CREATOR
 * rebuilds instances from a parcel.
 */
package com.norvirex.academy.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class History() : Parcelable {
    /**
     * Ids default to -1 and text defaults to an empty string. Gson keeps these only when a key is
     * absent from the JSON, while an explicit JSON null leaves the field null.
     */
    @SerializedName("student_payment_id")
    var studentPaymentId: Int? = -1
    @SerializedName("academy_id")
    var academyId: Int? = -1

    @SerializedName("student_id")
    var studentId: Int? = -1

    @SerializedName("student_academy_mapping_id")
    var studentAcademyMappingId: Int? = -1
    @SerializedName("mode_of_payment")
    var modeOfPayment: String? = ""
    @SerializedName("payment_receiver_id")
    var paymentReceiverId: Int? = -1
    @SerializedName("payment_receiver_name")
    var paymentReceiverName: String? = ""
    @SerializedName("fees_paid_date")
    var feesPaidDate: String? = ""
    @SerializedName("fees")
    var fees: Int? = -1
    @SerializedName("note")
    var note: String? = ""

    constructor(parcel: Parcel) : this() {
        // readValue returns each value with the type tag that writeValue stored, so null fields
        // survive the round trip instead of breaking the casts.
        studentPaymentId = parcel.readValue(Int::class.java.classLoader) as Int?
        academyId = parcel.readValue(Int::class.java.classLoader) as Int?
        studentId = parcel.readValue(Int::class.java.classLoader) as Int?
        studentAcademyMappingId = parcel.readValue(Int::class.java.classLoader) as Int?
        modeOfPayment = parcel.readValue(String::class.java.classLoader) as String?
        paymentReceiverId = parcel.readValue(Int::class.java.classLoader) as Int?
        paymentReceiverName = parcel.readValue(String::class.java.classLoader) as String?
        feesPaidDate = parcel.readValue(String::class.java.classLoader) as String?
        fees = parcel.readValue(Int::class.java.classLoader) as Int?
        note = parcel.readValue(String::class.java.classLoader) as String?
    }

    /**
     * A new field must be written here and read in the parcel constructor at the same position, or
     * every later field lands in the wrong property.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(studentPaymentId)
        dest.writeValue(academyId)
        dest.writeValue(studentId)
        dest.writeValue(studentAcademyMappingId)
        dest.writeValue(modeOfPayment)
        dest.writeValue(paymentReceiverId)
        dest.writeValue(paymentReceiverName)
        dest.writeValue(feesPaidDate)
        dest.writeValue(fees)
        dest.writeValue(note)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "History(studentPaymentId=$studentPaymentId, academyId=$academyId, studentId=$studentId, studentAcademyMappingId=$studentAcademyMappingId, modeOfPayment=$modeOfPayment, paymentReceiverId=$paymentReceiverId, paymentReceiverName=$paymentReceiverName, feesPaidDate=$feesPaidDate, fees=$fees, note=$note)"
    }

    /**
     * Named CREATOR so it becomes the static field the platform looks up to unparcel History.
     */
    companion object CREATOR : Parcelable.Creator<History> {
        override fun createFromParcel(parcel: Parcel): History {
            return History(parcel)
        }

        override fun newArray(size: Int): Array<History?> {
            return arrayOfNulls(size)
        }
    }

}
