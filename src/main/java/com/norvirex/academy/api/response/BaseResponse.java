/*
 * Turns the JSON object of a successful reply into a plain holder. fromJson copies data as a Gson
 * tree, reads the optional page object and the optional string fields, and the getters hand these
 * out. getJsonObject and getJsonArray parse data again into org.json for callers that use that
 * API.
 */
package com.norvirex.academy.api.response;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A successful answer: {"status": true, "data": …, "page": {"next_page", "datetime"}, "access_token",
 * "total_due_amount", "total_amount"}. Only data is always there.
 */
public class BaseResponse {
    private JsonElement data;
    private Page page;
    private String accessToken;
    private String totalDueAmount;
    private String totalAmount;

    public static BaseResponse fromJson(JsonObject body) {
        BaseResponse response = new BaseResponse();
        // JsonObject.get gives null for a missing key, so a reply without data leaves data null.
        response.data = body.get("data");
        // A page that is absent, null or not an object leaves page null; an object page must carry
        // both next_page and datetime, or getAsLong on the missing one throws.
        if (body.has("page") && body.get("page").isJsonObject()) {
            JsonObject page = body.getAsJsonObject("page");
            response.page = new Page(page.get("next_page").getAsLong(), page.get("datetime").getAsLong());
        }
        response.accessToken = optString(body, "access_token");
        response.totalDueAmount = optString(body, "total_due_amount");
        response.totalAmount = optString(body, "total_amount");
        return response;
    }

    private static String optString(JsonObject body, String key) {
        // Absent keys and JSON null both give null; a number comes back as its text, so 150.5
        // becomes "150.5".
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : null;
    }

    public JsonElement getData() {
        return data;
    }

    /** The data as an org.json object; throws when data is not an object. */
    public JSONObject getJsonObject() throws JSONException {
        // Serialises data and parses the text again, so the result is a separate copy and changes
        // to it do not reach data.
        return new JSONObject(data.toString());
    }

    /** The data as an org.json array; throws when data is not an array. */
    public JSONArray getJsonArray() throws JSONException {
        return new JSONArray(data.toString());
    }

    public boolean hasPage() {
        return page != null;
    }

    public Page getPage() {
        return page;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getTotalDueAmount() {
        return totalDueAmount;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    /** Paging of a list: next_page 0 means this was the last page. */
    public static class Page {
        private final long nextPage;
        private final long datetime;

        public Page(long nextPage, long datetime) {
            this.nextPage = nextPage;
            this.datetime = datetime;
        }

        public long getNextPage() {
            return nextPage;
        }

        public long getDatetime() {
            return datetime;
        }

        public boolean hasNextPage() {
            // Any value above zero counts as a further page; zero and negatives both end paging.
            return nextPage > 0;
        }
    }
}
