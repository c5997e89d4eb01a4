/*
 * Groups a student's payment history list, a dues list and two term due amounts. Gson parses them
 * from JSON, and Android passes them between components as a Parcelable whose write order and read
 * order must match.
 */
package com.norvirex.academy.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class PaymentHistoryData() : Parcelable {

    @SerializedName("history")
    var history: ArrayList<History>? = arrayListOf<History>()

    @SerializedName("dues")
    var dues: ArrayList<Due>? = arrayListOf<Due>()

    @SerializedName("current_term_due")
    var currentTermDue: Int? = 0

    @SerializedName("previous_term_due")
    var previousTermDue: Int? = 0

    constructor(parcel: Parcel) : this() {
        // readList appends into the lists that the property initializers already created, so the
        // !! holds for a freshly built instance. The class loader lets parcelled list elements be
        // rebuilt.
        parcel.readList(history!!, History::class.java.classLoader)
        parcel.readList(dues!!, Due::class.java.classLoader)
        currentTermDue = parcel.readValue(Int::class.java.classLoader) as Int
        previousTermDue = parcel.readValue(Int::class.java.classLoader) as Int
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeList(history)
        dest.writeList(dues)
        // The two due amounts are written after both lists, matching the order in which the parcel
        // constructor reads them back.
        dest.writeValue(currentTermDue)
        dest.writeValue(previousTermDue)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "PaymentHistoryData(history=$history, dues=$dues, currentTermDue=$currentTermDue, previousTermDue=$previousTermDue)"
    }

    companion object CREATOR : Parcelable.Creator<PaymentHistoryData> {
        override fun createFromParcel(parcel: Parcel): PaymentHistoryData {
            return PaymentHistoryData(parcel)
        }

        override fun newArray(size: Int): Array<PaymentHistoryData?> {
            return arrayOfNulls(size)
        }
    }
}
