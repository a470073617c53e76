/*
 * Describes one ad: its numbers, where a tap leads, the video and image addresses for each
 * orientation, whether it plays muted, its watch time and whether it closes each time. The getters
 * only return fields; isValid is the one method that combines them.
 */
package com.velnelia.cgad.ad.data;

public class CgAdDetail {
    public String advertisingNo;
    public String applicationNo;
    public String jumpAddress;
    public String videoHorizontalUrl;
    public String videoVerticalUrl;
    public String imageHorizontalUrl;
    public String imageVerticalUrl;
    public String imageDownloadUrl;
    public boolean mute;
    /**
     * How long the ad must be watched, in whole seconds.
     */
    public String overTime;
    public boolean closeEveryTime;

    public String getAdvertisingNo() {
        return advertisingNo;
    }

    public String getApplicationNo() {
        return applicationNo;
    }

    public String getJumpAddress() {
        return jumpAddress;
    }

    public String getVideoHorizontalUrl() {
        return videoHorizontalUrl;
    }

    public String getVideoVerticalUrl() {
        return videoVerticalUrl;
    }

    public String getImageHorizontalUrl() {
        return imageHorizontalUrl;
    }

    public String getImageVerticalUrl() {
        return imageVerticalUrl;
    }

    public String getImageDownloadUrl() {
        return imageDownloadUrl;
    }

    public boolean isMute() {
        return mute;
    }

    public String getOverTime() {
        return overTime;
    }

    public boolean closeEveryTime() {
        return closeEveryTime;
    }

    /**
     * An ad can be shown when it has a number, a watch time in whole seconds and a video or an image.
     */
    public boolean isValid() {
        // overTime must be all digits: "15" passes, while "15.5", "-1" and "" fail, the last
        // because \d+ needs at least one digit. Any one of the four media addresses is enough;
        // jumpAddress and imageDownloadUrl are not checked.
        return notEmpty(advertisingNo) && overTime != null && overTime.matches("\\d+")
                && (notEmpty(videoHorizontalUrl) || notEmpty(videoVerticalUrl)
                || notEmpty(imageHorizontalUrl) || notEmpty(imageVerticalUrl));
    }

    /**
     * Null and "" both count as empty; a string of spaces does not.
     */
    private static boolean notEmpty(String s) {
        return s != null && !s.isEmpty();
    }
}
