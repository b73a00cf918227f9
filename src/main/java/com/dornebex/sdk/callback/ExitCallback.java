/*
 * SDKEntry.exitGame calls onExit(true) only when the user confirms.
 */
package com.dornebex.sdk.callback;

public interface ExitCallback {
    void onExit(boolean isExit);
}
