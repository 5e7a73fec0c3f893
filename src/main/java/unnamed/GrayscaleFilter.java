/*
 * Replaces every pixel of the matrix in place with its weighted gray level and returns the same
 * matrix.
 */
package unnamed;

public class GrayscaleFilter implements ColorFilter {

    @Override
    public PixelMatrix apply(PixelMatrix px) {

        int r = 0, g = 0, b = 0;

        for (int y = 0; y < px.getHeight(); y++) {

            for (int x = 0; x < px.getWidth(); x++) {

                r = px.getRed(y, x);
                g = px.getGreen(y, x);
                b = px.getBlue(y, x);

                // The weighted sum is truncated, so (200,100,50) gives 59 + 60 + 5.5 = 124.5,
                // stored as 124.
                g = b = r = (int) (g * 0.59 + r * 0.3 + b * 0.11);

                px.setPixel(y, x, r, g, b);

            }

        }

        return px;

    }

}
