// Stand-in for the Twilio Voice Android SDK, used because the real SDK needs a native media engine
// that cannot load on the JVM.
package com.twilio.voice;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

public class CallInvite implements Parcelable {
    public static final Creator<CallInvite> CREATOR = new Creator<CallInvite>() {
        @Override
        public CallInvite createFromParcel(Parcel parcel) {
            return new CallInvite(parcel.readString(), parcel.readString(), parcel.readString());
        }

        @Override
        public CallInvite[] newArray(int size) {
            return new CallInvite[size];
        }
    };

    private final String callSid;
    private final String from;
    private final String to;
    private volatile boolean rejected;

    CallInvite(String callSid, String from, String to) {
        this.callSid = callSid;
        this.from = from;
        this.to = to;
    }

    public String getCallSid() {
        return callSid;
    }

    /** Null when the push data named no caller. */
    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    /** Returns the answered call; its listener hears onConnected, or onConnectFailure once rejected. */
    public Call accept(Context context, Call.Listener listener) {
        Call call = new Call(callSid, from, to, listener);
        if (rejected) {
            call.fail(new CallException(31603, "Call invite was rejected"));
        } else {
            call.answer();
        }
        return call;
    }

    /**
     * Only sets a flag that a later accept reads, so accept then fails with 31603; the real SDK
     * rejects the invite with Twilio.
     */
    public void reject(Context context) {
        rejected = true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(callSid);
        parcel.writeString(from);
        parcel.writeString(to);
    }
}
