/*
 * Runs actions on daemon Timer threads, either once after a delay or repeatedly while a condition
 * holds. One-shot timers are recorded by name in runningTimers, so dispatch_after_last can replace
 * a pending timer and dispatch_stop can cancel one. Each call creates its own Timer, so each
 * action gets its own thread.
 */
package ai.whoo.lib.extensions

import ai.whoo.lib.logging.EventType
import ai.whoo.lib.logging.logger
import java.util.Timer
import java.util.TimerTask

/**
 * Maps a name to the last Timer registered under it; an entry stays after its action has run,
 * until dispatch_stop removes it or a new timer reuses the name.
 */
private val runningTimers = mutableMapOf<String, Timer>()

/**
 * Started every [howOften] [asLongAs] [action]
 * @returns Timer to cancel later if needed
 */
fun dispatch_every(howOften: () -> TimeSpan, asLongAs: () -> Boolean, action: TimerTask.() -> Unit): Timer {
    // A random seven-digit suffix, as in dispatch_every_4821733, names the thread; this timer is
    // not stored in runningTimers, so only the returned Timer reaches it.
    val name = "dispatch_every_${(1000000..9999999).random()}"
    val timer = Timer(name, true)

    timer.schedule(object : TimerTask() {
        override fun run() {
            // Every round runs inside this single task run; howOften is read again each round, and
            // after a failure the loop waits ten seconds before checking asLongAs again.
            while (asLongAs()) {
                try {
                    action.invoke(this)
                    Thread.sleep(howOften().asMilliseconds)
                } catch (e: Exception) {
                    logger.error(EventType.UNLIKELY_EXCEPTION, e)
                    // sleep so that the loop isn't hyper tight in case things are failing in a non catastrophic manner
                    Thread.sleep(10 * 1000L)
                }
            }
        }
    }, 0)

    return timer
}

/**
 * [action] as soon as possible. But the timer needs to be named!
 * @returns Timer to cancel later
 */
fun dispatch_now(name: String, action: TimerTask.() -> Unit): Timer {
    // this is just a shortcut to dispatch_after
    return dispatch_after(TimeSpan(0, 100), name, action)
}

/**
 * [action] after a period of time [timeSpan]
 * @returns Timer to cancel later if needed
 */
fun dispatch_after(timeSpan: TimeSpan, name: String, action: TimerTask.() -> Unit): Timer {
    val delay = timeSpan.asMilliseconds
    val timer = Timer(name, true)
    timer.schedule(object : TimerTask() {
        override fun run() {
            action.invoke(this)
            // One-shot: the timer's thread ends once the action has run.
            timer.cancel()
        }
    }, delay)
    runningTimers[name] = timer
    return timer
}

/**
 * [action] after a period of time [timeSpan]
 * it cancels the last timer with that name, if found
 * @returns Timer to cancel later if needed
 */
fun dispatch_after_last(timeSpan: TimeSpan, name: String, action: TimerTask.() -> Unit): Timer {
    // Cancelling the earlier timer first means that repeated calls within the delay leave only the
    // latest action to run.
    if (runningTimers.containsKey(name)) {
        runningTimers[name]!!.cancel()
    }
    val timer = dispatch_after(timeSpan, name, action)
    runningTimers[name] = timer
    return timer
}

/**
 * stop the timer [name]
 */
fun dispatch_stop(name: String) {
    // An unknown name is ignored; cancel stops an action still pending but not one already
    // running.
    runningTimers[name]?.cancel()
    runningTimers.remove(name)
}
