/*
 * Stand-in for JAI's InterpolationNearest (JAI is served by no registry): names nearest
 * neighbour interpolation for the "scale" operation of the JAI stand-in.
 */
package javax.media.jai;

public class InterpolationNearest {
}
