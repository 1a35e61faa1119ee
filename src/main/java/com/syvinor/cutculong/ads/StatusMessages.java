/*
 * Public mutable statics shared across the app. The status texts are returned by toStatusMessage
 * and sent to the server as they are, and the three ids stay null until something sets them.
 */
package com.syvinor.cutculong.ads;

/**
 * Texts of the main screen's network line, the statuses that OneSignalNotifier.toStatusMessage
 * gives, and the ad ids that SongListAdapter.loadAds sets from the ad-config server.
 */
public class StatusMessages {
    public static String networkConnected = "Network connected";
    public static String networkDisconnected = "No network connection";

    public static String blockId = "blockId";
    public static String blockApp = "blockApp";
    public static String noId = "noId";
    /** The status when the interstitial was shown and closed. */
    public static String adDismissed = "adDismissed";

    /**
     * Null until set; OneSignalNotifier sends a null fullId as "null".
     */
    public static String bannerId;
    public static String videoId;
    /** The interstitial ("full") id. */
    public static String fullId;
}
