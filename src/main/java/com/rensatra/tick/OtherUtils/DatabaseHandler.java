package com.rensatra.tick.OtherUtils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rensatra.tick.Beans.AccountBean;

/**
 * Keeps per user the default account and the profile scrip list across logins.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "tick.db";
    private static final int DATABASE_VERSION = 1;

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE user_settings (user_name TEXT PRIMARY KEY, account TEXT, scrips TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The stored default account of the user; its number is null when none is stored.
     */
    public AccountBean getAccount(String user) {
        return new AccountBean(read(user, "account"));
    }

    /**
     * The stored profile list of the user, as scripHandler saved it, or null.
     */
    public String getScrips(String user) {
        return read(user, "scrips");
    }

    public void scripHandler(String user, String scrips) {
        ContentValues values = new ContentValues();
        values.put("scrips", scrips);
        SQLiteDatabase db = getWritableDatabase();
        if (db.update("user_settings", values, "user_name = ?", new String[]{user}) == 0) {
            values.put("user_name", user);
            db.insert("user_settings", null, values);
        }
        close();
    }

    private String read(String user, String column) {
        try (Cursor cursor = getReadableDatabase().query("user_settings", new String[]{column},
                "user_name = ?", new String[]{user}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            close();
        }
    }
}
