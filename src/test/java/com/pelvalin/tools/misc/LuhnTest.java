/*
 * Checks Luhn.calculate, which gives the check digit for a digit string, and Luhn.verify, which
 * checks a number ending in its check digit or takes that digit separately.
 */
package com.pelvalin.tools.misc;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class LuhnTest {

    @Test
    void calculatedDigitVerifies() {
        assertEquals(3, Luhn.calculate("7992739871"));
        // Traced: 5 is doubled to 10, whose digits sum to 1, and 10 minus 1 gives check digit 9.
        assertEquals(9, Luhn.calculate("5"));
        assertTrue(Luhn.verify("4532 0151 1283 0366"));
        assertTrue(Luhn.verify("79927398713"));
        assertTrue(Luhn.verify("1234567", String.valueOf(Luhn.calculate("1234567"))));
        assertFalse(Luhn.verify("79927398710"));
        assertFalse(Luhn.verify("4532015112830367"));
    }
}
