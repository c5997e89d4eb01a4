/*
 * Represents one video-analysis clip in three forms: a Gson-mapped server record, a row in a local
 * SQLite table, and a Parcelable. The Cursor constructor and getContentValueVideo use the same
 * fourteen column names, so a row stored from getContentValueVideo reads back with those fields.
 * uploadProgress, downloadUrl and createdById are never stored in the table. getJsonObjData builds
 * a separate, smaller JSON object with its own key names. The Parcel constructor and writeToParcel
 * share one field order that must stay in step.
 */
package com.norvirex.academy.model

import android.content.ContentValues
import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import org.json.JSONException
import org.json.JSONObject

class VideoAnalysisClipModelKt() : Parcelable {

    @SerializedName("clip_id")
    var pkClipId: Int = 0

    var fkVideoId: Int = 0

    var fkCreatedBy: Int = 0

    var isUploaded: Int = 0

    var isDeleted: Int = 0

    /**
     * Kept only in memory and in parcels; it is not written to the table or to the JSON object.
     */
    var uploadProgress: Int = 0

    @SerializedName("display_name")
    var clipDisplayName: String? = ""

    @SerializedName("clip_file_name")
    var clipFileName: String? = ""

    @SerializedName("clip_length")
    var clipLength: String? = ""

    @SerializedName("uploaded_date")
    var createdDate: String? = ""

    @SerializedName("clip_url")
    var clipPath: String? = ""

    @SerializedName("clip_thumb_url")
    var clipThumbPath: String? = ""

    @SerializedName("clip_thumb_file_name")
    var clipThumbFileName: String? = ""

    @SerializedName("clip_download_url")
    var downloadUrl: String? = ""

    /**
     * Gson fills this from created_by, while fkCreatedBy comes from the table's fk_createdBy
     * column; the two are never copied into each other.
     */
    @SerializedName("created_by")
    var createdById: Int = -1

    var status: String = ""

    var modifiedDate: String = ""

    /**
     * Reads in exactly the order writeToParcel writes. status and modifiedDate are non-null
     * properties, so the !! holds for parcels produced by this class.
     */
    constructor(parcel: Parcel) : this() {
        status = parcel.readString()!!
        fkCreatedBy = parcel.readInt()
        isUploaded = parcel.readInt()
        isDeleted = parcel.readInt()
        uploadProgress = parcel.readInt()
        modifiedDate = parcel.readString()!!
        fkVideoId = parcel.readInt()
        clipDisplayName = parcel.readString()
        clipFileName = parcel.readString()
        clipLength = parcel.readString()
        createdDate = parcel.readString()
        clipPath = parcel.readString()
        clipThumbPath = parcel.readString()
        clipThumbFileName = parcel.readString()
        downloadUrl = parcel.readString()
        createdById = parcel.readInt()
        pkClipId = parcel.readInt()
    }

    /**
     * Reads the row at the cursor's current position. getColumnIndex returns -1 for a column the
     * query did not select, so the query must include all fourteen columns. uploadProgress,
     * downloadUrl and createdById keep their defaults of 0, "" and -1.
     */
    constructor(cursor: Cursor) : this() {
        pkClipId = cursor.getInt(cursor.getColumnIndex("pk_videoAnalysisClipMappingID"))
        fkVideoId = cursor.getInt(cursor.getColumnIndex("fk_videoAnalysisID"))
        clipDisplayName = cursor.getString(cursor.getColumnIndex("displayName"))
        clipFileName = cursor.getString(cursor.getColumnIndex("fileName"))
        clipPath = cursor.getString(cursor.getColumnIndex("clipPath"))
        clipLength = cursor.getString(cursor.getColumnIndex("clipLength"))
        status = cursor.getString(cursor.getColumnIndex("status"))
        clipThumbPath = cursor.getString(cursor.getColumnIndex("thumbFilePath"))
        clipThumbFileName = cursor.getString(cursor.getColumnIndex("thumbFileName"))
        fkCreatedBy = cursor.getInt(cursor.getColumnIndex("fk_createdBy"))
        isUploaded = cursor.getInt(cursor.getColumnIndex("isUploaded"))
        isDeleted = cursor.getInt(cursor.getColumnIndex("isDeleted"))
        createdDate = cursor.getString(cursor.getColumnIndex("createdDate"))
        modifiedDate = cursor.getString(cursor.getColumnIndex("modifiedDate"))
    }

    fun getContentValueVideo(): ContentValues {
        val values = ContentValues()

        // The keys match the names the Cursor constructor reads. pkClipId is included, so the
        // stored primary key is whatever value the object holds.
        values.put("pk_videoAnalysisClipMappingID", pkClipId)
        values.put("fk_videoAnalysisID", fkVideoId)
        values.put("displayName", clipDisplayName)
        values.put("fileName", clipFileName)
        values.put("clipPath", clipPath)
        values.put("clipLength", clipLength)
        values.put("status", status)
        values.put("thumbFilePath", clipThumbPath)
        values.put("thumbFileName", clipThumbFileName)
        values.put("fk_createdBy", fkCreatedBy)
        values.put("isUploaded", isUploaded)
        values.put("isDeleted", isDeleted)
        values.put("createdDate", createdDate)
        values.put("modifiedDate", modifiedDate)

        return values
    }

    /**
     * Android's JSONObject.put with a null value removes the key instead of storing null. For
     * example, a null clipFileName leaves clip_file_name out of the result.
     */
    @Throws(JSONException::class)
    fun getJsonObjData(): JSONObject {
        val clipData = JSONObject()

        clipData.put("clip_id", pkClipId)
        clipData.put("clip_file_name", clipFileName)
        // display_name is always sent as an empty string, whatever clipDisplayName holds.
        clipData.put("display_name", "")
        clipData.put("clip_thumb_file_name", clipThumbFileName)
        // The key clip_path differs from clip_url, which Gson reads into the same field.
        clipData.put("clip_path", clipPath)
        clipData.put("video_id", fkVideoId)
        clipData.put("is_uploaded", isUploaded)
        clipData.put("status", status)

        return clipData
    }

    /**
     * The write order here defines the layout that the Parcel constructor reads back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeInt(fkCreatedBy)
        parcel.writeInt(isUploaded)
        parcel.writeInt(isDeleted)
        parcel.writeInt(uploadProgress)
        parcel.writeString(modifiedDate)
        parcel.writeInt(fkVideoId)
        parcel.writeString(clipDisplayName)
        parcel.writeString(clipFileName)
        parcel.writeString(clipLength)
        parcel.writeString(createdDate)
        parcel.writeString(clipPath)
        parcel.writeString(clipThumbPath)
        parcel.writeString(clipThumbFileName)
        parcel.writeString(downloadUrl)
        parcel.writeInt(createdById)
        parcel.writeInt(pkClipId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VideoAnalysisClipModelKt> {
        override fun createFromParcel(parcel: Parcel): VideoAnalysisClipModelKt {
            return VideoAnalysisClipModelKt(parcel)
        }

        override fun newArray(size: Int): Array<VideoAnalysisClipModelKt?> {
            return arrayOfNulls(size)
        }
    }
}
