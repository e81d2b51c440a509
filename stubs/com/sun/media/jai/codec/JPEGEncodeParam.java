/*
 * Stand-in for JAI's JPEGEncodeParam (JAI is served by no registry): JPEG with the defaults
 * of javax.imageio.
 */
package com.sun.media.jai.codec;

public class JPEGEncodeParam implements ImageEncodeParam {
}
