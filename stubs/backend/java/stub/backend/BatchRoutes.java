package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stub.backend.BackendStub.message;

/**
 * The backend stand-in's calls of one area of the app (see BackendStub): batches and their groups.
 * Table "batches": {batch_id, academy_id, name, from_timing "HH:mm:ss", to_timing, coach_ids [coach_id…]}
 * (coach_ids: the batch's own coaches, empty when it has groups).
 * Table "groups": {batch_group_mapping_id, batch_id, group_name, coach_ids [coach_id…]}; a group's id is what
 * the app calls group_id. Coaches are read from "coaches" by coach_id; students are tied to a batch by
 * {batch_id, group_id} entries of a "batches" array in their "students" or "terms" rows.
 */
final class BatchRoutes {
    private BatchRoutes() {
    }

    static void register(BackendStub stub) {
        stub.route("getBatchList", request -> {
            JsonArray list = new JsonArray();
            for (JsonObject batch : batchesOf(stub, request, intParam(request, "academy_id"))) {
                list.add(listEntry(batch, -1, ""));
            }
            return list;
        });
        stub.route("getAllBatches", request -> {
            JsonArray all = new JsonArray();
            for (JsonObject batch : batchesOf(stub, request, intParam(request, "academy_id"))) {
                List<JsonObject> groups = groupsOf(stub, batch.get("batch_id").getAsInt());
                if (groups.isEmpty()) {
                    all.add(listEntry(batch, -1, ""));
                }
                for (JsonObject group : groups) {
                    all.add(listEntry(batch, group.get("batch_group_mapping_id").getAsInt(),
                            group.get("group_name").getAsString()));
                }
            }
            return page(request, all);
        });
        stub.route("getBatchDetails", request -> {
            JsonObject batch = batch(stub, request, intParam(request, "batch_id"));
            JsonObject details = new JsonObject();
            for (String key : new String[]{"batch_id", "academy_id", "name", "from_timing", "to_timing"}) {
                details.add(key, batch.get(key));
            }
            details.add("coaches", coaches(stub, batch.getAsJsonArray("coach_ids")));
            JsonArray groups = new JsonArray();
            for (JsonObject group : groupsOf(stub, batch.get("batch_id").getAsInt())) {
                JsonObject entry = new JsonObject();
                entry.add("batch_group_mapping_id", group.get("batch_group_mapping_id"));
                entry.add("group_name", group.get("group_name"));
                entry.add("coaches", coaches(stub, group.getAsJsonArray("coach_ids")));
                groups.add(entry);
            }
            details.add("batch_group", groups);
            return details;
        });
        stub.route("addBatchData", request -> {
            JsonObject batch = new JsonObject();
            batch.addProperty("academy_id", CoachRoutes.academy(stub, request, request.param("academy_id")).get("academy_id").getAsInt());
            fill(stub, batch, request);
            int id = stub.insert("batches", "batch_id", batch);
            saveGroups(stub, id, request.body.getAsJsonArray("groups"));
            JsonObject data = new JsonObject();
            data.addProperty("batch_id", id);
            return data;
        });
        stub.route("updateBatchData", request -> {
            JsonObject batch = batch(stub, request, intParam(request, "update_id"));
            fill(stub, batch, request);
            saveGroups(stub, batch.get("batch_id").getAsInt(), request.body.getAsJsonArray("groups"));
            JsonObject data = new JsonObject();
            data.add("batch_id", batch.get("batch_id"));
            return data;
        });
        stub.route("removeBatch", request -> {
            JsonObject batch = batch(stub, request, intParam(request, "batch_id"));
            int id = batch.get("batch_id").getAsInt();
            stub.table("batches").remove(id);
            for (JsonObject group : groupsOf(stub, id)) {
                stub.table("groups").remove(group.get("batch_group_mapping_id").getAsInt());
            }
            unlinkStudents(stub, id, null);
            return message(batch.get("name").getAsString() + " removed");
        });
        stub.route("getBatchFilterData", request -> {
            JsonObject batch = batch(stub, request, intParam(request, "batch_id"));
            JsonArray groups = new JsonArray();
            Set<Integer> coachIds = new HashSet<>(ints(batch.getAsJsonArray("coach_ids")));
            for (JsonObject group : groupsOf(stub, batch.get("batch_id").getAsInt())) {
                JsonObject entry = new JsonObject();
                entry.add("group_id", group.get("batch_group_mapping_id"));
                entry.add("name", group.get("group_name"));
                groups.add(entry);
                coachIds.addAll(ints(group.getAsJsonArray("coach_ids")));
            }
            JsonArray coaches = new JsonArray();
            for (JsonElement coach : coaches(stub, toArray(coachIds))) {
                JsonObject entry = new JsonObject();
                entry.add("coach_id", coach.getAsJsonObject().get("coach_id"));
                entry.add("name", coach.getAsJsonObject().get("name"));
                coaches.add(entry);
            }
            JsonObject data = new JsonObject();
            data.add("groups", groups);
            data.add("coaches", coaches);
            return data;
        });
        stub.route("removeStudentFromBatch", request -> {
            JsonObject batch = batch(stub, request, intParam(request, "batch_id"));
            Set<Integer> students = new HashSet<>();
            String ids = request.param("student_ids");
            for (String id : ids == null ? new String[0] : ids.split(",")) {
                if (!id.trim().isEmpty()) {
                    students.add(Integer.parseInt(id.trim()));
                }
            }
            if (students.isEmpty()) {
                throw new BackendStub.ApiError(422, "Select the students to remove from the batch.");
            }
            int removed = unlinkStudents(stub, batch.get("batch_id").getAsInt(), students);
            return message(removed + (removed == 1 ? " student" : " students") + " removed from "
                    + batch.get("name").getAsString());
        });
    }

    private static int intParam(BackendStub.Request request, String name) throws BackendStub.ApiError {
        String value = request.param(name);
        try {
            return Integer.parseInt(value);
        } catch (RuntimeException e) {
            throw new BackendStub.ApiError(422, "Missing " + name + ".");
        }
    }

    /** The batch of the given id, when the signed-in user may manage its academy (see CoachRoutes.academy). */
    private static JsonObject batch(BackendStub stub, BackendStub.Request request, int id) throws BackendStub.ApiError {
        if (request.userId == null) {
            throw new BackendStub.ApiError(401, "Please sign in to manage your academy.");
        }
        JsonObject batch = stub.table("batches").get(id);
        if (batch == null) {
            throw new BackendStub.ApiError(404, "This batch no longer exists.");
        }
        CoachRoutes.academy(stub, request, batch.get("academy_id").getAsString());
        return batch;
    }

    private static List<JsonObject> batchesOf(BackendStub stub, BackendStub.Request request, int academyId) throws BackendStub.ApiError {
        CoachRoutes.academy(stub, request, String.valueOf(academyId));
        List<JsonObject> batches = new ArrayList<>();
        for (JsonObject batch : stub.table("batches").values()) {
            if (batch.get("academy_id").getAsInt() == academyId) {
                batches.add(batch);
            }
        }
        return batches;
    }

    private static List<JsonObject> groupsOf(BackendStub stub, int batchId) {
        List<JsonObject> groups = new ArrayList<>();
        for (JsonObject group : stub.table("groups").values()) {
            if (group.get("batch_id").getAsInt() == batchId) {
                groups.add(group);
            }
        }
        return groups;
    }

    /** A batch as the lists show it, once per group (group_id -1: the batch has no groups). */
    private static JsonObject listEntry(JsonObject batch, int groupId, String groupName) {
        JsonObject entry = new JsonObject();
        entry.add("batch_id", batch.get("batch_id"));
        entry.add("academy_id", batch.get("academy_id"));
        entry.addProperty("group_id", groupId);
        entry.add("name", batch.get("name"));
        entry.addProperty("group_name", groupName);
        String name = batch.get("name").getAsString();
        entry.addProperty("display_name", groupId > 0 ? name + " (" + groupName + ")" : name);
        entry.add("from_timing", batch.get("from_timing"));
        entry.add("to_timing", batch.get("to_timing"));
        return entry;
    }

    /** Name, times and own coaches from the add/update body; the times come as "HH:mm". */
    private static void fill(BackendStub stub, JsonObject batch, BackendStub.Request request) throws BackendStub.ApiError {
        String name = request.param("batch_name");
        if (name == null || name.trim().isEmpty()) {
            throw new BackendStub.ApiError(422, "Please enter the batch name.");
        }
        int from = minutes(request.param("from_timing")), to = minutes(request.param("to_timing"));
        if (to < from) {
            throw new BackendStub.ApiError(422, "The end time must be after the start time.");
        }
        JsonArray groups = request.body.getAsJsonArray("groups");
        JsonArray coaches = coachIds(stub, request.param("coach_id"));
        if (coaches.size() == 0 && (groups == null || groups.size() == 0)) {
            throw new BackendStub.ApiError(422, "Please add a coach or a group.");
        }
        batch.addProperty("name", name.trim());
        batch.addProperty("from_timing", String.format("%02d:%02d:00", from / 60, from % 60));
        batch.addProperty("to_timing", String.format("%02d:%02d:00", to / 60, to % 60));
        batch.add("coach_ids", coaches);
    }

    private static int minutes(String time) throws BackendStub.ApiError {
        try {
            String[] parts = time.trim().split(":");
            int hours = Integer.parseInt(parts[0]), minutes = Integer.parseInt(parts[1]);
            if (hours < 24 && minutes < 60) {
                return hours * 60 + minutes;
            }
        } catch (RuntimeException ignored) {
            // reported below
        }
        throw new BackendStub.ApiError(422, "Please select the batch timings.");
    }

    /** The groups sent with a batch replace its groups: known mapping ids are updated, others added. */
    private static void saveGroups(BackendStub stub, int batchId, JsonArray sent) throws BackendStub.ApiError {
        Set<Integer> kept = new HashSet<>();
        for (JsonElement element : sent == null ? new JsonArray() : sent) {
            JsonObject body = element.getAsJsonObject();
            String name = body.has("group_name") ? body.get("group_name").getAsString().trim() : "";
            if (name.isEmpty()) {
                throw new BackendStub.ApiError(422, "Please enter the group name.");
            }
            JsonElement mapping = body.get("batch_group_mapping_id");
            JsonObject group = mapping == null || mapping.isJsonNull() ? null : stub.table("groups").get(mapping.getAsInt());
            if (group == null || group.get("batch_id").getAsInt() != batchId) {
                group = new JsonObject();
                group.addProperty("batch_id", batchId);
                stub.insert("groups", "batch_group_mapping_id", group);
            }
            group.addProperty("group_name", name);
            group.add("coach_ids", coachIds(stub, body.has("coach_id") ? body.get("coach_id").getAsString() : ""));
            kept.add(group.get("batch_group_mapping_id").getAsInt());
        }
        for (JsonObject group : groupsOf(stub, batchId)) {
            int id = group.get("batch_group_mapping_id").getAsInt();
            if (!kept.contains(id)) {
                stub.table("groups").remove(id);
                unlinkGroup(stub, batchId, id);
            }
        }
    }

    /** "3,7" → [3,7]; every id must be a known coach. */
    private static JsonArray coachIds(BackendStub stub, String csv) throws BackendStub.ApiError {
        JsonArray ids = new JsonArray();
        for (String id : csv == null ? new String[0] : csv.split(",")) {
            if (id.trim().isEmpty()) {
                continue;
            }
            int coachId = Integer.parseInt(id.trim());
            if (coach(stub, coachId) == null) {
                throw new BackendStub.ApiError(404, "A chosen coach no longer exists.");
            }
            ids.add(coachId);
        }
        return ids;
    }

    private static JsonObject coach(BackendStub stub, int coachId) {
        for (Map.Entry<Integer, JsonObject> row : stub.table("coaches").entrySet()) {
            JsonElement id = row.getValue().get("coach_id");
            if (id != null && !id.isJsonNull() ? id.getAsInt() == coachId : row.getKey() == coachId) {
                return row.getValue();
            }
        }
        return null;
    }

    /** The coaches as the app's Coach reads them, with no null field (the app parcels them). */
    private static JsonArray coaches(BackendStub stub, JsonArray ids) {
        JsonArray coaches = new JsonArray();
        for (int id : ints(ids)) {
            JsonObject row = coach(stub, id);
            if (row == null) {
                continue;
            }
            JsonObject coach = new JsonObject();
            coach.addProperty("coach_id", id);
            for (String key : new String[]{"coach_mapping_id", "academy_id"}) {
                coach.addProperty(key, row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsInt() : -1);
            }
            for (String key : new String[]{"name", "photo", "photo_type", "joining_date", "mobile", "country_code"}) {
                coach.addProperty(key, row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsString() : "");
            }
            coaches.add(coach);
        }
        return coaches;
    }

    /**
     * Drops the batch from the "batches" arrays of students and their terms (only for the given students,
     * when given). Returns how many students lost it.
     */
    private static int unlinkStudents(BackendStub stub, int batchId, Set<Integer> studentIds) {
        Set<Integer> touched = new HashSet<>();
        for (String table : new String[]{"students", "terms"}) {
            for (JsonObject row : stub.table(table).values()) {
                JsonElement student = row.get("student_id");
                if (student == null || student.isJsonNull()
                        || (studentIds != null && !studentIds.contains(student.getAsInt()))) {
                    continue;
                }
                if (removeLinks(row, batchId, null)) {
                    touched.add(student.getAsInt());
                }
            }
        }
        return touched.size();
    }

    /** A removed group's students stay in the batch without a group. */
    private static void unlinkGroup(BackendStub stub, int batchId, int groupId) {
        for (String table : new String[]{"students", "terms"}) {
            for (JsonObject row : stub.table(table).values()) {
                JsonElement links = row.get("batches");
                if (links != null && links.isJsonArray()) {
                    for (JsonElement link : links.getAsJsonArray()) {
                        if (matches(link, batchId, groupId)) {
                            link.getAsJsonObject().addProperty("group_id", -1);
                        }
                    }
                }
            }
        }
    }

    private static boolean removeLinks(JsonObject row, int batchId, Integer groupId) {
        JsonElement links = row.get("batches");
        boolean removed = false;
        if (links != null && links.isJsonArray()) {
            JsonArray array = links.getAsJsonArray();
            for (int i = array.size() - 1; i >= 0; i--) {
                if (matches(array.get(i), batchId, groupId)) {
                    array.remove(i);
                    removed = true;
                }
            }
        }
        return removed;
    }

    private static boolean matches(JsonElement link, int batchId, Integer groupId) {
        if (!link.isJsonObject() || !link.getAsJsonObject().has("batch_id")) {
            return false;
        }
        JsonObject object = link.getAsJsonObject();
        return object.get("batch_id").getAsInt() == batchId && (groupId == null
                || (object.has("group_id") && !object.get("group_id").isJsonNull() && object.get("group_id").getAsInt() == groupId));
    }

    private static List<Integer> ints(JsonArray array) {
        List<Integer> ints = new ArrayList<>();
        for (JsonElement element : array == null ? new JsonArray() : array) {
            ints.add(element.getAsInt());
        }
        return ints;
    }

    private static JsonArray toArray(Set<Integer> ids) {
        JsonArray array = new JsonArray();
        for (int id : ids) {
            array.add(id);
        }
        return array;
    }

    /** One page of a list: page counts from 1 (none = 1), next_page 0 on the last. */
    private static BackendStub.Paged page(BackendStub.Request request, JsonArray all) throws BackendStub.ApiError {
        String pageParam = request.param("page"), sizeParam = request.param("page_size");
        int page = pageParam == null ? 1 : intParam(request, "page");
        int size = sizeParam == null ? all.size() : Math.max(1, intParam(request, "page_size"));
        String datetime = request.param("datetime");
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            data.add(all.get(i));
        }
        return new BackendStub.Paged(data, page * size < all.size() ? page + 1 : 0,
                datetime == null ? System.currentTimeMillis() : Long.parseLong(datetime));
    }
}
