// Stand-in for the video-ad SDK (stubs/): no ad is shown. A video counts as played unless a
// test has set failMessage, which is then reported as the failure.
package com.videoadvertise;

import android.app.Activity;
import android.util.Log;

public class VideoAdvertise {
    public static String failMessage;

    public static void play(Activity activity, String video, AdVideoCallback callback) {
        Log.i("VideoAdvertise", "play " + video);
        if (failMessage == null) {
            callback.onPlaySuccess(0, video);
        } else {
            callback.onPlayFail(1, failMessage);
        }
    }
}
