/*
 * Provides the app's table-specific reads and writes on top of DatabaseHelper: deleting rows,
 * looking up city and country ids, loading countries and video analyses, bulk inserts, updates and
 * adding a video analysis row. Each database method stores its handle from the helper in the
 * shared database field. Most wrap their work in a transaction that commits only when no
 * SQLiteException is thrown. A failure is printed and turned into a default result: 0, -1, null,
 * or an empty or partial list, depending on the method.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.norvirex.academy.NorviRex;
import com.norvirex.academy.model.Country;
import com.norvirex.academy.model.User;
import com.norvirex.academy.model.VideoAnalysisModelKt;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

import app.common.AppUtils;

import com.orhanobut.logger.Logger;

public class DatabaseManager {
    public DatabaseHelper helper;
    /**
     * Reassigned by every call, so it only holds the handle of the most recent one.
     */
    public SQLiteDatabase database;

    public DatabaseManager(Context context) throws IOException, JSONException {
        helper = new DatabaseHelper(context);
    }

    public void deleteTable(String tableName){
        database = helper.getWritableDatabase();
        try {
            database.beginTransaction();
            // Passing "1" as the where clause removes every row and makes delete return how many
            // were removed, which is logged.
            Logger.d("tableName record deleted " + database.delete(tableName, "1", null));
            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    public void deleteUsersExcept(User user) {
        database = helper.getWritableDatabase();
        try {
            database.beginTransaction();
            // With a null user nothing is deleted, but the empty transaction still commits.
            // Otherwise every row whose pk_userID differs from this user's id is removed.
            if (user != null) {
                Logger.d("DELETE USERS " + database.delete("tbl_UserMaster",
                        "pk_userID NOT IN (" + user.getUserId() + ")", null));
            }

            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    public int getCityId(String cityName) {

        int cityId = 0;
        database = helper.getWritableDatabase();
        try {
            database.beginTransaction();
            // LIKE with no wildcard compares ASCII text without regard to case, so "abc" finds
            // "ABC", and a % or _ in cityName acts as a pattern. String.valueOf turns a null name
            // into the text "null". Only the first matching row is read, and 0 is returned when
            // none match.
            Cursor cursor = database.query(false, "tbl_CityMaster", null, "cityName Like ?", new String[]{String.valueOf(cityName)}, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                cityId = cursor.getInt(cursor.getColumnIndex("pk_cityID"));
                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }
            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            //Error in between database transaction
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        return cityId;
    }

    public ArrayList<Country> getAllCountries() {
        database = helper.getReadableDatabase();
        ArrayList<Country> countries = new ArrayList<>();
        // Sorting by pk_countryID>1 first puts rows with id 1 or lower, where the expression is 0,
        // ahead of all others. For example, active ids 3, 1 and 2 come back as 1, then 2 and 3
        // ordered by countryName. Only rows with isActive 1 are returned, read through the
        // readable handle and without a transaction.
        Cursor cursor = database.query("tbl_CountryMaster", null, "isActive=?",
                new String[]{"1"}, null, null, "pk_countryID>1,countryName");

        if (null == cursor) {
            return countries;
        }

        while (cursor.moveToNext()) {
            Country country = new Country(cursor);
            countries.add(country);
        }
        cursor.close();
        return countries;
    }

    public int getCountryId(String countryCode) {
        // -1 marks an unknown code here, unlike the 0 that getCityId returns.
        int countryId = -1;
        database = helper.getWritableDatabase();
        try {
            database.beginTransaction();
            Cursor cursor = database.query(false, "tbl_CountryMaster", null, "countryCode==?", new String[]{String.valueOf(countryCode)}, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                countryId = cursor.getInt(cursor.getColumnIndex("pk_countryID"));
                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }
            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            //Error in between database transaction
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        return countryId;
    }

    public Country getCountryByCode(String countryCode) {
        // Stays null when no row has this code or when the query throws.
        Country country = null;
        database = helper.getWritableDatabase();
        try {
            database.beginTransaction();
            Cursor cursor = database.query(false, "tbl_CountryMaster", null, "countryCode==?", new String[]{String.valueOf(countryCode)}, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                country = new Country(cursor);
                Logger.d("length " + country.getMobileMaxLength());
                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }
            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            //Error in between database transaction
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        return country;
    }

    public ArrayList<VideoAnalysisModelKt> getPendingVideoAnalyses() {
        database = helper.getWritableDatabase();

        ArrayList<VideoAnalysisModelKt> list = new ArrayList<>();

        try {
            database.beginTransaction();
            // Matches the rows insertVideo adds with isUploaded set to 0.
            Cursor cursor = database.query(false, "tbl_VideoAnalysis", null,
                    "isUploaded=='0'", null,
                    null, null, null, null);

            // The count check comes first because the do-while reads the current row before it
            // ever calls moveToNext.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    VideoAnalysisModelKt videoAnalysisModel = new VideoAnalysisModelKt(cursor, false);
                    list.add(videoAnalysisModel);
                } while (cursor.moveToNext());

                cursor.close();
            }
            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            //Error in between database transaction
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        return list;
    }

    public VideoAnalysisModelKt getVideoAnalysis(long videoAnalysisId) {
        VideoAnalysisModelKt videoAnalysisModel = null;
        database = helper.getWritableDatabase();
        try {
            database.beginTransaction();
            // The id is a long, so building the where clause by concatenation only inserts digits
            // and an optional minus sign.
            Cursor cursor = database.query(false, "tbl_VideoAnalysis", null,
                    "pk_videoAnalysisID=='" + videoAnalysisId + "'", null, null,
                    null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                videoAnalysisModel = new VideoAnalysisModelKt(cursor, false);
                cursor.close();
            }
            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            //Error in between database transaction
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        return videoAnalysisModel;
    }

    //Bulk insert data
    public ArrayList<Integer> bulkInsert(String tableName, ContentValues[] values) {
        // An empty array returns at once without opening the database.
        if (values.length == 0) {
            return new ArrayList<>();
        }

        ArrayList<Integer> result = new ArrayList<>();
        database = helper.getWritableDatabase();
        try {
            database.beginTransaction();
            for (ContentValues item : values) {
                // CONFLICT_REPLACE deletes any row that clashes on a unique key before inserting,
                // so re-sent records overwrite stored ones. Ids are added in input order, with -1
                // for a row that could not be inserted.
                long rowId = database.insertWithOnConflict(tableName, "", item, SQLiteDatabase.CONFLICT_REPLACE);
                result.add((int) rowId);
            }
            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            //Error in between database transaction
            e.printStackTrace();
        } finally {
            // After an SQLiteException the transaction rolls back here, but the ids gathered
            // before it are still returned.
            database.endTransaction();
        }
        return result;
    }

    //update data
    public Integer update(String tableName, ContentValues values, String where, String[] whereArgs) {

        if (values == null) {
            return 0;
        }
        int updated = 0;
        database = helper.getWritableDatabase();
        try {
            database.beginTransaction();
            updated = database.updateWithOnConflict(tableName, values, where, whereArgs, SQLiteDatabase.CONFLICT_REPLACE);
            Logger.d("Updated records " + updated);
            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            //Error in between database transaction
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        return updated;
    }

    public DatabaseHelper getOpenHelper() {
        return helper;
    }

    /**
     * Adds a video analysis row before its recording exists and returns the new row id, or -1 when
     * the insert fails. The file fields are filled in once the recording is saved.
     */
    public long insertVideo(String displayName, String videoPath, int batchId, String studentIds, int academyId) {
        long rowId = -1;
        database = helper.getWritableDatabase();
        try {
            database.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("videoDisplayName", displayName);
            values.put("videoPath", videoPath);
            // The thumbnail path starts out empty.
            values.put("videoThumbPath", "");
            values.put("fk_batchID", batchId);
            values.put("studentIDs", studentIds);
            values.put("fk_academyID", academyId);
            // When getUser returns null, the creator id is stored as 0.
            User user = NorviRex.getApp().getUser();
            values.put("fk_createdBy", user == null ? 0 : user.getUserId());
            values.put("isUploaded", 0);
            values.put("createdDate", AppUtils.getIsoTimestamp());
            values.put("modifiedDate", AppUtils.getIsoTimestamp());
            // insert returns -1 on failure instead of throwing, which leaves rowId at -1 as well.
            rowId = database.insert("tbl_VideoAnalysis", null, values);
            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        return rowId;
    }

    public VideoAnalysisModelKt getVideoById(int videoAnalysisId) {
        // The int id widens to long and is looked up through getVideoAnalysis.
        return getVideoAnalysis(videoAnalysisId);
    }
}
