// Stand-in for the Twilio Video Android SDK, used because the real SDK needs a native media engine
// that cannot load on the JVM.
package com.twilio.video;

import android.content.Context;

public class LocalVideoTrack {
    private static final VideoFormat DEFAULT_FORMAT = new VideoFormat(VideoDimensions.VGA_VIDEO_DIMENSIONS, 30);

    final String name;
    /**
     * Fixed at creation: this stub has no enable method, while Twilio's LocalVideoTrack can be
     * enabled and disabled after it is made.
     */
    final boolean enabled;
    private final VideoCapturer videoCapturer;

    private LocalVideoTrack(String name, boolean enabled, VideoCapturer videoCapturer) {
        this.name = name;
        this.enabled = enabled;
        this.videoCapturer = videoCapturer;
    }

    public static LocalVideoTrack create(Context context, boolean enabled, VideoCapturer videoCapturer, String name) {
        return create(context, enabled, videoCapturer, DEFAULT_FORMAT, name);
    }

    /** Starts the capturer in the given format. */
    public static LocalVideoTrack create(Context context, boolean enabled, VideoCapturer videoCapturer,
            VideoFormat videoFormat, String name) {
        videoCapturer.startCapture(videoFormat.dimensions.width, videoFormat.dimensions.height,
                videoFormat.framerate);
        return new LocalVideoTrack(name, enabled, videoCapturer);
    }

    public VideoCapturer getVideoCapturer() {
        return videoCapturer;
    }

    /** No native media is held in process; the capturer is the caller's to stop. */
    public void release() {
    }
}
