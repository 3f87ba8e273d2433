/*
 * Stores string values in a SharedSharedPreferences object, encrypting each with a key derived
 * from the salt when one is available. Construction queues key generation and then preference
 * setup on a Handler. Every write, removal and key-list update is also posted there, so these run
 * one after another in posting order. getKeys and getValue read directly on the calling thread.
 * The names of stored keys are kept as a comma-joined string under a reserved entry, updated
 * alongside each set and remove.
 */
package com.elsarix.extension.appgroupdefaults.controller.contentprovider;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import com.elsarix.extension.appgroupdefaults.controller.EncryptUtil;
import com.elsarix.extension.appgroupdefaults.controller.ISharedPreferences;
import com.elsarix.extension.appgroupdefaults.provider.SharedProviderFinder;
import com.elsarix.extension.appgroupdefaults.provider.SharedSharedPreferences;
import com.elsarix.extension.appgroupdefaults.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;

import javax.crypto.SecretKey;

/**
 * When using content provider we support encrypting the value with a secret based on the salt.
 */
public class ContentProviderSharedPreferences implements ISharedPreferences
{
    public static final String TAG = ContentProviderSharedPreferences.class.getSimpleName();
    public static final String TYPE = "contentprovider";

    /**
     * Reserved entry holding the comma-joined names of stored keys; setValue does not list this
     * name itself.
     */
    private static final String KEYS = "__com_elsarix_appgroupdefaults_keys";

    /**
     * Set only by the initialization task queued in the constructor, so until that task runs every
     * public method returns false, null or an empty list, or does nothing.
     */
    private boolean _isSupported = false;
    private SharedSharedPreferences _preferences;
    /**
     * Created without a Looper argument, so it binds to the constructing thread's Looper and runs
     * posted tasks there one at a time in posting order.
     */
    private Handler _handler;
    private String _salt;
    /**
     * Stays null when the salt is empty or key generation throws, and values are then stored as
     * plain text.
     */
    private SecretKey _secret = null;

    public ContentProviderSharedPreferences( final Activity act, final String salt )
    {
        _salt = salt;
        _handler = new Handler();

        if (!TextUtils.isEmpty( salt ))
        {
            // Posted before the preferences task, so the key already exists when any later-posted
            // write calls encrypt.
            _handler.post( new Runnable() {
                @Override
                public void run()
                {
                    try
                    {
                        _secret = EncryptUtil.generateKey( _salt );
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
            } );
        }
        else
        {
            Logger.d( TAG, "no salt provided" );
        }

        _handler.post( new Runnable() {
            @Override
            public void run()
            {
                try
                {
                    _preferences = new SharedSharedPreferences( act.getApplicationContext() );
                }
                catch (Exception e)
                {
                    _preferences = null;
                    e.printStackTrace();
                }

                // Support is decided after the preferences object is built, from whether any
                // provider authority is found.
                _isSupported = ContentProviderSharedPreferences.isSupported( act.getApplicationContext() );
            }
        } );
    }

    public static boolean isSupported( Context context )
    {
        boolean r = false;
        try
        {
            ArrayList<String> authorities = SharedProviderFinder.get( context ).findProviders();
            // Supported means at least one authority was found; an exception during lookup counts
            // as unsupported.
            r = authorities.size() > 0;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return r;
    }


    @Override
    public void dispose()
    {

    }


    @Override
    public ArrayList<String> getKeys()
    {
        ArrayList<String> keys = new ArrayList<String>();
        if (_isSupported)
        {
            String value = null;
            try
            {
                // A missing or empty entry yields an empty list; a stored "a,b" yields ["a", "b"],
                // so a key name containing a comma would come back split in two.
                value = _preferences.getString( KEYS, null );
                if (!TextUtils.isEmpty( value ))
                {
                    // Copied into an ArrayList because Arrays.asList returns a fixed-size list,
                    // and the setValue and remove tasks add to and remove from the result.
                    keys = new ArrayList<String>( Arrays.asList( value.split( "," ) ) );
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return keys;
    }


    @Override
    public boolean setValue( final String key, final String value )
    {
        long t = System.currentTimeMillis();
        Logger.d( TAG, "setValue( %s, %s )", key, value );
        if (_isSupported)
        {
            try
            {
                // update the keys
                if (!KEYS.equals( key ))
                {
                    // Posted before the value write, so the key list is updated first; a name
                    // already listed is not added again.
                    _handler.post( new Runnable() {
                        @Override
                        public void run()
                        {
                            // Runs on the handler thread, so it reads the list as committed by the
                            // tasks queued earlier.
                            ArrayList<String> keys = getKeys();
                            if (!keys.contains( key ))
                            {
                                keys.add( key );
                                writeKeys( keys );
                            }
                        }
                    } );
                }

                // The value is encrypted when this task runs, using whatever secret exists at that
                // moment.
                _handler.post( new Runnable() {
                    @Override
                    public void run()
                    {
                        try
                        {
                            _preferences
                                    .edit()
                                    .putString( key, encrypt( value ) )
                                    .commit();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                } );
                Logger.d( TAG, "setValue: %d", (System.currentTimeMillis() - t) );
                // Returns true once the tasks are queued; the commit itself happens later on the
                // handler.
                return true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return false;
    }


    @Override
    public String getValue( String key )
    {
        Logger.d( TAG, "getValue( %s )", key );
        if (_isSupported)
        {
            try
            {
                // Reads on the calling thread, so it reflects only writes whose queued tasks have
                // already run.
                String value = _preferences.getString( key, null );
                return decrypt( value );
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }



    @Override
    public void remove( final String key )
    {
        Logger.d( TAG, "remove( %s )", key );
        if (_isSupported)
        {
            try
            {
                // The value is removed before the name is dropped from the key list, both in
                // posting order.
                _handler.post( new Runnable() {
                    @Override
                    public void run()
                    {
                        try
                        {
                            _preferences
                                    .edit()
                                    .remove( key )
                                    .commit();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                } );

                // update the keys
                _handler.post( new Runnable() {
                    @Override
                    public void run()
                    {
                        ArrayList<String> keys = getKeys();
                        // Removes the first matching name; an unlisted key leaves the list as it
                        // was, and it is still written back.
                        keys.remove( key );
                        writeKeys( keys );
                    }
                } );
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void removeAll()
    {
        Logger.d( TAG, "removeAll()" );
        if (_isSupported)
        {
            // Clears the store in one commit; the key list is not rewritten separately here.
            _handler.post( new Runnable() {
                @Override
                public void run()
                {
                    try
                    {
                        _preferences
                                .edit()
                                .clear()
                                .commit();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            } );
        }
    }




    //
    //
    // PRIVATE
    //

    /**
     * Commits at once: it runs on the handler, after the tasks queued before it.
     */
    private void writeKeys( ArrayList<String> keys )
    {
        // An empty list is written as an empty string, which getKeys reads back as no keys.
        final String keysString = TextUtils.join( ",", keys );
        Logger.d( TAG, "writeKeys(): %s", keysString );

        try
        {
            _preferences
                    .edit()
                    .putString( KEYS, keysString )
                    .commit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }



    /**
     * Returns the input unchanged when there is no secret or encryption throws, so stored entries
     * can mix plain text and Base64 ciphertext.
     */
    private String encrypt( String s )
    {
        if (_secret != null)
        {
            try
            {
                byte[] bytes = EncryptUtil.encrypt( s, _secret );
                return Base64.encodeToString( bytes, Base64.DEFAULT );
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return s;
    }


    private String decrypt( String s )
    {
        // A missing key gives null without touching the secret.
        if (s == null)
            return null;

        if (_secret != null)
        {
            try
            {
                // Decodes with the same Base64.DEFAULT flag that encrypt uses; if decoding or
                // decryption throws, the stored string is returned unchanged, just as it is when
                // there is no secret.
                byte[] bytes = Base64.decode( s, Base64.DEFAULT );
                return EncryptUtil.decrypt( bytes, _secret );
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return s;
    }
}
