package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stub.backend.BackendStub.text;

/**
 * The backend stand-in's calls of one area of the app (see BackendStub): the coaches and the admins of an academy.
 * Table "coaches": one row per coach of an academy {coach_id, coach_mapping_id, academy_id, name, country_code,
 * mobile, photo, photo_type, joining_date "yyyy-MM-dd'T'HH:mm:ss"}; the mapping id comes from table
 * "coach_mappings" {coach_mapping_id, coach_id, academy_id}. Table "admins": {admin_id, academy_id, user_id, name,
 * joining_date, created_at}; an admin is a user found (or added to "users") by country code and mobile, and shows
 * that user's photo. Photos are set by uploadMedia (LoginRoutes): type COACH with coach_id, type USER with user_id.
 * Only the academy's owner (academies.user_id) and its admins may see or change its coaches and admins.
 */
final class CoachRoutes {
    private CoachRoutes() {
    }

    static void register(BackendStub stub) {
        stub.route("getCoachList", request -> coachList(stub, academy(stub, request, request.param("academy_id"))));
        stub.route("searchCoach", request -> searchCoach(stub, request));
        stub.route("addCoachData", request -> saveCoach(stub, request, null));
        stub.route("updateCoachData", request -> saveCoach(stub, request, member(stub, request, "coaches", "coach", request.param("update_id"))));
        stub.route("removeCoach", request -> removeCoach(stub, request));
        stub.route("getAdminList", request -> adminList(stub, request));
        stub.route("addMemberData", request -> saveMember(stub, request, null));
        stub.route("updateMemberData", request -> saveMember(stub, request, member(stub, request, "admins", "admin", request.param("update_id"))));
        stub.route("removeAdmin", request -> removeAdmin(stub, request));
    }

    /** The academy of the given id, when the signed-in user owns it or is one of its admins. */
    static JsonObject academy(BackendStub stub, BackendStub.Request request, String id) throws BackendStub.ApiError {
        if (request.userId == null) {
            throw new BackendStub.ApiError(401, "Please sign in to manage your academy.");
        }
        JsonObject academy = id == null ? null : stub.table("academies").get(Integer.parseInt(id));
        if (academy == null) {
            throw new BackendStub.ApiError(404, "This academy no longer exists.");
        }
        int academyId = academy.get("academy_id").getAsInt();
        if (academy.get("user_id").getAsInt() != request.userId && adminOf(stub, academyId, request.userId) == null) {
            throw new BackendStub.ApiError(403, "Only the academy's owner and admins can do this.");
        }
        return academy;
    }

    private static JsonObject adminOf(BackendStub stub, int academyId, int userId) {
        for (JsonObject admin : stub.table("admins").values()) {
            if (admin.get("academy_id").getAsInt() == academyId && admin.get("user_id").getAsInt() == userId) {
                return admin;
            }
        }
        return null;
    }

    private static List<JsonObject> coachesOf(BackendStub stub, int academyId) {
        List<JsonObject> coaches = new ArrayList<>();
        for (JsonObject coach : stub.table("coaches").values()) {
            if (coach.get("academy_id").getAsInt() == academyId) {
                coaches.add(coach);
            }
        }
        return coaches;
    }

    /** A coach as the app's Coach reads it; no field is null, as the app parcels it. */
    private static JsonObject coachJson(JsonObject row) {
        JsonObject coach = new JsonObject();
        for (String key : new String[]{"coach_mapping_id", "academy_id", "coach_id"}) {
            coach.add(key, row.get(key));
        }
        for (String key : new String[]{"name", "photo", "photo_type", "joining_date", "mobile", "country_code"}) {
            coach.addProperty(key, text(row, key));
        }
        coach.addProperty("is_present", 0);
        return coach;
    }

    private static JsonArray coachList(BackendStub stub, JsonObject academy) {
        JsonArray list = new JsonArray();
        for (JsonObject coach : coachesOf(stub, academy.get("academy_id").getAsInt())) {
            list.add(coachJson(coach));
        }
        return list;
    }

    /** The academy's coaches page by page (page 1 when none is given), for the batch screens' coach suggestions. */
    private static BackendStub.Paged searchCoach(BackendStub stub, BackendStub.Request request) throws BackendStub.ApiError {
        JsonObject academy = academy(stub, request, request.param("academy_id"));
        List<JsonElement> coaches = new ArrayList<>();
        for (JsonObject coach : coachesOf(stub, academy.get("academy_id").getAsInt())) {
            coaches.add(coachJson(coach));
        }
        return page(request, coaches);
    }

    /** One page of rows: "page" counts from 1, "page_size" rows a page (10 when not given); next_page 0 = last page. */
    private static BackendStub.Paged page(BackendStub.Request request, List<JsonElement> rows) {
        int page = request.param("page") == null ? 1 : Integer.parseInt(request.param("page"));
        int size = request.param("page_size") == null ? 10 : Integer.parseInt(request.param("page_size"));
        long datetime = request.param("datetime") == null ? System.currentTimeMillis() : Long.parseLong(request.param("datetime"));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) {
            data.add(rows.get(i));
        }
        return new BackendStub.Paged(data, rows.size() > page * size ? page + 1 : 0, datetime);
    }

    /** The coach or admin (what) of the given id in table, when the signed-in user may manage its academy. */
    private static JsonObject member(BackendStub stub, BackendStub.Request request, String table, String what, String id)
            throws BackendStub.ApiError {
        JsonObject member = id == null ? null : stub.table(table).get(Integer.parseInt(id));
        if (member == null) {
            throw new BackendStub.ApiError(404, "This " + what + " is no longer in the academy.");
        }
        academy(stub, request, member.get("academy_id").getAsString());
        return member;
    }

    /** Adds a coach to the academy of the form (coach == null) or updates the given one: name, mobile, joining date. */
    private static JsonObject saveCoach(BackendStub stub, BackendStub.Request request, JsonObject coach) throws BackendStub.ApiError {
        JsonObject academy = academy(stub, request, coach == null ? request.param("academy_id")
                : coach.get("academy_id").getAsString());
        int academyId = academy.get("academy_id").getAsInt();
        String name = name(request);
        String countryCode = request.param("country_code");
        String mobile = mobile(stub, countryCode, request.param("mobile"));
        String joiningDate = joiningDate(request);
        for (JsonObject other : coachesOf(stub, academyId)) {
            if (other != coach && countryCode.equals(text(other, "country_code")) && mobile.equals(text(other, "mobile"))) {
                throw new BackendStub.ApiError(409, other.get("name").getAsString() + " already coaches at this academy with this number.");
            }
        }
        boolean isNew = coach == null;
        if (isNew) {
            coach = new JsonObject();
            coach.addProperty("academy_id", academyId);
            coach.addProperty("photo", "");
            coach.addProperty("photo_type", "");
        }
        coach.addProperty("name", name);
        coach.addProperty("country_code", countryCode);
        coach.addProperty("mobile", mobile);
        coach.addProperty("joining_date", joiningDate);
        int id;
        if (isNew) {
            id = stub.insert("coaches", "coach_id", coach);
            JsonObject mapping = new JsonObject();
            mapping.addProperty("coach_id", id);
            mapping.addProperty("academy_id", academyId);
            coach.addProperty("coach_mapping_id", stub.insert("coach_mappings", "coach_mapping_id", mapping));
        } else {
            id = coach.get("coach_id").getAsInt();
        }
        JsonObject data = new JsonObject();
        data.addProperty("id", id);
        data.addProperty("coach_mapping_id", coach.get("coach_mapping_id").getAsInt());
        data.addProperty("message", isNew ? name + " has been added." : name + " has been updated.");
        return data;
    }

    private static JsonObject removeCoach(BackendStub stub, BackendStub.Request request) throws BackendStub.ApiError {
        JsonObject academy = academy(stub, request, request.param("academy_id"));
        JsonObject coach = request.param("coach_id") == null ? null : stub.table("coaches").get(Integer.parseInt(request.param("coach_id")));
        if (coach == null || coach.get("academy_id").getAsInt() != academy.get("academy_id").getAsInt()) {
            throw new BackendStub.ApiError(404, "This coach is no longer in the academy.");
        }
        stub.table("coaches").remove(coach.get("coach_id").getAsInt());
        stub.table("coach_mappings").remove(coach.get("coach_mapping_id").getAsInt());
        JsonObject data = new JsonObject();
        data.addProperty("message", coach.get("name").getAsString() + " has been removed from the academy.");
        return data;
    }

    /** An admin as the app's Admin reads it: the admin row with its user's mobile and photo. */
    private static JsonObject adminJson(BackendStub stub, JsonObject admin) {
        JsonObject user = stub.table("users").get(admin.get("user_id").getAsInt());
        JsonObject json = new JsonObject();
        json.add("admin_id", admin.get("admin_id"));
        json.add("user_id", admin.get("user_id"));
        json.addProperty("joining_date", text(admin, "joining_date"));
        json.addProperty("name", text(admin, "name"));
        for (String key : new String[]{"country_code", "mobile", "photo", "photo_type"}) {
            json.addProperty(key, user == null ? "" : text(user, key));
        }
        return json;
    }

    /**
     * The academy's admins page by page; later pages leave out admins added after the first page ("datetime").
     * An empty first page is an error whose message the list shows as its empty state.
     */
    private static BackendStub.Paged adminList(BackendStub stub, BackendStub.Request request) throws BackendStub.ApiError {
        int academyId = academy(stub, request, request.param("academy_id")).get("academy_id").getAsInt();
        long datetime = request.param("datetime") == null ? Long.MAX_VALUE : Long.parseLong(request.param("datetime"));
        List<JsonElement> admins = new ArrayList<>();
        for (JsonObject admin : stub.table("admins").values()) {
            if (admin.get("academy_id").getAsInt() == academyId && admin.get("created_at").getAsLong() <= datetime) {
                admins.add(adminJson(stub, admin));
            }
        }
        if (admins.isEmpty() && request.param("page") == null) {
            throw new BackendStub.ApiError(404, "No admins here yet.");
        }
        return page(request, admins);
    }

    /**
     * Adds an admin (admin == null): the user of the country code and mobile, added to "users" when new; or updates
     * the given admin's name and joining date (the mobile of a member can't change).
     */
    private static JsonObject saveMember(BackendStub stub, BackendStub.Request request, JsonObject admin) throws BackendStub.ApiError {
        JsonObject academy = academy(stub, request, admin == null ? request.param("academy_id")
                : admin.get("academy_id").getAsString());
        int academyId = academy.get("academy_id").getAsInt();
        String name = name(request);
        String joiningDate = joiningDate(request);
        boolean isNew = admin == null;
        if (isNew) {
            String countryCode = request.param("country_code");
            String mobile = mobile(stub, countryCode, request.param("mobile"));
            JsonObject user = null;
            for (JsonObject row : stub.table("users").values()) {
                if (countryCode.equals(text(row, "country_code")) && mobile.equals(text(row, "mobile"))) {
                    user = row;
                }
            }
            if (user == null) {
                user = new JsonObject();
                user.addProperty("name", name);
                user.addProperty("country_code", countryCode);
                user.addProperty("mobile", mobile);
                user.addProperty("photo", "");
                user.addProperty("photo_type", "");
                stub.insert("users", "user_id", user);
            }
            int userId = user.get("user_id").getAsInt();
            if (academy.get("user_id").getAsInt() == userId) {
                throw new BackendStub.ApiError(409, "The owner already manages this academy.");
            }
            if (adminOf(stub, academyId, userId) != null) {
                throw new BackendStub.ApiError(409, "This number is already an admin of this academy.");
            }
            admin = new JsonObject();
            admin.addProperty("academy_id", academyId);
            admin.addProperty("user_id", userId);
            admin.addProperty("created_at", System.currentTimeMillis());
        }
        admin.addProperty("name", name);
        admin.addProperty("joining_date", joiningDate);
        if (isNew) {
            stub.insert("admins", "admin_id", admin);
        }
        JsonObject data = new JsonObject();
        data.addProperty("user_id", admin.get("user_id").getAsInt());
        data.addProperty("admin_id", admin.get("admin_id").getAsInt());
        data.addProperty("message", isNew ? name + " has been added as an admin." : name + " has been updated.");
        return data;
    }

    private static JsonObject removeAdmin(BackendStub stub, BackendStub.Request request) throws BackendStub.ApiError {
        JsonObject admin = member(stub, request, "admins", "admin", request.param("admin_id"));
        stub.table("admins").remove(admin.get("admin_id").getAsInt());
        JsonObject data = new JsonObject();
        data.addProperty("message", text(admin, "name") + " is no longer an admin of the academy.");
        return data;
    }

    private static String name(BackendStub.Request request) throws BackendStub.ApiError {
        String name = request.param("name") == null ? "" : request.param("name").trim();
        if (name.isEmpty()) {
            throw new BackendStub.ApiError(422, "Please enter the name.");
        }
        return name;
    }

    /** The mobile number, when it is all digits and as long as the country's numbers are. */
    private static String mobile(BackendStub stub, String countryCode, String mobile) throws BackendStub.ApiError {
        for (JsonElement element : stub.countries) {
            JsonObject country = element.getAsJsonObject();
            if (country.get("country_code").getAsString().equals(countryCode)) {
                String number = mobile == null ? "" : mobile.trim();
                if (!number.matches("[0-9]+") || number.length() < country.get("mobile_min_length").getAsInt()
                        || number.length() > country.get("mobile_max_length").getAsInt()) {
                    throw new BackendStub.ApiError(422, "Please enter a valid mobile number for " + country.get("country_name").getAsString() + ".");
                }
                return number;
            }
        }
        throw new BackendStub.ApiError(422, "Unknown country code " + countryCode + ".");
    }

    /** The app sends "yyyy-MM-dd'T'HH:mm:ssZ" (local midnight); the date is kept as given, without the zone. */
    private static String joiningDate(BackendStub.Request request) throws BackendStub.ApiError {
        String date = request.param("joining_date");
        if (date == null || !date.matches("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}.*")) {
            throw new BackendStub.ApiError(422, "Please select the joining date.");
        }
        return date.substring(0, 19);
    }
}
