/*
 * Runs shell commands through External.exec with a time limit in milliseconds, checking standard
 * output, a non-zero exit and the time limit.
 */
package com.pelvalin.tools.misc;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Duration;

import org.junit.jupiter.api.Test;

class ExternalTest {

    @Test
    void returnsStandardOutput() throws Exception {
        // Standard output comes back without its trailing newline.
        assertEquals("hello", External.exec("echo hello", 5000));
    }

    @Test
    void failsOnExitCodeAndTimeLimit() {
        Exception wrong = assertThrows(Exception.class, () -> External.exec("false", 5000));
        // false exits with 1, which appears in the message as wrong value=1.
        assertTrue(wrong.getMessage().contains("wrong value=1"));
        // a command that prints nothing is stopped at the time limit, not when it ends
        Exception late = assertTimeoutPreemptively(Duration.ofSeconds(5),
                () -> assertThrows(Exception.class, () -> External.exec("sleep 30", 300)));
        // The outer 5 second bound makes the test fail, instead of waiting 30 seconds, if exec
        // waits for the command to finish.
        assertEquals("Exec timed out.", late.getMessage());
    }
}
