// Stand-in for the Twilio Voice Android SDK, used because the real SDK needs a native media engine
// that cannot load on the JVM.
package com.twilio.voice;

public enum LogLevel {
    ALL,
    DEBUG,
    INFO,
    WARNING,
    ERROR,
    OFF
}
