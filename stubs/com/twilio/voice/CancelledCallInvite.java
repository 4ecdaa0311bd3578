// Stand-in for the Twilio Voice Android SDK, used because the real SDK needs a native media engine
// that cannot load on the JVM.
package com.twilio.voice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * No getters, unlike the real class with getCallSid, getFrom and getTo; the values only travel
 * through the parcel.
 */
public class CancelledCallInvite implements Parcelable {
    public static final Creator<CancelledCallInvite> CREATOR = new Creator<CancelledCallInvite>() {
        @Override
        public CancelledCallInvite createFromParcel(Parcel parcel) {
            return new CancelledCallInvite(parcel.readString(), parcel.readString(), parcel.readString());
        }

        @Override
        public CancelledCallInvite[] newArray(int size) {
            return new CancelledCallInvite[size];
        }
    };

    private final String callSid;
    private final String from;
    private final String to;

    CancelledCallInvite(String callSid, String from, String to) {
        this.callSid = callSid;
        this.from = from;
        this.to = to;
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
