/*
 * Drives both plug-ins in the order a Unity script would. It first points
 * UnityPlayer.currentActivity at a Robolectric activity and marks external storage mounted, so the
 * stores have an activity to work with and the file store counts as supported. It then runs the
 * same calls against each store type, and finally routes a slideup and a modal Braze message
 * through PalastCustomInAppViewFactory. Every answer goes through print, so any content-provider
 * work is finished before its result is shown.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.braze.models.inappmessage.IInAppMessage;
import com.braze.models.inappmessage.InAppMessageModal;
import com.braze.models.inappmessage.InAppMessageSlideup;
import com.braze.ui.inappmessage.BrazeInAppMessageManager;
import com.braze.ui.inappmessage.views.InAppMessageBaseView;
import com.elsarix.extension.appgroupdefaults.AppGroupDefaultsUnityPlugin;
import com.unity3d.player.UnityPlayer;

import de.cytetix.unity.palastbraze.PalastCustomInAppViewFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Plays Unity's part, as a C# script would: sets the current activity, then calls both plug-ins
 * and prints each call with its answer. Robolectric stands for the device. Not one of the tests:
 * README's example command runs it alone.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
	@Test
	public void run()
	{
		Activity activity = Robolectric.setupActivity( Activity.class );
		UnityPlayer.currentActivity = activity;
		ShadowEnvironment.setExternalStorageState( Environment.MEDIA_MOUNTED );

		AppGroupDefaultsUnityPlugin plugin = AppGroupDefaultsUnityPlugin.instance();
		print( "isSupported()", AppGroupDefaultsUnityPlugin.isSupported() );
		print( "implementation()", plugin.implementation() );
		print( "version()", plugin.version() );
		// The tests expect a plug-in with no store yet to answer null here.
		print( "getValue(name) before setup", plugin.getValue( "name" ) );
		// An unknown type is refused with false, and the tests expect the store chosen before it
		// to stay in use.
		print( "setup(secret, group.example, other)", plugin.setup( "secret", "group.example", "other" ) );
		// The same sequence runs once per store type, so the printed answers of the two stores can
		// be compared line for line.
		for (String type : new String[] { "file", "contentprovider" })
		{
			print( "setup(secret, group.example, " + type + ")", plugin.setup( "secret", "group.example", type ) );
			print( "setValue(name, Ada)", plugin.setValue( "name", "Ada" ) );
			print( "setValue(level, 7)", plugin.setValue( "level", "7" ) );
			print( "getValue(name)", plugin.getValue( "name" ) );
			print( "getValue(level)", plugin.getValue( "level" ) );
			print( "getKeys()", plugin.getKeys() );
			plugin.remove( "name" );
			print( "remove(name)", "done" );
			print( "getKeys()", plugin.getKeys() );
			print( "getValue(name)", plugin.getValue( "name" ) );
			plugin.removeAll();
			print( "removeAll()", "done" );
			print( "getKeys()", plugin.getKeys() );
		}

		PalastCustomInAppViewFactory factory = new PalastCustomInAppViewFactory();
		// Stands in for the C# proxy; appending to the text shows in the output whether the
		// handler ran, e.g. "Welcome back (seen by Unity)".
		factory.setInAppMessageHandler( iam -> iam + " (seen by Unity)" );
		// The manager is a singleton, so the factory registered here is the one
		// getInAppMessageViewFactory hands back for each message below.
		BrazeInAppMessageManager.getInstance().setCustomInAppMessageViewFactory( factory );
		for (IInAppMessage message : new IInAppMessage[] { new InAppMessageSlideup(), new InAppMessageModal() })
		{
			message.setMessage( "Welcome back" );
			View view = BrazeInAppMessageManager.getInstance().getInAppMessageViewFactory( message ).createInAppMessageView( activity, message );
			// The cast holds for both message types, since the tests show Braze's slideup and
			// modal views as InAppMessageBaseView.
			print( message.getMessageType() + " view", view.getClass().getSimpleName() + " showing '" + ((InAppMessageBaseView) view).getMessageTextView().getText() + "'" );
		}
	}

	/**
	 * Prints a call and its answer after the content-provider store has done the work it queued
	 * on the main looper.
	 */
	private static void print( String call, Object answer )
	{
		// When nothing is queued, idle returns at once, so calls on the file store pass straight
		// through.
		shadowOf( Looper.getMainLooper() ).idle();
		System.out.println( call + " -> " + answer );
	}
}
