/*
 * Holds a user profile and converts it to and from Gson JsonObject values through one shared Gson
 * instance, and to ContentValues for database storage. The shared Gson maps camelCase fields to
 * lower_case_with_underscores JSON keys, so userId travels as "user_id" and pkPlayingRoleId as
 * "pk_playing_role_id". Several numeric ids start at -1 when the constructor runs. getContentValue
 * writes fifteen columns whose names follow the database schema rather than the field names.
 */
package com.norvirex.academy.model;

import android.content.ContentValues;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.util.Locale;

public class User {
    /**
     * Public and static, so every User shares this one instance; it is assigned once in the static
     * initializer before any instance exists.
     */
    public static Gson gson;
    public int userId;
    public int isVerified;
    public String countryCode;
    public String mobile;
    public String name;
    public String playerSkill;
    public String battingHand;
    public String bowlingType;
    public String email;
    public String photo;
    public String playerRole;
    public String accessToken;
    public String dob;
    /**
     * These -1 initializers apply only when the constructor runs, and the -1 values are written
     * unchanged into ContentValues.
     */
    public int pkPlayingRoleId = -1;
    public int pkBowlingTypeId = -1;
    public int isPro = -1;
    public int isValidDevice = -1;
    public int sellerId = -1;
    public int cityId = -1;

    // JSON mapper using lower_case_with_underscores field naming
    static {
        gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
    }

    /**
     * Sets bowlingType and playerRole to empty strings rather than null; accessToken and the int
     * fields not listed here keep their defaults.
     */
    public User(int userId, String countryCode, String mobile, String name, String email, String dob,
                String playerSkill, String battingHand, String photo) {
        this.userId = userId;
        this.countryCode = countryCode;
        this.mobile = mobile;
        this.name = name;
        this.email = email;
        this.dob = dob;
        this.playerSkill = playerSkill;
        this.battingHand = battingHand;
        this.bowlingType = "";
        this.photo = photo;
        this.playerRole = "";
    }

    public int getSellerId() {
        return sellerId;
    }

    public void setSellerId(int sellerId) {
        this.sellerId = sellerId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPlayerSkill() {
        return playerSkill;
    }

    public void setPlayerSkill(String playerSkill) {
        this.playerSkill = playerSkill;
    }

    public String getBattingHand() {
        return battingHand;
    }

    public void setBattingHand(String battingHand) {
        this.battingHand = battingHand;
    }

    public String getBowlingType() {
        return bowlingType;
    }

    public void setBowlingType(String bowlingType) {
        this.bowlingType = bowlingType;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getPlayerRole() {
        return playerRole;
    }

    public void setPlayerRole(String playerRole) {
        this.playerRole = playerRole;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public int getIsVerified() {
        return isVerified;
    }

    public void setIsVerified(int isVerified) {
        this.isVerified = isVerified;
    }

    public int getPkPlayingRoleId() {
        return pkPlayingRoleId;
    }

    public void setPkPlayingRoleId(int pkPlayingRoleId) {
        this.pkPlayingRoleId = pkPlayingRoleId;
    }

    public int getPkBowlingTypeId() {
        return pkBowlingTypeId;
    }

    public void setPkBowlingTypeId(int pkBowlingTypeId) {
        this.pkBowlingTypeId = pkBowlingTypeId;
    }

    public int getIsPro() {
        return isPro;
    }

    public void setIsPro(int isPro) {
        this.isPro = isPro;
    }

    public int getIsValidDevice() {
        return isValidDevice;
    }

    public void setIsValidDevice(int isValidDevice) {
        this.isValidDevice = isValidDevice;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    /**
     * Static constructor for creating a User data model
     * from its JSON representation.
     *
     * @param response The JSON element to read
     * @return The newly instantiated User
     */
    public static User fromJson(JsonObject response) {
        // The class has no no-argument constructor, so Gson creates instances without running one;
        // fields absent from the JSON then read 0 or null, not the -1 initializers.
        return gson.fromJson(response, User.class);
    }

    /**
     * Return a JSON object representing the model.
     *
     * @return A Json-representation of the model.
     */
    public JsonObject toJson() {
        // Serializes to a string and parses it back into a JsonObject; the static gson field is
        // not included, and null fields are omitted because the builder does not enable null
        // serialization.
        return gson.fromJson(gson.toJson(this), JsonObject.class);
    }

    /**
     * Return the values of this object keyed by their
     * database column names.
     */
    public ContentValues getContentValue() {
        // email, bowlingType, playerRole and accessToken are not written; fields still at -1 are
        // stored as -1.
        ContentValues map = new ContentValues();
        map.put("pk_userID", getUserId());
        map.put("name", getName());
        map.put("playerSkill", getPlayerSkill());
        map.put("isVerified", getIsVerified());
        map.put("countryCode", getCountryCode());
        map.put("mobile", getMobile());
        map.put("photo", getPhoto());
        map.put("fk_playingRoleID", getPkPlayingRoleId());
        map.put("battingHand", getBattingHand());
        map.put("fk_bowlingTypeID", getPkBowlingTypeId());
        map.put("DOB", getDob());
        map.put("fk_cityID", getCityId());
        map.put("isPro", getIsPro());
        map.put("isValidDevice", getIsValidDevice());
        map.put("sellerID", getSellerId());
        return map;
    }

    @Override
    public String toString() {
        // Uses the default locale for formatting; a user with id 12 and all string fields null
        // prints as User[12, null, null, null, null].
        return String.format(Locale.getDefault()
                , "User[%d, %s, %s, %s, %s]"
                , userId, countryCode, mobile, name, accessToken);
    }
}
