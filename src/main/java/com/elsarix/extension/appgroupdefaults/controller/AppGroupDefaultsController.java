/*
 * Routes store operations to one ISharedPreferences backend chosen by setup from a type string,
 * either "file" or "contentprovider". The extension context supplies the activity each backend is
 * built with. Before a successful setup, after dispose, or after an unknown type, the data methods
 * do nothing and return an empty list, false or null. dispose releases the backend and drops the
 * context, so setup cannot be used after it.
 */
package com.elsarix.extension.appgroupdefaults.controller;

import android.content.Context;
import android.os.Build;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.appgroupdefaults.controller.contentprovider.ContentProviderSharedPreferences;
import com.elsarix.extension.appgroupdefaults.controller.file.FileSharedPreferences;
import com.elsarix.extension.appgroupdefaults.utils.Logger;

import java.util.ArrayList;

public class AppGroupDefaultsController
{
    private static final String TAG = AppGroupDefaultsController.class.getSimpleName();

    private IExtensionContext _extContext = null;
    /**
     * Null until setup succeeds and again after dispose; every data method checks it before
     * delegating.
     */
    private ISharedPreferences _preferences = null;

    public AppGroupDefaultsController( IExtensionContext context )
    {
        _extContext = context;
        _preferences = null;
    }

    public void dispose()
    {
        if (_preferences != null)
        {
            _preferences.dispose();
            _preferences = null;
        }
        _extContext = null;
    }

    //
    // SHARED PREFS

    public static boolean isSupported( String type, Context context )
    {
        // Both backends need API level 14 or higher; on older devices, and for any other type
        // string, the answer is false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            if ("file".equals( type ))
                return FileSharedPreferences.isSupported();
            else if (ContentProviderSharedPreferences.TYPE.equals( type ))
                return ContentProviderSharedPreferences.isSupported( context );
        }

        return false;
    }

    public boolean setup( String salt, String appGroupName, String type )
    {
        Logger.d( TAG, "setup( %s, %s, %s )", salt, appGroupName, type );

        if ("file".equals( type ))
        {
            // A later successful setup replaces the current backend; the file backend also
            // receives the app group name, while the content provider backend gets only the salt.
            _preferences = new FileSharedPreferences( _extContext.getActivity(), salt, appGroupName );
            return true;
        }
        else if (ContentProviderSharedPreferences.TYPE.equals( type ))
        {
            _preferences = new ContentProviderSharedPreferences( _extContext.getActivity(), salt );
            return true;
        }

        // An unknown type leaves any earlier backend in place.
        return false;
    }

    public ArrayList<String> getKeys()
    {
        // Starts as an empty list so callers get a non-null result even before setup.
        ArrayList<String> r = new ArrayList<String>();
        if (_preferences != null)
            r = _preferences.getKeys();
        return r;
    }

    public boolean setValue( String key, String value )
    {
        Logger.d( TAG, "setValue( %s, %s )", key, value );
        if (_preferences != null)
            return _preferences.setValue( key, value );
        return false;
    }

    public String getValue( String key )
    {
        Logger.d( TAG, "getValue( %s )", key );
        String r = null;
        if (_preferences != null)
            r = _preferences.getValue( key );
        return r;
    }

    public void remove( String key )
    {
        Logger.d( TAG, "remove( %s )", key );
        if (_preferences != null)
            _preferences.remove( key );
    }

    public void removeAll()
    {
        Logger.d( TAG, "removeAll()" );
        if (_preferences != null)
            _preferences.removeAll();
    }

}
