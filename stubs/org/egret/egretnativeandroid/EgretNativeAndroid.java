// Stand-in for the Egret runtime (stubs/): no engine runs here. It keeps the config and the
// registered interfaces, records the launch URL, gives a plain FrameLayout as its view and logs
// what native sends to the game (tag "EgretNative"); callFromGame plays the game script's side.
package org.egret.egretnativeandroid;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.HashMap;

public class EgretNativeAndroid {
    public static final String TAG = "EgretNative";

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public int loadingTimeout;
        public boolean immersiveMode;
        public boolean useCutout;
        public String preloadPath;
    }

    public final Config config = new Config();
    public final HashMap<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    public String launchUrl;
    public boolean paused;
    /** Set by a test's own call: initialize then fails, as on a device where the engine can't start. */
    public static boolean failInitialize;
    public int initializeCalls;
    private final FrameLayout rootLayout;

    public EgretNativeAndroid(Context context) {
        rootLayout = new FrameLayout(context);
    }

    public boolean checkGlEsVersion() {
        // Always true in this stub, whereas the Egret runtime's checkGlEsVersion reports whether
        // the device supports the OpenGL ES version the engine needs.
        return true;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface nativeInterface) {
        interfaces.put(name, nativeInterface);
    }

    public boolean initialize(String url) {
        launchUrl = url;
        initializeCalls++;
        Log.i(TAG, "initialize " + url);
        return !failInitialize;
    }

    public FrameLayout getRootFrameLayout() {
        return rootLayout;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /** What native sends to the game. */
    public void callExternalInterface(String name, String value) {
        Log.i(TAG, name + " " + value);
    }

    /** The game script's side: calls the interface registered under name. */
    public boolean callFromGame(String name, String message) {
        INativePlayer.INativeInterface nativeInterface = interfaces.get(name);
        if (nativeInterface == null) {
            return false;
        }
        nativeInterface.callback(message);
        return true;
    }
}
