/*
 * Turns each Retrofit reply into a call of the abstract onApiResponse, passing either an
 * ErrorResponse with null or null with a BaseResponse. Network failures arrive through onFailure;
 * onResponse sorts replies first by HTTP success and then by the status flag inside the JSON body.
 * Cancelled calls, and 401 replies whose error body parses, reach no onApiResponse at all. A 401
 * instead calls showAlert, which checks and sets a stored logout flag so that LogOutActivity is
 * launched only while that flag is unset.
 */
package com.norvirex.academy.api;

import android.content.Context;
import android.content.Intent;

import app.common.PreferenceStore;

import com.norvirex.academy.NorviRex;
import com.norvirex.academy.LogOutActivity;
import com.norvirex.academy.api.response.BaseResponse;
import com.norvirex.academy.api.response.ErrorResponse;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.orhanobut.logger.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the raw Callback type, so response.body() is an Object cast to JsonObject; a body of
 * another type throws ClassCastException from onResponse, outside any try block.
 */
public abstract class CallbackAdapter implements Callback {

    public static Gson gson;

    static {
        // GSON create instance of Gson object
        {
            // The naming policy maps camelCase Java fields to snake_case keys, but the parse in
            // this class targets JsonObject, where no field mapping takes place.
            gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        }
    }

    /**
     * Subclasses implement only this method; every reported outcome in this class comes through
     * it.
     */
    public abstract void onApiResponse(ErrorResponse errorResponse, BaseResponse baseResponse);

    @Override
    public void onFailure(Call call, Throwable t) {
        Logger.e("Error: %s", t);
        // Code -2 with this message is the same generic error used for 500 replies and for
        // unreadable error objects.
        onApiResponse(new ErrorResponse(-2, "Something went wrong\n Please try again."), null);
    }

    @Override
    public void onResponse(Call call, Response response) {
        // A cancelled call returns without any onApiResponse, so the subclass hears nothing.
        if (call.isCanceled()) {
            return;
        }

        if (response.isSuccessful()) {
            JsonObject body = (JsonObject) response.body();
            if (body == null) {
                // Response body is empty
                try {
                    Logger.e("Error: %s", response.raw().body().string());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A successful HTTP reply with no body is reported as unknownError; any failure
                // while logging the raw body is only printed, so this call still runs.
                onApiResponse(ErrorResponse.unknownError(), null);
                return;
            }

            // Missing or false status takes the error branch; for example {"status":true,...} goes
            // to BaseResponse.fromJson while {"status":false,"error":{...}} builds an
            // ErrorResponse.
            if ((!body.has("status")) || (body.has("status") && (!body.get("status").getAsBoolean()))) {
                // Status is missing or false: report the error sent by the server.
                try {
                    ErrorResponse errorResponse;

                    Logger.d("body " + body);

                    // Defaults of 0 and an empty string stay in place when the body lacks these
                    // keys.
                    int ischatEnable = 0;
                    String helpLink = "";
                    if (body.has("is_match_chat_enable")) {
                        ischatEnable = body.get("is_match_chat_enable").getAsInt();
                    }

                    if (body.has("help_link")) {
                        helpLink = body.get("help_link").getAsString();
                    }

                    // A missing or non-object error field throws here, and the catch below reports
                    // the generic -2 error instead.
                    errorResponse = ErrorResponse.fromJson(body.get("error").getAsJsonObject());
                    errorResponse.setIsChatEnable(ischatEnable);
                    errorResponse.setHelpLink(helpLink);

                    onApiResponse(errorResponse, null);
                } catch (Exception e) {
                    onApiResponse(new ErrorResponse(-2, "Something went wrong\n Please try again."), null);
                }
            } else {
                // Success!
                onApiResponse(null, BaseResponse.fromJson(body));
            }
        } else {
            ErrorResponse errorResponse;

            // Response is unsuccessful; classify error based on response code.
            try {
                Logger.d("response.code() " + response.code());
                // On 401 the parsed errorResponse is not passed on: showAlert runs and the method
                // returns. If the error body is not JSON with an error object, the catch reports
                // unknownError and no alert is shown.
                if (response.code() == 401) {
                    JsonObject mApiResponse = gson.fromJson(response.errorBody().string(), JsonObject.class);
                    errorResponse = ErrorResponse.fromJson(mApiResponse.get("error").getAsJsonObject());
                    showAlert(NorviRex.getInstance().getApplicationContext());
                    return;
                } else if (response.code() == 500) {
                    errorResponse = new ErrorResponse(-2, "Something went wrong\n Please try again.");
                } else {
                    // Other codes pass the raw error body text as the message, e.g. a 404 with
                    // body Not found becomes ErrorResponse(404, "Not found").
                    errorResponse = new ErrorResponse(response.code(), response.errorBody().string());
                }
            } catch (Exception e) {
                // Invalid response from server or failed to parse response body as JSON.
                errorResponse = ErrorResponse.unknownError();
            }

            onApiResponse(errorResponse, null);
        }
    }

    public void showAlert(Context context) {

        // While the logout flag is true, later 401 replies return here without starting another
        // LogOutActivity.
        if (PreferenceStore.getInstance(context).getBoolean("logout", false)) {
            return;
        }

        try {
            // The flag is set before the activity starts, so even if startActivity throws, later
            // 401 replies still stop at the check above.
            PreferenceStore.getInstance(context).putValue("logout", true);
            Intent intent = new Intent(context, LogOutActivity.class);
            // The context comes from the application, not an activity, and Android requires
            // FLAG_ACTIVITY_NEW_TASK to start an activity from such a context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
