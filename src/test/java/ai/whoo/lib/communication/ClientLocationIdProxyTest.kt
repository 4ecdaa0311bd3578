/*
 * Tests that a location id encoded by the backend decodes, through `ClientLocationIdProxy`, back
 * to the same id marked valid, and that an altered code comes back invalid. A helper turns the
 * proxy's asynchronous callback into a value by waiting for it.
 */
package ai.whoo.lib.communication

import ai.mnemo.whoo.freshStart
import ai.mnemo.whoo.waitFor
import ai.whoo.lib.DoorPhoneConfig
import backend.BackendServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ClientLocationIdProxyTest {
    @Before fun setUp() = freshStart()
    @After fun tearDown() { stopKoin() }

    @Test
    fun encodedLocationIsDecodedByTheServerAndAMistypedOneIsInvalid() {
        // Building the config sets up the client location that the proxy's requests use; the
        // object itself is not kept.
        DoorPhoneConfig(LocalFileReadWriter(RuntimeEnvironment.getApplication()).apply { saveClientLocationId(ClientLocationId(61)) })
        // The backend returns a string with a prefix; removing "v2x" leaves the digits, which are
        // parsed as an Int.
        val encoded = BackendServer.encodeClientLocationId(61).removePrefix("v2x").toInt()

        assertEquals(ClientLocationId(61) to true, decode(encoded))
        // `xor 1` flips the lowest bit, so 1234 would become 1235, which the server must report as
        // invalid.
        assertEquals(false, decode(encoded xor 1).second)
    }

    private fun decode(encoded: Int): Pair<ClientLocationId, Boolean> {
        var result: Pair<ClientLocationId, Boolean>? = null
        // Only the id and the valid flag are kept; a null proxy leaves `result` null, and the wait
        // then runs to its limit.
        ClientLocationIdProxy.decode(encoded) { proxy, _ -> result = proxy?.let { it.clientLocationId to it.valid } }
        waitFor(10) { result != null }
        return result!!
    }
}
