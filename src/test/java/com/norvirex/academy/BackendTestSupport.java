/*
 * Shared helpers for the Robolectric tests. startBackend clears FileProvider's cache and starts
 * BackendStub on BASE_URL's port; signIn adds a user there and stores it in app state. Tests then
 * seed data through the app's API client (data) or straight into the stub's tables by reflection
 * (insert, table). The waits pump the main looper instead of only sleeping, because Retrofit posts
 * its callbacks there. The other helpers find texts in view trees, send synthetic taps, answer
 * dialogs and pickers, and make pictures and contact rows.
 */
package com.norvirex.academy;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norvirex.academy.api.response.BaseResponse;
import com.norvirex.academy.model.Academy;
import com.norvirex.academy.model.Country;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URI;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.showcase.ShowcaseView;
import retrofit2.Call;
import retrofit2.Response;
import stub.backend.BackendStub;

/** Starts the backend stand-in on the port of BuildConfig.BASE_URL, where the app's client calls it; and the helpers the tests share. */
public final class BackendTestSupport {
    private BackendTestSupport() {
    }

    /**
     * Must run at the start of every test, before any screen or API call.
     */
    public static BackendStub startBackend() throws Exception {
        // androidx FileProvider keeps each authority's folders in a static cache, which would outlive the test whose
        // files folder it saw: every test starts with it empty.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is private, so it is opened by reflection. The clear at the next line affects all
        // authorities.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // The port comes from BASE_URL, so the client's requests reach this BackendStub. start
        // returns the stub itself, which lets the call chain.
        return new BackendStub(URI.create(BuildConfig.BASE_URL).getPort()).start();
    }

    /** Adds a user to the stand-in and stores it as the app's signed-in user, as sign-in does. */
    public static String signIn(BackendStub backend, String name, String mobile) {
        // addUser returns the access token. The country code is always "+91", both here and in the
        // stored user.
        String token = backend.addUser(name, mobile, "+91");
        JsonObject user = new JsonObject();
        user.addProperty("user_id", backend.userId(token));
        user.addProperty("name", name);
        user.addProperty("mobile", mobile);
        user.addProperty("country_code", "+91");
        user.addProperty("access_token", token);
        // The stored object carries the same fields a sign-in reply does, so later calls can read
        // the user id and token from it.
        NorviRex.getInstance().setUser(user);
        return token;
    }

    /** Runs the main looper (where Retrofit delivers callbacks) until the condition holds, for 10 s at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time, because replies come from real network threads.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // idle() runs only tasks already due and does not advance the looper clock. Delayed
            // posts need idle(millis).
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more pass runs callbacks queued during the last sleep. waitFor never fails by
        // itself: on timeout it simply returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (10 s at most), and fails if it never does. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        waitFor(condition);
        // The condition is checked again, so a timeout becomes a test failure here.
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    public static void idle(long millis) {
        // Advances the looper clock by millis and runs every task due within that window,
        // including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the screen lay out (one frame). */
    public static void settle() {
        // 50 ms of looper time is enough for posted layout and click work on these screens.
        idle(50);
    }

    /** The screen the activity starts for a result, once it has. */
    public static ShadowActivity.IntentForResult waitForStart(Activity activity) throws InterruptedException {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // getNextStartedActivityForResult removes the intent from the queue. The array keeps it
        // once taken, and the short-circuit stops later polls from overwriting it with null.
        waitFor(() -> started[0] != null || (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        assertNotNull(started[0]);
        return started[0];
    }

    /** Picks the contact (number, name) with the form's contact button. */
    public static void pickContact(Activity form, String number, String name) throws InterruptedException {
        // The row's _ID "8" matches the id appended to the result URI below, so a query for that
        // URI finds this row.
        MatrixCursor phone = new MatrixCursor(new String[]{Phone.NUMBER, Phone.DISPLAY_NAME, Phone._ID});
        phone.addRow(new Object[]{number, name, "8"});
        // Replaces the contacts authority for this test, so the form's lookup gets these rows.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new RowsProvider(phone));
        form.findViewById(R.id.ivPickContact).performClick();
        ShadowActivity.IntentForResult pick = waitForStart(form);
        // Delivers the picked contact to the form's onActivityResult, as if a contact picker had
        // returned.
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(Phone.CONTENT_URI, "8")));
        // Gives the form 300 ms of looper time to query the contact and fill its fields.
        idle(300);
    }

    /** A contacts provider that answers every query with the given rows. */
    static class RowsProvider extends ContentProvider {
        /**
         * The same cursor object is returned by every query, so its position carries over between
         * queries.
         */
        private final Cursor rows;

        RowsProvider(Cursor rows) {
            this.rows = rows;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // URI, projection, selection and sort order are all ignored.
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return Phone.CONTENT_ITEM_TYPE;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes do nothing: inserts return null and updates or deletes report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    // ---- setup of the stand-in and the app

    /** The data of a call of the app's client to the stand-in, which must succeed. */
    public static JsonElement data(Call<JsonObject> call) throws IOException {
        // execute() runs the request at once on the calling thread, without the looper.
        JsonObject body = call.execute().body();
        // The assertion message is the whole reply body, so a failed status shows what the stub
        // answered.
        assertTrue(String.valueOf(body), body.get("status").getAsBoolean());
        // Returns only the reply's data element.
        return BaseResponse.fromJson(body).getData();
    }

    /** Adds a row to a table of the stand-in directly (setup past its API); returns the row's id. */
    public static int insert(BackendStub backend, String table, String idKey, JsonObject row) throws Exception {
        // insert is private in BackendStub, so it is found by its signature (table, idKey, row)
        // and opened.
        Method insert = BackendStub.class.getDeclaredMethod("insert", String.class, String.class, JsonObject.class);
        insert.setAccessible(true);
        // The reflective result is a boxed Integer, unboxed by the cast.
        return (int) insert.invoke(backend, table, idKey, row);
    }

    /** The rows of a table of the stand-in, by id (to read what a call stored, or to set up past its API). */
    @SuppressWarnings("unchecked")
    public static Map<Integer, JsonObject> table(BackendStub backend, String name) throws Exception {
        Field tables = BackendStub.class.getDeclaredField("tables");
        tables.setAccessible(true);
        // This is the stub's own map, not a copy, so reads reflect later API calls.
        Map<String, Map<Integer, JsonObject>> all = (Map<String, Map<Integer, JsonObject>>) tables.get(backend);
        // An unknown table is created empty and registered in the stub, so rows put into the
        // returned map become stub data.
        return all.computeIfAbsent(name, key -> new LinkedHashMap<>());
    }

    /** The signed-in user's academy "Sunrise Cricket Academy", added to the stand-in. */
    public static Academy addAcademy(BackendStub backend, String token) throws Exception {
        JsonObject row = new JsonObject();
        // The user id ties the academy to the signed-in user's token.
        row.addProperty("user_id", backend.userId(token));
        row.addProperty("name", "Sunrise Cricket Academy");
        row.addProperty("address", "MG Road");
        Academy academy = new Academy();
        // Only the id and name are set on the model. Screens that need more read it from the stub.
        academy.setAcademyId(insert(backend, "academies", "academy_id", row));
        academy.setName("Sunrise Cricket Academy");
        return academy;
    }

    /** A batch of the academy (no coaches), added to the stand-in; returns its id. */
    public static int addBatch(BackendStub backend, Academy academy, String name) throws Exception {
        JsonObject row = new JsonObject();
        row.addProperty("academy_id", academy.getAcademyId());
        row.addProperty("name", name);
        row.addProperty("from_timing", "06:00:00");
        row.addProperty("to_timing", "07:30:00");
        // coach_ids is an empty array, so the batch has no coaches.
        row.add("coach_ids", new JsonArray());
        return insert(backend, "batches", "batch_id", row);
    }

    /** A student of the academy in one batch (groupId -1: none), as the student form sends it. */
    public static JsonObject studentBody(Academy academy, String name, String mobile, int batchId, int groupId, int fees) {
        JsonObject body = new JsonObject();
        body.addProperty("academy_id", academy.getAcademyId());
        body.addProperty("name", name);
        body.addProperty("student_country_code", "+91");
        body.addProperty("student_mobile", mobile);
        // total_fees is sent as a string; for example, 1000 becomes "1000".
        body.addProperty("total_fees", String.valueOf(fees));
        body.addProperty("birth_date", "2012-05-01");
        body.addProperty("fees_duration", "Monthly");
        body.addProperty("start_date", "2024-01-05T00:00:00+0530");
        // An empty end_date means no end date.
        body.addProperty("end_date", "");
        body.addProperty("days_per_week", "3");
        JsonArray batches = new JsonArray();
        JsonObject batch = new JsonObject();
        batch.addProperty("batch_id", batchId);
        batch.addProperty("group_id", groupId);
        batches.add(batch);
        body.add("batches", batches);
        return body;
    }

    /** The countries as the splash screen stores them; the city list is asked for by the user's country. */
    public static void loadCountries() throws Exception {
        // Runs synchronously with the fixed device id "device-1", the same one all the tests use.
        Response<JsonObject> response = NorviRex.apiClient.metadataCountry("device-1").execute();
        JsonArray data = BaseResponse.fromJson(response.body()).getData().getAsJsonArray();
        ContentValues[] rows = new ContentValues[data.size()];
        for (int i = 0; i < rows.length; i++) {
            // Each element is turned back into text and parsed as org.json's JSONObject, because
            // that is what Country's constructor takes.
            rows[i] = new Country(new JSONObject(data.get(i).toString())).getContentValue();
        }
        // Writes the rows into the app's local tbl_CountryMaster, which the screens read later.
        NorviRex.database.bulkInsert("tbl_CountryMaster", rows);
    }

    // ---- views

    public static String textOf(Activity activity, int id) {
        // The view must be a TextView. Another view type throws ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void setText(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    /** The shown view whose text is exactly the given one, or null. */
    public static View find(View view, String text) {
        // A hidden view hides its whole subtree, so nothing below it is searched.
        if (!view.isShown()) {
            return null;
        }
        // The search is depth-first in child order and returns the first exact match.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether a shown text view in the view (a window's decor view, say) has this text. */
    public static boolean shows(View view, String text) {
        // contentEquals compares the characters of the CharSequence, so styled text still matches
        // its plain string.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String toastText() {
        // This reads the toast's custom layout by R.id.toast_text, so it works only for toasts
        // built with that layout.
        View view = ShadowToast.getLatestToast().getView();
        return ((TextView) view.findViewById(R.id.toast_text)).getText().toString();
    }

    /** The guide on the screen, or null. */
    public static ShowcaseView showcase(Activity activity) {
        // Only direct children of the decor view are checked, because the guide is attached there.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof ShowcaseView) {
                return (ShowcaseView) decor.getChildAt(i);
            }
        }
        return null;
    }

    /** The centre of the view in the list's coordinates, where a finger touches it. */
    public static float[] center(RecyclerView list, View target) {
        int[] origin = new int[2];
        int[] at = new int[2];
        list.getLocationInWindow(origin);
        target.getLocationInWindow(at);
        // The list's window position is subtracted from the target's, then half the target's size
        // is added. Example: list at (0,100) and target at (20,300), 200 by 80 px, gives (120,
        // 240).
        return new float[]{at[0] - origin[0] + target.getWidth() / 2f, at[1] - origin[1] + target.getHeight() / 2f};
    }

    /** Scrolls to a row and taps it (childId 0) or a view of the row, as a finger on the list would. */
    public static void tap(RecyclerView list, int position, int childId) {
        // The row must be attached before its holder can be found. The idle lets the scroll lay it
        // out; an unlaid row gives a null holder.
        list.scrollToPosition(position);
        idle(50);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // childId 0 means the row itself is tapped.
        tap(list, childId == 0 ? row : row.findViewById(childId));
    }

    /** A finger tap on the view, sent to the list as the touch screen would. */
    public static void tap(RecyclerView list, View target) {
        float[] at = center(list, target);
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point, 30 ms apart, is well under the long-press timeout, so the
        // list sees a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, at[0], at[1], 0));
        // The click is posted after ACTION_UP, so this idle runs it.
        idle(50);
    }

    /** Taps the positive button (Delete, YES) of the confirmation dialog. */
    public static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(50);
    }

    /** A picture of one colour. */
    public static Bitmap picture(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** A photo (a JPEG file of one colour), as a gallery or camera hands one back. */
    public static File photo(Context context, int width, int height) throws IOException {
        // nanoTime in the file name keeps each photo in a new file.
        File file = new File(context.getCacheDir(), "picture-" + System.nanoTime() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // The JPEG is written at quality 90 in a single colour.
            picture(width, height, Color.rgb(30, 120, 200)).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Opens the date picker of a date field and sets the date. */
    public static void pickDate(View field, int year, int month, int day) {
        field.performClick();
        idle(100);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, as DatePicker uses it.
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    /** Opens the date picker of a date field and picks the day (dd/MM/yyyy). */
    public static void pickDate(View field, String day) {
        String[] parts = day.split("/");
        // Example: "05/01/2024" becomes pickDate(field, 2024, 0, 5), with January as 0.
        pickDate(field, Integer.parseInt(parts[2]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[0]));
    }
}
