/*
 * Stand-in for JAI's SeekableStream (JAI is served by no registry): wraps an input stream for
 * the "stream" operation of the JAI stand-in, which reads it through javax.imageio.
 */
package com.sun.media.jai.codec;

import java.io.FilterInputStream;
import java.io.InputStream;

public class SeekableStream extends FilterInputStream {

    protected SeekableStream(InputStream in) {
        super(in);
    }

    public static SeekableStream wrapInputStream(InputStream is, boolean canSeekBackwards) {
        return new SeekableStream(is);
    }
}
