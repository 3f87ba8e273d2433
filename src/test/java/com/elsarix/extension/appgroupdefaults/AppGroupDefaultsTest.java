/*
 * Checks both stores through AppGroupDefaultsUnityPlugin, and the file and provider classes
 * directly, on a Robolectric activity. setUp gives every test a fresh activity and mounted
 * storage. Because the content-provider store queues its work on the main looper, each change is
 * followed by idle() before anything is asserted. stored() reads a provider's raw value and
 * bypasses the plug-in, so it shows what actually sits in storage.
 */
package com.elsarix.extension.appgroupdefaults;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.os.Environment;

import com.elsarix.extension.appgroupdefaults.controller.AppGroupDefaultsController;
import com.elsarix.extension.appgroupdefaults.controller.file.FileSharedPreferences;
import com.elsarix.extension.appgroupdefaults.provider.SharedProvider;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppGroupDefaultsTest
{
    /**
     * The authority of this app's own provider, read through stored().
     */
    private static final String OWN = "com.elsarix.extension.appgroupdefaults.appgroupdefaults";

    private Activity activity;
    private AppGroupDefaultsUnityPlugin plugin;

    @Before
    public void setUp()
    {
        activity = Robolectric.setupActivity( Activity.class );
        UnityPlayer.currentActivity = activity;
        ShadowEnvironment.setExternalStorageState( Environment.MEDIA_MOUNTED );
        // instance() is shared between tests, so each test calls setup first to choose its store.
        plugin = AppGroupDefaultsUnityPlugin.instance();
    }

    private static void idle()
    {
        shadowOf( getMainLooper() ).idle();
    }

    private String stored( String authority, String key )
    {
        // Goes straight to the provider, so the value comes back exactly as stored, without the
        // plug-in in between.
        try (Cursor c = activity.getContentResolver().query( SharedProvider.uri( authority, key ), null, null, null, null ))
        {
            // An absent key gives SharedProvider's empty cursor, which reads as null here.
            return c.moveToFirst() ? c.getString( 0 ) : null;
        }
    }

    @Test
    public void fileStore()
    {
        assertTrue( plugin.setup( "", "group.file", "file" ) );
        assertTrue( plugin.setValue( "name", "Ada" ) );
        assertTrue( plugin.setValue( "level", "7" ) );
        assertEquals( "Ada", plugin.getValue( "name" ) );
        // Counts the keys instead of comparing text, because the file store's key order is not
        // defined.
        assertEquals( 2, plugin.getKeys().split( "," ).length );
        plugin.remove( "name" );
        assertNull( plugin.getValue( "name" ) );
        // With one key left, the list has no separator.
        assertEquals( "level", plugin.getKeys() );
        plugin.removeAll();
        // removeAll deletes the file, and an empty key list comes back as "".
        assertEquals( "", plugin.getKeys() );
    }

    @Test
    public void fileStoreIsSharedByGroupName()
    {
        // Three separate instances share nothing but the file, and the first two name the same
        // one.
        new FileSharedPreferences( activity, "", "group.shared" ).setValue( "name", "Ada" );
        assertEquals( "Ada", new FileSharedPreferences( activity, "", "group.shared" ).getValue( "name" ) );
        assertNull( new FileSharedPreferences( activity, "", "group.other" ).getValue( "name" ) );
    }

    @Test
    public void fileStoreNeedsMountedStorage()
    {
        // The test expects "file" to count as supported only while storage is mounted, and an
        // unknown type never to count.
        assertTrue( AppGroupDefaultsController.isSupported( "file", activity ) );
        assertFalse( AppGroupDefaultsController.isSupported( "other", activity ) );
        ShadowEnvironment.setExternalStorageState( Environment.MEDIA_REMOVED );
        assertFalse( AppGroupDefaultsController.isSupported( "file", activity ) );
    }

    @Test
    public void contentProviderStore()
    {
        assertTrue( AppGroupDefaultsUnityPlugin.isSupported() );
        assertTrue( plugin.setup( "salt", "group", "contentprovider" ) );
        idle();
        // two new keys queued in a row both reach the key list
        assertTrue( plugin.setValue( "name", "Ada" ) );
        assertTrue( plugin.setValue( "level", "7" ) );
        idle();
        assertEquals( "Ada", plugin.getValue( "name" ) );
        // Keys come back in insertion order here, unlike the file store.
        assertEquals( "name,level", plugin.getKeys() );
        plugin.remove( "name" );
        idle();
        assertNull( plugin.getValue( "name" ) );
        assertEquals( "level", plugin.getKeys() );
        // an emptied key list leaves no blank key behind
        plugin.remove( "level" );
        idle();
        plugin.setValue( "name", "Ada" );
        idle();
        assertEquals( "name", plugin.getKeys() );
        plugin.removeAll();
        idle();
        assertEquals( "", plugin.getKeys() );
        assertNull( plugin.getValue( "name" ) );
    }

    @Test
    public void saltEncryptsTheStoredValue()
    {
        plugin.setup( "salt", "group", "contentprovider" );
        idle();
        plugin.setValue( "name", "Ada" );
        idle();
        String stored = stored( OWN, "name" );
        // A value that differs from "Ada" shows that it was encrypted before it reached the
        // provider.
        assertNotEquals( "Ada", stored );

        // A new salt gives a new key; the test expects a value that key cannot decrypt to come
        // back as stored, not as null or an exception.
        plugin.setup( "other salt", "group", "contentprovider" );
        idle();
        assertEquals( stored, plugin.getValue( "name" ) );
    }

    @Test
    public void valuesReachTheOtherAppsOfTheGroup()
    {
        // another installed app of the group, with its own provider and its own preferences
        ProviderInfo info = new ProviderInfo();
        // Matched by class name, as SharedProviderFinder does.
        info.name = SharedProvider.class.getName();
        info.authority = "com.other.game.appgroupdefaults";
        info.packageName = "com.other.game";
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = info.packageName;
        pkg.providers = new ProviderInfo[] { info };
        // Lets SharedProviderFinder see the other app in the package list.
        shadowOf( activity.getPackageManager() ).installPackage( pkg );
        // Prefixing the preferences name gives the other provider its own file, as a second real
        // app would have, instead of sharing this app's file.
        Context otherApp = new ContextWrapper( activity.getApplicationContext() ) {
            @Override
            public SharedPreferences getSharedPreferences( String name, int mode )
            {
                return super.getSharedPreferences( "com.other.game." + name, mode );
            }
        };
        SharedProvider other = new SharedProvider();
        // Gives the provider its context; without it, getContext() in prefs() has nothing to
        // return.
        other.attachInfo( otherApp, info );
        // Routes resolver calls for that authority to this instance.
        ShadowContentResolver.registerProviderInternal( info.authority, other );

        // Runs after the install, because SharedSharedPreferences fixes its provider list when it
        // is built.
        plugin.setup( "", "group", "contentprovider" );
        idle();
        plugin.setValue( "name", "Ada" );
        idle();
        // commit writes to every provider found, so the other app gets the pair too.
        assertEquals( "Ada", stored( info.authority, "name" ) );

        ContentValues values = new ContentValues();
        values.put( SharedProvider.VALUE, "7" );
        // Writes straight into the other app's provider, bypassing the plug-in.
        other.insert( SharedProvider.uri( info.authority, "level" ), values );
        assertNull( stored( OWN, "level" ) );
        // The own provider has no row for this key, so getString moves on to the other authority.
        assertEquals( "7", plugin.getValue( "level" ) );
    }

    @Test
    public void unknownTypeKeepsThePreviousStore()
    {
        // A new instance rather than instance(), so it starts with no store at all.
        AppGroupDefaultsUnityPlugin fresh = new AppGroupDefaultsUnityPlugin();
        assertFalse( fresh.setValue( "name", "Ada" ) );
        assertNull( fresh.getValue( "name" ) );
        assertEquals( "", fresh.getKeys() );

        fresh.setup( "", "group.keep", "file" );
        fresh.setValue( "name", "Ada" );
        // The unknown type is refused, and the file store set up before it stays current.
        assertFalse( fresh.setup( "", "group.keep", "other" ) );
        assertEquals( "Ada", fresh.getValue( "name" ) );
    }
}
