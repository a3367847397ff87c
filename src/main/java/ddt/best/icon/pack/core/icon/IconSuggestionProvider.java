/*
 * Serves search suggestions as a read-only content provider. onCreate opens the icon database
 * once, and every query passes the typed text to that database's search and returns its cursor as
 * is. Type lookup, insert, delete and update do nothing, returning null or zero.
 */
package ddt.best.icon.pack.core.icon;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Suggestions for the icons search field (res/xml/searchable.xml): the icons whose name holds the
 * typed text.
 */
public final class IconSuggestionProvider extends ContentProvider {
    /**
     * Created in onCreate, before any query can arrive.
     */
    IconDatabase database;

    @Override
    public boolean onCreate() {
        database = new IconDatabase(getContext());
        return true;
    }

    /**
     * The search field hands the typed text over as the selection's one argument.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return database.searchIcons(selectionArgs[0]);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
