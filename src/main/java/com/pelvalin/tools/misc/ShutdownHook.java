/*
 * Calls the given Shutdownable's shutDown once across all instances. The static started flag is
 * set under the class lock before the call, so later runs on any instance do nothing. isStarted
 * lets other code see that shutdown has begun.
 */
package com.pelvalin.tools.misc;

import com.pelvalin.tools.log.Logger;

public class ShutdownHook extends Thread {
    private static Logger log = Logger.getLogger(ShutdownHook.class);

    protected Shutdownable s;

    protected static volatile boolean started = false;

    public ShutdownHook(Shutdownable s) {
        this.s = s;
    }

    public static boolean isStarted() {
        return started;
    }

    public void run() {
        synchronized(ShutdownHook.class) {
            if (!started) {
                started = true;
                if (log.isInfoEnabled())
                    log.info("Shutdown initiated...");
                s.shutDown();
            }
        }
    }
}
