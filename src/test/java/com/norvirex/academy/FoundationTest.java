package com.norvirex.academy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norvirex.academy.api.response.BaseResponse;
import com.norvirex.academy.model.Country;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.common.PreferenceStore;
import retrofit2.Response;
import stub.backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {
    private BackendStub backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendTestSupport.startBackend();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private JsonObject versionCheck(String version) throws Exception {
        Response<JsonObject> response = NorviRex.apiClient.checkAppVersion("device-1", null, "android", version, "academy").execute();
        return BaseResponse.fromJson(response.body()).getData().getAsJsonObject();
    }

    @Test
    public void versionCheckAnswersByTheVersionSent() throws Exception {
        backend.currentVersion = "1.2";
        backend.minimumVersion = "1.1";

        JsonObject current = versionCheck("1.2");
        assertEquals(0, current.get("code").getAsInt());

        JsonObject old = versionCheck("1.1");
        assertEquals(1, old.get("code").getAsInt());
        assertEquals(0, old.get("is_force_update").getAsInt());

        JsonObject tooOld = versionCheck("1.0.9");
        assertEquals(1, tooOld.get("code").getAsInt());
        assertEquals(1, tooOld.get("is_force_update").getAsInt());
        assertEquals("1.2", tooOld.get("current_app_version").getAsString());

        backend.maintenance = true;
        assertEquals(1, versionCheck("1.2").get("is_maintenance").getAsInt());
    }

    @Test
    public void unknownTokenIsRefusedWith401() throws Exception {
        Response<JsonObject> response = NorviRex.apiClient.checkAppVersion("device-1", "no-such-token", "android", "1.1", "academy").execute();
        assertEquals(401, response.code());
    }

    @Test
    public void countryListIsStoredAndReadBack() throws Exception {
        Response<JsonObject> response = NorviRex.apiClient.metadataCountry("device-1").execute();
        JsonArray data = BaseResponse.fromJson(response.body()).getData().getAsJsonArray();
        ContentValues[] rows = new ContentValues[data.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new Country(new JSONObject(data.get(i).toString())).getContentValue();
        }
        NorviRex.database.bulkInsert("tbl_CountryMaster", rows);
        NorviRex.database.bulkInsert("tbl_CountryMaster", rows);

        List<Country> countries = NorviRex.database.getAllCountries();
        assertEquals(data.size(), countries.size());
        assertEquals("India", countries.get(0).getCountryName());
        Country uk = NorviRex.database.getCountryByCode("+44");
        assertEquals(10, uk.getMobileMaxLength());
        assertEquals(-1, NorviRex.database.getCountryId("+999"));
        assertNull(NorviRex.database.getCountryByCode("+999"));
    }

    @Test
    public void preferencesRoundTripAndOverwrite() {
        PreferenceStore store = PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("", store.getString("key_app_version"));
        store.putValue("key_app_version", "1.0");
        store.putValue("key_app_version", "1.1");
        assertEquals("1.1", store.getString("key_app_version"));

        assertTrue(store.getBoolean("logout", true));
        store.putBoolean("logout", false);
        assertFalse(store.getBoolean("logout", true));

        store.remove("key_app_version");
        assertEquals("", store.getString("key_app_version"));
    }

    @Test
    public void storedUserSurvivesInPreferences() {
        NorviRex app = NorviRex.getInstance();
        assertTrue(app.isLoggedOut());
        JsonObject user = new JsonObject();
        user.addProperty("user_id", 7);
        user.addProperty("name", "Asha");
        user.addProperty("access_token", "token-7");
        app.setUser(user);

        app.user = null;
        assertEquals("Asha", app.getUser().name);
        assertEquals("token-7", app.getAccessToken2());
    }
}
