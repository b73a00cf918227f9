/*
 * toURLEncoded form-encodes text as UTF-8 and returns "" instead of throwing when encoding fails.
 */
package com.dornebex.util;

import java.net.URLEncoder;

public class Utils {
    public static String toURLEncoded(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
