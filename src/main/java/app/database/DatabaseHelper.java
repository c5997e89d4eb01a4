/*
 * Opens the cricacademy.db SQLite database at schema version 32 and builds its tables from a JSON
 * definition read through TableDefinition. onCreate runs one CREATE TABLE IF NOT EXISTS statement
 * per defined table. onUpgrade, which onDowngrade also calls, stores 0 under sync_date_time, drops
 * every defined table except tbl_AppPreference and then calls onCreate. A version change therefore
 * rebuilds all other tables empty.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.norvirex.academy.R;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

import com.orhanobut.logger.Logger;

public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String TAG = DatabaseHelper.class.getSimpleName();
    public TableDefinition tableDefinition;
    public SQLiteDatabase database;

    public DatabaseHelper(Context context) throws IOException, JSONException {
        // Changing this version number is what triggers onUpgrade or onDowngrade on the next open.
        super(context, "cricacademy.db", null, 32);
        if (context != null)
            tableDefinition = new TableDefinition(context.getResources(), R.raw.table_definition);
    }

    /**
     * Takes the database as a parameter so it can run inside onUpgrade, where asking this helper
     * for a writable database would recurse. CONFLICT_REPLACE replaces a row that clashes on a
     * unique constraint. The list holds one row id, which is -1 when the insert fails, or stays
     * empty when an SQLiteException is thrown.
     */
    public ArrayList<Integer> insertPreference(SQLiteDatabase db, String key, Long value) {
        ContentValues cv = new ContentValues();
        cv.put("key", key);
        cv.put("value", value);
        ArrayList<Integer> result = new ArrayList<>();
        try {
            db.beginTransaction();
            long rowID = db.insertWithOnConflict("tbl_AppPreference", "", cv, SQLiteDatabase.CONFLICT_REPLACE);
            Logger.d("SERVER DATE TIME ID " + rowID);
            result.add((int) rowID);
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            //Error in between database transaction
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return result;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        database = db;
        Logger.d(TAG + " " + "creating database...");
        try {
            String[] queriesCreateTables = tableDefinition.getCreateTableQueries();
            for (String query : queriesCreateTables) {
                Logger.d(TAG + " " + "executing query:\n" + query);
                db.execSQL(query);
            }
            Logger.d(TAG + " " + "database created...");
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade is handled exactly like an upgrade: the tables are dropped and recreated.
        onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.d("onUpgrade oldVersion " + oldVersion + " newVersion " + newVersion);
        Logger.d(TAG + " upgrading database");
        try {
            insertPreference(db, "sync_date_time", 0L);
            String[] queriesAlterTables = tableDefinition.getDropTableQueries();
            Logger.d("dropTableQueries size " + queriesAlterTables.length);
            Logger.d("dropTableQueries " + queriesAlterTables);
            for (String query : queriesAlterTables) {
                Logger.d(TAG + " dropping table:\n" + query);
                // the preference table survives upgrades
                if (!query.contains("tbl_AppPreference"))
                    db.execSQL(query);
            }
            Logger.d(TAG + " tables are dropped...");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even when dropping failed. The IF NOT EXISTS form leaves tables that still exist,
        // including tbl_AppPreference, untouched.
        onCreate(db);
    }

}
