package unnamed;

/**
 * Recolours the pixels of a PixelMatrix.
 */
public interface ColorFilter {

    PixelMatrix apply(PixelMatrix px);
}
