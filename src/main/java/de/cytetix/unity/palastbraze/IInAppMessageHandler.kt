/*
 * Has a single method, so Java callers can pass a lambda, as the test and example do.
 */
package de.cytetix.unity.palastbraze

/**
 * Unity hands in its implementation (a C# proxy): it may rewrite a message's text before it shows.
 */
interface IInAppMessageHandler {
    fun beforeInAppMessageDisplayed(iam: String): String
}
