// Stand-in for the Twilio Voice Android SDK, used because the real SDK needs a native media engine
// that cannot load on the JVM.
package com.twilio.voice;

/** What is known of a call in process; there is no media to measure. */
public class StatsReport {
    /**
     * Readable only via toString; the real class has getters for peer connection and track stats.
     */
    private final String callSid;
    private final String from;
    private final String to;
    private final String state;
    private final long connectedMillis;

    StatsReport(String callSid, String from, String to, String state, long connectedMillis) {
        this.callSid = callSid;
        this.from = from;
        this.to = to;
        this.state = state;
        this.connectedMillis = connectedMillis;
    }

    @Override
    public String toString() {
        return "StatsReport{callSid=" + callSid + ", from=" + from + ", to=" + to + ", state=" + state
                + ", connectedMillis=" + connectedMillis + "}";
    }
}
