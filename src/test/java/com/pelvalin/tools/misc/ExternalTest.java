package com.pelvalin.tools.misc;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ExternalTest {

    @Test
    void returnsStandardOutput() throws Exception {
        assertEquals("hello", External.exec("echo hello", 5000));
    }

    @Test
    void failsOnExitCodeAndTimeLimit() {
        Exception wrong = assertThrows(Exception.class, () -> External.exec("false", 5000));
        assertTrue(wrong.getMessage().contains("wrong value=1"));
        Exception late = assertThrows(Exception.class, () -> External.exec("sleep 2", 300));
        assertEquals("Exec timed out.", late.getMessage());
    }
}
