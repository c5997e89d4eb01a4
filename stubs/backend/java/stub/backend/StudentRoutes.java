package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stub.backend.BackendStub.alive;
import static stub.backend.BackendStub.batchName;
import static stub.backend.BackendStub.coachIds;
import static stub.backend.BackendStub.currentTerm;
import static stub.backend.BackendStub.disjoint;
import static stub.backend.BackendStub.ids;
import static stub.backend.BackendStub.intOf;
import static stub.backend.BackendStub.intParam;
import static stub.backend.BackendStub.message;
import static stub.backend.BackendStub.parseInt;
import static stub.backend.BackendStub.signedIn;
import static stub.backend.BackendStub.text;

/**
 * The backend stand-in's calls of one area of the app (see BackendStub): students.
 *
 * Tables:
 * - "students", by student_id: the person. student_id, name, student_country_code, student_mobile (national
 *   number), guardian_name, birth_date ("yyyy-MM-dd"), blood_group, address, photo, is_active (1/0).
 * - "terms", by student_academy_mapping_id: a student's term in an academy, which is also what makes the
 *   student one of the academy's. student_academy_mapping_id, student_id, academy_id, total_fees (int),
 *   days_per_week, fees_duration, start_date and end_date ("yyyy-MM-dd'T'00:00:00", end_date may be ""),
 *   is_term_end (1/0), batches ([{batch_id, group_id}]).
 * A term's due is its total_fees less the fees of the "payments" rows with its student_academy_mapping_id
 * (see {@link #termDue}); a student's due in an academy is the sum over its terms there.
 * Batch, group and coach names are read from the "batches", "groups" and "coaches" tables.
 */
final class StudentRoutes {
    static final String NO_STUDENTS = "No students here yet. Add your first student.";
    static final String NO_INACTIVE_STUDENTS = "No inactive students.";
    /** The fee filter options of getStudentFilterData and what each keeps. */
    static final String FEES_DUE = "1", NO_DUES = "2";

    private StudentRoutes() {
    }

    static void register(BackendStub stub) {
        stub.route("getStudentList", request -> studentList(stub, request, true));
        stub.route("getInactiveStudentList", request -> studentList(stub, request, false));
        stub.route("getStudentDetails", request -> {
            signedIn(request);
            JsonObject student = stub.table("students").get(intParam(request, "student_id"));
            if (student == null) {
                throw new BackendStub.ApiError(404, "This student could not be found.");
            }
            return details(stub, student, intParam(request, "academy_id"));
        });
        stub.route("getStudentDetailsByMobile", request -> {
            signedIn(request);
            JsonObject student = byMobile(stub, request.param("mobile"), -1);
            if (student == null) {
                throw new BackendStub.ApiError(404, "No student has this mobile number.");
            }
            return details(stub, student, intParam(request, "academy_id"));
        });
        stub.route("addStudentData", request -> saveStudent(stub, request, false));
        stub.route("updateStudentData", request -> saveStudent(stub, request, true));
        stub.route("endStudentTerm", request -> {
            signedIn(request);
            JsonObject term = stub.table("terms").get(intParam(request, "student_academy_mapping_id"));
            if (term == null) {
                throw new BackendStub.ApiError(404, "This term could not be found.");
            }
            if (term.get("is_term_end").getAsInt() == 1) {
                throw new BackendStub.ApiError(400, "This term has already ended.");
            }
            if (termDue(stub, term) > 0) {
                throw new BackendStub.ApiError(400, "Fees are due on this term. Collect them before ending it.");
            }
            String today = day(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            String end = term.get("end_date").getAsString();
            if (end.isEmpty() || end.compareTo(today) > 0) {
                term.addProperty("end_date", today);
            }
            term.addProperty("is_term_end", 1);
            return message("The term has ended.");
        });
        stub.route("removeStudent", request -> {
            signedIn(request);
            int studentId = intParam(request, "student_id");
            int academyId = intParam(request, "academy_id");
            List<JsonObject> terms = terms(stub, studentId, academyId);
            if (terms.isEmpty()) {
                throw new BackendStub.ApiError(404, "This student is not in this academy.");
            }
            for (JsonObject term : terms) {
                stub.table("terms").remove(term.get("student_academy_mapping_id").getAsInt());
            }
            return message("The student has been removed from the academy.");
        });
        stub.route("inactiveStudent", request -> {
            signedIn(request);
            JsonObject student = stub.table("students").get(intParam(request, "student_id"));
            if (student == null) {
                throw new BackendStub.ApiError(404, "This student could not be found.");
            }
            int active = intParam(request, "is_active") == 1 ? 1 : 0;
            student.addProperty("is_active", active);
            return message(active == 1 ? "The student is active again." : "The student is now inactive.");
        });
        stub.route("getStudentFilterData", request -> {
            signedIn(request);
            int academyId = intParam(request, "academy_id");
            JsonObject data = new JsonObject();
            JsonArray batches = new JsonArray();
            Set<Integer> coachIds = new LinkedHashSet<>();
            for (JsonObject batch : stub.table("batches").values()) {
                if (intOf(batch, "academy_id") == academyId && alive(batch)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("batch_id", String.valueOf(intOf(batch, "batch_id")));
                    item.addProperty("name", batchName(batch));
                    batches.add(item);
                    coachIds.addAll(batchCoaches(stub, intOf(batch, "batch_id"), -1));
                }
            }
            for (Map.Entry<Integer, JsonObject> coach : stub.table("coaches").entrySet()) {
                if (intOf(coach.getValue(), "academy_id") == academyId && alive(coach.getValue())) {
                    coachIds.add(coach.getValue().has("coach_id") ? intOf(coach.getValue(), "coach_id") : coach.getKey());
                }
            }
            JsonArray coaches = new JsonArray();
            for (int coachId : coachIds) {
                JsonObject coach = coach(stub, coachId);
                if (coach != null && alive(coach)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("coach_id", String.valueOf(coachId));
                    item.addProperty("name", text(coach, "name"));
                    coaches.add(item);
                }
            }
            JsonArray fees = new JsonArray();
            fees.add(option(FEES_DUE, "Fees due"));
            fees.add(option(NO_DUES, "No dues"));
            data.add("batches", batches);
            data.add("fees_filter", fees);
            data.add("coaches", coaches);
            return data;
        });
    }

    /**
     * The academy's active (or inactive) students, by name, ten a page by default. batch_ids, fee_filter_ids and
     * coach_ids are comma-separated; a student is kept when its ongoing terms match one id of each list given.
     * An empty first page is an error whose message the list shows as its empty state.
     */
    private static Object studentList(BackendStub stub, BackendStub.Request request, boolean active) throws BackendStub.ApiError {
        signedIn(request);
        int academyId = intParam(request, "academy_id");
        Set<Integer> batchIds = ids(request.param("batch_ids"));
        int batchId = request.param("batch_id") == null ? -1 : intParam(request, "batch_id");
        if (batchId > 0) {
            batchIds.add(batchId);
        }
        Set<Integer> feeIds = ids(request.param("fee_filter_ids"));
        Set<Integer> coachIds = ids(request.param("coach_ids"));
        Set<Integer> groupIds = ids(request.param("group_ids"));
        // With a date (the attendance flow of a batch), each row says whether the student was present that day.
        String date = request.param("date");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject student : stub.table("students").values()) {
            int studentId = student.get("student_id").getAsInt();
            List<JsonObject> terms = terms(stub, studentId, academyId);
            if (terms.isEmpty() || (student.get("is_active").getAsInt() == 1) != active) {
                continue;
            }
            Set<Integer> studentBatches = new LinkedHashSet<>();
            Set<Integer> studentCoaches = new LinkedHashSet<>();
            Set<Integer> studentGroups = new LinkedHashSet<>();
            for (JsonObject term : terms) {
                if (term.get("is_term_end").getAsInt() == 0) {
                    for (JsonElement batch : term.getAsJsonArray("batches")) {
                        int id = intOf(batch.getAsJsonObject(), "batch_id");
                        studentBatches.add(id);
                        studentGroups.add(intOf(batch.getAsJsonObject(), "group_id"));
                        studentCoaches.addAll(batchCoaches(stub, id, intOf(batch.getAsJsonObject(), "group_id")));
                    }
                }
            }
            int due = studentDue(stub, studentId, academyId);
            if ((!batchIds.isEmpty() && disjoint(batchIds, studentBatches))
                    || (!coachIds.isEmpty() && disjoint(coachIds, studentCoaches))
                    || (!groupIds.isEmpty() && disjoint(groupIds, studentGroups))
                    || (!feeIds.isEmpty() && !(feeIds.contains(Integer.parseInt(FEES_DUE)) && due > 0)
                    && !(feeIds.contains(Integer.parseInt(NO_DUES)) && due == 0))) {
                continue;
            }
            JsonObject row = listRow(stub, student, terms, due);
            if (date != null && batchId > 0) {
                row.addProperty("is_present", FeeAttendanceRoutes.present(stub, "student", studentId, batchId, date.substring(0, 10)));
            }
            rows.add(row);
        }
        rows.sort((a, b) -> a.get("name").getAsString().compareToIgnoreCase(b.get("name").getAsString()));
        long page = request.param("page") == null ? 1 : Long.parseLong(request.param("page"));
        int size = request.param("page_size") == null ? 10 : intParam(request, "page_size");
        long datetime = request.param("datetime") == null ? System.currentTimeMillis() : Long.parseLong(request.param("datetime"));
        int from = (int) Math.min(rows.size(), (page - 1) * size);
        int to = Math.min(rows.size(), from + size);
        if (page == 1 && rows.isEmpty()) {
            throw new BackendStub.ApiError(404, active ? NO_STUDENTS : NO_INACTIVE_STUDENTS);
        }
        JsonArray data = new JsonArray();
        for (JsonObject row : rows.subList(from, to)) {
            data.add(row);
        }
        return new BackendStub.Paged(data, to < rows.size() ? page + 1 : 0, datetime);
    }

    /** A row of the student lists, with the keys of the app's Student model. */
    private static JsonObject listRow(BackendStub stub, JsonObject student, List<JsonObject> terms, int due) {
        JsonObject current = currentTerm(terms);
        JsonObject row = new JsonObject();
        row.addProperty("student_id", student.get("student_id").getAsInt());
        row.addProperty("name", text(student, "name"));
        row.addProperty("photo", text(student, "photo"));
        row.addProperty("photo_type", "");
        row.addProperty("is_present", 0);
        row.addProperty("batch_name", current == null ? "" : join(batchNames(stub, current)));
        row.addProperty("due_amount", due);
        row.addProperty("birth_date", text(student, "birth_date"));
        row.addProperty("days_per_week", current == null ? "" : text(current, "days_per_week"));
        row.addProperty("fees_duration", current == null ? "" : text(current, "fees_duration"));
        row.addProperty("total_fees", current == null ? "" : String.valueOf(intOf(current, "total_fees")));
        row.addProperty("payment_date", "");
        return row;
    }

    /**
     * What the profile and the add/edit form read: the student, its due in the academy, the ongoing term's
     * fields and batches, and every term of the academy with is_term_end.
     */
    private static JsonObject details(BackendStub stub, JsonObject student, int academyId) {
        int studentId = student.get("student_id").getAsInt();
        List<JsonObject> terms = terms(stub, studentId, academyId);
        JsonObject current = currentTerm(terms);
        JsonObject data = new JsonObject();
        data.addProperty("student_id", studentId);
        data.addProperty("student_name", text(student, "name"));
        data.addProperty("student_mobile", text(student, "student_mobile"));
        data.addProperty("student_country_code", text(student, "student_country_code"));
        data.addProperty("guardian_name", text(student, "guardian_name"));
        data.addProperty("birth_date", text(student, "birth_date"));
        data.addProperty("age", age(text(student, "birth_date")));
        data.addProperty("blood_group", text(student, "blood_group"));
        data.addProperty("address", text(student, "address"));
        data.addProperty("photo", text(student, "photo"));
        data.addProperty("is_active", student.get("is_active").getAsInt());
        data.addProperty("due_amount", studentDue(stub, studentId, academyId));
        data.addProperty("student_academy_mapping_id", current == null ? 0 : intOf(current, "student_academy_mapping_id"));
        data.addProperty("start_date", current == null ? (terms.isEmpty() ? "" : text(terms.get(0), "start_date"))
                : text(current, "start_date"));
        data.addProperty("total_fees", current == null ? "" : String.valueOf(intOf(current, "total_fees")));
        data.addProperty("days_per_week", current == null ? "" : text(current, "days_per_week"));
        data.addProperty("fees_duration", current == null ? "" : text(current, "fees_duration"));
        data.addProperty("batch", current == null ? "" : join(batchNames(stub, current)));
        List<String> coachNames = new ArrayList<>();
        if (current != null) {
            Set<Integer> coachIds = new LinkedHashSet<>();
            for (JsonElement batch : current.getAsJsonArray("batches")) {
                coachIds.addAll(batchCoaches(stub, intOf(batch.getAsJsonObject(), "batch_id"),
                        intOf(batch.getAsJsonObject(), "group_id")));
            }
            for (int coachId : coachIds) {
                JsonObject coach = coach(stub, coachId);
                if (coach != null && alive(coach)) {
                    coachNames.add(text(coach, "name"));
                }
            }
        }
        data.addProperty("coach", join(coachNames));
        JsonArray termArray = new JsonArray();
        for (JsonObject term : terms) {
            JsonObject item = new JsonObject();
            item.addProperty("student_id", studentId);
            item.addProperty("student_academy_mapping_id", intOf(term, "student_academy_mapping_id"));
            item.addProperty("total_fees", String.valueOf(intOf(term, "total_fees")));
            item.addProperty("days_per_week", text(term, "days_per_week"));
            item.addProperty("fees_duration", text(term, "fees_duration"));
            item.addProperty("start_date", text(term, "start_date"));
            item.addProperty("end_date", text(term, "end_date"));
            item.addProperty("is_term_end", intOf(term, "is_term_end"));
            item.add("batches", termBatches(stub, term, academyId));
            termArray.add(item);
        }
        data.add("terms", termArray);
        return data;
    }

    /**
     * Add creates the student and its first term in the academy. Update (update_id) changes the student and
     * the ongoing term given by student_academy_mapping_id; when that term has ended, or is not one of the
     * student's in this academy (a student reused from its mobile), the term is a new one. Answers {"id"}.
     */
    private static Object saveStudent(BackendStub stub, BackendStub.Request request, boolean update) throws BackendStub.ApiError {
        signedIn(request);
        JsonObject body = request.body;
        int academyId = intParam(request, "academy_id");
        String name = request.param("name") == null ? "" : request.param("name").trim();
        String mobile = request.param("student_mobile") == null ? "" : request.param("student_mobile").trim();
        if (name.isEmpty()) {
            throw new BackendStub.ApiError(400, "Please enter the student's name.");
        }
        if (mobile.isEmpty()) {
            throw new BackendStub.ApiError(400, "Please enter the student's mobile number.");
        }
        if (!body.has("batches") || body.getAsJsonArray("batches").size() == 0) {
            throw new BackendStub.ApiError(400, "Please add at least one batch.");
        }
        int fees = parseInt(request.param("total_fees"), -1);
        if (fees < 0) {
            throw new BackendStub.ApiError(400, "Please enter the fees.");
        }
        String startDate = day(request.param("start_date"));
        if (startDate.isEmpty()) {
            throw new BackendStub.ApiError(400, "Please select the start date.");
        }
        JsonObject student;
        if (update) {
            student = stub.table("students").get(intParam(request, "update_id"));
            if (student == null) {
                throw new BackendStub.ApiError(404, "This student could not be found.");
            }
        } else {
            student = new JsonObject();
        }
        JsonObject other = byMobile(stub, mobile, update ? student.get("student_id").getAsInt() : -1);
        if (other != null) {
            throw new BackendStub.ApiError(409, "A student with this mobile number already exists.");
        }
        student.addProperty("name", name);
        student.addProperty("student_country_code", text(body, "student_country_code"));
        student.addProperty("student_mobile", mobile);
        student.addProperty("guardian_name", text(body, "guardian_name").trim());
        student.addProperty("birth_date", text(body, "birth_date"));
        student.addProperty("blood_group", text(body, "blood_group"));
        student.addProperty("address", text(body, "address").trim());
        if (!update) {
            student.addProperty("photo", "");
            student.addProperty("is_active", 1);
            stub.insert("students", "student_id", student);
        }
        int studentId = student.get("student_id").getAsInt();

        JsonObject term = update ? stub.table("terms").get(parseInt(request.param("student_academy_mapping_id"), -1)) : null;
        if (term == null || intOf(term, "student_id") != studentId || intOf(term, "academy_id") != academyId
                || intOf(term, "is_term_end") == 1) {
            term = new JsonObject();
            term.addProperty("student_id", studentId);
            term.addProperty("academy_id", academyId);
            term.addProperty("is_term_end", 0);
            stub.insert("terms", "student_academy_mapping_id", term);
        }
        term.addProperty("total_fees", fees);
        term.addProperty("days_per_week", text(body, "days_per_week"));
        term.addProperty("fees_duration", text(body, "fees_duration"));
        term.addProperty("start_date", startDate);
        term.addProperty("end_date", day(text(body, "end_date")));
        JsonArray batches = new JsonArray();
        Set<String> seen = new LinkedHashSet<>();
        for (JsonElement element : body.getAsJsonArray("batches")) {
            JsonObject batch = element.getAsJsonObject();
            int batchId = intOf(batch, "batch_id");
            int groupId = batch.has("group_id") && !batch.get("group_id").isJsonNull() ? intOf(batch, "group_id") : -1;
            if (seen.add(batchId + ":" + groupId)) {
                JsonObject item = new JsonObject();
                item.addProperty("batch_id", batchId);
                item.addProperty("group_id", groupId);
                batches.add(item);
            }
        }
        term.add("batches", batches);

        JsonObject data = new JsonObject();
        data.addProperty("id", studentId);
        return data;
    }

    /** A term's due: its total_fees less what the payments on it came to, never below 0. */
    static int termDue(BackendStub stub, JsonObject term) {
        int mappingId = intOf(term, "student_academy_mapping_id");
        int paid = 0;
        for (JsonObject payment : stub.table("payments").values()) {
            if (intOf(payment, "student_academy_mapping_id") == mappingId) {
                paid += parseInt(text(payment, "fees"), 0);
            }
        }
        return Math.max(0, intOf(term, "total_fees") - paid);
    }

    /** A student's due in an academy: the sum over its terms there. */
    static int studentDue(BackendStub stub, int studentId, int academyId) {
        int due = 0;
        for (JsonObject term : terms(stub, studentId, academyId)) {
            due += termDue(stub, term);
        }
        return due;
    }

    /** The student's terms in the academy, oldest first. */
    static List<JsonObject> terms(BackendStub stub, int studentId, int academyId) {
        List<JsonObject> terms = new ArrayList<>();
        for (JsonObject term : stub.table("terms").values()) {
            if (intOf(term, "student_id") == studentId && intOf(term, "academy_id") == academyId) {
                terms.add(term);
            }
        }
        return terms;
    }

    /** The term's batches as the app's Batch model reads them, with their names. */
    private static JsonArray termBatches(BackendStub stub, JsonObject term, int academyId) {
        JsonArray batches = new JsonArray();
        for (JsonElement element : term.getAsJsonArray("batches")) {
            int batchId = intOf(element.getAsJsonObject(), "batch_id");
            int groupId = intOf(element.getAsJsonObject(), "group_id");
            JsonObject row = stub.table("batches").get(batchId);
            String name = row == null ? "" : batchName(row);
            JsonObject group = groupId > 0 ? stub.table("groups").get(groupId) : null;
            String groupName = group == null ? "" : text(group, "group_name");
            JsonObject batch = new JsonObject();
            batch.addProperty("batch_id", batchId);
            batch.addProperty("group_id", groupId);
            batch.addProperty("academy_id", academyId);
            batch.addProperty("name", name);
            batch.addProperty("group_name", groupName);
            batch.addProperty("display_name", groupName.isEmpty() ? name : name + " (" + groupName + ")");
            batches.add(batch);
        }
        return batches;
    }

    static List<String> batchNames(BackendStub stub, JsonObject term) {
        List<String> names = new ArrayList<>();
        for (JsonElement batch : termBatches(stub, term, intOf(term, "academy_id"))) {
            String name = batch.getAsJsonObject().get("display_name").getAsString();
            if (!name.isEmpty()) {
                names.add(name);
            }
        }
        return names;
    }

    /** The coaches of a batch: its own, and those of its groups (only the given group when groupId > 0). */
    static Set<Integer> batchCoaches(BackendStub stub, int batchId, int groupId) {
        Set<Integer> coaches = new LinkedHashSet<>();
        JsonObject batch = stub.table("batches").get(batchId);
        if (batch == null) {
            return coaches;
        }
        coaches.addAll(coachIds(batch));
        for (Map.Entry<Integer, JsonObject> group : stub.table("groups").entrySet()) {
            if (intOf(group.getValue(), "batch_id") == batchId && (groupId <= 0 || group.getKey() == groupId)) {
                coaches.addAll(coachIds(group.getValue()));
            }
        }
        return coaches;
    }

    /** The "coaches" row of a coach id: the row whose coach_id it is, else the row stored under it. */
    private static JsonObject coach(BackendStub stub, int coachId) {
        for (Map.Entry<Integer, JsonObject> row : stub.table("coaches").entrySet()) {
            if (row.getValue().has("coach_id") ? intOf(row.getValue(), "coach_id") == coachId : row.getKey() == coachId) {
                return row.getValue();
            }
        }
        return null;
    }

    /** The student with this national mobile number (digits compared), other than the one excluded. */
    private static JsonObject byMobile(BackendStub stub, String mobile, int excludeId) {
        String digits = mobile == null ? "" : mobile.replaceAll("[^0-9]", "");
        if (digits.isEmpty()) {
            return null;
        }
        for (JsonObject student : stub.table("students").values()) {
            if (student.get("student_id").getAsInt() != excludeId
                    && text(student, "student_mobile").replaceAll("[^0-9]", "").equals(digits)) {
                return student;
            }
        }
        return null;
    }

    /** Age in whole years from "yyyy-MM-dd", e.g. "12 years"; "" when the birth date is unknown. */
    private static String age(String birthDate) {
        try {
            Calendar birth = Calendar.getInstance();
            birth.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(birthDate));
            Calendar now = Calendar.getInstance();
            int years = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
            if (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) {
                years--;
            }
            return years + (years == 1 ? " year" : " years");
        } catch (Exception e) {
            return "";
        }
    }

    /** The day of an app date ("2024-01-05T00:00:00+0530" or "2024-01-05") as "2024-01-05T00:00:00"; "" if none. */
    private static String day(String date) {
        if (date == null || date.trim().length() < 10) {
            return "";
        }
        return date.trim().substring(0, 10) + "T00:00:00";
    }

    private static String join(List<String> names) {
        return String.join(", ", names);
    }

    private static JsonObject option(String id, String text) {
        JsonObject option = new JsonObject();
        option.addProperty("id", id);
        option.addProperty("text", text);
        return option;
    }
}
