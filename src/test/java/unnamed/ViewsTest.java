package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {

    private static Bitmap draw(View view) {
        view.measure(0, 0);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void chevronIsAWhiteVHalfAsHighAsWide() {
        Application app = RuntimeEnvironment.getApplication();
        Bitmap bitmap = draw(new ChevronView(app, 150));
        assertEquals(150, bitmap.getWidth());
        assertEquals(75, bitmap.getHeight());
        assertEquals(Color.WHITE, bitmap.getPixel(75, 65));
        assertEquals(0, Color.alpha(bitmap.getPixel(75, 20)));
    }

    @Test
    public void focusFrameIsAGreenSquareWithTicks() {
        Application app = RuntimeEnvironment.getApplication();
        Bitmap bitmap = draw(new FocusFrameView(app, 200));
        assertEquals(200, bitmap.getWidth());
        assertEquals(200, bitmap.getHeight());
        assertEquals(0xcc, Color.green(bitmap.getPixel(100, 2)));
        assertEquals(0xcc, Color.green(bitmap.getPixel(10, 100)));
        assertEquals(0, Color.alpha(bitmap.getPixel(100, 100)));
    }
}
