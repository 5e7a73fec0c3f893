package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageFiltersTest {

    private static PixelMatrix matrix(int... colors) {
        Bitmap bitmap = Bitmap.createBitmap(colors.length, 1, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < colors.length; x++) {
            bitmap.setPixel(x, 0, colors[x]);
        }
        return new PixelMatrix(bitmap);
    }

    @Test
    public void grayscaleWeighsGreenMostAndBlueLeast() {
        PixelMatrix px = new GrayscaleFilter().apply(matrix(Color.RED, Color.GREEN, Color.BLUE));
        assertEquals(76, px.getRed(0, 0));
        assertEquals(150, px.getRed(0, 1));
        assertEquals(150, px.getBlue(0, 1));
        assertEquals(28, px.getGreen(0, 2));
    }

    @Test
    public void hueSaturationGivesEveryPixelTheOneHueKeepingBrightness() {
        PixelMatrix px = new HueSaturationFilter(Color.RED, 255).apply(matrix(Color.BLUE, Color.WHITE, Color.BLACK));
        int r = px.getRed(0, 0), g = px.getGreen(0, 0), b = px.getBlue(0, 0);
        assertTrue(r > g);
        assertEquals(g, b);
        assertEquals(255, px.getGreen(0, 1));
        assertEquals(0, px.getRed(0, 2));
    }
}
