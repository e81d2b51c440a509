/*
 * Checks an image wrapper that loads a picture from a path or a stream, shrinks it to a thumbnail
 * and saves it in a named format. Each test draws its own picture into the JUnit temp directory
 * and passes that file's path or stream to the wrapper. The results are read back with ImageIO, so
 * sizes and colours are checked on the files actually written.
 */
package com.pelvalin.tools.pix;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HandyImageTest {

    @TempDir
    File dir;

    /**
     * Only the left width/2 columns are painted red, rounding down for odd widths; the rest stays
     * black because a new TYPE_INT_RGB image starts with every pixel at zero.
     */
    File picture(String name, int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, width / 2, height);
        g.dispose();
        File file = new File(dir, name);
        ImageIO.write(image, "png", file);
        return file;
    }

    @Test
    void thumbnailIsSavedAsPngAndJpeg() throws Exception {
        HandyImage image = new HandyImage(picture("wide.png", 300, 150).getPath());
        assertEquals(300, image.getWidth());
        assertEquals(150, image.getHeight());
        // The default thumbnail of 300x150 is expected at 75x38: the height follows the width's
        // ratio, 150 * 75 / 300 = 37.5, which comes out as 38.
        HandyImage thumb = image.createThumbnail();
        assertEquals(75, thumb.getWidth());
        assertEquals(38, thumb.getHeight());

        for (String format : new String[] { "PNG", "JPEG" }) {
            File out = new File(dir, "thumb." + format);
            thumb.save(out.getPath(), format);
            BufferedImage back = ImageIO.read(out);
            assertEquals(75, back.getWidth(), format);
            assertEquals(38, back.getHeight(), format);
        }
        // The name matches the upper-case "PNG" file written in the loop above.
        BufferedImage png = ImageIO.read(new File(dir, "thumb.PNG"));
        // Pixel (5,5) lies in the red left half and (70,5) in the black right half of the 75-wide
        // thumbnail, so scaling must keep the split.
        assertEquals(Color.RED.getRGB(), png.getRGB(5, 5));
        assertEquals(Color.BLACK.getRGB(), png.getRGB(70, 5));
        File unknown = new File(dir, "thumb.gif");
        // An unsupported format is expected to leave an empty file behind rather than throw.
        thumb.save(unknown.getPath(), "GIF");
        assertEquals(0, unknown.length());
        assertThrows(RuntimeException.class, () -> new HandyImage(new File(dir, "missing.png")));
    }

    @Test
    void smallImageGrowsOnlyWhenAllowed() throws Exception {
        // With growth off, a 50x20 picture under a 100x100 limit keeps its size; with growth on,
        // the width reaches 100 and the height follows, 20 * 100 / 50 = 40.
        HandyImage small = new HandyImage(new FileInputStream(picture("small.png", 50, 20)));
        HandyImage same = small.createThumbnail(100, 100, false);
        assertEquals(50, same.getWidth());
        assertEquals(20, same.getHeight());
        HandyImage grown = small.createThumbnail(100, 100, true);
        assertEquals(100, grown.getWidth());
        assertEquals(40, grown.getHeight());
    }
}
