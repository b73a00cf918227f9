/*
 * Holds the video value that SDKEntry.playAd hands to VideoAdvertise.play.
 */
package com.dornebex.bean;

public class AdTypeInfo {
    private String video;

    public void setVideo(String video) {
        this.video = video;
    }

    public String getVideo() {
        return video;
    }
}
