/*
 * Wraps a Twilio Voice CallInvite so that it can travel inside a Parcel, and copies its from, to
 * and call SID into plain properties. accept and reject pass straight to the wrapped invite.
 * writeToParcel writes the three strings and then the invite, and createFromParcel reads them back
 * in that same order, so any change to one must be made in the other too.
 */
package ai.whoo.lib.adapters

import android.content.Context
import android.os.Parcel
import android.os.Parcelable

import com.twilio.voice.Call
import com.twilio.voice.CallInvite

class WhooCallInvite(val from: String?, val to: String, val callSid: String, private val originalCallInvite: CallInvite): Parcelable {

    fun accept(context: Context, listener: Call.Listener) {
        originalCallInvite.accept(context, listener)
    }
    
    fun reject(context: Context) {
        originalCallInvite.reject(context)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(from)
        parcel.writeString(to)
        parcel.writeString(callSid)
        parcel.writeParcelable(this.originalCallInvite, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WhooCallInvite> = Creator()

        /**
         * Takes from, to and callSid from the invite itself, so they always match the wrapped
         * object.
         */
        fun fromCallInvite(callInvite: CallInvite): WhooCallInvite {
            return WhooCallInvite(callInvite.from, callInvite.to, callInvite.callSid, callInvite)
        }
    }

    class Creator: Parcelable.Creator<WhooCallInvite> {
        override fun createFromParcel(parcel: Parcel): WhooCallInvite {
            // To and callSid use !!, so a null read there throws NullPointerException, while from
            // may stay null.
            return WhooCallInvite(
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readParcelable<Parcelable>(WhooCallInvite::class.java.classLoader) as CallInvite
            )
        }

        override fun newArray(size: Int): Array<WhooCallInvite?> {
            return arrayOfNulls(size)
        }
    }
}
