/*
 * Wraps a camera error code; for example, a code of 3 yields "onError( 3 )".
 */
package ai.whoo.lib.providers.twilio

class CameraErrorMessage(private val errorCode: Int): Function0<String> {

    override fun invoke() = "onError( $errorCode )"
}
