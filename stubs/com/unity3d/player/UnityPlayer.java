// Stand-in for Unity's player class, which the host game supplies at run time: only the one
// member the plug-ins use. It is compiled with the code and kept out of the jar.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer
{
	public static Activity currentActivity;
}
