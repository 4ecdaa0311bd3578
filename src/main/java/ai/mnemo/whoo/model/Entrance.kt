/*
 * Entrance type built from a ClientLocationId and a name; exposes no members.
 */
package ai.mnemo.whoo.model

import ai.whoo.lib.communication.ClientLocationId

class Entrance (clientLocationId: ClientLocationId, name: String) {
}
