package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norvirex.academy.BuildConfig;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * The backend stand-in's calls of one area of the app (see BackendStub): the academies of the signed-in user
 * (table "academies": academy_id, user_id = owner, name, city_id, city_name, address, latitude, longitude,
 * photo, photo_type, cover, cover_type) and the academy menu. Logo and cover are set by uploadMedia
 * (LoginRoutes) with the types ACADEMY_APP and ACADEMY_APP_COVER.
 */
final class AcademyRoutes {
    /** The academy menu in the order of the first-run guide (coaches first, then batches). */
    private static final String[][] MENU = {
            {"COACH", "Coaches", "4CAF50"},
            {"BATCH", "Batches", "2196F3"},
            {"STUDENT", "Students", "FF9800"},
            {"ATTENDANCE", "Attendance", "9C27B0"},
            {"FEES", "Fees", "F44336"},
            {"ADMIN", "Admins", "607D8B"},
            {"VIDEO_ANALYSIS", "Video analysis", "795548"},
    };

    private AcademyRoutes() {
    }

    static void register(BackendStub stub) {
        for (String[] entry : MENU) {
            stub.media.put("academy_menu/" + entry[0].toLowerCase() + ".png", icon(entry[2]));
        }
        stub.route("getAcademyList", request -> getAcademyList(stub, request));
        stub.route("addAcademyData", request -> saveAcademy(stub, request, null));
        stub.route("updateAcademyData", request -> saveAcademy(stub, request, owned(stub, request, request.param("update_id"))));
        stub.route("removeAcademy", request -> removeAcademy(stub, request));
        stub.route("getAcademyStaticInfo", request -> staticInfo(request));
    }

    private static int signedIn(BackendStub.Request request) throws BackendStub.ApiError {
        if (request.userId == null) {
            throw new BackendStub.ApiError(401, "Please sign in to manage your academies.");
        }
        return request.userId;
    }

    /** The academies that the user owns, then those where the user is an admin. */
    private static JsonArray getAcademyList(BackendStub stub, BackendStub.Request request) throws BackendStub.ApiError {
        int userId = signedIn(request);
        JsonArray list = new JsonArray();
        for (JsonObject academy : stub.table("academies").values()) {
            if (academy.get("user_id").getAsInt() == userId) {
                list.add(academy);
            }
        }
        for (JsonObject admin : stub.table("admins").values()) {
            JsonObject academy = admin.has("academy_id") && admin.has("user_id") && admin.get("user_id").getAsInt() == userId
                    ? stub.table("academies").get(admin.get("academy_id").getAsInt()) : null;
            if (academy != null && !list.contains(academy)) {
                list.add(academy);
            }
        }
        return list;
    }

    /** The academy of the given id when the signed-in user owns it. */
    private static JsonObject owned(BackendStub stub, BackendStub.Request request, String id) throws BackendStub.ApiError {
        int userId = signedIn(request);
        JsonObject academy = id == null ? null : stub.table("academies").get(Integer.parseInt(id));
        if (academy == null) {
            throw new BackendStub.ApiError(404, "This academy no longer exists.");
        }
        if (academy.get("user_id").getAsInt() != userId) {
            throw new BackendStub.ApiError(403, "Only the owner can change this academy.");
        }
        return academy;
    }

    /** Adds an academy (academy == null) or updates the given one from the form: name, city_id, address, position. */
    private static JsonObject saveAcademy(BackendStub stub, BackendStub.Request request, JsonObject academy) throws BackendStub.ApiError {
        int userId = signedIn(request);
        String name = request.param("name") == null ? "" : request.param("name").trim();
        String address = request.param("address") == null ? "" : request.param("address").trim();
        if (name.isEmpty()) {
            throw new BackendStub.ApiError(422, "Please enter the academy name.");
        }
        if (address.isEmpty()) {
            throw new BackendStub.ApiError(422, "Please enter the academy address.");
        }
        String cityId = request.param("city_id");
        JsonObject city = cityId == null ? null : stub.table("cities").get(Integer.parseInt(cityId));
        if (city == null) {
            throw new BackendStub.ApiError(422, "Please pick the city from the list.");
        }
        boolean isNew = academy == null;
        if (isNew) {
            academy = new JsonObject();
            academy.addProperty("user_id", userId);
            for (String key : new String[]{"photo", "photo_type", "cover", "cover_type", "latitude", "longitude"}) {
                academy.addProperty(key, "");
            }
        }
        academy.addProperty("name", name);
        academy.addProperty("address", address);
        academy.addProperty("city_id", city.get("city_id").getAsInt());
        academy.addProperty("city_name", city.get("city_name").getAsString());
        // the app sends the text "null" when no place was picked: the position is then left as it was
        for (String key : new String[]{"latitude", "longitude"}) {
            String value = request.param(key);
            if (value != null && !value.equals("null")) {
                academy.addProperty(key, Double.toString(Double.parseDouble(value)));
            }
        }
        int id = isNew ? stub.insert("academies", "academy_id", academy) : academy.get("academy_id").getAsInt();
        JsonObject data = new JsonObject();
        data.addProperty("id", id);
        data.addProperty("message", isNew ? "Academy added." : "Academy updated.");
        return data;
    }

    private static JsonObject removeAcademy(BackendStub stub, BackendStub.Request request) throws BackendStub.ApiError {
        JsonObject academy = owned(stub, request, request.param("academy_id"));
        int id = academy.get("academy_id").getAsInt();
        stub.table("academies").remove(id);
        stub.table("admins").values().removeIf(admin -> admin.has("academy_id") && admin.get("academy_id").getAsInt() == id);
        JsonObject data = new JsonObject();
        data.addProperty("message", academy.get("name").getAsString() + " has been removed.");
        return data;
    }

    /** The note and the menu of the academy screen; the icons are served from /media/academy_menu/. */
    private static JsonObject staticInfo(BackendStub.Request request) throws BackendStub.ApiError {
        signedIn(request);
        JsonArray menu = new JsonArray();
        for (String[] entry : MENU) {
            JsonObject item = new JsonObject();
            item.addProperty("type", entry[0]);
            item.addProperty("title", entry[1]);
            item.addProperty("media", BuildConfig.BASE_URL + "media/academy_menu/" + entry[0].toLowerCase() + ".png");
            menu.add(item);
        }
        JsonObject data = new JsonObject();
        data.addProperty("description", "Add your coaches and batches first, then your students. Fees and attendance follow from the batches.");
        data.add("menu", menu);
        return data;
    }

    /** A 48×48 PNG of one colour. */
    private static byte[] icon(String rgb) {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int color = new Color(Integer.parseInt(rgb, 16)).getRGB();
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, color);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
