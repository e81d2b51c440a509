/*
 * Round-trips values through SerializationHelper's text form, both with serialize and parse on
 * whole nested values and with the builder methods that open arrays, add items and return the text
 * through getStr, and checks the errors for wrong use.
 */
package com.pelvalin.tools.misc;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class SerializationHelperTest {

    @Test
    void nestedArraysAndCollectionsRoundTrip() {
        // Covers text with ']', '+' and digits in it, boxed and primitive arrays, a List, an empty
        // array and a long far outside int range, -1L << 40.
        Object[] value = { "a]b+3S", Integer.valueOf(-26), Character.valueOf('x'), new int[] { 1, 0x1a },
                new String[] { "x", "" }, Arrays.asList("q", new char[] { 'z', 'y' }),
                new Integer[] { 7 }, new Character[] { 'c' }, new Object[0],
                Long.valueOf(-1L << 40), new long[] { 3 }, new Long[] { 4L } };
        Object[] back = (Object[]) SerializationHelper.parse(SerializationHelper.serialize(value));
        // a collection comes back as an Object array
        value[5] = new Object[] { "q", new char[] { 'z', 'y' } };
        // assertArrayEquals compares nested arrays by content, so it does not show element array
        // types; the two checks below do.
        assertArrayEquals(value, back);
        assertTrue(back[3] instanceof int[]);
        assertTrue(back[4] instanceof String[]);
    }

    @Test
    void typedArraysTakeLongsAndRejectOtherTypes() {
        SerializationHelper sh = new SerializationHelper();
        sh.startArray();
        // A long array nested inside the outer array; endArray then closes only this inner one, so
        // addLong puts 5 into the outer array, as back[1] shows.
        sh.startLngArray();
        sh.addLng(-1L << 40);
        sh.endArray();
        sh.addLong(Long.valueOf(5));
        Object[] back = (Object[]) SerializationHelper.parse(sh.getStr());
        assertArrayEquals(new long[] { -1L << 40 }, (long[]) back[0]);
        assertEquals(Long.valueOf(5), back[1]);

        SerializationHelper typed = new SerializationHelper();
        typed.startIntArray();
        // An int array rejects a String, and addInt with no array open is rejected as well.
        assertThrows(IllegalStateException.class, () -> typed.addString("s"));
        assertThrows(IllegalStateException.class, () -> new SerializationHelper().addInt(1));
        assertThrows(IllegalArgumentException.class, () -> SerializationHelper.serialize(new Object[] { new Object() }));
        // A plain Object has no text form, "+Q" does not parse, and empty text parses to null.
        assertThrows(IllegalArgumentException.class, () -> SerializationHelper.parse("+Q"));
        assertNull(SerializationHelper.parse(""));
    }
}
