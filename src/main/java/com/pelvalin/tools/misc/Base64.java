package com.pelvalin.tools.misc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Base64 coding of bytes and of serialized objects, without line breaks.
 */
public class Base64 {

    public static String encodeBytes(byte[] source) {
        return java.util.Base64.getEncoder().encodeToString(source);
    }

    public static byte[] decode(String s) {
        return java.util.Base64.getDecoder().decode(s);
    }

    /**
     * Serializes the object and encodes the bytes.
     */
    public static String encodeObject(Serializable serializableObject) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(serializableObject);
        oos.close();
        return encodeBytes(baos.toByteArray());
    }
}
