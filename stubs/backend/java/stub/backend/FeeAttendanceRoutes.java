package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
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
import static stub.backend.BackendStub.parseInt;
import static stub.backend.BackendStub.signedIn;
import static stub.backend.BackendStub.text;

/**
 * The backend stand-in's calls of one area of the app (see BackendStub): fees and attendance.
 *
 * Tables:
 * - "payments", by student_payment_id: student_payment_id, academy_id, student_id, student_academy_mapping_id,
 *   fees (int), mode_of_payment, payment_receiver_id, payment_receiver_name, fees_paid_date
 *   ("yyyy-MM-dd'T'00:00:00"), note. A payment lowers the due of its term (StudentRoutes.termDue).
 * - "student_attendance", by student_attendance_id: academy_id, student_id, batch_id (-1 for none),
 *   attendance_date ("yyyy-MM-dd"), is_present (1/0). One row per student, batch and day; a later submit
 *   for the same day overwrites it.
 * - "coach_attendance", by coach_attendance_id: the same with coach_id.
 * Students and terms are StudentRoutes' ("students", "terms"); batch, group and coach rows are read from
 * "batches", "groups" (by batch_group_mapping_id) and "coaches" (by coach_id).
 */
final class FeeAttendanceRoutes {
    private static final int FEES_PAGE_SIZE = 25;

    private FeeAttendanceRoutes() {
    }

    static void register(BackendStub stub) {
        stub.route("getPendingFeesStudentList", request -> feesList(stub, request, true));
        stub.route("getReceivedFeesStudentList", request -> feesList(stub, request, false));
        stub.route("addStudentPayment", request -> addPayment(stub, request));
        stub.route("getStudentPaymentHistory", request -> paymentHistory(stub, request));
        stub.route("studentAttendance", request -> saveAttendance(stub, request, "student"));
        stub.route("coachAttendance", request -> saveAttendance(stub, request, "coach"));
        stub.route("getCoachesList", request -> coachesList(stub, request));
        stub.route("getStudentAttendanceReport", request -> report(stub, request, "student"));
        stub.route("getCoachAttendanceReport", request -> report(stub, request, "coach"));
    }

    /**
     * Pending: the academy's active students who owe fees, by name, each with its due; total_due_amount is the
     * sum over every matching student. Received: the academy's payments, newest first, each with its amount
     * (total_fees) and date (payment_date); total_amount is their sum. batch_id / batch_ids, coach_ids and
     * fee_filter_ids (comma-separated) keep the students whose ongoing term matches one id of each list given.
     * An empty first page is an error whose message the list shows as its empty state.
     */
    private static Object feesList(BackendStub stub, BackendStub.Request request, boolean pending) throws BackendStub.ApiError {
        signedIn(request);
        int academyId = intParam(request, "academy_id");
        Set<Integer> batchIds = ids(request.param("batch_id"));
        batchIds.addAll(ids(request.param("batch_ids")));
        Set<Integer> coachIds = ids(request.param("coach_ids"));
        Set<Integer> feeIds = ids(request.param("fee_filter_ids"));
        List<JsonObject> rows = new ArrayList<>();
        int total = 0;
        if (pending) {
            for (JsonObject student : stub.table("students").values()) {
                int studentId = intOf(student, "student_id");
                List<JsonObject> terms = StudentRoutes.terms(stub, studentId, academyId);
                int due = StudentRoutes.studentDue(stub, studentId, academyId);
                if (terms.isEmpty() || intOf(student, "is_active") != 1 || due <= 0
                        || !matches(stub, currentTerm(terms), batchIds, coachIds, feeIds, due)) {
                    continue;
                }
                JsonObject row = feeRow(stub, student, currentTerm(terms));
                row.addProperty("due_amount", String.valueOf(due));
                rows.add(row);
                total += due;
            }
            rows.sort(Comparator.comparing(row -> row.get("name").getAsString().toLowerCase(Locale.ROOT)));
        } else {
            List<JsonObject> payments = new ArrayList<>(stub.table("payments").values());
            payments.sort(newestFirst());
            for (JsonObject payment : payments) {
                JsonObject student = stub.table("students").get(intOf(payment, "student_id"));
                JsonObject term = stub.table("terms").get(intOf(payment, "student_academy_mapping_id"));
                if (intOf(payment, "academy_id") != academyId || student == null || term == null
                        || !matches(stub, term, batchIds, coachIds, feeIds,
                        StudentRoutes.studentDue(stub, intOf(student, "student_id"), academyId))) {
                    continue;
                }
                JsonObject row = feeRow(stub, student, term);
                row.addProperty("due_amount", String.valueOf(StudentRoutes.termDue(stub, term)));
                row.addProperty("total_fees", String.valueOf(intOf(payment, "fees")));
                row.addProperty("payment_date", text(payment, "fees_paid_date"));
                rows.add(row);
                total += intOf(payment, "fees");
            }
        }
        if (rows.isEmpty() && request.param("page") == null) {
            throw new BackendStub.ApiError(404, pending ? "No fees are due." : "No fees received yet.");
        }
        BackendStub.Paged paged = page(request, rows, FEES_PAGE_SIZE);
        JsonObject answer = new JsonObject();
        answer.add("data", paged.data);
        answer.add("page", paged.page);
        answer.addProperty(pending ? "total_due_amount" : "total_amount", String.valueOf(total));
        return answer;
    }

    /** A row of the fee lists with every key of the app's Student model (none null: the app parcels it). */
    private static JsonObject feeRow(BackendStub stub, JsonObject student, JsonObject term) {
        JsonObject row = new JsonObject();
        row.addProperty("student_id", intOf(student, "student_id"));
        row.addProperty("name", text(student, "name"));
        row.addProperty("photo", text(student, "photo"));
        row.addProperty("photo_type", "");
        row.addProperty("is_present", 0);
        row.addProperty("batch_name", term == null ? "" : String.join(", ", StudentRoutes.batchNames(stub, term)));
        row.addProperty("due_amount", "0");
        row.addProperty("birth_date", text(student, "birth_date"));
        row.addProperty("days_per_week", term == null ? "" : text(term, "days_per_week"));
        row.addProperty("fees_duration", term == null ? "" : text(term, "fees_duration"));
        row.addProperty("total_fees", term == null ? "" : String.valueOf(intOf(term, "total_fees")));
        row.addProperty("payment_date", "");
        return row;
    }

    /** Whether a student's term passes the batch, coach and fee filters (an empty list passes all). */
    private static boolean matches(BackendStub stub, JsonObject term, Set<Integer> batchIds, Set<Integer> coachIds,
                                   Set<Integer> feeIds, int due) {
        Set<Integer> batches = new LinkedHashSet<>();
        Set<Integer> coaches = new LinkedHashSet<>();
        if (term != null) {
            for (JsonElement element : term.getAsJsonArray("batches")) {
                int batchId = intOf(element.getAsJsonObject(), "batch_id");
                batches.add(batchId);
                coaches.addAll(StudentRoutes.batchCoaches(stub, batchId, intOf(element.getAsJsonObject(), "group_id")));
            }
        }
        boolean feeOk = feeIds.isEmpty() || (feeIds.contains(Integer.parseInt(StudentRoutes.FEES_DUE)) && due > 0)
                || (feeIds.contains(Integer.parseInt(StudentRoutes.NO_DUES)) && due == 0);
        return (batchIds.isEmpty() || !disjoint(batchIds, batches)) && (coachIds.isEmpty() || !disjoint(coachIds, coaches))
                && feeOk;
    }

    /**
     * Collects a payment from the fee form: fees (a whole amount, at most the student's due), mode_of_payment,
     * fees_paid_date, note, received by payment_receiver_id (or the signed-in user). It pays the oldest terms'
     * dues first, one payment row per term it touches. Answers {"student_id", "due_amount", "message"}.
     */
    private static Object addPayment(BackendStub stub, BackendStub.Request request) throws BackendStub.ApiError {
        signedIn(request);
        int studentId = intParam(request, "student_id");
        int academyId = intParam(request, "academy_id");
        JsonObject student = stub.table("students").get(studentId);
        List<JsonObject> terms = StudentRoutes.terms(stub, studentId, academyId);
        if (student == null || terms.isEmpty()) {
            throw new BackendStub.ApiError(404, "This student is not in this academy.");
        }
        int mappingId = parseInt(request.param("student_academy_mapping_id"), -1);
        if (mappingId > 0 && terms.stream().noneMatch(term -> intOf(term, "student_academy_mapping_id") == mappingId)) {
            throw new BackendStub.ApiError(400, "This term is not the student's.");
        }
        if (intOf(student, "is_active") != 1) {
            throw new BackendStub.ApiError(400, "This student is inactive.");
        }
        String amount = request.param("fees") == null ? "" : request.param("fees").trim();
        if (!amount.matches("[0-9]+") || Integer.parseInt(amount) <= 0) {
            throw new BackendStub.ApiError(400, "Please enter the amount received.");
        }
        int fees = Integer.parseInt(amount);
        String mode = request.param("mode_of_payment") == null ? "" : request.param("mode_of_payment").trim();
        if (mode.isEmpty()) {
            throw new BackendStub.ApiError(400, "Please choose the payment mode.");
        }
        int due = StudentRoutes.studentDue(stub, studentId, academyId);
        if (fees > due) {
            throw new BackendStub.ApiError(400, "The amount is more than the due of " + due + ".");
        }
        String paidOn = day(request.param("fees_paid_date"));
        if (paidOn == null) {
            paidOn = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        }
        int receiverId = parseInt(request.param("payment_receiver_id"), request.userId);
        JsonObject receiver = stub.table("users").get(receiverId);
        int left = fees;
        for (JsonObject term : terms) {
            int part = Math.min(left, StudentRoutes.termDue(stub, term));
            if (part <= 0) {
                continue;
            }
            JsonObject payment = new JsonObject();
            payment.addProperty("academy_id", academyId);
            payment.addProperty("student_id", studentId);
            payment.addProperty("student_academy_mapping_id", intOf(term, "student_academy_mapping_id"));
            payment.addProperty("fees", part);
            payment.addProperty("mode_of_payment", mode);
            payment.addProperty("payment_receiver_id", receiverId);
            payment.addProperty("payment_receiver_name", receiver == null ? "" : text(receiver, "name"));
            payment.addProperty("fees_paid_date", paidOn + "T00:00:00");
            payment.addProperty("note", request.param("note") == null ? "" : request.param("note").trim());
            stub.insert("payments", "student_payment_id", payment);
            left -= part;
        }
        JsonObject data = new JsonObject();
        data.addProperty("student_id", studentId);
        data.addProperty("due_amount", due - fees);
        data.addProperty("message", "Payment of " + fees + " received.");
        return data;
    }

    /**
     * The student's payments in the academy (newest first), the due of each term, and the due of the ongoing
     * term(s) and of the ended ones.
     */
    private static Object paymentHistory(BackendStub stub, BackendStub.Request request) throws BackendStub.ApiError {
        signedIn(request);
        int studentId = intParam(request, "student_id");
        int academyId = intParam(request, "academy_id");
        List<JsonObject> terms = StudentRoutes.terms(stub, studentId, academyId);
        if (stub.table("students").get(studentId) == null || terms.isEmpty()) {
            throw new BackendStub.ApiError(404, "This student is not in this academy.");
        }
        List<JsonObject> payments = new ArrayList<>();
        for (JsonObject payment : stub.table("payments").values()) {
            if (intOf(payment, "student_id") == studentId && intOf(payment, "academy_id") == academyId) {
                payments.add(payment);
            }
        }
        payments.sort(newestFirst());
        JsonArray history = new JsonArray();
        payments.forEach(payment -> history.add(payment.deepCopy()));
        JsonArray dues = new JsonArray();
        int currentDue = 0, previousDue = 0;
        for (JsonObject term : terms) {
            int due = StudentRoutes.termDue(stub, term);
            JsonObject item = new JsonObject();
            item.addProperty("student_academy_mapping_id", intOf(term, "student_academy_mapping_id"));
            item.addProperty("total_fees", intOf(term, "total_fees"));
            item.addProperty("is_full_payment_process", due == 0 ? 1 : 0);
            item.addProperty("is_term_end", intOf(term, "is_term_end"));
            item.addProperty("due_amount", due);
            dues.add(item);
            if (intOf(term, "is_term_end") == 1) {
                previousDue += due;
            } else {
                currentDue += due;
            }
        }
        JsonObject data = new JsonObject();
        data.add("history", history);
        data.add("dues", dues);
        data.addProperty("current_term_due", currentDue);
        data.addProperty("previous_term_due", previousDue);
        return data;
    }

    /**
     * Stores the attendance of one day: the body is an array of {academy_id, student_id | coach_id,
     * attendance_date ("yyyy-MM-dd..."; only the calendar date counts), is_present, batch_id?}. A person's
     * earlier attendance for the same batch and day is replaced. Answers {"message"}.
     */
    private static Object saveAttendance(BackendStub stub, BackendStub.Request request, String who) throws BackendStub.ApiError {
        signedIn(request);
        JsonElement body;
        try {
            body = JsonParser.parseString(new String(request.raw, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            body = null;
        }
        if (body == null || !body.isJsonArray() || body.getAsJsonArray().size() == 0) {
            throw new BackendStub.ApiError(400, "There is no one to mark.");
        }
        String idKey = who + "_id";
        Map<Integer, JsonObject> table = stub.table(who + "_attendance");
        List<JsonObject> entries = new ArrayList<>();
        for (JsonElement element : body.getAsJsonArray()) {
            JsonObject entry = element.getAsJsonObject();
            String date = day(text(entry, "attendance_date"));
            if (date == null) {
                throw new BackendStub.ApiError(400, "Please pick a valid date.");
            }
            if (stub.table(who.equals("coach") ? "coaches" : "students").get(intOf(entry, idKey)) == null) {
                throw new BackendStub.ApiError(404, "This " + who + " could not be found.");
            }
            entry.addProperty("attendance_date", date);
            entries.add(entry);
        }
        int present = 0;
        for (JsonObject entry : entries) {
            int batchId = Math.max(-1, intOf(entry, "batch_id"));
            JsonObject row = null;
            for (JsonObject old : table.values()) {
                if (intOf(old, idKey) == intOf(entry, idKey) && intOf(old, "batch_id") == batchId
                        && intOf(old, "academy_id") == intOf(entry, "academy_id")
                        && text(old, "attendance_date").equals(text(entry, "attendance_date"))) {
                    row = old;
                }
            }
            if (row == null) {
                row = new JsonObject();
                row.addProperty("academy_id", intOf(entry, "academy_id"));
                row.addProperty(idKey, intOf(entry, idKey));
                row.addProperty("batch_id", batchId);
                row.addProperty("attendance_date", text(entry, "attendance_date"));
                stub.insert(who + "_attendance", who + "_attendance_id", row);
            }
            row.addProperty("is_present", intOf(entry, "is_present") == 1 ? 1 : 0);
            present += intOf(entry, "is_present") == 1 ? 1 : 0;
        }
        JsonObject data = new JsonObject();
        data.addProperty("message", "Attendance saved: " + present + " of " + entries.size() + " present.");
        return data;
    }

    /**
     * The coaches of a batch (its own and its groups'), by name, each with is_present for the date
     * ("yyyy-MM-dd"; "-1" for none) and the status of its row ("" for none). group_ids keeps the coaches of those groups, coach_ids those coaches.
     */
    private static Object coachesList(BackendStub stub, BackendStub.Request request) throws BackendStub.ApiError {
        signedIn(request);
        int batchId = intParam(request, "batch_id");
        JsonObject batch = stub.table("batches").get(batchId);
        if (batch == null || !alive(batch)) {
            throw new BackendStub.ApiError(404, "This batch could not be found.");
        }
        Set<Integer> groupIds = ids(request.param("group_ids"));
        Set<Integer> coachIds = new LinkedHashSet<>();
        if (groupIds.isEmpty()) {
            coachIds.addAll(StudentRoutes.batchCoaches(stub, batchId, 0));
        }
        for (Map.Entry<Integer, JsonObject> group : stub.table("groups").entrySet()) {
            if (intOf(group.getValue(), "batch_id") == batchId && groupIds.contains(group.getKey())) {
                coachIds.addAll(coachIds(group.getValue()));
            }
        }
        Set<Integer> wanted = ids(request.param("coach_ids"));
        if (!wanted.isEmpty()) {
            coachIds.retainAll(wanted);
        }
        String date = day(request.param("date"));
        List<JsonObject> rows = new ArrayList<>();
        for (int coachId : coachIds) {
            JsonObject coach = stub.table("coaches").get(coachId);
            if (coach == null || !alive(coach)) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("coach_mapping_id", coach.has("coach_mapping_id") ? intOf(coach, "coach_mapping_id") : coachId);
            row.addProperty("academy_id", intOf(batch, "academy_id"));
            row.addProperty("coach_id", coachId);
            for (String key : Arrays.asList("name", "photo", "photo_type", "joining_date", "mobile", "country_code", "status")) {
                row.addProperty(key, text(coach, key));
            }
            row.addProperty("is_present", date == null ? 0 : present(stub, "coach", coachId, batchId, date));
            rows.add(row);
        }
        if (rows.isEmpty() && request.param("page") == null) {
            throw new BackendStub.ApiError(404, "No coaches in this batch.");
        }
        rows.sort(Comparator.comparing(row -> row.get("name").getAsString().toLowerCase(Locale.ROOT)));
        return page(request, rows, 300);
    }

    /**
     * A student's or coach's attendance in the academy from from_date to to_date ("yyyy-MM-dd", both
     * included), newest first: attendance_date ("dd/MM/yyyy"), day_name, batch_name, is_present.
     */
    private static Object report(BackendStub stub, BackendStub.Request request, String who) throws BackendStub.ApiError {
        signedIn(request);
        int academyId = intParam(request, "academy_id");
        int personId = intParam(request, who + "_id");
        String from = day(request.param("from_date"));
        String to = day(request.param("to_date"));
        if (from == null || to == null) {
            throw new BackendStub.ApiError(400, "Please pick the start and end dates.");
        }
        if (from.compareTo(to) > 0) {
            throw new BackendStub.ApiError(400, "The end date can't be before the start date.");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : stub.table(who + "_attendance").values()) {
            String date = text(row, "attendance_date");
            if (intOf(row, who + "_id") == personId && intOf(row, "academy_id") == academyId
                    && date.compareTo(from) >= 0 && date.compareTo(to) <= 0) {
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparing((JsonObject row) -> text(row, "attendance_date")).reversed());
        JsonArray data = new JsonArray();
        for (JsonObject row : rows) {
            JsonObject batch = stub.table("batches").get(intOf(row, "batch_id"));
            JsonObject coach = who.equals("coach") ? stub.table("coaches").get(personId) : null;
            Date date = parse(text(row, "attendance_date"));
            JsonObject item = new JsonObject();
            item.addProperty("attendance_date", new SimpleDateFormat("dd/MM/yyyy").format(date));
            item.addProperty("day_name", new SimpleDateFormat("EEEE", Locale.ENGLISH).format(date));
            item.addProperty("batch_name", batch == null ? "" : batchName(batch));
            item.addProperty("batch_id", intOf(row, "batch_id"));
            item.addProperty("coach_id", coach == null ? -1 : personId);
            item.addProperty("coach_name", coach == null ? "" : text(coach, "name"));
            item.addProperty("is_present", intOf(row, "is_present"));
            data.add(item);
        }
        return data;
    }

    /** Whether the person was marked present in the batch on the day ("yyyy-MM-dd"): 1 or 0. */
    static int present(BackendStub stub, String who, int personId, int batchId, String date) {
        for (JsonObject row : stub.table(who + "_attendance").values()) {
            if (intOf(row, who + "_id") == personId && intOf(row, "batch_id") == batchId
                    && text(row, "attendance_date").equals(date)) {
                return intOf(row, "is_present") == 1 ? 1 : 0;
            }
        }
        return 0;
    }

    /** One page of rows (page from 1, page_size) with the paging the app reads; next_page 0 is the last. */
    private static BackendStub.Paged page(BackendStub.Request request, List<JsonObject> rows, int pageSize) {
        long page = Math.max(1, parseInt(request.param("page"), 1));
        int size = Math.max(1, parseInt(request.param("page_size"), pageSize));
        long datetime = request.param("datetime") == null ? System.currentTimeMillis() : Long.parseLong(request.param("datetime"));
        int from = (int) Math.min(rows.size(), (page - 1) * size);
        int to = Math.min(rows.size(), from + size);
        JsonArray data = new JsonArray();
        rows.subList(from, to).forEach(data::add);
        return new BackendStub.Paged(data, to < rows.size() ? page + 1 : 0, datetime);
    }

    private static Comparator<JsonObject> newestFirst() {
        return Comparator.comparing((JsonObject payment) -> text(payment, "fees_paid_date"))
                .thenComparing(payment -> intOf(payment, "student_payment_id")).reversed();
    }

    /** The calendar date of an app date ("2024-01-05", "2024-01-05T00:00:00+0530") as "2024-01-05"; null if none. */
    private static String day(String date) {
        if (date == null || date.trim().length() < 10 || parse(date.trim().substring(0, 10)) == null) {
            return null;
        }
        return date.trim().substring(0, 10);
    }

    private static Date parse(String day) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setLenient(false);
        try {
            return format.parse(day);
        } catch (ParseException e) {
            return null;
        }
    }
}
