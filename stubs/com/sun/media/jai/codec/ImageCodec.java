/*
 * Stand-in for JAI's ImageCodec (JAI is served by no registry): hands out the encoder of the
 * JAI stand-in for "JPEG" or "PNG".
 */
package com.sun.media.jai.codec;

import java.io.OutputStream;

public class ImageCodec {

    public static ImageEncoder createImageEncoder(String name, OutputStream dst, ImageEncodeParam param) {
        if (!"JPEG".equalsIgnoreCase(name) && !"PNG".equalsIgnoreCase(name))
            throw new IllegalArgumentException("Unsupported format: " + name);
        return new ImageEncoder(name, dst);
    }
}
