/*
 * Callbacks through which the doorphone reports connections, pairing, relabels and door openings
 * to its app.
 */
package ai.whoo.lib

import ai.whoo.lib.model.Door

interface IDoorbellVideoListener {
    fun whooDidConnect(roomName: String)
    fun whooDidDisconnect()
    fun whooDidOpenDoor(door: Door, details: String)
    fun whooDidPair(roomName: String)
    fun whooDidRelabel(roomName: String)
}
