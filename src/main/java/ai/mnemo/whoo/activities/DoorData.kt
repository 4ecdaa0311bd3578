/*
 * Holds one door's location id, name and code, read-only after construction.
 */
package ai.mnemo.whoo.activities

import ai.whoo.lib.communication.ClientLocationId

class DoorData(
    val clientLocationId: ClientLocationId,
    val name: String,
    val code: String
)
