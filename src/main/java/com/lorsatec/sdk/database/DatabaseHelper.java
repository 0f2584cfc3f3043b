/*
 * Keeps the camera list in one SQLite table with two styles of access. The static insert, update
 * and delete each open their own helper, do one write and close it in finally. The instance
 * queries use this helper's readable database and return or read cursors. Every per-device query
 * goes through loadSpecificDivice, which encodes the plain id to match the stored form, and reads
 * only the first matching row. Callers of loadAll and loadSpecificDivice own the returned cursor
 * and must close it.
 */
package com.lorsatec.sdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The camera list, one row of table TabCameras per camera. Device id and view password are kept
 * in the encoded form of encodeString, so queries by device id encode it first.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "cameras.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, which leaves the existing table
     * as it is.
     */
    private static final int DB_VERSION = 1;
    private static final String TABLE_CAMERAS = "TabCameras";

    /**
     * The column order is fixed: callers read 0 _id, 1 cam_name, 2 dev_id1, 5 view_pwd and
     * 7 reserv1 (the model string) by position.
     */
    private static final String CREATE_CAMERAS = "CREATE TABLE " + TABLE_CAMERAS + " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "cam_name TEXT, "
            + "dev_id1 TEXT, "
            + "dev_id2 TEXT, "
            + "view_acc TEXT, "
            + "view_pwd TEXT, "
            + "reserv0 TEXT, "
            + "reserv1 TEXT, "
            + "system_type_num INTEGER DEFAULT 0, "
            + "wakeup_pattern TEXT, "
            + "talking_volume_switch INTEGER DEFAULT 0, "
            + "intercom_amp REAL DEFAULT 1.0, "
            + "four_quad_index INTEGER DEFAULT -1)";

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created, so an edit to CREATE_CAMERAS does not
        // reach a table that already exists.
        db.execSQL(CREATE_CAMERAS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Reversible text form of a device id or password for storage; the same input always gives
     * the same output, so stored values can be matched. Null stays null.
     */
    public static String encodeString(String plain) {
        if (plain == null) {
            return null;
        }
        // NO_WRAP keeps the output on one line with no trailing newline, so a plain id always
        // encodes to exactly the string stored in dev_id1; for example, "ab" encodes to "YWI=".
        return Base64.encodeToString(plain.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decodeString(String encoded) {
        if (encoded == null) {
            return null;
        }
        // The flag matches encodeString, so decoding reverses it; text that is not valid Base64
        // makes Base64.decode throw IllegalArgumentException.
        return new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    public static long insert(Context context, String table, ContentValues values) {
        DatabaseHelper helper = new DatabaseHelper(context);
        try {
            // insertOrThrow throws SQLException on a failed insert instead of returning -1, and
            // the helper is closed either way. On success the result is the new row's _id.
            return helper.getWritableDatabase().insertOrThrow(table, null, values);
        } finally {
            helper.close();
        }
    }

    public static int update(Context context, String table, ContentValues values, int id) {
        DatabaseHelper helper = new DatabaseHelper(context);
        try {
            // Returns the number of rows changed, which is 0 when no row has that _id.
            return helper.getWritableDatabase().update(table, values, "_id = ?", new String[]{String.valueOf(id)});
        } finally {
            helper.close();
        }
    }

    public static int delete(Context context, int id) {
        DatabaseHelper helper = new DatabaseHelper(context);
        try {
            // Deletes by primary key, so the result is 1 when the row existed and 0 otherwise.
            return helper.getWritableDatabase().delete(TABLE_CAMERAS, "_id = ?", new String[]{String.valueOf(id)});
        } finally {
            helper.close();
        }
    }

    /** All cameras in the order they were added. */
    public Cursor loadAll() {
        // Ordering by the autoincrement _id gives insertion order. The cursor stays tied to this
        // helper's open database until it is closed.
        return getReadableDatabase().query(TABLE_CAMERAS, null, null, null, null, null, "_id");
    }

    /** The rows of the camera with this (plain) device id. */
    public Cursor loadSpecificDivice(String devId) {
        // Compares against the encoded form because dev_id1 holds encodeString output. More than
        // one row can match; they come back in _id order.
        return getReadableDatabase().query(TABLE_CAMERAS, null, "dev_id1 = ?",
                new String[]{encodeString(devId)}, null, null, "_id");
    }

    public int getCount() {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE_CAMERAS, null);
        try {
            // COUNT(*) returns one row even for an empty table; the 0 fallback covers a cursor
            // with no rows.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** The camera's name, or null when the device id is not in the list. */
    public String querySystemName(String devId) {
        Cursor cursor = loadSpecificDivice(devId);
        try {
            // When a device id appears more than once, the first row by _id gives the name.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow("cam_name")) : null;
        } finally {
            cursor.close();
        }
    }

    /** Whether the talking volume panel was left open for this camera; false when unknown. */
    public boolean queryTalkingVolumeSwitch(String devId) {
        Cursor cursor = loadSpecificDivice(devId);
        try {
            // The column is an INTEGER, and any nonzero value counts as on.
            return cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndexOrThrow("talking_volume_switch")) != 0;
        } finally {
            cursor.close();
        }
    }

    /** The saved intercom amplification; 1.0 when none was saved or the camera is unknown. */
    public float queryIntercomAmp(String devId) {
        Cursor cursor = loadSpecificDivice(devId);
        try {
            // A row inserted without this column holds the column default of 1.0. A missing row
            // takes the 1.0 fallback here.
            return cursor.moveToFirst() ? cursor.getFloat(cursor.getColumnIndexOrThrow("intercom_amp")) : 1.0f;
        } finally {
            cursor.close();
        }
    }
}
