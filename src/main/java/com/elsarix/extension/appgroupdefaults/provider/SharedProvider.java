/*
 * Serves one app's pairs to any caller through the ContentResolver. query, insert, update and
 * delete all turn a uri's last path segment into a key in one SharedPreferences file. Writes
 * commit synchronously, so a query that follows sees them. SharedSharedPreferences builds its uris
 * with uri() and reads the single column named by VALUE.
 */
package com.elsarix.extension.appgroupdefaults.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * The provider each app of the group exposes. It keeps its own app's pairs in that app's private
 * SharedPreferences; a uri names one key as its last path segment, or no key at all.
 */
public class SharedProvider extends ContentProvider
{
    public static final String VALUE = "value";

    public static Uri uri( String authority, String key )
    {
        Uri.Builder b = new Uri.Builder().scheme( "content" ).authority( authority );
        if (key != null)
            b.appendPath( key );
        return b.build();
    }

    @Override
    public boolean onCreate()
    {
        // Nothing is set up here; prefs() opens the file on each call, after the context has been
        // attached.
        return true;
    }

    /**
     * One row with the stored value, or no row when the key is absent.
     */
    @Override
    public Cursor query( Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder )
    {
        // Projection, selection and sort order are ignored; the cursor always has only the VALUE
        // column.
        MatrixCursor c = new MatrixCursor( new String[] { VALUE } );
        String value = prefs().getString( uri.getLastPathSegment(), null );
        if (value != null)
            c.addRow( new Object[] { value } );
        return c;
    }

    @Override
    public Uri insert( Uri uri, ContentValues values )
    {
        // Insert and update are the same write, so a repeated insert overwrites the old value.
        update( uri, values, null, null );
        return uri;
    }

    @Override
    public int update( Uri uri, ContentValues values, String selection, String[] selectionArgs )
    {
        // A missing VALUE gives null, and putString with null acts as a removal in
        // SharedPreferences.
        prefs().edit().putString( uri.getLastPathSegment(), values.getAsString( VALUE ) ).commit();
        return 1;
    }

    /**
     * Removes the key the uri names, or every key when it names none.
     */
    @Override
    public int delete( Uri uri, String selection, String[] selectionArgs )
    {
        // A uri built with a null key has no segment, so key is null and the whole file is
        // cleared.
        String key = uri.getLastPathSegment();
        SharedPreferences.Editor e = prefs().edit();
        (key == null ? e.clear() : e.remove( key )).commit();
        return 1;
    }

    @Override
    public String getType( Uri uri )
    {
        return null;
    }

    private SharedPreferences prefs()
    {
        // The fixed name makes every call share one file, and MODE_PRIVATE keeps it to this app,
        // so other apps reach the values only through this provider.
        return getContext().getSharedPreferences( "appgroupdefaults", Context.MODE_PRIVATE );
    }
}
