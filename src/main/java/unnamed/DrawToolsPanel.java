package unnamed;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralreno.drawimage.DrawActivity;
import com.ralreno.drawimage.DrawView;
import com.ralreno.oncon.R;

/**
 * The drawing tools in the colour list (R.id.clorlist): a swatch per brush colour, the three erasers and the stamps. A tap
 * sets the brush of the DrawView.
 */
public class DrawToolsPanel {
    private static final int[] COLORS = {0xff000000, 0xffe02020, 0xff2050e0, 0xff20a040, 0xfff0c000};
    private static final int[] ERASERS = {R.drawable.eraser, R.drawable.eraser1, R.drawable.eraser2};
    private static final DrawConfig.BrushType[] STAMPS = {DrawConfig.BrushType.STAMP_BUBBLE,
            DrawConfig.BrushType.STAMP_DOTS, DrawConfig.BrushType.STAMP_HEART, DrawConfig.BrushType.STAMP_STAR};

    private final DrawActivity activity;
    private final DrawView drawView;
    private LinearLayout row;

    public DrawToolsPanel(DrawActivity activity, DrawView drawView) {
        this.activity = activity;
        this.drawView = drawView;
    }

    public void show() {
        HorizontalScrollView list = (HorizontalScrollView) activity.findViewById(R.id.clorlist);
        row = new LinearLayout(activity);
        list.removeAllViews();
        list.addView(row);
        for (int color : COLORS) {
            addTool(DrawConfig.BrushType.CASUAL_WATER, color).setBackgroundColor(color);
        }
        for (int i = 0; i < ERASERS.length; i++) {
            addTool(DrawConfig.BrushType.ERASER, i).setImageResource(ERASERS[i]);
        }
        for (DrawConfig.BrushType stamp : STAMPS) {
            Bitmap bitmap = DrawConfig.loadBitmap(activity, stamp.name().toLowerCase() + ".png", false);
            addTool(stamp, 0).setImageBitmap(bitmap);
        }
    }

    private ImageView addTool(final DrawConfig.BrushType type, final int value) {
        int size = (int) (40 * activity.getResources().getDisplayMetrics().density);
        ImageView tool = new ImageView(activity);
        tool.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        tool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawView.setBrush(type, value);
            }
        });
        row.addView(tool, new LinearLayout.LayoutParams(size, size));
        return tool;
    }
}
