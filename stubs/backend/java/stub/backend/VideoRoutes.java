package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norvirex.academy.BuildConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import static stub.backend.BackendStub.intOf;
import static stub.backend.BackendStub.text;

/**
 * The backend stand-in's calls of one area of the app (see BackendStub): video analysis.
 * Table "videos": {video_id, academy_id, created_by (user id), video_display_name, video_file_name, video_url,
 * video_length, batch_name, thumb_url, video_thumb_file_name, download_url, uploaded_date
 * "yyyy-MM-dd'T'HH:mm:ss" (UTC), created_at (ms), is_deleted (1/0)}. Table "clips": {clip_id, video_id,
 * is_deleted}; a video has_clip while one of its clips is not deleted. The app itself uploads no video: the
 * rows come from {@link #addVideo}, where a test plays the part of whoever put the video on the server.
 * Only the academy's owner (academies.user_id) and its admins (admins.user_id) may list or delete its videos
 * and list its players.
 * getStudentByAcademy lists the players to pick for a session from the "students" and "terms" tables of
 * StudentRoutes, with the same filters as its student list (batches, fee filter, coaches of the batches).
 */
public final class VideoRoutes {
    private VideoRoutes() {
    }

    static void register(BackendStub stub) {
        stub.route("getVideoAnalysisList", request -> videoList(stub, request));
        stub.route("removeVideo", request -> removeVideo(stub, request));
        stub.route("getStudentByAcademy", request -> players(stub, request));
    }

    /** Puts a recorded video (and its thumbnail) of the academy on the server; returns its video_id. */
    public static int addVideo(BackendStub stub, int academyId, int userId, String name, byte[] video, byte[] thumbnail) {
        JsonObject row = new JsonObject();
        row.addProperty("academy_id", academyId);
        row.addProperty("created_by", userId);
        row.addProperty("video_display_name", name);
        row.addProperty("batch_name", "");
        row.addProperty("video_length", "");
        long now = System.currentTimeMillis();
        row.addProperty("created_at", now);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        row.addProperty("uploaded_date", format.format(new Date(now)));
        row.addProperty("is_deleted", 0);
        int id = stub.insert("videos", "video_id", row);
        String file = "video_" + id + ".mp4", thumb = "video_" + id + ".jpg";
        stub.media.put("videos/" + file, video);
        stub.media.put("videos/" + thumb, thumbnail);
        row.addProperty("video_file_name", file);
        row.addProperty("video_url", BuildConfig.BASE_URL + "media/videos/" + file);
        row.addProperty("download_url", BuildConfig.BASE_URL + "media/videos/" + file);
        row.addProperty("video_thumb_file_name", thumb);
        row.addProperty("thumb_url", BuildConfig.BASE_URL + "media/videos/" + thumb);
        return id;
    }

    /** The academy's videos, newest first, page_size a page; later pages keep to the first page's datetime. */
    private static Object videoList(BackendStub stub, BackendStub.Request request) throws BackendStub.ApiError {
        int academyId = academy(stub, request, intParam(request, "academy_id"));
        long datetime = request.param("datetime") == null ? System.currentTimeMillis() : Long.parseLong(request.param("datetime"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject video : stub.table("videos").values()) {
            if (intOf(video, "academy_id") == academyId && intOf(video, "is_deleted") != 1
                    && video.get("created_at").getAsLong() <= datetime) {
                rows.add(video);
            }
        }
        rows.sort(Comparator.comparingLong((JsonObject video) -> video.get("created_at").getAsLong())
                .thenComparingInt(video -> intOf(video, "video_id")).reversed());
        JsonArray data = new JsonArray();
        List<JsonObject> page = page(request, rows);
        for (JsonObject video : page) {
            JsonObject item = video.deepCopy();
            item.remove("created_at");
            item.remove("academy_id");
            item.addProperty("has_clip", hasClip(stub, intOf(video, "video_id")) ? 1 : 0);
            data.add(item);
        }
        return new BackendStub.Paged(data, nextPage(request, rows), datetime);
    }

    private static boolean hasClip(BackendStub stub, int videoId) {
        for (JsonObject clip : stub.table("clips").values()) {
            if (intOf(clip, "video_id") == videoId && intOf(clip, "is_deleted") != 1) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject removeVideo(BackendStub stub, BackendStub.Request request) throws BackendStub.ApiError {
        JsonObject video = stub.table("videos").get(intParam(request, "video_id"));
        if (video == null || intOf(video, "is_deleted") == 1) {
            throw new BackendStub.ApiError(404, "This video could not be found.");
        }
        academy(stub, request, intOf(video, "academy_id"));
        video.addProperty("is_deleted", 1);
        JsonObject data = new JsonObject();
        data.addProperty("message", "The video is deleted.");
        return data;
    }

    /**
     * The academy's active students by name. batch_ids, fee_filter_ids and coach_ids are comma-separated; a
     * student is kept when its ongoing terms match one id of each list given. An empty first page is an error
     * whose message the player list shows.
     */
    private static Object players(BackendStub stub, BackendStub.Request request) throws BackendStub.ApiError {
        int academyId = academy(stub, request, intParam(request, "academy_id"));
        Set<Integer> batchIds = ids(request.param("batch_ids"));
        Set<Integer> feeIds = ids(request.param("fee_filter_ids"));
        Set<Integer> coachIds = ids(request.param("coach_ids"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject student : stub.table("students").values()) {
            int studentId = intOf(student, "student_id");
            List<JsonObject> terms = StudentRoutes.terms(stub, studentId, academyId);
            if (terms.isEmpty() || intOf(student, "is_active") != 1) {
                continue;
            }
            JsonObject current = null;
            Set<Integer> studentBatches = new LinkedHashSet<>();
            Set<Integer> studentCoaches = new LinkedHashSet<>();
            List<String> batchNames = new ArrayList<>();
            for (JsonObject term : terms) {
                if (intOf(term, "is_term_end") != 1) {
                    current = term;
                    for (JsonElement link : term.getAsJsonArray("batches")) {
                        int batchId = intOf(link.getAsJsonObject(), "batch_id");
                        studentBatches.add(batchId);
                        JsonObject batch = stub.table("batches").get(batchId);
                        if (batch != null) {
                            batchNames.add(text(batch, "name"));
                            studentCoaches.addAll(coaches(stub, batch, intOf(link.getAsJsonObject(), "group_id")));
                        }
                    }
                }
            }
            int due = StudentRoutes.studentDue(stub, studentId, academyId);
            if ((!batchIds.isEmpty() && !intersects(batchIds, studentBatches))
                    || (!coachIds.isEmpty() && !intersects(coachIds, studentCoaches))
                    || (!feeIds.isEmpty() && !(feeIds.contains(Integer.parseInt(StudentRoutes.FEES_DUE)) && due > 0)
                    && !(feeIds.contains(Integer.parseInt(StudentRoutes.NO_DUES)) && due == 0))) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("student_id", studentId);
            row.addProperty("name", text(student, "name"));
            row.addProperty("photo", text(student, "photo"));
            row.addProperty("photo_type", "");
            row.addProperty("is_present", 0);
            row.addProperty("batch_name", String.join(", ", batchNames));
            row.addProperty("due_amount", String.valueOf(due));
            row.addProperty("birth_date", text(student, "birth_date"));
            row.addProperty("days_per_week", current == null ? "" : text(current, "days_per_week"));
            row.addProperty("fees_duration", current == null ? "" : text(current, "fees_duration"));
            row.addProperty("total_fees", current == null ? "" : text(current, "total_fees"));
            row.addProperty("payment_date", "");
            rows.add(row);
        }
        rows.sort(Comparator.comparing((JsonObject row) -> row.get("name").getAsString(), String.CASE_INSENSITIVE_ORDER));
        if (rows.isEmpty() && pageNumber(request) == 1) {
            throw new BackendStub.ApiError(404, batchIds.isEmpty() && feeIds.isEmpty() && coachIds.isEmpty()
                    ? "No students here yet. Add students to pick players." : "No players match these filters.");
        }
        JsonArray data = new JsonArray();
        for (JsonObject row : page(request, rows)) {
            data.add(row);
        }
        long datetime = request.param("datetime") == null ? System.currentTimeMillis() : Long.parseLong(request.param("datetime"));
        return new BackendStub.Paged(data, nextPage(request, rows), datetime);
    }

    /** The coaches of a batch: its own and those of its groups (only the given group when groupId > 0). */
    private static Set<Integer> coaches(BackendStub stub, JsonObject batch, int groupId) {
        Set<Integer> coaches = new LinkedHashSet<>(ints(batch.get("coach_ids")));
        for (java.util.Map.Entry<Integer, JsonObject> group : stub.table("groups").entrySet()) {
            if (intOf(group.getValue(), "batch_id") == intOf(batch, "batch_id")
                    && (groupId <= 0 || group.getKey() == groupId)) {
                coaches.addAll(ints(group.getValue().get("coach_ids")));
            }
        }
        return coaches;
    }

    private static List<Integer> ints(JsonElement value) {
        List<Integer> ints = new ArrayList<>();
        if (value != null && value.isJsonArray()) {
            for (JsonElement item : value.getAsJsonArray()) {
                ints.add(item.getAsInt());
            }
        } else if (value != null && !value.isJsonNull()) {
            ints.addAll(ids(value.getAsString()));
        }
        return ints;
    }

    /** The academy's id when it exists and the signed-in user owns it or is one of its admins. */
    private static int academy(BackendStub stub, BackendStub.Request request, int academyId) throws BackendStub.ApiError {
        if (request.userId == null) {
            throw new BackendStub.ApiError(401, "Please sign in again.");
        }
        JsonObject academy = stub.table("academies").get(academyId);
        if (academy == null) {
            throw new BackendStub.ApiError(404, "This academy no longer exists.");
        }
        if (intOf(academy, "user_id") == request.userId) {
            return academyId;
        }
        for (JsonObject admin : stub.table("admins").values()) {
            if (intOf(admin, "academy_id") == academyId && intOf(admin, "user_id") == request.userId) {
                return academyId;
            }
        }
        throw new BackendStub.ApiError(403, "Only the academy's owner and admins can see this.");
    }

    private static long pageNumber(BackendStub.Request request) {
        return request.param("page") == null ? 1 : Long.parseLong(request.param("page"));
    }

    private static int pageSize(BackendStub.Request request) {
        return request.param("page_size") == null ? 10 : Integer.parseInt(request.param("page_size"));
    }

    private static List<JsonObject> page(BackendStub.Request request, List<JsonObject> rows) {
        int from = (int) Math.min(rows.size(), (pageNumber(request) - 1) * pageSize(request));
        return rows.subList(from, Math.min(rows.size(), from + pageSize(request)));
    }

    /** The next page number, or 0 when this page is the last. */
    private static long nextPage(BackendStub.Request request, List<JsonObject> rows) {
        return pageNumber(request) * pageSize(request) < rows.size() ? pageNumber(request) + 1 : 0;
    }

    private static int intParam(BackendStub.Request request, String name) throws BackendStub.ApiError {
        try {
            return Integer.parseInt(request.param(name).trim());
        } catch (RuntimeException e) {
            throw new BackendStub.ApiError(400, "Missing " + name + ".");
        }
    }

    private static Set<Integer> ids(String csv) {
        Set<Integer> ids = new LinkedHashSet<>();
        if (csv != null) {
            for (String part : csv.split(",")) {
                try {
                    ids.add(Integer.parseInt(part.trim()));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return ids;
    }

    private static boolean intersects(Set<Integer> wanted, Set<Integer> have) {
        for (int id : wanted) {
            if (have.contains(id)) {
                return true;
            }
        }
        return false;
    }
}
