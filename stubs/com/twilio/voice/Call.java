// Stand-in for the Twilio Voice Android SDK, used because the real SDK needs a native media engine
// that cannot load on the JVM.
package com.twilio.voice;

import java.util.Collections;
import java.util.Set;

/** A call in process: it goes CONNECTING (then RINGING when placed) to CONNECTED to DISCONNECTED. */
public class Call {
    public enum CallQualityWarning {
        HIGH_RTT,
        HIGH_JITTER,
        HIGH_PACKET_LOSS,
        LOW_MOS
    }

    public interface Listener {
        void onConnectFailure(Call call, CallException callException);

        void onRinging(Call call);

        void onConnected(Call call);

        void onReconnecting(Call call, CallException callException);

        void onReconnected(Call call);

        void onDisconnected(Call call, CallException callException);

        /** No quality warnings are raised in process. */
        default void onCallQualityWarningsChanged(Call call, Set<CallQualityWarning> currentWarnings,
                Set<CallQualityWarning> previousWarnings) {
        }
    }

    /**
     * Package-private and without RECONNECTING, unlike the real public Call.State; this stub never
     * fires onReconnecting or onReconnected.
     */
    enum State {
        CONNECTING,
        RINGING,
        CONNECTED,
        DISCONNECTED
    }

    private final String sid;
    private final String from;
    private final String to;
    private final Listener listener;
    private State state = State.CONNECTING;
    private long connectedAt;

    Call(String sid, String from, String to, Listener listener) {
        this.sid = sid;
        this.from = from;
        this.to = to;
        this.listener = listener;
    }

    public String getTo() {
        return to;
    }

    /** The listener hears onDisconnected(call, null), unless the call had already ended. */
    public void disconnect() {
        if (advance(null, State.DISCONNECTED)) {
            Voice.post(() -> listener.onDisconnected(this, null));
        }
    }

    /** Reports one StatsReport for this call on the main looper. */
    public void getStats(StatsListener statsListener) {
        StatsReport report;
        synchronized (this) {
            long duration = state == State.CONNECTED ? System.currentTimeMillis() - connectedAt : 0;
            report = new StatsReport(sid, from, to, state.name(), duration);
        }
        Voice.post(() -> statsListener.onStats(Collections.singletonList(report)));
    }

    /** An outgoing call: onRinging, then onConnected. */
    void place() {
        Voice.post(() -> {
            if (advance(State.CONNECTING, State.RINGING)) {
                listener.onRinging(this);
            }
        });
        Voice.post(() -> {
            if (advance(State.RINGING, State.CONNECTED)) {
                listener.onConnected(this);
            }
        });
    }

    /** An accepted invite: onConnected. */
    void answer() {
        Voice.post(() -> {
            if (advance(State.CONNECTING, State.CONNECTED)) {
                listener.onConnected(this);
            }
        });
    }

    void fail(CallException exception) {
        Voice.post(() -> {
            if (advance(State.CONNECTING, State.DISCONNECTED)) {
                listener.onConnectFailure(this, exception);
            }
        });
    }

    /** Moves from the given state (any state but DISCONNECTED when null) to the next one. */
    private synchronized boolean advance(State from, State next) {
        if (state == State.DISCONNECTED || (from != null && state != from)) {
            return false;
        }
        state = next;
        if (next == State.CONNECTED) {
            connectedAt = System.currentTimeMillis();
        }
        return true;
    }
}
