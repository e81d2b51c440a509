/*
 * Stand-in for JAI's PNGEncodeParam (JAI is served by no registry). The encoder of the JAI
 * stand-in writes PNG through javax.imageio at the image's own depth; the bit depth set here
 * is kept and not applied.
 */
package com.sun.media.jai.codec;

public abstract class PNGEncodeParam implements ImageEncodeParam {

    protected int bitDepth = -1;

    public void setBitDepth(int bitDepth) {
        this.bitDepth = bitDepth;
    }

    public static class Palette extends PNGEncodeParam {
    }
}
