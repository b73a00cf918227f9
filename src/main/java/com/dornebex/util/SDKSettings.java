/*
 * Mutable statics read when each request runs. A change to serverUrl or uid applies to every
 * request started afterwards.
 */
package com.dornebex.util;

/**
 * The SDK's settings. serverUrl is where every SDK request goes; it ends with a slash.
 */
public class SDKSettings {
    public static String serverUrl = "https://sdk.game-host.example/";
    public static String package_code = "27";
    public static String channelId = "rufeng_nat_and";
    /**
     * Sent as sdk_ver by initSdk.
     */
    public static String SDK_VERSION = "1.0.0";
    /** The signed-in user, "" when nobody is. */
    public static String uid = "";
}
