/*
 * Declares the callback type through which a named channel hands a string message to its receiver.
 */
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
    interface INativeInterface {
        void callback(String msg);
    }
}
