// Stand-in for the Twilio Video Android SDK, used because the real SDK needs a native media engine
// that cannot load on the JVM.
package com.twilio.video;

public class VideoDimensions {
    public static final VideoDimensions HD_1080P_VIDEO_DIMENSIONS = new VideoDimensions(1920, 1080);
    static final VideoDimensions VGA_VIDEO_DIMENSIONS = new VideoDimensions(640, 480);

    final int width;
    final int height;

    /**
     * Private here, unlike the real public constructor; only these two sizes exist.
     */
    private VideoDimensions(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
