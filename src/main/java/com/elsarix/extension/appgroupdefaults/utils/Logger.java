/*
 * Builds the text with String.format, then logs it at debug level under the given tag.
 */
package com.elsarix.extension.appgroupdefaults.utils;

import android.util.Log;

public class Logger
{
	public static void d( String tag, String format, Object... args )
	{
		Log.d( tag, String.format( format, args ) );
	}
}
