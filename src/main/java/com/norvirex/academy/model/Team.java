/*
 * Holds a team record that can be built from a field list, from an id and name, from a parcel or
 * from a JSON response, and is written back out to a parcel. The JSON constructor chooses between
 * two keys for the team name and fills the captain, city, creator and boundary-count fields. The
 * Parcel constructor and writeToParcel must keep the same field order. toString returns only the
 * name, so anything that renders a Team as text shows the team name.
 */
package com.norvirex.academy.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.common.AppUtils;

import org.json.JSONObject;

public class Team implements Parcelable {
    public int pk_teamID;

    public int fk_cityID;

    public int fk_createdBy;

    public int fk_captainID;

    public String name;

    public String teamLogoUrl;

    public String createdDate;

    public String modifiedDate;

    public String teamLogoType;

    public int isTeamSecured;

    public int isActive;

    public int isCreatorTeamAdmin;

    public int fk_pathID;

    public int fours;

    public int sixs;

    /**
     * Carried through parcels as a single byte; no constructor other than the Parcel one sets it,
     * so it defaults to false.
     */
    public boolean isSelected;

    public String captainName;

    public String cityName;

    /**
     * Sets only the ids, name and logo URL; flags, counts and dates stay at 0 or null, and
     * isSelected stays false.
     */
    public Team(int pk_teamID, int fk_cityID, int fk_createdBy, int fk_captainID, String name, String teamLogoUrl){
        this.pk_teamID = pk_teamID;

        this.fk_cityID = fk_cityID;

        this.fk_createdBy = fk_createdBy;

        this.fk_captainID = fk_captainID;

        this.name = name;

        this.teamLogoUrl = teamLogoUrl;
    }

    public Team() {
    }

    /**
     * Reads eighteen values in the same order writeToParcel writes them; isSelected is restored as
     * true for any non-zero byte.
     */
    public Team(Parcel in) {
        pk_teamID = in.readInt();
        fk_cityID = in.readInt();
        fk_createdBy = in.readInt();
        isActive = in.readInt();
        fk_captainID = in.readInt();
        isCreatorTeamAdmin = in.readInt();
        fk_pathID = in.readInt();
        name = in.readString();
        teamLogoUrl = in.readString();
        createdDate = in.readString();
        modifiedDate = in.readString();
        teamLogoType = in.readString();
        isTeamSecured = in.readInt();
        fours = in.readInt();
        sixs = in.readInt();
        isSelected = in.readByte() != 0;
        captainName = in.readString();
        cityName = in.readString();
    }

    /**
     * Builds a team with only its id and name; every other field keeps its default.
     */
    public Team(int team_id, String team_name) {
        setPk_teamID(team_id);
        setName(team_name);
    }

    /**
     * Takes the name from "team_name" unless AppUtils.isEmpty reports that value empty, in which
     * case it uses "name"; optInt and optString give 0 or an empty string for absent keys, and
     * isActive, fk_pathID, the dates and the logo type are not read here.
     */
    public Team(JSONObject object) {
            setPk_teamID(object.optInt("team_id"));
            if(AppUtils.isEmpty(object.optString("team_name")))
                setName(object.optString("name"));
            else
                setName(object.optString("team_name"));
            setTeamLogoUrl(object.optString("logo"));
            setIsTeamSecured(object.optInt("is_team_secure"));
            setFk_createdBy(object.optInt("created_by"));
            setFk_captainID(object.optInt("captain_id"));
            setFk_cityID(object.optInt("city_id"));
            setIsCreatorTeamAdmin(object.optInt("is_creator_team_admin"));
            setFours(object.optInt("total_four"));
            setSixs(object.optInt("total_six"));
            setCaptainName(object.optString("captain_name"));
            setCityName(object.optString("city_name"));
    }

    public int getFk_pathID() {
        return fk_pathID;
    }

    public int getIsTeamSecured() {
        return isTeamSecured;
    }

    public int getIsActive() {
        return isActive;
    }

    public int getFk_captainID() {
        return fk_captainID;
    }

    public int getIsCreatorTeamAdmin() {
        return isCreatorTeamAdmin;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    public String getTeamLogoType() {
        return teamLogoType;
    }

    public void setFk_pathID(int fk_pathID) {
        this.fk_pathID = fk_pathID;
    }

    public void setIsTeamSecured(int isTeamSecured) {
        this.isTeamSecured = isTeamSecured;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }

    public void setFk_captainID(int fk_captainID) {
        this.fk_captainID = fk_captainID;
    }

    public void setIsCreatorTeamAdmin(int isCreatorTeamAdmin) {
        this.isCreatorTeamAdmin = isCreatorTeamAdmin;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public void setTeamLogoType(String teamLogoType) {
        this.teamLogoType = teamLogoType;
    }

    public int getPk_teamID() {
        return pk_teamID;
    }

    public int getFk_cityID() {
        return fk_cityID;
    }

    public int getFk_createdBy() {
        return fk_createdBy;
    }

    public String getName() {
        return name;
    }

    public String getTeamLogoUrl() {
        return teamLogoUrl;
    }

    public void setPk_teamID(int pk_teamID) {
        this.pk_teamID = pk_teamID;
    }

    public void setFk_cityID(int fk_cityID) {
        this.fk_cityID = fk_cityID;
    }

    public void setFk_createdBy(int fk_createdBy) {
        this.fk_createdBy = fk_createdBy;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTeamLogoUrl(String teamLogoUrl) {
        this.teamLogoUrl = teamLogoUrl;
    }

    @Override
    public String toString() {
        // Returns the name alone, which is null for a team built with the no-argument constructor
        // until setName is called.
        return name;
    }

    public int getFours() {
        return fours;
    }

    public void setFours(int fours) {
        this.fours = fours;
    }

    public int getSixs() {
        return sixs;
    }

    public void setSixs(int sixs) {
        this.sixs = sixs;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getCaptainName() {
        return captainName;
    }

    public void setCaptainName(String captainName) {
        this.captainName = captainName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must mirror the Parcel constructor's read order exactly; isSelected is written as byte 1 or
     * 0 to match the non-zero check on read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pk_teamID);
        dest.writeInt(fk_cityID);
        dest.writeInt(fk_createdBy);
        dest.writeInt(isActive);
        dest.writeInt(fk_captainID);
        dest.writeInt(isCreatorTeamAdmin);
        dest.writeInt(fk_pathID);
        dest.writeString(name);
        dest.writeString(teamLogoUrl);
        dest.writeString(createdDate);
        dest.writeString(modifiedDate);
        dest.writeString(teamLogoType);
        dest.writeInt(isTeamSecured);
        dest.writeInt(fours);
        dest.writeInt(sixs);
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeString(captainName);
        dest.writeString(cityName);
    }

    /**
     * Used by the Parcelable framework to rebuild teams and team arrays from a parcel.
     */
    public static final Creator<Team> CREATOR = new Creator<Team>() {
        @Override
        public Team createFromParcel(Parcel in) {
            return new Team(in);
        }

        @Override
        public Team[] newArray(int size) {
            return new Team[size];
        }
    };
}
