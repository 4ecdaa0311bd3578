/*
 * Returns the stored text unchanged, so a plain string can be passed where a text-producing
 * function is expected.
 */
package ai.whoo.lib.providers.twilio

class LogTextMessage(private val messageText: String): Function0<String> {

    override fun invoke() = messageText
}
