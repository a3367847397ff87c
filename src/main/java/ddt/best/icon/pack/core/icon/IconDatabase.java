/*
 * SQLite store of icon names keyed by drawable resource id. IconCatalog fills it on every load
 * through addIcons, MainActivity reads one name by id through queryIcon, and searchIcons returns
 * rows whose columns are named for the system search suggestion format. Each shown caller opens
 * its own helper and closes it after use.
 */
package ddt.best.icon.pack.core.icon;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * Icon names by resource id, in table icons(_id, name).
 */
public final class IconDatabase extends SQLiteOpenHelper {

    public IconDatabase(Context context) {
        // Version 1. Raising it makes onUpgrade drop and recreate the table, which stays empty
        // until the next load.
        super(context, "icons.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE icons (_id INTEGER PRIMARY KEY, name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS icons");
        onCreate(db);
    }

    /**
     * Replaces all rows with these icons in one transaction. Resource ids change between builds,
     * so earlier rows are dropped first.
     */
    public void addIcons(List<IconEntry> icons) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // The delete and the inserts share one transaction, so a failure midway rolls back and
            // leaves the earlier rows in place.
            db.delete("icons", null, null);
            for (IconEntry icon : icons) {
                ContentValues values = new ContentValues();
                values.put("_id", icon.resId);
                values.put("name", icon.name);
                // An icon listed in several categories keeps one row.
                db.insertWithOnConflict("icons", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The cursor is moved to its first row; it is empty when the id is unknown.
     */
    public Cursor queryIcon(int resId) {
        // The name is aliased to the suggestion text column, and the id is passed as a bound
        // argument.
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT name AS " + SearchManager.SUGGEST_COLUMN_TEXT_1 + " FROM icons WHERE _id = ?",
                new String[]{Integer.toString(resId)});
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Search suggestions: the icons whose name holds the text, each with its id as the
     * suggestion's intent data.
     */
    public Cursor searchIcons(String text) {
        // The text is wrapped in % on both sides for a substring match, e.g. "cam" matches camera
        // and webcam. _id is returned twice: once as the row id a suggestions cursor needs, and
        // once as the intent data that MainActivity parses back.
        return getReadableDatabase().rawQuery(
                "SELECT _id, name AS " + SearchManager.SUGGEST_COLUMN_TEXT_1 + ", _id AS "
                        + SearchManager.SUGGEST_COLUMN_INTENT_DATA + " FROM icons WHERE name LIKE ? ORDER BY name",
                new String[]{"%" + text + "%"});
    }
}
