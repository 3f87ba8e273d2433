/*
 * Mimics part of SharedPreferences on top of SharedProvider. Reads walk the providers in the order
 * SharedProviderFinder gave, this app's first, and writes go to each of them. The authority list
 * is taken once, in the constructor, so this instance never reaches an app installed later.
 */
package com.elsarix.extension.appgroupdefaults.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

/**
 * Reads and writes the pairs through the SharedProvider of every app of the group.
 */
public class SharedSharedPreferences
{
    private ContentResolver _resolver;
    private ArrayList<String> _authorities;

    public SharedSharedPreferences( Context context )
    {
        _resolver = context.getContentResolver();
        _authorities = SharedProviderFinder.get( context ).findProviders();
    }

    /**
     * The first value a provider holds, else defValue.
     */
    public String getString( String key, String defValue )
    {
        for (String authority : _authorities)
        {
            // A null key queries the bare authority uri.
            Cursor c = _resolver.query( SharedProvider.uri( authority, key ), null, null, null, null );
            // Skips a provider the resolver cannot reach.
            if (c == null)
                continue;
            try
            {
                // The first provider with a row wins, so this app's own value beats the others';
                // if it has none, the next one's answers, as the group test shows with "7".
                if (c.moveToFirst())
                    return c.getString( 0 );
            }
            finally
            {
                // Runs on the return path too, so every cursor is closed.
                c.close();
            }
        }
        return defValue;
    }

    public Editor edit()
    {
        return new Editor();
    }

    /**
     * Collects changes, in order; commit applies them to every provider found. A null key stands
     * for every key, a null value for a removal.
     */
    public class Editor
    {
        /**
         * Each change is a {key, value} pair, kept in call order so that a clear followed by puts
         * leaves the puts in place.
         */
        private ArrayList<String[]> _changes = new ArrayList<String[]>();

        public Editor putString( String key, String value )
        {
            _changes.add( new String[] { key, value } );
            return this;
        }

        public Editor remove( String key )
        {
            return putString( key, null );
        }

        public Editor clear()
        {
            // Example: clear().putString("a", "1") deletes at each bare authority uri, which
            // clears that provider, and then inserts a=1.
            return putString( null, null );
        }

        public boolean commit()
        {
            // Each provider gets the whole batch in order before the next provider starts.
            for (String authority : _authorities)
            {
                for (String[] change : _changes)
                {
                    if (change[1] == null)
                    {
                        _resolver.delete( SharedProvider.uri( authority, change[0] ), null, null );
                    }
                    else
                    {
                        ContentValues values = new ContentValues();
                        values.put( SharedProvider.VALUE, change[1] );
                        _resolver.insert( SharedProvider.uri( authority, change[0] ), values );
                    }
                }
            }
            return true;
        }
    }
}
