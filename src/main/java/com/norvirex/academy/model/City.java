/*
 * Holds one city record that can be built from a parcel, a JSON object or a database cursor, and
 * written back out to a parcel or to ContentValues. Equality, hashing and ordering all depend only
 * on pkCityId, so two instances with the same id count as the same city whatever their names. The
 * parcel read in the Parcel constructor and the write in writeToParcel must keep the same field
 * order. The cursor constructor and getContentValue use the same five column names, so a row
 * stored from getContentValue can be read back through the cursor constructor.
 */
package com.norvirex.academy.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.norvirex.academy.api.ApiConstant;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class City implements Parcelable, Comparable<City> {

    /**
     * Gson maps the JSON key city_id to this id; it is also the only field used by equals,
     * hashCode and compareTo.
     */
    @SerializedName("city_id") public int pkCityId;
    @SerializedName("city_mapping_id") public int cityMappingId;
    public int fkStateId;
    public int fkCountryId;
    public int isActive;
    @SerializedName("city_name") public String cityName;
    public String createdDate;
    public String modifiedDate;
    public int activeUsers;

    /**
     * Reads nine values in exactly the order writeToParcel writes them; fkCountryId is read before
     * fkStateId in both places, and swapping either side alone would mix up the two ids.
     */
    public City(
            Parcel parcel) {
        pkCityId = parcel.readInt();
        cityMappingId = parcel.readInt();
        fkCountryId = parcel.readInt();
        fkStateId = parcel.readInt();
        isActive = parcel.readInt();
        cityName = parcel.readString();
        createdDate = parcel.readString();
        modifiedDate = parcel.readString();
        activeUsers = parcel.readInt();
    }

    /**
     * The Parcelable framework uses this factory to rebuild cities and arrays of cities from a
     * parcel.
     */
    public static final Creator<City> CREATOR = new Creator<City>() {
        @Override
        public City createFromParcel(
                Parcel in) {
            return new City(in);
        }

        @Override
        public City[] newArray(
                int size) {
            return new City[size];
        }
    };

    public City() {
    }

    /**
     * Uses optInt and optString, so a missing key gives 0 or an empty string rather than an
     * exception; cityMappingId, createdDate and modifiedDate are not read here and keep their
     * defaults.
     */
    public City(
            JSONObject object) {
        pkCityId = object.optInt(ApiConstant.Cities.CITY_ID);
        fkStateId = object.optInt(ApiConstant.Cities.STATE_ID);
        fkCountryId = object.optInt(ApiConstant.Cities.COUNTRY_ID);
        isActive = object.optInt(ApiConstant.Cities.IS_ACTIVE);
        cityName = object.optString(ApiConstant.Cities.CITY_NAME);
        activeUsers = object.optInt(ApiConstant.Cities.ACTIVE_USER);
    }

    /**
     * Expects the cursor to be positioned on a row that has these five columns; cityMappingId,
     * activeUsers and both dates are not stored there and stay at 0 or null.
     */
    public City(
            Cursor object) {
        setPkCityId(object.getInt(object.getColumnIndex("pk_cityID")));
        setFkStateId(object.getInt(object.getColumnIndex("fk_stateID")));
        setFkCountryId(
                object.getInt(object.getColumnIndex("fk_countryID")));
        setCityName(object.getString(object.getColumnIndex("cityName")));
        setIsActive(object.getInt(object.getColumnIndex("isActive")));
    }

    /**
     * Compares ids only, so City 5 "Pune" equals City 5 with any other name; this keeps equals
     * consistent with hashCode.
     */
    @Override
    public boolean equals(
            Object obj) {
        if (obj == this) return true;

        if (!(obj instanceof City)) return false;

        City city = (City) obj;

        return city.pkCityId == pkCityId;
    }

    @Override
    public int hashCode() {
        // Returns the id itself, so equal cities always share a hash code.
        return pkCityId;
    }

    public int getActiveUsers() {
        return activeUsers;
    }

    public int getCityMappingId() {
        return cityMappingId;
    }

    public String getCityName() {
        return cityName;
    }

    /**
     * Writes only the five columns that the cursor constructor reads back; the mapping id, active
     * user count and dates are not persisted.
     */
    public ContentValues getContentValue() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("pk_cityID", getPkCityId());
        contentValues.put("fk_stateID", getFkStateId());
        contentValues.put("fk_countryID", getFkCountryId());
        contentValues.put("isActive", getIsActive());
        contentValues.put("cityName", getCityName());
        return contentValues;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public int getFkCountryId() {
        return fkCountryId;
    }

    public int getFkStateId() {
        return fkStateId;
    }

    public int getIsActive() {
        return isActive;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    public int getPkCityId() {
        return pkCityId;
    }

    public void setActiveUsers(
            int activeUsers) {
        this.activeUsers = activeUsers;
    }

    public void setCityMappingId(
            int cityMappingId) {
        this.cityMappingId = cityMappingId;
    }

    public void setCityName(
            String cityName) {
        this.cityName = cityName;
    }

    public void setCreatedDate(
            String createdDate) {
        this.createdDate = createdDate;
    }

    public void setFkCountryId(
            int fkCountryId) {
        this.fkCountryId = fkCountryId;
    }

    public void setFkStateId(
            int fkStateId) {
        this.fkStateId = fkStateId;
    }

    public void setIsActive(
            int isActive) {
        this.isActive = isActive;
    }

    public void setModifiedDate(
            String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public void setPkCityId(
            int pkCityId) {
        this.pkCityId = pkCityId;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    /**
     * The write order here must stay identical to the read order in the Parcel constructor; a new
     * field has to be added at the same position in both.
     */
    @Override
    public void writeToParcel(
            Parcel parcel,
            int flags) {
        parcel.writeInt(pkCityId);
        parcel.writeInt(cityMappingId);
        parcel.writeInt(fkCountryId);
        parcel.writeInt(fkStateId);
        parcel.writeInt(isActive);
        parcel.writeString(cityName);
        parcel.writeString(createdDate);
        parcel.writeString(modifiedDate);
        parcel.writeInt(activeUsers);
    }

    @Override
    public int compareTo(
            City city) {
        // Sorts ascending by pkCityId, the same field equals uses; the ints are widened to float
        // for the comparison, so ids 3 and 7 give a negative result.
        return Float.compare(this.pkCityId, city.pkCityId);
    }
}
