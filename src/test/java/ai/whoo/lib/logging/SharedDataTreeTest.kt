/*
 * Tests the hierarchical shared-data code: how an entrance tree merges with a building tree, how
 * changes and removals are sent to the server, how `khttp` handles a 204 answer to a DELETE, and
 * how an array on a node with no parent is encoded. The merge and encoding tests run without a
 * server, while the sharing test reads the result back from the local backend.
 */
package ai.whoo.lib.logging

import ai.mnemo.whoo.configAt
import ai.mnemo.whoo.freshStart
import ai.mnemo.whoo.plainServer
import ai.whoo.lib.DoorPhoneConfig
import ai.whoo.lib.communication.ClientLocationId
import ai.whoo.lib.communication.CustomerId
import ai.whoo.lib.communication.LocalFileReadWriter
import ai.whoo.lib.extensions.khttp
import backend.BackendServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SharedDataTreeTest {
    @Before fun setUp() = freshStart()
    @After fun tearDown() { stopKoin() }

    @Test
    fun entranceTreeOverridesTheBuildingTreeLeafByLeaf() {
        // The building tree has door A, an entrance name and resident 0.
        val building = toTree(mapOf("door" to "A", "entranceName" to "Front Door", "residents" to mapOf("0" to mapOf("label" to "Apt 4B"))))
        val entrance = toTree(mapOf("door" to "B", "residents" to mapOf("1" to mapOf("label" to "Lobby")), "relay" to "NC"))

        // The merge keeps every leaf of both trees, and where a key is in both the entrance's
        // value wins: door becomes B, entranceName stays "Front Door", relay "NC" is added, and
        // residents 0 and 1 are both kept.
        assertEquals(toTree(mapOf("door" to "B", "entranceName" to "Front Door", "relay" to "NC",
            "residents" to mapOf("0" to mapOf("label" to "Apt 4B"), "1" to mapOf("label" to "Lobby")))), combine(building, entrance))
    }

    @Test
    fun changedAndRemovedEntriesAreSharedWithTheServer() {
        val files = LocalFileReadWriter(RuntimeEnvironment.getApplication()).apply { saveClientLocationId(ClientLocationId(88)) }
        // Building the config sets up the client location before `HierarchicalConfig` talks to the
        // server.
        DoorPhoneConfig(files)
        val config = HierarchicalConfig("shared.json", AZURE_SERVER, "/api/SharedData", files, ClientLocationId(88), CustomerId(1))
        val residents = mapOf("0" to mapOf("label" to "Apt 4B"), "1" to mapOf("label" to "Apt 5C"), "2" to mapOf("label" to "Apt 6D"))
        // Each share first resets the stored data to the same three residents, so each change is
        // compared against that same starting state.
        fun share(changed: Map<String, Any?>) {
            config.hook_setData(mapOf("residents" to residents))
            config.share(toTree(mapOf("residents" to changed)))
        }

        // The first share changes resident 0's label.
        share(residents + ("0" to mapOf("label" to "Apt 4B (Doe)")))
        // The second share drops resident 2; the server must keep the earlier change and remove
        // entry "2".
        share(residents - "2")

        val tree = JSONObject(BackendServer.sharedData(88)).getJSONObject("residents")
        assertEquals("Apt 4B (Doe)", tree.getJSONObject("0").getString("label"))
        assertEquals("Apt 5C", tree.getJSONObject("1").getString("label"))
        assertFalse(tree.has("2"))
    }

    @Test
    fun aDeleteAnsweredWithNoContentKeepsItsStatus() {
        val server = plainServer(204, "")
        try {
            val url = configAt(server, LocalFileReadWriter(RuntimeEnvironment.getApplication())).source + "/api/SharedData"
            // A DELETE answered with 204 and no body must return status 204 with `optimistic` both
            // false and true.
            assertEquals(listOf(204, 204), listOf(false, true).map { khttp().delete(url, mapOf(), mapOf(), optimistic = it).statusCode })
        } finally { server.stop(0) }
    }

    @Test
    fun anArraySharedOnANodeOffTheTreeIsEncodedWithItsElements() {
        // A node created with a null parent, so the array shared on it is encoded outside any
        // tree.
        val node = AbstractSharedData(null)
        val resident = AbstractSharedData(null).apply { key = "0"; share("label", "Apt 4B") }
        // `SyntheticArray(node)` ties the array to this node, and the element's key "0" becomes
        // its key in the encoded map.
        node.share("residents", AbstractSharedDataArray(SyntheticArray(node), arrayListOf(resident)))

        // The array is encoded as a map from element key to the element's own data.
        assertEquals(mapOf("residents" to mapOf("0" to mapOf("label" to "Apt 4B"))), node.toJSONData())
    }
}
