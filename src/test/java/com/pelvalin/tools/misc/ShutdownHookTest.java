/*
 * Checks that when several ShutdownHook threads run, the action given to them runs only once, and
 * that the static isStarted flag turns true.
 */
package com.pelvalin.tools.misc;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class ShutdownHookTest {

    @Test
    void shutDownRunsOnceHoweverManyHooksRun() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        ShutdownHook first = new ShutdownHook(calls::incrementAndGet);
        ShutdownHook second = new ShutdownHook(calls::incrementAndGet);
        // The flag is static and shared by all hooks, so it is false here only if no hook has run
        // before in this JVM.
        assertFalse(ShutdownHook.isStarted());
        first.start();
        second.start();
        // Joining both threads makes the count final before it is checked.
        first.join();
        second.join();
        assertEquals(1, calls.get());
        assertTrue(ShutdownHook.isStarted());
    }
}
