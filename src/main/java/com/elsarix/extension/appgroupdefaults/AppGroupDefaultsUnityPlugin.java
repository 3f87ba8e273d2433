/*
 * Exposes a shared key-value store to Unity as a lazily created singleton that also serves as the
 * extension context for its controller. Each public call logs, then delegates to the controller.
 * Any exception goes to Errors.handleException, and the call then returns false or null. setup
 * must succeed before values are stored, because until then the controller has no backend and its
 * operations do nothing.
 */
package com.elsarix.extension.appgroupdefaults;

import android.app.Activity;
import android.text.TextUtils;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.appgroupdefaults.controller.AppGroupDefaultsController;
import com.elsarix.extension.appgroupdefaults.controller.contentprovider.ContentProviderSharedPreferences;
import com.elsarix.extension.appgroupdefaults.utils.Errors;
import com.elsarix.extension.appgroupdefaults.utils.Logger;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class AppGroupDefaultsUnityPlugin implements IExtensionContext
{
	public static final String                    VERSION        = "2.1";
	public static final String                    IMPLEMENTATION = "Android";

	private static final String                     TAG = AppGroupDefaultsUnityPlugin.class.getSimpleName();
	private static AppGroupDefaultsUnityPlugin _instance = null;
	
	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	public static AppGroupDefaultsUnityPlugin instance( )
	{
		if (_instance == null)
		{
			_instance = new AppGroupDefaultsUnityPlugin();
		}
		return _instance;
	}
	
	public AppGroupDefaultsUnityPlugin()
	{
		// Builds the controller at once, so it exists, still without a backend, before setup is
		// called.
		controller();
	}
	
	
	/*
	 * CONTROLLER 
	 */
	
	private AppGroupDefaultsController _controller = null;
	
	private AppGroupDefaultsController controller()
	{
		if (_controller == null)
		{
			_controller = new AppGroupDefaultsController( this );
		}
		return _controller;
	}
	
	
	public static boolean isSupported( )
	{
		Logger.d( TAG, "isSupported()" );
		// Checks the content provider backend whatever type setup later receives, using the
		// current Unity activity's application context.
		return AppGroupDefaultsController.isSupported( ContentProviderSharedPreferences.TYPE, UnityPlayer.currentActivity.getApplicationContext() );
	}
	
	public String implementation( )
	{
		Logger.d( TAG, "implementation()" );
		return IMPLEMENTATION;
	}
	
	public String version( )
	{
		Logger.d( TAG, "version()" );
		return VERSION;
	}
	
	
	public boolean setup( String salt, String appGroupName, String type )
	{
		Logger.d( TAG, "setup( %s, %s, %s )", salt, appGroupName, type );
		try
		{
			// Returns false when type is neither "file" nor "contentprovider"; a caught exception
			// also yields false.
			return controller().setup( salt, appGroupName, type );
		}
		catch (Exception e)
		{
			Errors.handleException( e );
		}
		return false;
	}
	
	

	public String getKeys( )
	{
		Logger.d( TAG, "getKeys()" );
		try
		{
			ArrayList<String> keys = controller().getKeys();
			// Joins with commas, so an empty list gives "" and keys ["a", "b"] give "a,b"; null
			// comes back only when an exception is caught.
			String r = TextUtils.join( ",", keys );
			Logger.d( TAG, "getKeys(): '%s'", r );
			return r; 
		}
		catch (Exception e)
		{
			Errors.handleException( e );
		}
		return null;
	}
	
	
	
	
	public boolean setValue( String key, String value )
	{
		try
		{
			Logger.d( TAG, "setValue( %s, %s )", key, value );
			return controller().setValue( key, value );
		}
		catch (Exception e)
		{
			Errors.handleException( e );
			return false;
		}
	}
	
	
	
	
	public String getValue( String key )
	{
		try
		{
			Logger.d( TAG, "getValue( %s )", key );
			// Null when no backend is set up, the key is absent, or an exception is caught.
			return controller().getValue( key );
		}
		catch (Exception e)
		{
			Errors.handleException( e );
		}
		return null;
	}
	
	
	
	
	public void remove( String key )
	{
		try
		{
			Logger.d( TAG, "remove( %s )", key );
			controller().remove( key );
		}
		catch (Exception e)
		{
			Errors.handleException( e );
		}
	}
	
	
	

	public void removeAll( )
	{
		try
		{
			Logger.d( TAG, "removeAll()" );
			controller().removeAll();
		}
		catch (Exception e)
		{
			Errors.handleException( e );
		}
	}
	
	
	
	
	
	/*
	 * INTERFACE
	 */
	
	@Override
	public Activity getActivity()
	{
		// This activity is what the controller hands to the backend it creates in setup.
		return UnityPlayer.currentActivity;
	}
	
	
	
	
	@Override
	public void dispatchEvent( String code, String message )
	{
	}
	
	
	
}
