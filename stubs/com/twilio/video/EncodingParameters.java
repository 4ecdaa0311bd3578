// Stand-in for the Twilio Video Android SDK, used because the real SDK needs a native media engine
// that cannot load on the JVM.
package com.twilio.video;

/** Only named as a type by the project (Settings.encodingParameters is always null). */
public class EncodingParameters {
    /**
     * Private here, so none can be made, unlike Twilio's EncodingParameters, which is built from a
     * maximum audio and a maximum video bitrate.
     */
    private EncodingParameters() {
    }
}
