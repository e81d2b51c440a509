/*
 * Stand-in for JAI's ImageEncoder (JAI is served by no registry): writes an image in its
 * format to the stream through javax.imageio.
 */
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class ImageEncoder {

    protected String format;
    protected OutputStream out;

    public ImageEncoder(String format, OutputStream out) {
        this.format = format;
        this.out = out;
    }

    public void encode(RenderedImage im) throws IOException {
        if (!ImageIO.write(im, format, out))
            throw new IOException("No " + format + " writer for this image");
    }
}
