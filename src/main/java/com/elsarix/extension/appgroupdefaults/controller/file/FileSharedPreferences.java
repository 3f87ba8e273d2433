/*
 * Maps the store contract onto a java.util.Properties file. Each method loads the whole file,
 * changes it and writes all of it back, so the file on disk is the only state and no copy is kept
 * between calls. The constructor only fixes the path, so the disk is first touched by the first
 * call.
 */
package com.elsarix.extension.appgroupdefaults.controller.file;

import android.app.Activity;
import android.os.Environment;

import com.elsarix.extension.appgroupdefaults.controller.ISharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Keeps the values in one file named after the app group in shared external storage, so every app
 * of the group that opens the same name reads what another wrote. Each call reads the file afresh
 * and each write stores it back at once. Values are stored as given.
 */
public class FileSharedPreferences implements ISharedPreferences
{
    private File _file;

    public FileSharedPreferences( Activity act, String salt, String appGroupName )
    {
        // The file lies directly in the external storage root; for example, group name
        // "group.example" gives a file named group.example there.
        _file = new File( Environment.getExternalStorageDirectory(), appGroupName );
    }

    public static boolean isSupported()
    {
        // Only the plain mounted state counts, so read-only storage, which reports a different
        // state, is unsupported.
        return Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() );
    }


    @Override
    public void dispose()
    {

    }


    @Override
    public ArrayList<String> getKeys()
    {
        // The order follows the Properties hash table rather than insertion, which is why the test
        // only counts these keys.
        return new ArrayList<String>( read().stringPropertyNames() );
    }


    @Override
    public boolean setValue( String key, String value )
    {
        Properties values = read();
        values.setProperty( key, value );
        // The result is write's: on false the change is lost, since the loaded copy is not kept.
        return write( values );
    }


    @Override
    public String getValue( String key )
    {
        // Null when either the key or the whole file is missing.
        return read().getProperty( key );
    }


    @Override
    public void remove( String key )
    {
        Properties values = read();
        values.remove( key );
        // The file is rewritten even when the key was absent, and it is created if it did not
        // exist.
        write( values );
    }


    @Override
    public void removeAll()
    {
        // Deleting the file is enough, because read treats a missing file as empty; getKeys then
        // gives an empty list.
        _file.delete();
    }


    //
    //
    // PRIVATE
    //

    private Properties read()
    {
        Properties values = new Properties();
        if (_file.exists())
        {
            try (InputStream in = new FileInputStream( _file ))
            {
                values.load( in );
            }
            catch (IOException e)
            {
                // Read errors leave as unchecked exceptions to the caller, unlike write errors,
                // which only turn into false.
                throw new UncheckedIOException( e );
            }
        }
        return values;
    }


    private boolean write( Properties values )
    {
        // FileOutputStream empties the file before store writes the full set.
        try (OutputStream out = new FileOutputStream( _file ))
        {
            values.store( out, null );
            return true;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return false;
    }
}
