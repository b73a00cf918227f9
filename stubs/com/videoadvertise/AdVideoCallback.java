// Part of the video-ad SDK stand-in (stubs/): how a played ad is reported.
package com.videoadvertise;

public interface AdVideoCallback {
    void onPlaySuccess(int code, String msg);

    void onPlayFail(int code, String msg);
}
