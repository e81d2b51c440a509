/*
 * Stand-in for JAI's ImageEncodeParam (JAI is served by no registry): the parameters of an
 * encoder of the JAI stand-in.
 */
package com.sun.media.jai.codec;

public interface ImageEncodeParam {
}
