/*
 * Carries the profile fields to save; userId is an int, so it is written as a JSON number, while
 * the other three are written as strings.
 */
package com.norvirex.academy.api.request;

/**
 * Profile update. Sent as {"user_id", "name", "city_id", "pin"}; city_id is a string, and pin is the
 * literal "NULL" when the PIN is not to be changed.
 */
public class UpdateProfileRequest {
    private int userId;
    private String name;
    private String cityId;
    private String pin;

    public UpdateProfileRequest(int userId, String name, String cityId, String pin) {
        this.userId = userId;
        this.name = name;
        this.cityId = cityId;
        this.pin = pin;
    }
}
