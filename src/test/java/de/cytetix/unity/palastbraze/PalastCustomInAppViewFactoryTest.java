/*
 * Checks that PalastCustomInAppViewFactory, once registered with Braze's manager, gives Braze's
 * own view class for each message type. The view shows the text the handler returns, or the
 * message's own text when there is no handler. Every case goes through show() with the text
 * "Hello".
 */
package de.cytetix.unity.palastbraze;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.braze.models.inappmessage.IInAppMessage;
import com.braze.models.inappmessage.InAppMessageModal;
import com.braze.models.inappmessage.InAppMessageSlideup;
import com.braze.ui.inappmessage.BrazeInAppMessageManager;
import com.braze.ui.inappmessage.views.InAppMessageBaseView;
import com.braze.ui.inappmessage.views.InAppMessageModalView;
import com.braze.ui.inappmessage.views.InAppMessageSlideupView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PalastCustomInAppViewFactoryTest
{
    /**
     * Registers the factory, as Unity does, and asks Braze for the message's view.
     */
    private InAppMessageBaseView show( IInAppMessage message, IInAppMessageHandler handler )
    {
        Activity activity = Robolectric.setupActivity( Activity.class );
        PalastCustomInAppViewFactory factory = new PalastCustomInAppViewFactory();
        if (handler != null)
            factory.setInAppMessageHandler( handler );
        // The manager is a singleton, so each show() replaces the factory an earlier test
        // registered, and the tests do not depend on their order.
        BrazeInAppMessageManager manager = BrazeInAppMessageManager.getInstance();
        manager.setCustomInAppMessageViewFactory( factory );
        message.setMessage( "Hello" );
        // The cast holds for both the slideup and the modal views asserted below.
        return (InAppMessageBaseView) manager.getInAppMessageViewFactory( message ).createInAppMessageView( activity, message );
    }

    @Test
    public void slideupShowsTheHandlersText()
    {
        // The handler turns "Hello" into "Hello, player".
        InAppMessageBaseView view = show( new InAppMessageSlideup(), iam -> iam + ", player" );
        assertEquals( InAppMessageSlideupView.class, view.getClass() );
        assertEquals( "Hello, player", view.getMessageTextView().getText().toString() );
    }

    @Test
    public void withoutHandlerTheTextIsUnchanged()
    {
        // With a null handler, setInAppMessageHandler is never called.
        assertEquals( "Hello", show( new InAppMessageSlideup(), null ).getMessageTextView().getText().toString() );
    }

    @Test
    public void modalGetsBrazesModalView()
    {
        InAppMessageBaseView view = show( new InAppMessageModal(), iam -> iam + ", player" );
        // A modal gets the same rewrite as a slideup.
        assertEquals( InAppMessageModalView.class, view.getClass() );
        assertEquals( "Hello, player", view.getMessageTextView().getText().toString() );
    }
}
