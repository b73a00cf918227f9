/*
 * Looks up resource ids by name and type in the host app's package. All three getters share
 * getIdentifier and differ only in the type.
 */
package com.dornebex.util;

import android.content.Context;

/**
 * Finds the app's resources by name, so the SDK's code needs no R class of its own.
 */
public class ResourceUtil {
    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    /**
     * Returns 0 when the package has no resource of that name and type. Callers pass the id on
     * without checking.
     */
    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
