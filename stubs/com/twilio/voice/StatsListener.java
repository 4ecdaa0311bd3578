// Stand-in for the Twilio Voice Android SDK, used because the real SDK needs a native media engine
// that cannot load on the JVM.
package com.twilio.voice;

import java.util.List;

public interface StatsListener {
    void onStats(List<StatsReport> statsReports);
}
