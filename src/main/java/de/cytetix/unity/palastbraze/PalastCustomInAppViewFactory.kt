/*
 * Passes each Braze in-app message's text through an optional handler before display, then builds
 * the view with Braze's default factory for that message. Callers reach the factory through the
 * companion's instance and set the handler there; until it is set, text passes through unchanged.
 */
package de.cytetix.unity.palastbraze

import android.app.Activity
import android.view.View

import com.braze.models.inappmessage.IInAppMessage
import com.braze.ui.inappmessage.BrazeInAppMessageManager
import com.braze.ui.inappmessage.IInAppMessageViewFactory

class PalastCustomInAppViewFactory : IInAppMessageViewFactory {
    init {
        // Each construction replaces the shared instance, so only the latest factory is reachable.
        instance = this
    }

    companion object {
        lateinit var instance: PalastCustomInAppViewFactory
    }

    public lateinit var inAppMessageHandler: IInAppMessageHandler

    public fun onInAppMessage(iam: String): String { return if (::inAppMessageHandler.isInitialized) inAppMessageHandler.beforeInAppMessageDisplayed(iam) else iam }

    override fun createInAppMessageView(activity: Activity, inAppMessage: IInAppMessage): View? {
        // Rewrites the message in place, so the default view below shows the handler's text.
        inAppMessage.message = onInAppMessage(inAppMessage.message!!)

        // This line fetches the default `View` for this message from the `BrazeInAppMessageManager`.
        val defaultIamViewFactory: IInAppMessageViewFactory? = BrazeInAppMessageManager.getInstance().getDefaultInAppMessageViewFactory(inAppMessage)
        if (defaultIamViewFactory != null) {
            val messageView: View? = defaultIamViewFactory.createInAppMessageView(activity, inAppMessage)
            if (messageView != null) {
                return messageView
            }
        }
        return null
    }
}
