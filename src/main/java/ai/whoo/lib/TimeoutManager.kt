/*
 * Disconnects a video room when its maximum call duration elapses, unless cancelTimeout runs
 * first, and keeps one timer per room in a map. Bandwidth sampling starts when the map goes from
 * empty to one timer. It stops once cancelTimeout empties the map, and the measured download speed
 * is then logged. A timer that fires stays in the map until cancelTimeout removes it for that
 * room.
 */
package ai.whoo.lib

import ai.whoo.lib.adapters.IMeetingId
import ai.whoo.lib.adapters.IVideoAdapter
import ai.whoo.lib.extensions.TimeSpan
import ai.whoo.lib.extensions.dispatch_after
import ai.whoo.lib.logging.EventType
import ai.whoo.lib.logging.getLogger

import com.facebook.network.connectionclass.ConnectionClassManager
import com.facebook.network.connectionclass.DeviceBandwidthSampler

import java.util.Timer

class TimeoutManager(private val videoAdapter: IVideoAdapter) {

    private val timers: MutableMap<IMeetingId, Timer> = mutableMapOf()

    fun disconnectAfter(room: IMeetingId, maxCallDuration: TimeSpan) {
        getLogger().info(EventType.INTERCOM) { "Timeout scheduled for call ${room.getName()} in $maxCallDuration" }
        // Bandwidth sampling runs while at least one call timer is active
        if (timers.isEmpty()) startSampling()
        // The timed disconnect goes through the video adapter given to the constructor and does
        // not touch the timers map.
        val timer = dispatch_after(maxCallDuration, "timeout video room") {
            getLogger().info(EventType.INTERCOM) { "Timeout call ${room.getName()}" }
            videoAdapter.disconnect(room)
        }
        // One timer per room; cancelTimeout finds it by this key, and a room's earlier timer is
        // cancelled.
        timers.put(room, timer)?.cancel()
    }

    fun cancelTimeout(room: IMeetingId) {
        // For an unknown room the timer is null, but the log and the empty-map check still run, so
        // a cancel with no timers left stops sampling and logs the speed again.
        val timer = timers[room]?.also {
            timers.remove(room)
        }
        getLogger().info(EventType.INTERCOM) { "Timeout cancelled for call ${room.getName()}. Remaining timers: ${timers.size}" }

        timer?.cancel()
        timer?.purge()

        if (timers.isEmpty()) {
            stopSampling()
            logUploadAndDownloadSpeeds()
        }
    }

    fun startSampling() {
        DeviceBandwidthSampler.getInstance().startSampling()
    }

    fun stopSampling() {
        DeviceBandwidthSampler.getInstance().stopSampling()
    }

    fun logUploadAndDownloadSpeeds() {
        // Logs the quality class and the download rate that ConnectionClassManager derived from
        // the sampling.
        val quality = ConnectionClassManager.getInstance().currentBandwidthQuality
        val downloadKbps = ConnectionClassManager.getInstance().downloadKBitsPerSecond
        getLogger().info(EventType.INTERCOM) { "download speed = $downloadKbps Kbps -- $quality" }
    }
}
