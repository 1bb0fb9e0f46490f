/*
 * Adapts a Debug record to MaxDebugConfigFace, passing the integer debug setting and the debug
 * file path to the wrapped instance. That instance is set only by the one-argument constructor.
 */
package com.prilafen;

import com.maxcontrol.maxprojectsconfig.Debug;
import com.calvevio.config.MaxDebugConfigFace;

public class DebugConfigAdapter implements MaxDebugConfigFace {

    private Debug debugConfig = null;

    public DebugConfigAdapter () {
    }
    public DebugConfigAdapter (Debug debugConfig) {
        this.debugConfig = debugConfig;
    }

    public int       getDebug() {
        return debugConfig.getDebug();
    }

    public void      setDebug (int debug) {
        debugConfig.setDebug(debug);
    }

    public String    getDebugFile() {
        return debugConfig.getDebugFile();
    }

    public void setDebugFile(String DebugFile) {
        debugConfig.setDebugFile(DebugFile);

    }
}
