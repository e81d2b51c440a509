/*
 * Stand-in for JAI's operation registry (JAI is served by no registry). It knows the two
 * operations that HandyImage uses: "stream" decodes an image with javax.imageio, and "scale"
 * scales source 0 by the x and y factors with nearest neighbour interpolation and no
 * translation, through java.awt.image.AffineTransformOp.
 */
package javax.media.jai;

import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.renderable.ParameterBlock;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class JAI {

    public static RenderedOp create(String opName, Object param) {
        if (!"stream".equalsIgnoreCase(opName))
            throw new IllegalArgumentException("Unsupported operation: " + opName);
        try {
            BufferedImage image = ImageIO.read((InputStream) param);
            if (image == null)
                throw new IllegalArgumentException("No decoder for the stream");
            return new RenderedOp(image);
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot decode the stream", e);
        }
    }

    public static RenderedOp create(String opName, ParameterBlock args, RenderingHints hints) {
        if (!"scale".equalsIgnoreCase(opName))
            throw new IllegalArgumentException("Unsupported operation: " + opName);
        BufferedImage source = (BufferedImage) args.getSource(0);
        AffineTransformOp scale = new AffineTransformOp(
                AffineTransform.getScaleInstance(args.getFloatParameter(0), args.getFloatParameter(1)),
                AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
        return new RenderedOp(scale.filter(source, null));
    }
}
