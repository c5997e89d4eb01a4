package com.norvirex.academy.model;

import android.content.ContentValues;

import g.j.c.c;
import g.j.c.j;
import g.j.c.q;
import g.j.c.u_2;
import g.j.c.x_2;
import g.j.c.z.o;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * A mutable user profile. The shared static gson is built once when the class loads and is used by
 * both fromJson and toJson.
 */
public class User {
    public static j gson;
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
     * These start at -1, unlike userId and isVerified, which start at 0. getContentValue stores -1
     * as-is when they were never set.
     */
    public int pkPlayingRoleId = -1;
    public int pkBowlingTypeId = -1;
    public int isPro = -1;
    public int isValidDevice = -1;
    public int sellerId = -1;
    public int cityId = -1;

    // JSON mapper using lower_case_with_underscores field naming
    static {
        o excluder = o.g;
        u_2 longSerializationPolicy = u_2.DEFAULT;
        HashMap instanceCreators = new HashMap<>();
        List<x_2> factories = new ArrayList<>();
        List hierarchyFactories = new ArrayList<>();
        c fieldNamingPolicy = c.LOWER_CASE_WITH_UNDERSCORES;
        int size = factories.size();
        // Both lists are empty here, so size is 0, capacity is 0 + 0 + 3 = 3, and allFactories
        // stays empty after both reversals.
        int capacity = hierarchyFactories.size() + size + 3;
        ArrayList allFactories = new ArrayList<>(capacity);
        allFactories.addAll(factories);
        Collections.reverse(allFactories);
        // The reversal works on a copy, so hierarchyFactories itself keeps its order when it is
        // passed to j.
        ArrayList reversedHierarchyFactories = new ArrayList<>(hierarchyFactories);
        Collections.reverse(reversedHierarchyFactories);
        allFactories.addAll(reversedHierarchyFactories);
        gson = new j(excluder, fieldNamingPolicy, instanceCreators, false, false, false, true, false, false, false,
                longSerializationPolicy, null, 2, 2, factories, hierarchyFactories, allFactories);
    }

    /**
     * bowlingType and playerRole start as empty strings rather than null. The -1 fields and
     * accessToken keep their defaults.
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
    public static User fromJson(q response) {
        return gson.c(response, User.class);
    }

    /**
     * Return a JSON object representing the model.
     *
     * @return A Json-representation of the model.
     */
    public q toJson() {
        return gson.e(gson.j(this), q.class);
    }

    /**
     * Return the values of this object keyed by their
     * database column names.
     */
    public ContentValues getContentValue() {
        // Keys are column names, not field names: userId goes to pk_userID, pkPlayingRoleId to
        // fk_playingRoleID, pkBowlingTypeId to fk_bowlingTypeID, cityId to fk_cityID and dob to
        // DOB. email, accessToken, bowlingType and playerRole get no column here.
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
        // The default locale applies to %d, so userId is printed with that locale's digits.
        return String.format(Locale.getDefault()
                , "User[%d, %s, %s, %s, %s]"
                , userId, countryCode, mobile, name, accessToken);
    }
}
