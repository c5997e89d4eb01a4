/*
 * Handles the reply to the country list request made from the splash screen. On an error it goes
 * straight to the next screen and leaves the country table untouched. Otherwise, on the UI thread,
 * it turns each element of the returned array into a Country row, writes them all with one bulk
 * insert, and then navigates. The navigation call runs after the try block, so it also runs when
 * parsing throws.
 */
package app.academy.core;

import android.content.ContentValues;

import com.norvirex.academy.NorviRex;
import com.norvirex.academy.SplashActivity;
import com.norvirex.academy.api.CallbackAdapter;
import com.norvirex.academy.api.response.BaseResponse;
import com.norvirex.academy.api.response.ErrorResponse;
import com.norvirex.academy.model.Country;

import com.orhanobut.logger.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import com.google.gson.JsonElement;
import com.google.gson.JsonArray;

public class CountryListCallback extends CallbackAdapter {
    public final SplashActivity activity;

    public CountryListCallback(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onApiResponse(ErrorResponse error, BaseResponse response) {
        if (null != error) {
            SplashActivity.navigateToNextScreen(activity);
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.e("SplashActivity", "response: " + response);
                    try {
                        JsonElement data = (JsonArray) response.getData();
                        Logger.d("JSON " + data);
                        // The Gson tree is turned into org.json through its string form because
                        // Country is built from a JSONObject.
                        JSONArray jsonArray = new JSONArray(data.toString());
                        // An empty array skips the insert, and the screen still moves on below.
                        if (jsonArray.length() > 0) {
                            ContentValues[] contentValues = new ContentValues[jsonArray.length()];
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Country country = new Country(jsonArray.getJSONObject(i));
                                contentValues[i] = country.getContentValue();
                            }

                            NorviRex.getInstance().database.bulkInsert("tbl_CountryMaster", contentValues);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    //start navigation process to next screen
                    SplashActivity.navigateToNextScreen(activity);
                }
            });
        }
    }
}
