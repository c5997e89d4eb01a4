/*
 * Holds one video-analysis record and converts it between four forms: Gson JSON through the
 * SerializedName keys, a SQLite row through contentValueVideo and the Cursor constructor, an
 * outgoing JSONObject through jsonObjData, and an Android Parcel through writeToParcel, the Parcel
 * constructor and CREATOR. Each form carries a different subset of the fields. The database row
 * and the outgoing JSON leave some fields out, so a value that makes a round trip through them
 * comes back as its default. The Parcel form is the only one that carries every field.
 */
package com.norvirex.academy.model

import android.content.ContentValues
import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import org.json.JSONException
import org.json.JSONObject

class VideoAnalysisModelKt() : Parcelable {
    /**
     * These two have no SerializedName, so Gson matches them by property name. They are non-null,
     * and the Parcel constructor relies on that when it applies !!.
     */
    var status: String = "";
    var modifiedDate: String = "";

    @SerializedName("has_clip")
    var hasClip:Int=0;
    @SerializedName("video_id")
    var pkVideoId:Int = 0;
    @SerializedName("video_display_name")
    var videoDisplayName:String? = "";
    @SerializedName("video_file_name")
    var videoFileName:String? = "";
    @SerializedName("video_url")
    var videoPath:String? = "";
    @SerializedName("video_length")
    var videoLength:String? = "";
    @SerializedName("batch_name")
    var teamName:String? = "";
    @SerializedName("thumb_url")
    var videoThumbPath:String? = "";
    @SerializedName("video_thumb_file_name")
    var videoThumbFileName:String? = "";
    @SerializedName("download_url")
    var downloadUrl:String? = "";

    /**
     * With no SerializedName, Gson maps these fields by their Kotlin names. All four are stored in
     * the database row and the parcel.
     */
    var fkBatchId:Int=0;
    var fkCreatedBy:Int=0;
    var isUploaded:Int=0;
    var isDeleted:Int=0;
    @SerializedName("created_by")
    var createdById:Int=-1;
    /**
     * Travels only through the parcel. Neither the database row nor jsonObjData includes it.
     */
    var uploadProgress = 0;
    @SerializedName("uploaded_date")
    var createdDate: String? = "";

    /**
     * The keys must match the column names the Cursor constructor reads. hasClip, createdById,
     * uploadProgress and downloadUrl are left out, so a save followed by a load resets them to
     * their defaults.
     */
    val contentValueVideo: ContentValues
        get() {
            val cv = ContentValues()
            cv.put("pk_videoAnalysisID", pkVideoId)
            cv.put("videoDisplayName", videoDisplayName)
            cv.put("videoFileName", videoFileName)
            cv.put("videoPath", videoPath)
            cv.put("videoLength", videoLength)
            cv.put("teamName", teamName)
            cv.put("status", status)
            cv.put("videoThumbPath", videoThumbPath)
            cv.put("videoThumbFileName", videoThumbFileName)
            cv.put("fk_batchID", fkBatchId)
            cv.put("fk_createdBy", fkCreatedBy)
            cv.put("isUploaded", isUploaded)
            cv.put("isDeleted", isDeleted)
            cv.put("createdDate", createdDate)
            cv.put("modifiedDate", modifiedDate)
            return cv
        }

    /**
     * The keys differ from the Gson names. For example, videoPath goes out as "video_path" rather
     * than "video_url", and fkBatchId as "batch_id". In org.json, putting a null value removes the
     * key, so a null string field is absent from the output.
     */
    @get:Throws(JSONException::class)
    val jsonObjData : JSONObject
    get() {
        val metaInfo = JSONObject()
        metaInfo.put("video_id", pkVideoId)
        metaInfo.put("video_file_name",videoFileName)
        metaInfo.put("video_thumb_file_name",videoThumbFileName)
        metaInfo.put("video_path",videoPath)
        metaInfo.put("batch_id",fkBatchId)
        metaInfo.put("is_uploaded",isUploaded)
        metaInfo.put("status",status)
        return metaInfo
    }

    /**
     * Writes 19 values. The Parcel constructor must read them in exactly this order and with the
     * same types, or every later field is shifted.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(hasClip)
        parcel.writeInt(pkVideoId)
        parcel.writeString(videoDisplayName)
        parcel.writeString(videoFileName)
        parcel.writeString(videoPath)
        parcel.writeString(videoLength)
        parcel.writeString(teamName)
        parcel.writeString(status)
        parcel.writeString(videoThumbPath)
        parcel.writeString(videoThumbFileName)
        parcel.writeInt(fkBatchId)
        parcel.writeInt(fkCreatedBy)
        parcel.writeInt(isUploaded)
        parcel.writeInt(isDeleted)
        parcel.writeInt(createdById)
        parcel.writeInt(uploadProgress)
        parcel.writeString(createdDate)
        parcel.writeString(modifiedDate)
        parcel.writeString(downloadUrl)
    }

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * A null read for status or modifiedDate would throw a NullPointerException at !!. Because
     * writeToParcel writes those two from non-null properties, a parcel it produced does not
     * trigger that.
     */
    constructor(parcel: Parcel) : this() {
        hasClip = parcel.readInt()
        pkVideoId = parcel.readInt()
        videoDisplayName = parcel.readString()
        videoFileName = parcel.readString()
        videoPath = parcel.readString()
        videoLength = parcel.readString()
        teamName = parcel.readString()
        status = parcel.readString()!!
        videoThumbPath = parcel.readString()
        videoThumbFileName = parcel.readString()
        fkBatchId = parcel.readInt()
        fkCreatedBy = parcel.readInt()
        isUploaded = parcel.readInt()
        isDeleted = parcel.readInt()
        createdById = parcel.readInt()
        uploadProgress = parcel.readInt()
        createdDate = parcel.readString()
        modifiedDate = parcel.readString()!!
        downloadUrl = parcel.readString()
    }

    /**
     * Reads the same columns that contentValueVideo writes. Fields missing from the row keep their
     * declared defaults.
     */
    constructor(cursor: Cursor, fromDB:Boolean) : this() {
        pkVideoId = cursor.getInt(cursor.getColumnIndex("pk_videoAnalysisID"))
        videoDisplayName = cursor.getString(cursor.getColumnIndex("videoDisplayName"))
        videoFileName = cursor.getString(cursor.getColumnIndex("videoFileName"))
        videoPath = cursor.getString(cursor.getColumnIndex("videoPath"))
        videoLength = cursor.getString(cursor.getColumnIndex("videoLength"))
        teamName = cursor.getString(cursor.getColumnIndex("teamName"))
        status = cursor.getString(cursor.getColumnIndex("status"))
        videoThumbPath = cursor.getString(cursor.getColumnIndex("videoThumbPath"))
        videoThumbFileName = cursor.getString(cursor.getColumnIndex("videoThumbFileName"))

        fkBatchId = cursor.getInt(cursor.getColumnIndex("fk_batchID"))
        fkCreatedBy = cursor.getInt(cursor.getColumnIndex("fk_createdBy"))
        isUploaded = cursor.getInt(cursor.getColumnIndex("isUploaded"))
        isDeleted = cursor.getInt(cursor.getColumnIndex("isDeleted"))
        createdDate = cursor.getString(cursor.getColumnIndex("createdDate"))
        modifiedDate = cursor.getString(cursor.getColumnIndex("modifiedDate"))
    }

    /**
     * Android finds a Parcelable's creator through a static field named CREATOR. Naming the
     * companion object CREATOR provides that field.
     */
    companion object CREATOR : Parcelable.Creator<VideoAnalysisModelKt> {
        override fun createFromParcel(parcel: Parcel): VideoAnalysisModelKt {
            return VideoAnalysisModelKt(parcel)
        }

        override fun newArray(size: Int): Array<VideoAnalysisModelKt?> {
            return arrayOfNulls(size)
        }
    }


}
