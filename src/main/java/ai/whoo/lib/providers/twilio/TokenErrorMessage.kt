/*
 * Appends the exception's toString() to a fixed token-error prefix on each invoke().
 */
package ai.whoo.lib.providers.twilio

class TokenErrorMessage(private val e: Exception): Function0<String> {

    override fun invoke() = "error getting token $e"
}
