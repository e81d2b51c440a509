package com.pelvalin.tools.misc;

public interface Shutdownable {
    /**
     * ShutdownHook calls this at most once, holding its class lock.
     */
    public void shutDown(); // Mel BY NEZABIT
}
