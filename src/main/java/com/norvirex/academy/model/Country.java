/*
 * Holds one country and moves it between three forms: the metadata JSON, a database cursor row and
 * ContentValues for insertion. The JSON constructor reads keys named in ApiConstant.Countries. The
 * cursor constructor and getContentValue use the same literal column names, so a row written by
 * getContentValue reads back through the cursor constructor.
 */
package com.norvirex.academy.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.norvirex.academy.api.ApiConstant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A country from the metadata list, stored in tbl_CountryMaster. The code is the dialling prefix
 * (e.g. "+91"), and the two lengths bound the mobile number.
 */
public class Country {
    private int countryId;
    private String countryName;
    private String countryCode;
    private int mobileMinLength;
    private int mobileMaxLength;
    private int isActive;

    /**
     * Every key is required: a missing key or a value of the wrong type throws JSONException.
     */
    public Country(JSONObject json) throws JSONException {
        countryId = json.getInt(ApiConstant.Countries.COUNTRY_ID);
        countryName = json.getString(ApiConstant.Countries.COUNTRY_NAME);
        countryCode = json.getString(ApiConstant.Countries.COUNTRY_CODE);
        mobileMinLength = json.getInt(ApiConstant.Countries.MOBILE_MIN_LENGTH);
        mobileMaxLength = json.getInt(ApiConstant.Countries.MOBILE_MAX_LENGTH);
        isActive = json.getInt(ApiConstant.Countries.IS_ACTIVE);
    }

    /**
     * The cursor must already sit on a row; a column missing from the query makes getColumnIndex
     * return -1, and the read from that index fails.
     */
    public Country(Cursor cursor) {
        countryId = cursor.getInt(cursor.getColumnIndex("pk_countryID"));
        countryName = cursor.getString(cursor.getColumnIndex("countryName"));
        countryCode = cursor.getString(cursor.getColumnIndex("countryCode"));
        mobileMinLength = cursor.getInt(cursor.getColumnIndex("mobileMinLength"));
        mobileMaxLength = cursor.getInt(cursor.getColumnIndex("mobileMaxLength"));
        isActive = cursor.getInt(cursor.getColumnIndex("isActive"));
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public int getMobileMinLength() {
        return mobileMinLength;
    }

    public int getMobileMaxLength() {
        return mobileMaxLength;
    }

    public ContentValues getContentValue() {
        ContentValues values = new ContentValues();
        // These keys match the cursor constructor's column names exactly; renaming one side breaks
        // reading through the other.
        values.put("pk_countryID", countryId);
        values.put("countryName", countryName);
        values.put("countryCode", countryCode);
        values.put("mobileMinLength", mobileMinLength);
        values.put("mobileMaxLength", mobileMaxLength);
        values.put("isActive", isActive);
        return values;
    }
}
