/*
 * Hosts the DrawView canvas with a top and a bottom tool bar. It copies the screen size into
 * DrawConfig before inflating the layout, and loads an optional background image given as a file
 * path extra. Images picked through other activities come back in onActivityResult and are decoded
 * downscaled to fit the screen. Save exports the drawing, records its path as the only entry in
 * SelectedOrgs.selectedMap and finishes with RESULT_OK. onDestroy detaches the view tree and
 * recycles the bitmaps.
 */
package com.ralreno.drawimage;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import unnamed.DrawConfig;
import unnamed.DrawToolsPanel;
import unnamed.ImageUtils;
import unnamed.SelectedOrg;
import unnamed.SelectedOrgs;
import unnamed.StringUtils2;

public class DrawActivity extends BaseActivity implements View.OnClickListener {

    private Bitmap backgroundBitmap = null;

    private DrawView drawView;
    private HorizontalScrollView colorScrollView;
    private String backgroundPath = "";
    private LinearLayout topLayout;
    private LinearLayout bottomLayout;

    /**
     * Created with the activity on the thread that builds it. Background loading is posted to it,
     * so the load runs after onCreate has returned.
     */
    private DrawHandler handler = new DrawHandler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // These must be set before setContentView, because inflating DrawView allocates its paint
        // layer from DrawConfig.screenWidth and screenHeight.
        DrawConfig.screenWidth = screenWidth;
        DrawConfig.screenHeight = screenHeight;
        DrawConfig.strokePaint.setColor(Color.LTGRAY);
        DrawConfig.strokePaint.setStrokeWidth(2);
        setContentView(R.layout.draw);

        topLayout = (LinearLayout) findViewById(R.id.drawtop);

        bottomLayout = (LinearLayout) findViewById(R.id.drawbottom);
        drawView = (DrawView) findViewById(R.id.drawview);

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            loadBackground(bundle.getString("BackgroundBitmapPath"));
        }
        colorScrollView = (HorizontalScrollView) findViewById(R.id.clorlist);

        DrawToolsPanel toolsPanel = new DrawToolsPanel(this, drawView);
        toolsPanel.show();


    }

    /**
     * GONE, not INVISIBLE, so the bars free their space while hidden. DrawView calls this on every
     * touch-down.
     */
    public void setToolsVisible(boolean visible) {
        if (visible) {
            topLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            topLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Detaches drawable callbacks and child views first, then stops the DrawView redraw thread
        // and frees its bitmaps.
        removeViewTree(findViewById(R.id.drawroot));

        drawView.releaseResources();
        // The background may already have been recycled by releaseResources as the view's paper,
        // so recycleBackground checks isRecycled first.
        recycleBackground();

        System.gc();

    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request codes 1 to 4 are handled here. Anything else is ignored.
        if (requestCode < 1 || requestCode > 4) {
            return;
        }
        if (resultCode == RESULT_OK && data != null) {

            Uri mImageCaptureUri = data.getData();

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            AssetFileDescriptor afd = null;
            try {
                afd = getContentResolver().openAssetFileDescriptor(mImageCaptureUri, "r");
            } catch (FileNotFoundException e) {
            }
            // If the picked item cannot be opened, the result is dropped silently.
            if (afd == null) {
                return;
            }
            // first pass only reads the image bounds
            Bitmap bitmap = BitmapFactory.decodeFileDescriptor(afd.getFileDescriptor(), null, opts);
            // The larger of the width and height ratios sets the factor. For example, a 4000x3000
            // image on a 1080x1920 screen gives 3.70 and 1.56, so 3.70. That becomes inSampleSize
            // 3, which BitmapFactory rounds down to a power of two, 2, decoding at 2000x1500.
            float scale = Math.max(opts.outWidth * 1.0f / DrawConfig.screenWidth, opts.outHeight * 1.0f / DrawConfig.screenHeight);
            // Images smaller than the screen decode at full size rather than being scaled up.
            if (scale < 1) {
                scale = 1;
            }
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = (int) scale;
            bitmap = BitmapFactory.decodeFileDescriptor(afd.getFileDescriptor(), null, opts);
            try {
                afd.close();
            } catch (IOException e) {
            }
            // Of the accepted codes, only 1 and 3 set the decoded image as the background.
            if (bitmap != null && (requestCode == 1 || requestCode == 3)) {
                drawView.setBackgroundImage(bitmap, false);
            }


        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_tv) {
            finish();
        } else if (id == R.id.save_tv) {
            String path = drawView.exportImage();
            // The map is cleared before the result is checked, so a failed save also leaves it
            // empty.
            SelectedOrgs.selectedMap.clear();
            if (!StringUtils2.isBlank(path)) {
                SelectedOrg org = new SelectedOrg();
                org.selected = true;
                org.path = path;
                SelectedOrgs.selectedMap.put(path, org);

                setResult(RESULT_OK);
                finish();
            } else {
                toastToMessage("保存失败");
            }
        }
    }

    /**
     * Walks the tree depth-first. It unhooks each background drawable's callback so the drawable
     * no longer refers to its view, then removes children after their own subtrees are handled.
     */
    private void removeViewTree(View v) {
        // 移除View的背景及View本身的资源
        if (v.getBackground() != null) {
            v.getBackground().setCallback(null);  // 移除资源
        }
        // 如果View代表的是一个ViewGroup，则递归移除它的所有子View并删除所有的子View
        if (v instanceof ViewGroup) {
            for (int i = 0, isize = (((ViewGroup) v).getChildCount()); i < isize; i++) {
                removeViewTree(((ViewGroup) v).getChildAt(i));
            }
            ((ViewGroup) v).removeAllViews();
        }

    }

    /**
     * Does nothing while a live background bitmap exists. An empty or missing file is ignored
     * without any message. Only the path is stored here, and the message handler does the
     * decoding.
     */
    public void loadBackground(final String bitmapPath) {
        if (backgroundBitmap == null || backgroundBitmap.isRecycled()) {
            backgroundPath = bitmapPath;
            File file = new File(bitmapPath);
            if (file.exists() && file.length() > 0) {
                handler.sendEmptyMessage(1);
            }
        }
    }


    public void recycleBackground() {
        try {
            // Any exception from recycling is swallowed.
            if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
                backgroundBitmap.recycle();
                System.gc();
            }
        } catch (Exception e) {
        }
    }

    class DrawHandler extends Handler {

        private DrawHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 1 replaces the background. It recycles any previous bitmap, loads the
                // stored path scaled against the screen size, and shows a toast when loading
                // returns null.
                case 1:
                    if (drawView != null) {
                        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
                            backgroundBitmap.recycle();
                            System.gc();
                        }
                        try {
                            backgroundBitmap = ImageUtils.loadScaledBitmap(backgroundPath, screenHeight, screenWidth);
                            if (backgroundBitmap != null) {
                                drawView.setBackgroundImage(backgroundBitmap, false);
                            } else {
                                toastToMessage(R.string.pic_load_failed);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }


    }


}
