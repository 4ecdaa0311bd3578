/*
 * Represents a duration as whole seconds plus a microsecond part, with constructors from clock
 * units or fractional seconds. Arithmetic between spans goes through fractional seconds and back,
 * while date arithmetic goes through the extensions that convert to milliseconds.
 */
package ai.whoo.lib.extensions

import kotlin.math.roundToInt
import org.joda.time.DateTime
import org.joda.time.LocalDateTime

class TimeSpan {

    // seconds, microsecods_part_of_seconds
    internal val seconds:Int
    /**
     * Only the constructors set these two fields; the date extensions read them for millisecond
     * conversion.
     */
    internal val microseconds:Int


    // Initializers

    // @param seconds: Integer
    // @param microseconds: 0 <= microseconds_Part_Of_Seconds < 1000000
    constructor (seconds:Int, microseconds:Int )
    {
        this.seconds = seconds
        this.microseconds = microseconds
    }

    constructor (seconds:Int)
    {
        this.seconds = seconds
        this.microseconds = 0
    }

    /**
     * Days fold into hours and then go through the hours, minutes, seconds constructor: (1, 2, 3,
     * 4) gives 26 h 3 min 4 s = 93784 seconds.
     */
    constructor(days:Int, hours:Int, minutes:Int, seconds:Int ) : this ( days * HOURS_IN_DAY + hours,
            minutes, seconds)

    constructor (hours:Int, minutes:Int, seconds:Int) {
        this.seconds = hours * MIN_IN_HOUR * SEC_IN_MINUTE + minutes * SEC_IN_MINUTE + seconds
        this.microseconds = 0
    }

    constructor (seconds:Double) {
        this.seconds = seconds.roundToInt()
        // The fraction left after rounding becomes microseconds: 1.25 gives 1 second and 250000
        // microseconds.
        this.microseconds = ((seconds - this.seconds) * MICROSECS_IN_SEC).roundToInt()
    }

// Computed properties

    // Represent the time in a single floating point number, useful e.g. for logging.
    val asSeconds:Double
        get() {
            return this.seconds.toDouble() + (this.microseconds.toDouble() / MICROSECS_IN_SEC)
        }

    val asMicroseconds : ULong
        get() {
            return (this.seconds.toLong() * MICROSECS_IN_SEC + this.microseconds).toULong()
        }

    val asMilliseconds : Long
        get() {
            // Truncates toward zero: 1 s and 250000 µs give 1250.
            return (asSeconds * MILLISECS_IN_SEC).toLong()
        }




// Operators
    fun equals(timeSpan:TimeSpan):Boolean {
        return (timeSpan.seconds == this.seconds && timeSpan.microseconds == this.microseconds)
    }


// Helper functions
    fun max(lhs:TimeSpan, rhs:TimeSpan):TimeSpan {
        // Compared in total microseconds; on a tie max returns rhs and min returns lhs, and the
        // instance they are called on is not used.
        return if(lhs.asMicroseconds <= rhs.asMicroseconds) rhs else lhs
    }

    fun min(lhs:TimeSpan, rhs:TimeSpan):TimeSpan {
        return if (lhs.asMicroseconds > rhs.asMicroseconds ) rhs else lhs
    }

    // Operators to add and subtract TimeSpans, and to add or subtract
    // a TimeSpan to a LocalDateTime or DateTime in one operation.

    operator fun plus(rhs:TimeSpan):TimeSpan {
        // Both sides pass through Double, so the result is rebuilt by the fractional-seconds
        // constructor.
        return TimeSpan(this.asSeconds + rhs.asSeconds)
    }


    operator fun minus(rhs:TimeSpan):TimeSpan {
        return TimeSpan(this.asSeconds - rhs.asSeconds)
    }


    /**
     * Being member extensions, these operators only resolve where a TimeSpan is in scope as a
     * receiver, such as inside this class or a with block.
     */
    operator fun LocalDateTime.plus(rhs:TimeSpan):LocalDateTime {
        return this.add(rhs)
    }


    operator fun LocalDateTime.minus(rhs:TimeSpan):LocalDateTime {
        return this.subtract(rhs)
    }


    operator fun DateTime.plus(rhs:TimeSpan):DateTime? {
        return this.add(rhs)
    }


    operator fun DateTime.minus(rhs:TimeSpan):DateTime? {
        return this.subtract(rhs)
    }


    override fun toString():String {
        val microsecondsExtension = (" $microseconds " + '\u00b5' + 's')

        return "$seconds sec,$microsecondsExtension"
    }


    override fun equals(other: Any?):Boolean {
        val rhs = other as? TimeSpan ?: return false
        return rhs.seconds == this.seconds && rhs.microseconds == this.microseconds
    }

    override fun hashCode():Int {
        val SECOND_FACTOR = 17
        val MICROSECOND_FACTOR = 17
        // Only the two fields feed in, so equal spans give equal hashes: (1, 2) gives 17 + 34000 =
        // 34017.
        return this.seconds * SECOND_FACTOR + this.microseconds * 1000 * MICROSECOND_FACTOR
    }

    companion object {
        private const val HOURS_IN_DAY: Int = 24 //hours
        private const val MIN_IN_HOUR: Int = 60
        private const val SEC_IN_MINUTE: Int = 60
        private const val MICROSECS_IN_SEC: Int = 1000000
        private const val MILLISECS_IN_SEC: Int = MICROSECS_IN_SEC / 1000
    }
}
