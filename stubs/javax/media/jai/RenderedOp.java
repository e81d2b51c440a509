/*
 * Stand-in for JAI's RenderedOp (JAI is served by no registry): the image an operation made,
 * held as a java.awt.image.BufferedImage over the same raster.
 */
package javax.media.jai;

import java.awt.image.BufferedImage;

public class RenderedOp extends BufferedImage {

    public RenderedOp(BufferedImage image) {
        super(image.getColorModel(), image.getRaster(), image.isAlphaPremultiplied(), null);
    }
}
