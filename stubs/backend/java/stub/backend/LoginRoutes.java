package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norvirex.academy.BuildConfig;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The backend stand-in's calls of one area of the app (see BackendStub): sign-in, the profile, cities and
 * media uploads.
 *
 * Table "users", by user_id: user_id, country_code ("+91"), mobile (national number), name, city_id, photo,
 * pin (4 digits; never sent back), push_token, app_version. A user is made by the first sign-in of its number
 * and counts as new (is_new) until the profile has a name.
 * Table "cities", by city_id: city_id, state_id, country_id, is_active, city_name (the list is made here).
 * Sign-in with a number sends a 5-digit code (said in data.message); it may be sent again MAX_RESENDS times,
 * after that resendOtp answers error RESEND_LIMIT. Uploaded files go to stub.media under a folder per type.
 */
final class LoginRoutes {
    static final int RESEND_LIMIT = 17004;
    static final int MAX_RESENDS = 3;
    /** The most cities one getCities page holds, whatever page_size asks for. */
    static final int MAX_PAGE_SIZE = 10;
    /** The sizes that AppUtils.loadImage asks for under user_profile/ and academy_app/. */
    private static final int[][] SIZES = {{150, 150}, {300, 300}, {800, 500}, {800, 800}};

    private static final Object[][] CITIES = {
            {1, "Mumbai"}, {1, "Delhi"}, {1, "Bengaluru"}, {1, "Chennai"}, {1, "Kolkata"}, {1, "Hyderabad"},
            {1, "Pune"}, {1, "Ahmedabad"}, {1, "Jaipur"}, {1, "Lucknow"}, {1, "Chandigarh"}, {1, "Indore"},
            {2, "Sydney"}, {2, "Melbourne"}, {2, "Brisbane"}, {2, "Perth"}, {2, "Adelaide"},
            {3, "London"}, {3, "Manchester"}, {3, "Birmingham"}, {3, "Leeds"},
            {4, "New York"}, {4, "Los Angeles"}, {4, "Chicago"}, {4, "Houston"},
    };

    private LoginRoutes() {
    }

    /** The code sent to a number and how often it was sent again. */
    private static final class Otp {
        String code;
        int resends;
    }

    static void register(BackendStub stub) {
        for (Object[] entry : CITIES) {
            JsonObject city = new JsonObject();
            city.addProperty("state_id", 0);
            city.addProperty("country_id", (Integer) entry[0]);
            city.addProperty("is_active", 1);
            city.addProperty("city_name", (String) entry[1]);
            stub.insert("cities", "city_id", city);
        }
        SecureRandom random = new SecureRandom();
        // "+91 9876543210" → the code last sent to that number
        Map<String, Otp> otps = new HashMap<>();
        // access token → the device it was given to
        Map<String, String> devices = new HashMap<>();
        int[] uploads = {0};

        stub.route("signin", request -> {
            JsonObject user = findOrCreate(stub, countryCode(stub, request.param("country_code")), mobile(request));
            Otp otp = new Otp();
            otp.code = newCode(random);
            otps.put(key(user), otp);
            JsonObject data = flags(user);
            data.addProperty("message", "Your NorviRex Academy verification code is " + otp.code + ".");
            return data;
        });
        stub.route("resendOtp", request -> {
            JsonObject user = existing(stub, countryCode(stub, request.param("country_code")), mobile(request));
            Otp otp = user == null ? null : otps.get(key(user));
            if (otp == null) {
                throw new BackendStub.ApiError(17003, "Please ask for a code first.");
            }
            if (otp.resends >= MAX_RESENDS) {
                throw new BackendStub.ApiError(RESEND_LIMIT, "You have asked for a new code too many times. Please try again later.");
            }
            otp.resends++;
            otp.code = newCode(random);
            JsonObject data = new JsonObject();
            data.addProperty("message", "Your new NorviRex Academy verification code is " + otp.code + ".");
            return data;
        });
        stub.route("verifyOtp", request -> {
            JsonObject user = existing(stub, countryCode(stub, request.param("country_code")), mobile(request));
            Otp otp = user == null ? null : otps.get(key(user));
            if (otp == null) {
                throw new BackendStub.ApiError(17003, "This code has expired. Please ask for a new one.");
            }
            if (!otp.code.equals(request.param("otp"))) {
                throw new BackendStub.ApiError(17003, "The code you entered is not correct.");
            }
            otps.remove(key(user));
            return signedIn(stub, devices, request, user);
        });
        stub.route("signinWithPin", request -> {
            JsonObject user = existing(stub, countryCode(stub, request.param("country_code")), mobile(request));
            if (user == null) {
                throw new BackendStub.ApiError(17005, "There is no account with this number. Please sign up with the code first.");
            }
            if (!user.has("pin")) {
                throw new BackendStub.ApiError(17006, "You have not set a PIN yet. Please sign in with the code.");
            }
            if (!user.get("pin").getAsString().equals(request.param("pin"))) {
                throw new BackendStub.ApiError(17007, "The PIN you entered is not correct.");
            }
            return signedIn(stub, devices, request, user);
        });
        stub.route("signinTruecaller", request -> {
            // The profile's phone_number is international ("+919876543210"): its longest known dialling
            // prefix is the country code.
            String phone = request.param("phone_number");
            String code = null;
            for (JsonElement country : stub.countries) {
                String prefix = country.getAsJsonObject().get("country_code").getAsString();
                if (phone != null && phone.startsWith(prefix) && (code == null || prefix.length() > code.length())) {
                    code = prefix;
                }
            }
            if (code == null) {
                throw new BackendStub.ApiError(17008, "Could not read the phone number of the Truecaller profile.");
            }
            JsonObject user = findOrCreate(stub, code, phone.substring(code.length()));
            return signedIn(stub, devices, request, user);
        });

        stub.route("getCities", request -> {
            String countryId = request.param("country_id");
            List<JsonObject> cities = new ArrayList<>();
            for (JsonObject city : stub.table("cities").values()) {
                if (city.get("country_id").getAsString().equals(countryId) && city.get("is_active").getAsInt() == 1) {
                    cities.add(city);
                }
            }
            String page = request.param("page");
            String size = request.param("page_size");
            String since = request.param("datetime");
            int number = page == null ? 1 : Integer.parseInt(page);
            int pageSize = Math.min(MAX_PAGE_SIZE, size == null ? MAX_PAGE_SIZE : Integer.parseInt(size));
            JsonArray data = new JsonArray();
            for (int i = (number - 1) * pageSize; i < Math.min(cities.size(), number * pageSize); i++) {
                JsonObject city = cities.get(i).deepCopy();
                int users = 0;
                for (JsonObject user : stub.table("users").values()) {
                    if (user.has("city_id") && user.get("city_id").getAsInt() == city.get("city_id").getAsInt()) {
                        users++;
                    }
                }
                city.addProperty("total_users", users);
                data.add(city);
            }
            // The first page fixes the list's time; the following pages are asked with it.
            long datetime = since == null ? System.currentTimeMillis() : Long.parseLong(since);
            return new BackendStub.Paged(data, number * pageSize < cities.size() ? number + 1 : 0, datetime);
        });

        stub.route("updateUserProfile", request -> {
            JsonObject user = signedInUser(stub, request);
            String userId = request.param("user_id");
            if (userId != null && Integer.parseInt(userId) != user.get("user_id").getAsInt()) {
                throw new BackendStub.ApiError(403, "You can only change your own profile.");
            }
            String name = request.param("name");
            if (name == null || name.trim().isEmpty()) {
                throw new BackendStub.ApiError(17009, "Please enter your name.");
            }
            String cityId = request.param("city_id");
            JsonObject city = cityId == null || !cityId.matches("\\d+") ? null : stub.table("cities").get(Integer.parseInt(cityId));
            if (city == null) {
                throw new BackendStub.ApiError(17010, "Please pick your city from the list.");
            }
            // An edit sends the PIN as "NULL": the PIN stays as it is.
            String pin = request.param("pin");
            if (pin != null && !pin.equals("NULL") && !pin.matches("\\d{4}")) {
                throw new BackendStub.ApiError(17011, "The PIN must have 4 digits.");
            }
            user.addProperty("name", name.trim());
            user.addProperty("city_id", city.get("city_id").getAsInt());
            if (pin != null && !pin.equals("NULL")) {
                user.addProperty("pin", pin);
            }
            return publicUser(user);
        });

        stub.route("uploadMedia", request -> {
            if (request.userId == null) {
                throw new BackendStub.ApiError(401, "Please sign in to upload a photo.");
            }
            String type = request.param("type");
            String table, idKey, folder, field = "photo";
            if ("USER".equals(type)) {
                table = "users";
                idKey = "user_id";
                folder = "user_profile/";
            } else if ("COACH".equals(type)) {
                table = "coaches";
                idKey = "coach_id";
                folder = "academy_coach/";
            } else if ("STUDENT".equals(type)) {
                table = "students";
                idKey = "student_id";
                folder = "academy_student/";
            } else if ("ACADEMY_APP".equals(type) || "ACADEMY_APP_COVER".equals(type)) {
                table = "academies";
                idKey = "academy_id";
                folder = "academy_app/";
                field = "ACADEMY_APP".equals(type) ? "photo" : "cover";
            } else {
                throw new BackendStub.ApiError(422, "Unknown media type " + type + ".");
            }
            String id = request.param(idKey);
            JsonObject row = id == null ? null : stub.table(table).get(Integer.parseInt(id));
            if (row == null) {
                throw new BackendStub.ApiError(404, "Nothing to put this photo on.");
            }
            Part file = filePart(request);
            if (file == null || file.bytes.length == 0) {
                throw new BackendStub.ApiError(422, "No file was sent.");
            }
            int dot = file.name == null ? -1 : file.name.lastIndexOf('.');
            String extension = dot < 0 ? ".jpg" : file.name.substring(dot);
            String name;
            synchronized (uploads) {
                name = type.toLowerCase() + "_" + id + "_" + (++uploads[0]) + extension;
            }
            stub.media.put(folder + name, file.bytes);
            if (folder.equals("user_profile/") || folder.equals("academy_app/")) {
                for (int[] size : SIZES) {
                    stub.media.put(folder + size[0] + "x" + size[1] + "/" + name, resized(file.bytes, size[0], size[1]));
                }
            }
            String url = BuildConfig.BASE_URL + "media/" + folder + name;
            row.addProperty(field, url);
            JsonObject data = new JsonObject();
            data.addProperty("url", url);
            return data;
        });

        stub.route("signOut", request -> {
            if (request.userId != null) {
                // Ends the sessions of this user on this device.
                for (Iterator<Map.Entry<String, Integer>> it = stub.tokens.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry<String, Integer> token = it.next();
                    String device = devices.get(token.getKey());
                    if (token.getValue().equals(request.userId) && (device == null || device.equals(request.deviceId))) {
                        it.remove();
                        devices.remove(token.getKey());
                    }
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("message", "You have been signed out.");
            return data;
        });
        stub.route("updatePushToken", request -> {
            JsonObject user = signedInUser(stub, request);
            user.addProperty("push_token", request.param("push_token"));
            JsonObject data = new JsonObject();
            data.addProperty("message", "Push token saved.");
            return data;
        });
        stub.route("updateAppVersion", request -> {
            String version = request.param("app_version");
            if (version == null) {
                throw new BackendStub.ApiError(422, "The app version is missing.");
            }
            if (request.userId != null) {
                stub.table("users").get(request.userId).addProperty("app_version", version);
            }
            JsonObject data = new JsonObject();
            data.addProperty("device_id", request.param("device_id"));
            data.addProperty("app_version", version);
            return data;
        });
    }

    /** The country code as the stand-in's country list has it, or error 17001. */
    private static String countryCode(BackendStub stub, String code) throws BackendStub.ApiError {
        for (JsonElement country : stub.countries) {
            if (country.getAsJsonObject().get("country_code").getAsString().equals(code)) {
                return code;
            }
        }
        throw new BackendStub.ApiError(17001, "Please select your country.");
    }

    /** The national number: digits only, or error 17002. */
    private static String mobile(BackendStub.Request request) throws BackendStub.ApiError {
        String mobile = request.param("mobile");
        if (mobile == null || !mobile.trim().matches("\\d{6,15}")) {
            throw new BackendStub.ApiError(17002, "Please enter a valid mobile number.");
        }
        return mobile.trim();
    }

    private static JsonObject existing(BackendStub stub, String countryCode, String mobile) {
        for (JsonObject user : stub.table("users").values()) {
            if (countryCode.equals(text(user, "country_code")) && mobile.equals(text(user, "mobile"))) {
                return user;
            }
        }
        return null;
    }

    private static JsonObject findOrCreate(BackendStub stub, String countryCode, String mobile) {
        synchronized (stub) {
            JsonObject user = existing(stub, countryCode, mobile);
            if (user == null) {
                user = new JsonObject();
                user.addProperty("country_code", countryCode);
                user.addProperty("mobile", mobile);
                stub.insert("users", "user_id", user);
            }
            return user;
        }
    }

    private static String key(JsonObject user) {
        return text(user, "country_code") + " " + text(user, "mobile");
    }

    private static String newCode(SecureRandom random) {
        return Integer.toString(10000 + random.nextInt(90000));
    }

    private static String text(JsonObject row, String key) {
        return row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsString() : null;
    }

    /** is_new (no profile yet), is_pin (a PIN is set) and is_campaign_start, as sign-in answers them. */
    private static JsonObject flags(JsonObject user) {
        JsonObject data = new JsonObject();
        String name = text(user, "name");
        data.addProperty("is_new", name == null || name.trim().isEmpty());
        data.addProperty("is_pin", user.has("pin"));
        data.addProperty("is_campaign_start", 0);
        return data;
    }

    /** The user as the app stores it: every field but the PIN. */
    private static JsonObject publicUser(JsonObject user) {
        JsonObject data = user.deepCopy();
        data.remove("pin");
        data.remove("push_token");
        return data;
    }

    /** Gives the device a new access token: {"data": user and flags, "access_token"}. */
    private static JsonObject signedIn(BackendStub stub, Map<String, String> devices, BackendStub.Request request, JsonObject user) {
        String token = "token-" + user.get("user_id").getAsInt() + "-" + Long.toHexString(new SecureRandom().nextLong());
        synchronized (stub) {
            stub.tokens.put(token, user.get("user_id").getAsInt());
            devices.put(token, request.deviceId);
        }
        JsonObject data = publicUser(user);
        for (Map.Entry<String, JsonElement> flag : flags(user).entrySet()) {
            data.add(flag.getKey(), flag.getValue());
        }
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        answer.addProperty("access_token", token);
        return answer;
    }

    private static JsonObject signedInUser(BackendStub stub, BackendStub.Request request) throws BackendStub.ApiError {
        JsonObject user = request.userId == null ? null : stub.table("users").get(request.userId);
        if (user == null) {
            throw new BackendStub.ApiError(401, "Please sign in first.");
        }
        return user;
    }

    /** One part of a multipart body: its file name and content. */
    private static final class Part {
        String name;
        byte[] bytes;
    }

    /** The part named "file" of the multipart/form-data body (ProgressRequestBody.createMultipartBodyPart). */
    private static Part filePart(BackendStub.Request request) {
        String type = request.contentType;
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        String boundary = type.substring(at + "boundary=".length()).split(";")[0].trim().replace("\"", "");
        byte[] body = request.raw;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd < 0 || next < 0) {
                return null;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            if (headers.matches("(?is).*content-disposition:[^\\r\\n]*name=\"file\".*")) {
                Part part = new Part();
                java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                part.name = file.find() ? file.group(1) : null;
                part.bytes = java.util.Arrays.copyOfRange(body, headersEnd + 4, next);
                return part;
            }
            start = next + 2;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** The image scaled to width × height as PNG; bytes that are no image are kept as they are. */
    private static byte[] resized(byte[] bytes, int width, int height) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
            if (image == null) {
                return bytes;
            }
            BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            scaled.getGraphics().drawImage(image.getScaledInstance(width, height, Image.SCALE_SMOOTH), 0, 0, null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(scaled, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            return bytes;
        }
    }
}
