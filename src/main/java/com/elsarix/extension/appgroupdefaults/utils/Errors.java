/*
 * Logs the exception with its stack trace at error level under one fixed tag, then returns.
 */
package com.elsarix.extension.appgroupdefaults.utils;

import android.util.Log;

/**
 * Reports an exception caught at the plug-in's edge; never throws.
 */
public class Errors
{
	public static void handleException( Exception e )
	{
		Log.e( "AppGroupDefaults", "error", e );
	}
}
