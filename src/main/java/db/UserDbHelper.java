/*
 * Keeps the signed-in user's name in a one-column SQLite table, made once when the database file
 * is first created; the helper itself never reads, writes or migrates the table.
 */
package db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The friend circle's local session: table FalseWorld_user holds the signed-in user's name.
 */
public class UserDbHelper extends SQLiteOpenHelper {

    public UserDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column has no key or constraint, so nothing here stops the table from holding
        // several rows.
        db.execSQL("CREATE TABLE FalseWorld_user (username TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
