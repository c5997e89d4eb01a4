/*
 * Models a student as parsed by Gson, passed between Android components as a Parcelable, and
 * exposed to list code through AdapterInterface. The studentName property accepts either the name
 * key or the student_name key. The parcel constructor and writeToParcel handle the same twelve
 * fields in the same order. The AdapterInterface methods map onto existing fields rather than
 * holding state of their own.
 */
package com.norvirex.academy.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class Student() : Parcelable, AdapterInterface {
    @SerializedName("student_id")
    var studentId: Int? = -1

    @SerializedName(value = "name", alternate = ["student_name"])
    var studentName: String? = ""

    @SerializedName("photo")
    var photo: String? = ""

    @SerializedName("photo_type")
    var photoType: String? = ""

    /**
     * Defaults to 0, and isSelected treats only the value 1 as present.
     */
    @SerializedName("is_present")
    var isPresent: Int? = 0

    @SerializedName("batch_name")
    var batchName: String? = ""

    @SerializedName("due_amount")
    var dueAmount: String? = ""

    @SerializedName("birth_date")
    var birthdate: String? = ""

    @SerializedName("days_per_week")
    var daysPerWeek: String? = ""

    @SerializedName("fees_duration")
    var feesDuration: String? = ""

    @SerializedName("total_fees")
    var totalFees: String? = ""

    @SerializedName("payment_date")
    var paymentDate: String? = ""

    constructor(parcel: Parcel) : this() {
        // Each readValue matches the writeValue at the same position in writeToParcel, so
        // reordering either side shifts all later fields.
        studentId = parcel.readValue(Int::class.java.classLoader) as Int?
        studentName = parcel.readValue(String::class.java.classLoader) as String?
        photo = parcel.readValue(String::class.java.classLoader) as String?
        photoType = parcel.readValue(String::class.java.classLoader) as String?
        isPresent = parcel.readValue(Int::class.java.classLoader) as Int?
        batchName = parcel.readValue(String::class.java.classLoader) as String?
        dueAmount = parcel.readValue(String::class.java.classLoader) as String?
        birthdate = parcel.readValue(String::class.java.classLoader) as String?
        daysPerWeek = parcel.readValue(String::class.java.classLoader) as String?
        feesDuration = parcel.readValue(String::class.java.classLoader) as String?
        totalFees = parcel.readValue(String::class.java.classLoader) as String?
        paymentDate = parcel.readValue(String::class.java.classLoader) as String?
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(studentId)
        dest.writeValue(studentName)
        dest.writeValue(photo)
        dest.writeValue(photoType)
        dest.writeValue(isPresent)
        dest.writeValue(batchName)
        dest.writeValue(dueAmount)
        dest.writeValue(birthdate)
        dest.writeValue(daysPerWeek)
        dest.writeValue(feesDuration)
        dest.writeValue(totalFees)
        dest.writeValue(paymentDate)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Null, 0 or any value other than 1 gives false, so the result is never null despite the
     * Boolean? type.
     */
    override fun isSelected(): Boolean? {
        return isPresent == 1
    }

    override fun getAvatarPhoto(): String? {
        return photo
    }

    override fun getId(): Any? {
        return studentId
    }

    override fun getName(): String? {
        return studentName
    }

    /**
     * The note exposed through AdapterInterface is the birth date string.
     */
    override fun getNote(): String? {
        return birthdate
    }

    /**
     * Prints only the id, name and photo fields, leaving fees, dates and attendance out of the
     * text.
     */
    override fun toString(): String {
        return "Student(studentId=$studentId, name=$name, photo=$photo, photoType=$photoType)"
    }

    /**
     * Named CREATOR so it becomes the static field the platform looks up to unparcel Student.
     */
    companion object CREATOR : Parcelable.Creator<Student> {
        override fun createFromParcel(parcel: Parcel): Student {
            return Student(parcel)
        }

        override fun newArray(size: Int): Array<Student?> {
            return arrayOfNulls(size)
        }
    }

}
