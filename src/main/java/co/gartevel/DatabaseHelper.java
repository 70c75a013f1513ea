/*
 * Caches HTML strings in a local SQLite table, one row per tipe key with an integer version, so
 * callers can compare a stored version against a newer one and reuse the saved HTML. updateData
 * writes a row, and the two getters read back the version or the HTML, each returning a default
 * when the row is absent.
 */
package co.gartevel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import static android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

public class DatabaseHelper extends SQLiteOpenHelper {
    // database version
    private static final int database_VERSION = 1;

    // database name
    private static final String database_NAME = "olshop.db";

    public static final String DATA_HTML = "data_html";
    public static final String TIPE = "tipe";
    public static final String VERSI = "versi";

    public DatabaseHelper(Context context) {
        super(context, database_NAME, null, database_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // tipe is the primary key, so each type holds at most one row; getDataHtml's column index
        // relies on the order tipe, data_html, versi.
        db.execSQL("CREATE TABLE list_html (tipe VARCHAR PRIMARY KEY,data_html TEXT NOT NULL,versi INTEGER DEFAULT 0);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void updateData(String htmlString, String tipe, Integer versi) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(TIPE, tipe);
        values.put(DATA_HTML, htmlString);
        values.put(VERSI, versi);

        // CONFLICT_REPLACE turns the insert into an upsert: an existing row with the same tipe is
        // deleted and replaced.
        db.insertWithOnConflict("list_html", null, values, CONFLICT_REPLACE);
    }

    public Integer getVersiHtml(String tipe) {
        SQLiteDatabase db = this.getReadableDatabase();

        // String.valueOf turns a null tipe into the literal text "null".
        Cursor cursor = db.rawQuery("SELECT versi FROM list_html WHERE tipe=?", new String[]{String.valueOf(tipe)});
        try {
            if (cursor.moveToFirst()) {
                Integer versi = cursor.getInt(0);
                cursor.close();
                return versi;
            }
        } catch (Exception e) {
            // Returns 0 both for a missing row and on error, so a caller cannot tell either case
            // apart from a stored version 0.
            return 0;
        }
        cursor.close();
        return 0;
    }

    public String getDataHtml(String tipe) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM list_html WHERE tipe=?", new String[]{String.valueOf(tipe)});
        try {
            if (cursor.moveToFirst()) {
                // Index 1 is data_html because SELECT * returns columns in table order.
                String htmlString = cursor.getString(1);
                cursor.close();
                return htmlString;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cursor.close();
        return null;
    }
}
