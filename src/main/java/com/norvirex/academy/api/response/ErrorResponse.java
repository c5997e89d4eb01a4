/*
 * Holds an error's code and message: fromJson reads them from a server error object, unknownError
 * builds a local fallback, and toString prints both.
 */
package com.norvirex.academy.api.response;

import com.google.gson.JsonObject;

/**
 * An error from the server ({"code", "message"} under "error") or made on this side (code -2).
 */
public class ErrorResponse {
    private int code;
    private String message;
    private int isChatEnable;
    private String helpLink;

    public ErrorResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static ErrorResponse unknownError() {
        // Code -1 marks this locally built fallback; the message has a line break between its two
        // sentences.
        return new ErrorResponse(-1, "Something went wrong\n Please try again.");
    }

    public static ErrorResponse fromJson(JsonObject error) {
        // Both keys must be present: for a missing code or message, get returns null and the call
        // throws.
        return new ErrorResponse(error.get("code").getAsInt(), error.get("message").getAsString());
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public void setIsChatEnable(int isChatEnable) {
        this.isChatEnable = isChatEnable;
    }

    public void setHelpLink(String helpLink) {
        this.helpLink = helpLink;
    }

    @Override
    public String toString() {
        return "ErrorResponse[" + code + ", " + message + "]";
    }
}
