package com.pelvalin.tools.pix;

import com.pelvalin.tools.log.Logger;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageEncodeParam;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.JPEGEncodeParam;
import com.sun.media.jai.codec.PNGEncodeParam;
import com.sun.media.jai.codec.SeekableStream;

import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.media.jai.InterpolationNearest;
import javax.media.jai.JAI;
import javax.media.jai.RenderedOp;

/**
 * A convenience class for the manipulation of images.
 * This class loads images from files or streams, creates thumbnails
 * and can save images in the JPEG and PNG formats.
 */

public class HandyImage {
	/**
	 * logging instance.
	 */
	private static Logger log = Logger.getLogger(HandyImage.class);

	/**
	 * default height for thumb images.
	 */
    private static int defaultThumbnailHeight = 75;
	/**
	 * default width for thumb images.
	 */
	private static int defaultThumbnailWidth = 75;
	/**
	 * default setting if thumb image can be bigger than the original image.
	 */
	private static boolean defaultCanGrow = false;

	/**
	 * Set only by createJAIImage; they stay null for an image built from a RenderedOp, and
	 * closeExplicitly swallows the resulting exception.
	 */
	private InputStream imageIS = null;
	private SeekableStream seekableIS = null;
	/**
	 * Every size query, thumbnail and save reads this op.
	 */
	private RenderedOp jaiMe = null;
	
	/**
	 * current thumbnail height.
	 */
	private int thumbnailHeight = defaultThumbnailHeight;
	/**
	 * current thumbnail width.
	 */
	private int thumbnailWidth = defaultThumbnailWidth;
	/**
	 * current thumbnail grow setting.
	 */
	private boolean canGrow = defaultCanGrow;
	
	/**
	 * image name.
	 */
	private String name = "";

    /**
     * Constructor.
     * @param imageOp image internal object
     */
    public HandyImage(RenderedOp imageOp) {
		super();
		// The op is kept as given, so an unscaled thumbnail shares the same op as its source.
		jaiMe = imageOp;
    }
    
    
    /**
     * Constructor.
     * @param _imageIS image as input stream
     */
    public HandyImage(InputStream _imageIS) {
		super();
		// The stream is not closed here; only closeExplicitly or finalization closes it.
		createJAIImage(_imageIS);
    }

    /**
     * Constructor.
     * @param imageFile file with image
     */
    public HandyImage(File imageFile) {
		super();
		// Open or decode errors are logged and thrown, so no image is built without its op.
		try {
			createJAIImage(new FileInputStream(imageFile));
		} catch (Exception e) {
			log.error("Error creating JAI image: ",e);
			throw new RuntimeException("Error creating JAI image: " + imageFile, e);
		}
		name = imageFile.getName();
		// Strips the last extension: "photo.big.jpg" gives "photo.big", "readme" stays as is,
		// ".hidden" gives an empty name.
		int dotPos = name.lastIndexOf(".");
		if (dotPos>-1) {
			name = name.substring(0,dotPos);
		}
    }

    /**
     * Constructor.
     * @param imageFileName filename with image (full path)
     */
    public HandyImage(String imageFileName) {
		this(new File(imageFileName));
    }
    
    /**
     * Creates a thumbnail of this image using the current thumbnail
     * size and grow setting, preserving the aspect ratio. The current
     * thumbnail width and height are taken as maximum bounds.
     * <p>If the original image is smaller than the thumbnail bounds
     * and growing is not allowed, the original image is returned.
     * This is being logged.</p>
     * @return thumbnail image
     */
    public HandyImage createThumbnail () {
		// Defaults are 75 by 75 without growing, unless changed through setThumbnailSize.
		return createThumbnail(thumbnailWidth,thumbnailHeight,canGrow,new Hashtable());
    }

    /**
     * Creates a thumbnail of this image preserving the aspect ratio.
     * Thumbnail bounds (<code>tWidth</code> and <code>tHeight</code>)
     * are taken as maximum bounds for thumbnail width and height.
     * <p>If the original image is smaller than the thumbnail bounds
     * and growing is not allowed, the original image is returned.
     * This is being logged.</p>
     * @param tWidth maximal thumbnail width
     * @param tHeight maximal thumbnail height
     * @param bCanGrow can thumbnail be bigger than original image?
     * @return thumbnail image
     */
    public HandyImage createThumbnail (int tWidth, int tHeight,boolean bCanGrow) {
		return createThumbnail(tWidth,tHeight,bCanGrow,new Hashtable());
    }

    /**
     * Creates a thumbnail of this image preserving the aspect ratio.
     * Thumbnail bounds (<code>tWidth</code> and <code>tHeight</code>)
     * are taken as maximum bounds for thumbnail width and height.
     * <p>If the original image is smaller than the thumbnail bounds
     * and growing is not allowed, the original image is returned.
     * This is being logged.</p>
     * <p>The image is scaled with nearest neighbour interpolation.</p>
     * @param tWidth maximal thumbnail width
     * @param tHeight maximal thumbnail height
     * @param bCanGrow can thumbnail be bigger than original image?
     * @param tPars parameters for thumbnail creation
     * 
     * @return thumbnail image
     */
    public HandyImage createThumbnail(int tWidth, int tHeight, boolean bCanGrow, Hashtable tPars) {

        // Calculate the scaling factor
		int width = jaiMe.getWidth();
		int height = jaiMe.getHeight();

		// Take the smaller of the two factors. NOTE: The same factor
		// must be used for x and y.
		float xScale = (float) tWidth / width;
		// Float division; with ints, 75/300 would be 0.
		float yScale = (float) tHeight / height;
		// Example: 300x150 into 75x75 gives 0.25 and 0.5; 0.25 wins, so the result is 75 wide and
		// about 38 high.
		if (xScale > yScale) {
				xScale = yScale;
		} else {
				yScale = xScale;
		}
						
		// check if this image doesn't need to be scaled
		if ((xScale > 1F) && (!bCanGrow)) {
			if (log.isDebugEnabled()) {
				log.debug("createThumbnail: image is smaller than thumbnail size, returning original image");
			}
			// A new wrapper around the same op, not a copy; its stream fields stay null.
			return new HandyImage(jaiMe);
		}

		// A factor of exactly 1 is not caught above and still goes through the scale op.
		if (log.isDebugEnabled()) {
			log.debug("createThumbnail: thumbnail scaling factor is: " + xScale);
		}

		// The JAI "scale" op reads its parameters in this order: x factor, y factor, x
		// translation, y translation, interpolation. Zero translation keeps the origin.
		ParameterBlock pb = new ParameterBlock();
		pb.addSource(jaiMe);
		pb.add(xScale);
		pb.add(yScale);
		pb.add(0.0F);
		pb.add(0.0F);
		// Nearest neighbour copies source pixels without blending, so output values are always
		// values present in the source.
		pb.add(new InterpolationNearest());

		if (log.isDebugEnabled()) {
			log.debug("createThumbnail: creating scaled image...");
		}

		RenderedOp newim = JAI.create("scale", pb, null);
		return new HandyImage(newim);
    }

    /**
     * Saves the image in a specified file with the given format.
     * The file is created if it doesn't exist yet.
     * @param fileName full path to target file
     * @param format image format (JPEG, PNG)
     */
    public void save(String fileName,String format) {
    	// -1 leaves the PNG bit depth at the encoder default.
    	save(fileName,format,-1);
    }
    
    /**
     * Saves the image in a specified file with the given format.
     * The file is created if it doesn't exist yet.
     * @param fileName full path to target file
     * @param format image format (JPEG, PNG)
     * @param bitDepth color bit depth for png format
     */
    public void save (String fileName, String format, int bitDepth) {
    	if (log.isDebugEnabled()) {
			log.debug("Trying to save HandyImage on path: " + fileName);
		}

		// create a target image file
		File tf = new File(fileName);
		// Starts true so an existing file is written over without trying to create it.
		boolean ok = true;
		if (!tf.exists()) {
    		ok = false;
    		// Up to 25 attempts with no pause in between; exceptions count as failed attempts and
    		// are logged as warnings.
    		int retry = 25;
    		while ((retry>0) && !(ok)) {
				try {
					ok = tf.createNewFile();
				} catch (Exception e) {
					log.warn("Can't create HandyImage file, cause: " + e);
				}
	    		retry--;
    		}
    		if (!ok) {
    			log.error("Can't create HandyImage file on path: " + fileName);
    		}
    	}
		// On failure nothing is written and the caller gets no exception, only the log entry.
		if (ok) {
			save(tf,format,bitDepth);
    	}
    }

    /**
     * Saves the image in a specified file with the given format.
     * @param outFile file object
     * @param format target format (JPEG, PNG)
     */
    public void save(File outFile,String format) {
    	// -1 leaves the PNG bit depth at the encoder default.
    	save(outFile,format,-1);
    }

    /**
     * Saves the image in a specified file with the given format.
     * @param outFile file object
     * @param format target format (JPEG, PNG)
     * @param bitDepth color bit depth for png format
     */
    public void save(File outFile,String format, int bitDepth) {
    	// Opening truncates an existing file; the stream is closed whatever the format or outcome.
    	try (OutputStream tfos = new FileOutputStream(outFile)) {
    		save(tfos, format, bitDepth);
    	} catch (Exception e) {
    		log.error("Can't create FileOutputStream for saving HandyImage file: " + outFile + "; the cause is: ", e);
    	}
    }

    /**
     * Saves the image in a specified output stream with the given format.
     * The stream is closed after the image has been written.
     * @param out output stream
     * @param format image format (JPEG, PNG)
     */
    public void save (OutputStream out, String format) {
    	// -1 leaves the PNG bit depth at the encoder default.
    	save(out, format,-1);
    }
    
    /**
     * Saves the image in a specified output stream with the given format.
     * The stream is closed after the image has been written.
     * Other formats than JPEG and PNG are silently ignored.
     * @param out output stream
     * @param format image format (JPEG, PNG)
     * @param bitDepth color bit depth for png format
     */
    public void save (OutputStream out, String format, int bitDepth) {
		if (log.isDebugEnabled()) {
			log.debug("Trying to save HandyImage to an OutputStream: " + out);
		}

		try {
			ImageEncodeParam par = null;
						
			// Format names are case-sensitive; "jpeg", "png" or any other value writes nothing,
			// logs nothing and leaves the stream open.
			if (format.equals("JPEG")) {
				par = new JPEGEncodeParam();
				if (par!=null) {
					ImageEncoder encoder = ImageCodec.createImageEncoder("JPEG",out,par);
					encoder.encode(jaiMe);
					// The stream is closed only after a successful encode; after an exception it
					// stays open.
					out.close();
				} else {
					log.error("Can't save HandyImage -- unsupported format:" + format);
				}
			}
			if (format.equals("PNG")) {
				// PNG is always written as a palette image; PNG allows 1, 2, 4 or 8 bits per
				// palette index.
				par = new PNGEncodeParam.Palette();
				if (bitDepth>-1) {
					((PNGEncodeParam.Palette)par).setBitDepth(bitDepth);
				}
				if (par!=null) {
					ImageEncoder encoder = ImageCodec.createImageEncoder("PNG",out,par);
					encoder.encode(jaiMe);
					out.close();
				} else {
					log.error("Can't save HandyImage -- unsupported format:" + format);
				}
			}
		} catch (Exception e) {
			// Encoding errors are logged, not thrown, so the caller cannot tell a failed save from
			// a successful one.
			log.error("Can't save HandyImage: ",e);
		}
	}

    /**
     * Explicitly closes the source image streams.
     * It is also invoked on finalization.
     */
    public void closeExplicitly () {
		try {			
			// Each close has its own try so a failure or a null field does not skip the other; the
			// wrapper is closed before the stream it wraps.
			seekableIS.close();
		} catch (Exception _ignored) {}
		try {
			imageIS.close();
		} catch (Exception _ignored) {}
    }

    /**
     * @return width of this image
     */
    public int getWidth() {
	return jaiMe.getWidth();
    }

    /**
     * @return height of this image
     */
    public int getHeight() {
	return jaiMe.getHeight();
    }

	/**
	 * @param newWidth new thumbnail width.
	 * @param newHeight new thumbnail height.
	 */
	public void setThumbnailSize(int newWidth, int newHeight) {
		// Affects only the no-argument createThumbnail; values are not checked, and a zero bound
		// gives a scale factor of 0.
		thumbnailWidth = newWidth;
		thumbnailHeight = newHeight;
	}

	/**
	 * @param _imageIS input stream
	 */
	protected void createJAIImage(InputStream _imageIS) {
		imageIS = _imageIS;
		// true makes the wrapper cache what it reads so the decoder can seek backwards in a plain
		// input stream.
		seekableIS = SeekableStream.wrapInputStream(imageIS,true);
		// The "stream" op picks the decoder from the stream content, not from a file name.
		jaiMe = JAI.create("stream",seekableIS);
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#finalize()
	 */
	protected void finalize() throws Throwable {
    	// Streams are closed before the superclass finalizer runs.
    	closeExplicitly();
    	super.finalize();
	}
}
