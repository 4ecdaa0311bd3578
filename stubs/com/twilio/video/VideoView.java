// Stand-in for the Twilio Video Android SDK, used because the real SDK needs a native media engine
// that cannot load on the JVM.
package com.twilio.video;

import android.content.Context;
import android.view.View;

/** A view that a RemoteVideoTrack renders to; it stays blank, as no frames flow in process. */
public class VideoView extends View {
    public VideoView(Context context) {
        super(context);
    }
}
