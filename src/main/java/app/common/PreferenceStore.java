package app.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.norvirex.academy.NorviRex;

import app.database.DatabaseHelper;

import java.io.IOException;
import java.util.WeakHashMap;

import org.json.JSONException;

/**
 * Key-value preferences stored in the tbl_AppPreference table.
 */
public class PreferenceStore {

    public SQLiteDatabase database;
    public DatabaseHelper helper;

    static {
        new WeakHashMap<>();
    }

    public PreferenceStore(Context context) throws IOException, JSONException {
        this.helper = new DatabaseHelper(context);
    }

    /**
     * Each call builds a new instance. Returns null if the constructor throws IOException or
     * JSONException, so callers must handle null.
     */
    public static PreferenceStore getInstance(Context context) {
        PreferenceStore instance = null;
        try {
            instance = new PreferenceStore(context);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return instance;
    }

    public void clearAll() {

        // The delete runs in a transaction. On SQLiteException, endTransaction runs without
        // setTransactionSuccessful, so the delete is rolled back and the rows stay.
        this.database = helper.getWritableDatabase();
        try {
            database.beginTransaction();
            String q = "DELETE FROM tbl_AppPreference";
            this.database.execSQL(q);
            database.setTransactionSuccessful();

        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * An empty string (missing key or failed query) gives defVal, and "0" gives false. Any other
     * stored text, "1" or "false" alike, gives true.
     */
    public boolean getBoolean(String key, boolean defVal) {
        String value = (String) query(key);
        if (value.equalsIgnoreCase("")) {
            return defVal;
        } else if (value.equalsIgnoreCase("0")) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * colName is matched against the key column, and only the first matching row is read. Returns
     * "" when no row matches or any exception occurs, and null only when the stored value is NULL.
     */
    public Object query(String colName) {
        Cursor cursor = null;
        String result = "";
        try {
            this.database = helper.getWritableDatabase();
            try {
                database.beginTransaction();
                String q = "SELECT *  FROM tbl_AppPreference WHERE key=?";
                cursor = this.database.rawQuery(q, new String[]{String.valueOf(colName)});
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    result = cursor.getString(cursor.getColumnIndex("value"));
                }
                cursor.close();
                database.setTransactionSuccessful();
            } catch (SQLiteException e) {
                e.printStackTrace();
            } finally {
                database.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Retrieves a String value from the preferences. If the preference does
     * not exist, it returns an empty string.
     *
     * @param key The name of the preference to retrieve.
     * @return Returns the preference value if it exists, or an empty string.
     */
    public String getString(String key) {
        return (String) query(key);
    }

    /**
     * A value of any other type is not put, so only the key is written. Writes go through
     * NorviRex.database, while reads and deletes use helper.
     */
    public void putValue(String key, Object val) {
        ContentValues data = new ContentValues();
        data.put("key", key);

        if (val instanceof Boolean) {
            data.put("value", (Boolean) val);
        } else if (val instanceof String) {
            data.put("value", (String) val);
        } else if (val instanceof Long) {
            data.put("value", (Long) val);
        } else if (val instanceof Integer) {
            data.put("value", (Integer) val);
        } else if (val instanceof Double) {
            data.put("value", (Double) val);
        }
        // The result is discarded; this is called before the static NorviRex.database is used.
        NorviRex.getInstance();
        NorviRex.database.bulkInsert("tbl_AppPreference", new ContentValues[]{data});
    }

    public void putString(String key, String val) {
        putValue(key, val);
    }

    /**
     * Store a boolean primitive in the preferences.
     */
    public void putBoolean(String key, boolean val) {
        putValue(key, val);
    }

    public void remove(String key) {

        this.database = helper.getWritableDatabase();
        try {
            database.beginTransaction();
            // Removes every row with this key, and the removal is rolled back on SQLiteException.
            this.database.delete("tbl_AppPreference", "key==?", new String[]{String.valueOf(key)});
            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }
}
