/*
 * Supplies the current Unity activity as an extension context and ignores dispatched events,
 * holding no state of its own.
 */
package com.elsarix.extension.appgroupdefaults;

import android.app.Activity;

import com.elsarix.core.utils.IExtensionContext;
import com.unity3d.player.UnityPlayer;

public class AppGroupDefaultsUnityPluginContext implements IExtensionContext
{

	
	
	@Override
	public Activity getActivity()
	{
		return UnityPlayer.currentActivity; 
	}
	
	
	
	
	@Override
	public void dispatchEvent( String code, String message )
	{
	}
	
	
	
}
