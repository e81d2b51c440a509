package com.pelvalin.tools.log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Logs the wrapped input stream.
 * The bytes are returned (not preprocessed or converted in any way)
 * and copied to internal log buffer, which is written out at the
 * close() method.
 * 
 * @todo: use CharSet parameter to convert log buffer to the
 * appropriate character encoding. 
 *
 */
public class LogInputStreamWrapper extends InputStream {
	
	private Logger log;

	protected InputStream wrapped;
	protected ByteArrayOutputStream buffer;
	
	/**
	 * Initialize the wrapping InputStream.
	 * 
	 */
	public LogInputStreamWrapper(Logger log, InputStream wrapped) {
		this.log = log;
		this.buffer = new ByteArrayOutputStream();
		this.wrapped = wrapped;
	}
	
	/**
	 * Reads a single byte from internal stream and 
	 * writes it to internal log buffer. 
	 * It is then available for inspection/conversion
	 * (in later developement) by direct access to 
	 * internal ByteArrayOutputStream <code>buffer</code>.
	 */
	public int read() throws IOException {
		int c = wrapped.read();
		if (c >= 0) {
			buffer.write(c);
		}
		return c;
	}
	
	/**
	 * Writes the logged buffer if logging is enabled (DEBUG).
	 * The wrapped stream is not closed.
	 */
	public void close()  {
		if (log.isDebugEnabled()) {
			log.debug("InputStream log:\n"+buffer.toString());
		}
	}
}
