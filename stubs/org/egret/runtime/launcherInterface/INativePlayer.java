// Stand-in for the Egret runtime's INativePlayer (stubs/): only the nested interface the launcher uses.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
    interface INativeInterface {
        void callback(String message);
    }
}
