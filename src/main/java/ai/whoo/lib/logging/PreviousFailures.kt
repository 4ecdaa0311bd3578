package ai.whoo.lib.logging

class PreviousFailures {
    /**
     * Each read increments the count. With 300 allowed, the 301st read returns true.
     */
    val shouldGiveUp: Boolean
        get() = ++numberOfFailures > allowedNumberOfFailures

    val hasUnreportedFailure: Boolean
        get() = throwable != null

    // If a throwable is null then we have no error to report
    private var throwable: Throwable? = null

    // count of the failures so far
    private var numberOfFailures: Int = 0

    var allowedNumberOfFailures = 300

    fun getThrowable(): Throwable? {
        return throwable
    }

    fun setThrowable(throwable: Throwable?) {
        this.throwable = throwable
    }

    /**
     * Keeps only the first throwable until reset or setThrowable replaces it.
     */
    fun add(throwable: Throwable) {
        if (this.throwable == null) {
            this.throwable = throwable
        }
    }

    fun reset() {
        this.throwable = null
        this.numberOfFailures = 0
    }

    fun count(): Int {
        return this.numberOfFailures
    }
}
