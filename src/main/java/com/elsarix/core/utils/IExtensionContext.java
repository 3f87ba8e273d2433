/*
 * An interface with no state; each implementer decides how events reach the host.
 */
package com.elsarix.core.utils;

import android.app.Activity;

/**
 * What an extension needs from its host: the current activity, and a way to send events back.
 */
public interface IExtensionContext
{
	Activity getActivity();

	void dispatchEvent( String code, String message );
}
